/*
 * Holds the recording settings as static state shared by every caller: the current frame aspect
 * ratio, the chosen beauty and filter configuration strings, and tables of filter names, labels,
 * icons and filter strings. getRecordSize turns a FrameSize and an integer resolution code into
 * pixel dimensions. applyRecordSize pushes such a Size to a CameraView for both video and
 * pictures. nextFrameSize cycles the stored ratio. The nested enums map stored integers back to
 * constants and fall back to a default on unknown values.
 */
package com.solvifen.core.capture.record;

import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.size.Size;
import com.torbelio.record.R;
import com.solvifen.util.DateUtils;
import com.solvifen.util.ResourceUtils;

public class RecordConfig {
    public static final String[] FILTER_NAMES = new String[]{"", "M10", "M11", "M12", "M13", "M14", "M15"};
    public static final int[] FILTER_STRING_RES = new int[]{R.string.filter_style_primary, R.string.filter_style_pink, R.string.filter_style_b_and_w, R.string.filter_style_green, R.string.filter_style_blue, R.string.filter_style_yellow};
    public static final int[] FILTER_DRAWABLES = new int[]{R.drawable.filter_primary_color_bt, R.drawable.filter_pink_color_bt, R.drawable.filter_black_and_white_color_bt, R.drawable.filter_green_color_bt, R.drawable.filter_blue_color_bt, R.drawable.filter_yellow_color_bt};
    public static final String[] BEAUTY_FILTERS = new String[]{"", "#unpack @beautify face 0.3 %ld %ld %", "#unpack @beautify face 1.0 %ld %ld %"};
    public static final String VIDEO_MEDIA_URI = "content://media/external/video/media";
    public static final String MP4_EXTENSION = ".mp4";
    public static final String FRAME_SIZE_KEY = "frame_size";
    public static final String[] FILTER_CONFIGS = new String[]{"", "@adjust brightness 0.3 @curve RGB(0, 0)(130, 157)(255, 255) @adjust saturation 1.16 @adjust hsl -0.01 0.13 -0.04 @adjust colorbalance 0 -0.06 0.08", "@adjust saturation 0 @adjust contrast 1.32 @adjust shadowhighlight -8 -18 @adjust level 0.05 0.97 1.08 @adjust sharpen 1.54 1.3", "@adjust whitebalance -0.06 1 @adjust saturation 1.4 @adjust level 0 0.9 1.16 @adjust shadowhighlight 15 16 @adjust sharpen 1.63 1.4 @adjust hsv -0.1 -0.08 0.04 0 -0.4 0.03 @adjust hsl 0 -0.15 0.07 @curve RGB(0, 0)(82, 76)(190, 206)(255, 255)", "@adjust whitebalance -0.15 1 @adjust saturation 1.08 @adjust level 0 1 1.04 @adjust shadowhighlight 30 -7 @adjust sharpen 1.63 2 @curve RGB(0, 0)(130, 158)(255, 255)", "@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)"};
    /**
     * Read and replaced through the static getters and setters by every caller. It starts at 16:9,
     * which is also the fallback of FrameSize.fromValue.
     */
    private static FrameSize frameSize = FrameSize.FRAME_16_9;
    /**
     * Both start at index 0 of their tables. The setters below store any string given, not only
     * table entries.
     */
    private static String beautyConfig = BEAUTY_FILTERS[0];
    private static String filterConfig = FILTER_CONFIGS[0];
    public static int selectedIndex = 0;

    public static FrameSize getFrameSize() {
        return frameSize;
    }

    /**
     * Returns a Size whose width is the short side and height the long side, so every result is
     * portrait. The code goes through Resolution.fromValue, so 1 gives 1080P and an unknown code
     * such as 7 gives 720P; FRAME_16_9 with code 1 therefore yields 1080×1920. Each Resolution
     * constant has a branch under each ratio, so the result is non-null for any non-null
     * frameSize. A null frameSize makes the switch throw NullPointerException.
     */
    public static Size getRecordSize(FrameSize frameSize, int videoResolution) {
        Resolution resolution = Resolution.fromValue(videoResolution);
        Size actualSize = null;
        switch (frameSize) {
            case FRAME_1_1:
                if (resolution == Resolution.RESOLUTION_4K) {
                    actualSize = new Size(2160, 2160);
                }

                if (resolution == Resolution.RESOLUTION_1080P) {
                    actualSize = new Size(1080, 1080);
                }

                if (resolution == Resolution.RESOLUTION_720P) {
                    actualSize = new Size(720, 720);
                }

                if (resolution == Resolution.RESOLUTION_540P) {
                    actualSize = new Size(540, 540);
                }
                break;
            case FRAME_4_3:
                if (resolution == Resolution.RESOLUTION_4K) {
                    actualSize = new Size(2160, 2880);
                }

                if (resolution == Resolution.RESOLUTION_1080P) {
                    actualSize = new Size(1080, 1440);
                }

                if (resolution == Resolution.RESOLUTION_720P) {
                    actualSize = new Size(720, 960);
                }

                if (resolution == Resolution.RESOLUTION_540P) {
                    actualSize = new Size(540, 720);
                }
                break;
            case FRAME_16_9:
                if (resolution == Resolution.RESOLUTION_4K) {
                    actualSize = new Size(2160, 3840);
                }

                if (resolution == Resolution.RESOLUTION_1080P) {
                    actualSize = new Size(1080, 1920);
                }

                if (resolution == Resolution.RESOLUTION_720P) {
                    actualSize = new Size(720, 1280);
                }

                if (resolution == Resolution.RESOLUTION_540P) {
                    actualSize = new Size(540, 960);
                }
        }

        return actualSize;
    }

