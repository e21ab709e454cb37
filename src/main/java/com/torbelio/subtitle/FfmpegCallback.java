package com.torbelio.subtitle;

/**
 * Receives an FfmpegTask result, delivered on the main thread.
 */
public interface FfmpegCallback {

    /**
     * The callback function that notifies about FFmpeg execution result.
     *
     * @param returnCode   zero on success, non-zero on error
     * @param executeOutput output of the execute
     */
    void onResult(int returnCode, String executeOutput);
}
