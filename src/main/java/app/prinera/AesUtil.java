package app.prinera;

import android.util.Base64;

import crypto.KeyHasher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the data protocol: Base64 text, AES with PKCS#5 padding, the key hashed by
 * KeyHasher. A wrong key or damaged text throws a GeneralSecurityException.
 */
public final class AesUtil {

    private AesUtil() {
    }

    public static String decrypt(String data, String key) throws GeneralSecurityException {
        // ECB with PKCS#5 padding must match the sender's settings, or decryption fails.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is 32 hex characters, so its UTF-8 bytes give a 32-byte AES-256 key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KeyHasher.hash(key).getBytes(StandardCharsets.UTF_8), "AES"));
        try {
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
    }
}
