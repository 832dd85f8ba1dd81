/*
 * Clears WebView cookies: execute calls handleCookie, which removes session cookies, then all
 * cookies, through the shared CookieManager, and logs.
 */
package com.zaldemex.accountsync.util;

import android.webkit.CookieManager;

public final class ClearUtil {

    public static void execute() {
        handleCookie();
    }

    public static void handleCookie() {
        CookieManager cm = CookieManager.getInstance();
        cm.removeSessionCookie();
        cm.removeAllCookie();
        ASLogger.info(" clear cookie success ...... ");
    }
}
