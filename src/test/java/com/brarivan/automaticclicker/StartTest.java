package com.brarivan.automaticclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.startup.InitializationProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.brarivan.automaticclicker.activity.PT_AllSettings;
import com.brarivan.automaticclicker.activity.PT_SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppRun {

    @Test
    public void offlineLaunchReachesHomeScreenWithoutAd() throws Exception {
        setOnline(false);
        Activity splash = launch();
        assertTrue(splash instanceof PT_SplashActivity);
        assertEquals(PT_AllSettings.class.getName(), nextStarted(splash, 12).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(((MyApplication) splash.getApplication()).appOpenAdManager.isAdAvailable());
        assertFalse(MyApplication.needToShow);
    }

    @Test
    public void onlineLaunchKeepsStoredIdsWhenConfigServerFails() throws Exception {
        context().getSharedPreferences("bdcPref", Context.MODE_PRIVATE).edit()
                .putString("banner_allSetting", "stored-banner").putString("appopen", "stored-open").commit();
        Activity splash = launch();
        assertEquals(PT_AllSettings.class.getName(), nextStarted(splash, 30).getComponent().getClassName());
        assertEquals("stored-banner", PT_SplashActivity.banner_allSetting);
        assertEquals("stored-open", PT_SplashActivity.appopen);
        assertEquals("11", PT_SplashActivity.banner_singleScreen);
        assertFalse(((MyApplication) splash.getApplication()).appOpenAdManager.isFaildLoadingAd());
    }

    @Test
    public void consentDialogRunsOnceInsideEea() throws Exception {
        ConsentSDK.userLocationWithinEea = true;
        Activity splash = launch();
        assertTrue(runUntil(() -> ConsentSDK.Builder.dialog != null && ConsentSDK.Builder.dialog.isShowing(), 30));
        ConsentSDK.Builder.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> !ConsentSDK.Builder.dialog.isShowing(), 1));
        assertNotNull(nextStarted(splash, 12));
        assertTrue(context().getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        ConsentSDK.Builder.dialog = null;
        Activity second = launch();
        assertNotNull(nextStarted(second, 12));
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    public void backInForegroundRequestsAppOpenAdOnceSplashIsDone() throws Exception {
        // As Android does at process start; the only test that does, as the process lifecycle is one per run.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.brarivan.automaticclicker.androidx-startup");
        ActivityController<PT_AllSettings> home = Robolectric.buildActivity(PT_AllSettings.class).setup();
        MyApplication app = (MyApplication) home.get().getApplication();
        runUntil(() -> false, 1);
        assertFalse(app.appOpenAdManager.isFaildLoadingAd());

        MyApplication.needToShow = false;
        home.pause().stop();
        runUntil(() -> false, 1);
        home.restart().resume();
        assertTrue(runUntil(() -> app.appOpenAdManager.isFaildLoadingAd(), 1));
    }
}
