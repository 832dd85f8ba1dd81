/*
 * Keeps the application context in a static field so code without a Context can reach it, and
 * keeps a list of activities that callers register and unregister. The static field is set only in
 * onCreate, so getAppContext returns null before then. finishAll calls finish on every registered
 * activity.
 */
package com.zaldemex.iautolinkpro.launcher.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class IAutoApp extends Application {

    private static Context mAppContext;
    ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    public IAutoApp() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public void add(Activity act) {
        // The contains check stores each activity at most once, so a second add has no effect.
        if (!mActivityList.contains(act)) {
            mActivityList.add(act);
        }
    }
    public void remove(Activity act) {
        if (mActivityList.contains(act)) {
            mActivityList.remove(act);
        }
    }

    public void finishAll() {
        Iterator<Activity> ite = mActivityList.iterator();
        // The list is not cleared here, so finished activities stay listed until remove is called
        // for each.
        while (ite.hasNext()) {
            Activity act = ite.next();
            act.finish();
        }
    }
}
