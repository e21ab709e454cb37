/*
 * Works on interleaved little-endian signed PCM held in byte arrays: it gives per-channel peak
 * levels, splits 16-bit stereo into mono channels, mixes weighted channels and re-interleaves
 * them, so a stream can be split, processed per channel and rebuilt. muxVideo copies one video
 * track and one audio track into a new mp4 through MediaExtractor and MediaMuxer, and reports to a
 * MuxListener.
 */
package com.solvifen.alaya.audio.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Interleaved little-endian PCM helpers for the device's stereo stream, and the muxer that puts a
 * take's audio under its screen video.
 */
public class AudioUtils {
    /**
     * Codes passed to MuxListener.onError: a missing track, or any exception while muxing.
     */
    public static final int ERROR_NO_TRACK = 1;
    public static final int ERROR_MUX = 2;

    /**
     * Each channel's peak in dB over one step of the sample size, 0 for silence: 16-bit full scale
     * gives about 90.
     */
    public static int[] getPeakLevels(byte[] pcm, int bits, int channels) {
        int bytes = bits / 8;
        int frame = bytes * channels;
        int[] peaks = new int[channels];
        for (int i = 0; i + frame <= pcm.length; i += frame) {
            for (int c = 0; c < channels; c++) {
                int at = i + c * bytes;
                // In a little-endian sample the last byte is the signed high byte, so the value
                // keeps its sign, and the lower bytes are ORed in unsigned. For 16 bits, the bytes
                // 0x00 and 0x80 give -32768, whose absolute value is 32768.
                int value = pcm[at + bytes - 1];
                for (int b = bytes - 2; b >= 0; b--) {
                    value = (value << 8) | (pcm[at + b] & 0xFF);
                }
                peaks[c] = Math.max(peaks[c], Math.abs(value));
            }
        }
        int[] levels = new int[channels];
        for (int c = 0; c < channels; c++) {
            // Takes 20 times log10 of the peak: 32768 gives 90.3, rounded to 90. A peak of 1 also
            // gives 0. A trailing partial frame never counts.
            levels[c] = peaks[c] == 0 ? 0 : (int) Math.round(20 * Math.log10(peaks[c]));
        }
        return levels;
    }

    /**
     * 16-bit stereo into its left and right channels.
     */
    public static byte[][] splitChannels(byte[] pcm) {
        byte[][] channels = new byte[2][pcm.length / 2];
        // Each 4-byte frame holds the left sample in bytes 0-1 and the right in bytes 2-3, and
        // lands at index i/2. For example, the frame at i=4 fills bytes 2 and 3 of each channel. A
        // trailing partial frame leaves zeros.
        for (int i = 0; i + 3 < pcm.length; i += 4) {
            channels[0][i / 2] = pcm[i];
            channels[0][i / 2 + 1] = pcm[i + 1];
            channels[1][i / 2] = pcm[i + 2];
            channels[1][i / 2 + 1] = pcm[i + 3];
        }
        return channels;
    }

    /**
     * 16-bit mono channels summed with weights in percent ({50, 50} averages two), clamped to
     * 16 bits.
     */
    public static byte[] mixWeighted(byte[][] channels, float[] percent) {
        // The output length comes from the first channel, so every other channel must be at least
        // that long and percent must have an entry per channel.
        byte[] mix = new byte[channels[0].length];
        for (int i = 0; i + 1 < mix.length; i += 2) {
            float sum = 0;
            for (int c = 0; c < channels.length; c++) {
                sum += (short) ((channels[c][i] & 0xFF) | (channels[c][i + 1] << 8)) * percent[c] / 100f;
            }
            // Clamps before narrowing: 20000 and 20000 at {100, 100} sum to 40000 and become 32767
            // instead of wrapping.
            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sum)));
            mix[i] = (byte) sample;
            mix[i + 1] = (byte) (sample >> 8);
        }
        return mix;
    }

    /**
     * Two 16-bit mono channels into stereo, left first.
     */
    public static byte[] interleaveChannels(byte[] left, byte[] right) {
        // right must be at least as long as left. Sample i of each channel lands in the 4-byte
        // frame at 2i.
        byte[] pcm = new byte[left.length * 2];
        for (int i = 0; i + 1 < left.length; i += 2) {
            pcm[i * 2] = left[i];
            pcm[i * 2 + 1] = left[i + 1];
            pcm[i * 2 + 2] = right[i];
            pcm[i * 2 + 3] = right[i + 1];
        }
        return pcm;
    }

    /**
     * Writes the video track of videoPath and the audio track of audioPath into one mp4 at
     * outPath, on the calling thread. Progress is the share of the video copied, 0 to 1.
     */
    public static void muxVideo(String outPath, String audioPath, String videoPath, MuxListener listener) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            int videoTrack = selectTrack(video, "video/");
            int audioTrack = selectTrack(audio, "audio/");
            // Reports ERROR_NO_TRACK and names the file that lacks its track. The finally block
            // still releases both extractors.
            if (videoTrack < 0 || audioTrack < 0) {
                listener.onError(ERROR_NO_TRACK, "no " + (videoTrack < 0 ? "video track in " + videoPath : "audio track in " + audioPath));
                return;
            }
            MediaFormat videoFormat = video.getTrackFormat(videoTrack);
            // Without a duration, progress is never reported.
            long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION) ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outVideo = muxer.addTrack(videoFormat);
            int outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack));
            muxer.start();
            copySamples(video, muxer, outVideo, durationUs, listener);
            copySamples(audio, muxer, outAudio, 0, null);
            muxer.stop();
            listener.onFinished();
        } catch (Exception e) {
            // Any failure, including an unreadable source, becomes ERROR_MUX carrying the
            // exception's text.
            listener.onError(ERROR_MUX, e.toString());
        } finally {
            video.release();
            audio.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Selects the first track whose mime type starts with the prefix, so later reads come only
        // from that track. Returns -1 when none matches.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long durationUs, MuxListener listener) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int size;
        // readSampleData returns a negative size once the selected track has no more samples.
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            // MediaExtractor's sync flag has the value of MediaCodec's key-frame flag
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, buffer, info);
            if (listener != null && durationUs > 0) {
                // This is the share of the video already written, capped at 1. A sample at 2.5 s
                // of a 10 s video gives 0.25.
                listener.onProgress(Math.min(1.0, info.presentationTimeUs / (double) durationUs));
            }
            extractor.advance();
        }
    }

    /**
     * Callbacks run on the thread that called muxVideo. onFinished comes only after stop() returns
     * normally.
     */
    public interface MuxListener {
        void onFinished();

        void onProgress(double progress);

        void onError(int errorCode, String errorMsg);
    }
}
