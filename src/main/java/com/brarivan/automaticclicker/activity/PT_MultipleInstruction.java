/*
 * Shows a text-only screen with a custom typeface and a back button sized from the screen width.
 * Only when a connected network is found, it loads an adaptive banner and sets the layADs
 * container to the banner's height.
 */
package com.brarivan.automaticclicker.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarivan.automaticclicker.R;

public class PT_MultipleInstruction extends Activity {
    ImageView back;
    AdView adView;
    private FrameLayout adContainerView;
    /**
     * These views are looked up only to apply the typeface; none is changed afterwards.
     */
    TextView title, title0, titleinst, titleinst1, first, second, forth, fifth, sixth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_multiple_instruction);

        // With no connected network, no banner is created, and adView and adContainerView stay
        // null.
        if(isNetworkAvailable()) {
            loadBanner();
        }

        /* initViews  */
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        title0 = findViewById(R.id.title0);
        title = findViewById(R.id.title);
        titleinst = findViewById(R.id.titleinst);
        titleinst1 = findViewById(R.id.titleinst1);
        first = findViewById(R.id.first);
        second = findViewById(R.id.second);
        forth = findViewById(R.id.forth);
        fifth = findViewById(R.id.fifth);
        sixth = findViewById(R.id.sixth);
        Typeface tf = Typeface.createFromAsset(getAssets(), "monbaiti.ttf");
        title0.setTypeface(tf);
        title.setTypeface(tf);
        titleinst.setTypeface(tf);
        titleinst1.setTypeface(tf);
        first.setTypeface(tf);
        second.setTypeface(tf);
        forth.setTypeface(tf);
        fifth.setTypeface(tf);
        sixth.setTypeface(tf);

        // 90/1080 and 40/1080 of the screen width: a 1440 px screen gives a 120 px button with a
        // 53 px left margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(params);
    }


    /**
     * Only delegates to the default back handling, which finishes the activity.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadBanner() {
         adContainerView = findViewById(R.id.ad_view_container);
         adView = new AdView(this);
        adView.setAdUnitId(PT_SplashActivity.banner_multipleIns);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The height of the existing layADs params object is changed in place to the banner height
        // in pixels, converted from dp by PT_Helper. This happens during onCreate, before the
        // first layout pass.
        ViewGroup.LayoutParams params = findViewById(R.id.layADs).getLayoutParams();
        params.height = (int) PT_Helper.convertDpToPixel(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Screen width in dp for the adaptive banner, truncated: 720 px at density 2.0 gives 360 dp.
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
     * False when there is no active network or it does not report itself connected.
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
