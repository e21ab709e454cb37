/*
 * Encodes 16-bit PCM to AAC-LC with a MediaCodec encoder and writes each encoded frame behind its
 * own 7-byte ADTS header. start picks the file, finds the rate's ADTS index and starts the codec.
 * write feeds the PCM in frame-sized pieces and drains finished frames after each attempt. stop
 * queues end of stream, waits for the last frames, then releases the codec and closes the file.
 * bytesWritten counts the PCM taken in and sets each input's timestamp.
 */
package com.solvifen.io.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * PCM encoded by the platform's AAC-LC encoder into an ADTS stream: every frame gets its own
 * 7-byte header (sync 0xFFF1, no CRC), as the AAC readers and players scan for it.
 */
public class AacOutput implements AudioOutput {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    private static final int BIT_RATE = 128000;
    private static final long TIMEOUT_US = 10000;
    /**
     * At end of stream, drain waits up to this many 10 ms polls, about one second, for the last
     * frame.
     */
    private static final int END_OF_STREAM_TRIES = 100;

    private final String requestedPath;
    private File path;
    private FileOutputStream out;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int channels;
    private int sampleRate;
    private int rateIndex;
    private long bytesWritten;

    /**
     * @param path the file to write, or null for a new "yyyyMMddHHmmss.aac" in the music directory
     */
    public AacOutput(String path) {
        this.requestedPath = path;
    }

    @Override
    public void start(Context context, int channels, int sampleRate, String channelMode) throws Exception {
        this.channels = channels;
        this.sampleRate = sampleRate;
        rateIndex = 0;
        // The rate must be one of the table's, and its position becomes the header index: 44100
        // gives 4. Any other rate runs past the end of the table and the array access throws.
        while (SAMPLE_RATES[rateIndex] != sampleRate) {
            rateIndex++;
        }
        path = requestedPath == null ? AudioOutput.newFile("aac") : new File(requestedPath);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        out = new FileOutputStream(path);
        bytesWritten = 0;
    }

    @Override
    public void write(byte[] pcm) throws Exception {
        int offset = 0;
        while (offset < pcm.length) {
            // With no free input buffer the loop tries again; draining after every try frees the
            // codec's output so it can take more input.
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                // at most one AAC frame of samples (1024 a channel) a buffer, so that even an
                // encoder that passes its input through keeps each frame within ADTS's 13-bit length
                int size = Math.min(Math.min(input.remaining(), 1024 * channels * 2), pcm.length - offset);
                input.put(pcm, offset, size);
                // The timestamp comes from the PCM queued before this piece.
                codec.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
                offset += size;
                bytesWritten += size;
            }
            drain(false);
        }
    }

    @Override
    public void stop() throws IOException {
        if (codec == null) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // This is an empty buffer carrying only the end-of-stream flag. If none frees
                // within 10 ms, the codec is stopped without its last frames.
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
        } finally {
            // This runs even when draining throws, so the codec is still released and the file
            // closed.
            codec.stop();
            codec.release();
            codec = null;
            out.close();
        }
    }

    private long presentationTimeUs() {
        // Converts bytes to microseconds: 96000 bytes of 48 kHz stereo give 96000 * 1000000 /
        // 192000 = 500000.
        return bytesWritten * 1000000L / ((long) sampleRate * channels * 2);
    }

    /**
     * Writes every frame the encoder has ready; at the end of the stream waits for its last one.
     */
    private void drain(boolean endOfStream) throws IOException {
        int tries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream, the first empty poll returns, so write never waits on
                // output.
                if (!endOfStream || ++tries >= END_OF_STREAM_TRIES) {
                    return;
                }
            } else if (index >= 0) {
                // Codec-config data is not written, because the ADTS header carries the profile,
                // rate and channels instead.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    byte[] frame = new byte[7 + info.size];
                    output.position(info.offset);
                    output.get(frame, 7, info.size);
                    writeAdtsHeader(frame);
                    out.write(frame);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void writeAdtsHeader(byte[] frame) {
        int length = frame.length;
        // ADTS stores the object type minus one, so LC (2) becomes 1.
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((profile << 6) | (rateIndex << 2) | (channels >> 2));
        // The length counts the header too. A 371-byte payload gives 378, so byte 3 gets 0, byte 4
        // gets 378 >> 3 = 47, and byte 5 gets (378 & 7) << 5 | 0x1F = 0x5F.
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        // The low 5 bits here and the top 6 bits of byte 6 set buffer fullness to 0x7FF; the last
        // two bits of byte 6 being zero mean one raw data block.
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }

    @Override
    public String getName() {
        // Empty until start has chosen a file.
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
