package com.solvifen.swiss.sdk.status;

import android.os.SystemClock;

/**
 * A channel's audio count: the encoded bytes since the stream began, and how long it has run.
 */
public class DeviceStatus {
    private long bytes;
    private long startTime;

    public synchronized void reset() {
        bytes = 0;
        startTime = 0;
    }

    public synchronized void addBytes(long count) {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        bytes += count;
    }

    public synchronized long getValue() {
        return bytes;
    }

    /**
     * Milliseconds since the first bytes of the stream, 0 before them.
     */
    public synchronized long getElapsedTime() {
        return startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }
}
