package c.a.b;

/**
 * Subclass of JCodecException, so handlers catching JCodecException also catch it.
 */
public class UnsupportedFormatException extends JCodecException {
    public UnsupportedFormatException(String message) {
        super(message);
    }
}
