/*
 * Inflates layout_video_record under Robolectric, places its camera preview by screen percentages
 * through PercentRelativeLayout.LayoutParams, and checks the laid-out bounds. It shows that each
 * PercentVal is measured against the screen side its BaseMode names, so a size and a margin can
 * come from different sides of the screen.
 */
package com.torbelio.library.percent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.mackie.onyxgo.R;
import com.torbelio.library.percent.PercentLayoutHelper.PercentLayoutInfo.BaseMode;
import com.torbelio.library.percent.PercentLayoutHelper.PercentLayoutInfo.PercentVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PercentRelativeLayoutTest {

    @Test
    public void sizesAndPlacesTheChildByPercentsOfTheScreenAtLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before setContentView so the layout inflates with the app's styles.
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.layout_video_record);
        View preview = activity.findViewById(R.id.gl_surface_view);

        // as RecordActivity.applyVideoSize places the camera preview
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) preview.getLayoutParams();
        // Removing the centring lets the top margin alone set the vertical place that the
        // assertions check.
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        params.getPercentLayoutInfo().widthPercent = new PercentVal(0.5f, BaseMode.BASE_SCREEN_WIDTH);
        params.getPercentLayoutInfo().heightPercent = new PercentVal(0.5f, BaseMode.BASE_SCREEN_HEIGHT);
        // The bases cross here: the top margin follows the screen width and the left margin the
        // screen height, and the assertions at the end mirror this.
        params.getPercentLayoutInfo().topMarginPercent = new PercentVal(0.1f, BaseMode.BASE_SCREEN_WIDTH);
        params.getPercentLayoutInfo().leftMarginPercent = new PercentVal(0.2f, BaseMode.BASE_SCREEN_HEIGHT);
        preview.setLayoutParams(params);
        // setLayoutParams only requests a layout; idling the main looper runs that pass before the
        // bounds are read.
        shadowOf(Looper.getMainLooper()).idle();

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The expected pixels are rounded with Math.round, so the layout must round the same way.
        assertEquals(Math.round(screen.widthPixels * 0.5f), preview.getWidth());
        assertEquals(Math.round(screen.heightPixels * 0.5f), preview.getHeight());
        assertEquals(Math.round(screen.widthPixels * 0.1f), preview.getTop());
        assertEquals(Math.round(screen.heightPixels * 0.2f), preview.getLeft());
    }
}
