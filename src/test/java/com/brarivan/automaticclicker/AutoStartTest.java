/*
 * Checks that marking an app in the app list makes the floating clicker start in multi mode once
 * that app is in the foreground, and that an unmarked app in front starts nothing. install fills
 * Robolectric's package manager with fake packages, bringToForeground adds usage records for them,
 * and rowOf turns a package name into the list row built by the adapter. The marks are read back
 * from the myprefs file and from PT_SharedPreference, and the started service from the
 * application's shadow.
 */
package com.brarivan.automaticclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivan.automaticclicker.activity.PT_AllSettings;
import com.brarivan.automaticclicker.model.PT_AppInfo;
import com.brarivan.automaticclicker.preference.PT_SharedPreference;
import com.brarivan.automaticclicker.reciever.PT_CheckRunningApplicationReceiver;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class AutoStartTest extends AppRun {

    /**
     * Registers a package with the shadow package manager. A launchable one also gets a .Main
     * activity answering MAIN with the LAUNCHER category. The daemon, installed without that
     * filter, is the one package the list must leave out.
     */
    private static void install(String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Adds a daily usage record whose last use is when. A later call with a larger value, 200
     * after 100, makes that package the most recently used of the records.
     */
    private static void bringToForeground(String packageName, long when) {
        UsageStatsManager usm = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(1).setLastTimeStamp(when).setLastTimeUsed(when).build());
    }

    /**
     * Walks the adapter's items, cast to PT_AppInfo, and builds the row view for the first item
     * with this package. It returns null when the list holds no such app, which is how the
     * daemon's absence is shown.
     */
    private static View rowOf(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (packageName.equals(((PT_AppInfo) list.getAdapter().getItem(i)).getPackageName())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void markedAppInForegroundStartsClickerInMultiMode() throws Exception {
        install("com.example.game", true);
        install("com.example.chat", true);
        install("com.example.daemon", false);
        Activity home = start(new Intent(context(), PT_AllSettings.class));
        home.findViewById(R.id.settings).performClick();
        ListView list = start(shadowOf(home).getNextStartedActivity()).findViewById(R.id.list);
        assertNull(rowOf(list, "com.example.daemon"));
        View game = rowOf(list, "com.example.game");
        assertEquals("com.example.game", ((TextView) game.findViewById(R.id.app_name)).getText().toString());
        SharedPreferences marks = context().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        game.findViewById(R.id.toggle).performClick();
        // Two clicks turn the mark on and off again. The flag then reads false even with a true
        // default, so the key was written as false and not just left out, and the locked list no
        // longer holds the package.
        game.findViewById(R.id.toggle).performClick();
        assertFalse(marks.getBoolean("com.example.game", true));
        assertFalse(new PT_SharedPreference().getLocked(context()).contains("com.example.game"));
        // A third click marks the package again; the locked list must then be exactly this one
        // game, with no duplicate left from the first click.
        game.findViewById(R.id.toggle).performClick();
        assertTrue(marks.getBoolean("com.example.game", false));
        assertEquals(java.util.List.of("com.example.game"), new PT_SharedPreference().getLocked(context()));

        // The home screen's startup broadcast sends the check broadcast every second.
        bringToForeground("com.example.chat", 100);
        // Chat is unmarked and in front. With a condition that never holds, runUntil lets its
        // whole span pass, and no service may have been started in that time.
        runUntil(() -> false, 12);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Each check's overlay is gone once its work has run, also when two checks come at once.
        context().sendBroadcast(new Intent(context(), PT_CheckRunningApplicationReceiver.class));
        context().sendBroadcast(new Intent(context(), PT_CheckRunningApplicationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Only ImageView overlays are looked for, so other views the window manager still holds do
        // not fail this check.
        ShadowWindowManagerImpl wm = Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(wm.getViews().stream().noneMatch(view -> view instanceof ImageView));
        bringToForeground("com.example.game", 200);
        // The game, now the latest used and marked, must set the second flag within the span;
        // runUntil's result shows whether it did.
        assertTrue(runUntil(() -> marks.getBoolean("second", false), 12));
        assertEquals(PT_FloatingViewService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Read with a true default, so single must have been written as false.
        assertFalse(marks.getBoolean("single", true));
    }
}
