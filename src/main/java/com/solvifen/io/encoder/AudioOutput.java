package com.solvifen.io.encoder;

import android.content.Context;

import com.solvifen.io.files.FileUtils;
import com.solvifen.util.DateUtils;
import com.torbelio.record.RecordConfig;

import java.io.File;
import java.io.IOException;

/**
 * A take's audio file: 16-bit interleaved PCM goes in, a WAV, AAC or MP3 file comes out.
 */
public interface AudioOutput {

    /**
     * Opens a new file named after the current time.
     */
    void start(Context context, int channels, int sampleRate, String channelMode) throws Exception;

    void write(byte[] pcm) throws Exception;

    /**
     * Flushes what is still pending and closes the file.
     */
    void stop() throws IOException;

    String getName();

    String getPath();

    /**
     * PCM bytes taken in so far.
     */
    long getBytesWritten();

    /**
     * "yyyyMMddHHmmss.ext" in the music directory; callers rely on the 14-digit base name.
     */
    static File newFile(String extension) {
        File file = new File(RecordConfig.getMusicDir(), DateUtils.getCurrentDateTimeWithFormat("yyyyMMddHHmmss") + "." + extension);
        FileUtils.createParentDirs(file);
        return file;
    }
}
