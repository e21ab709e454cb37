package c.a.b;

/**
 * Subclass of b_2, so handlers catching b_2 also catch it.
 */
public class d extends b_2 {
    public d(String message) {
        super(message);
    }
}
