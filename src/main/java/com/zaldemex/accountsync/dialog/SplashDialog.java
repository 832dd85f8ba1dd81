/*
 * Shows a full-screen, non-cancelable Dialog whose entire content is a drawable, built on the
 * activity's UI thread. showProgressScreen uses the loading image and stays up until hidden() is
 * called. showSplashScreen uses the start image and closes itself after a delay. Both store the
 * new dialog in the shared splashDialog field, so hidden(), the delayed close and getSplashDialog
 * all act on whichever dialog was created last.
 */
package com.zaldemex.accountsync.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaldemex.accountsync.MainActivity;
import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.iautolink3.R;

/**
 * 启动画面
 * 
 */
public class SplashDialog {
    /**
     * Stays null until a show runnable has run on the UI thread. When show is called from another
     * thread, it may still be null right after the call returns.
     */
    Dialog splashDialog = null;
    
    MainActivity activity = null;
    
    public SplashDialog(MainActivity activity) {
        this.activity = activity;
    }
    
    public void hidden(){
    	try {
    		// cancel() already dismisses the dialog and fires any cancel listener; the following
    		// dismiss() does nothing on a closed dialog. If no dialog exists yet, the exception is
    		// caught and logged.
    		splashDialog.cancel();
			splashDialog.dismiss();
			
		} catch (Exception e) {
			ASLogger.error(e.getMessage());
		}
    }
    
    /**
     * Shows the loading screen over the full Activity
     */
    public void showProgressScreen(int second) {
        final Runnable runnable = new Runnable() {
            public void run() {
                final WindowManager windowManager = activity.getWindowManager();
                final Display display = windowManager.getDefaultDisplay();
                
                // Create the root layout
                LinearLayout root = new LinearLayout(activity);
                // The minimum size is the display's full pixel size, so the background image
                // covers the screen.
                root.setMinimumHeight(display.getHeight());
                root.setMinimumWidth(display.getWidth());
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundResource(R.drawable.loading);
                root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
                        LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
                
                // The translucent, title-less theme leaves only the drawable visible.
                splashDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                
                // Set Fullscreen if necessary
                if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                
                splashDialog.setContentView(root);
                // Not cancelable, so the back key cannot close it; only hidden() closes the
                // progress screen.
                splashDialog.setCancelable(false);
                if (null != windowManager) {
                    splashDialog.show();
                } else {
                    ASLogger.error(" windowManager is null , splashDialog cannot show , IS_FINISHED is " + MainActivity.IS_FINISHED);
                }
            }
        };
        // Run on the UI thread
        activity.runOnUiThread(runnable);
    }
    
    
    /**
     * Shows the splash screen over the full Activity
     */
    public void showSplashScreen(int delayMillis) {
        final Runnable runnable = new Runnable() {
            public void run() {
                final WindowManager windowManager = activity.getWindowManager();
                final Display display = windowManager.getDefaultDisplay();
                // Create the root layout
                LinearLayout root = new LinearLayout(activity);
                root.setMinimumHeight(display.getHeight());
                root.setMinimumWidth(display.getWidth());
                root.setOrientation(LinearLayout.VERTICAL);
                // The start image distinguishes this splash from the loading screen above.
                root.setBackgroundResource(R.drawable.start);
                root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
                        LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
                
                splashDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                
                // Set Fullscreen if necessary
                if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                
                splashDialog.setContentView(root);
                splashDialog.setCancelable(false);
                if (null != windowManager) {
                    splashDialog.show();
                } else {
                    ASLogger.error(" windowManager is null , splashDialog cannot show , IS_FINISHED is " + MainActivity.IS_FINISHED);
                }
                // Remove the splash screen after the given delay
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ASLogger.info(" splashDialog dismiss ......... ");
                        try {
                            // Reads the field when it fires, so a dialog created in the meantime
                            // by showProgressScreen would be the one closed.
                            splashDialog.cancel();
                            splashDialog.dismiss();
                        } catch (Exception e) {
                            ASLogger.error(e.getMessage());
                        }
                    }
                }, delayMillis);
            }
        };
        // Run on the UI thread
        activity.runOnUiThread(runnable);
    }
    
    /**
     * Returns the most recently created dialog, or null before any show runnable has run.
     */
    public Dialog getSplashDialog() {
        return splashDialog;
    }
    
}
