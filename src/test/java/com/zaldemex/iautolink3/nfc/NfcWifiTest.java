package com.zaldemex.iautolink3.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import com.zaldemex.iautolink3.R;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.CarNfcTag;
import com.zaldemex.stubs.HeadUnit;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NfcWifiTest {

    @Test
    public void wifiTagJoinsCarAccessPointAndAnswers() throws Exception {
        HeadUnit hu = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            Context app = RuntimeEnvironment.getApplication();
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);
            shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                    NfcRun.CAR_SSID, NfcRun.CAR_AP.toLowerCase(), "[WPA2-PSK-CCMP]", -50, 2437)));
            AndroidHost host = NfcRun.openNfcScreen();
            host.front().findViewById(R.id.nfc_wifi_switch).performClick();

            // a tag whose checksum does not add up is refused and left as it is
            byte[] damaged = NfcRun.carTag(1).payload();
            damaged[damaged.length - 1]++;
            CarNfcTag bad = new CarNfcTag(damaged);
            host.start(bad.intent());
            assertEquals(app.getString(R.string.nfc_handle_failed), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(damaged, bad.payload());

            CarNfcTag tag = NfcRun.carTag(1);
            host.start(tag.intent());
            assertEquals("wifi, theme 255", NfcRun.answer(tag));
            assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            host.waitFor("car's network enabled", 5000, () -> shadowOf(wifi).getLastEnabledNetwork() != null);
            WifiConfiguration car = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
            assertEquals("\"" + NfcRun.CAR_SSID + "\"", car.SSID);
            assertEquals("\"" + NfcRun.CAR_PASSWORD + "\"", car.preSharedKey);
            assertEquals(app.getString(R.string.connecting), NfcRun.text(host, R.id.wifi_state_txt));
        } finally {
            hu.stop();
        }
    }
}
