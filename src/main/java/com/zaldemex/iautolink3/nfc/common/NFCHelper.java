/*
 * Writes a byte payload to an NFC tag as one MIME record of type application/iauto, and reads back
 * the first non-empty record payload from a discovery intent. writeTag builds the message and then
 * uses Ndef for tags already in NDEF format, or NdefFormatable to format a blank tag with the
 * message. Both write paths close the tag technology in a finally block. Reading uses the NDEF
 * messages the system placed in the intent and does not connect to the tag.
 */
package com.zaldemex.iautolink3.nfc.common;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Parcelable;

import com.zaldemex.iautolinkpro.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NFCHelper {
    private static final String TAG = "NFCHelper";
    /**
     * MIME type stored in every written record; reading does not check it.
     */
    private final String TYPE = "application/iauto";

    @SuppressWarnings("deprecation")
    public boolean writeTag(Intent intent, byte[] data) {
        boolean result = false;
        String action = intent.getAction();
        // Only the three NFC discovery actions are handled; any other intent returns false without
        // touching a tag.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // Java always supports UTF-8, so the RTD_TEXT fallback is not reached in practice; the
            // record id is an empty array.
            byte[] type = NdefRecord.RTD_TEXT;
            try {
                type = TYPE.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.getLogger().e(TAG, "get bytes failed", e);
            }
            NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, type,
                    new byte[0], data);
            NdefMessage message = new NdefMessage(new NdefRecord[]{record});
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Ndef.get returns null when the tag is not in NDEF format, and the code then tries to
            // format it.
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                result = writeTagByNdef(message, ndef);
            } else {
                result = writeTagByNdefFormat(message, tag);
            }
        }

        return result;
    }

    private boolean writeTagByNdef(NdefMessage message, Ndef ndef) {
        boolean result = false;
        try {
            ndef.connect();
            if (ndef.isWritable()) {
                // The serialized message must fit the tag's capacity; for example, a 60-byte
                // message on a tag holding 48 bytes is logged as too small and returns false.
                int size = message.toByteArray().length;
                if (ndef.getMaxSize() < size) {
                    Logger.getLogger().e(TAG, "Error: tag too small");
                } else {
                    ndef.writeNdefMessage(message);
                    result = true;
                }
            } else {
                Logger.getLogger().e(TAG, "Error: tag not writable");
            }
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "nfc write error", e);
        } finally {
            close(ndef);
        }

        return result;
    }

    private boolean writeTagByNdefFormat(NdefMessage message, Tag tag) {
        boolean result = false;
        NdefFormatable nForm = NdefFormatable.get(tag);
        if (nForm != null) {
            try {
                nForm.connect();
                // Formatting writes the message in the same step, so success means the tag is both
                // formatted and written.
                nForm.format(message);
                result = true;
            } catch (Exception e) {
                Logger.getLogger().e(TAG, "Error: can't input message", e);
            } finally {
                close(nForm);
            }
        }
        return result;
    }

    /**
     * Close failures are only logged, so they never change the write result.
     */
    private void close(TagTechnology tech) {
        try {
            tech.close();
        } catch (IOException e) {
            Logger.getLogger().e(TAG, "nfc close error", e);
        }
    }

    /**
     * Returns the payload of the first record with at least one byte, scanning messages and
     * records in order, whatever the record type. It returns null for other actions, when no
     * messages are present, or when every payload is empty.
     */
    public byte[] readNfcTag(Intent intent) {
        byte[] result = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                for (int i = 0; i < rawMsgs.length; i++) {
                    NdefMessage ndefMsg = (NdefMessage) rawMsgs[i];
                    if (ndefMsg != null) {
                        NdefRecord[] records = ndefMsg.getRecords();
                        for (NdefRecord record : records) {
                            byte[] payload = record.getPayload();
                            if (payload != null && payload.length > 0) {
                                return payload;
                            }
                        }
                    }
                }
            } else {
                Logger.getLogger().e(TAG, "Unknown tag type");
            }
        }

        return result;
    }

}
