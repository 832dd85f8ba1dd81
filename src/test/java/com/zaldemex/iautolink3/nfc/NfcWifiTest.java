/*
 * Tests the Wi-Fi path of the NFC screen and of WIFIManager's retry connection on Robolectric's
 * WifiManager shadow. The first test puts the car's access point in the scan results, rejects a
 * tag with a broken checksum, then answers a good tag and checks the saved network, the vibration
 * and the status text. It then checks that a second tap keeps following the network after another
 * one is joined. The second test calls connectWiFiWithRetry directly and checks that a dropped
 * connection enables the car's network again. Both feed state changes in through networkState
 * broadcasts.
 */
package com.zaldemex.iautolink3.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;

import com.zaldemex.iautolink3.R;
import com.zaldemex.iautolink3.nfc.common.WIFICipherType;
import com.zaldemex.iautolink3.nfc.common.WIFIManager;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.CarNfcTag;
import com.zaldemex.stubs.HeadUnit;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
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
            // The car's access point is placed in the scan results with its MAC in lower case,
            // unlike the upper-case address on the tag.
            shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                    NfcRun.CAR_SSID, NfcRun.CAR_AP.toLowerCase(), "[WPA2-PSK-CCMP]", -50, 2437)));
            AndroidHost host = NfcRun.openNfcScreen();
            host.front().findViewById(R.id.nfc_wifi_switch).performClick();

            // a tag whose checksum does not add up is refused and left as it is
            byte[] damaged = NfcRun.carTag(1).payload();
            // Bumping the last byte breaks the two-byte checksum that closes the payload, which is
            // the sum of all earlier bytes. The screen then shows nfc_handle_failed and writes
            // nothing back, so the payload stays byte for byte as it was.
            damaged[damaged.length - 1]++;
            CarNfcTag bad = new CarNfcTag(damaged);
            host.start(bad.intent());
            assertEquals(app.getString(R.string.nfc_handle_failed), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(damaged, bad.payload());

            CarNfcTag tag = NfcRun.carTag(1);
            host.start(tag.intent());
            // Only the Wi-Fi flag is set in this answer: there is no Bluetooth address and no
            // access point, and the theme is 255.
            assertEquals("wifi, theme 255", NfcRun.answer(tag));
            assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            host.waitFor("car's network enabled", 5000, () -> shadowOf(wifi).getLastEnabledNetwork() != null);
            // getLastEnabledNetwork gives the network id and the disableOthers flag; the id finds
            // the configuration the app added, whose SSID and key are quoted as WifiConfiguration
            // expects.
            WifiConfiguration car = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
            assertEquals("\"" + NfcRun.CAR_SSID + "\"", car.SSID);
            assertEquals("\"" + NfcRun.CAR_PASSWORD + "\"", car.preSharedKey);
            assertEquals(app.getString(R.string.connecting), NfcRun.text(host, R.id.wifi_state_txt));

            // the tag again: once the first attempt has stopped, the new one still follows the
            // network, so joining another access point makes it enable the car's network again
            host.start(NfcRun.carTag(1).intent());
            host.pump(2000);
            // Enabling the same id with disableOthers false stands for joining another network and
            // clears the flag. The CONNECTED broadcast then has to make the second attempt call
            // enableNetwork again, and the wait ends only when that call passes true.
            wifi.enableNetwork(shadowOf(wifi).getLastEnabledNetwork().first, false);
            app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED));
            host.waitFor("car's network enabled again", 5000, () -> shadowOf(wifi).getLastEnabledNetwork().second);
        } finally {
            hu.stop();
        }
    }

    @Test
    public void retryConnectEnablesCarNetworkAgainAfterADrop() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration known = new WifiConfiguration();
        known.SSID = "\"" + NfcRun.CAR_SSID + "\"";
        wifi.addNetwork(known);
        // The car's configuration is saved before later adds are made to fail. "Other" has no
        // saved configuration and its add fails, so the call returns false, while the car's SSID
        // matches the saved entry and the call succeeds.
        shadowOf(wifi).setAddNetworkFailure();
        WIFIManager manager = new WIFIManager();

        // a network that can't be added fails the call and leaves retry mode
        assertFalse(manager.connectWiFiWithRetry("Other", "pw", WIFICipherType.WPA2_PSK, NfcRun.CAR_AP, 60000, 100));
        assertTrue(manager.connectWiFiWithRetry(NfcRun.CAR_SSID, NfcRun.CAR_PASSWORD, WIFICipherType.WPA2_PSK,
                NfcRun.CAR_AP, 60000, 100));
        // Idling the main looper runs the posted work that enables the car's network.
        shadowOf(Looper.getMainLooper()).idle();
        int car = shadowOf(wifi).getLastEnabledNetwork().first;
        assertEquals(known.SSID, shadowOf(wifi).getWifiConfiguration(car).SSID);

        // Setting the flag back to false lets the final check see only a new enableNetwork call
        // made with true, after 200 ms of main-looper time have passed following DISCONNECTED.
        wifi.enableNetwork(car, false);
        app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Pair.create(car, true), shadowOf(wifi).getLastEnabledNetwork());
    }

    /**
     * Builds a NETWORK_STATE_CHANGED broadcast carrying a Wi-Fi NetworkInfo whose detailed state
     * has the same name as the given state. CONNECTED thus maps to DetailedState.CONNECTED, and
     * likewise for DISCONNECTED.
     */
    private static Intent networkState(NetworkInfo.State state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }
}
