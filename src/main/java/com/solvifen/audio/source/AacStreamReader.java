/*
 * Decodes an AAC file of ADTS frames, read through a FileInputStream, with the stream decoder.
 * open checks the first header for the 0xFFF sync word and takes the sample rate and channel count
 * from it. It gets the duration from MediaPlayer and then opens a fresh stream at byte 0.
 * readFrame searches for the next 0xFFF1 sync, decodes that frame and then sleeps for about the
 * frame's share of the duration, so reading keeps pace with playback. read decodes from the
 * current position with no search, and seek converts a time into a byte count that skipFrames
 * walks through frame by frame.
 */
package com.solvifen.audio.source;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.solvifen.alaya.audio.util.MediaAudioInfo;
import com.solvifen.audio.media.codec.AacStreamDecoder;
import com.solvifen.player.impl.Task;
import com.solvifen.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads through a FileInputStream; a seek goes back to the start of the file and skips ahead from
 * there.
 */
public class AacStreamReader implements AudioSource {
    private MediaAudioInfo decoder;
    private FileInputStream stream;
    private long fileSize;
    private String filePath;
    private int sampleRate;
    private int bitRate;
    private int channels;
    private long duration;
    private String fileName;
    private int frameSize;
    private AacStreamDecoder parser;
    private byte[] header;
    private Task readCallback;

    /**
     * The decoder is initialised once, here. open later replaces the sample rate and channel
     * count, and bitRate stays 128000.
     */
    public AacStreamReader() {
        this.channels = 2;
        this.sampleRate = 48000;
        this.bitRate = 128000;
        this.parser = new AacStreamDecoder();
        this.parser.init();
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

    /**
     * Counts the frames passed over by skipFrames, summed across all seeks; it is only logged.
     */
    private int frameCount = 0;

    @Override
    public void seek(long readDuration) {
        if (duration <= 0) {
            return;
        }
        // A target at or past the end becomes 0, the start of the file.
        long readSize = readDuration * fileSize / duration;
        LogUtils.error("ReadFileAAC", "readDuration = "+readDuration);
        LogUtils.error("ReadFileAAC", "fileSize = "+fileSize);
        LogUtils.error("ReadFileAAC", "duration = "+duration);
        LogUtils.error("ReadFileAAC", "readSize = "+readSize);
        if (readSize >= fileSize){
            readSize = 0;
        }

        // The offset is skipped from the start of the file.
        try {
            if (stream != null) {
                // A FileInputStream shares its position with its channel, so this rewinds the
                // stream itself.
                stream.getChannel().position(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        skipFrames(readSize);
        LogUtils.error("ReadFileAAC", "frameCount = "+frameCount);
    }
    /**
     * Reads whole frames from the current position until their sizes add up to at least readSize,
     * so it stops on a frame boundary at or just past the target. End of stream, a bad size or an
     * exception stops it early.
     */
    private void skipFrames(long readSize){
        if (stream == null || readSize > fileSize){
            return;
        }
        long count = 0;
        while (count < readSize){
            try {
                int len;
                byte[] frame = new byte[0x1000];
                do {
                    // The sync word is sought in two-byte steps, and only 0xFF followed by 0xF1
                    // matches, which is an MPEG-4 header with no CRC.
                    len = stream.read(frame, 0, 2);
                    if (len < 0) {
                        return;
                    }
                } while ((frame[0] & 0xff) != 0xff || (frame[1] & 0xff) != 0xf1);

                len = stream.read(frame, 2, 5);
                if (len != -1) {
                    int size = ((frame[3] & 0x03) << 11) | ((frame[4] & 0xff) << 3) | ((frame[5] & 0xe0) >> 5);
                    if (size < 7 || size > frame.length) {
                        return;
                    }
                    len = stream.read(frame, 7, size - 7);
                    count+= size;
                }
                frameCount++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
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
        // An available() of zero or less counts as end of data, so the callback runs and null is
        // returned.
        if (stream == null || stream.available() <= 0) {
            if (readCallback != null) {
                readCallback.execute();
            }
            return null;
        }
        byte[] frame = new byte[0x1000];
        int len = 0;
        // Skip to the next ADTS sync word (0xFFF1)
        do {
            len = stream.read(frame, 0, 2);
            if (len < 0) {
                // End of stream during the search returns null without running the callback.
                return null;
            }
        } while ((frame[0] & 0xff) != 0xff || (frame[1] & 0xff) != 0xf1);


        len = stream.read(frame, 2, 5);
        if (len > 0) {
            // Sizes above 4096 would not fit in frame, so they are rejected.
            int size = ((frame[3] & 0x03) << 11) | ((frame[4] & 0xff) << 3) | ((frame[5] & 0xe0) >> 5);
            if (size < 7 || size > frame.length) {
                return null;
            }
            len = stream.read(frame, 7, size - 7);
            // Playback time covered by this frame, used to pace reading
            int t = (int) (size * duration / fileSize);
            // frame is replaced by the decoded output, so a null or empty result falls through and
            // returns null.
            frame = parser.decode(frame, size);
            if (frame != null && frame.length > 0) {
                // The sleep comes after decoding. A 371-byte frame of a 4800000-byte, 240000 ms
                // file gives 18 ms; a duration of 0 gives no delay.
                SystemClock.sleep(t);
                return frame;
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
        if (stream != null) {
            int size;
            length = stream.read(frame, 0, 7);
            if (length != -1) {
                size = ((frame[3] & 0x03) << 11) | ((frame[4] & 0xff) << 3) | ((frame[5] & 0xe0) >> 5);
                if (size < 7 || size > frame.length) {
                    return -1;
                }
                length = stream.read(frame, 7, size - 7);
                byte[] decoded = parser.decode(frame, size);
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
        if (stream != null) {
            stream.close();
            stream = null;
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
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream = null;
        }

        LogUtils.error("ReadFileAAC", "openFile");
        File file = new File(path);
        fileSize = file.length();
        if (fileSize < 128) {
            return false;
        }
        header = new byte[7];
        try {
            FileInputStream in = new FileInputStream(file);
            // A separate stream reads only the first header, and stream is opened afresh below, so
            // reading starts at byte 0.
            in.read(header, 0, header.length);
            int syncword = ((header[0] & 0xff) << 4) | ((header[1] >> 4) & 0xf);
            if (syncword != 0xfff) {
                in.close();
                return false;
            }
            // The 4-bit sampling index is mapped through the ADTS frequency table; a reserved
            // index is stored as the raw index.
            int sampleRate = (header[2] & 0x3c) >> 2;
            this.sampleRate = (sampleRate < ADTS_SAMPLE_RATES.length ? ADTS_SAMPLE_RATES[sampleRate] : sampleRate);
            // The 3-bit channel configuration is split across bytes 2 and 3. With bit 0 of byte 2
            // clear and 0x80 in byte 3, it gives 2.
            channels = ((header[2] & 0x01) << 2) | ((header[3] & 0xc0) >> 6);
            fileName = file.getName();
            // 0 if probing fails, in which case seek() does nothing.
            this.duration = probeDuration(file.getPath());
            in.close();
            header = null;
            stream = new FileInputStream(file);
            filePath = file.getPath();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            header = null;
        }
        return false;
    }

    /**
     * Indexed by the 4-bit ADTS sampling index, so indices 13 to 15 fall outside its 13 entries;
     * AacFileReader reads this table too.
     */
    static final int[] ADTS_SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    /**
     * Returns MediaPlayer's duration in milliseconds, or 0 after an IOException, and releases the
     * player in every case.
     */
    public static long probeDuration(String mUri) {
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mUri);
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return duration;
    }
}
