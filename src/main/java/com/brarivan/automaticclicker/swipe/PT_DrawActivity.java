/*
 * Reads four coordinate strings from the launching intent, parses them as start and end x and y
 * integers, hands them to a PT_DrawView and shows that view on a light gray background.
 */
package com.brarivan.automaticclicker.swipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class PT_DrawActivity extends Activity {


    PT_DrawView drawView;
    String[] coordinates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myLocalIntent = getIntent();
        coordinates = myLocalIntent.getStringArrayExtra("coordinates");
        Log.i("NOTES", coordinates[0]);
        // Entries 0 to 3 are taken as start x, start y, end x, end y; the array needs at least
        // four decimal integer strings.
        int sx = Integer.parseInt(coordinates[0]);
        int sy = Integer.parseInt(coordinates[1]);
        int ex = Integer.parseInt(coordinates[2]);
        int ey = Integer.parseInt(coordinates[3]);

        drawView = new PT_DrawView(this);

        // Assigned before setContentView, so the points are already set when the view is first
        // shown.
        drawView.assign(sx, sy, ex, ey);

        drawView.setBackgroundColor(Color.LTGRAY);
        setContentView(drawView);

    }
}
