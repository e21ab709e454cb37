package com.solvifen.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp and sp to pixels; the overloads without a context use the system metrics, because views call
 * them from field initialisers.
 */
public class DimenUtil {

    public static int dp2px(int dp) {
        return dp2px(Resources.getSystem(), dp);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context.getResources(), dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private static int dp2px(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
