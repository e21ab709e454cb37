/*
 * Tests how a device aligns its first audio packet to the shared start timestamp: silence padding,
 * dropped packets and the ten-second cap.
 */
package com.solvifen.audio.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwissRecordDeviceTest {

    @Test
    public void theFirstLatePacketIsPaddedWithTheSilenceSinceTheStart() {
        SwissRecordDevice device = new SwissRecordDevice();
        // startTimestamp is static and shared by every instance and test, so each test sets it
        // before use.
        SwissRecordDevice.startTimestamp = 1000;
        byte[] packet = {1, 2, 3, 4};
        // 50 ms late: 50 × 192 zero bytes first
        byte[] padded = device.alignToTimestamp(packet, 1050);
        // 1050 − 1000 = 50 ms, and at 192 bytes per millisecond (48 kHz stereo 16-bit) that is
        // 9600 zero bytes before the packet's 4.
        assertEquals(9600 + 4, padded.length);
        assertArrayEquals(new byte[9600], java.util.Arrays.copyOf(padded, 9600));
        assertArrayEquals(packet, java.util.Arrays.copyOfRange(padded, 9600, padded.length));
        // only the first packet
        assertSame(packet, device.alignToTimestamp(packet, 1060));
    }

    @Test
    public void packetsBeforeTheStartOrWithoutOneAreDropped() {
        SwissRecordDevice device = new SwissRecordDevice();
        // A start of 0 means none is set, so the packet is dropped.
        SwissRecordDevice.startTimestamp = 0;
        assertNull(device.alignToTimestamp(new byte[4], 500));
        SwissRecordDevice.startTimestamp = 1000;
        assertNull(device.alignToTimestamp(new byte[4], 999));
        // An empty packet is dropped even after the start.
        assertNull(device.alignToTimestamp(new byte[0], 1001));
        // the first packet was before the start: nothing is padded later
        byte[] packet = new byte[4];
        assertSame(packet, device.alignToTimestamp(packet, 1001));
    }

    @Test
    public void aDelayOverTenSecondsIsNotPadded() {
        SwissRecordDevice device = new SwissRecordDevice();
        SwissRecordDevice.startTimestamp = 1000;
        byte[] packet = new byte[4];
        // 11001 − 1000 = 10001 ms, just over the ten-second cap, so the same array comes back
        // unpadded.
        assertSame(packet, device.alignToTimestamp(packet, 11001));
    }
}
