/*
 * A singleton with two watchers that start and stop together. The receiver turns the system's
 * hotspot state broadcast into this app's own action, adding no extras. checkRunnable runs on a
 * main-looper Handler and posts itself again after each pass. It compares the set of MACs from the
 * ARP table with the set from the previous pass, and on any difference it broadcasts, again
 * without a payload, so listeners call isDeviceConnected to see who is connected. isHotspotEnabled
 * and isDeviceConnected read the current state directly and work without start.
 */
package com.zaldemex.iautolinkpro.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Watches the phone's hotspot and the devices joined to it. A change of the hotspot state is sent
 * on as HOTSPOT_STATE_CHANGED_ACTION; while started, the ARP table (/proc/net/arp) is read every
 * CHECK_INTERVAL ms and HOTSPOT_CONNECTION_CHANGED_ACTION is sent when its devices change.
 */
public class HotspotManager {

    public static final String HOTSPOT_STATE_CHANGED_ACTION = "com.zaldemex.iautolink.HOTSPOT_STATE_CHANGED_ACTION";
    public static final String HOTSPOT_CONNECTION_CHANGED_ACTION = "com.zaldemex.iautolink.HOTSPOT_CONNECTION_CHANGED_ACTION";

    private static final String TAG = "HotspotManager";

    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String ARP_FILE = "/proc/net/arp";
    /**
     * Milliseconds between two reads of the ARP table.
     */
    private static final int CHECK_INTERVAL = 3000;

    private static HotspotManager instance = new HotspotManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Guards registration, because unregisterReceiver throws for a receiver that is not
     * registered.
     */
    private boolean started = false;

    /**
     * The MAC set from the last pass. It starts empty, so if one device is already joined at
     * start, the first pass finds a different set and broadcasts.
     */
    private Set<String> connectedDevices = new HashSet<String>();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getLogger().d(TAG, "Hotspot state changed: " + intent.getIntExtra("wifi_state", -1));
            // The new intent carries no state; the logged wifi_state value is not passed on.
            context.sendBroadcast(new Intent(HOTSPOT_STATE_CHANGED_ACTION));
        }
    };

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            Set<String> devices = readConnectedDevices();
            // Set.equals compares contents regardless of order, and the old set is replaced rather
            // than modified.
            if (!devices.equals(connectedDevices)) {
                Logger.getLogger().d(TAG, "Hotspot devices: " + devices);
                connectedDevices = devices;
                AppLauncherApp.getAppContext().sendBroadcast(new Intent(HOTSPOT_CONNECTION_CHANGED_ACTION));
            }
            // Re-posting from inside run keeps the poll going until stop removes the pending post.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private HotspotManager() {

    }

    public static HotspotManager getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            AppLauncherApp.getAppContext().registerReceiver(broadcastReceiver, new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION));
            // The first check is posted rather than run in place, so every read happens on the
            // main thread.
            handler.post(checkRunnable);
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            // Removing the pending post ends polling; a pass already running still posts again,
            // which the started flag does not prevent.
            handler.removeCallbacks(checkRunnable);
            AppLauncherApp.getAppContext().unregisterReceiver(broadcastReceiver);
        }
    }

    public boolean isHotspotEnabled() {
        boolean enabled = false;
        try {
            WifiManager wifiManager = (WifiManager) AppLauncherApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is hidden, so it is reached by reflection. Any failure yields false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            // The reflective result is an Object, unboxed through the Boolean cast.
            enabled = (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            // Catching every Exception covers a missing method as well as a failed invoke, and
            // both leave enabled false.
            Logger.getLogger().e(TAG, "isWifiApEnabled failed", e);
        }
        return enabled;
    }

    public boolean isDeviceConnected(String mac) {
        // The MAC is upper-cased with Locale.US so it matches the stored form whatever the phone's
        // language. The table is read afresh on each call, not taken from connectedDevices.
        return mac != null && readConnectedDevices().contains(mac.toUpperCase(Locale.US));
    }

    /**
     * @return the upper-case MAC of every complete entry (flags 0x2) in the ARP table
     */
    private Set<String> readConnectedDevices() {
        Set<String> devices = new HashSet<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ARP_FILE));
            // The first line holds the column titles: IP address, HW type, Flags, HW address,
            // Mask, Device.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps split from producing an empty leading field, and "\\s+"
                // treats a run of spaces as a single separator.
                String[] fields = line.trim().split("\\s+");
                // Only rows whose third field, the flags, is exactly "0x2" count, and their fourth
                // field, the hardware address, is added; shorter or incomplete rows are skipped.
                if (fields.length >= 4 && "0x2".equals(fields[2])) {
                    devices.add(fields[3].toUpperCase(Locale.US));
                }
            }
        } catch (IOException e) {
            // A read failure leaves whatever was collected so far, possibly an empty set, and the
            // poll reports that as a change in devices.
            Logger.getLogger().d(TAG, "Read " + ARP_FILE + " failed: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // The result is never null; if the file cannot be opened, it is empty.
        return devices;
    }
}
