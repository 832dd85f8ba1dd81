/*
 * Passes link-service callbacks on to the main activity. Connection-state and disconnect callbacks
 * are only logged. The connect and certification callbacks post their activity calls through
 * runOnUiThread, so activity methods run on the UI thread. A successful certification hands its
 * CertificationInfo to activity.toIndex, and a failed one shows the no-connect dialog. The
 * activity must be supplied in the constructor, because a null one makes these callbacks throw.
 */
package com.zaldemex.accountsync.listener;

import com.zaldemex.accountsync.MainActivity;
import com.zaldemex.accountsync.dialog.MainDialogFactory;
import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.iautolink.aidl.AbstractNetStatusListener;
import com.zaldemex.iautolink.aidl.CertificationInfo;

public final class IautoRequestListener extends AbstractNetStatusListener {

	MainActivity activity = null;
	public IautoRequestListener(MainActivity activity) {
		this.activity =activity;
	}
	
	@Override
	public void onReceiveServiceConnectState(int state, String strMessage) {
		ASLogger.info("onReceiveServiceConnectState... state: " + state +
				" , strMessage: " + strMessage);
	}

	@Override
	public void onConnectIAutoLinkService() {
		ASLogger.info("onConnectIAutoLinkService..........");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ASLogger.debug("onConnectIAutoLinkService to index start ..... ");
				activity.afterConnectService();
				ASLogger.debug("onConnectIAutoLinkService to index end ..... ");
			}
		});
	}

	@Override
	public void onDisonnectIAutoLinkService() {
		ASLogger.info("onDisonnectIAutoLinkService..........");
	}

	@Override
	public void onCertifiedResult(final CertificationInfo info) {
		ASLogger.info("start onCertifiedResult ..........");
		// The certification result decides the screen. The info must be non-null, since it is read
		// here before anything else.
		if (info.isCertifiedOK()) {
			ASLogger.debug("token is valid..........");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ASLogger.debug("onCertifiedResult to index start ..... ");
					activity.toIndex(info);
					ASLogger.debug("onCertifiedResult to index end ..... ");
				}
			});
		} else {
			ASLogger.debug("token is invalid..........");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MainDialogFactory.noConnectDialog(activity);
					ASLogger.debug(" exit success..........");
				}
			});
		}
		// This is logged right after posting, so it can appear before the posted runnable has run.
		ASLogger.info("onCertifiedResult success ..........");
	}
}
