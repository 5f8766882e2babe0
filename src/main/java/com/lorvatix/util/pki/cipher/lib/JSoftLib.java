/*
 * Implements the Session operations in software on the JCA with the Bouncy Castle provider:
 * symmetric and asymmetric key generation, file and in-memory encryption, digests, HMACs,
 * signatures and random bytes. Most public methods first check the mechanism's type string against
 * a fixed, case-sensitive list. They then look up the matching JCA engine under provider "BC",
 * convert JKey wrappers into JCA keys through Parser, and wrap failures in a PKIException carrying
 * an operation code. Encryption and decryption share the two private doCipher methods, which
 * choose PBE, CBC or plain initialisation from the mechanism name. No instance state is kept, so
 * calls need no particular order.
 */
package com.lorvatix.util.pki.cipher.lib;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cipher.param.PBEParam;

import app.util2.Helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public class JSoftLib implements Session {
    /**
     * Bouncy Castle's JCA provider name. Every getInstance call in this class passes the same
     * literal, so the provider must be registered with java.security.Security before use.
     * Otherwise the lookups fail with NoSuchProviderException, which the public methods wrap in
     * PKIException.
     */
    public static final String PROVIDER = "BC";

    /**
     * Streams sourceFile through a Cipher into destFile, encrypting or decrypting according to the
     * flag; FileOutputStream creates or truncates destFile. The mechanism type is used verbatim as
     * the JCA transformation, e.g. AES/CBC/PKCS5Padding, and its parameter object must match the
     * branch taken below or the cast fails.
     */
    private void doCipher(Mechanism mechanism, JKey key, boolean encrypt, String sourceFile, String destFile, int bufferSize)
        throws PKIException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        Cipher cipher = null;
        String mechanismName = mechanism.getMechanismType();
        cipher = Cipher.getInstance(mechanismName, "BC");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        // PBE is tested before CBC, so a name holding both, such as
        // PBEWITHSHAAND3-KEYTRIPLEDES-CBC, takes this branch and is initialised with the PBEParam
        // salt and iteration count.
        if (mechanismName.indexOf("PBE") != -1) {
            PBEParam pbeParam = (PBEParam)mechanism.getParam();
            if (null == pbeParam) {
                throw new PKIException("PBE参数为空");
            }

            PBEParameterSpec pbeps = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
            cipher.init(mode, Parser.convertKey(key), pbeps);
        } else if (mechanismName.indexOf("CBC") != -1) {
            CBCParam cbcParam = (CBCParam)mechanism.getParam();
            if (null == cbcParam) {
                throw new PKIException("CBC参数为空");
            }

            IvParameterSpec ips = new IvParameterSpec(cbcParam.getIv());
            cipher.init(mode, Parser.convertKey(key), ips);
        } else {
            // Names containing neither PBE nor CBC are initialised with the key alone.
            cipher.init(mode, Parser.convertKey(key));
        }

        // A non-positive bufferSize falls back to 1048576 bytes (1 MiB), used both as the read
        // chunk and as each buffered stream's size; for example 0 and -1 both give 1 MiB.
        int loadLen = bufferSize > 0 ? bufferSize : 1048576;
        byte[] temp = new byte[loadLen];
        if (encrypt) {
            // On encrypt, plaintext is read from the file and written through the
            // BufferedOutputStream into the CipherOutputStream, so the cipher sees the data as the
            // buffer flushes.
            try (FileOutputStream fos = new FileOutputStream(destFile);
                 CipherOutputStream cos = new CipherOutputStream(fos, cipher);
                 BufferedOutputStream bos = new BufferedOutputStream(cos, loadLen);
                 FileInputStream fis = new FileInputStream(sourceFile);
                 BufferedInputStream bis = new BufferedInputStream(fis, loadLen)) {

                int readLen;
                // An empty source file still produces output when the cipher pads, e.g. one full
                // padding block for a PKCS5-padded block cipher.
                while((readLen = bis.read(temp)) > 0) {
                    bos.write(temp, 0, readLen);
                }

                // Closing bos flushes the remaining buffered bytes into the CipherOutputStream and
                // closes it, which runs the cipher's final step and writes any padding; the
                // automatic closes at the end of the try repeat this.
                bos.close();
                bis.close();
            }
        } else {
            // On decrypt the CipherInputStream sits on the read side, so the bytes that reach the
            // loop are already decrypted, and padding is checked and removed at end of stream.
            try (FileOutputStream fos = new FileOutputStream(destFile);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, loadLen);
                 FileInputStream fis = new FileInputStream(sourceFile);
                 CipherInputStream cis = new CipherInputStream(fis, cipher);
                 BufferedInputStream bis = new BufferedInputStream(cis, loadLen)) {

                int readLen;
                // read on a non-empty array returns -1 only at end of stream, so the > 0 test ends
                // the loop there.
                while((readLen = bis.read(temp)) > 0) {
                    bos.write(temp, 0, readLen);
                }

                bos.close();
                bis.close();
            }
        }

    }

    /**
     * In-memory counterpart of the file doCipher: parameters are chosen the same way, but the
     * whole array passes through a single doFinal call and the result is returned.
     */
    private byte[] doCipher(Mechanism mechanism, JKey key, boolean encrypt, byte[] sourceByteArray)
        throws PKIException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = null;
        String mechanismName = mechanism.getMechanismType();
        // For RSA with PKCS#1 padding (matched case-insensitively) the modulus size is read from
        // the key before the cipher is built. A 4096-bit modulus gives bitLength 4096 and is
        // refused, while a 2048-bit one passes. A key type other than RSA_Public or RSA_Private
        // leaves rsaKeyLen at -1, which passes the test.
        if ("RSA/ECB/PKCS1PADDING".equalsIgnoreCase(mechanismName)) {
            BigInteger modulus = null;
            int rsaKeyLen = -1;
            if (key.getKeyType().equals("RSA_Public")) {
                RSAPublicKey rsaPublicKey = (RSAPublicKey)Parser.convertPublicKey(key);
                modulus = rsaPublicKey.getModulus();
                rsaKeyLen = modulus.bitLength();
            } else if (key.getKeyType().equals("RSA_Private")) {
                RSAPrivateKey rsaPrivateKey = (RSAPrivateKey)Parser.convertPrivateKey(key);
                modulus = rsaPrivateKey.getModulus();
                rsaKeyLen = modulus.bitLength();
            }

            // RSA keys longer than 2048 bits are not handled here
            if (rsaKeyLen > 2048) {
                throw new PKIException("RSA密钥长度不支持");
            }
        }

        cipher = Cipher.getInstance(mechanismName, "BC");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        // Same PBE-before-CBC order as the file variant.
        if (mechanismName.indexOf("PBE") != -1) {
            PBEParam pbeParam = (PBEParam)mechanism.getParam();
            if (null == pbeParam) {
                throw new PKIException("PBE参数为空");
            }

            PBEParameterSpec pbeps = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
            cipher.init(mode, Parser.convertKey(key), pbeps);
        } else if (mechanismName.indexOf("CBC") != -1) {
            CBCParam cbcParam = (CBCParam)mechanism.getParam();
            if (null == cbcParam) {
                throw new PKIException("CBC参数为空");
            }

            IvParameterSpec ips = new IvParameterSpec(cbcParam.getIv());
            cipher.init(mode, Parser.convertKey(key), ips);
        } else {
            cipher.init(mode, Parser.convertKey(key));
        }

        // doFinal processes the entire input at once. For RSA with PKCS#1 padding a 2048-bit key
        // accepts at most 256 - 11 = 245 bytes of plaintext, so longer input fails here and
        // surfaces from encrypt as PKIException.
        byte[] returnByteArray = cipher.doFinal(sourceByteArray);
        return returnByteArray;
    }

    /**
     * Certificate-object, key-pair destruction, key-info, key-division and LMK methods in this
     * class have no software implementation. They throw UnsupportedOperationException, which is
     * not wrapped in PKIException.
     */
    @Override
    public boolean createCertObject(byte[] pcCertObj, byte[] cnKeyCertObj, byte[] pnCertSN) {
        throw new UnsupportedOperationException("Method createCertObject() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public void decrypt(Mechanism mechanism, JKey key, String sourceFile, String destFile, int loadLen)
        throws PKIException {
        // Any failure, including I/O errors, bad padding or a parameter object of the wrong type,
        // is reported as PKIException code 850201.
        try {
            this.doCipher(mechanism, key, false, sourceFile, destFile, loadLen);
        } catch (Exception e) {
            throw new PKIException("850201", "解密操作失败", e);
        }
    }

    @Override
    public byte[] decrypt(Mechanism mechanism, JKey key, byte[] source) {
        try {
            // The signature declares no checked exception, so the PKIException built here is
            // rethrown through sneakyThrow. Callers still receive a PKIException and should catch
            // it, even though the compiler does not require it. Errors from doCipher pass the
            // inner catch and reach the outer one unchanged.
            try {
                return this.doCipher(mechanism, key, false, source);
            } catch (Exception e) {
                throw new PKIException("850201", "解密操作失败", e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean destroyCertObject(byte[] pcCertObj, byte[] cnKeyCertObj) {
        throw new UnsupportedOperationException("Method destroyCertObject() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public boolean destroyKeyPair(Mechanism mechanism) {
        throw new UnsupportedOperationException("Method destroyKeyPair() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] digest(Mechanism mechanism, InputStream input, int loadLen) throws PKIException {
        String digestAlgorithm = mechanism.getMechanismType();
        // Only MD2, MD5, SHA1 and SHA256 are accepted, matched exactly, so SHA-256 or sha256 is
        // refused with code 850202 before any lookup. The stream is hashed in chunks of loadLen
        // bytes, or 1 MiB when loadLen is zero or negative.
        if (!digestAlgorithm.equals("MD2") && !digestAlgorithm.equals("MD5") && !digestAlgorithm.equals("SHA1") && !digestAlgorithm.equals("SHA256")) {
            throw new PKIException("850202", Helpers.concatTwo("文摘操作失败 本操作不支持此种机制类型 ", digestAlgorithm));
        } else {
            try {
                int newLoadLen = loadLen > 0 ? loadLen : 1048576;
                MessageDigest digest = MessageDigest.getInstance(digestAlgorithm, "BC");
                byte[] temp = new byte[newLoadLen];

                int bytesRead;
                while((bytesRead = input.read(temp)) > 0) {
                    digest.update(temp, 0, bytesRead);
                }

                byte[] digestValue = digest.digest();
                // After a successful digest the stream is closed here, so the caller cannot read
                // from it again.
                input.close();
                return digestValue;
            } catch (Exception e) {
                throw new PKIException("850202", "文摘操作失败", e);
            }
        }
    }

    @Override
    public byte[] digest(Mechanism mechanism, byte[] source) throws PKIException {
        String digestAlgorithm = mechanism.getMechanismType();
        // Same name check as the stream variant. The whole array is hashed in one update, and an
        // empty array yields the digest of empty input.
        if (!digestAlgorithm.equals("MD2") && !digestAlgorithm.equals("MD5") && !digestAlgorithm.equals("SHA1") && !digestAlgorithm.equals("SHA256")) {
            throw new PKIException("850202", Helpers.concatTwo("文摘操作失败 本操作不支持此种机制类型 ", digestAlgorithm));
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance(digestAlgorithm, "BC");
                digest.update(source);
                return digest.digest();
            } catch (Exception e) {
                throw new PKIException("850202", "文摘操作失败", e);
            }
        }
    }

    @Override
    public void encrypt(Mechanism mechanism, JKey key, String sourceFile, String destFile, int loadLen)
        throws PKIException {
        try {
            // No mechanism-name check is done here, so an unknown transformation surfaces as a
            // wrapped NoSuchAlgorithmException under code 850200.
            this.doCipher(mechanism, key, true, sourceFile, destFile, loadLen);
        } catch (Exception e) {
            throw new PKIException("850200", "加密操作失败", e);
        }
    }

    @Override
    public byte[] encrypt(Mechanism mechanism, JKey key, byte[] source) throws PKIException {
        try {
            // Unlike the byte-array decrypt, this method declares PKIException, so the failure
            // with code 850200 is thrown directly.
            return this.doCipher(mechanism, key, true, source);
        } catch (Exception e) {
            throw new PKIException("850200", "加密操作失败", e);
        }
    }

    @Override
    public JKey generateKey(Mechanism mechanism, int nkeyLenByBit) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Only the seven listed algorithm names are accepted. kg.init takes the size in bits, e.g.
        // 128 for AES, and the returned JKey carries the provider's algorithm name and the raw key
        // bytes from getEncoded, 16 bytes in that example.
        if (algorithmName.equals("DES") || algorithmName.equals("DESede") || algorithmName.equals("RC2") || algorithmName.equals("RC4") || algorithmName.equals("CAST5") || algorithmName.equals("IDEA") || algorithmName.equals("AES")) {
            try {
                KeyGenerator kg = KeyGenerator.getInstance(mechanism.getMechanismType(), "BC");
                kg.init(nkeyLenByBit);
                SecretKey key = kg.generateKey();
                return new JKey(key.getAlgorithm(), key.getEncoded());
            } catch (Exception e) {
                throw new PKIException("850200", "产生对称密钥操作失败", e);
            }
        } else {
            throw new PKIException("850200", Helpers.concatTwo("产生对称密钥操作失败 本操作不支持此种机制类型 ", algorithmName));
        }
    }

    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int keyLenByBit) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // RSA, DSA and EC are accepted. keyLenByBit goes to the generator together with a fresh
        // SecureRandom, and a size the provider rejects fails inside initialize, which is reported
        // as PKIException 850201.
        if (algorithmName.equals("RSA") || algorithmName.equals("DSA") || algorithmName.equals("EC")) {
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(mechanism.getMechanismType(), "BC");
                kpg.initialize(keyLenByBit, new SecureRandom());
                KeyPair keyPair = kpg.generateKeyPair();
                PublicKey publicKey = keyPair.getPublic();
                PrivateKey privateKey = keyPair.getPrivate();
                // Each half's getEncoded output becomes the matching JKey: the public key's bytes
                // go into the _Public key and the private key's bytes into the _Private key.
                byte[] privateKeyEncoded = publicKey.getEncoded();
                byte[] priveteKeyEncoded = privateKey.getEncoded();
                JKey jpublicKey;
                JKey jprivateKey;
                if (mechanism.getMechanismType().equals("RSA")) {
                    jpublicKey = new JKey("RSA_Public", privateKeyEncoded);
                    jprivateKey = new JKey("RSA_Private", priveteKeyEncoded);
                } else if (mechanism.getMechanismType().equals("DSA")) {
                    jpublicKey = new JKey("DSA_Public", privateKeyEncoded);
                    jprivateKey = new JKey("DSA_Private", priveteKeyEncoded);
                } else {
                    jpublicKey = new JKey("ECDES_Public", privateKeyEncoded);
                    jprivateKey = new JKey("ECDES_Private", priveteKeyEncoded);
                }

                return new JKeyPair(jpublicKey, jprivateKey);
            } catch (Exception e) {
                throw new PKIException("850201", "产生非对称密钥对失败", e);
            }
        } else {
            throw new PKIException("850201", Helpers.concatTwo("产生非对称密钥对失败 本操作不支持此种机制类型 ", algorithmName));
        }
    }

    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int keyLenByBit, int nExponentByDec) throws PKIException {
        // nExponentByDec takes no part in the result, because the call delegates unchanged, so the
        // public exponent is whatever the generator uses.
        return this.generateKeyPair(mechanism, keyLenByBit);
    }

    @Override
    public JKey generatePBEKey(Mechanism mechanism, char[] passwords) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Eight PBE names are accepted, matched case-sensitively as written. No derivation happens
        // here: the password is encoded with the platform default charset through
        // String.getBytes(), then stored as the key bytes and tagged with the mechanism name. Salt
        // and iteration count are applied later in doCipher through PBEParam.
        if (!algorithmName.equals("PBEWithMD5AndDES") && !algorithmName.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC") && !algorithmName.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC") && !algorithmName.equals("PBEWITHSHAAND40BITRC4") && !algorithmName.equals("PBEWITHSHAAND128BITRC4") && !algorithmName.equals("PBEWithMD5AndRC2") && !algorithmName.equals("PBEWithSHA1AndRC2") && !algorithmName.equals("PBEWithSHA1AndDES")) {
            throw new PKIException("850202", Helpers.concatTwo("产生PBE密钥失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                String str = new String(passwords);
                byte[] strEncoded = str.getBytes();
                if (algorithmName.equals("PBEWithMD5AndDES")) {
                    return new JKey("PBEWithMD5AndDES", strEncoded);
                } else if (algorithmName.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")) {
                    return new JKey("PBEWITHSHAAND2-KEYTRIPLEDES-CBC", strEncoded);
                } else if (algorithmName.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")) {
                    return new JKey("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", strEncoded);
                } else if (algorithmName.equals("PBEWITHSHAAND40BITRC4")) {
                    return new JKey("PBEWITHSHAAND40BITRC4", strEncoded);
                } else if (algorithmName.equals("PBEWITHSHAAND128BITRC4")) {
                    return new JKey("PBEWITHSHAAND128BITRC4", strEncoded);
                } else if (algorithmName.equals("PBEWithMD5AndRC2")) {
                    return new JKey("PBEWithMD5AndRC2", strEncoded);
                } else {
                    // After the check above, only PBEWithSHA1AndRC2 or PBEWithSHA1AndDES can reach
                    // this point, so the false arm covers PBEWithSHA1AndDES. Every branch returns
                    // a JKey whose type equals algorithmName.
                    return algorithmName.equals("PBEWithSHA1AndRC2") ? new JKey("PBEWithSHA1AndRC2", strEncoded) : new JKey("PBEWithSHA1AndDES", strEncoded);
                }
            } catch (Exception e) {
                throw new PKIException("850202", "产生PBE密钥失败", e);
            }
        }
    }

    @Override
    public byte[] generateRandom(Mechanism mechanism, int nRandomByteLen) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Only the exact name Random is accepted, and a mismatch is reported with code 850203.
        if (!mechanism.getMechanismType().equals("Random")) {
            throw new PKIException("850203", Helpers.concatTwo("产生随机数失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            // A new default SecureRandom is used on each call. A length of 0 returns an empty
            // array, while a negative length throws NegativeArraySizeException unwrapped, because
            // this part sits outside any try.
            SecureRandom secureRandom = new SecureRandom();
            byte[] randomByte = new byte[nRandomByteLen];
            secureRandom.nextBytes(randomByte);
            return randomByte;
        }
    }

    @Override
    public byte[] getCertObject(byte[] pnCertSN) {
        throw new UnsupportedOperationException("Method getCertObject() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public JKey getKeyInfo(JKey oPublicKey) {
        throw new UnsupportedOperationException("Method getKeyInfo() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] keyDiv(Mechanism mechanism, JKey src, JKey dest, byte[] bData) {
        throw new UnsupportedOperationException("Method keyDiv() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] lmkTotransKeyEnc(Mechanism mechanism, JKey whereToLmk, byte[] oKeyCiphertextUnderLmk) {
        throw new UnsupportedOperationException("Method lmkTotransKeyEnc() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] mac(Mechanism mechanism, JKey macKey, InputStream input) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // HMac-MD2, HMac-MD5 and HMac-SHA1 are accepted. The key is converted through
        // Parser.convertSecretKey, and the stream is read in 1024-byte chunks. Unlike digest and
        // sign, this method leaves the stream open, so the caller keeps ownership of it.
        if (!algorithmName.equals("HMac-MD2") && !algorithmName.equals("HMac-MD5") && !algorithmName.equals("HMac-SHA1")) {
            throw new PKIException("850203", Helpers.concatTwo("MAC操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                Mac mac = Mac.getInstance(mechanism.getMechanismType(), "BC");
                mac.init(Parser.convertSecretKey(macKey));
                byte[] temp = new byte[1024];

                int bByteLen1;
                while((bByteLen1 = input.read(temp)) > 0) {
                    mac.update(temp, 0, bByteLen1);
                }

                return mac.doFinal();
            } catch (Exception e) {
                throw new PKIException("850203", "MAC操作失败", e);
            }
        }
    }

    @Override
    public byte[] mac(Mechanism mechanism, JKey macKey, byte[] bData) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Same name check and key conversion as the stream variant, with the whole array fed in
        // one update.
        if (!algorithmName.equals("HMac-MD2") && !algorithmName.equals("HMac-MD5") && !algorithmName.equals("HMac-SHA1")) {
            throw new PKIException("850203", Helpers.concatTwo("MAC操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                Mac mac = Mac.getInstance(mechanism.getMechanismType(), "BC");
                mac.init(Parser.convertSecretKey(macKey));
                mac.update(bData);
                return mac.doFinal();
            } catch (Exception e) {
                throw new PKIException("850203", "MAC操作失败", e);
            }
        }
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey privateKey, InputStream input) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Accepts RSA with MD2, MD5, SHA1 or SHA256, plus SHA1withDSA and ECDSA with SHA1 or
        // SHA256, matched exactly. The private key must belong to the algorithm's family, or
        // initSign fails and the error is reported as 850205.
        if (!algorithmName.equals("MD2withRSAEncryption") && !algorithmName.equals("MD5withRSAEncryption") && !algorithmName.equals("SHA1withRSAEncryption") && !algorithmName.equals("SHA256withRSAEncryption") && !algorithmName.equals("SHA1withDSA") && !algorithmName.equals("SHA1withECDSA") && !algorithmName.equals("SHA256withECDSA")) {
            throw new PKIException("850205", Helpers.concatTwo("签名操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                Signature signature = Signature.getInstance(algorithmName, "BC");
                signature.initSign(Parser.convertPrivateKey(privateKey));
                byte[] bByteLen = new byte[1024];

                int len;
                while((len = input.read(bByteLen)) > 0) {
                    signature.update(bByteLen, 0, len);
                }

                byte[] bSignatureLen = signature.sign();
                // The stream is closed once the signature has been produced.
                input.close();
                return bSignatureLen;
            } catch (Exception e) {
                throw new PKIException("850205", "签名操作失败", e);
            }
        }
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey privateKey, byte[] bData) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Same accepted names as the stream variant; the whole array is signed in one update.
        if (!algorithmName.equals("MD2withRSAEncryption") && !algorithmName.equals("MD5withRSAEncryption") && !algorithmName.equals("SHA1withRSAEncryption") && !algorithmName.equals("SHA256withRSAEncryption") && !algorithmName.equals("SHA1withDSA") && !algorithmName.equals("SHA1withECDSA") && !algorithmName.equals("SHA256withECDSA")) {
            throw new PKIException("850205", Helpers.concatTwo("签名操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                Signature signature = Signature.getInstance(algorithmName, "BC");
                signature.initSign(Parser.convertPrivateKey(privateKey));
                signature.update(bData);
                return signature.sign();
            } catch (Exception e) {
                throw new PKIException("850205", "签名操作失败", e);
            }
        }
    }

    @Override
    public byte[] transKeyToLMKEnc(Mechanism mechanism, JKey keyKey, byte[] wrappedKeyCiphertextUnderWrappingKey) {
        throw new UnsupportedOperationException("Method transKeyToLMKEnc() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public boolean verifyMac(Mechanism mechanism, JKey macKey, InputStream oInputData, byte[] macLen) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Recomputes the MAC over the stream with mac and compares it with the expected value
        // through Parser.isEqualArray. A failure inside mac, reported there as 850203, is wrapped
        // again under 850204. The stream is consumed but left open, as in mac.
        if (!algorithmName.equals("HMac-MD2") && !algorithmName.equals("HMac-MD5") && !algorithmName.equals("HMac-SHA1")) {
            throw new PKIException("850204", Helpers.concatTwo("验证MAC操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                byte[] macInput = this.mac(mechanism, macKey, oInputData);
                return Parser.isEqualArray(macInput, macLen);
            } catch (Exception e) {
                throw new PKIException("850204", "验证MAC操作失败", e);
            }
        }
    }

    @Override
    public boolean verifyMac(Mechanism mechanism, JKey macKey, byte[] oInputData, byte[] macLen) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // Byte-array form of the same recompute-and-compare; mac's own error is likewise wrapped
        // under 850204.
        if (!algorithmName.equals("HMac-MD2") && !algorithmName.equals("HMac-MD5") && !algorithmName.equals("HMac-SHA1")) {
            throw new PKIException("850204", Helpers.concatTwo("验证MAC操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            try {
                byte[] macInput = this.mac(mechanism, macKey, oInputData);
                return Parser.isEqualArray(macInput, macLen);
            } catch (Exception e) {
                throw new PKIException("850204", "验证MAC操作失败", e);
            }
        }
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey publicKey, InputStream oInputData, byte[] sSData) throws PKIException {
        String algorithmName = mechanism.getMechanismType();
        // A signature that simply does not match returns false. Only malformed input, a key of the
        // wrong type or an I/O error raises PKIException 850206. The stream is closed after
        // reading and before verify.
        if (!algorithmName.equals("MD2withRSAEncryption") && !algorithmName.equals("MD5withRSAEncryption") && !algorithmName.equals("SHA1withRSAEncryption") && !algorithmName.equals("SHA256withRSAEncryption") && !algorithmName.equals("SHA1withDSA") && !algorithmName.equals("SHA1withECDSA") && !algorithmName.equals("SHA256withECDSA")) {
            throw new PKIException("850206", Helpers.concatTwo("验证签名操作失败 本操作不支持此种机制类型 ", algorithmName));
        } else {
            boolean flag = false;

            try {
                Signature signature = Signature.getInstance(mechanism.getMechanismType(), "BC");
                signature.initVerify(Parser.convertPublicKey(publicKey));
                byte[] bByteLen = new byte[1024];

                int len;
                while((len = oInputData.read(bByteLen)) > 0) {
                    signature.update(bByteLen, 0, len);
                }

                oInputData.close();
                // verify itself throws SignatureException for a badly encoded signature, which is
                // then reported as 850206 instead of returning false.
                flag = signature.verify(sSData);
            } catch (Exception e) {
                throw new PKIException("850206", "验证签名操作失败", e);
            }

            return flag;
        }
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey publicKey, byte[] bData, byte[] sSData) {
        // The method declares no checked exception, so both the name-check PKIException and the
        // wrapped failure leave through sneakyThrow unchanged. The outer catch sees both because
        // the name-check throw sits inside its try.
        try {
            String algorithmName = mechanism.getMechanismType();
            if (!algorithmName.equals("MD2withRSAEncryption") && !algorithmName.equals("MD5withRSAEncryption") && !algorithmName.equals("SHA1withRSAEncryption") && !algorithmName.equals("SHA256withRSAEncryption") && !algorithmName.equals("SHA1withDSA") && !algorithmName.equals("SHA1withECDSA") && !algorithmName.equals("SHA256withECDSA")) {
                throw new PKIException("850206", Helpers.concatTwo("验证签名操作失败 本操作不支持此种机制类型 ", algorithmName));
            } else {
                boolean flag = false;

                try {
                    Signature signature = Signature.getInstance(mechanism.getMechanismType(), "BC");
                    signature.initVerify(Parser.convertPublicKey(publicKey));
                    signature.update(bData);
                    flag = signature.verify(sSData);
                } catch (Exception e) {
                    throw new PKIException("850206", "验证签名操作失败", e);
                }

                return flag;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception from a method whose signature does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is. The declared RuntimeException return lets callers write throw sneakyThrow(...),
        // so the compiler knows that branch does not complete.
        throw (T) thrown;
    }
}
