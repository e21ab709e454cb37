/*
 * Looks up colours, drawables, strings and system bar sizes through one Resources instance, taken
 * lazily from RecordConfig's app context, so that context must be available before the first call.
 * Screen size is read fresh on each call into one shared Point.
 */
package com.solvifen.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torbelio.record.RecordConfig;

public class ResourceUtils {

    private static Resources resources;
    private static Point screenSize;

    public static int getColor(int resourceId) {
        if (resourceId <= 0) {
            // Ids of 0 or below fall back to the platform transparent colour instead of going to
            // the lookup.
            resourceId = android.R.color.transparent;
        }
        return getResources().getColor(resourceId);
    }

    public static Point getScreenSize() {
        if (screenSize == null) {
            // The same Point is returned to every caller and overwritten on each call, so a caller
            // that keeps it sees later values.
            screenSize = new Point(0, 0);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) RecordConfig.getAppContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        screenSize.x = outMetrics.widthPixels;
        screenSize.y = outMetrics.heightPixels;
        return screenSize;
    }

    public static Drawable getDrawable(int resourceId) {
        // Only negative ids short-circuit to null; 0 still goes to the lookup.
        if (resourceId < 0) {
            return null;
        }
        return getResources().getDrawable(resourceId);
    }

    public static int getNavigationBarHeight() {
        // The system bool resource must exist and hold true for an on-screen bar to be shown.
        int showId = getResources().getIdentifier("config_showNavigationBar", "bool",
                "android");
        if (showId != 0 && getResources().getBoolean(showId)) {
            int resourceId = getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static Resources getResources() {
        if (resources == null) {
            resources = RecordConfig.getAppContext().getResources();
        }

        return resources;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimension, which leaves the result
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getString(int resourceId) {
        // Negative ids give an empty string without a lookup.
        if (resourceId < 0) {
            return "";
        }
        return getResources().getString(resourceId);
    }
}
