/*
 * Answers any broadcast it receives by sending a new broadcast with a fixed AppsChanged action,
 * ignoring the incoming intent's contents.
 */
package com.zaldemex.iautolinkpro.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent updateIntent = new Intent();
		updateIntent
				.setAction("com.pset.extscreenevent.app.AppsChanged");
		context.sendBroadcast(updateIntent);
	}
	
}
