/*
 * Drags and taps the bands of ParamAdjustView under Robolectric and records every array its seek
 * listener reports. Each report is a six-value array with one value per band, and a band moved to
 * either end of its track is expected to read +12 or -12. A gesture that starts on a band yields
 * one report and one that starts elsewhere yields none, so the number of reports is checked as
 * closely as the values.
 */
package com.torbelio.library.ui.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.mackie.onyxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamAdjustViewTest {
    /**
     * Stores copies, so each entry keeps the values of its moment even if the view passes the same
     * array again.
     */
    private final List<int[]> reports = new ArrayList<>();

    @Test
    public void aBandDraggedToAnEndReportsPlusOrMinusTwelveOnFingerUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view comes from its page layout so it carries that layout's attributes, and it is
        // then measured and laid out on its own.
        View page = LayoutInflater.from(activity).inflate(R.layout.layout_parameter_setting_1, null);
        ParamAdjustView eq = page.findViewById(R.id.param_adjust_view);
        // 351 px wide: the width the view's geometry is drawn for (one unit a pixel)
        eq.measure(View.MeasureSpec.makeMeasureSpec(351, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        eq.layout(0, 0, 351, 200);
        eq.setOnSeekProgressBar(progress -> reports.add(progress.clone()));

        // band 1's thumb rests at the bottom (x 62..82, y 137..157); drag it to the top
        drag(eq, 72, 147, 0);
        assertEquals(1, reports.size());
        // Index 1 is band 1; every other band stays 0.
        assertArrayEquals(new int[]{0, 12, 0, 0, 0, 0}, reports.get(0));

        // band 3 (x 182..202) dragged past the bottom end
        drag(eq, 192, 100, 190);
        assertEquals(2, reports.size());
        // Band 1 keeps its 12 from the first drag, so each report carries the current value of
        // every band, not only the moved one.
        assertArrayEquals(new int[]{0, 12, 0, -12, 0, 0}, reports.get(1));

        // a touch outside every band reports nothing
        drag(eq, 45, 100, 10);
        assertEquals(2, reports.size());
    }

    @Test
    public void aTapAtTheTopEndOfABandReportsPlusTwelve() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(activity).inflate(R.layout.layout_parameter_setting_1, null);
        ParamAdjustView eq = page.findViewById(R.id.param_adjust_view);
        eq.measure(View.MeasureSpec.makeMeasureSpec(351, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        eq.layout(0, 0, 351, 200);
        eq.setOnSeekProgressBar(progress -> reports.add(progress.clone()));

        // band 2 (x 122..142) tapped, without a drag, at the top of its track (y 8)
        touch(eq, MotionEvent.ACTION_DOWN, 132, 8);
        touch(eq, MotionEvent.ACTION_UP, 132, 8);
        assertArrayEquals(new int[]{0, 0, 12, 0, 0, 0}, reports.get(0));
    }

    /**
     * A single move jumps straight to toY, so the view must handle one large step, including a
     * step past the end of the track.
     */
    private static void drag(View view, float x, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, fromY);
        touch(view, MotionEvent.ACTION_MOVE, x, toY);
        touch(view, MotionEvent.ACTION_UP, x, toY);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
