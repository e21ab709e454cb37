/*
 * Contract for consumers of raw PCM: start() gives the format, writePcm() and setDataTime() feed
 * audio and time, and reset() clears.
 */
package com.solvifen.alaya.views;

public interface PcmSink {

    void reset();
    void setDataTime(long dataTime);
    void writePcm(byte[] chunk);
    void start(int channelCount, int sampleRate);
    int getIndex();
    void setTimerListener(TimerListener l);
    void setShowTimeProgress(boolean show);


    interface TimerListener {
        void onTick();
    }


}
