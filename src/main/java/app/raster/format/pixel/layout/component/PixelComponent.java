package app.raster.format.pixel.layout.component;

/**
 * One component of a pixel, such as a colour channel or alpha.
 */
public class PixelComponent {
}
