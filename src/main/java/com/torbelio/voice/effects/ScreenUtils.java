/*
 * Measures the default display and derives widths that are scaled up by 1.125 on screens taller
 * than 16:9. It also detects system navigation space, either from display metrics or from the
 * decor view's children. Size lookups share one Point, cachedSize, which every call to
 * getScreenSize or getScreenSizeFrom overwrites in place, so a Point a caller keeps changes on the
 * next lookup.
 */
package com.torbelio.voice.effects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.torbelio.voice.mobile.base.ViewUtils;

public class ScreenUtils {

    /**
     * Height-to-width ratio of about 1.778; only a strictly greater ratio counts as tall.
     */
    private static double TALL_RATIO = 16.0 / 9;
    private static double SCALE_FACTOR = 1.125;
    private static Point cachedSize = null;

    // Compares the real display size with the usable one; a difference means system bars take space.
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavBar;
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Below API 17 the real metrics stay zero, so the differences below are negative and the
        // method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Either axis counts, so space taken at the side as well as at the bottom gives true.
        hasNavBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        return hasNavBar;
    }


    public static Point getScreenSize() {
        if (cachedSize == null) {
            cachedSize = new Point(0, 0);
        }
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager)ViewUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // getMetrics reports the usable area without space taken by system decorations, so these
        // sizes can be smaller than the panel.
        d.getMetrics(dm);

        cachedSize.x = dm.widthPixels;
        cachedSize.y = dm.heightPixels;
        return cachedSize;
    }

    public static Point getScreenSizeFrom(Activity activity) {
        if (cachedSize == null) {
            cachedSize = new Point(0, 0);
        }
        DisplayMetrics dm = new DisplayMetrics();


        Display d = activity.getWindowManager().getDefaultDisplay();
        d.getMetrics(dm);

        cachedSize.x = dm.widthPixels;
        cachedSize.y = dm.heightPixels;
        return cachedSize;
    }

    public static int getScreenWidthPercent(double percent) {
        Point screenSize = getScreenSize();
        double screenRatio = ((double)screenSize.y / (double)screenSize.x);
        boolean isTall = screenRatio > TALL_RATIO;

        if (isTall) {
            percent *= SCALE_FACTOR;
        }

        // For 1080x2340 the ratio is 2.17, so 0.5 becomes 0.5625 and the result is 607. For
        // 1080x1920 the ratio is exactly 16:9, so the result stays 540. The cast truncates.
        return (int)(screenSize.x * percent);
    }

    /**
     * Applies the same tall-screen scaling as getScreenWidthPercent but returns the scaled
     * fraction instead of pixels, so 0.5 becomes 0.5625.
     */
    public static double adjustForTallScreen(double percent) {
        if (isTallScreen()) {
            percent *= SCALE_FACTOR;
        }
        return percent;
    }

    /**
     * Computes exactly what getScreenWidthPercent does.
     */
    public static int getScreenWidthPercentAdjusted(double percent) {
        Point screenSize = getScreenSize();
        double screenRatio = ((double)screenSize.y / (double)screenSize.x);
        boolean isTall = screenRatio > TALL_RATIO;

        if (isTall) {
            percent *= SCALE_FACTOR;
        }

        return (int)(screenSize.x * percent);
    }

    public static boolean isTallScreen() {
        Point screenSize = getScreenSize();
        double screenRatio = ((double)screenSize.y / (double)screenSize.x);
        boolean isTall = screenRatio > TALL_RATIO;

        return isTall;
    }


    private static final String NAV_BAR_BACKGROUND_NAME = "navigationBarBackground";
    public static boolean hasNavigationBarView(@NonNull Activity activity) {
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                String packageName = decorView.getChildAt(i).getContext().getPackageName();

                if (decorView.getChildAt(i).getId() != View.NO_ID) {
                    // A child whose id entry name is navigationBarBackground makes the result
                    // true; children without an id are skipped.
                    String idName = activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId());

                    if(NAV_BAR_BACKGROUND_NAME.equals(idName)){
                        return true;
                    }
                }
            }
        }
        return false;
    }        


}
