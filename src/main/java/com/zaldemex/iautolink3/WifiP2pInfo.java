/*
 * Shows Wi-Fi Direct connection state: whether a peer-to-peer group exists, whether this device
 * owns it, and the owner's IP address. On API 17 and above, onCreate gets the manager and a
 * channel. Both onCreate and the refresh button then call updateWifiP2pInfo, which requests
 * connection info asynchronously and fills the two text views in the callback.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WifiP2pInfo extends Activity {
    private WifiP2pManager mWifiP2pManager;
    private Button mRefresh;
    private WifiP2pManager.Channel mChannel;
    private TextView mGroupOwner;
    private TextView mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifip2pinfo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWifiP2pManager = (WifiP2pManager)getSystemService(WIFI_P2P_SERVICE);
            // The main looper is passed, so the connection-info callback runs on the UI thread and
            // may set text views directly; no channel listener is registered.
            mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
        }

        mGroupOwner = (TextView)findViewById(R.id.group_owner);
        mDeviceInfo = (TextView)findViewById(R.id.device_info);

        mRefresh = (Button)findViewById(R.id.refresh);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWifiP2pInfo();
            }
        });

        updateWifiP2pInfo();
    }

    private void updateWifiP2pInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            /* Not supported below API 17 */
            return;

        // Below API 17 both fields stay null, and this check also covers getSystemService
        // returning null.
        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(android.net.wifi.p2p.WifiP2pInfo p2pInfo) {
                    if (p2pInfo.groupFormed) {
                        mGroupOwner.setText("Am I the Group Owner?" + (p2pInfo.isGroupOwner?"yes":"no"));
                        mDeviceInfo.setText("Group Owner IP - " + p2pInfo.groupOwnerAddress.getHostAddress());
                    } else {
                        mGroupOwner.setText("There is no p2p group");
                        mDeviceInfo.setText("");
                    }
                }
            });
        }

    }

}
