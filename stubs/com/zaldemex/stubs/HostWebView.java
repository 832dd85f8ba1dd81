/*
 * Part of the Android host stand-in (see AndroidHost): as Android does, a javascript: URL given to
 * loadUrl runs in the current page, so getUrl keeps returning the page's address; every other URL
 * loads as before, and getLastLoadedUrl still returns the last URL given, javascript: ones included.
 */
package com.zaldemex.stubs;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    private String page;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        String current = getUrl();
        super.loadUrl(url, additionalHttpHeaders);
        page = current;
    }

    @Implementation
    @Override
    protected String getUrl() {
        String url = super.getUrl();
        return url != null && url.startsWith("javascript:") ? page : url;
    }
}
