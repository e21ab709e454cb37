/*
 * Checks the device frame rules with JUnit: ByteChecksum over whole frames and over sub-ranges,
 * the byte layout CommandEncoderImpl produces for a setting and for a firmware chunk, and how
 * VersionComparator orders versions. Frames are built with the bytes helper and compared byte by
 * byte at fixed offsets, so any shift in the encoder's layout fails one of these offsets.
 */
package com.solvifen.swiss.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.core.util.VersionComparator;
import com.solvifen.swiss.sdk.bluetooth.protocol.CommandEncoderImpl;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;

import org.junit.Test;

public class FrameRulesTest {

    /**
     * Narrows each int to a byte, so values above 0x7F such as 0xFF can be written as plain hex
     * literals.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void checksumsMatchTheFixedFrames() {
        // The two-argument form takes a length from offset 0. The three-argument form at the stop
        // frame takes a start and an end that is not included, here bytes 9 through 20.
        assertEquals((byte) 0x4B, ByteChecksum.calculate(bytes(0xFF, 0x5A, 0, 0x1B, 0x40, 0, 0, 1), 8));
        assertEquals((byte) 0x0B, ByteChecksum.calculate(bytes(0xFF, 0x5A, 0, 0x16, 0x40, 0x59, 0xEC, 1), 8));
        byte[] stop = bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0x40, 0x40, 0, 0x0C, 0xEA, 1, 0, 6, 0, 0, 0, 0x2F);
        assertEquals((byte) 0x54, ByteChecksum.calculate(stop, 9, 21));
    }

    @Test
    public void aSettingGoesAsAKeyValuePairInAChecksummedFrame() {
        CommandEncoderImpl encoder = new CommandEncoderImpl();
        // Both encodes use key 26 and value 0x0C03, so only the counter byte may differ between
        // them.
        byte[] first = encoder.encode(26, 0x0C03);
        byte[] second = encoder.encode(26, 0x0C03);
        assertEquals(24, first.length);
        assertArrayEquals(bytes(0xFF, 0x5A, 0, 24, 0x40), java.util.Arrays.copyOf(first, 5));
        // Byte 5 goes up by one per encode, and the mask lets the check hold when it wraps from
        // 0xFF to 0.
        assertEquals((first[5] + 1) & 0xFF, second[5] & 0xFF);
        // command header: 53 53, payload length + 6, the extended-parameter code
        assertArrayEquals(bytes(0, 0, 0x53, 0x53, 0, 12, 0, 12), java.util.Arrays.copyOfRange(first, 9, 17));
        // Key 26 and value 0x0C03 follow the 0, 6 pair as two big-endian 16-bit words.
        assertArrayEquals(bytes(0, 6, 0, 26, 0x0C, 0x03), java.util.Arrays.copyOfRange(first, 17, 23));
        // Each region, the header 0..8 and the command 9..23, checks to zero once its own checksum
        // byte is included.
        assertEquals(0, ByteChecksum.calculate(first, 0, 9));
        assertEquals(0, ByteChecksum.calculate(first, 9, 24));
        // firmware data goes as its raw bytes under its own code
        byte[] chunk = encoder.encode(1, bytes(1, 2, 3));
        // Byte 16 carries the code, 1 here, and the three data bytes follow unchanged.
        assertEquals(1, chunk[16]);
        assertArrayEquals(bytes(1, 2, 3), java.util.Arrays.copyOfRange(chunk, 17, 20));
    }

    @Test
    public void versionsCompareByNumberNotByText() {
        // Segments compare as numbers, so 10 beats 9, and a missing segment behaves as 0, which
        // makes 0.4.26 equal to 0.4.26.0.
        assertTrue(VersionComparator.compare("0.4.10", "0.4.9") > 0);
        assertTrue(VersionComparator.compare("0.4.26", "0.4.26.0") == 0);
        assertTrue(VersionComparator.compare("0", "0.4.9") < 0);
    }
}
