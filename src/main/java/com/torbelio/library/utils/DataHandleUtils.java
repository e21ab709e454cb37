/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, taking the key and
 * IV from a native library. encrypt turns UTF-8 text into Base64 and then passes it through the
 * native hanleCipherText in encrypt mode. decrypt runs that native step in reverse, then
 * Base64-decodes and deciphers. Empty input to either returns null, and each call builds a fresh
 * cipher.
 */
package com.torbelio.library.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DataHandleUtils {
    static {
        // Loads the native code behind getSecretKey, getSecretIv and hanleCipherText; if the
        // library cannot be found, the class fails to initialise.
        System.loadLibrary("jni-datahandle");
    }

    private static final String keyText = "123456789012345678901234";
    private static final String ivText = "01234567"; // 加密偏移量
    private static final String charsetName = "utf-8"; // 解密字符串时的字符集

    public native static String getSecretKey();

    public native static String getSecretIv();

    public native static String hanleCipherText(String cipherText, boolean encrypt);

    /**
     * 解密字符串
     *
     * @param encryptText 加密的字符串
     * @return 解密后的字符串
     * @throws Exception
     */
    public static String decrypt(String encryptText) throws Exception {
        if (encryptText.isEmpty()) return null;

        // DESedeKeySpec uses the first 24 bytes of the key and throws if there are fewer; getBytes
        // uses the platform default charset.
        DESedeKeySpec desKeySpec = new DESedeKeySpec(getSecretKey().getBytes());

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // Triple DES in CBC mode needs an 8-byte IV; any other length makes init throw.
        IvParameterSpec iv = new IvParameterSpec(getSecretIv().getBytes());
        cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
        // Reverses the native step applied at the end of encrypt; a null result is returned to the
        // caller as null.
        String cipherText = hanleCipherText(encryptText, false);
        if (cipherText == null) return null;
        byte[] decryptedData = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decryptedData, charsetName);
    }

    /**
     * 加密字符串
     *
     * @param text 需要加密的字符串
     * @return 加密后的字符串
     * @throws Exception
     */
    public static String encrypt(String text) throws Exception {
        if (text.isEmpty()) return null;

        DESedeKeySpec desKeySpec = new DESedeKeySpec(getSecretKey().getBytes());

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(getSecretIv().getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
        byte[] encryptedData = cipher.doFinal(text.getBytes(charsetName));

        // NO_WRAP keeps the Base64 text on one line, and decrypt's DEFAULT decoding accepts it.
        String cipherText = Base64.encodeToString(encryptedData, Base64.NO_WRAP);

        return hanleCipherText(cipherText, true);
    }
}
