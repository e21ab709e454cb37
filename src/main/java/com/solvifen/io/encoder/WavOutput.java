/*
 * Writes 16-bit PCM straight into a WAV file after a 44-byte header. start writes the header with
 * zero sizes, write appends PCM and counts it, and stop seeks back to patch the RIFF and data
 * sizes from that count before closing.
 */
package com.solvifen.io.encoder;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * PCM in a canonical WAV file: a 44-byte header (RIFF, a 16-byte fmt chunk, data) whose sizes are
 * filled in at stop.
 */
public class WavOutput implements AudioOutput {
    private static final int HEADER_SIZE = 44;
    private RandomAccessFile file;
    private File path;
    private long bytesWritten;

    @Override
    public void start(Context context, int channels, int sampleRate, String channelMode) throws Exception {
        path = AudioOutput.newFile("wav");
        file = new RandomAccessFile(path, "rw");
        // An old file at the path is cut to nothing before the header goes in.
        file.setLength(0);
        file.write(header(channels, sampleRate, 0));
        bytesWritten = 0;
    }

    @Override
    public void write(byte[] pcm) throws Exception {
        file.write(pcm);
        bytesWritten += pcm.length;
    }

    @Override
    public void stop() throws IOException {
        if (file == null) {
            return;
        }
        try {
            file.seek(4);
            // The RIFF size counts everything after its first 8 bytes: one second of 48 kHz
            // stereo, 192000 bytes, gives 192036.
            file.write(littleEndian(HEADER_SIZE - 8 + bytesWritten));
            file.seek(40);
            file.write(littleEndian(bytesWritten));
        } finally {
            RandomAccessFile out = file;
            file = null;
            out.close();
        }
    }

    private static byte[] header(int channels, int sampleRate, long dataSize) {
        byte[] header = new byte[HEADER_SIZE];
        int blockAlign = channels * 2;
        put(header, 0, "RIFF");
        System.arraycopy(littleEndian(HEADER_SIZE - 8 + dataSize), 0, header, 4, 4);
        put(header, 8, "WAVE");
        put(header, 12, "fmt ");
        // Fields written as a single byte rely on the new array's zero high bytes, which holds for
        // little-endian values under 256.
        header[16] = 16;
        header[20] = 1; // PCM
        header[22] = (byte) channels;
        System.arraycopy(littleEndian(sampleRate), 0, header, 24, 4);
        // Byte rate is the sample rate times block align: 48 kHz stereo gives 48000 * 4 = 192000.
        System.arraycopy(littleEndian((long) sampleRate * blockAlign), 0, header, 28, 4);
        header[32] = (byte) blockAlign;
        header[34] = 16; // bits per sample
        put(header, 36, "data");
        System.arraycopy(littleEndian(dataSize), 0, header, 40, 4);
        return header;
    }

    private static void put(byte[] header, int offset, String tag) {
        for (int i = 0; i < 4; i++) {
            // Each tag character is taken as one byte, so tags are ASCII.
            header[offset + i] = (byte) tag.charAt(i);
        }
    }

    private static byte[] littleEndian(long value) {
        // Keeps only the low 32 bits, least significant byte first.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    @Override
    public String getName() {
        return path == null ? "" : path.getName();
    }

    @Override
    public String getPath() {
        return path == null ? "" : path.getPath();
    }

    @Override
    public long getBytesWritten() {
        return bytesWritten;
    }
}
