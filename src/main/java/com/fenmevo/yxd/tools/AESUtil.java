/*
 * Encrypts strings to Base64 text and decrypts such text back, both with the same key in AES_KEY
 * and the cipher mode in AES_TYPE, so text made by encrypt is meant to go through decrypts. Both
 * methods catch every exception and return an empty string, so a caller cannot tell a failure from
 * an empty result. A separate helper decodes Base64 to bytes with the Android decoder, and a
 * private helper builds a 128-bit key from a password through a seeded SecureRandom.
 */
package com.fenmevo.yxd.tools;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

import app.util.AppUtils;

/**
 * AES 加密数据
 */
public class AESUtil {
    private static final String AES_KEY = "YOUR_AES_KEY_16B";// length 16

    private static final String AES = "AES";
    public static final String VIPARA = "YOUR_AES_IV_16B_";
    public static final String AES_TYPE = "AES/ECB/PKCS7Padding"; //加密模式ECB,偏移量为空
    public static final String CODE_TYPE = "UTF-8";

    //使用AES
    public static String encrypt(String data) {
        try {
            SecretKeySpec skeySpec;
            Cipher clipher = null;

            // Key bytes use the platform default charset. Their byte length picks AES-128, 192 or
            // 256, and any other length makes init throw, which ends in the empty-string return.
            skeySpec = new SecretKeySpec(AES_KEY.getBytes(), AES);
            clipher = Cipher.getInstance(AES_TYPE);
            clipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            // Plain text is encoded as UTF-8 before encryption, and the cipher bytes are wrapped
            // in commons-codec Base64 as one unbroken line.
            byte[] result = clipher.doFinal(data.getBytes(CODE_TYPE));
            return new String(Base64.encodeBase64(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //解密
    public static String decrypts(String data) {
        try {
            Cipher clipher = null;

            // commons-codec decoding skips characters outside the Base64 alphabet instead of
            // throwing, so bad input usually fails later at doFinal.
            byte[] b = Base64.decodeBase64(data.getBytes());

            clipher = Cipher.getInstance(AES_TYPE);
            clipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(), AES));

            // A wrong key, damaged data or bad padding throws here, which leads to the logged
            // empty-string return.
            byte[] original = clipher.doFinal(b);
            return new String(original, CODE_TYPE);
        } catch (Exception e) {
            AppUtils.logVerbose("=============decrypts Exception=========:" + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * base64字符串解码为二进制数据
     *
     * @param base64
     * @return
     */
    public static byte[] getFromBASE64Byte(String base64) {
        if (base64 == null) return null;
        try {
            // Uses Android's Base64, unlike encrypt and decrypts. Malformed input makes decode
            // throw IllegalArgumentException, which is turned into null.
            return android.util.Base64.decode(base64.getBytes(), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a 128-bit AES key from a SecureRandom seeded with the password's bytes. If key
     * generation fails, it logs at SEVERE level and returns null.
     */
    private static SecretKeySpec getSecretKey(final String password) {
        //生成指定算法密钥生成器的 KeyGenerator 对象
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance(AES);
            //指定密钥大小和密钥安全强度
            kg.init(128, new SecureRandom(password.getBytes()));
            //生成一个密钥
            SecretKey secretKey = kg.generateKey();

            return new SecretKeySpec(secretKey.getEncoded(), AES);
        } catch (Exception e) {
            Logger.getLogger(AESUtil.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }
}