    public static void setBeautyConfig(String beautyConfig) {
        RecordConfig.beautyConfig = beautyConfig;
    }

    public static void setFilterConfig(String filterConfig) {
        RecordConfig.filterConfig = filterConfig;
    }

    /**
     * Converts a stored integer to a FrameSize, keeps it and returns it. Values outside 1 to 3
     * become FRAME_16_9.
     */
    public static FrameSize setFrameSizeValue(int value) {
        frameSize = FrameSize.fromValue(value);
        return frameSize;
    }

    public static void setFrameSize(FrameSize frameSize) {
        RecordConfig.frameSize = frameSize;
    }

    /**
     * Sets the same Size for video and picture capture and does nothing when either argument is
     * null. Being static synchronized, two calls through this method cannot interleave their two
     * setter calls. post is passed straight to setVideoSize.
     */
    public static synchronized void applyRecordSize(CameraView cameraView, Size frameSize, boolean post) {
        if (cameraView != null && frameSize != null) {
            cameraView.setVideoSize(frameSize, post);
            cameraView.setPictureSize(frameSize);
        }
    }

    /**
     * Steps the ratio from 1:1 to 4:3 to 16:9 by taking value + 1, and wraps from 16:9 back to
     * 1:1. It returns the current ratio either way. The step is skipped, leaving frameSize
     * unchanged, whenever DateUtils.isWithinIntervalB(500L) returns true.
     */
    public static FrameSize nextFrameSize() {
        if (!DateUtils.isWithinIntervalB(500L)) {
            if (frameSize != FrameSize.FRAME_16_9) {
                frameSize = FrameSize.fromValue(frameSize.getValue() + 1);
            } else {
                frameSize = FrameSize.FRAME_1_1;
            }
        }

        return frameSize;
    }

    public enum AudioType {
        TYPE_AAC(0),
        TYPE_WAV(1),
        TYPE_MP3(2);

        private int value;

        AudioType(int value) {
            this.value = value;
        }

        /**
         * Unknown values such as -1 or 3 map to TYPE_AAC.
         */
        public static AudioType fromValue(int value) {
            switch(value) {
                case 0:
                    return TYPE_AAC;
                case 1:
                    return TYPE_WAV;
                case 2:
                    return TYPE_MP3;
                default:
                    return TYPE_AAC;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Holder for a labelled size. The three-argument constructor resolves the label from a string
     * resource, while the empty one leaves an empty label and zero width and height.
     */
    public static class RecordSize {
        public String showInfo = "";
        public int width = 0;
        public int height = 0;

        public RecordSize() {
        }

        @Override
        public String toString() {
            return "RecordSize{showInfo='" + this.showInfo + '\'' + ", rWidth=" + this.width + ", rHeight=" + this.height + '}';
        }

        public RecordSize(int resId, int width, int height) {
            this.showInfo = ResourceUtils.getString(resId);
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Codes run opposite to quality: 0 is 4K and 3 is 540P. These are the codes getRecordSize
     * expects as videoResolution.
     */
    public static enum Resolution {
        RESOLUTION_540P(3),
        RESOLUTION_720P(2),
        RESOLUTION_1080P(1),
        RESOLUTION_4K(0);

        private int value;

        private Resolution(int value) {
            this.value = value;
        }

        /**
         * Unknown codes fall back to RESOLUTION_720P, not to the lowest or highest entry.
         */
        public static Resolution fromValue(int value) {
            switch(value) {
                case 0:
                    return RESOLUTION_4K;
                case 1:
                    return RESOLUTION_1080P;
                case 2:
                    return RESOLUTION_720P;
                case 3:
                    return RESOLUTION_540P;
                default:
                    return RESOLUTION_720P;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values 1 to 3 follow the cycling order of nextFrameSize, which relies on value + 1 naming
     * the next ratio.
     */
    public static enum FrameSize {
        FRAME_1_1(1), FRAME_4_3(2), FRAME_16_9(3);

        private int value;

        private FrameSize(int value) {
            this.value = value;
        }

        public static FrameSize fromValue(int value) {
            switch(value) {
                case 1:
                    return FRAME_1_1;
                case 2:
                    return FRAME_4_3;
                case 3:
                    return FRAME_16_9;
                default:
                    return FRAME_16_9;
            }
        }

        public int getValue() {
            return this.value;
        }
    }
}
