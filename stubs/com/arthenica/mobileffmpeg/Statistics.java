// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg.Statistics): how far ffmpeg has come.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** The output time reached, in milliseconds. */
    public int getTime() {
        return time;
    }
}
