/*
 * Exercises DiscView under Robolectric by dispatching single-finger touches and drawing the view
 * onto throwaway bitmaps. A turn or a tap is expected to settle on one of four positions 45
 * degrees apart and to call the OnCalibrationListener once with the view id and the position
 * index, while a cancelled turn calls it not at all. Draws are interleaved with the touches, and
 * the listener calls are counted only after those draws; a disc built in code must also draw
 * without a layout.
 */
package com.torbelio.library.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
public class DiscViewTest {
    /**
     * Each entry is {view id, position index}, in call order.
     */
    private final List<int[]> selected = new ArrayList<>();

    @Test
    public void aTurnSnapsToTheNearestOfFourPositionsAndCallsTheListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The disc is taken from the whole layout_parameter_setting page laid out at 600 by 2000,
        // so it gets the size and id that page gives it.
        View page = LayoutInflater.from(activity).inflate(R.layout.layout_parameter_setting, null);
        page.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 600, 2000);
        DiscView disc = page.findViewById(R.id.disc_noise);
        disc.setOnCalibrationListener((id, index) -> selected.add(new int[]{id, index}));

        // from 12 o'clock, 60 degrees clockwise about the centre of the dial (a square of the
        // smaller side): between the 45 and 90 detents, nearer 45
        int c = Math.min(disc.getWidth(), disc.getHeight()) / 2;
        // The touches move on a circle of half the dial's radius, well inside the dial.
        int r = c / 2;
        touch(disc, MotionEvent.ACTION_DOWN, c, c - r);
        // Sin 60 and cos 60 give the point 60 degrees clockwise from 12 o'clock: x grows by r
        // times 0.866, and y rises only to r times 0.5 above the centre.
        touch(disc, MotionEvent.ACTION_MOVE, c + r * 0.866f, c - r * 0.5f);
        draw(disc);
        touch(disc, MotionEvent.ACTION_UP, c + r * 0.866f, c - r * 0.5f);
        draw(disc);
        // The extra draw after the finger is up checks that no second call follows.
        draw(disc);

        assertEquals(1, selected.size());
        assertEquals(R.id.disc_noise, selected.get(0)[0]);
        // 60 degrees is 15 from the 45 position and 30 from the 90 one, so the turn snaps to index
        // 1.
        assertEquals(1, selected.get(0)[1]);

        // a tap at 3 o'clock selects position 2
        touch(disc, MotionEvent.ACTION_DOWN, 2 * c - 2, c);
        touch(disc, MotionEvent.ACTION_UP, 2 * c - 2, c);
        draw(disc);
        assertEquals(2, selected.size());
        assertEquals(2, selected.get(1)[1]);
    }

    @Test
    public void aTurnCancelledByTheParentSelectsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(activity).inflate(R.layout.layout_parameter_setting, null);
        page.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 600, 2000);
        DiscView disc = page.findViewById(R.id.disc_noise);
        disc.setOnCalibrationListener((id, index) -> selected.add(new int[]{id, index}));

        int c = Math.min(disc.getWidth(), disc.getHeight()) / 2;
        int r = c / 2;
        touch(disc, MotionEvent.ACTION_DOWN, c, c - r);
        touch(disc, MotionEvent.ACTION_MOVE, c + r * 0.866f, c - r * 0.5f);
        draw(disc);
        // The cancel comes in place of an up, after the same 60-degree move.
        touch(disc, MotionEvent.ACTION_CANCEL, c + r * 0.866f, c - r * 0.5f);
        draw(disc);

        // Nothing is selected, not even the position the move was nearest to.
        assertEquals(0, selected.size());
    }

    @Test
    public void aDiscMadeInCodeDrawsWithoutALabel() {
        // Built in code without attributes, so no label is set; drawing it must simply not throw.
        DiscView disc = new DiscView(Robolectric.buildActivity(Activity.class).setup().get());
        disc.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        disc.layout(0, 0, 300, 300);
        draw(disc);
    }

    /**
     * Sends a one-pointer event at (x, y) in view coordinates and recycles it after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void draw(View view) {
        // Uses a fresh ARGB_8888 bitmap of the view's current size, so the view must be laid out
        // first or createBitmap would reject a zero size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
