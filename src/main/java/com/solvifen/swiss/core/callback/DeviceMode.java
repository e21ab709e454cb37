package com.solvifen.swiss.core.callback;

/**
 * The device's audio: 48 kHz stereo 16-bit PCM with the packet's time in elapsedRealtime
 * milliseconds, then the end of the stream.
 */
public interface DeviceMode {
    void onData(byte[] pcm, long length, long timestampMs);

    void onFinish();
}
