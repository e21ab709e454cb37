/*
 * Picks a CamcorderProfile for a camera that comes close to a requested video size. A static map
 * links the standard sizes to CamcorderProfile quality constants. getCamcorderProfile sorts those
 * sizes by how far their pixel count is from the target and returns the first one the camera
 * reports it supports. getCamcorderProfileForId converts a Camera2 string id to the int id this
 * lookup needs.
 */
package com.torbelio.cameraview.internal;

import android.annotation.SuppressLint;
import android.media.CamcorderProfile;
import android.os.Build;

import androidx.annotation.NonNull;

import com.torbelio.cameraview.CameraLogger;
import com.torbelio.cameraview.size.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CamcorderProfiles {
    private final static String TAG = "a";
    private final static CameraLogger LOG = CameraLogger.create(CamcorderProfiles.class.getSimpleName());
    /**
     * A map from sizes to CamcorderProfile QUALITY_ values.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Size, Integer> SIZE_TO_PROFILE = new HashMap<>();

    static {
        SIZE_TO_PROFILE.put(new Size(176, 144), CamcorderProfile.QUALITY_QCIF);
        SIZE_TO_PROFILE.put(new Size(320, 240), CamcorderProfile.QUALITY_QVGA);
        SIZE_TO_PROFILE.put(new Size(352, 288), CamcorderProfile.QUALITY_CIF);
        SIZE_TO_PROFILE.put(new Size(720, 480), CamcorderProfile.QUALITY_480P);
        SIZE_TO_PROFILE.put(new Size(1280, 720), CamcorderProfile.QUALITY_720P);
        SIZE_TO_PROFILE.put(new Size(1920, 1080), CamcorderProfile.QUALITY_1080P);
        // QUALITY_2160P only exists from API 21, so on older devices the map holds six sizes
        // instead of seven.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SIZE_TO_PROFILE.put(new Size(3840, 2160), CamcorderProfile.QUALITY_2160P);
        }
    }



    /**
     * Returns the closest supported standard profile, or QUALITY_LOW for this camera when none of
     * the mapped qualities is available.
     */
    @NonNull
    public static CamcorderProfile getCamcorderProfile(final int cameraId,
                                                       @NonNull final Size size) {
        // Steps:
        //  - Extract the different profiles available
        //  - Sort the profiles by pixel count difference with the requested size
        //  - Return the first one that the camera supports, else QUALITY_LOW.
        long targetPixels = (long) size.getWidth() * size.getHeight();
        // The keys are copied into a new list because candidates are removed while searching, and
        // the static map must keep all its entries for later calls.
        List<Size> sizes = new ArrayList<>(SIZE_TO_PROFILE.keySet());
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size first, Size second) {
                // For example, a request of 1280x960 (1,228,800 px) is 307,200 px away from 720P
                // and 844,800 px away from 1080P, so 720P sorts ahead of 1080P.
                long firstDelta = Math.abs((first.getWidth() * first.getHeight()) - targetPixels);
                long secondDelta = Math.abs((second.getWidth() * second.getHeight()) - targetPixels);
                return firstDelta < secondDelta ? -1 : firstDelta == secondDelta ? 0 : 1;
            }
        });

        // Each pass removes the current nearest size, so the loop stops after all six or seven
        // keys are tried.
        while (sizes.size() > 0) {
            Size candidate = sizes.remove(0);
            // The candidate comes from the map's own key set, so get always finds an entry here.
            int profile = SIZE_TO_PROFILE.get(candidate);
            if (CamcorderProfile.hasProfile(cameraId, profile)) {
                return CamcorderProfile.get(cameraId, profile);
            }
        }
        return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
    }

    @NonNull
    public static CamcorderProfile getCamcorderProfileForId(@NonNull final String camera2ID,
                                                            @NonNull final Size size) {
        try {
            // Camera2 ids are strings; a numeric id such as "1" becomes camera 1 for the legacy
            // CamcorderProfile API.
            final int cameraId = Integer.parseInt(camera2ID);
            return getCamcorderProfile(cameraId,size);
        }catch(NumberFormatException e) {
            LOG.warn("NumberFormatException for Camera2 id:", camera2ID);
            // A non-numeric id falls back to the single-argument CamcorderProfile.get overload,
            // which takes no camera id and ignores the requested size.
            return CamcorderProfile.get(0);
        }
    }
}
