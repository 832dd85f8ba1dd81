/*
 * Saves one int under the caller's key in the private IAUTO_SHARE_INFO preferences file. commit
 * writes it synchronously on the calling thread before the method returns.
 */
package com.zaldemex.iautolinkpro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IAutoUtils {

    /**
     * Preferences file that holds the shared int values.
     */
    public static final String SHARE_NAME = "IAUTO_SHARE_INFO";

    public static void putShareInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
