package com.zaldemex.accountsync.util;

import com.zaldemex.iautolinkpro.util.Logger;

/**
 * Log of the account sync screens; hands every line on to the app's Logger.
 */
public final class ASLogger {

    private static final String TAG = "AccountSync";

    public static void info(String msg) {
        Logger.getLogger().i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Logger.getLogger().d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Logger.getLogger().w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Logger.getLogger().e(TAG, String.valueOf(msg));
    }
}
