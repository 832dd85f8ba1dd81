package com.zaldemex.iautolinkpro.launcher.app;

import android.content.Context;

import com.zaldemex.iautolinkpro.util.Logger;

/**
 * Process-wide handler for uncaught exceptions: logs the exception through Logger, then hands it
 * on to the default handler that was in place before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance = new CrashHandler();

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // A second init must not keep this handler as its own previous one.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.getLogger().e(TAG, "uncaught exception in thread " + thread.getName() + " ("
                + (mContext != null ? mContext.getPackageName() : "") + ")", ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
