/*
 * The contract the readers here share: open a file by path, report its properties, seek by time,
 * read audio into a caller's buffer, and end reading with stop or close.
 */
package com.solvifen.audio.source;

import java.io.Closeable;
import java.io.IOException;

public interface AudioSource extends Closeable {
    boolean open(String path);

    String getFileName();

    @Override
    void close() throws IOException;

    long getFileSize();

    String getFilePath();

    String getFormat();

    String getMimeType();

    long getDuration();

    void seek(long readDuration) throws Exception;

    int getBitRate();

    int getChannels();

    int getSampleRate();

    int read(byte[] srcBuffer) throws Exception;

    void stop() throws IOException;
}
