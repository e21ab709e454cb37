/*
 * Decodes a tile's stored bytes in one static call, inflating zlib-wrapped "deflate" data into a
 * new heap buffer.
 */
package app.raster.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes a tile's stored bytes: "deflate" is inflated, anything else is stored as it is.
 */
public class TileDecoder {

    public static ByteBuffer decode(ByteBuffer data, String encoding) throws IOException {
        // A tile with no data decodes to an empty buffer rather than failing.
        if (data == null) {
            return ByteBuffer.allocate(0);
        }
        if (!"deflate".equals(encoding)) {
            // A null or any other encoding returns the caller's buffer itself, with its position
            // untouched.
            return data;
        }
        byte[] input = new byte[data.remaining()];
        data.get(input);
        Inflater inflater = new Inflater();
        inflater.setInput(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Truncated input ends the loop with whatever was inflated so far instead of
                // spinning forever.
                if (count == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            // Releases the inflater's native memory even when inflation throws.
            inflater.end();
        }
        return ByteBuffer.wrap(out.toByteArray());
    }
}
