/*
 * Reads an AAC file made of ADTS frames through a RandomAccessFile and returns decoded audio one
 * frame at a time. open gets the sample rate, channel count and duration from the parser before it
 * opens the file. readFrame uses that sample rate to find frames, while read decodes whatever
 * frame starts at the current file position. seek maps a time to a byte offset in proportion to
 * file size. Reaching the end in readFrame or seek runs the read callback, stop closes the file,
 * and close also stops and releases the parser.
 */
package com.solvifen.audio.source;

import android.media.MediaPlayer;

import com.solvifen.alaya.audio.util.MediaAudioInfo;
import com.solvifen.audio.media.codec.AacEncoder;
import com.solvifen.player.impl.Task;
import com.solvifen.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AacFileReader implements AudioSource {
    private MediaAudioInfo decoder;
    private RandomAccessFile file;
    private long fileSize;
    private String filePath;
    private int sampleRate;
    private int bitRate;
    private int channels;
    private long duration;
    private String fileName;
    private int frameSize;
    private AacEncoder parser;
    private byte[] header;
    /**
     * Run when readFrame reaches end of file or when seek targets an offset at or past the end; it
     * may be null.
     */
    private Task readCallback;

    /**
     * These defaults hold until open replaces the sample rate and channel count; bitRate keeps
     * 128000, because nothing in this class assigns it again.
     */
    public AacFileReader(){
        this.channels = 2;
        this.sampleRate = 48000;
        this.bitRate = 128000;
        this.parser = new AacEncoder();
        this.duration = 0;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void close() throws IOException {
        stop();
        if (parser != null) {
            parser.stop();
            parser.release();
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
        return "AAC";
    }

    @Override
    public String getMimeType() {
        return "audio/aac";
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void seek(long readDuration) {

        // The byte offset is proportional to time, so 30000 ms of a 240000 ms, 4800000-byte file
        // gives 600000. The offset counts from the start of the file and may land inside a frame;
        // readFrame's sync scan moves past that.
        long readSize = readDuration * fileSize / duration;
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
        return bitRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    public byte[] readFrame() throws Exception {
        if (file == null) {
            return null;
        }
        // The buffer is 1024 bytes, which holds the 7-byte header plus any payload, because sizes
        // above 1000 are rejected below.
        byte[] frame = new byte[1024];
        // The lock is the class object, so the sync scans of all instances run one at a time. The
        // header and payload reads that follow this block run outside the lock.
        synchronized (AacFileReader.class) {
            boolean found = false;
            boolean isEnd = false;
            // Scan byte by byte for an ADTS sync word followed by the expected sample rate byte
            while (!found) {
                // A byte that fails a check is dropped, and scanning resumes at the next unread
                // byte.
                int len = file.read(frame, 0, 1);
                if (len == 1 && (frame[0] & 0xff) == 0xff) {
                    len = file.read(frame, 1, 1);
                    if (len == 1 && (frame[1] & 0xf0) == 0xf0) {
                        // The third header byte: AAC LC (0x40) and the ADTS index of sampleRate.
                        len = file.read(frame, 2, 1);
                        // For example, a third byte of 0x4C gives index 3, which is 48000 in the
                        // table, and 0x4C & 0xC3 is 0x40, so it matches when sampleRate is 48000.
                        int rateIndex = (frame[2] & 0x3c) >> 2;
                        if (len == 1 && (frame[2] & 0xc3) == 0x40 && rateIndex < AacStreamReader.ADTS_SAMPLE_RATES.length
                                && AacStreamReader.ADTS_SAMPLE_RATES[rateIndex] == this.sampleRate) {
                            found = true;
                        }
                        else if (len < 0) {
                            isEnd = true;
                        }
                    }
                    else if (len < 0) {
                        isEnd = true;
                    }
                }
                else if (len < 0) {
                    isEnd = true;
                }
                if (isEnd) {
                    if (readCallback != null) {
                        readCallback.execute();
                    }
                    return null;
                }
            }
        }

        int len = file.read(frame, 3, 4);
        if (len > 0) {
            // For example, header bytes 0x00, 0x2E and 0x7F give 46 << 3 plus 3, which is 371.
            int size = ((frame[3] & 0x03) << 11) | (frame[4] << 3) | ((frame[5] & 0xe0) >> 5);
            // Each rejection returns null without running the callback.
            if (size < 7 || size > 1000) {
                return null;
            }
            len = file.read(frame, 7, size - 7);
            if (len > 0) {
                // A null or empty result from the parser gives null, but the file position has
                // already moved past this frame.
                byte[] decoded = parser.process(frame, size);
                if (decoded != null && decoded.length > 0) {
                    return decoded;
                }
            }
        }
        return null;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int read(byte[] srcBuffer) throws Exception {
        int length = -1;
        byte[] frame = new byte[0x1000];
        if (file != null) {
            int size;
            length = file.read(frame, 0, 7);
            if (length != -1) {
                // 13-bit ADTS frame length, header included
                size = ((frame[3] & 0x03) << 11) | ((frame[4] & 0xff) << 3) | ((frame[5] & 0xe0) >> 5);
                if (size < 7 || size > frame.length) {
                    return -1;
                }
                length = file.read(frame, 7, size - 7);
                byte[] decoded = parser.process(frame, size);
                if (decoded == null) {
                    return -1;
                }
                length = Math.min(decoded.length, srcBuffer.length);
                System.arraycopy(decoded, 0, srcBuffer, 0, length);
            }
        }
        return length;
    }

    @Override
    public void stop() throws IOException {
        LogUtils.error("ReadFileAAC", "stop");
        if (file != null) {
            file.close();
            file = null;
        }
        if (decoder != null) {
            decoder = null;
        }
    }

    public void setReadCallback(Task readCallback) {
        this.readCallback = readCallback;
    }

    @Override
    public boolean open(String path) {
        LogUtils.error("ReadFileAAC", "openFile");
        File file = new File(path);
        fileSize = file.length();
        if (fileSize < 128) {
            return false;
        }
        try {
            parser.prepare(path);
            this.sampleRate = parser.getSampleRate();
            this.channels = parser.getChannels();
            this.duration = parser.getDuration();
            this.file = new RandomAccessFile(file, "r");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Asks Android's MediaPlayer for the duration in milliseconds. Only an IOException is caught,
     * and it yields 0; the player is released in every case.
     */
    public static long probeDuration(String mUri ){
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mUri);
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            player.release();
        }
        return duration;
    }

    /**
     * Replaces the duration taken in open, which seek divides by; a null argument throws on
     * unboxing.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
