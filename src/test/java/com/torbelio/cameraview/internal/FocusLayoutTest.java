/*
 * Drives FocusLayout with synthetic two-finger touches under Robolectric and records the zoom
 * values its OnFocusListener reports. The layout is expected to start from the CameraView's zoom
 * once setCameraView and refreshCameraOptions have run, and each pinch move to report a new zoom
 * that is clamped at 1.
 */
package com.torbelio.cameraview.internal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torbelio.cameraview.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusLayoutTest {
    /**
     * Holds each onZoomChanged value in order; exposure callbacks are ignored.
     */
    private final List<Float> zooms = new ArrayList<>();

    @Test
    public void aPinchZoomsOnFromTheCamerasZoomUpToOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView camera = new CameraView(activity);
        // The pinch starts from 0.5.
        camera.setZoom(0.5f);
        FocusLayout focus = new FocusLayout(activity);
        focus.setCameraView(camera);
        focus.refreshCameraOptions();
        focus.setOnFocusListener(new FocusLayout.OnFocusListener() {
            @Override
            public void onExposureChanged(float value, float[] bounds, PointF[] points) {
            }

            @Override
            public void onZoomChanged(float value, PointF[] points) {
                zooms.add(value);
            }
        });
        focus.layout(0, 0, 1000, 1000);

        // two fingers 100 px apart; each 15 * 90 px of spread is a whole zoom range
        touch(focus, MotionEvent.ACTION_DOWN, 400);
        // 261 is ACTION_POINTER_DOWN (5) with pointer index 1 shifted into bits 8 and up, so the
        // second finger lands at x 500.
        touch(focus, 261, 500);
        // The spread grows by 337.5 px, and 337.5 / 1350 is 0.25 of the range, so the zoom goes
        // from 0.5 to 0.75.
        touch(focus, MotionEvent.ACTION_MOVE, 500 + 337.5f);
        // The spread is now 1500 px past the start, more than one whole range, so the zoom stops
        // at exactly 1.
        touch(focus, MotionEvent.ACTION_MOVE, 2000);

        assertEquals(2, zooms.size());
        assertEquals(0.75f, zooms.get(0), 1e-4f);
        assertEquals(1f, zooms.get(1), 0f);
    }

    /** The first finger stays at (400, 500); a second, when x2 is given after a down, at (x2, 500). */
    private static void touch(FocusLayout view, int action, float x2) {
        long now = SystemClock.uptimeMillis();
        // A down carries only the first pointer; every other action carries both, with ids 0 and
        // 1.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 400 : x2;
            coords[i].y = 500;
        }
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled after dispatch, because obtain hands out pooled instances.
        event.recycle();
    }
}
