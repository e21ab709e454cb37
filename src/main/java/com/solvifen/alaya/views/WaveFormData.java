/*
 * Turns streamed 16-bit stereo PCM into per-channel peak levels for a View. start() sizes an 80 ms
 * chunk and a direct ring buffer four chunks long. writePcm() appends bytes and cuts out every
 * full chunk, and processPcm() finds each channel's max and min sample, scales them to roughly
 * −1..1 and passes them to the onLeftLevel/onRightLevel hooks that subclasses override. start()
 * must run before writePcm(), which otherwise drops the data, and reset() drops the buffers so
 * that the next start() reallocates them.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solvifen.alaya.audio.util.AudioUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class WaveFormData extends View implements PcmSink {
    private ByteBuffer ringBuffer;
    private byte[] pcmChunk;
    private float bytesPerMs;
    protected boolean paused = false;
    protected double elapsedMs = 0;
    private float leftMax, leftMin, rightMax, rightMin;
    /**
     * Weight kept from the previous level; at 0 each update equals the new chunk's peak, with no
     * carry-over.
     */
    private float smoothing = 0f;
    private int chunkMs = 80;
    protected int[] levels = new int[2];

    public WaveFormData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WaveFormData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveFormData(Context context) {
        super(context);
    }

    private void updateLeft(short max, short min) {
        // With smoothing at 0, a peak of 16384 gives 16384 / 32767 ≈ 0.5.
        leftMax = (smoothing * leftMax) + ((1.0f - smoothing) * (max / 32767.0f));
        leftMin = (smoothing * leftMin) + ((1.0f - smoothing) * (min / 32767.0f));
        onLeftLevel(leftMax, leftMin);

    }

    private void updateRight(short max, short min) {
        rightMax = (smoothing * rightMax) + ((1.0f - smoothing) * (max / 32767.0f));
        rightMin = (smoothing * rightMin) + ((1.0f - smoothing) * (min / 32767.0f));
        onRightLevel(rightMax, rightMin);
    }

    private void processPcm(byte[] chunk) {
        if (chunk == null) {
            return;
        }
        // Four bytes per frame, a little-endian 16-bit left sample followed by the right one;
        // trailing bytes short of a full frame are ignored.
        int sampleLength = (chunk.length / 4);
        short lSamplePos = 0, lSampleNeg = 0, rSamplePos = 0, rSampleNeg = 0;
        for (int i = 0; i < sampleLength; i++) {
            int index = i * 4;
            short leftSample = (short) ((chunk[index] & 0xFF) | (chunk[index + 1] & 0xFF) << 8);
            short rightSample = (short) ((chunk[index + 2] & 0xFF) | ((chunk[index + 3] & 0xFF) << 8));
            // The first frame seeds both max and min; an empty chunk leaves them at 0.
            if (i == 0) {
                lSamplePos = lSampleNeg = leftSample;
                rSamplePos = rSampleNeg = rightSample;
            } else {
                if (leftSample > lSamplePos) {
                    lSamplePos = leftSample;
                } else if (leftSample < lSampleNeg) {
                    lSampleNeg = leftSample;
                }
                if (rightSample > rSamplePos) {
                    rSamplePos = rightSample;
                } else if (rightSample < rSampleNeg) {
                    rSampleNeg = rightSample;
                }
            }
        }
        levels = AudioUtils.getPeakLevels(chunk, 16, 2);
        updateLeft(lSamplePos, lSampleNeg);
        updateRight(rSamplePos, rSampleNeg);
    }

    @Override
    public void reset() {
        if (pcmChunk != null) {
            pcmChunk = null;
        }
        if (ringBuffer != null) {
            ((Buffer) ringBuffer).clear();
            ringBuffer = null;
        }
        elapsedMs = 0;
    }

    @Override
    public void setDataTime(long dataTime) {
        this.elapsedMs = dataTime;
    }

    @Override
    public void writePcm(byte[] chunk) {
        if (chunk == null || pcmChunk == null) {
            return;
        }
        if (ringBuffer == null) {
            return;
        }
        // Elapsed time advances even while paused: 1764 bytes at 176.4 bytes/ms add 10 ms.
        elapsedMs += chunk.length / bytesPerMs;
        if (paused) {
            return;
        }
        // put() throws BufferOverflowException when the chunk is larger than the free space, which
        // is four chunks minus the leftover partial chunk.
        ringBuffer.put(chunk, 0, chunk.length);
        ((Buffer) ringBuffer).flip();
        while ((ringBuffer.remaining() / pcmChunk.length) > 0) {
            ringBuffer.get(pcmChunk);
            processPcm(pcmChunk);
        }
        // compact() moves the unread partial chunk to the front so that the next write appends
        // after it.
        ringBuffer.compact();
    }

    public synchronized void onLeftLevel(float max, float min) {

    }

    public synchronized void onRightLevel(float max, float min) {
    }

    @Override
    public void start(int channelCount, int sampleRate) {
        // For 44100 Hz stereo the chunk is 80 × 2 × 44100 × 2 / 1000 = 14112 bytes, and the ring
        // buffer is four times that.
        int chunkSize = (((chunkMs * channelCount) * sampleRate) * 2) / 1000;
        // The division is done in float, so 44100 Hz stereo gives 176.4, not 176.
        bytesPerMs = ((channelCount * sampleRate) * 2) / 1000f;
        // Buffers are allocated only when null, so a later start() with a different format keeps
        // the old sizes unless reset() ran first.
        if (pcmChunk == null) {
            pcmChunk = new byte[chunkSize];
        }
        elapsedMs = 0;
        if (ringBuffer == null) {
            ringBuffer = ByteBuffer.allocateDirect(chunkSize * 4);
        }
    }
}
