/*
 * Reads an ADTS AAC file and decodes it one frame at a time with a MediaCodec decoder. prepare
 * must run first: it walks every 7-byte ADTS header, takes the rate and channel count from the
 * first one, counts the frames for the duration, then calls start to configure and start the
 * codec. Each process call queues one ADTS frame and returns whatever PCM the codec has ready,
 * reusing the one BufferInfo. stop and then release end it, and release nulls the codec.
 */
package com.solvifen.audio.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes an ADTS AAC file frame by frame for the players: prepare reads the format from the
 * file's ADTS headers and starts a MediaCodec decoder, process turns one ADTS frame into 16-bit
 * PCM.
 */
public class AacEncoder {
    /**
     * This is the ADTS sampling-frequency index table: the 4-bit header index is a position here,
     * so 3 gives 48000.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int sampleRate;
    private int channels;
    private long duration;

    public void prepare(String path) throws Exception {
        long frames = 0;
        try (InputStream in = new FileInputStream(path)) {
            byte[] header = new byte[7];
            while (readFully(in, header)) {
                if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) {
                    throw new IOException("not an ADTS stream: " + path);
                }
                if (frames == 0) {
                    // Bits 2 to 5 of the third header byte hold the rate index; only the first
                    // frame sets rate and channels, and later frames' values are not checked.
                    sampleRate = SAMPLE_RATES[(header[2] >> 2) & 0x0F];
                    channels = ((header[2] & 0x01) << 2) | ((header[3] >> 6) & 0x03);
                }
                // The 13-bit frame length includes the header and spans bytes 3 to 5: low bits 0,
                // byte 0x2E and top bits 101 give 46 << 3 | 5 = 373 bytes, so 366 are skipped.
                int frameLength = ((header[3] & 0x03) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xE0) >> 5);
                in.skip(frameLength - header.length);
                frames++;
            }
        }
        if (frames == 0) {
            throw new IOException("empty AAC file: " + path);
        }
        // Each frame is counted as 1024 samples a channel, so 47 frames at 48000 Hz give 47 *
        // 1024000 / 48000 = 1002 ms, truncated.
        duration = frames * 1024 * 1000 / sampleRate;
        start(sampleRate, channels);
    }

    /**
     * Starts the decoder for ADTS frames of this rate and channel count.
     */
    protected void start(int sampleRate, int channels) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        // The decoder is told that its input carries ADTS headers, so process can queue whole
        // frames, header and all.
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, 0);
        codec.start();
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                // End of stream before the buffer fills, including a trailing partial header, ends
                // the scan.
                return false;
            }
            read += n;
        }
        return true;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * One ADTS frame in, the PCM that the decoder has ready out (empty while it fills up).
     */
    public byte[] process(byte[] frame, int size) {
        // If no input buffer frees within 10 ms, this frame is not queued, but the output already
        // ready is still collected.
        int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inIndex >= 0) {
            ByteBuffer input = codec.getInputBuffer(inIndex);
            input.clear();
            input.put(frame, 0, size);
            codec.queueInputBuffer(inIndex, 0, size, 0, 0);
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int outIndex;
        // Drains without waiting until the codec reports nothing more; other negative codes, such
        // as a format change, are skipped and the loop asks again.
        while ((outIndex = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outIndex < 0) {
                continue;
            }
            ByteBuffer output = codec.getOutputBuffer(outIndex);
            byte[] chunk = new byte[info.size];
            output.position(info.offset);
            output.get(chunk);
            pcm.write(chunk, 0, chunk.length);
            codec.releaseOutputBuffer(outIndex, false);
        }
        return pcm.toByteArray();
    }

    public void stop() {
        if (codec != null) {
            codec.stop();
        }
    }

    public void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }
}
