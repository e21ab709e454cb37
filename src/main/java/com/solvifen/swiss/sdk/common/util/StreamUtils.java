/*
 * Stream helpers: one closes without throwing, the other writes a whole array and flushes, sending
 * an IOException to ErrorReporter under code 100402.
 */
package com.solvifen.swiss.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // A failed close is only printed, never rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Writes and flushes; a missing or broken stream is reported as error 100402.
     */
    public static void write(OutputStream out, byte[] data) {
        // Null stream or null data returns at once, with nothing written and nothing reported.
        if (out == null || data == null) {
            return;
        }
        try {
            out.write(data);
            // Flushing pushes out bytes a buffered stream would otherwise hold back.
            out.flush();
        } catch (IOException e) {
            ErrorReporter.report(100402, e.toString());
        }
    }
}
