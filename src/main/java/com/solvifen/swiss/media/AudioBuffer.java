package com.solvifen.swiss.media;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * A FIFO of PCM shared by the channels: written in, then taken out over buffers of the caller's
 * size.
 */
public class AudioBuffer {
    private static final AudioBuffer instance = new AudioBuffer();

    private final SecureRandom random = new SecureRandom();
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int sampleRate;
    private int sampleBits;
    private int channel;

    public static AudioBuffer getInstance() {
        return instance;
    }

    public synchronized void configure(int sampleRate, int sampleBits, int channel) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.channel = channel;
    }

    public synchronized void write(byte[] data, int offset) {
        pending.write(data, offset, data.length - offset);
    }

    /**
     * Fills data with the oldest buffered PCM; the rest of it stays as it was.
     */
    public synchronized void process(byte[] data) {
        byte[] buffered = pending.toByteArray();
        int count = Math.min(data.length, buffered.length);
        System.arraycopy(buffered, 0, data, 0, count);
        pending = new ByteArrayOutputStream();
        pending.write(buffered, count, buffered.length - count);
    }

    public void fillRandom(byte[] data) {
        random.nextBytes(data);
    }
}
