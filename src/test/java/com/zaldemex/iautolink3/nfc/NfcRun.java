package com.zaldemex.iautolink3.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.CarNfcTag;

import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** Steps shared by the NFC tests: the NFC screen, the car's tag and the phone's answer on it. */
final class NfcRun {

    static final String CAR_BT = "00:1A:7D:DA:71:13";
    static final String CAR_AP = "0A:1B:2C:3D:4E:5F";
    static final String CAR_SSID = "CarAP";
    static final String CAR_PASSWORD = "car-secret";
    static final int WPA2_PSK = 4;

    private NfcRun() {
    }

    /** With the phone's NFC on, opens the NFC screen as its grid entry does. */
    static AndroidHost openNfcScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        AndroidHost host = new AndroidHost();
        host.start(new Intent(app, NfcActivity.class));
        return host;
    }

    /** The car's tag, as a head unit with this product number writes it. */
    static CarNfcTag carTag(int productNum) {
        return new CarNfcTag(CarNfcTag.carPayload(productNum, CAR_BT, CAR_AP, CAR_SSID, WPA2_PSK,
                CAR_PASSWORD));
    }

    static String text(AndroidHost host, int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    /** The phone's answer on the tag, checked and read as the car reads it. */
    static String answer(CarNfcTag tag) {
        assertEquals(CarNfcTag.MIME, tag.type());
        byte[] d = tag.payload();
        int sum = 0;
        for (int i = 0; i < d.length - 2; i++) {
            sum += d[i] & 0xFF;
        }
        assertEquals("checksum", sum, ((d[d.length - 2] & 0xFF) << 8) | (d[d.length - 1] & 0xFF));
        assertEquals("version and tag type", 0x12, d[0]);
        StringBuilder sb = new StringBuilder();
        int p = 3;
        if ((d[1] & 0x80) != 0) {
            sb.append("bt ");
            for (int i = 0; i < 6; i++) {
                sb.append(String.format("%02X", d[p++])).append(i < 5 ? ":" : ", ");
            }
        }
        if ((d[1] & 0x40) != 0) {
            sb.append("wifi, ");
        }
        if ((d[1] & 0x20) != 0) {
            int n = d[p++];
            sb.append("ap ").append(new String(d, p, n, StandardCharsets.UTF_8)).append('/');
            p += n + 1;
            n = d[p++];
            sb.append(new String(d, p, n, StandardCharsets.UTF_8)).append(", ");
        }
        return sb.append("theme ").append(d[2] & 0xFF).toString();
    }
}
