package com.solvifen.swiss.sdk.bluetooth.encoder;

import com.solvifen.swiss.device.ResultPacket;
import com.solvifen.swiss.media.Codec.EncoderQuality;

public interface Encoder {
    void configure(int sampleRate, int sampleBits);

    void setQuality(EncoderQuality quality, int bitrate, int complexity);

    /**
     * Takes a decoded audio frame (an 8-byte audio header, then its samples).
     */
    void encodeFrame(ResultPacket packet, boolean resample);

    /**
     * The PCM of the next frame taken, or null when none waits.
     */
    byte[] encode(byte[] buffer);

    int getSampleRate();

    int getOutputLength();

    int getErrorCode();

    void stop();
}
