package com.zaldemex.iautolinkpro.service;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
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

    private static final long RECENT_WINDOW = 60 * 60 * 1000;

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

    private void checkFrontApl() {
        Context context = AppLauncherApp.getAppContext();
        String packageName = frontPackage(context);
        if (packageName != null && !packageName.equals(frontPackageName)) {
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

    /**
     * The app in front, or null when unknown. Since API 22 it is the last one moved to the
     * foreground within RECENT_WINDOW (getRunningTasks names only the caller's own tasks there).
     */
    @SuppressWarnings("deprecation")
    private static String frontPackage(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usageStats.queryEvents(now - RECENT_WINDOW, now);
            UsageEvents.Event event = new UsageEvents.Event();
            String packageName = null;
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
            return packageName;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
