package app.raster.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtils {

    /**
     * Through Buffer, so the call links on every Java version.
     */
    public static void setPosition(ByteBuffer buffer, int position) {
        ((Buffer) buffer).position(position);
    }
}
