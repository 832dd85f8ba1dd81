package com.zaldemex.iautolink3;

import android.webkit.WebView;

import com.zaldemex.iautolinkpro.util.WebViewUtil;

public class ConnectDetailHelpActivity extends BaseActivity {

    /**
     * Page is loaded from the app's bundled assets folder.
     */
    private static final String WebViewUrl = "file:///android_asset/DeviceConnectHelpDetail.html";


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_webview_base);
    }

    /**
     * Initialize the control to display date.
     * In initControl you may want to bind the view click event to new intent to start other Activity.
     * This action can be done like this:
     * startActivityOnClick(R.id.target_view, TargetActivity.class);
     */
    @Override
    protected void initControl() {
        // activity_webview_base must declare a fragment tagged "header"; otherwise the lookup
        // returns null and setTitle fails.
        HeaderFragment headerFragment = (HeaderFragment) getFragmentManager().findFragmentByTag("header");
        headerFragment.setTitle(R.string.connect_detail_help_title);

        WebView webView = (WebView) findViewById(R.id.connect_detail_help_webview);
        WebViewUtil.initWebView(this, webView);
        webView.loadUrl(WebViewUrl);
    }
}
