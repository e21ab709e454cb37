/*
 * Robolectric test that draws the level meter onto a recording canvas and counts the rectangles it
 * paints at full level.
 */
package com.solvifen.alaya.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundDanceViewTest {

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void aFullLevelLightsTheMetersThirtyFiveBarsAndAnEmptyHeightMeasures() {
        SoundDanceView meter = new SoundDanceView(Robolectric.buildActivity(Activity.class).setup().get());
        // Measures with zero height first, which must not fail, before the real 350-pixel pass;
        // layout then fixes the 40×350 bounds that drawing uses.
        meter.measure(exactly(40), exactly(0));
        meter.measure(exactly(40), exactly(350));
        meter.layout(0, 0, 40, 350);
        meter.setLevelData(100);

        List<Float> tops = new ArrayList<>();
        // Only the float drawRect overload taking a Paint is overridden, so other drawing calls go
        // uncounted. Each top is kept so that a failing count prints them all.
        meter.draw(new Canvas(Bitmap.createBitmap(40, 350, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                tops.add(top);
            }
        });
        // 35 bars and the peak marker
        assertEquals(tops.toString(), 36, tops.size());
    }
}
