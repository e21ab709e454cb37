/*
 * Encodes 16-bit PCM to MP3 with jump3r's LameEncoder into a new file named after the time. start
 * builds the encoder and an output buffer sized by it, which is reused. write encodes in pieces of
 * the encoder's size and appends each result, and stop flushes the encoder's remaining frames and
 * closes both.
 */
package com.solvifen.io.encoder;

import android.content.Context;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/**
 * PCM encoded to MP3 at 128 kbit/s by jump3r, LAME's Java port.
 */
public class Mp3Output implements AudioOutput {
    private static final int BIT_RATE_KBPS = 128;
    private LameEncoder encoder;
    private FileOutputStream out;
    private File path;
    private byte[] mp3Buffer;
    private long bytesWritten;

    /**
     * The channel mode "STEREO" keeps the channels apart; any other lets the encoder choose.
     */
    @Override
    public void start(Context context, int channels, int sampleRate, String channelMode) throws Exception {
        // Signed little-endian 16-bit PCM at the given rate and channel count.
        AudioFormat pcm = new AudioFormat(sampleRate, 16, channels, true, false);
        int mode = "STEREO".equals(channelMode) ? LameEncoder.CHANNEL_MODE_STEREO : LameEncoder.CHANNEL_MODE_AUTO;
        // The final false turns off variable bit rate, so frames stay at BIT_RATE_KBPS.
        encoder = new LameEncoder(pcm, BIT_RATE_KBPS, mode, LameEncoder.QUALITY_MIDDLE, false);
        mp3Buffer = new byte[encoder.getMP3BufferSize()];
        path = AudioOutput.newFile("mp3");
        out = new FileOutputStream(path);
        bytesWritten = 0;
    }

    @Override
    public void write(byte[] pcm) throws Exception {
        int chunk = encoder.getPCMBufferSize();
        // No piece is larger than the encoder's PCM buffer size, so each result fits mp3Buffer; a
        // shorter last piece is encoded as it is.
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            int length = Math.min(chunk, pcm.length - offset);
            out.write(mp3Buffer, 0, encoder.encodeBuffer(pcm, offset, length, mp3Buffer));
            // Counts the PCM taken in, not the MP3 bytes written.
            bytesWritten += length;
        }
    }

    @Override
    public void stop() throws IOException {
        if (encoder == null) {
            return;
        }
        try {
            // encodeFinish returns the frames the encoder still holds; closing runs even if this
            // write fails.
            out.write(mp3Buffer, 0, encoder.encodeFinish(mp3Buffer));
        } finally {
            encoder.close();
            encoder = null;
            out.close();
        }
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
