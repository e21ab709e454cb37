/*
 * Bridges to native code: the static block loads the Mp4v2Helper library when the class is first
 * used, and each method runs there.
 */
package com.solvifen.mp4v2utils;

public class Mp4v2Helper {
    static {
        System.loadLibrary("Mp4v2Helper");
    }

    public native int init(String path, int width, int height, int fps_v, int dts_scale, int fps_a);
    public native int addVideoTrack(byte[] config, int size);
    public native int addAudioTrack(byte[] config, int size);
    public native int writeVideo(byte[] data, int size, long offset);
    public native int writeAudio(byte[] data, int size, long offset);
    public native void close();

}
