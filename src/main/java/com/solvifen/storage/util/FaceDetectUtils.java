/*
 * Finds faces in a bitmap with the platform FaceDetector and saves bitmaps as JPEG files.
 * Detection converts the input to RGB_565 when needed and returns the faces found together with
 * their count. Saving builds a time-stamped name under the default storage directory inherited
 * from StoragePaths.
 */
package com.solvifen.storage.util;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceDetectUtils extends StoragePaths {

    /**
     * Looks for at most one face.
     */
    public static FaceResult detectFaces(Bitmap bmp) {
        return detectFacesWithLimit(bmp, 1);
    }

    /**
     * Returns null for a null bitmap or when the detector throws. Otherwise faces has maxFaces
     * slots, and faceCount tells how many of them are filled, starting at index 0.
     */
    public static FaceResult detectFacesWithLimit(Bitmap bmp, int maxFaces) {
        if (bmp == null)
            return null;
        Bitmap bitmap = bmp;
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            // Must be 565 for FaceDetector
            bitmap = bmp.copy(Bitmap.Config.RGB_565, false);
        }
        FaceResult result = new FaceResult();
        //detect the faces
        result.faces = new FaceDetector.Face[maxFaces];
        try {
            FaceDetector fd = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), maxFaces);
            result.faceCount = fd.findFaces(bitmap, result.faces);
        } catch (Exception ex) {
            return null;
        }
        // Only the converted copy is recycled; the caller's bitmap is left as it was.
        if (bitmap != bmp)
            bitmap.recycle();
        return result;
    }

    //save bitmap to videoDir root
    public static String saveBitmap(Bitmap b) {
        // The name is the current time in milliseconds plus .jpg, so two saves within the same
        // millisecond write to the same file.
        String path = getDefaultDir() + "/";
        long dataTake = System.currentTimeMillis();
        String jpegName = path + dataTake + ".jpg";
        return saveBitmapToFile(b, jpegName);
    }

    /**
     * Writes at JPEG quality 100. Returns fileName on success, or null on an IOException.
     */
    public static String saveBitmapToFile(Bitmap b, String fileName) {
        try {
            FileOutputStream outStream = new FileOutputStream(fileName);
            BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
            b.compress(Bitmap.CompressFormat.JPEG, 100, bufStream);
            bufStream.flush();
            bufStream.close();
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static class FaceResult {

        public FaceDetector.Face[] faces;
        public int faceCount;
    }
}
