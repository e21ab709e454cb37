package com.solvifen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * A frame of the video, cropped and scaled to width x height; null when the file gives none.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG to path; false when it cannot be written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves what the view shows, its longest side scaled to longestSide, as a JPEG at path.
     */
    public static boolean saveViewAsImage(View view, String path, int longestSide) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return saveBitmap(path, scaleBitmap(bitmap, longestSide));
    }

    /**
     * The bitmap shrunk by scale (0.1 gives a tenth of each side) and box-blurred with the given
     * radius in pixels of the shrunk bitmap.
     */
    public static Bitmap blurScaledBitmap(Context context, Bitmap bitmap, float scale, float radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, r, 1, width);
        boxBlur(pixels, height, width, r, width, 1);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    /**
     * Averages each pixel with its neighbours within r along one direction: lines of length
     * `length` whose pixels are `step` apart, the lines `lineStep` apart.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int r, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                long a = 0, red = 0, green = 0, blue = 0;
                int from = Math.max(0, i - r), to = Math.min(length - 1, i + r);
                for (int j = from; j <= to; j++) {
                    a += line[j] >>> 24;
                    red += (line[j] >> 16) & 0xFF;
                    green += (line[j] >> 8) & 0xFF;
                    blue += line[j] & 0xFF;
                }
                int n = to - from + 1;
                pixels[l * lineStep + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
            }
        }
    }
}
