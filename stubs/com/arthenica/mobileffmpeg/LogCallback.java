// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg.LogCallback): called on the running thread.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
