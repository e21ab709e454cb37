/*
 * Runs BitmapUtils under Robolectric against real bitmaps. A laid-out view is saved as a JPEG with
 * its longest side capped, and a half-black, half-white picture is shrunk and blurred; only pixel
 * sizes and the red channel of pixels are checked.
 */
package com.solvifen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void aViewSnapshotIsSavedWithItsLongestSideScaled() {
        Application app = RuntimeEnvironment.getApplication();
        View wave = new View(app);
        wave.setBackgroundColor(Color.BLUE);
        // 1000 by 400 with a cap of 500 scales both sides by 0.5, giving 500 by 200.
        wave.layout(0, 0, 1000, 400);
        File cover = new File(app.getCacheDir(), "wave.jpg");

        assertTrue(BitmapUtils.saveViewAsImage(wave, cover.getPath(), 500));

        Bitmap saved = BitmapFactory.decodeFile(cover.getPath());
        assertEquals(500, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void theBlurShrinksThePictureAndSoftensItsEdges() {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // Columns 0..99 become black, so the left half is black and the right half stays white.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.BLACK);
            }
        }

        // Scale 0.1 turns 200 by 100 into 20 by 10, which puts the black-white boundary at column
        // 10 of the result.
        Bitmap blurred = BitmapUtils.blurScaledBitmap(RuntimeEnvironment.getApplication(), picture, 0.1f, 2f);

        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // With radius 2 the outer columns stay pure black and pure white, while column 10 on the
        // boundary must land well between them.
        assertEquals(0, Color.red(blurred.getPixel(0, 5)));
        assertEquals(255, Color.red(blurred.getPixel(19, 5)));
        int edge = Color.red(blurred.getPixel(10, 5));
        assertTrue("edge " + edge, edge > 40 && edge < 215);
    }
}
