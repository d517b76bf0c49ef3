package com.brarivan.automaticclicker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.reciever.PT_StartupReceiver;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;

/**
 * Home screen that links to the single and multi click screens, their instruction pages, settings,
 * share, rate and privacy. Every create and resume also bumps the persisted start counter.
 */
public class PT_AllSettings extends Activity {

    private FrameLayout adContainerView;
    /**
     * Both statics point at the "myprefs" file, which is separate from the default preferences
     * used for start_cnt below.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static int startCnt = 0;
    ImageView settings, setting_singletone, setting_doubletone, single_btn, multi_btn, info_setting;
    TextView app_title;
    public WindowManager mWindowManager;
    LayoutInflater inflater;
    /**
     * These are checked and requested as one group, so a single missing entry triggers a request
     * for the whole list.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.PACKAGE_USAGE_STATS,
            Manifest.permission.GET_TASKS,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.CHANGE_NETWORK_STATE,


    };
    public static int MY_REQUEST_CODE = 14;

    public static final String TAG = "BillingManager";
    ImageView btn_shareapp, btn_moreapp, btn_rateus, btn_privacy;
    LinearLayout ln_container;

    Activity activity;
    AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = PT_AllSettings.this;

        // The banner is tried once, only if a network is connected at creation; connecting later
        // does not load it on this screen.
        if (isNetworkAvailable()) {
            loadBanner();
        }

        requestMissingPermissions();

        app_title = findViewById(R.id.app_title);
        Typeface myFont = Typeface.createFromAsset(getAssets(), "monbaiti.ttf");
        app_title.setTypeface(myFont);

        editor = getSharedPreferences("myprefs",
                MODE_PRIVATE).edit();
        prefs = getSharedPreferences("myprefs",
                MODE_PRIVATE);


        // Usage access is an app-op rather than a runtime permission, so it is read through
        // AppOpsManager and can only be granted on the system settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            if (!granted) {
                //You don't have access
                showPermissionDialog();
            }

        }

        single_btn = findViewById(R.id.single_btn);
        multi_btn = findViewById(R.id.multi_btn);
        setting_singletone = findViewById(R.id.setting_singletone);
        setting_doubletone = findViewById(R.id.setting_doubletone);
        settings = findViewById(R.id.settings);
        info_setting = findViewById(R.id.info_setting);

        btn_shareapp = findViewById(R.id.btn_shareapp);
        btn_moreapp = findViewById(R.id.btn_moreapp);
        btn_rateus = findViewById(R.id.btn_rateus);
        btn_privacy = findViewById(R.id.btn_privacypolicy);

        // Must run after the findViewById calls above, because it assigns layout params to those
        // views.
        setButtonSizes();
        initialize();

        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PT_AllSettings.this, PT_Priv_policy.class);
                startActivity(i);

            }
        });

        // ------------- Sharing event ----------------------//
        btn_shareapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareText = "See " + getString(R.string.app_name) + " from - " + "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(i, "Share Application"));

            }
        });


        // ------------- More App Event ----------------------//
        btn_moreapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent browser = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getResources().getString(R.string.more_app)));
                startActivity(browser);

            }
        });

        btn_rateus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tries the store app's market: scheme first and falls back to the web page when
                // no activity can handle it.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }


            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PT_AllSettings.this, PT_OpenSettings.class);
                startActivity(in);

            }
        });
        setting_singletone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PT_AllSettings.this, PT_SingleInstruction.class);
                startActivity(in);

            }
        });

        single_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PT_AllSettings.this, PT_SingleScreen.class);
                startActivity(in);

            }
        });

        setting_doubletone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PT_AllSettings.this, PT_MultipleInstruction.class);
                startActivity(in);

            }
        });
        info_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PT_AllSettings.this, PT_SettingInstruction.class);
                startActivity(in);

            }
        });
        multi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PT_AllSettings.this, PT_MultiScreen.class);
                startActivity(in);

            }
        });

        // onResume increments this same counter again, so opening the screen fresh adds 2 and
        // returning to it adds 1.
        PT_FloatingViewService.settings = PreferenceManager.getDefaultSharedPreferences(this);
        startCnt = (PT_FloatingViewService.settings.getInt("start_cnt", 0)) + 1;
        SharedPreferences.Editor newPref = PT_FloatingViewService.settings.edit();
        newPref.putInt("start_cnt", startCnt);
        newPref.apply();

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notification");
        builder.setMessage("Android Lolipop needs special permission to work with our Secure Lock App.\n\nWithout permission lock App Will Not Work.");
        builder.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system usage-access page so the user can grant the app-op checked in
                // onCreate.
                Intent dialogIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(dialogIntent, 7);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //user cliked cancel
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void setButtonSizes() {


        // Sizes are scaled from a 1080x1920 reference. On a 720x1280 screen this gives
        // 720*236/1080 = 157 by 1280*182/1920 = 121 pixels. Multiplying before dividing keeps the
        // integer result close.
        RelativeLayout.LayoutParams smallButtonParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * (236) / 1080, getResources().getDisplayMetrics().heightPixels * (182) / 1920);
        smallButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One params object is shared by all four buttons, so a later change to smallButtonParams
        // resizes every one of them.
        btn_shareapp.setLayoutParams(smallButtonParams);
        btn_moreapp.setLayoutParams(smallButtonParams);
        btn_privacy.setLayoutParams(smallButtonParams);
        btn_rateus.setLayoutParams(smallButtonParams);


        // For example, 720*564/1080 = 376 wide by 1280*125/1920 = 83 tall on a 720x1280 screen.
        RelativeLayout.LayoutParams wideButtonParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * (564) / 1080, getResources().getDisplayMetrics().heightPixels * (125) / 1920);
        wideButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_btn.setLayoutParams(wideButtonParams);
        multi_btn.setLayoutParams(wideButtonParams);
        settings.setLayoutParams(wideButtonParams);


    }

    public void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Requests the full list whenever the summed check is non-zero, meaning at least one
            // entry is not granted.
            if (checkPermission(PERMISSIONS, this) != 0) {
                requestPermissions(PERMISSIONS, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            int length = grantResults.length;
        }
        if (requestCode == MY_REQUEST_CODE) {
            int result = grantResults[0];
        }
    }


    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every entry
     * is granted. With three denied it returns -3, and an empty array returns 0.
     */
    public static int checkPermission(String[] permission, Context mcon) {
        int check = 0;
        for (String p : permission) check = check + ContextCompat.checkSelfPermission(mcon, p);
        return check;
    }

