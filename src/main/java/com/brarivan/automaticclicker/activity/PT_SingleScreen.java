/*
 * Settings screen for single-target clicking. A toggle starts or stops PT_FloatingViewService and
 * records its state in the "myprefs" preferences. Two text fields write a duration and a
 * clicks-per-second value into the service's settings preferences. On open, those settings prefill
 * the fields. Text watchers then clamp or default each edit, store it, and mirror it into public
 * static fields. An adaptive banner ad is loaded before the other views are bound, and the back
 * button is sized from the screen width.
 */
package com.brarivan.automaticclicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;

public class PT_SingleScreen extends Activity {

    /**
     * Half of the typed duration in milliseconds, or -1 when no positive duration is entered;
     * written only by DurationWatcher.
     */
    public static double duration_time;
    /**
     * Full typed duration in milliseconds; it is only written for positive input, so it keeps its
     * last value when the field is cleared.
     */
    public static double duration_time1;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView title0;
    ImageView back;
    AdView adView;
    private FrameLayout adContainerView;
    /**
     * Public static, so it holds a reference to this activity's toggle that code outside the
     * activity can reach.
     */
    public static ToggleButton single;
    boolean first;
    TextView single_target, txt1, txt2;
    private EditText Duration_Edt, Interval_Edt;
    /**
     * Last accepted clicks-per-second value: 1 to 50 as typed, or 30 when the field is empty,
     * zero, negative or not a number.
     */
    public static int clickpersecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_single_screen);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadBanner();
        title0 = findViewById(R.id.title0);
        editor = getSharedPreferences("myprefs", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
        // "first" records whether the toggle was left on, and it defaults to off on a fresh
        // install.
        first = prefs.getBoolean("first", false);

        single = findViewById(R.id.single);
        single_target = findViewById(R.id.single_target);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        Duration_Edt = findViewById(R.id.duration_edt);
        Interval_Edt = findViewById(R.id.interval_edt);

        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Scales the back button from a 1080-pixel-wide design; both sides use widthPixels to keep
        // it square. A 720 px screen gives 720*90/1080 = 60 px per side and a left margin of
        // 720*40/1080 = 26 px.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 1080;
        int height = getResources().getDisplayMetrics().widthPixels * 90 / 1080;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins((getResources().getDisplayMetrics().widthPixels * 40 / 1080), 0, 0, 0);
        back.setLayoutParams(layoutParams);


        Typeface tf = Typeface.createFromAsset(getAssets(), "monbaiti.ttf");
        title0.setTypeface(tf);
        single_target.setTypeface(tf);
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        Duration_Edt.setTypeface(tf);
        Interval_Edt.setTypeface(tf);

        // The stored state is restored before the listener is attached, so this setChecked neither
        // starts nor stops the service.
        if (first) {
            single.setChecked(true);
            single.setBackgroundResource(R.drawable.toggle_on);
        } else {
            single.setChecked(false);
            single.setBackgroundResource(R.drawable.toggle_off);
        }

        single.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {


                    try {
                        // Stops any running instance before the startService below; anything
                        // thrown by check() or stopService is swallowed so that the start still
                        // happens.
                        PT_FloatingViewService.check();
                        stopService(new Intent(PT_SingleScreen.this, PT_FloatingViewService.class));

                    } catch (Exception e) {
                    }


                    // Sets single mode on and "second" off; commit() writes synchronously, so the
                    // flags are saved before startService is called.
                    editor.putBoolean("single", true);
                    editor.putBoolean("first", true);
                    editor.putBoolean("second", false);
                    editor.commit();

                    single.setBackgroundResource(R.drawable.toggle_on);
                    startService(new Intent(PT_SingleScreen.this, PT_FloatingViewService.class));

                } else {
                    // Only "first" is cleared in this branch; "single" and "second" keep their
                    // stored values.
                    PT_FloatingViewService.check();

                    editor.putBoolean("first", false);
                    editor.commit();

                    single.setBackgroundResource(R.drawable.toggle_off);
                    stopService(new Intent(PT_SingleScreen.this, PT_FloatingViewService.class));

                }
            }
        });



        // The -1 default and any negative stored value leave the field empty; 0 or more is shown
        // as whole seconds.
        if (PT_FloatingViewService.settings.getInt("duration", -1) >= 0) {
            Duration_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("duration", -1)));
        } else {
            Duration_Edt.setText(null);
        }

        // A stored value of 30 matches the default, so it also shows as an empty field even if the
        // user typed 30.
        if (PT_FloatingViewService.settings.getInt("clickpersecond", 30) == 30) {
            Interval_Edt.setText(null);
        } else {
            Interval_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("clickpersecond", 30)));
        }

        // Moves the cursor to the end of the prefilled text. The watchers are added after this, so
        // the prefill does not write back into settings.
        Duration_Edt.setSelection(Duration_Edt.getText().length());
        Interval_Edt.setSelection(Interval_Edt.getText().length());

        Duration_Edt.addTextChangedListener(new DurationWatcher());
        Interval_Edt.addTextChangedListener(new IntervalWatcher());
    }

    /**
     * Returns the parsed int, or -1 for null or text that does not parse, such as "", "abc" or a
     * number beyond int range; the interval watcher treats -1 as no value.
     */
    int ParseInt(String t) {
        if (t != null && t.length() >= 0) {
            try {
                return Integer.parseInt(t);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the parsed double, or 0 for null or unparseable text, e.g. "1.5" gives 1.5 and ""
     * gives 0.
     */
    double ParseDouble(String t) {
        if (t != null && t.length() >= 0) {
            try {
                return Double.parseDouble(t);
            } catch (Exception e) {
                return 0d;
            }
        }
        return 0d;
    }


    /**
     * Builds the banner in code, adds it to ad_view_container, sizes it to the screen and requests
     * an ad through ConsentSDK. It runs right after setContentView because the container must
     * already be inflated.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(PT_SplashActivity.banner_singleScreen);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The adaptive size API takes a width in dp, so the pixel width is divided by density; for
     * example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }

    class IntervalWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {


            // Over 50, the field is rewritten to "50". That setText fires this watcher again,
            // which takes the 1–50 branch and stores 50 a second time.
            if (ParseInt(Interval_Edt.getText().toString()) > 50) {
                Interval_Edt.setText("50");
                clickpersecond = 50;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("clickpersecond", 50);
                editor.apply();
                Toast.makeText(getApplicationContext(), "Max click per second : 50 ", Toast.LENGTH_SHORT).show();

            } else if (ParseInt(Interval_Edt.getText().toString()) > 0) {
                // Input from 1 to 50 is stored as typed, e.g. "12" gives 12 clicks per second.
                // parseInt cannot throw here because ParseInt already succeeded.
                clickpersecond = Integer.parseInt(Interval_Edt.getText().toString());

                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("clickpersecond", Integer.parseInt(Interval_Edt.getText().toString()));
                editor.apply();
            } else {
                // Empty, zero, negative or unparseable input falls back to 30, which the prefill
                // then shows as an empty field.
                clickpersecond = 30;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("clickpersecond", 30);
                editor.apply();

            }
        }
    }

    class DurationWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A positive duration in seconds is converted to milliseconds and halved; for example,
            // "3" gives duration_time = 3000 / 2 = 1500.
            if (ParseDouble(Duration_Edt.getText().toString()) > 0) {

                duration_time = Double.parseDouble(Duration_Edt.getText().toString()) * 1000;
                if ((duration_time / 2) == 0) {
                    duration_time = (duration_time / 2) - 0.5;
                } else {
                    duration_time = duration_time / 2;
                }
                // The full milliseconds are kept here, while the setting below truncates. "2.7"
                // gives 2700, but the stored value is 2, so the field reopens as "2".
                duration_time1 = Double.parseDouble(Duration_Edt.getText().toString()) * 1000;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                // The preference keeps the whole seconds typed, not the millisecond figures above.
                editor.putInt("duration", (int) Double.parseDouble(Duration_Edt.getText().toString()));
                editor.apply();


            } else {
                // Empty, zero, negative or unparseable text sets duration_time to -1 and stores
                // -1, which the prefill turns back into an empty field.
                duration_time = -1;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("duration", -1);
                editor.apply();
            }
        }
    }
}
