/*
 * Static helpers for capture screens and recorded videos. One gives the distance between two
 * fingers for pinch gestures. Two readers open a local path or an http URL with
 * MediaMetadataRetriever and pull one integer from its metadata. Both readers release the
 * retriever in finally and return 0 when the value is absent or anything fails. A private check
 * scans a CameraView's supported sizes for a 1080p-class size.
 */
package com.solvifen.core.capture.record;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.torbelio.cameraview.CameraOptions;
import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.size.Size;

import java.util.HashMap;

public class VideoHelper {

    public VideoHelper() {
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two. For pointers
     * at (0,0) and (3,4) it returns 5.
     */
    public static float getPinchDistance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float)Math.sqrt((double)(x * x + y * y));
    }

    /**
     * Returns the bitrate read from METADATA_KEY_BITRATE, parsed as an int, or 0 when the key is
     * missing, cannot be parsed or reading fails.
     */
    public static int getVideoWidth(String mUri) {
        int w = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();

        try {
            if(mUri != null) {
                HashMap<String, String> header = new HashMap<>();
                header.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                // Sources starting with "http" are opened with the header map. Anything else is
                // passed as a plain path.
                if(mUri.startsWith("http")) {
                    retr.setDataSource(mUri, header);
                } else {
                    retr.setDataSource(mUri);
                }
            }
            String bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if(!TextUtils.isEmpty(bitrate)) {
                w = Integer.parseInt(bitrate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release is wrapped on its own so that a failure there neither escapes the method nor
            // changes the result.
            try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return w;
    }

    /**
     * Returns the stored rotation in degrees, but reports 90 when the rotation is 0 and the width
     * is less than the height. A 720×1280 clip with no rotation tag gives 90, and a 1920×1080 clip
     * tagged 90 gives 90 as stored. It returns 0 on failure, or when there is no rotation and the
     * frame is landscape.
     */
    public static int getVideoRotation(String mUri) {
        int rot = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            int w = 0;
            int h = 0;
            if(mUri != null) {
                HashMap<String, String> header = new HashMap<>();
                header.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                if(mUri.startsWith("http")) {
                    retr.setDataSource(mUri, header);
                } else {
                    retr.setDataSource(mUri);
                }
            }
            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if(!TextUtils.isEmpty(rotation)) {
                rot = Integer.parseInt(rotation);
            }
            if(!TextUtils.isEmpty(width)) {
                w = Integer.parseInt(width);
            }

            if(!TextUtils.isEmpty(height)) {
                h = Integer.parseInt(height);
            }

            if(rot == 0 && w < h) {
                rot += 90;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return rot;
    }

    /**
     * True as soon as one supported size reaches 1920×1080 in either orientation, so 1080×1920
     * counts. False when the options are null or no size qualifies.
     */
    private boolean hasHighResolution(CameraView mCameraView) {
        CameraOptions optionsByEncoder = mCameraView.getCameraOptions();
        if(optionsByEncoder != null) {
            for (Size size : optionsByEncoder.getSupportedSizes()) {
                if(size.getWidth() >= 1920 && size.getHeight() >= 1080 || size.getWidth() >= 1080 && size.getHeight() >= 1920) {
                    return true;
                }
            }
        }

        return false;
    }
}
