package com.brarivan.automaticclicker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.brarivan.automaticclicker.activity.PT_SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps the app open ad. The splash screen loads and shows it at launch; afterwards it is shown
 * whenever the app comes back to the foreground, which MyApplication_LifecycleAdapter reports
 * through onMoveToForeground.
 */
public class MyApplication extends Application implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MyApplication";

    /**
     * True while the splash screen still shows the launch ad itself; the splash clears it just
     * before it opens the home screen.
     */
    public static boolean needToShow = true;

    public AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        if (!needToShow && currentActivity != null) {
            showAdIfAvailable(currentActivity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }
    }

    /**
     * Shows the loaded ad and calls the listener once it is closed. With no ad loaded, the listener
     * is called at once and a new ad is requested.
     */
    public void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener listener) {
        final AppOpenAdManager manager = appOpenAdManager;
        if (manager.isShowingAd) {
            return;
        }
        if (!manager.isAdAvailable()) {
            listener.onShowAdComplete();
            manager.loadAd(activity);
            return;
        }
        manager.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                manager.appOpenAd = null;
                manager.isShowingAd = false;
                listener.onShowAdComplete();
                manager.loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, adError.getMessage());
                onAdDismissedFullScreenContent();
            }
        });
        manager.isShowingAd = true;
        manager.appOpenAd.show(activity);
    }

    public class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd;
        private boolean isShowingAd;
        /** Set when the last request failed; the splash screen reads and clears it. */
        public boolean isFaildLoadingAd;

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public boolean isFaildLoadingAd() {
            return isFaildLoadingAd;
        }

        public void loadAd(Context context) {
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AppOpenAd.load(context, PT_SplashActivity.appopen, ConsentSDK.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Log.d(TAG, error.getMessage());
                    isLoadingAd = false;
                    isFaildLoadingAd = true;
                }
            });
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
