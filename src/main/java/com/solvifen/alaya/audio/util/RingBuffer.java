package com.solvifen.alaya.audio.util;

/**
 * A byte FIFO of fixed capacity, safe between one writing and one reading thread. When a write
 * does not fit, the oldest bytes are dropped to make room; it never throws.
 */
public class RingBuffer {
    private final byte[] buffer;
    private int head;
    private int size;

    public RingBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void write(byte[] data, int length) {
        // only the newest capacity bytes of an oversized write can be kept
        int offset = Math.max(0, length - buffer.length);
        length -= offset;
        int overflow = size + length - buffer.length;
        if (overflow > 0) {
            head = (head + overflow) % buffer.length;
            size -= overflow;
        }
        int tail = (head + size) % buffer.length;
        int first = Math.min(length, buffer.length - tail);
        System.arraycopy(data, offset, buffer, tail, first);
        System.arraycopy(data, offset + first, buffer, 0, length - first);
        size += length;
    }

    /**
     * Takes up to length bytes, oldest first, and returns how many it took.
     */
    public synchronized int read(byte[] out, int length) {
        int count = Math.min(length, size);
        int first = Math.min(count, buffer.length - head);
        System.arraycopy(buffer, head, out, 0, first);
        System.arraycopy(buffer, 0, out, first, count - first);
        head = (head + count) % buffer.length;
        size -= count;
        return count;
    }

    public synchronized int available() {
        return size;
    }

    public synchronized void reset() {
        head = 0;
        size = 0;
    }
}
