package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in for the broker backend's side of the app's PasswordEncryptor: decrypts the Base64
 * RSA (PKCS#1 v1.5) passwords and phone numbers with the private key in data/password_key.txt
 * (PKCS#8, Base64). The data folder is stubs/server/data unless the system property
 * "server.data" names another.
 */
public final class PasswordDecryptor {

    private static PrivateKey key;

    private PasswordDecryptor() {
    }

    /**
     * The plain text, or null when the value was not encrypted with the app's key.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static synchronized PrivateKey privateKey() throws GeneralSecurityException {
        if (key == null) {
            Path file = Paths.get(System.getProperty("server.data", "stubs/server/data"), "password_key.txt");
            try {
                String base64 = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim();
                key = KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
            } catch (IOException e) {
                throw new GeneralSecurityException("no key at " + file, e);
            }
        }
        return key;
    }
}
