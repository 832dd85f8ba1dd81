package com.zaldemex.iautolinkpro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {
    private static final int DefaultFontSize = 18;
    private static final String DefaultInterFaceString = "webview";

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(Context context, WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webView.setBackgroundColor(Color.TRANSPARENT);// 关键： 透明
        webSettings.setJavaScriptEnabled(true);//DO NOT CHANGE
        webSettings.setSupportZoom(true);//DO NOT CHANGE
        webSettings.setDefaultFontSize(DefaultFontSize);//DO NOT CHANGE

        //add for java and javascript communication
        webView.addJavascriptInterface(new WebViewInterface(context), DefaultInterFaceString);
    }
}
