package server;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The certificate SDK's envelope cipher (azt.com.scan.decryption.AES on the app side), as the
 * server side of …/uclient/cert-operation speaks it: AES/CBC with the SDK's 16-byte key and IV.
 * The app sends Base64(its text) + ";" padded with 'i' to a multiple of 32, encrypted, in Base64;
 * the server answers its text + ";" padded the same way, encrypted without further padding, in
 * Base64, which the app decrypts without padding and cuts at the last ';'.
 */
public class SdkCipher {

    private static final byte[] KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "Aze@tmf09~SdfdsL".getBytes(StandardCharsets.US_ASCII);
    private static final Charset GBK = Charset.forName("GBK");

    /** The app's request text, or null when it cannot be read. */
    public static String open(String cipherText) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding").doFinal(Base64.getMimeDecoder().decode(cipherText.trim()));
            String padded = new String(plain, StandardCharsets.US_ASCII);
            String b64 = padded.substring(0, padded.lastIndexOf(';'));
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The reply envelope for a text of GBK-readable characters. */
    public static String seal(String text) throws Exception {
        StringBuilder sb = new StringBuilder(text).append(';');
        while (sb.toString().getBytes(GBK).length % 32 != 0) {
            sb.append('i');
        }
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding").doFinal(sb.toString().getBytes(GBK)));
    }

    private static Cipher cipher(int mode, String transformation) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
