package com.signverify;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for AESSignESAUtils of the signature library (com.signverify), which is not served.
 * Encrypts the gateway's biz_content with the service AES key (encrypt_type=AES): AES/CBC/PKCS5Padding
 * with a zero IV, UTF-8 text, Base64 cipher text. The key is the Base64 of a 128/256-bit key, or
 * its raw 16/24/32 characters.
 */
public class AESSignESAUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * @return Base64 cipher text, null on failure
     */
    public static String jiami(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return plain text, null on failure
     */
    public static String jiemi(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        try {
            byte[] decoded = Base64.getDecoder().decode(key.trim());
            if (decoded.length == 16 || decoded.length == 32) {
                return new SecretKeySpec(decoded, "AES");
            }
        } catch (IllegalArgumentException e) {
            // not Base64: the key is the raw text
        }
        return new SecretKeySpec(key.trim().getBytes(StandardCharsets.UTF_8), "AES");
    }
}
