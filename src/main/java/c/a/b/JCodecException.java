package c.a.b;

/**
 * Checked exception carrying only a message; UnsupportedFormatException extends it.
 */
public class JCodecException extends Exception {
    public JCodecException(String message) {
        super(message);
    }
}
