/*
 * Queues a copy of each packet's samples in encodeFrame and returns them one per encode call,
 * oldest first. getOutputLength gives the length of the last array returned.
 */
package com.solvifen.swiss.sdk.bluetooth.encoder;

import com.solvifen.swiss.device.ResultPacket;
import com.solvifen.swiss.media.Codec.EncoderQuality;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The PCM pass-through for a device that sends 16-bit PCM: each frame's samples come out as they
 * came in, in order.
 */
public class EncoderImpl implements Encoder {
    private static final int AUDIO_HEADER_LENGTH = 8;

    private final Queue<byte[]> frames = new ConcurrentLinkedQueue<>();
    private int sampleRate;
    private int outputLength;

    @Override
    public void configure(int sampleRate, int sampleBits) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void setQuality(EncoderQuality quality, int bitrate, int complexity) {
    }

    @Override
    public void encodeFrame(ResultPacket packet, boolean resample) {
        byte[] data = packet.getData();
        // A null payload, or one of 8 bytes or fewer, is dropped, so no empty array ever enters
        // the queue.
        if (data != null && data.length > AUDIO_HEADER_LENGTH) {
            frames.offer(Arrays.copyOfRange(data, AUDIO_HEADER_LENGTH, data.length));
        }
    }

    @Override
    public byte[] encode(byte[] buffer) {
        // The buffer argument is left untouched; the caller has to use the returned array.
        byte[] pcm = frames.poll();
        // The length becomes 0 when the queue was empty.
        outputLength = pcm == null ? 0 : pcm.length;
        return pcm;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getOutputLength() {
        return outputLength;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public void stop() {
        // Only the queue is emptied; outputLength keeps its last value.
        frames.clear();
    }
}
