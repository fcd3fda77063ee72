package com.yx.basic.utils;

import com.fentalor.stock.utils.PasswordEncryptor;

/**
 * Encryption helpers for texts that leave the app or its logs.
 */
public final class SafetyUtil {

    private SafetyUtil() {
    }

    /** The text RSA-encrypted with the backend's public key (Base64), as PasswordEncryptor does. */
    public static String rsaEncrypt(String plain) {
        return PasswordEncryptor.encrypt(plain);
    }
}
