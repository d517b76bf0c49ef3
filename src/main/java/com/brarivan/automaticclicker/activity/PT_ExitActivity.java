package com.brarivan.automaticclicker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brarivan.automaticclicker.R;

/**
 * Exit screen that offers a star rating, a store link on submit, and buttons to leave the app.
 */
public class PT_ExitActivity extends AppCompatActivity {

    Context mCon;
    ImageView exitbtn, notnow, submit;
    LinearLayout topbg;
    ConstraintLayout starContainer;
    ImageView s1, s2, s3, s4, s5, img_gif;
    /**
     * Stays -1 until a star is tapped. Every star sets it to 1, which is the value submit tests.
     */
    int rating = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pt_activity_exit);

        mCon = PT_ExitActivity.this;

        // init must run before SetSize and the listeners below, because both use the views it
        // looks up.
        init();
        SetSize();

        Glide.with(PT_ExitActivity.this).asGif().load(R.drawable.star_gif).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                // A loop count of 1 makes the GIF play once, so onAnimationEnd fires and swaps the
                // GIF for the star row. Returning false lets Glide still place the drawable into
                // img_gif.
                resource.setLoopCount(1);
                Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        img_gif.setVisibility(View.INVISIBLE);
                        starContainer.setVisibility(View.VISIBLE);
                    }
                };
                resource.registerAnimationCallback(animationCallback);
                return false;
            }
        }).into(img_gif);

        // Tapping the animation skips it and shows the stars straight away.
        img_gif.setOnClickListener(view -> {
            img_gif.setVisibility(View.INVISIBLE);
            starContainer.setVisibility(View.VISIBLE);

        });
        // Any star tap also hides the GIF, in case it is tapped before the animation ends.
        s1.setOnClickListener(view -> {
            img_gif.setVisibility(View.INVISIBLE);
            starContainer.setVisibility(View.VISIBLE);

            rating = 1;
            s1.setImageResource(R.drawable.star_press);
        });

        s2.setOnClickListener(view -> {
            img_gif.setVisibility(View.INVISIBLE);
            starContainer.setVisibility(View.VISIBLE);

            rating = 1;
            s1.setImageResource(R.drawable.star_press);
            s2.setImageResource(R.drawable.star_press);
        });

        s3.setOnClickListener(view -> {
            img_gif.setVisibility(View.INVISIBLE);
            starContainer.setVisibility(View.VISIBLE);

            rating = 1;
            s1.setImageResource(R.drawable.star_press);
            s2.setImageResource(R.drawable.star_press);
            s3.setImageResource(R.drawable.star_press);
        });

        s4.setOnClickListener(view -> {
            img_gif.setVisibility(View.INVISIBLE);
            starContainer.setVisibility(View.VISIBLE);

            rating = 1;
            s1.setImageResource(R.drawable.star_press);
            s2.setImageResource(R.drawable.star_press);
            s3.setImageResource(R.drawable.star_press);
            s4.setImageResource(R.drawable.star_press);
        });

        s5.setOnClickListener(view -> {
            img_gif.setVisibility(View.INVISIBLE);
            starContainer.setVisibility(View.VISIBLE);

            rating = 1;
            s1.setImageResource(R.drawable.star_press);
            s2.setImageResource(R.drawable.star_press);
            s3.setImageResource(R.drawable.star_press);
            s4.setImageResource(R.drawable.star_press);
            s5.setImageResource(R.drawable.star_press);
        });

        submit.setOnClickListener(view -> {
            if (rating == 1) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                // After opening the store page, the choice and the lit stars are reset, so
                // submitting again needs a new selection.
                rating = -1;
                disableAllStars();
            } else {
                Toast.makeText(mCon, "Please Select at least one Star.", Toast.LENGTH_SHORT).show();
            }
        });

        // finishAffinity closes every activity in this task. The exit button also ends the process
        // through System.exit.
        notnow.setOnClickListener(view -> finishAffinity());
        exitbtn.setOnClickListener(view -> {
            finishAffinity();
            try {
                System.exit(0);
            } catch (Exception e) {
            }

        });


    }

    private void init() {
        submit = findViewById(R.id.submit);
        notnow = findViewById(R.id.notnow);
        exitbtn = findViewById(R.id.exit);
        topbg = findViewById(R.id.logo);
        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);
        img_gif = findViewById(R.id.img_gif);
        starContainer = findViewById(R.id.starContainer);

    }

    private void disableAllStars() {
        s1.setImageResource(R.drawable.star_unpress);
        s2.setImageResource(R.drawable.star_unpress);
        s3.setImageResource(R.drawable.star_unpress);
        s4.setImageResource(R.drawable.star_unpress);
        s5.setImageResource(R.drawable.star_unpress);
    }

    private void SetSize() {
        // The height is scaled from the width, not the screen height, so the logo keeps a 1080:950
        // ratio. A 720-pixel-wide screen gives 720 by 633.
        RelativeLayout.LayoutParams logoparam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * (1080) / 1080, getResources().getDisplayMetrics().widthPixels * (950) / 1080);
        topbg.setLayoutParams(logoparam);

        LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * (426) / 1080, getResources().getDisplayMetrics().heightPixels * (126) / 1920);
        submit.setLayoutParams(buttonparam);
        notnow.setLayoutParams(buttonparam);

        // img_gif and starContainer share one params object, so the star row appears in exactly
        // the box the GIF occupied.
        RelativeLayout.LayoutParams starparam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * (640) / 1080, getResources().getDisplayMetrics().heightPixels * (150) / 1920);
        img_gif.setLayoutParams(starparam);
        starContainer.setLayoutParams(starparam);
        PT_Helper.getHeightAndWidth(mCon);

        PT_Helper.setSize(s1, 75, 71, false);
        PT_Helper.setSize(s2, 75, 71, false);
        PT_Helper.setSize(s3, 75, 71, false);
        PT_Helper.setSize(s4, 75, 71, false);
        PT_Helper.setSize(s5, 75, 71, false);
        PT_Helper.setSize(exitbtn, 650, 140, false);

    }
}
