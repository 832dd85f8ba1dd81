package com.zaldemex.iautolinkpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zaldemex.iautolinkpro.ssdp.SSDPManager;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.websocket.WebSocketManager;

/**
 * Follows the Wi-Fi connection for the head-unit link: a lost connection drops the link, a new one
 * starts the SSDP search again.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";

    public void registerReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            Logger.getLogger().d(TAG, "Wi-Fi state: " + networkInfo.getState());
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                SSDPManager.getInstance().start();
            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                WebSocketManager.getInstance().disconnectWebSocket();
            }
        }
    }
}
