/*
 * Drives the floating clicker end to end: a mode screen opened from home is filled in and turned
 * on, the PT_FloatingViewService it starts is built by hand, and its overlay markers and controls
 * are touched and clicked. openAndTurnOn must run first, since it sets the service field that
 * floating, marker and press read. The gestures the service dispatches are read from its
 * accessibility shadow, and stroke turns each one into corners and a duration to compare with
 * marker centres. The tests cover single mode, multi mode with a swipe, and play while gestures
 * cannot be dispatched.
 */
package com.brarivan.automaticclicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brarivan.automaticclicker.activity.PT_AllSettings;
import com.brarivan.automaticclicker.service.PT_FloatingViewService;
import com.brarivan.automaticclicker.servicecontrol.PT_MultipleSettings;
import com.brarivan.automaticclicker.swipe.PT_DrawActivity;
import com.brarivan.automaticclicker.swipe.PT_DrawView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class ClickerTest extends AppRun {
    /**
     * Set by openAndTurnOn; floating, marker and press read its window manager, so they need it
     * set first.
     */
    private PT_FloatingViewService service;

    /** Opens a screen from the home screen's button, types into its fields and turns it on. */
    private Activity openAndTurnOn(int button, int toggle, String... fieldsAndTexts) {
        Activity home = start(new Intent(context(), PT_AllSettings.class));
        home.findViewById(button).performClick();
        Activity screen = start(shadowOf(home).getNextStartedActivity());
        // The varargs alternate an id name and a text, so an odd count throws; each name is
        // resolved at run time through getIdentifier.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById(screen.getResources().getIdentifier(fieldsAndTexts[i], "id", context().getPackageName()))).setText(fieldsAndTexts[i + 1]);
        }
        screen.findViewById(toggle).performClick();
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(PT_FloatingViewService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // same intent and calls create, then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(PT_FloatingViewService.class, started).create().startCommand(0, 1).get();
        return screen;
    }

    private List<View> floating() {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : wm.getViews()) {
            // Only visible views of overlay type count, so an empty list means every overlay was
            // removed or hidden.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && view.getVisibility() == View.VISIBLE) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * Finds the overlay TextView showing the label, such as 1 for the first target or S3 and E3
     * for a swipe's ends; a missing label fails the test.
     */
    private View marker(String label) {
        for (View view : floating()) {
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no marker " + label);
    }

    private void press(int control) {
        // Clicks the control in the first overlay that contains its id; none fails the test.
        for (View view : floating()) {
            if (view.findViewById(control) != null) {
                view.findViewById(control).performClick();
                return;
            }
        }
        throw new AssertionError("no control");
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are in the touched view's own
        // frame.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static float[] centre(View marker) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) marker.getLayoutParams();
        // Width and height are ints, so each half is rounded down before the sum becomes a float:
        // x 100 with width 55 gives 127.
        return new float[]{params.x + params.width / 2, params.y + params.height / 2};
    }

    /** The corners of a gesture's stroke, start then end for a stroke down and right, and its length in ms. */
    private static float[] stroke(GestureDispatch gesture) {
        // Only the first stroke is read. The bounds hold minimum then maximum corners, so a tap
        // path gives the same point twice.
        GestureDescription.StrokeDescription stroke = gesture.description().getStroke(0);
        RectF bounds = new RectF();
        stroke.getPath().computeBounds(bounds, true);
        return new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom, stroke.getDuration()};
    }

    @Test
    public void singleModeTapsDraggedTargetAtStoredRateForStoredDuration() throws Exception {
        Activity screen = openAndTurnOn(R.id.single_btn, R.id.single, "duration_edt", "1.5");
        // The typed 1.5 is stored as 1, so the fraction is dropped.
        assertEquals(1, PT_FloatingViewService.settings.getInt("duration", -1));
        ((EditText) screen.findViewById(R.id.duration_edt)).setText("2");
        ((EditText) screen.findViewById(R.id.interval_edt)).setText("10");

        View target = marker("1");
        float[] before = centre(target);
        // A drag from (10, 10) to (110, 210) must move the marker's centre by (100, 200).
        touch(target, MotionEvent.ACTION_DOWN, 10, 10);
        touch(target, MotionEvent.ACTION_MOVE, 110, 210);
        touch(target, MotionEvent.ACTION_UP, 110, 210);
        float[] at = centre(target);
        assertArrayEquals(new float[]{before[0] + 100, before[1] + 200}, at, 0);

        press(R.id.play);
        // The span of 3 outlasts the duration of 2, so exactly 20 taps shows that tapping stopped
        // on time.
        runUntil(() -> false, 3);
        List<GestureDispatch> taps = shadowOf(service).getGesturesDispatched();
        assertEquals(20, taps.size());
        for (GestureDispatch tap : taps) {
            float[] stroke = stroke(tap);
            assertArrayEquals(new float[]{at[0], at[1], at[0], at[1]}, new float[]{stroke[0], stroke[1], stroke[2], stroke[3]}, 0.5f);
        }

        // Clicking the toggle again turns the mode off: every overlay goes and the service is
        // stopped.
        screen.findViewById(R.id.single).performClick();
        assertTrue(floating().isEmpty());
        assertEquals(PT_FloatingViewService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void multiModeTapsTargetsInOrderThenSwipes() throws Exception {
        // The swipe duration 250 must come back as the swipe stroke's length; the duration 9.5
        // keeps the run going while four gestures are taken.
        openAndTurnOn(R.id.multi_btn, R.id.multiple, "swipe_duration_edt", "250", "duration_edt", "9.5");
        // Add makes a second target, then swipe adds a start and end pair, labelled S3 and E3.
        press(R.id.add);
        press(R.id.swipe);
        View end = marker("E3");
        // Moving the end marker 300 straight down gives a swipe down, so stroke's start and end
        // slots hold from and to.
        touch(end, MotionEvent.ACTION_DOWN, 0, 0);
        touch(end, MotionEvent.ACTION_MOVE, 0, 300);
        touch(end, MotionEvent.ACTION_UP, 0, 300);

        press(R.id.play);
        // Four gestures are one full round plus the next round's start: tap 1, tap 2, the swipe,
        // then tap 1 again.
        runUntil(() -> shadowOf(service).getGesturesDispatched().size() >= 4, 2);
        List<GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        float[] one = centre(marker("1"));
        float[] two = centre(marker("2"));
        float[] from = centre(marker("S3"));
        float[] to = centre(end);
        assertArrayEquals(new float[]{one[0], one[1], one[0], one[1], 10}, stroke(gestures.get(0)), 0.5f);
        assertArrayEquals(new float[]{two[0], two[1], two[0], two[1], 10}, stroke(gestures.get(1)), 0.5f);
        assertArrayEquals(new float[]{from[0], from[1], to[0], to[1], 250}, stroke(gestures.get(2)), 0.5f);
        assertArrayEquals(new float[]{one[0], one[1], one[0], one[1], 10}, stroke(gestures.get(3)), 0.5f);

        // A tap on a swipe's marker shows its path.
        touch(end, MotionEvent.ACTION_DOWN, 0, 0);
        touch(end, MotionEvent.ACTION_UP, 0, 0);
        Intent path = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The path screen gets start and end as strings of whole numbers, the marker centres cut
        // down to int.
        assertArrayEquals(new String[]{"" + (int) from[0], "" + (int) from[1], "" + (int) to[0], "" + (int) to[1]}, path.getStringArrayExtra("coordinates"));
        Activity draw = start(path);
        assertTrue(draw instanceof PT_DrawActivity);
        assertTrue(((ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0) instanceof PT_DrawView);

        press(R.id.settings);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PT_MultipleSettings.class.getName(), settings.getComponent().getClassName());
        // Typing 80 for the rate is capped to 50, both in the field and in the service's shared
        // settings.
        EditText rate = start(settings).findViewById(R.id.interval_edt);
        rate.setText("80");
        assertEquals("50", rate.getText().toString());
        assertEquals(50, PT_FloatingViewService.settings.getInt("clickpersecond", 0));
        press(R.id.close);
        assertTrue(floating().isEmpty());
    }

    @Test
    public void playOpensAccessibilitySettingsWhileServiceIsNotEnabled() throws Exception {
        openAndTurnOn(R.id.single_btn, R.id.single);
        // With gestures not dispatchable, play must open the accessibility settings and dispatch
        // nothing.
        shadowOf(service).setCanDispatchGestures(false);
        press(R.id.play);
        runUntil(() -> false, 1);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(shadowOf(service).getGesturesDispatched().isEmpty());
        press(R.id.close);
    }
}
