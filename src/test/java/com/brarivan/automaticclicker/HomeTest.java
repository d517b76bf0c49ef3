/*
 * Walks the home screen PT_AllSettings. On start it must request its permissions, count the launch
 * and, while usage access is not granted, offer a dialog leading to the usage access settings.
 * Each button is then clicked and the activity it starts is checked by class and by its shown
 * content; the share, more apps and rate buttons are checked by their intents. Back opens the exit
 * screen, whose submit works only once a star is chosen.
 */
package com.brarivan.automaticclicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarivan.automaticclicker.activity.PT_AllSettings;
import com.brarivan.automaticclicker.activity.PT_ExitActivity;
import com.brarivan.automaticclicker.activity.PT_MultiScreen;
import com.brarivan.automaticclicker.activity.PT_MultipleInstruction;
import com.brarivan.automaticclicker.activity.PT_OpenSettings;
import com.brarivan.automaticclicker.activity.PT_Priv_policy;
import com.brarivan.automaticclicker.activity.PT_SettingInstruction;
import com.brarivan.automaticclicker.activity.PT_SingleInstruction;
import com.brarivan.automaticclicker.activity.PT_SingleScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppRun {
    /**
     * The store listing that the share text must end with and the exit screen's submit must open.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.brarivan.automaticclicker";

    /**
     * Returns the next activity intent left by the click, or null when none was started; the exit
     * test relies on that null.
     */
    private static Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyHomeButtonOpensItsScreen() {
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is left at the default mode rather than granted, so the home screen must
        // raise its dialog asking for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_DEFAULT);
        Activity home = start(new Intent(context(), PT_AllSettings.class));
        assertArrayEquals(PT_AllSettings.PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt("start_cnt", 0));
        // Intents started during the home screen's own start are dropped, so the next one read
        // comes from the dialog.
        shadowOf(home).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work may be posted to the main looper, so it is idled before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        int[] buttons = {R.id.single_btn, R.id.multi_btn, R.id.setting_singletone, R.id.setting_doubletone,
                R.id.info_setting, R.id.settings, R.id.btn_privacypolicy};
        Class<?>[] screens = {PT_SingleScreen.class, PT_MultiScreen.class, PT_SingleInstruction.class, PT_MultipleInstruction.class,
                PT_SettingInstruction.class, PT_OpenSettings.class, PT_Priv_policy.class};
        // The two arrays pair by index; a new button must get its screen class at the same place.
        for (int i = 0; i < buttons.length; i++) {
            Intent next = click(home, buttons[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = start(next);
            assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
            // The toggle and duration field must really be on screen, not just present in the
            // layout.
            if (screen instanceof PT_SingleScreen || screen instanceof PT_MultiScreen) {
                int toggle = screen instanceof PT_SingleScreen ? R.id.single : R.id.multiple;
                assertTrue(screen.findViewById(toggle).getGlobalVisibleRect(new Rect()));
                assertTrue(screen.findViewById(R.id.duration_edt).getGlobalVisibleRect(new Rect()));
            }
            // Title and steps are checked for the single instruction screen, and for the setting
            // instruction screen only where it is a PT_SingleInstruction, each against its own
            // strings.
            if (screen instanceof PT_SingleInstruction) {
                TextView title = screen.findViewById(R.id.title0);
                TextView steps = screen.findViewById(R.id.steps);
                int[] texts = screen instanceof PT_SettingInstruction
                        ? new int[]{R.string.setting_instruction_title, R.string.setting_instruction_steps}
                        : new int[]{R.string.single_instruction_title, R.string.single_instruction_steps};
                assertEquals(screen.getString(texts[0]), title.getText().toString());
                assertEquals(screen.getString(texts[1]), steps.getText().toString());
            }
            if (screen instanceof PT_Priv_policy) {
                assertEquals(screen.getString(R.string.policy), shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadedUrl());
            }
        }

        // Share goes through a chooser, so the share intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent share = click(home, R.id.btn_shareapp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Automatic Clicker", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        assertEquals(home.getString(R.string.more_app), click(home, R.id.btn_moreapp).getDataString());
        // Rating opens the market scheme link for this package.
        assertEquals("market://details?id=com.brarivan.automaticclicker", click(home, R.id.btn_rateus).getDataString());
    }

    @Test
    public void backOpensExitScreenWhichRatesOnlyWithAStar() {
        Activity home = start(new Intent(context(), PT_AllSettings.class));
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PT_ExitActivity.class.getName(), next.getComponent().getClassName());
        Activity exit = start(next);
        // Cleared so that a submit which starts nothing reads as null rather than as an earlier
        // intent.
        shadowOf(exit).clearNextStartedActivities();

        // With no star chosen, submit starts nothing and only shows a toast.
        assertEquals(null, click(exit, R.id.submit));
        assertEquals("Please Select at least one Star.", ShadowToast.getTextOfLatestToast());
        // After star s3 is chosen, submit opens the store listing.
        exit.findViewById(R.id.s3).performClick();
        assertEquals(STORE, click(exit, R.id.submit).getDataString());

        // Not now finishes the exit screen.
        exit.findViewById(R.id.notnow).performClick();
        assertTrue(exit.isFinishing());
    }
}
