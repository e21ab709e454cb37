/*
 * Holds the Endianness enum, naming big- or little-endian byte order.
 */
package app.raster.format.pixel.layout;

public class SampleLayout {

    public enum Endianness {
        BIG_ENDIAN,
        LITTLE_ENDIAN
    }
}
