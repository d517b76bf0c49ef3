/*
 * Shows a splash screen that settles the ad unit ids and publisher id in public static fields,
 * handles ad consent, and then opens PT_AllSettings. The ids are first read from the "bdcPref"
 * preferences. When a network is up, they are also fetched as a '#'-separated key$value text file
 * named after the package; matching entries overwrite the statics and the full set is saved back.
 * Each path through the fetch (offline, request failure, bad status, success or a setup exception)
 * ends in next(). next() builds the consent SDK with the settled pubid, may show the consent form,
 * and then goToMain() starts the app-open ad load and a 9-second timer that decides when to leave.
 */
package com.brarivan.automaticclicker.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.brarivan.automaticclicker.MyApplication;
import com.brarivan.automaticclicker.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PT_SplashActivity extends AppCompatActivity {
    ImageView gif;

    /**
     * These are static so the values settled here outlive the activity. Each starts as "11", the
     * same default used below when a key is missing from the preferences.
     */
    public static String pubid = "11";
    public static String nativeid_main = "11";
    public static String nativeid_settingIns = "11";
    public static String banner_allSetting = "11";
    public static String banner_multipleIns = "11";
    public static String banner_multiScreen = "11";
    public static String banner_appUsage = "11";
    public static String banner_openSettng = "11";
    public static String banner_settingInst = "11";
    public static String banner_singleScreen = "11";
    public static String fullscreen_exit = "11";
    public static String appopen = "11";

    public static String fullscreen_main = "11";

    /**
     * Set in getOnlineIds. The editor is written from the OkHttp callback thread, not the UI
     * thread.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;

    /**
     * Rebuilt on each call of next(), so it always carries the pubid current at that moment.
     */
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pt_activity_splash);

        gif = findViewById(R.id.gif);


        // Called before the setSize and setMargin calls that follow, which pass fixed numbers for
        // the logo and the gif.
        PT_Helper.getHeightAndWidth(PT_SplashActivity.this);

        PT_Helper.setSize(findViewById(R.id.logo), 636, 772);
        PT_Helper.setSize(gif, 280, 280);

        PT_Helper.setMargin(gif, 0, 0, 0, 150);
        PT_Helper.setMargin(findViewById(R.id.logo), 0, 400, 0, 0);

        onSuccess();

    }

    private void onSuccess() {
        // The animated loading drawable plays while the id fetch and the consent check run.
        Glide.with(this).asGif().load(R.drawable.loading).into(gif);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);


        // All further navigation starts here; every branch inside eventually calls next().
        getOnlineIds();
    }

    private void getOnlineIds() {

        // Cached values load first, so an offline start or a failed fetch still uses the last
        // saved ids. On a first run with nothing saved, each id stays "11".
        sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        banner_allSetting = sharedPreferences.getString("banner_allSetting", "11");
        banner_multipleIns = sharedPreferences.getString("banner_multipleIns", "11");
        banner_multiScreen = sharedPreferences.getString("banner_multiScreen", "11");
        banner_appUsage = sharedPreferences.getString("banner_appUsage", "11");
        banner_openSettng = sharedPreferences.getString("banner_openSettng", "11");
        banner_settingInst = sharedPreferences.getString("banner_settingInst", "11");
        banner_singleScreen = sharedPreferences.getString("banner_singleScreen", "11");
        fullscreen_main = sharedPreferences.getString("fullscreen_main", "11");
        fullscreen_exit = sharedPreferences.getString("fullscreen_exit", "11");
        nativeid_main = sharedPreferences.getString("nativeid_main", "11");
        nativeid_settingIns = sharedPreferences.getString("nativeid_settingIns", "11");
        appopen = sharedPreferences.getString("appopen", "11");
        pubid = sharedPreferences.getString("pubid", "11");

        // Without a connection the fetch is skipped and the cached values are used directly.
        if (isNetworkAvailable()) {
            try {

                OkHttpClient client = new OkHttpClient();
                // One config file per application id, so the same code can serve different package
                // names.
                String url = "https://config.example/" + getPackageName() + ".txt";

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // enqueue returns at once and the callbacks run on an OkHttp worker thread. That
                // is why each path posts next() back through runOnUiThread, because next() shows
                // dialogs and starts activities.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // A network failure keeps the cached ids and moves on, so the splash
                        // screen does not wait forever.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (!response.isSuccessful()) {
                            // Continue with the stored ids so the splash screen does not hang
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // Every response header is printed to standard output as "name:
                            // value", one line each.
                            Headers responseHeaders = response.headers();
                            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }

                            // The whole body is read into memory as one string, and the outer
                            // whitespace is trimmed before parsing.
                            String config = response.body().string();
                            config = config.trim();
                            // Entries are separated by '#', each as key$value
                            String[] split = config.split("#");
                            for (int j = 0; j < split.length; j++) {
                                // The key is the trimmed text before the first '$'. For example,
                                // "pubid$p1 # banner_appUsage$b2" splits on '#' into "pubid$p1 "
                                // and " banner_appUsage$b2", which gives key "pubid" with value
                                // "p1", and key "banner_appUsage" with value "b2". Keys that match
                                // no case are ignored. If a key appears twice, the later entry
                                // wins.
                                String key = split[j].split("\\$")[0].trim();
                                switch (key) {
                                    case "banner_allSetting":
                                        banner_allSetting = split[j].split("\\$")[1].trim();
                                        break;
                                    case "banner_settingInst":
                                        banner_settingInst = split[j].split("\\$")[1].trim();
                                        break;
                                    case "banner_openSettng":
                                        banner_openSettng = split[j].split("\\$")[1].trim();
                                        break;
                                    case "banner_singleScreen":
                                        banner_singleScreen = split[j].split("\\$")[1].trim();
                                        break;
                                    case "banner_multipleIns":
                                        banner_multipleIns = split[j].split("\\$")[1].trim();
                                        break;
                                    case "banner_multiScreen":
                                        banner_multiScreen = split[j].split("\\$")[1].trim();
                                        break;
                                    case "banner_appUsage":
                                        banner_appUsage = split[j].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_main":
                                        fullscreen_main = split[j].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_exit":
                                        fullscreen_exit = split[j].split("\\$")[1].trim();
                                        break;
                                    case "appopen":
                                        appopen = split[j].split("\\$")[1].trim();
                                        break;
                                    case "nativeid_main":
                                        nativeid_main = split[j].split("\\$")[1].trim();
                                        break;
                                    case "nativeid_settingIns":
                                        nativeid_settingIns = split[j].split("\\$")[1].trim();
                                        break;
                                    case "pubid":
                                        pubid = split[j].split("\\$")[1].trim();
                                        break;
                                }
                            }
                            // All thirteen values are written, including ones the file did not
                            // mention, so the next launch starts from exactly what is in memory
                            // now.
                            myEdit.putString("banner_allSetting", banner_allSetting);
                            myEdit.putString("banner_multipleIns", banner_multipleIns);
                            myEdit.putString("banner_multiScreen", banner_multiScreen);
                            myEdit.putString("banner_appUsage", banner_appUsage);
                            myEdit.putString("banner_openSettng", banner_openSettng);
                            myEdit.putString("banner_settingInst", banner_settingInst);
                            myEdit.putString("banner_singleScreen", banner_singleScreen);
                            myEdit.putString("fullscreen_main", fullscreen_main);
                            myEdit.putString("fullscreen_exit", fullscreen_exit);
                            myEdit.putString("nativeid_main", nativeid_main);
                            myEdit.putString("nativeid_settingIns", nativeid_settingIns);
                            myEdit.putString("appopen", appopen);
                            myEdit.putString("pubid", pubid);
                            // commit writes synchronously. It runs on the callback thread, and the
                            // saved values are on disk before next() is posted.
                            myEdit.commit();

                            // next() is posted only after the values are stored and the statics
                            // updated, so the consent SDK sees the fetched pubid.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                        }

                    }
                });
            } catch (Exception ex) {
                // This catch covers only the synchronous setup of the client, the URL and the
                // request. Anything thrown later inside the callbacks happens on another thread
                // and never reaches it.
                next();
            }

        } else {
            next();
        }


    }


    /**
     * Decides between the consent flow and going straight on. Any route through it ends in
     * goToMain().
     */
    void next() {

        // This runs after the fetch, so pubid holds either the downloaded value or the cached one.
        initConsentSDK(getApplicationContext());

        if (isConsentDone()) {
            goToMain();
        } else {
            // The consent form is only requested when online and the SDK places the user in the
            // EEA. Otherwise the pref is not set, so this check repeats on every launch until
            // consent is recorded.
            if (isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
                consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                        // Recording "isDone" makes later launches skip the consent flow entirely.
                        // The dialog is dismissed through the builder's static field before moving
                        // on.
                        setPref();
                        ConsentSDK.Builder.dialog.dismiss();
                        goToMain();
                    }
                });
            } else {
                goToMain();
            }
        }
    }

    /**
     * Resets the countdown state and starts an ad load only when none is cached already. The timer
     * then polls for the ad or a load failure.
     */
    public void goToMain() {
        secondsRemaining = 0;
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(PT_SplashActivity.this);
        }
        createTimer(9);
    }

    /**
     * Whole seconds left on the countdown, updated on each tick and set to zero when the timer
     * starts or finishes.
     */
    private long secondsRemaining;

    /**
     * Reports true only when an active network exists and is connected. A null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each call creates a new ConsentSDK with the current pubid, a log tag and the privacy policy
     * string resource.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))//add privacy policy url
                .addPublisherId(pubid)//Add your admob publisher id
                .build();

    }

    /**
     * Stored in the separate "consentpreff" file, so the ad id preferences in "bdcPref" are not
     * affected.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * Returns false until setPref has run once, so the consent check runs on first launch.
     */
    boolean isConsentDone() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isDone", false);
    }


    /**
     * Create the countdown timer that waits for the app open ad before opening the main screen.
     */
    private void createTimer(long seconds) {
        // Runs for seconds*1000 ms and ticks every 1000 ms. With the 9 passed by goToMain, that is
        // nine seconds.
        CountDownTimer countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division plus one rounds up. For example, 5990 ms gives 5+1=6,
                        // and 8999 ms gives 8+1=9. The "< 7" checks below therefore only act once
                        // fewer than 6000 ms remain, about three seconds in, which gives the ad
                        // time to load.
                        secondsRemaining = (millisUntilFinished / 1000) + 1;
                        // If the connection has dropped by then, there is no ad to wait for, so
                        // the main screen opens at once without an ad. The timer is cancelled so
                        // no later tick or onFinish navigates again.
                        if (secondsRemaining < 7 && !isNetworkAvailable()) {
                            MyApplication.needToShow = false;
                            startActivity(new Intent(PT_SplashActivity.this, PT_AllSettings.class));
                            finish();
                            cancel();
                            return;
                        } else if (secondsRemaining < 7) {
                            // After a failed load, the flag is cleared before navigating so that a
                            // later check on the ad manager does not see a stale failure.
                            boolean faildLoadingAd = ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd();
                            if (faildLoadingAd) {
                                MyApplication.needToShow = false;
                                ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd = false;
                                startActivity(new Intent(PT_SplashActivity.this, PT_AllSettings.class));
                                finish();
                                cancel();
                                return;
                            }
                        }
                        // The ad is shown on the first tick after the three-second mark where a
                        // loaded ad is available. The main screen opens only when the ad reports
                        // completion.
                        if (secondsRemaining < 7 && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                            Application application = getApplication();
                            // If the application is not an instance of MyApplication,
                            // start the home screen without showing the app open ad.
                            if (!(application instanceof MyApplication)) {
                                MyApplication.needToShow = false;
                                startActivity(new Intent(PT_SplashActivity.this, PT_AllSettings.class));
                                finish();
                                cancel();
                            } else {
                                // Show the app open ad.
                                ((MyApplication) application)
                                        .showAdIfAvailable(
                                                PT_SplashActivity.this,
                                                new MyApplication.OnShowAdCompleteListener() {
                                                    @Override
                                                    public void onShowAdComplete() {
                                                        MyApplication.needToShow = false;
                                                        startActivity(new Intent(PT_SplashActivity.this, PT_AllSettings.class));
                                                        finish();
                                                    }
                                                });
                            }

                            // Cancelling here stops further ticks and onFinish, so the ad is shown
                            // and navigation attempted only once.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is reached only when no tick made a decision, that is, no ad became
                        // available and no failure or offline state was seen before the nine
                        // seconds ran out.
                        secondsRemaining = 0;
                        Application application = getApplication();
                        // If the application is not an instance of MyApplication,
                        // start the home screen without showing the app open ad.
                        if (!(application instanceof MyApplication)) {
                            MyApplication.needToShow = false;
                            startActivity(new Intent(PT_SplashActivity.this, PT_AllSettings.class));
                            finish();
                        } else {
                            // Show the app open ad.
                            ((MyApplication) application)
                                    .showAdIfAvailable(
                                            PT_SplashActivity.this,
                                            new MyApplication.OnShowAdCompleteListener() {
                                                @Override
                                                public void onShowAdComplete() {
                                                    MyApplication.needToShow = false;
                                                    startActivity(new Intent(PT_SplashActivity.this, PT_AllSettings.class));
                                                    finish();
                                                }
                                            });
                        }
                    }
                };
        // Nothing leaves this screen until a tick or onFinish calls startActivity and finish.
        countDownTimer.start();
    }
}
