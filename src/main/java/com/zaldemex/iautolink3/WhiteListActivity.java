/*
 * Shows a bundled white-list notice page in a web view while asking the link service to download
 * the white list. On create it starts the service kit if it is not bound, registers a
 * network-status listener and triggers the download. The listener reacts only to a disconnect, by
 * showing an error toast, and it is unregistered in onDestroy.
 */
package com.zaldemex.iautolink3;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.zaldemex.iautolink.aidl.AbstractNetStatusListener;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.util.WebViewUtil;

public class WhiteListActivity extends BaseActivity {

    private static final String WHITELISTINFOURL = "file:///android_asset/WhiteListNotice.html";

    private RequestListener mRequestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!AutoLinkServiceIF.isBindService())
            AutoLinkServiceIF.startIAutoLinkKit(this);

        mRequestListener = new RequestListener();
        // The same listener instance is kept in the field so onDestroy can unregister it.
        AutoLinkServiceIF.registerNetStateListener(mRequestListener);
        AutoLinkServiceIF.notifyDownLoadWhiteList();
    }

    protected void onDestroy() {

        super.onDestroy();
        AutoLinkServiceIF.unregisterNetListener(mRequestListener);
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.activity_whitelist);
    }

    @Override
    protected void initControl() {

        WebView webView = (WebView) findViewById(R.id.webview_whitelist);
        WebViewUtil.initWebView(this, webView);
        webView.loadUrl(WHITELISTINFOURL);
    }

    class RequestListener extends AbstractNetStatusListener {

        @Override
        public void onReceiveServiceConnectState(int status, String strMessage) {
            if (AutoLinkServiceIF.WEBSOCKET_DISCONNECT == status) {
                // The toast is posted to the main thread, whatever thread delivers the status
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WhiteListActivity.this, R.string.whitelist_miracast_connecterror,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
