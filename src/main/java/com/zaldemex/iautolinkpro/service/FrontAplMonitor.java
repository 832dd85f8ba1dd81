package com.zaldemex.iautolinkpro.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.Logger;

import java.util.List;

/**
 * While started, checks every CHECK_INTERVAL ms which app is in front and reports it to the head
 * unit through ExtScreenService.sendForegroundAppInfo when it changes. Each start reports the
 * current app again.
 */
public class FrontAplMonitor {

    private static final String TAG = "FrontAplMonitor";

    private static final int CHECK_INTERVAL = 1000;

    private static FrontAplMonitor instance = new FrontAplMonitor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String frontPackageName = null;

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkFrontApl();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private FrontAplMonitor() {

    }

    public static FrontAplMonitor getInstance() {
        return instance;
    }

    public void start() {
        handler.removeCallbacks(checkRunnable);
        frontPackageName = null;
        handler.post(checkRunnable);
    }

    public void stop() {
        handler.removeCallbacks(checkRunnable);
    }

    @SuppressWarnings("deprecation")
    private void checkFrontApl() {
        Context context = AppLauncherApp.getAppContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return;
        }
        String packageName = tasks.get(0).topActivity.getPackageName();
        if (!packageName.equals(frontPackageName)) {
            frontPackageName = packageName;
            String versionName = null;
            try {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().w(TAG, "Version of " + packageName + " not found");
            }
            Logger.getLogger().d(TAG, "Front app: " + packageName + " " + versionName);
            ExtScreenService.sendForegroundAppInfo(packageName, versionName);
        }
    }
}
