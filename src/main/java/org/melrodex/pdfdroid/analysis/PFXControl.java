/*
 * Works with PKCS12 key stores and X.509 certificates passed around as byte arrays. A store is
 * loaded from bytes and a password, then the named alias (or the first alias when none is given)
 * is used to pull out a certificate, a private key or an encoded certificate. The cipher, signing
 * and validity methods build on those lookups. Most lookups reload the store through getKeyStore
 * on every call, so there is no shared state and callers pass the store bytes and password each
 * time. createPfx goes the other way and packs one certificate and key into new PKCS12 bytes.
 * Lookup helpers mostly return null or false on failure, while the cipher and signature methods
 * throw.
 */
package org.melrodex.pdfdroid.analysis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * pfx文件控制
 *
 */
public class PFXControl {

    /**
     * 字节数组转成字符串
     *
     * @param bytes
     * @return
     */
    public static String Byte2String(byte[] bytes) {
        // Builds an uppercase hex string with two characters per byte; an empty array gives an
        // empty string.
        String srcStr = "";
        String hex = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 becomes "ff"
            // and not "ffffffff".
            hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit values so every byte takes exactly two characters; for example
            // 0x0A gives "0a", which later becomes "0A".
            if (hex.length() == 1) {
                srcStr = srcStr + "0";
            }
            srcStr = srcStr + hex;
        }
        return srcStr.toUpperCase();
    }

    /**
     * 整数转成4字节数组（高位在前）
     *
     * @param len
     * @return
     */
    public static byte[] StringToByte(int len) {
        // Big-endian packing. Each round stores the low 8 bits and then shifts right, filling the
        // array from index 3 down to 0. For example, 258 (0x102) gives {0, 0, 1, 2}. Negative
        // input shifts arithmetically, so -1 gives four 0xFF bytes.
        byte[] bin = new byte[4];
        for (int i = 3; i > -1; i--) {
            bin[i] = new Integer(len & 0xff).byteValue();
            len = len >> 8;
        }
        return bin;
    }

    /**
     * 创造pfx文件
     *
     * @param aliasName
     * @param x509Cert
     * @param privKey
     * @return
     */
    public static byte[] createPfx(final String aliasName,
                                   final X509Certificate x509Cert, final PrivateKey privKey) {

        byte[] result = null;
        try {
            // The alias string serves as the alias, the store password and the key entry password,
            // so anyone reading the result must supply the alias as the password.
            KeyStore store = KeyStore.getInstance("PKCS12");
            // The chain holds only the given certificate, with no issuers.
            Certificate[] chain = new Certificate[1];
            chain[0] = (Certificate) x509Cert;
            // Loading with a null stream initialises an empty store. This must come before
            // setKeyEntry, which fails on an unloaded store.
            store.load(null, aliasName.toCharArray());
            store.setKeyEntry(aliasName, privKey, aliasName.toCharArray(), chain);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            store.store(baos, aliasName.toCharArray());
            result = baos.toByteArray();
            baos.close();
            // Removes the entry from the in-memory store only after the bytes have been captured,
            // so the returned data still contains it.
            store.deleteEntry(aliasName);
        } catch (Exception ex) {
            // Any failure, including a null alias, certificate or key, is printed and the method
            // returns null.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 从pfx文件取出私钥
     *
     * @param info
     * @param passwords
     * @return
     */
    public PrivateKey GetPvkformPfx(byte[] info, String passwords) {

        PrivateKey key = null;
        try {
            KeyStore inputKeyStore = KeyStore.getInstance("PKCS12");
            InputStream fis = new ByteArrayInputStream(info);
            char[] nPassword = null;
            // A null, empty or whitespace-only password is passed as null both to load and to
            // getKey. Any other password is used untrimmed.
            if ((passwords == null) || passwords.trim().equals("")) {
                nPassword = null;
            } else {
                nPassword = passwords.toCharArray();
            }
            inputKeyStore.load(fis, nPassword);
            fis.close();
            Enumeration<String> enumas = inputKeyStore.aliases();
            String keyAlias = null;
            // Only the first alias the store lists is used.
            if (enumas.hasMoreElements()) {
                keyAlias = enumas.nextElement();
            }
            // An entry holding no key yields null. A bad password or bad data is caught below, and
            // the method returns null.
            key = (PrivateKey) inputKeyStore.getKey(keyAlias, nPassword);
            Certificate certs = inputKeyStore.getCertificate(keyAlias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 用私钥解密
     *
     * @param encryptedData
     * @param keyStoreData
     * @param alias
     * @param password
     * @return
     * @throws InvalidKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] decryptByPrivateKey(byte[] encryptedData,
                                      byte[] keyStoreData, String alias, String password)
            throws InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // When the store cannot be opened, getPrivateKey returns null and the next line throws
        // NullPointerException.
        PrivateKey prik = getPrivateKey(keyStoreData, alias, password);
        // The transformation is only the key's algorithm name, such as "RSA", so the provider's
        // default mode and padding apply. doFinal processes the input in one call with no
        // chunking.
        Cipher c = Cipher.getInstance(prik.getAlgorithm());
        c.init(Cipher.DECRYPT_MODE, prik);
        return c.doFinal(encryptedData);
    }

    /**
     * 用公钥解密
     *
     * @param encryptedData
     * @param certData
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] decryptByPublicKey(byte[] encryptedData, byte[] certData)
            throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, CertificateException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key comes from certificate bytes parsed by getCertificate(byte[]), which throws
        // CertificateException on bad input.
        PublicKey pubk = getPublicKey(certData);
        Cipher c = Cipher.getInstance(pubk.getAlgorithm());
        c.init(Cipher.DECRYPT_MODE, pubk);
        return c.doFinal(encryptedData);
    }

    /**
     * 用私钥加密
     *
     * @param data
     * @param keyStoreData
     * @param alias
     * @param password
     * @return
     * @throws InvalidKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] encryptByPrivateKey(byte[] data, byte[] keyStoreData,
                                      String alias, String password) throws InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The same store lookup and bare-algorithm transformation as decryptByPrivateKey, but in
        // encrypt mode.
        PrivateKey prik = getPrivateKey(keyStoreData, alias, password);
        Cipher c = Cipher.getInstance(prik.getAlgorithm());
        c.init(Cipher.ENCRYPT_MODE, prik);
        return c.doFinal(data);
    }

    /**
     * Encrypts data with the public key of the certificate in certData, using the same
     * bare-algorithm transformation as the other cipher methods.
     */
    public byte[] encryptByPublicKey(byte[] data, byte[] certData)
            throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, CertificateException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        PublicKey pubk = getPublicKey(certData);
        Cipher c = Cipher.getInstance(pubk.getAlgorithm());
        c.init(Cipher.ENCRYPT_MODE, pubk);
        return c.doFinal(data);
    }

    /**
     * Returns the certificate's serial number as a decimal string, or null when the bytes do not
     * parse as a certificate.
     */
    public String getCertId(byte[] certData) {
        String certId;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(certData));
            certId = cert.getSerialNumber().toString();
        } catch (CertificateException ce) {
            certId = null;
        }
        return certId;
    }

    /**
     * 获取公钥证书
     */
    public Certificate getCertificate(byte[] derBytes) throws IOException,
            CertificateException {

        // The X.509 factory reads either DER bytes or Base64 text with the standard begin and end
        // markers.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream fis = new ByteArrayInputStream(derBytes);
        Certificate cert = cf.generateCertificate(fis);
        fis.close();
        return cert;
    }

    /**
     * 获取证书
     *
     * @param keyStoreData
     * @param alias
     * @param password
     * @return
     */
    public Certificate getCertificate(byte[] keyStoreData, String alias,
                                      String password) {
        // Returns null when the store cannot be opened with this password.
        KeyStore keyStore = getKeyStore(keyStoreData, password);
        if (keyStore == null) {
            return null;
        }
        Certificate cert = null;
        try {
            // A null or empty alias falls back to the first alias in the store.
            if (alias == null || alias.length() == 0) {
                Enumeration<String> enumas = keyStore.aliases();
                if (enumas.hasMoreElements()) {
                    alias = enumas.nextElement();
                }
            }
            // A name that is not in the store gives a null certificate.
            cert = keyStore.getCertificate(alias);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return cert;
    }

    /**
     * @param keyStoreData
     * @param password
     * @return
     */
    public KeyStore getKeyStore(byte[] keyStoreData, String password) {
        KeyStore keyStore;
        try {
            // 指定Keystore Type
            keyStore = KeyStore.getInstance("PKCS12");
            InputStream fis = new ByteArrayInputStream(keyStoreData);
            char[] nPassword;
            // A blank password becomes null for load; for example, " abc " is non-blank and is
            // used as " abc " without trimming.
            if ((password == null) || password.trim().equals("")) {
                nPassword = null;
            } else {
                nPassword = password.toCharArray();
            }
            keyStore.load(fis, nPassword);
            fis.close();
        } catch (Exception e) {
            // Wrong password, malformed bytes and every other failure all become null. Callers
            // test for null instead of catching exceptions.
            keyStore = null;
        }
        return keyStore;
    }

    /**
     * 获取私钥
     *
     * @param keyStoreData
     * @param alias
     * @param password
     * @return
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    public PrivateKey getPrivateKey(byte[] keyStoreData, String alias,
                                    String password) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore keyStore = getKeyStore(keyStoreData, password);
        if (keyStore == null) {
            return null;
        }
        if (alias == null || alias.length() == 0) {
            Enumeration<String> enumas = keyStore.aliases();
            if (enumas.hasMoreElements()) {
                alias = enumas.nextElement();
            }
        }
        // The key password is built from the raw string here. An empty password therefore reaches
        // getKey as an empty array, while getKeyStore passed null to load.
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, password == null ? null : password.toCharArray());
        return key;
    }

    /**
     * 获取公钥
     *
     * @param certData
     * @return
     * @throws IOException
     * @throws CertificateException
     */
    public PublicKey getPublicKey(byte[] certData) throws IOException,
            CertificateException {
        return getCertificate(certData).getPublicKey();
    }

    /**
     * 从密钥库中取得证书的编码
     *
     * @param keyStoreData
     * @param alias
     * @param password
     * @return
     */
    public byte[] getPublicKeyBytes(byte[] keyStoreData, String alias,
                                    String password) {
        // Returns the DER encoding of the whole certificate, not only its public key.
        KeyStore keyStore = getKeyStore(keyStoreData, password);
        if (keyStore == null) {
            return null;
        }
        byte[] key = null;
        try {
            if (alias == null || alias.length() == 0) {
                Enumeration<String> enumas = keyStore.aliases();
                if (enumas.hasMoreElements()) {
                    alias = enumas.nextElement();
                }
            }
            Certificate cert = keyStore.getCertificate(alias);
            // An alias with no certificate makes cert null. The resulting exception is caught and
            // the method returns null.
            key = cert.getEncoded();
        } catch (Exception e) {
            key = null;
        }
        return key;
    }

    /**
     * 保存证书到文件
     *
     * @param filePath
     * @param cert
     */
    public void saveCertToFile(String filePath, X509Certificate cert) {
        try {
            File keyFile = new File(filePath);
            // Overwrites any existing file with the certificate's DER bytes. Every error is
            // swallowed, so the caller gets no signal of failure.
            FileOutputStream fos = new FileOutputStream(keyFile);
            try {
                fos.write((cert.getEncoded()));
            } finally {
                // Closing in finally releases the stream even when getEncoded or write throws.
                fos.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 此处使用证书私钥的算法签名
     *
     * @param data
     * @param keyStoreData
     * @param alias
     * @param password
     * @return
     * @throws InvalidKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws UnrecoverableKeyException
     */
    public byte[] sign(byte[] data, byte[] keyStoreData, String alias,
                       String password) throws InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException,
            SignatureException, UnrecoverableKeyException {
        // Unlike the other lookups, an unreadable store is reported by throwing instead of
        // returning null.
        KeyStore keyStore = getKeyStore(keyStoreData, password);
        if (keyStore == null) {
            throw new KeyStoreException("Unable to open key store");
        }
        // 取得别名
        if (alias == null || alias.length() == 0) {
            Enumeration<String> enumas = keyStore.aliases();
            if (enumas.hasMoreElements()) {
                alias = enumas.nextElement();
            }
        }

        // 取得证书
        X509Certificate x509Cert = (X509Certificate) keyStore.getCertificateChain(alias)[0];
        // The chain's first element is the alias's own certificate. An alias without a chain makes
        // that lookup throw before this line.
        PrivateKey priKey = (PrivateKey) keyStore.getKey(alias, password == null ? null : password.toCharArray());
        // 构建签名
        Signature signature = Signature.getInstance(x509Cert.getSigAlgName());
        // The algorithm comes from getSigAlgName, which names how the certificate itself was
        // signed by its issuer (for example SHA256withRSA). It is not derived from the private
        // key, so the key type must suit that algorithm.
        signature.initSign(priKey);
        signature.update(data);

        return signature.sign();
    }

    /**
     * 验证签名
     *
     * @param srcData
     * @param sign
     * @param cert
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    public boolean verify(byte[] srcData, byte[] sign, Certificate cert)
            throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException {
        // The certificate must be an X509Certificate, or the cast throws ClassCastException.
        X509Certificate x509Cert = (X509Certificate) cert;
        // 从证书中获取公钥
        PublicKey pubKey = x509Cert.getPublicKey();

        boolean verified = false;
        // Uses the same getSigAlgName rule as sign, so a signature made by sign verifies against
        // the same certificate.
        Signature signature = Signature.getInstance(x509Cert.getSigAlgName());
        signature.initVerify(pubKey);
        signature.update(srcData);
        // A mismatched signature returns false, while an unparseable signature can throw
        // SignatureException.
        verified = signature.verify(sign);

        return verified;
    }

    /**
     * 取得证书是否有效。
     *
     * @param cert
     */
    public boolean verifyCertificate(Certificate cert) {
        // Checks validity at the current moment.
        return verifyCertificate(new Date(), cert);
    }

    /**
     * 取得证书是否有效。在指定日期是否处于有效期。
     *
     * @param date
     * @param cert
     */
    public boolean verifyCertificate(Date date, Certificate cert) {
        // checkValidity throws when the date falls before notBefore or after notAfter. That
        // exception, a null certificate and a non-X.509 certificate all end as false.
        boolean isValid = false;
        try {
            ((X509Certificate) cert).checkValidity(date);
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * 取得证书是否有效。在指定日期是否处于有效期。
     *
     * @param date
     * @param certBytes
     */
    public boolean verifyCertificate(Date date, byte[] certBytes) {
        boolean isValid = false;
        try {
            // Parse errors from the certificate bytes are caught here and give false.
            Certificate cert = getCertificate(certBytes);
            isValid = verifyCertificate(date, cert);
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * 取得证书是否有效。在指定日期是否处于有效期。
     *
     * @param date
     * @param keyStoreByte
     * @param alias
     * @param password
     */
    public boolean verifyCertificate(Date date, byte[] keyStoreByte,
                                     String alias, String password) {
        boolean isValid = false;
        try {
            // An unopenable store yields a null certificate, which the inner overload turns into
            // false.
            Certificate cert = getCertificate(keyStoreByte, alias, password);
            isValid = verifyCertificate(date, cert);
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * 取得证书是否有效。
     *
     * @param keyStoreByte
     * @param alias
     * @param password
     */
    public boolean verifyCertificate(byte[] keyStoreByte, String alias,
                                     String password) {
        // Checks validity at the current moment.
        return verifyCertificate(new Date(), keyStoreByte, alias, password);
    }
}
