package app.raster.stream;

import java.nio.ByteBuffer;

/**
 * One stored tile of a raster stream: its number, where its decoded bytes start in the stream,
 * and its stored bytes with their encoding.
 */
public class Tile {
    private final int index;
    private final long offset;
    private final ByteBuffer data;
    private final String encoding;

    public Tile(int index, long offset, ByteBuffer data, String encoding) {
        this.index = index;
        this.offset = offset;
        this.data = data;
        this.encoding = encoding;
    }

    public int getIndex() {
        return index;
    }

    public long getOffset() {
        return offset;
    }

    public ByteBuffer getData() {
        return data;
    }

    public String getEncoding() {
        return encoding;
    }
}
