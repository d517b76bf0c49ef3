/*
 * Settings screen for multi mode that loads the duration, clicks per second and swipe duration
 * from PT_FloatingViewService.settings into text fields. On every edit it writes the value back to
 * those settings and mirrors it into public static fields. The watchers are attached only after
 * the fields are filled, so loading does not trigger writes. Bad or empty input falls back to a
 * default: no duration (-1), 30 clicks per second, or 300 for the swipe duration.
 */
package com.brarivan.automaticclicker.servicecontrol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;

public class PT_MultipleSettings extends Activity {

    /**
     * Widgets in the activity
     */
    ImageView back;
    RelativeLayout head;
    /**
     * Only IntervalWatcher sets this, always to a value from 1 to 50; it stays 0 until that
     * watcher runs.
     */
    public static int clickpersecond;
    TextView txt1, txt2, txtswipe;
    private EditText Duration_Edt, SwipeDuration_Edt;
    private EditText Interval_Edt;

    public static double start_time;
    /**
     * Duration in milliseconds, or -1 when no positive duration is entered.
     */
    public static double duration_time;
    public static double swipe_duration_time;
    public static double duration_time1;
    public static double interval;
    public static boolean test_flag;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_multiple_settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txtswipe = findViewById(R.id.txtswipe);
        Duration_Edt = findViewById(R.id.duration_edt);
        Interval_Edt = findViewById(R.id.interval_edt);
        start_time = System.currentTimeMillis();
        TextView title = findViewById(R.id.title0);
        head = findViewById(R.id.head);
        // The header spans the full width and 150/1920 of the screen height; for example, a
        // 1080x2400 screen gives 1080x187 (2400*150/1920 = 187.5, truncated).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        head.setLayoutParams(layoutParams);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The back button is a square 90/1080 of the screen width with a left margin of 40/1080;
        // on a screen 1080 pixels wide that is 90 px with a 40 px margin.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParam.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(layoutParam);

        // A stored -1 means no duration, and the field is shown empty.
        int gotduration = PT_FloatingViewService.settings.getInt("duration", -1);
        if(gotduration>=0)
            Duration_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("duration", -1)));
        else
            Duration_Edt.setText(null);

        // 30 is the default, and it is shown as an empty field, so an explicitly stored 30 also
        // appears empty.
        if (PT_FloatingViewService.settings.getInt("clickpersecond", 30) == 30) {
            Interval_Edt.setText(null);
        } else {
            Interval_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("clickpersecond", 30)));
        }
        // Puts the cursor at the end of the loaded text.
        Duration_Edt.setSelection(Duration_Edt.getText().length());
        Interval_Edt.setSelection(Interval_Edt.getText().length());
        Duration_Edt.addTextChangedListener(new DurationWatcher());
        Interval_Edt.addTextChangedListener(new IntervalWatcher());

        SwipeDuration_Edt = findViewById(R.id.swipe_duration_edt);
        SwipeDuration_Edt.setText(String.valueOf(PT_FloatingViewService.settings.getInt("swipe_duration", 300)));
        // Seeds the static field from storage, because the watcher sets it only after an edit.
        swipe_duration_time = PT_FloatingViewService.settings.getInt("swipe_duration", 300);
        SwipeDuration_Edt.setSelection(SwipeDuration_Edt.getText().length());
        SwipeDuration_Edt.addTextChangedListener(new SwipeDurationWatcher());

    }

    /**
     * Returns -1 for null, empty, non-numeric or out-of-range text; for example, "abc" and
     * "99999999999" both give -1, so callers treat them as not positive.
     */
    int ParseInt(String str) {
        if (str != null && str.length() > 0) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for null, empty or unparsable text, which DurationWatcher treats as no duration.
     */
    double ParseDouble(String str) {
        if (str != null && str.length() > 0) {
            try {
                return Double.parseDouble(str);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    class SwipeDurationWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // parsing the value obtained by converting the EditText input into a string
                swipe_duration_time = Double.parseDouble(SwipeDuration_Edt.getText().toString());

            } catch (NumberFormatException e1) {
                // Empty or non-numeric text resets the swipe duration to 300. Parsed values are
                // truncated when stored, so "250.7" is saved as 250.
                swipe_duration_time=300;
            }
            SharedPreferences.Editor Ed = PT_FloatingViewService.settings.edit();
            Ed.putInt("swipe_duration", (int) swipe_duration_time);
            Ed.apply();
        }
    }

    class DurationWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // parsing the value obtained by converting the EditText input into a string
            if (ParseDouble(Duration_Edt.getText().toString()) > 0) {
                duration_time = Double.parseDouble(Duration_Edt.getText().toString()) * 1000;
                SharedPreferences.Editor Ed = PT_FloatingViewService.settings.edit();
                Ed.putInt("duration", (int) Double.parseDouble(Duration_Edt.getText().toString()));
                Ed.apply();
            } else {
                duration_time = -1;
                SharedPreferences.Editor Ed = PT_FloatingViewService.settings.edit();
                Ed.putInt("duration", -1);
                Ed.apply();
            }

        }
    }

    class IntervalWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // parsing the value obtained by converting the EditText input into a string

            if (ParseInt(Interval_Edt.getText().toString()) > 50) {
                Interval_Edt.setText("50");
                clickpersecond = 50;
                SharedPreferences.Editor Ed = PT_FloatingViewService.settings.edit();
                Ed.putInt("clickpersecond", 50);
                Ed.apply();

                Toast.makeText(getApplicationContext(), "Max click per second : 50 ", Toast.LENGTH_SHORT).show();
            } else if (ParseInt(Interval_Edt.getText().toString()) > 0) {
                // Values from 1 to 50 are kept as entered. Empty, zero, negative or decimal text
                // such as "0.5" parses to -1 or less and falls through to the default of 30.
                clickpersecond = Integer.parseInt(Interval_Edt.getText().toString());
                SharedPreferences.Editor Ed = PT_FloatingViewService.settings.edit();
                Ed.putInt("clickpersecond", Integer.parseInt(Interval_Edt.getText().toString()));
                Ed.apply();
            } else {
                clickpersecond = 30;
                SharedPreferences.Editor Ed = PT_FloatingViewService.settings.edit();
                Ed.putInt("clickpersecond", 30);
                Ed.apply();
            }
        }
    }
}
