/*
 * Unit tests for the ring buffer and the PCM helpers in AudioUtils. They use hand-built 16-bit
 * sample arrays, and the expected outputs are worked out in the assertions.
 */
package com.solvifen.alaya.audio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PcmBufferTest {

    /**
     * Packs 16-bit samples little-endian, low byte first: 1000 (0x03E8) becomes E8 03. Samples
     * stay in argument order, so stereo(l0, r0, l1, r1) gives two interleaved stereo frames.
     */
    private static byte[] stereo(int... samples) {
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[i * 2] = (byte) samples[i];
            pcm[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        return pcm;
    }

    @Test
    public void ringKeepsOrderAcrossTheWrapAndDropsTheOldestOnOverflow() {
        // Capacity 8: after 6 bytes in and 4 out, bytes 5 and 6 remain. Writing 5 more makes 7,
        // which runs past the end and wraps to the start.
        RingBuffer ring = new RingBuffer(8);
        ring.write(new byte[]{1, 2, 3, 4, 5, 6}, 6);
        byte[] out = new byte[8];
        assertEquals(4, ring.read(out, 4));
        ring.write(new byte[]{7, 8, 9, 10, 11}, 5);
        assertEquals(7, ring.available());
        assertEquals(7, ring.read(out, 8));
        assertArrayEquals(new byte[]{5, 6, 7, 8, 9, 10, 11}, java.util.Arrays.copyOf(out, 7));

        ring.write(new byte[]{1, 2, 3, 4, 5, 6}, 6);
        // 6 + 10 = 16 bytes go into 8 slots, so the 8 oldest (1 through 8) are lost, even though
        // this single write alone exceeds the capacity.
        ring.write(new byte[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, 10);
        assertEquals(8, ring.read(out, 8));
        assertArrayEquals(new byte[]{9, 10, 11, 12, 13, 14, 15, 16}, out);
        assertEquals(0, ring.read(out, 8));
    }

    @Test
    public void peakLevelsAreDecibelsPerChannel() {
        // Left gets 0, 32767 and -3, right gets 100, -32768 and 0, so both channels peak at full
        // scale.
        int[] levels = AudioUtils.getPeakLevels(stereo(0, 100, 32767, -32768, -3, 0), 16, 2);
        assertEquals(90, levels[0]);
        assertEquals(90, levels[1]);
        // The expected levels fit 20·log10 of each channel's peak magnitude: 1000 gives 60, 10
        // gives 20, and full scale gives about 90. Silence gives 0.
        levels = AudioUtils.getPeakLevels(stereo(0, 10, 1000, -1, 0, 0), 16, 2);
        assertEquals(60, levels[0]);
        assertEquals(20, levels[1]);
        assertArrayEquals(new int[]{0, 0}, AudioUtils.getPeakLevels(new byte[16], 16, 2));
    }

    @Test
    public void twoStreamsMixToOneStereoStream() {
        byte[][] a = AudioUtils.splitChannels(stereo(1000, -2000, 30000, 30000));
        byte[][] b = AudioUtils.splitChannels(stereo(-32768, -32768, 301, -100));
        assertArrayEquals(stereo(1000, 30000), a[0]);
        assertArrayEquals(stereo(-2000, 30000), a[1]);
        // each stream's two channels averaged, then the streams side by side
        byte[] mix = AudioUtils.interleaveChannels(AudioUtils.mixWeighted(a, new float[]{50F, 50F}), AudioUtils.mixWeighted(b, new float[]{50F, 50F}));
        // Interleaving alternates a's and b's mixed samples: −500, −32768, then 30000, 101.
        assertArrayEquals(stereo(-500, -32768, 30000, 101), mix);
        // louder than full scale is clamped
        assertArrayEquals(stereo(32767, -32768), AudioUtils.mixWeighted(new byte[][]{stereo(30000, -30000), stereo(30000, -30000)}, new float[]{100F, 100F}));
    }
}
