/*
 * Starts ExtScreenService whenever any broadcast delivered to this receiver arrives, without
 * checking the intent's action or extras.
 */
package com.zaldemex.iautolinkpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ExtScreenService.class);
        context.startService(service);
    }
}
