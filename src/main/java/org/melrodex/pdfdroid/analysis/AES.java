package org.melrodex.pdfdroid.analysis;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's protocol encryption (tokens, passwords, QR payloads, page data).
 * <p>
 * Scheme, which the server side must use as well:
 * <ul>
 * <li>cipher AES/ECB/PKCS5Padding, 128-bit key;</li>
 * <li>key = the first 16 bytes of SHA-256 over the UTF-8 bytes of a key text. jiami and the jiemi
 * variants use {@link #KEY_TEXT}; enCode uses the key text it is given (the server-issued key);</li>
 * <li>plain text is UTF-8;</li>
 * <li>cipher text is standard Base64 (RFC 4648 §4) on one line. jiemi2 reads the URL-safe alphabet
 * (RFC 4648 §5, '-' and '_', padding optional), since its input is taken from a URL query.</li>
 * </ul>
 * jiemi gives null when the text cannot be decrypted (its callers test for null); jiemi1, jiemi2
 * and jiemii give "" instead, because their callers use the result directly. jiami and enCode give
 * "" on failure.
 */
public class AES {
    private static final String KEY_TEXT = "melrodex.pdfdroid.analysis.AES/v1";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec keyOf(String keyText) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("utf-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static String encrypt(String str, String keyText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(keyText));
        byte[] result = cipher.doFinal(str.getBytes("utf-8"));
        return new String(Base64.encode(result, Base64.NO_WRAP));
    }

    private static String decrypt(String str, int base64Flags) throws Exception {
        return decrypt(str, base64Flags, KEY_TEXT);
    }

    private static String decrypt(String str, int base64Flags, String keyText) throws Exception {
        byte[] encrypted = Base64.decode(str.trim().getBytes(), base64Flags);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(keyText));
        return new String(cipher.doFinal(encrypted), "utf-8");
    }

    /**
     * 加密 输入string 输出base64密文
     */
    public static String jiami(String str) {
        return enCode(str, KEY_TEXT);
    }

    /**
     * 用给定的密钥加密 输出base64密文
     */
    public static String enCode(String str, String key) {
        if (str == null || key == null) {
            return "";
        }
        try {
            return encrypt(str, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密 输入base64密文 输出明文，失败返回null
     */
    public static String jiemi(String str) {
        if (str == null) {
            return null;
        }
        try {
            return decrypt(str, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密页面传来的数据，失败返回""
     */
    public static String jiemi1(String str) {
        String result = jiemi(str);
        return result == null ? "" : result;
    }

    /**
     * 解密url参数中的值（url-safe base64），失败返回""
     */
    public static String jiemi2(String str) {
        if (str == null) {
            return "";
        }
        try {
            return decrypt(str, Base64.URL_SAFE);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密二维码中的账号信息，失败返回""
     */
    public static String jiemii(String str) {
        String result = jiemi(str);
        return result == null ? "" : result;
    }

    /**
     * 用给定的密钥解密（enCode 的逆运算，用于更新检查的应答），失败返回""
     */
    public static String updateJiemi(String str, String key) {
        if (str == null || key == null) {
            return "";
        }
        try {
            return decrypt(str, Base64.DEFAULT, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
