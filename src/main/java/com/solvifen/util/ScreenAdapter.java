/*
 * Turns a fraction of the screen width into pixels, enlarging the fraction by 1.125 on screens
 * taller than 16:9.
 */
package com.solvifen.util;

import android.graphics.Point;

public class ScreenAdapter {
    private static final double RATIO_16_9 = 16.0 / 9.0;
    private static final double SCALE_FACTOR = 1.125;
    private static final double MAX_RATIO = 1.9;

    public static int widthPercentToPixels(double dpercent) {
        Point size = ResourceUtils.getScreenSize();

        double ratio = (double) size.y / size.x;
        // On a 1080×2340 screen the ratio is about 2.17, so 0.5 becomes 0.5625 and gives 607 px;
        // on 1080×1920 the ratio equals 16:9 exactly and gives 540.
        boolean need = ratio > RATIO_16_9;

        double dadjusted = need ? (dpercent * SCALE_FACTOR) : dpercent;
        return (int) (size.x * dadjusted);
    }

    public static double getAdjustedPercent(double dpercent) {
        return isTallScreen() ? (dpercent * SCALE_FACTOR) : dpercent;
    }

    public static int widthPercentToPixelsAlt(double dpercent) {
        Point size = ResourceUtils.getScreenSize();

        double ratio = (double) size.y / size.x;
        boolean need = ratio > RATIO_16_9;

        double dadjusted = need ? (dpercent * SCALE_FACTOR) : dpercent;
        return (int) (size.x * dadjusted);
    }

    public static boolean isTallScreen() {
        Point size = ResourceUtils.getScreenSize();
        int statusBar = ResourceUtils.getStatusBarHeight();
        int navBar = ResourceUtils.getNavigationBarHeight();

        double ratioNoBars = (double) size.y / size.x;
        // A height-to-width ratio of at least 1.9 counts as tall.
        return ratioNoBars >= MAX_RATIO;
    }
}
