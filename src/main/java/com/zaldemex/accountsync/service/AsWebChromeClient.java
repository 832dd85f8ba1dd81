/*
 * Logs each page-load progress value the WebView reports, then leaves the default WebChromeClient
 * handling unchanged.
 */
package com.zaldemex.accountsync.service;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaldemex.accountsync.util.ASLogger;

public class AsWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ASLogger.info("progress is " +  newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
