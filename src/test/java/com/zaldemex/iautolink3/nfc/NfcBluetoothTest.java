/*
 * Drives a car's NFC tag through the NFC screen with only the Bluetooth switch on, against a
 * running head-unit stub, and checks three results in turn: the answer written back onto the tag,
 * the Bluetooth status text, and the headset profile listing the car as connected. The Robolectric
 * adapter, headset proxy and secure-settings address are all set up before the screen opens.
 */
package com.zaldemex.iautolink3.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.provider.Settings;

import com.zaldemex.iautolink3.R;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.CarNfcTag;
import com.zaldemex.stubs.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class NfcBluetoothTest {

    static final String PHONE_BT = "22:33:44:55:66:77";

    @Test
    public void bluetoothTagAsksLinkServiceToConnectCar() throws Exception {
        HeadUnit hu = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            Context app = RuntimeEnvironment.getApplication();
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            // The adapter is enabled and given a headset proxy so a connection request has a
            // profile to land in; the final wait polls that same proxy object.
            shadowOf(bt).setEnabled(true);
            BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
            shadowOf(bt).setProfileProxy(BluetoothProfile.HEADSET, headset);
            // The phone's own address comes from this secure setting, and the expected answer
            // repeats it after "bt".
            Settings.Secure.putString(app.getContentResolver(), "bluetooth_address", PHONE_BT);
            AndroidHost host = NfcRun.openNfcScreen();
            host.front().findViewById(R.id.nfc_bt_switch).performClick();

            CarNfcTag tag = NfcRun.carTag(1);
            host.start(tag.intent());
            assertEquals("bt " + PHONE_BT + ", theme 255", NfcRun.answer(tag));
            assertEquals(app.getString(R.string.connecting), NfcRun.text(host, R.id.bt_state_txt));
            // The connection is reached asynchronously, so it is polled for up to five seconds
            // instead of asserted at once.
            host.waitFor("car's Bluetooth connected", 5000,
                    () -> headset.getConnectedDevices().contains(bt.getRemoteDevice(NfcRun.CAR_BT)));
        } finally {
            hu.stop();
        }
    }
}
