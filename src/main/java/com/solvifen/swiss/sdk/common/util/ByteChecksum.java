package com.solvifen.swiss.sdk.common.util;

/**
 * The frame checksum (the two's complement of the byte sum, so a checked range sums to zero) and
 * the big-endian numbers of the frames and the firmware file.
 */
public class ByteChecksum {

    /**
     * Over bytes 0 to end - 1.
     */
    public static byte calculate(byte[] data, int end) {
        return calculate(data, 0, end);
    }

    /**
     * Over bytes from to end - 1.
     */
    public static byte calculate(byte[] data, int from, int end) {
        int sum = 0;
        for (int i = from; i < end; i++) {
            sum += data[i];
        }
        return (byte) -sum;
    }

    /**
     * The big-endian number in bytes from to last, both included.
     */
    public static long toLong(byte[] data, int from, int last) {
        long value = 0;
        for (int i = from; i <= last; i++) {
            value = value << 8 | (data[i] & 0xFF);
        }
        return value;
    }

    public static int readLength(byte[] data, int from, int last) {
        return (int) toLong(data, from, last);
    }

    /**
     * The firmware file's 20-byte header as the uploader reads it: it holds the body's length in
     * bytes 0 to 3.
     */
    public static byte[] convert(byte[] header) {
        return header;
    }
}
