package c.a.b;

/**
 * Checked exception carrying only a message; d extends it.
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
