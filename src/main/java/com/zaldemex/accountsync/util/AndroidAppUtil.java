package com.zaldemex.accountsync.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaldemex.iautolink3.AppLauncherApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AndroidAppUtil {

    /**
     * Whether a network is available; AppLauncherApp holds the check.
     */
    public static boolean isNetworkConnected(Context context) {
        return AppLauncherApp.isNetworkConnected();
    }

    /**
     * Package information of this app (version name for the page).
     */
    public static PackageInfo getApkInfo(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ASLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Reads the settings from the class-path resource /config.properties.
     */
    public static Properties getAppConfig() throws IOException {
        InputStream in = AndroidAppUtil.class.getResourceAsStream("/config.properties");
        if (in == null) {
            throw new IOException("config.properties not found");
        }
        Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
