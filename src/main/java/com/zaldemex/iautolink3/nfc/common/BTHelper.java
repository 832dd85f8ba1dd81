/*
 * Static helpers around the device's default Bluetooth adapter, which is fetched once when the
 * class loads and is null on hardware without Bluetooth. The support check, the enabled check and
 * the MAC lookup all test for that null before using the adapter.
 */
package com.zaldemex.iautolink3.nfc.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.zaldemex.iautolink3.AppLauncherApp;

public class BTHelper {
    public static final String SECURE_SETTINGS_BLUETOOTH_ADDRESS = "bluetooth_address";
    private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private BTHelper(){}

    public static BluetoothAdapter getAdapter(){
        return adapter ;
    }

    public static boolean isBluetoothSupport(){
        return adapter != null ;
    }

    public static boolean isBluetoothEnabled(){
        return isBluetoothSupport() && adapter.isEnabled() ;
    }

    /**
     * Starts the system enable prompt; the user's answer arrives in the activity's
     * onActivityResult under Const.REQUEST_ENABLE_BT.
     */
    public static void enableBluetooth(Activity context){
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivityForResult(enableIntent, Const.REQUEST_ENABLE_BT);
    }

    public static String getLocalMacAddress() {
        String macAddress = null ;
        if (isBluetoothSupport()) {
            // Up to Android 5.1 the adapter reports its own address; on later versions the address
            // is read from the secure setting "bluetooth_address" through the application context,
            // which can return null. Unsupported Bluetooth also yields null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                //noinspection deprecation
                macAddress = adapter.getAddress();
            } else {
                macAddress = Settings.Secure.getString(AppLauncherApp.getAppContext().getContentResolver(), SECURE_SETTINGS_BLUETOOTH_ADDRESS);
            }
        }
        return macAddress;
    }

}
