package com.brarivan.automaticclicker.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a swipe as a line from its start, marked with a dot, to its end.
 */
public class PT_DrawView extends View {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int sx, sy, ex, ey;

    public PT_DrawView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(getResources().getDisplayMetrics().widthPixels * 12 / 1080);
    }

    public void assign(int sx, int sy, int ex, int ey) {
        this.sx = sx;
        this.sy = sy;
        this.ex = ex;
        this.ey = ey;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(sx, sy, paint.getStrokeWidth() * 2, paint);
        canvas.drawLine(sx, sy, ex, ey, paint);
    }
}
