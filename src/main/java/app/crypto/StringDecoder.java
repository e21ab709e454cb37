package app.crypto;

import app.core.util.ByteCodec;
import app.core.util.SimpleCipher;
import app.core.util.TextUtil;

/**
 * Wraps SimpleCipher with one fixed key; decrypt also runs ByteCodec decoding on the result.
 */
public class StringDecoder {
    private String key = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    public StringDecoder() {
        // The key is used in its encoded form.
        key = ByteCodec.encode(key.getBytes(), 0);
    }

    /**
     * Returns the cipher output without the ByteCodec decoding step.
     */
    public String decryptRaw(String src) {
        return SimpleCipher.decrypt(key, src);
    }

    // Returns null when the decrypted text is empty or cannot be decoded.
    public String decrypt(String src) {
        String res = SimpleCipher.decrypt(key, src);
        if (TextUtil.isEmpty(res)) {
            return null;
        }

        try {
            // Bad input raises IllegalArgumentException, which maps to null like empty output.
            byte[] data = ByteCodec.decode(res, 0);
            // Uses the platform default charset.
            return new String(data);
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

}
