/*
 * Bridge object exposed to WebView JavaScript that lets page script open an activity of this app
 * by its class name relative to the app's package.
 */
package com.zaldemex.iautolinkpro.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * webview的触发调用
 *
 */
public class WebViewInterface {
    private Context mContext;
    private static final String TAG = "WebViewInterface";

    public WebViewInterface(Context c) {
        mContext = c;
    }

    /**
     * 启动Activity
     * @param name 不带package的类名
     */
    @JavascriptInterface
    public void startActivity(String name) {
        Log.i(TAG, "name:" + name);
        Intent intent = new Intent();
        String mPackage =  mContext.getPackageName();
        String mClass = "." + name;
        // The component is the package plus "." plus the name, so package "p" and name "ui.Main"
        // give "p.ui.Main". A name matching no declared activity makes startActivity throw
        // ActivityNotFoundException.
        intent.setComponent(new ComponentName(mPackage, mPackage + mClass));
        Log.i(TAG, "name:" + mClass + "\t package:" + mPackage);
        mContext.startActivity(intent);
    }
}
