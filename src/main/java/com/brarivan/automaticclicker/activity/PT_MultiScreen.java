/*
 * Screen that turns the multi-target floating clicker on or off and edits its timing values. The
 * toggle is restored from the "second" flag in "myprefs". Changing it rewrites those flags and
 * starts or stops PT_FloatingViewService. Three text fields are filled from the service's static
 * settings object. On every edit, each field's TextWatcher parses the text, copies the result into
 * a public static field here and writes it back to those settings. A banner ad is loaded once the
 * layout is set, and the window keeps the screen on.
 */
package com.brarivan.automaticclicker.activity;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;

public class PT_MultiScreen extends Activity {
    /**
     * Static, so the toggle stays reachable through the class; it is reassigned on every onCreate.
     */
    public static ToggleButton multiple;
    ImageView back;
    TextView title0, multi_target, txt1, txt2, txtswipe;
    /**
     * Set by DurationWatcher: milliseconds for a positive entry, otherwise -1.
     */
    public static double duration_time;
    public static double start_time;
    public static double swipe_duration_time;
    /**
     * Stays 0 until the interval field is edited. After that it is 1 to 50, or 30 for empty, zero,
     * negative or unparsable text.
     */
    public static int clickpersecond;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    boolean second;
    EditText Duration_Edt, Interval_Edt, SwipeDuration_Edt;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.pt_multi_screen);
        loadBanner();
        editor = getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit();
        prefs = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // False when the flag was never written, so the toggle starts off on first launch.
        second = prefs.getBoolean("second", false);
        multiple = findViewById(R.id.multiple);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        title0 = findViewById(R.id.title0);
        multi_target =  findViewById(R.id.multi_target);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txtswipe = findViewById(R.id.txtswipe);
        Duration_Edt = findViewById(R.id.duration_edt);
        Interval_Edt = findViewById(R.id.interval_edt);
        SwipeDuration_Edt = findViewById(R.id.swipe_duration_edt);
        Typeface tf = Typeface.createFromAsset(getAssets(), "monbaiti.ttf");
        title0.setTypeface(tf);
        multi_target.setTypeface(tf);
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        txtswipe.setTypeface(tf);
        Duration_Edt.setTypeface(tf);
        Interval_Edt.setTypeface(tf);
        SwipeDuration_Edt.setTypeface(tf);




        // The back button is a square of 90/1080 of the screen width with a left margin of
        // 40/1080. On a 720 px screen that is 60 px with a 26 px margin, since integer division
        // drops the 0.67.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(params);



        // The checked state is set before the listener is attached, so restoring it does not start
        // or stop the service.
        if (second) {
            multiple.setChecked(true);
            multiple.setBackgroundResource(R.drawable.toggle_on);
        } else {
            multiple.setChecked(false);
            multiple.setBackgroundResource(R.drawable.toggle_off);

        }
        multiple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on first stops any running instance, ignoring exceptions from that step.
                // It then marks only the multi-target flag as true and starts the service again.
                if (isChecked) {
                    try {
                        PT_FloatingViewService.check();
                        stopService(new Intent(PT_MultiScreen.this, PT_FloatingViewService.class));
                    } catch (Exception e) {
                    }
                    editor.putBoolean("single", false);
                    editor.putBoolean("second", true);
                    editor.putBoolean("first", false);
                    // commit writes synchronously, so the flags are stored before startService
                    // runs.
                    editor.commit();
                    multiple.setBackgroundResource(R.drawable.toggle_on);
                    startService(new Intent(PT_MultiScreen.this, PT_FloatingViewService.class));
                } else {
                    // Here the call is not inside a try, and only the "second" flag is cleared.
                    PT_FloatingViewService.check();
                    editor.putBoolean("second", false);
                    editor.commit();
                    multiple.setBackgroundResource(R.drawable.toggle_off);
                    stopService(new Intent(PT_MultiScreen.this, PT_FloatingViewService.class));
                }
            }
        });


        start_time = System.currentTimeMillis();
        // A stored -1 leaves the field empty; 0 or more is shown as the number.
        int dur = PT_FloatingViewService.settings.getInt("duration", -1);
        if (dur >= 0) {
            Duration_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("duration", -1)));
        }
        else {
            Duration_Edt.setText(null);
        }
        // The default 30 is shown as an empty field rather than as the number.
        if (PT_FloatingViewService.settings.getInt("clickpersecond", 30) == 30) {
            Interval_Edt.setText(null);
        } else {
            Interval_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("clickpersecond", 30)));
        }
        // The watchers are attached only after the text is set, so filling the fields does not
        // write the settings back.
        Duration_Edt.setSelection(Duration_Edt.getText().length());
        Interval_Edt.setSelection(Interval_Edt.getText().length());
        Duration_Edt.addTextChangedListener(new DurationWatcher());
        Interval_Edt.addTextChangedListener(new IntervalWatcher());

        // The static field is primed here because its watcher has not run yet.
        SwipeDuration_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("swipe_duration", 300)));
        swipe_duration_time = PT_FloatingViewService.settings.getInt("swipe_duration", 300);
        SwipeDuration_Edt.setSelection(SwipeDuration_Edt.getText().length());
        SwipeDuration_Edt.addTextChangedListener(new SwipeDurationWatcher());
    }

    /**
     * Text that does not parse, including an empty field, becomes 300. The stored int drops any
     * fraction, so "12.9" keeps 12.9 in the static field but saves 12.
     */
    class SwipeDurationWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                swipe_duration_time = Double.parseDouble(SwipeDuration_Edt.getText().toString());
            } catch (NumberFormatException e) {
                swipe_duration_time = 300;
            }
            SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
            editor.putInt("swipe_duration", (int) swipe_duration_time);
            editor.apply();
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
            // For a positive value, duration_time is held in milliseconds ("5" gives 5000.0),
            // while settings keep its whole seconds. Zero, empty or unparsable text stores -1.
            if (ParseDouble(Duration_Edt.getText().toString()) > 0) {
                duration_time = Double.parseDouble(Duration_Edt.getText().toString()) * 1000;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                // The cast drops the fraction: "0.5" sets duration_time to 500.0 but stores 0,
                // which onCreate later shows as "0".
                editor.putInt("duration", (int) Double.parseDouble(Duration_Edt.getText().toString()));
                editor.apply();
            } else {
                duration_time = -1;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("duration", -1);
                editor.apply();
            }
        }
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
            // setText("50") re-enters this watcher, which then takes the middle branch with 50.
            // The setting is written twice, and the toast appears once.
            if (ParseInt(Interval_Edt.getText().toString()) > 50) {
                Interval_Edt.setText("50");
                clickpersecond = 50;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("clickpersecond", 50);
                editor.apply();
                Toast.makeText(getApplicationContext(), "Max click per second : 50 ", Toast.LENGTH_SHORT).show();
            } else if (ParseInt(Interval_Edt.getText().toString()) > 0) {
                // Only reached when ParseInt gave 1 to 50, so this parse cannot throw.
                clickpersecond = Integer.parseInt(Interval_Edt.getText().toString());
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("clickpersecond", Integer.parseInt(Interval_Edt.getText().toString()));
                editor.apply();
            } else {
                clickpersecond = 30;
                SharedPreferences.Editor editor = PT_FloatingViewService.settings.edit();
                editor.putInt("clickpersecond", 30);
                editor.apply();
            }
        }
    }

    /**
     * Returns the parsed int, or -1 when parsing throws. An empty string or a number beyond int
     * range therefore yields -1.
     */
    int ParseInt(String intString) {
        if (intString == null || intString.length() == 0)
            ;
            try {
                return Integer.parseInt(intString);
            } catch (Exception e) {
                return -1;
        }
    }

    /**
     * Returns 0 when parsing throws, so empty or non-numeric text is treated like zero.
     */
    double ParseDouble(String doubleString) {
        if (doubleString == null || doubleString.length() == 0)
            ;
            try {
                return Double.parseDouble(doubleString);
            } catch (Exception e) {
                return 0;
        }
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(PT_SplashActivity.banner_multiScreen);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Banner width in dp is the screen pixels over density, truncated: 1080 px at density 2.625
     * gives 411 dp.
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
}
