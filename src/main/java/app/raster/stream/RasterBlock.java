/*
 * Extends a named chunk with raster geometry: bytes per pixel, width, height, byte order, a
 * compressed flag and pixel components. One constructor takes these values directly, and the other
 * derives them from an image format header. toImage builds a header back from them, so the two
 * forms convert in both directions.
 */
package app.raster.stream;

import app.raster.format.pixel.layout.SampleLayout;

import java.nio.ByteBuffer;

public class RasterBlock extends NamedChunk {
    private int bytesPerPixel;
    private int width;
    private int height;
    private SampleLayout.Endianness byteOrder;
    private boolean compressed;
    private app.raster.format.pixel.layout.component.PixelComponent[] components;

    public RasterBlock(String name, int bytesPerPixel, int height, int width, SampleLayout.Endianness byteOrder, boolean compressed, app.raster.format.pixel.layout.component.PixelComponent[] components, ByteBuffer buffer) {
        super(name, buffer);
        this.bytesPerPixel = bytesPerPixel;
        this.height = height;
        this.width = width;
        this.byteOrder = byteOrder;
        this.compressed = compressed;
        this.components = components;
    }

    public RasterBlock(String name, ByteBuffer buffer, app.raster.common.ImageFormat header, boolean compressed, app.raster.format.pixel.layout.component.PixelComponent[] components) {
        super(name, buffer);
        // Bits are shifted down to whole bytes, so 32 bits per pixel gives 4 and 12 gives 1.
        this.bytesPerPixel = header.getBitsPerPixel() >> 3;
        this.height = header.getHeight();
        this.width = header.getWidth();
        this.byteOrder = header.isBigEndian() ? SampleLayout.Endianness.BIG_ENDIAN : SampleLayout.Endianness.LITTLE_ENDIAN;
        this.compressed = compressed;
        this.components = components;
    }

    public int getHeight() {
        return this.height;
    }

    public app.raster.format.pixel.layout.component.PixelComponent[] getComponents() {
        return this.components;
    }

    /**
     * Uncompressed size of the whole image: for example, 4 bytes per pixel over 100 by 50 pixels
     * gives 20000.
     */
    public int getByteLength() {
        return this.bytesPerPixel * this.width * this.height;
    }

    public SampleLayout.Endianness getByteOrder() {
        return this.byteOrder;
    }

    public int getBytesPerPixel() {
        return this.bytesPerPixel;
    }

    public int getWidth() {
        return this.width;
    }

    public app.raster.common.ImageFormat toImage() {
        // Bytes per pixel are shifted back to bits, and only BIG_ENDIAN maps to a true big-endian
        // flag.
        return new app.raster.common.ImageFormat(this.width, this.bytesPerPixel << 3, this.height, true, this.byteOrder == SampleLayout.Endianness.BIG_ENDIAN);
    }

    public boolean isCompressed() {
        return this.compressed;
    }
}
