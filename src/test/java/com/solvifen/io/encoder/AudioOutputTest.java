/*
 * Robolectric tests that record a generated tone through the WAV, AAC and MP3 outputs and then
 * check the files. WAV is read back byte for byte, AAC frames go through the reader using a stub
 * encoder, and MP3 frame headers are walked by hand. The shared helper take drives start, chunked
 * writes and stop. It then checks the byte count, the name pattern and the path under the music
 * directory. The app config is initialized before each test because the helper reads the app
 * context and music directory from it.
 */
package com.solvifen.io.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.solvifen.audio.source.AacFileReader;
import com.solvifen.audio.source.WavFileReader;
import com.torbelio.record.RecordConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {
    /** one second of the device's 48 kHz stereo 16-bit PCM */
    private static final int SECOND = 192000;

    @Before
    public void initApp() {
        RecordConfig.init(RuntimeEnvironment.getApplication(), "key", "secret");
    }

    /** a 440 Hz tone, left and right apart */
    private static byte[] tone(int bytes) {
        byte[] pcm = new byte[bytes];
        // Steps one 4-byte stereo frame at a time, with i/4 as the frame index; a trailing partial
        // frame stays zero. Left peaks at 8000 and right is half of it.
        for (int i = 0; i + 3 < bytes; i += 4) {
            short left = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 4) / 48000.0));
            short right = (short) (left / 2);
            pcm[i] = (byte) left;
            pcm[i + 1] = (byte) (left >> 8);
            pcm[i + 2] = (byte) right;
            pcm[i + 3] = (byte) (right >> 8);
        }
        return pcm;
    }

    private static AudioOutput take(AudioOutput output, byte[] pcm) throws Exception {
        output.start(RecordConfig.getAppContext(), 2, 48000, "STEREO");
        // Writes in 4096-byte chunks with a shorter last one: one second, 192000 bytes, is 46 full
        // chunks plus one of 3584.
        for (int offset = 0; offset < pcm.length; offset += 4096) {
            byte[] chunk = new byte[Math.min(4096, pcm.length - offset)];
            System.arraycopy(pcm, offset, chunk, 0, chunk.length);
            output.write(chunk);
        }
        output.stop();
        assertEquals(pcm.length, output.getBytesWritten());
        // The name must be exactly fourteen digits followed by .wav, .aac or .mp3.
        assertTrue(output.getName().matches("\\d{14}\\.(wav|aac|mp3)"));
        assertEquals(new File(RecordConfig.getMusicDir(), output.getName()).getPath(), output.getPath());
        return output;
    }

    @Test
    public void wavReadsBackThePcmAndItsDuration() throws Exception {
        byte[] pcm = tone(SECOND);
        AudioOutput wav = take(new WavOutput(), pcm);

        WavFileReader reader = new WavFileReader();
        assertTrue(reader.open(wav.getPath()));
        assertEquals(2, reader.getChannels());
        assertEquals(48000, reader.getSampleRate());
        // 192000 bytes at 192000 bytes per second is 1000 ms.
        assertEquals(1000, reader.getDuration());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = reader.read(buffer)) > 0; ) {
            read.write(buffer, 0, n);
        }
        reader.close();
        assertArrayEquals(pcm, read.toByteArray());
    }

    @Test
    public void aacFramesAreFoundAndParsedByTheReader() throws Exception {
        // the host's encoder: one frame of 1024 stereo samples in, a shorter frame out
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            // The stub keeps one byte of every 16, so each 4096-byte input frame (1024 stereo
            // samples) becomes 256 bytes.
            while (in.remaining() >= 16) {
                out.put(in.get());
                in.position(in.position() + 15);
            }
        }));
        AudioOutput aac = take(new AacOutput(null), tone(4096 * 47));

        byte[] file = Files.readAllBytes(new File(aac.getPath()).toPath());
        // 47 frames, each a 7-byte header plus 256 bytes of stub output: 47 × 263 = 12361 bytes.
        assertEquals(47 * (7 + 256), file.length);
        AacFileReader reader = new AacFileReader();
        assertTrue(reader.open(aac.getPath()));
        assertEquals(48000, reader.getSampleRate());
        assertEquals(2, reader.getChannels());
        // 47 × 1024 samples at 48 kHz is 48128000 / 48000, which integer division turns from
        // 1002.67 into 1002 ms.
        assertEquals(47 * 1024 * 1000 / 48000, reader.getDuration());
        for (int frame = 0; frame < 47; frame++) {
            assertNotNull("frame " + frame, reader.readFrame());
        }
        // After the 47th frame the reader returns null.
        assertNull(reader.readFrame());
        reader.close();

        // a take at another rate: its frames are found too
        AudioOutput low = new AacOutput(null);
        low.start(RecordConfig.getAppContext(), 2, 32000, "STEREO");
        low.write(tone(4096 * 2));
        low.stop();
        assertTrue(reader.open(low.getPath()));
        assertEquals(32000, reader.getSampleRate());
        assertNotNull(reader.readFrame());
        reader.close();
    }

    @Test
    public void mp3IsAChainOfMpegLayer3Frames() throws Exception {
        AudioOutput mp3 = take(new Mp3Output(), tone(SECOND));

        byte[] file = Files.readAllBytes(new File(mp3.getPath()).toPath());
        int frames = 0;
        int offset = 0;
        while (offset + 4 <= file.length) {
            // sync, MPEG-1 Layer III, 128 kbit/s, 48 kHz
            assertEquals("frame " + frames, 0xFF, file[offset] & 0xFF);
            // The 0xFE mask ignores the protection bit, so frames with or without a CRC pass. The
            // 0xFC mask on the next byte ignores the padding and private bits.
            assertEquals(0xFA, file[offset + 1] & 0xFE);
            assertEquals(0x94, file[offset + 2] & 0xFC);
            int padding = (file[offset + 2] >> 1) & 1;
            // Frame length is 144 × bitrate / sample rate: 144 × 128000 / 48000 = 384 bytes, plus
            // one when the padding bit is set.
            offset += 144 * 128000 / 48000 + padding;
            frames++;
        }
        // The walk must land exactly on the file's end, so no bytes may trail the last frame.
        assertEquals(file.length, offset);
        // every 1152 samples of the second, plus the encoder's delay and flush
        assertTrue(frames + " frames", frames >= 48000 / 1152 && frames <= 48000 / 1152 + 4);
    }
}
