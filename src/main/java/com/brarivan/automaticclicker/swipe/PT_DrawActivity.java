package com.brarivan.automaticclicker.swipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class PT_DrawActivity extends Activity {


    PT_DrawView drawView;
    String[] pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myLocalIntent = getIntent();
        // The "coordinates" extra must carry at least four integer strings, in the order handed to
        // assign below.
        pass = myLocalIntent.getStringArrayExtra("coordinates");
        Log.i("NOTES", pass[0]);
        // Any non-numeric entry throws NumberFormatException, aborting onCreate.
        int sx = Integer.parseInt(pass[0]);
        int sy = Integer.parseInt(pass[1]);
        int ex = Integer.parseInt(pass[2]);
        int ey = Integer.parseInt(pass[3]);

        drawView = new PT_DrawView(this);

        drawView.assign(sx, sy, ex, ey);

        drawView.setBackgroundColor(Color.LTGRAY);
        setContentView(drawView);

    }
}
