/*
 * Shows the head-unit connection screen: device number, IP and connected or disconnected state,
 * all read from AutoLinkServiceIF. onCreate picks a layout for the screen bucket, registers a
 * listener, then fills the views. The listener re-runs updateScreen on the UI thread when device
 * info arrives or the connection drops. onDestroy unregisters the listener and removes the
 * activity from AppLauncherApp, which it registers with directly because it does not extend
 * BaseActivity.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.iautolink.aidl.AbstractNetStatusListener;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.DeviceInfo;
import com.zaldemex.iautolinkpro.util.Logger;

public class DeviceConnectActivity extends Activity {

    private static final String TAG = "DeviceConnectActivity";

    /**
     * Kept in a field so the same instance that was registered can be unregistered in onDestroy.
     */
    private RequestListener mRequestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before updateScreen, because updateScreen looks up views that only exist once
        // a layout is set.
        this.setContentView();
        AppLauncherApp app = (AppLauncherApp)getApplicationContext();
        app.add(this);
        mRequestListener = new RequestListener();
        // Registered before the first updateScreen, so changes arriving while the screen is open
        // trigger a redraw.
        AutoLinkServiceIF.registerNetStateListener(mRequestListener);
        this.updateScreen();
    }

    /**
     * Reads the current state from the service on each call instead of using callback arguments,
     * so both listener paths can simply call it.
     */
    private void updateScreen(){
        DeviceInfo deviceInfo = AutoLinkServiceIF.getDeviceInfo();
        TextView tvDeviceNo = (TextView) findViewById(R.id.DeviceNo);
        TextView tvConnectStatus = (TextView) findViewById(R.id.ConnectStatus);
        ImageView imageView = (ImageView) findViewById(R.id.ConnectStatusImage);
        TextView tvDeviceIP = (TextView) findViewById(R.id.DeviceIP);
        int connectStatus = AutoLinkServiceIF.getServiceConenctState();
        String deviceIP = deviceInfo.getDeviceIP();
        String deviceNo = deviceInfo.getDeviceNo();
        Logger.getLogger().d(TAG, "Connect status: " + connectStatus + ", devcieIP: " + deviceIP + ", deviceNo: " + deviceNo);

        // 1: connected
        if(AutoLinkServiceIF.WEBSOCKET_CONNECTED == connectStatus){
            tvConnectStatus.setText(getString(R.string.STAT_CONNECTED));
            imageView.setImageResource(R.drawable.ia_al_016);
        } else {
            tvConnectStatus.setText(getString(R.string.STAT_DISCONNECTED));
            imageView.setImageResource(R.drawable.ia_al_014);
        }
        tvDeviceIP.setText(deviceIP);
        tvDeviceNo.setText(deviceNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoLinkServiceIF.unregisterNetListener(mRequestListener);
        AppLauncherApp app = (AppLauncherApp)getApplicationContext();
        app.remove(this);
    }

    private void setContentView() {

        DensityUtil du = new DensityUtil();
        int iScreenDisplay = du.getDefaultDisplay(this);
        // LANDSCAPE_1920 and any unmatched value share the default layout.
        switch(iScreenDisplay) {
            case DensityUtil.LANDSCAPE_800:
                setContentView(R.layout.activity_devconnect);
                break;
            case DensityUtil.LANDSCAPE_854:
                setContentView(R.layout.activity_devconnect_854x480);
                break;
            case DensityUtil.LANDSCAPE_960:
                setContentView(R.layout.activity_devconnect_960x540);
                break;
            case DensityUtil.LANDSCAPE_1280:
                setContentView(R.layout.activity_devconnect_1280x720);
                break;
            case DensityUtil.LANDSCAPE_1184:
                setContentView(R.layout.activity_devconnect_1184x720);
                break;
            case DensityUtil.LANDSCAPE_1920:
                setContentView(R.layout.activity_devconnect_default);
                break;
            case DensityUtil.LANDSCAPE_1794:
                setContentView(R.layout.activity_devconnect_1794x1080);
                break;
            default:
                setContentView(R.layout.activity_devconnect_default);
                break;
        }
    }

    class RequestListener extends AbstractNetStatusListener {
        @Override
        public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
            // Posting through runOnUiThread makes updateScreen touch the views on the UI thread,
            // whichever thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateScreen();
                }
            });
        }

        @Override
        public void onReceiveServiceConnectState(int state, String strMessage) {
            // Only the disconnect state redraws here; other states passed to this callback leave
            // the screen unchanged.
            if(state == AutoLinkServiceIF.WEBSOCKET_DISCONNECT){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateScreen();
                    }
                });
            }
        }
    }
}
