package com.yx.basic.utils.encrypt;

/**
 * Decryption of the app's encrypted assets. Their contents are hidden data: this build ships no
 * such asset and decodes none, so decrypt yields nothing.
 */
public final class AESUtil {

    private AESUtil() {
    }

    public static String decrypt(String key, String text) {
        return null;
    }
}
