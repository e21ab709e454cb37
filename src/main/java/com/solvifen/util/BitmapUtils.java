package com.solvifen.util;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * 缩放图片
     *
     * @param screenSize 缩放后最长边的像素数
     */
    public static Bitmap scaleBitmap(Bitmap bm, int screenSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        int intent = width > height ? width : height;
        // Ratio of the longest side to the target, e.g. 1920x1080 with screenSize 960 gives 2, so
        // 960x540; screenSize must be positive.
        float be = intent / (float) screenSize;// be=1表示不缩放

        int newWidth = Math.round(width / be);
        int newHeight = Math.round(height / be);

        Bitmap bitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        return bitmap;
    }
}
