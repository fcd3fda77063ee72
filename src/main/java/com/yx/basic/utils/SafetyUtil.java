package com.yx.basic.utils;

import com.fentalor.stock.utils.PasswordEncryptor;

/** RSA encryption of short texts with the app's public key (the one PasswordEncryptor uses). */
public final class SafetyUtil {

    private SafetyUtil() {
    }

    public static String rsaEncrypt(String text) {
        return PasswordEncryptor.encrypt(text);
    }
}
