package com.brarivan.automaticclicker.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarivan.automaticclicker.R;

/**
 * Instruction screen for single-target mode: a title and its steps in the bundled font.
 */
public class PT_SingleInstruction extends Activity {
    ImageView back;
    TextView title0, steps;
    private final int titleRes;
    private final int stepsRes;

    public PT_SingleInstruction() {
        this(R.string.single_instruction_title, R.string.single_instruction_steps);
    }

    protected PT_SingleInstruction(int titleRes, int stepsRes) {
        this.titleRes = titleRes;
        this.stepsRes = stepsRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_instruction);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title0 = findViewById(R.id.title0);
        steps = findViewById(R.id.steps);
        title0.setText(titleRes);
        steps.setText(stepsRes);
        Typeface tf = Typeface.createFromAsset(getAssets(), "monbaiti.ttf");
        title0.setTypeface(tf);
        steps.setTypeface(tf);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(params);
    }
}
