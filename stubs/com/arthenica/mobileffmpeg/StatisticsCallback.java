// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg.StatisticsCallback): called on the running thread.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
