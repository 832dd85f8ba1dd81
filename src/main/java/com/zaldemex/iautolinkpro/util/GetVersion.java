package com.zaldemex.iautolinkpro.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersion {

    // App version
    public static String getAppVersion(Context context, String packageName) {
        String appVersionName = null;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return appVersionName;
    }

    private static String VERSION_FILE = "version_info.txt";

    public static String getApkVersion(Context context, String appName) {
        String strFileContent = "";
        try {
            InputStream in = context.getResources().getAssets().open(VERSION_FILE);
            try {
                // The buffer is sized from available() and filled by a single read. The bytes are
                // decoded with the platform default charset.
                int length = in.available();
                byte [] buffer = new byte[length];
                in.read(buffer);
                strFileContent = new String(buffer);
            } finally {
                in.close();
            }
        } catch (IOException e) {

        }
        String result = "1.0.0.0";
        JSONObject jsonParser;
        try {
            jsonParser = new JSONObject(strFileContent);
            result = jsonParser.getString(appName);
        } catch (JSONException e) {
        }
        return result;
    }
}
