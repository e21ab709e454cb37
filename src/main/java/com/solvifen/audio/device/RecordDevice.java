/*
 * Common contract for recording devices, with capture fixed at 48000 Hz stereo.
 */
package com.solvifen.audio.device;

import com.solvifen.swiss.settings.Bitrate;

interface RecordDevice {
    int SAMPLE_RATE = 48000;
    int CHANNEL_COUNT = 2;
    void startRecord(boolean video);
    void setCodeRate(Bitrate bitrate);
    boolean isReady();
    void stop();
    void release();
}
