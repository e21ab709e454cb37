/*
 * Lays out percent children by reading the screen's pixel width and height and, for each child
 * whose params carry a PercentLayoutInfo, turning each set PercentVal into pixels and writing it
 * into that child's width, height, top margin or left margin. The percent is used as a fraction
 * (0.25, not 25), and any field left null keeps whatever size the params already had.
 */
package com.torbelio.library.percent;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the children of a percent layout from fractions of one side of the screen, set in code
 * through each child's PercentLayoutInfo.
 */
public class PercentLayoutHelper {

    /**
     * Before the host measures, writes each percent that is set into its child's layout params.
     */
    static void adjustChildren(ViewGroup host) {
        // The base is the whole display, not the host's own size, so a host narrower than the
        // screen still gets fractions of the full screen.
        DisplayMetrics metrics = host.getResources().getDisplayMetrics();
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            // Children with any other params type are skipped untouched.
            if (child.getLayoutParams() instanceof PercentRelativeLayout.LayoutParams) {
                PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) child.getLayoutParams();
                params.getPercentLayoutInfo().apply(params, metrics.widthPixels, metrics.heightPixels);
            }
        }
    }

    public static class PercentLayoutInfo {
        public PercentVal widthPercent;
        public PercentVal heightPercent;
        public PercentVal topMarginPercent;
        public PercentVal leftMarginPercent;

        /**
         * Runs on every measure, so a value changed in the info shows at the next layout pass.
         */
        void apply(ViewGroup.MarginLayoutParams params, int screenWidth, int screenHeight) {
            if (widthPercent != null) {
                params.width = widthPercent.toPixels(screenWidth, screenHeight);
            }
            if (heightPercent != null) {
                params.height = heightPercent.toPixels(screenWidth, screenHeight);
            }
            if (topMarginPercent != null) {
                params.topMargin = topMarginPercent.toPixels(screenWidth, screenHeight);
            }
            if (leftMarginPercent != null) {
                params.leftMargin = leftMarginPercent.toPixels(screenWidth, screenHeight);
            }
        }

        /**
         * The screen side a percent is taken of.
         */
        public enum BaseMode {
            BASE_SCREEN_WIDTH, BASE_SCREEN_HEIGHT
        }

        public static class PercentVal {
            public float percent;
            public BaseMode basemode;

            public PercentVal(float percent, BaseMode basemode) {
                this.percent = percent;
                this.basemode = basemode;
            }

            int toPixels(int screenWidth, int screenHeight) {
                // Any basemode other than BASE_SCREEN_HEIGHT, null included, uses the width; for
                // example 0.3333 of a 1080-pixel width gives 359.96, which rounds to 360.
                return Math.round(percent * (basemode == BaseMode.BASE_SCREEN_HEIGHT ? screenHeight : screenWidth));
            }
        }
    }
}
