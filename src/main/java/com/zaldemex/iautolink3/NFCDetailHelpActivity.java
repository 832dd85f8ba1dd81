/*
 * Shows a help page bundled in the app's assets inside a WebView, under a header titled for NFC
 * detail help. It fills BaseActivity's two hooks: setContentView inflates the shared WebView
 * layout and initControl sets up and loads the view.
 */
package com.zaldemex.iautolink3;

import android.webkit.WebView;

import com.zaldemex.iautolinkpro.util.WebViewUtil;

public class NFCDetailHelpActivity extends BaseActivity {

    private static final String WebViewUrl = "file:///android_asset/NFCHelpDetail.html";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_webview_base);
    }

    @Override
    protected void initControl() {

        HeaderFragment headerFragment = (HeaderFragment)getFragmentManager().findFragmentByTag("header");
        headerFragment.setTitle(R.string.nfc_help_detail_title);

        WebView webView = (WebView)this.findViewById(R.id.connect_detail_help_webview);
        WebViewUtil.initWebView(this, webView);
        webView.loadUrl(WebViewUrl);
    }
}
