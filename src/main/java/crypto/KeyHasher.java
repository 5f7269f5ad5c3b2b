package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a key text of any length into an AES key: the MD5 digest in 32 hex digits, whose UTF-8
 * bytes are a 256-bit key.
 */
public final class KeyHasher {

    private KeyHasher() {
    }

    public static String hash(String key) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The mask stops negative bytes from printing as eight digits. Sixteen digest bytes
            // give 32 lowercase characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
