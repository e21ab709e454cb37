package app.cache;

/**
 * Receives the outcome of readValueAsync as a status code and response text.
 */
public interface ResultCallback {
    void onResult(int code, String response);
}
