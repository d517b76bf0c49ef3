/*
 * On each broadcast, checks whether the app in the foreground is one the user selected and, if it
 * differs from the last one seen, restarts the floating clicker service in multi mode. On older
 * Android it compares the top running task with the locked-app list from PT_SharedPreference. On
 * newer Android it takes the most recently used package from usage stats and looks it up as a
 * boolean key in "myprefs". onReceive adds a hidden overlay view and posts the follow-up work on
 * it. That work removes the overlay and then either restarts the service or resets previousApp.
 * previousApp and currentApp are static, so they carry over between broadcasts.
 */
package com.brarivan.automaticclicker.reciever;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brarivan.automaticclicker.preference.PT_SharedPreference;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

public class PT_CheckRunningApplicationReceiver extends BroadcastReceiver {
    public final String TAG = "CRAR";
    /**
     * Starts empty, and "" as a regex matches only an empty string, so the first selected app seen
     * always triggers a restart.
     */
    public static String previousApp="";
    public static String currentApp="";
    public static Context con;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    View imageView;
    WindowManager windowManager;
    boolean second;
    List<String> lockedApps;
    PT_SharedPreference sharedPreference;
    private Timer timer;

    /**
     * Returns true and records the package in currentApp only when the foreground app is selected.
     * Older versions use lockedApps, which onReceive must load first; newer versions use the
     * per-package flags in "myprefs".
     */
    public boolean isConcernedAppIsInForeground(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE); // check Running Tasks for older versions
        editor = con.getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit();
        prefs = con.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // Only the first of the up to five returned tasks is used, as the top task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(5);
        boolean flagcheck = false;
        ComponentName componentInfo;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            if (runningTaskInfo.size() > 0) {
                componentInfo = runningTaskInfo.get(0).topActivity;
            } else {
                return false;
            }

            // With nothing locked, lockedApps is null and this always returns false.
            for (int i = 0; lockedApps != null && i < lockedApps.size(); i++) {
                if (componentInfo.getPackageName().equals(lockedApps.get(i))) {
                    currentApp = lockedApps.get(i);
                    return true;
                }
            }
            return false;
        } else { // check usage stats on newer versions
            String foregroundApp;
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            // This process name is used only when usage stats come back null; otherwise it is
            // overwritten below.
            foregroundApp = appProcesses.get(0).processName;
            UsageStatsManager usm = (UsageStatsManager) con.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Queries daily buckets from time 0 up to now, which needs usage access to return
            // anything useful.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);
            if (appList != null) {

                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    // Keyed by last-used time, so lastKey() is the most recent app; for example,
                    // times 100 and 250 pick the package used at 250. Two entries with the same
                    // time overwrite each other, and the later one in the list wins.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    foregroundApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    Log.d(TAG, "isEmpty No : " + foregroundApp);
                } else {
                    foregroundApp = "";
                }
            }

            if (prefs != null)
                flagcheck = prefs.getBoolean(foregroundApp, false);
            if (flagcheck) {
                Log.d(TAG, "flagcheck : " + flagcheck);
                currentApp = foregroundApp;
                return true;
            } else {
                Log.d(TAG, "flagchecknot : " + flagcheck);
                return false;
            }
        }
    }

    @Override
    public void onReceive(final Context aContext, Intent anIntent) {
        // Kept static so restartClickerInMultiMode() can use it from the posted runnable.
        con = aContext;
        editor = con.getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit();
        prefs = con.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        second = prefs.getBoolean("second", false);
        sharedPreference = new PT_SharedPreference();
        if (sharedPreference != null) {
            lockedApps = sharedPreference.getLocked(aContext);
        }
        windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        imageView = new ImageView(con);
        imageView.setVisibility(View.GONE);
        final int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The overlay is not focusable and not touchable, so it never intercepts the user's input
        // while it is attached.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.CENTER;

        int screenWidth=con.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = con.getResources().getDisplayMetrics().heightPixels;
        mParams.x = (screenWidth/2);

        mParams.y = (screenHeight/2);
        // This invisible overlay needs overlay permission. It is added so post() can run work on
        // the main thread, and that work removes it again.
        windowManager.addView(imageView, mParams);
        // The field may hold a later broadcast's overlay by the time the work runs.
        final View overlay = imageView;
        // Both branches post their work on the overlay, so the work runs only after addView has
        // attached the view, and each run removes that view again.
        if (isConcernedAppIsInForeground(con)) {
            Log.d("isConcernedAppIsInFrgnd", "true");
            if (imageView != null)
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(overlay);
                        // matches() treats previousApp as a regex. The clicker restarts only when
                        // the foreground app changes, and clearPreviousApp() resets previousApp so
                        // the same app triggers again after leaving.
                        if(!currentApp.matches(previousApp)){
                        restartClickerInMultiMode();
                        previousApp = currentApp;

                        }


                    }
                });
        } else {
            Log.d("isConcernedAppIsInFrgnd", "false");
            if (imageView != null)
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(overlay);
                        clearPreviousApp();
                    }
                });

        }
    }

    /**
     * Any exception from check() or stopService is ignored, so the mode flags are still written
     * and the service is still started.
     */
    void restartClickerInMultiMode() {
        try {
            PT_FloatingViewService.check();
            con.stopService(new Intent(con, PT_FloatingViewService.class));
        } catch (Exception e) {

        }
        // Exactly one of the three mode flags is set true, and commit() finishes writing before
        // startService, so the restarted service sees multi mode.
        editor.putBoolean("single", false);
        editor.putBoolean("second", true);
        editor.putBoolean("first", false);
        editor.commit();

        con.startService(new Intent(con, PT_FloatingViewService.class));

    }
    /**
     * Resetting to empty lets the next selected foreground app, even the same one as before,
     * trigger a restart.
     */
    void clearPreviousApp() {
        previousApp = "";
    }
}
