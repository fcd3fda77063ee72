/*
 * Encrypts one text per call. The Base64 key constant is decoded and parsed as an X.509 public
 * key. The text's UTF-8 bytes then go through a single RSA doFinal, and the cipher output is
 * returned as one Base64 line.
 */
package com.fentalor.stock.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts passwords and phone numbers before they are sent: RSA (PKCS#1 v1.5) with the app's
 * public key, Base64 without line breaks. Only the server holds the private key.
 */
public final class PasswordEncryptor {

    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAx2DCFE/tnnP2Kvk7YTR8ckj3ExCPJ9lNVuDBKVLBEIcLxePhl3ReARBGJl3eTqJv6/1RYgyZYoZMXuf02Gi9IUNgNFexUl7hzvyvn2s7CnU5ilfslWUZVSMxOsDCzRLimLyDsQX0ANDQ3Sh8mWNGJtFZWn+GXjD4oNUQ3XnVUov1bNbrodj9UxJISqw5PKzqxbJUQIzC8lYBERHCZGV+0u4x6aa2c7DcCHuFu/wphLE5a8LfjKTT+jBh/cC99BT6r+9r3AHofVzwkePOuxdHj9Notk/PXhw4iXgF6YOUp2KZuKGdMP1NW5rvIlxPFZfpyUZqvz5sbf83lJZ+zjlsxwIDAQAB";

    private PasswordEncryptor() {
    }

    /**
     * A null text is encrypted as an empty one. The whole input goes into one doFinal, so it must
     * fit in one RSA block minus the padding. A longer text makes doFinal throw, and the catch
     * rethrows that as IllegalStateException.
     */
    public static String encrypt(String plain) {
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = (plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8);
            // PKCS#1 v1.5 padding is random, so the same password gives a different result on each
            // call.
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Callers get either the encrypted text or an unchecked exception, never null.
            throw new IllegalStateException("RSA is not available", e);
        }
    }
}
