/*
 * Drives a WebView's page loads. When a listed provider page is opened from the local index, it
 * swaps the WebView for a spinning loading layout. It also arms a check that loads a local timeout
 * page if the current URL stays the same too long, and it restores the WebView when a page
 * finishes or fails. glCurUrl, preUrl, timeout and startProgressPage are shared by onPageStarted,
 * the timeout runnables and clearTimeoutRunnable/finishLoading. SSL errors are queued and answered
 * together through one reused confirm dialog. The constructor looks up views by id, so the
 * activity's layout must be set before it is built.
 */
package com.zaldemex.accountsync.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.accountsync.AppConstant;
import com.zaldemex.accountsync.MainActivity;
import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.accountsync.util.ClearUtil;
import com.zaldemex.iautolink3.DialogStyle;
import com.zaldemex.iautolink3.R;

import java.util.ArrayList;
import java.util.List;

public class AsWebViewClient extends WebViewClient {

	MainActivity activity = null;
	
	/**
	 * True while the loading overlay is up. It stops a second overlay and timeout arm until
	 * finishLoading resets it.
	 */
	boolean startProgressPage = false;

	/**
	 * URL of the most recently started page. A pending timeout check compares it against its own
	 * snapshot.
	 */
	String glCurUrl = null;
	/**
	 * The previous started URL. The overlay is shown only when this is null or contains
	 * "index.html".
	 */
	String preUrl = null;

	FrameLayout loadingLayout = null;
	
	/**
	 * Set true on each page start that is not redirected. Cleared by clearTimeoutRunnable and when
	 * the timeout page loads, so a pending check does nothing.
	 */
	boolean timeout = true;

	/**
	 * Both handlers bind to the constructor's thread. Keeping timeout checks on their own handler
	 * lets them all be removed at once.
	 */
	Handler loadingHandler=null;
	Handler timeoutHandler=null;