    // Sends the startup broadcast to PT_StartupReceiver
    private void initialize() {
        // The explicit class makes PT_StartupReceiver the only receiver of this broadcast,
        // whatever the action string is.
        Intent i = new Intent("startup_trigger");
        i.setClass(this, PT_StartupReceiver.class);
        sendBroadcast(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from the result handling is swallowed. The screen finishes only when
        // request 125 comes back with RESULT_OK.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 125) {
                if (resultCode == RESULT_OK) {
                    finish();
                }
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(PT_AllSettings.this, PT_ExitActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty options menu.
        return true;
    }

    /**
     * Only builds the share intent; the caller has to start it or wrap it in a chooser.
     */
    public Intent doShare() {

        String shareText = "\nLet me recommend you this application\n\n";
        shareText = shareText + "https://play.google.com/store/apps/details?id=com.auto.easytouch" + " \n\n";

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Easy Touch - Auto clicker");

        i.putExtra(Intent.EXTRA_TEXT, shareText);

        return i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");
    }


    @Override
    protected void onResume() {
        super.onResume();
        PT_FloatingViewService.settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same key as onCreate, so both paths feed one running count.
        startCnt = (PT_FloatingViewService.settings.getInt("start_cnt", 0)) + 1;
        SharedPreferences.Editor newPref = PT_FloatingViewService.settings.edit();
        newPref.putInt("start_cnt", startCnt);
        newPref.apply();
        PT_FloatingViewService.settings.getBoolean("rate", false);
        // The rate flag is raised when the count is 1, 5, 9 and so on. It is never cleared here.
        if ((startCnt % 4) == 1) {
            PT_FloatingViewService.rate_flag = true;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);

        // The view is added to its container before its size is set, but setAdSize must still come
        // before loadAd.
        adView = new AdView(this);

        adView.setAdUnitId(PT_SplashActivity.banner_allSetting);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Reserves the banner's height up front so the layout does not jump when the ad arrives.
        findViewById(R.id.layADs).getLayoutParams().height = (int) PT_Helper.convertDpToPixel(adSize.getHeight(), this);

        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));


    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size takes a width in dp. For example, 1080 pixels at density 3.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
