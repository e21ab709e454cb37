/*
 * Immutable record of an image's width, height, bits per pixel and byte order, fixed by the
 * constructor and read back through one getter each.
 */
package app.raster.common;

/**
 * An image's geometry and sample layout.
 */
public class ImageFormat {
    private final int width;
    private final int bitsPerPixel;
    private final int height;
    private final boolean bigEndian;

    /**
     * Argument order is width, bits per pixel, then height, so height comes third.
     */
    public ImageFormat(int width, int bitsPerPixel, int height, boolean interleaved, boolean bigEndian) {
        this.width = width;
        this.bitsPerPixel = bitsPerPixel;
        this.height = height;
        this.bigEndian = bigEndian;
    }

    public int getWidth() {
        return width;
    }

    public int getBitsPerPixel() {
        return bitsPerPixel;
    }

    public int getHeight() {
        return height;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }
}
