/*
 * Stand-in for the car's NFC tag (a device). It holds the NDEF message the car put on it (one
 * application/iauto record) and keeps what the phone writes back. intent() is what Android
 * delivers when the phone touches it: ACTION_NDEF_DISCOVERED with the tag's message in
 * EXTRA_NDEF_MESSAGES and a Tag in EXTRA_TAG whose Ndef technology reads and writes this tag.
 */
package com.zaldemex.stubs;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class CarNfcTag implements INfcTag {

    public static final String MIME = "application/iauto";

    /** NDEF capacity of a small tag (NTAG213). */
    private static final int MAX_SIZE = 137;
    private static final int HANDLE = 1;
    private static final int SUCCESS = 0;
    private static final int ERROR = -1;

    private final byte[] id = {0x04, 0x5A, 0x13, 0x22, 0x6B, 0x01, (byte) 0x80};
    private NdefMessage message;

    /** A tag holding this payload, as the car wrote it. */
    public CarNfcTag(byte[] payload) {
        message = new NdefMessage(NdefRecord.createMime(MIME, payload));
    }

    /**
     * The car's payload: header byte (version 1, tag type 1; the app does not read it), product
     * number (2 bytes, high first), a byte the app does not read, Bluetooth MAC (6), Wi-Fi MAC (6),
     * SSID length and SSID, cipher type, password length and password, then the unsigned sum of
     * all bytes before it as two bytes, high first.
     */
    public static byte[] carPayload(int productNum, String btMac, String wifiMac, String ssid,
            int cipher, String password) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x11);
        out.write(productNum >> 8);
        out.write(productNum);
        out.write(0);
        for (String mac : new String[] {btMac, wifiMac}) {
            for (String b : mac.split(":")) {
                out.write(Integer.parseInt(b, 16));
            }
        }
        writeText(out, ssid);
        out.write(cipher);
        writeText(out, password);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        out.write(sum >> 8);
        out.write(sum);
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** The NDEF_DISCOVERED intent Android delivers when the phone touches this tag. */
    public Intent intent() {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, MAX_SIZE);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(id, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, HANDLE, 0, this);
        // Robolectric's BasicTagTechnology shadow turns connect() into a flag and never marks the
        // Tag connected, as the NFC service does; the Tag comes marked so Ndef's writes reach here.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(MIME)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
    }

    /** The payload of the record now on the tag (the phone's answer once it has written). */
    public byte[] payload() {
        return message.getRecords()[0].getPayload();
    }

    /** The MIME type of the record now on the tag. */
    public String type() {
        return message.getRecords()[0].toMimeType();
    }

    // The tag's side of the NFC service, as Ndef calls it.

    @Override
    public int connect(int handle, int technology) {
        return technology == TagTechnology.NDEF ? SUCCESS : ERROR;
    }

    @Override
    public int reconnect(int handle) {
        return SUCCESS;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[] {TagTechnology.NDEF};
    }

    @Override
    public boolean isNdef(int handle) {
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        return null;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return message;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        if (msg.toByteArray().length > MAX_SIZE) {
            return ERROR;
        }
        message = msg;
        return SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return ERROR;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return true;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return ERROR;
    }

    @Override
    public Tag rediscover(int handle) {
        return null;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 0;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
