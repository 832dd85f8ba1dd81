/*
 * Connects the WebView's local pages to native code. service registers a JavaScript object named
 * "demo" whose clickOnAndroid acts on the message string: it re-authenticates, pushes the session
 * token, sends the app version or reloads the local index. Any other message shows a login-again
 * dialog, and once the activity is marked finished every message just closes it. service must run
 * before fillClientVersion or setSessionToken, because it creates the mHandler they post to.
 * Values placed into javascript: URLs pass through escapeJs so they stay inside their
 * single-quoted literals.
 */
package com.zaldemex.accountsync.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaldemex.accountsync.AppConfig;
import com.zaldemex.accountsync.MainActivity;
import com.zaldemex.accountsync.dialog.MainDialogFactory;
import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.accountsync.util.AndroidAppUtil;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;

@SuppressLint("JavascriptInterface")
public class MainService {
	WebView mWebView=null;
	Handler mHandler=null;
	MainActivity activity=null;
	/**
	 * Set true once service has registered the bridge.
	 */
	boolean uiIsRead = false;
	String jsHandler=null;
	boolean isRefresh=false;


	public MainService(WebView mWebView, MainActivity activity) {
		this.mWebView = mWebView;
		this.activity = activity;
	}
	
	
	public void service(final CertificationInfo info) {
		// Created on the thread calling service. Runnables posted by fillClientVersion and
		// setSessionToken run on that thread's looper.
		mHandler = new Handler();
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String msg) {
				ASLogger.info("get msg from client : " + msg + ".............. ");
				if (MainActivity.IS_FINISHED) {
					activity.finish();
				} else {
					if ("login".equals(msg)) {
						AutoLinkServiceIF.refreshAuthenticationASync();
					} else if ("fetch token".equals(msg)) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setSessionToken(info, false);
							}
						});
					} else if ("fillClientVersion".equals(msg)) {
						PackageInfo apkInfo = AndroidAppUtil.getApkInfo(activity);
						fillClientVersion(apkInfo);
					} else if ("redirectLocal".equals(msg)) {
						activity.runOnUiThread(new Runnable() {
							public void run() { redirectLocalIndex(); }
						});
					} else {
						MainDialogFactory.messageDialog(activity, "please login again!");
					}
				}
			}
		}, "demo");
		// A JavaScript interface is visible only to pages loaded after it is added, so the index
		// is loaded last.
		uiIsRead = true;
		redirectLocalIndex();
	}
	
	public void redirectLocalIndex() {
        // The soft keyboard is hidden before the index replaces the current page.
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(),0);
		mWebView.loadUrl("file:///android_asset/accountsync/index.html");
	}
	
	public void fillClientVersion(final PackageInfo info) {
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:auth3rd.fillClientVersion('" + 
						escapeJs(info.versionName) + "')");	
			}
		});
	}

	/**
	 * The token, expiry and user name are read on the calling thread. The posted runnable injects
	 * them only when the current page is under the local asset folder. fromMain is only logged.
	 */
	public void setSessionToken(final CertificationInfo info, boolean fromMain) {
		ASLogger.debug("setSessionToken: fromMain is" + fromMain);
		
		final String sessionToken = info.getAccessToken();
		final String expires = info.getExpiresIn();
		final String userName = info.getUserName();
		mHandler.post(new Runnable() {
			public void run() {
				ASLogger.info(" setSessionToken -> run start ............ ");
				ASLogger.debug("setSessionToken: expires is" + expires);
				ASLogger.debug("setSessionToken: jsHandler is" + jsHandler);
				ASLogger.debug("setSessionToken: isRefresh is" + isRefresh);
				ASLogger.debug("setSessionToken: userName is" + userName);
				// the token goes to the app's own pages only
				if (mWebView.getUrl() == null || !mWebView.getUrl().startsWith("file:///android_asset/accountsync/")) {
					return;
				}
				
				try {
					// A refresh calls auth3rd.<jsHandler>(token, expiry) once, then clears the
					// flag. Otherwise the full configuration is saved, with asSrv being the server
					// URL plus "/accountsync".
					if (isRefresh) {
						isRefresh = false;
						mWebView.loadUrl("javascript:auth3rd." + jsHandler + "('" + escapeJs(sessionToken)
								+ "','" + escapeJs(expires) + "')");
					} else {
						String asSrv = AppConfig.IAUTO_SERVER_URL + "/accountsync";
						mWebView.loadUrl("javascript:auth3rd.saveConfigFromAndroid('" + escapeJs(sessionToken)
								+ "','" + escapeJs(expires)
								+ "','" + escapeJs(asSrv)
								+ "','" + escapeJs(userName)
								+ "')");
					}
				} catch (Exception ex) {
					// A failure while loading the script is logged and its message is shown in a
					// dialog.
					ASLogger.warn(ex.getMessage());
					MainDialogFactory.messageDialog(activity, ex.getMessage());
				}
				ASLogger.info(" setSessionToken -> run success  ............ ");
			}
		});
		ASLogger.info(" mHandler -> run success ............ ");
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Null is returned as is, and string concatenation then writes it into the script as the
		// text null.
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the ones added for quotes are not doubled. For example,
		// a'b becomes a\'b, and a\'b becomes a\\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}


	public boolean isUiIsRead() {
		return uiIsRead;
	}
}
