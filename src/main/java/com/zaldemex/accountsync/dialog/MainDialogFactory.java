/*
 * Builds the alert dialogs shown over MainActivity: an offline notice, a login prompt and a plain
 * message, and it also starts the splash screen. All text comes from AppConfig.aSResources, so
 * that must be set up before any of these run. The offline and login dialogs cannot be cancelled,
 * so the user has to press a button, and every path except choosing to log in ends by finishing
 * the activity. Only messageDialog moves itself onto the UI thread; the other methods build and
 * show their dialogs directly, so their callers must already be on it.
 */
package com.zaldemex.accountsync.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaldemex.accountsync.AppConfig;
import com.zaldemex.accountsync.MainActivity;
import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.iautolink3.LoginActivity;

/**
 * Dialogs of the account sync screen.
 */
public final class MainDialogFactory {

    /** Time the splash screen stays up */
    private static final int SPLASH_TIME = 3000;

    /**
     * Tells the network is offline; OK closes the screen.
     */
    public static void noConnectDialog(final MainActivity activity) {
        ASLogger.info(" show no connect dialog ...... ");
        // With setCancelable(false), Back and touches outside the dialog do nothing, so OK is the
        // only way out and it always closes the screen.
        new AlertDialog.Builder(activity)
                .setMessage(AppConfig.aSResources.getOfflineMsg())
                .setCancelable(false)
                .setPositiveButton(AppConfig.aSResources.getBtnOK(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public static void startSplashDialog(MainActivity activity) {
        // The duration handed to the splash screen is the class constant SPLASH_TIME, 3000.
        new SplashDialog(activity).showSplashScreen(SPLASH_TIME);
    }

    /**
     * Asks to log in; OK opens the login screen, Cancel closes this one.
     */
    public static void loginDialog(final MainActivity activity) {
        ASLogger.info(" show login dialog ...... ");
        new AlertDialog.Builder(activity)
                .setMessage(AppConfig.aSResources.getLoginDialogMsg())
                .setCancelable(false)
                .setPositiveButton(AppConfig.aSResources.getBtnOK(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before startActivity, so it is already true when this
                        // activity is paused by the login screen.
                        activity.setToLogin(true);
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                })
                .setNegativeButton(AppConfig.aSResources.getBtnCancel(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel finishes the activity instead of only dismissing the dialog, so
                        // the screen is never left open without a login.
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Shows a message with an OK button; may be called from any thread.
     */
    public static void messageDialog(final MainActivity activity, final String msg) {
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts it
        // there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Unlike the other dialogs this one stays cancelable, and the null listener means
                // OK only dismisses it.
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(AppConfig.aSResources.getBtnOK(), null).show();
            }
        });
    }
}