	public AsWebViewClient(MainActivity activity) {
		this.activity = activity;
		this.loadingLayout = (FrameLayout) activity.findViewById(R.id.loadingLayout);
		loadingView = (ImageView) activity.findViewById(R.id.imageLoading1);
		mWebView = (WebView) activity.findViewById(R.id.webView);
		loadingHandler = new Handler();
		timeoutHandler = new Handler();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ASLogger.info("should over " + url);
        return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		ASLogger.info("onPageStarted: " + url);
		ASLogger.info("preUrl: " + preUrl);
		ASLogger.info("startProgressPage: " + startProgressPage);
		
		// The denied SoundCloud callback and the mobile help page are sent back to the local
		// index. No state is updated for them, and super is not called.
		if (url.contains("/accountsync/auth/soundcloud/1/callback?error=access_denied")) {
			mWebView.loadUrl("file:///android_asset/accountsync/index.html");
		} else if (url.contains("/asweb/html/iautolink_mobile_en.html")) {
			mWebView.loadUrl("file:///android_asset/accountsync/index.html");
		} else {
			timeout = true;
			
			glCurUrl = url;
			
			// Example: preUrl ends in index.html, url is a twitter page and no overlay is up, so
			// the overlay is shown. If preUrl is a twitter page and url is a facebook page, preUrl
			// lacks "index.html", so nothing is shown.
			if(!startProgressPage && (preUrl == null || (preUrl != null && preUrl.contains("index.html"))) && 
					( url.contains("instagram") || 
							url.contains("twitter") || 
							url.contains("foursquare") || 
							url.contains("facebook") || 
							url.contains("soundcloud") || 
							url.contains("getpocket") ||
							url.contains("feedly") || 
							url.contains("flickr")) ) {
				ASLogger.info("start image view");
				startProgressPage = true;
				
				Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.tip);
				operatingAnim.setInterpolator(new LinearInterpolator());  
				if (operatingAnim != null) {  
					loadingView.startAnimation(operatingAnim);  
				}
				
				loadingLayout.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				
				startTimeoutCheckRunnable();
			}	
			// Updated for every page start that is not redirected, so the next start is judged
			// against this one.
			preUrl = url;
			super.onPageStarted(view, url, favicon);
		}
	}
	
	/**
	 * Runs on the UI thread. It snapshots glCurUrl and posts one check after
	 * LOADING_NETWORK_TIMEOUT milliseconds.
	 */
	public void startTimeoutCheckRunnable() {
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
    			final String lastUrl = glCurUrl;
				// Removing all earlier checks first keeps at most one check pending.
				timeoutHandler.removeCallbacksAndMessages(null); 
				
    			// Shows the timeout page if the URL has not changed before the delay expires
    			Runnable curRunnable = new Runnable() {
    				@Override
    				public void run() {
    					ASLogger.info("lastUrl:" + lastUrl);
    					ASLogger.info("glCurUrl:" + glCurUrl);
    					// Example: the snapshot is a facebook login URL and a facebook dialog URL
    					// starts before the delay, so glCurUrl differs and nothing happens.
    					if (lastUrl.equals(glCurUrl) && timeout) {
    						timeout = false;
    						mWebView.loadUrl("file:///android_asset/accountsync/timeout.html");
    					}
    				}
    			};
    			
    			timeoutHandler.postDelayed(curRunnable, AppConstant.LOADING_NETWORK_TIMEOUT.intValue());
            }
        };
	    activity.runOnUiThread(runnable);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		ASLogger.info("onLoadResource: " + url);
	}

	/**
	 * SSL handlers waiting for the user's answer. Either button resolves every queued handler the
	 * same way and then empties the list.
	 */
	private List<SslErrorHandler> handlerList = new ArrayList<SslErrorHandler>();

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, 
			SslError error) {
		ASLogger.info("onReceivedSslError");
		handleSSLError(handler, error.getPrimaryError());
	}

	/**
	 * Built on the first SSL error and reused afterwards. Later errors only change its message and
	 * show it again.
	 */
	private AlertDialog dlg;

	// Queues the handler and asks the user once whether all pending SSL errors may be ignored
	private void handleSSLError(final SslErrorHandler handler, int primaryError) {
		handlerList.add(handler);
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a view set earlier.
		if (dlg == null) {
			dlg = new AlertDialog.Builder(activity).create();
			
			Window window = dlg.getWindow();  
			
			dlg.show();
			window.setContentView(DialogStyle.getConfirmView(activity));
			window.findViewById(R.id.textView1).setVisibility(View.GONE);
			Button yes = (Button) window.findViewById(R.id.btn_ok);
			yes.setText(R.string.yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	for (SslErrorHandler handler : handlerList) {
                		handler.proceed();
                	}
                    ASLogger.info("handlerList size:" + handlerList.size());
                    handlerList.clear();
                    dlg.dismiss();
                }
            });
            Button no = (Button) window.findViewById(R.id.btn_cancel);
            no.setText(R.string.no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	for (SslErrorHandler handler : handlerList) {
                		handler.cancel();
                	}
                    handlerList.clear();
                    dlg.dismiss();
                }
            });
		}

		// Runs on every error, so the dialog always shows the message for the latest error.
		TextView tv = (TextView) dlg.getWindow().findViewById(android.support.v4.R.id.text);
		tv.setText(getErrorMsg(primaryError));
		tv.setGravity(Gravity.CENTER);
		
		// show
		if (!dlg.isShowing())
			dlg.show();

	}
	
    private String getErrorMsg(int primaryError) {
       Resources res = activity.getResources();
       String[] errorArray=  res.getStringArray(R.array.ssl_error);
       // The index is clamped to the last entry. For example, with 6 messages and primaryError 9,
       // entry 5 is used. The "sure to continue" text is appended after a space.
       return errorArray[primaryError>errorArray.length-1 ? errorArray.length-1 : primaryError] + " " + res.getString(R.string.sure_to_continue);
    }

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
		// A load error stops the timeout check and hides the overlay, just as a finished page
		// does.
		clearTimeoutRunnable();
		finishLoading(); 
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	/**
	 * Setting timeout false also silences a check that is already running, and removing the
	 * callbacks drops any queued one.
	 */
	public void clearTimeoutRunnable() {
		timeout = false;
		timeoutHandler.removeCallbacksAndMessages(null);	
	}
	
	/**
	 * The flag is reset at once so the next page start can arm again. The view swap back waits 500
	 * ms on loadingHandler.
	 */
	public void finishLoading() {
		startProgressPage = false;
    	loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }, 500);
	}
	
	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		return super.shouldInterceptRequest(view, url);
	}

	WebView mWebView=null;
	ImageView loadingView=null;
	
	

	@Override
	public void onPageFinished(WebView view, String url) {
		ASLogger.info("onPageFinished: " + url);
		clearTimeoutRunnable();
		finishLoading(); 
		// Runs only after a local redirect or index page finishes.
		if (url.contains("redirect.html") || url.contains("index.html")) {
			ClearUtil.execute();
		}
		super.onPageFinished(view, url);
	}

}
