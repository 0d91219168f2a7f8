/*
 * Holds the process-wide application object. onCreate publishes it through getInstance, fixes
 * logFilePath inside the app's files directory and initialises the BLE manager with it.
 * addActivity and removeActivity keep a list of activities. playFeedback vibrates through LxUtil
 * using the published instance, so it only works once onCreate has run.
 */
package com.activity;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BleManager;
import unnamed.LxUtil;

/**
 * The application: keeps the open activities and names the log file.
 */
public class lxApplication extends Application {
    /**
     * Set only in onCreate and null before that, so getInstance and playFeedback both depend on
     * the application having been created.
     */
    private static lxApplication instance = null;

    /** The log file LogUtil appends to; the log export shares and deletes it. */
    public static String logFilePath = null;

    /**
     * Activities are matched by equals when removed; adding one twice keeps two entries until it
     * is removed twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static lxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        logFilePath = new File(getFilesDir(), "app.log").getAbsolutePath();
        BleManager.getInstance().init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** A short vibration as touch feedback, longer for type 2 (the middle value). arg is unused. */
    public static void playFeedback(int type, int arg) {
        LxUtil.vibrate(instance, type == 2 ? 30 : 10);
    }
}
