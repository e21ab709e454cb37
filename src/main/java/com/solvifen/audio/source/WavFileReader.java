/*
 * Reads PCM samples from a WAV file through a RandomAccessFile. open checks the fixed 44-byte
 * header, takes the channel count and sample rate from it, and leaves the file pointer just after
 * it, so read returns raw sample bytes straight from the file. seek moves the pointer in
 * proportion to time, and reaching the end in read or seek runs the read callback.
 */
package com.solvifen.audio.source;

import com.solvifen.player.impl.Task;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileReader implements AudioSource {
    private RandomAccessFile file;
    private long fileSize;
    private String filePath;
    private int sampleRate;
    private int dataSize;
    private long duration;
    private String fileName;
    private int channels;
    private byte[] header;
    private Task readCallback;

    public WavFileReader() {
    }

    public void setReadCallback(Task readCallback) {
        this.readCallback = readCallback;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFormat() {
        return "WAV";
    }

    @Override
    public String getMimeType() {
        return "audio/wav";
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void seek(long readDuration) throws Exception {
        // For example, 5000 ms of a 10000 ms, 1000046-byte file gives 500023, which is raised to
        // 500024. The offset counts from byte 0, with the header included.
        long readSize = readDuration * fileSize / duration;
        // Align to a 4-byte sample frame boundary
        while (readSize % 4 != 0) {
            readSize++;
        }
        if (readSize >= fileSize) {
            if (readCallback != null) {
                readCallback.execute();
            }
            return;
        }
        if (file == null) {
            return;
        }
        try {
            file.seek(readSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getBitRate() {
        // No bit rate is derived for WAV, so this returns 0.
        return 0;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int read(byte[] srcBuffer) throws Exception {
        int length = -1;
        if (file != null && srcBuffer != null) {
            // Returns raw bytes with no decoding. The count can be less than srcBuffer.length near
            // the end. A null buffer or a closed file also gives -1, which runs the callback.
            length = file.read(srcBuffer, 0, srcBuffer.length);
        }

        if (length < 0) {
            if (readCallback != null) {
                readCallback.execute();
            }
        }
        return length;
    }

    @Override
    public void stop() throws IOException {
        // Same as close: the file is closed and the field is cleared.
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public boolean open(String path) {
        File file = new File(path);
        fileSize = file.length();
        if (fileSize < 128) {
            return false;
        }
        header = new byte[0x2c];
        filePath = file.getPath();
        try {
            close();
            this.file = new RandomAccessFile(file, "r");
            this.file.read(header, 0, header.length);
            if (header[0] != 'R'
                    || header[1] != 'I'
                    || header[2] != 'F'
                    || header[3] != 'F'
                    || header[8] != 'W'
                    || header[9] != 'A'
                    || header[10] != 'V'
                    || header[11] != 'E') {
                close();
                return false;
            }
            // Only uncompressed PCM is supported
            int audioFormat = (header[20] & 0xff) | ((header[21] & 0xff) << 8);
            if (audioFormat != 1) {
                close();
                return false;
            }
            channels = (header[22] & 0xff) | ((header[23] & 0xff) << 8);
            sampleRate = (header[24] & 0xff) | ((header[25] & 0xff) << 8) |
                    ((header[26] & 0xff) << 16) | ((header[27] & 0xff) << 24);
            dataSize = (header[40] & 0xff) | ((header[41] & 0xff) << 8)
                    | ((header[42] & 0xff) << 16) | ((header[43] & 0xff) << 24);
            // Duration in milliseconds comes from the whole file size at 2 bytes per sample. For
            // example, 1764044 bytes at 44100 Hz stereo is 1764044 / 176400, about 10.0003 s,
            // which gives 10000.
            duration = (long) (((float) fileSize / (float) (sampleRate * channels * 2.0)) * 1000.0f);
            header = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.file = null;
        }
        header = null;
        return false;
    }
}
