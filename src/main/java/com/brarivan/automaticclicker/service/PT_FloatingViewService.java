package com.brarivan.automaticclicker.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.servicecontrol.PT_MultipleSettings;
import com.brarivan.automaticclicker.swipe.PT_DrawActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating clicker. The screens start it to show a control panel and target markers over other
 * apps: one target in single mode ("single" in "myprefs"), any number of targets and swipes in
 * multi mode ("second"). Play taps the targets in order at the stored rate. It is also the app's
 * accessibility service, which the user enables in the accessibility settings: the taps and
 * swipes are dispatched as its gestures.
 */
public class PT_FloatingViewService extends AccessibilityService {
    /**
     * The default preferences, holding duration, clickpersecond and swipe_duration.
     */
    public static SharedPreferences settings;
    public static boolean rate_flag;
    private static PT_FloatingViewService running;
    static final long TAP_MS = 10;

    WindowManager mWindowManager;
    View panel;
    /**
     * Each entry is a target to tap, or the start and end markers of a swipe, played in this order.
     */
    final List<View[]> actions = new ArrayList<View[]>();
    final Handler handler = new Handler(Looper.getMainLooper());
    int size, next;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
        boolean single = prefs.getBoolean("single", false);
        check();
        if (!single && !prefs.getBoolean("second", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        running = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        size = getResources().getDisplayMetrics().widthPixels * 120 / 1080;

        panel = LayoutInflater.from(this).inflate(R.layout.pt_floating_panel, null);
        panel.findViewById(R.id.multi_controls).setVisibility(single ? View.GONE : View.VISIBLE);
        panel.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
        panel.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });
        panel.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAction(false);
            }
        });
        panel.findViewById(R.id.swipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAction(true);
            }
        });
        panel.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actions.size() > 1) {
                    stop();
                    for (View marker : actions.remove(actions.size() - 1)) {
                        mWindowManager.removeView(marker);
                    }
                }
            }
        });
        panel.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PT_FloatingViewService.this, PT_MultipleSettings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        panel.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
                stopSelf();
            }
        });
        mWindowManager.addView(panel, layoutParams(0, getResources().getDisplayMetrics().heightPixels / 4, WindowManager.LayoutParams.WRAP_CONTENT));
        addAction(false);
        return START_NOT_STICKY;
    }

    WindowManager.LayoutParams layoutParams(int x, int y, int side) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(side, side,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }

    /**
     * Adds a target, or a swipe's start and end markers, in the middle of the screen below the
     * ones already there.
     */
    void addAction(boolean swipe) {
        int number = actions.size() + 1;
        int x = getResources().getDisplayMetrics().widthPixels / 2 - size;
        int y = getResources().getDisplayMetrics().heightPixels / 3 + (number - 1) * size;
        View start = addMarker(swipe ? "S" + number : String.valueOf(number), x, y);
        actions.add(swipe ? new View[]{start, addMarker("E" + number, x + 2 * size, y)} : new View[]{start});
    }

    View addMarker(String label, int x, int y) {
        final TextView marker = (TextView) LayoutInflater.from(this).inflate(R.layout.pt_target, null);
        marker.setText(label);
        marker.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean moved;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    params.x = startX + (int) (event.getRawX() - downX);
                    params.y = startY + (int) (event.getRawY() - downY);
                    moved |= Math.abs(params.x - startX) + Math.abs(params.y - startY) > size / 8;
                    mWindowManager.updateViewLayout(view, params);
                } else if (event.getAction() == MotionEvent.ACTION_UP && !moved) {
                    showPath(view);
                }
                return true;
            }
        });
        mWindowManager.addView(marker, layoutParams(x, y, size));
        return marker;
    }

    /**
     * A tap on a swipe's marker shows the swipe's path.
     */
    void showPath(View marker) {
        for (View[] action : actions) {
            if (action.length == 2 && (action[0] == marker || action[1] == marker)) {
                Point start = centre(action[0]);
                Point end = centre(action[1]);
                String[] coordinates = {String.valueOf(start.x), String.valueOf(start.y), String.valueOf(end.x), String.valueOf(end.y)};
                startActivity(new Intent(this, PT_DrawActivity.class).putExtra("coordinates", coordinates).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    Point centre(View marker) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) marker.getLayoutParams();
        return new Point(params.x + size / 2, params.y + size / 2);
    }

    /**
     * Starts clicking; the markers let touches through meanwhile, so the taps reach the app below.
     * A positive duration (seconds) stops it by itself.
     */
    void play() {
        stop();
        if (actions.isEmpty()) {
            return;
        }
        setTouchable(false);
        next = 0;
        int duration = settings.getInt("duration", -1);
        if (duration > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, duration * 1000L);
        }
        handler.post(clicker);
    }

    final Runnable clicker = new Runnable() {
        @Override
        public void run() {
            View[] action = actions.get(next);
            next = (next + 1) % actions.size();
            Path path = new Path();
            Point start = centre(action[0]);
            path.moveTo(start.x, start.y);
            long length = TAP_MS;
            if (action.length == 2) {
                Point end = centre(action[1]);
                path.lineTo(end.x, end.y);
                length = Math.max(1, settings.getInt("swipe_duration", 300));
            }
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path, 0, length)).build();
            if (!dispatchGesture(gesture, null, null)) {
                // The service has not been enabled in the accessibility settings yet.
                stop();
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            handler.postDelayed(this, Math.max(1000 / settings.getInt("clickpersecond", 30), length));
        }
    };

    void stop() {
        handler.removeCallbacksAndMessages(null);
        setTouchable(true);
    }

    void setTouchable(boolean touchable) {
        for (View[] action : actions) {
            for (View marker : action) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) marker.getLayoutParams();
                if (touchable) {
                    params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                } else {
                    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                }
                mWindowManager.updateViewLayout(marker, params);
            }
        }
    }

    /**
     * Stops the clicking and removes the floating views of the running instance, if there is one.
     */
    public static void check() {
        PT_FloatingViewService service = running;
        if (service == null) {
            return;
        }
        running = null;
        service.stop();
        for (View[] action : service.actions) {
            for (View marker : action) {
                service.mWindowManager.removeView(marker);
            }
        }
        service.actions.clear();
        service.mWindowManager.removeView(service.panel);
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            check();
        }
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
