/*
 * Shows the apps returned by PT_AppsManager in a ListView. On Android 5.0 and later, if the
 * usage-stats app op is not allowed for this app, it also offers to open the usage-access
 * settings. The dialog does not block: onCreate goes on to fill the list whether or not access is
 * granted. The package manager and the app list sit in static fields, so they stay reachable
 * through the class after onCreate. A banner ad is loaded only when a connected network is found.
 */
package com.brarivan.automaticclicker.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.adapter.PT_ApplicationAdapter;
import com.brarivan.automaticclicker.model.PT_AppInfo;
import com.brarivan.automaticclicker.model.PT_AppsManager;

import java.util.ArrayList;
import java.util.List;

public class PT_OpenSettings extends AppCompatActivity {

    ImageView back;
    /**
     * Built once in onCreate over applist, with the pt_snippest_list_row row layout.
     */
    private PT_ApplicationAdapter adapter = null;
    ListView list;
    TextView titlemain;
    private FrameLayout adContainerView;
    AdView adView;
    /**
     * Static; it is set in onCreate and read by checkForLaunchIntent, so that method depends on
     * onCreate having run.
     */
    public static PackageManager packageManager = null;
    /**
     * Static list from PT_AppsManager.getApps, replaced on every onCreate.
     */
    public static List<PT_AppInfo> applist = null;
    PT_AppsManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_open_settings);

        if(isNetworkAvailable()) {
            loadBanner();
        }

        list = findViewById(R.id.list);
        titlemain = findViewById(R.id.titlemain);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(params);

        Typeface tf = Typeface.createFromAsset(getAssets(), "monbaiti.ttf");
        titlemain.setTypeface(tf);
        // The app op only exists from API 21; on older versions no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AppOpsManager appOps = (AppOpsManager) this
                    .getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing, checked for this app's uid and
            // package.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), this.getPackageName());

            // Only an explicit allow counts as granted
            boolean granted = (mode == AppOpsManager.MODE_ALLOWED);

            if (!granted) {
                showPermissionDialog();
            }
        }
        packageManager = this.getPackageManager();
        appManager = new PT_AppsManager(this);
        applist = appManager.getApps();
        adapter = new PT_ApplicationAdapter(this, R.layout.pt_snippest_list_row, applist);
        list.setAdapter(adapter);
    }

    /**
     * Permissions opens the system usage-access settings as a new task with request code 7. Cancel
     * only closes the dialog, and the list stays usable without access.
     */
    private void showPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notification");
        builder.setMessage("Android Lolipop needs special permission to work with our Secure Lock App.\n\nWithout permission lock App Will Not Work.");
        builder.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 7);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only delegates to the default back handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps, in input order, only the entries for which the package manager returns a launch
     * intent. An exception for one entry is printed and that entry is skipped, so the loop
     * continues. The local applist shadows the static field, and an empty input gives an empty
     * list.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    /**
     * Uses the banner_openSettng unit id from PT_SplashActivity and sets layADs to the banner
     * height in pixels.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(PT_SplashActivity.banner_openSettng);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        ViewGroup.LayoutParams params = findViewById(R.id.layADs).getLayoutParams();
        params.height = (int) PT_Helper.convertDpToPixel(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Banner width in dp is the screen width in pixels over density, truncated.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * True only for an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            // Network is present and connected
            isAvailable = true;
        }
        return isAvailable;
    }
}
