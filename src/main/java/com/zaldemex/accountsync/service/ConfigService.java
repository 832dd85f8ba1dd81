/*
 * Holds a MainActivity and its WebView, and initWebview prepares that view for the page by
 * switching on scripts and DOM storage and attaching AsWebViewClient, which is given the activity,
 * and AsWebChromeClient.
 */
package com.zaldemex.accountsync.service;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldemex.accountsync.MainActivity;

public final class ConfigService {
	MainActivity activity = null;
	WebView mWebView = null;

	public ConfigService(MainActivity activity, WebView mWebView) {
		this.activity = activity;
		this.mWebView = mWebView;
	}

	/**
	 * Turns on JavaScript and DOM storage and sets the page and browser clients.
	 */
	public void initWebview() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The page client gets the activity so that page events can reach the screen.
		mWebView.setWebViewClient(new AsWebViewClient(activity));
		mWebView.setWebChromeClient(new AsWebChromeClient());
	}
}
