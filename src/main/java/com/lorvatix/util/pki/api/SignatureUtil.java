/*
 * Signs and verifies data with RSA in two forms: bare PKCS#1 signatures over a message or a Base64
 * digest, and PKCS#7/CMS signed data built from byte arrays, files or Base64 input. The CMS forms
 * can be attached or detached, can add a signer to an existing envelope, and can carry a
 * MAC-address signed attribute. Byte-array work is delegated to Session and PKCS7SignedData, while
 * file work streams content in bufferSize chunks through CMSSignedDataStreamGenerator and
 * CMSSignedDataParser. Verification methods store their outcome in instance fields, and
 * getSigerCert, getSignedContent and getSignedMAC only read those fields, so a verify call must
 * come first on the same instance. Almost every failure surfaces as a PKIException carrying a
 * numeric code and the original cause.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.ini.MACAddressUtil;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.cms.AttributeTable;
import com.lorvatix.util.pki.asn1.cms.CMSAttributes;
import com.lorvatix.util.pki.asn1.cms.Time;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.DigestInfo;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cms.CMSException;
import com.lorvatix.util.pki.cms.CMSSignedData;
import com.lorvatix.util.pki.cms.CMSSignedDataParser;
import com.lorvatix.util.pki.cms.CMSSignedDataStreamGenerator;
import com.lorvatix.util.pki.cms.CMSTypedStream;
import com.lorvatix.util.pki.cms.DefaultSignedAttributeTableGenerator;
import com.lorvatix.util.pki.cms.SignerInformation;
import com.lorvatix.util.pki.cms.SignerInformationStore;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.pkcs.PKCS7SignedData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 签名验证工具类。提供生成签名以及验证签名的操作。 <br>本工具类提供 生成PKCS1签名,验证PKCS1签名,生成PKCS7签名,验证PKCS7签名等功能。
 */
public class SignatureUtil
{
    /**
     * MD5摘要算法
     */
    public static final String MD5 = "MD5";
    /**
     * SHA1摘要算法
     */
    public static final String SHA1 = "SHA1";

    /**
     * MD5摘要算法、RSA签名算法
     */
    public static final String MD5_RSA = "MD5withRSAEncryption";
    /**
     * SHA1摘要算法、RSA签名算法
     */
    public static final String SHA1_RSA = "SHA1withRSAEncryption";
    /**
     * SHA256摘要算法、RSA签名算法
     */
    public static final String SHA256_RSA = "SHA256withRSAEncryption";

    /**
     * MAC string recorded by a verification. The p7VerifySignFile family sets it from each signer
     * that passed, ending with the last one, and p7VerifySignMessage and
     * p7VerifySignMessageDetached take it from the loaded envelope. It stays null until one of
     * these runs, and methods that never assign it leave the value from an earlier call on this
     * instance.
     */
    private String signedMAC = null;

    /**
     * Content recorded by the byte-array verifiers: the caller's own message array for
     * p1VerifySignMessage, null for p1VerifySignByHash and the embedded content for
     * p7VerifySignMessage. getSignedContent hands it out only while verifyMsgOpt is true.
     */
    private byte[] signedContent = null;

    /**
     * Every certificate in the CMS certificate store of the last file or time-stamp verification,
     * as X509Certificate objects, including certificates that belong to no signer. getSigerCert
     * converts this list into X509Cert objects only when it is asked for them.
     */
    private List signerCertsList = null;

    /**
     * Signer certificates from the last byte-array verification. After a file verification this
     * array is instead rebuilt by getSigerCert from signerCertsList.
     */
    private X509Cert sigerX509Cert[] = null;

    /**
     * Set to true by the file verifiers and verifyTimeStamp and never set back to false, so after
     * any of them getSigerCert can fall back to signerCertsList.
     */
    private boolean verifyFileOpt = false;

    /**
     * True after a byte-array verification and false after a file verification or verifyTimeStamp.
     * getSigerCert tests it before verifyFileOpt, so the kind of verification that ran last
     * decides where the certificates come from.
     */
    private boolean verifyMsgOpt = false;
    /**
     * MAC地址签名属性的前缀
     */
    public static final String CFCA_MAC_ID = "CFCASECLD";

    /**
     * 获得签名者证书
     * 
     * @return X509Cert数组
     * @throws PKIException
     *             PKI异常
     * 
     */
    public X509Cert[] getSigerCert() throws PKIException
    {
        // Byte-array results take priority: while verifyMsgOpt is true the stored array is
        // returned as it is, even if verifyFileOpt is still true from an earlier file
        // verification.
        if (verifyMsgOpt) {
            return sigerX509Cert;
        } else if (verifyFileOpt) {
            // After a file verification the list holds all the store's certificates. An empty
            // store yields null rather than an empty array.
            int numOfCerts = signerCertsList.size();
            if (numOfCerts == 0) {
                return null;
            }
            // The array is rebuilt and reassigned on every call, one X509Cert per list entry, each
            // parsed from its DER encoding and kept in list order. For example, a store with three
            // certificates yields an array of length three.
            sigerX509Cert = new X509Cert[numOfCerts];

            for (int i = 0; i < numOfCerts; i++) {

                try {

                    sigerX509Cert[i] = new X509Cert(
                        ((X509Certificate) signerCertsList.get(i)).getEncoded());
                } catch (CertificateEncodingException e) {
                    // An encoding failure ends the conversion with code 850915. Entries already
                    // converted stay in sigerX509Cert and the remaining entries are left null.
                    throw new PKIException("850915",
                        "获得签名者证书的X509Certificate编码失败 " + e.getMessage(), e);
                }

            }
            return sigerX509Cert;
        } else {
            // Neither flag is set, meaning no verification has run on this instance, so there are
            // no certificates to report.
            throw new PKIException("850913", "没有执行验签名操作");
        }
    }

    /**
     * 验签后获得签名的原文内容
     * 
     * @return 签名的原文内容
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] getSignedContent() throws PKIException
    {
        // Only byte-array verifications make content available; after a file verification this
        // throws instead. p7VerifySignByHash and p7VerifySignMessageDetached set the flag without
        // assigning signedContent, so after them this returns whatever an earlier call stored, or
        // null.
        if (verifyMsgOpt) {
            return signedContent;
        } else {
            throw new PKIException("850913", "没有执行验签名操作");
        }
    }

    /**
     * 验签后获取签名数据中的MAC信息，验签成功后才能调用此方法，如果签名数据不含有MAC地址则返回null
     * 
     * @return MAC值
     */
    public String getSignedMAC()
    {
        // No flag is checked, so this returns null before the first verification that records a
        // MAC instead of throwing.
        return this.signedMAC;
    }

    /**
     * 对时间戳信息进行打印之前的转换
     * 
     * @param timeStamp
     *            Base64编码的时间戳
     * @return 格式化的时间字符串
     * @throws PKIException
     *             PKI异常
     */
    public String getTimeFromTimeStamp(byte[] timeStamp) throws PKIException
    {
        // Keeps its null when the parsed data has no signers, and that null is what the method
        // then returns.
        String time = null;
        try {

            // The input is first passed through Parser.convertBase64, and the result is
            // Base64-decoded into the bytes the CMS parser reads.
            byte[] bytes = Parser.convertBase64(timeStamp);
            // 重新解析时间戳，获得时间戳的内容
            InputStream parserStream = new ByteArrayInputStream(Base64.decode(bytes));

            CMSSignedDataParser parser = null;
            // 解析
            parser = new CMSSignedDataParser(parserStream);
            // 获得所有的签名者
            SignerInformationStore signers = parser.getSignerInfos();
            // Each signer is visited and time is overwritten on every pass, so with several
            // signers the result is the signing time of the last signer the collection yields.
            Collection c = signers.getSigners();
            Iterator it = c.iterator();

            // 获得签名者和证书
            while (it.hasNext()) {
                SignerInformation signer = (SignerInformation) it.next();

                // Takes the first value of the signingTime signed attribute. A signer without
                // signed attributes or without that attribute causes a NullPointerException here,
                // which the catch below reports as 850914.
                Time signingTime = Time.getInstance(signer.getSignedAttributes()
                    .get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0).getDERObject());
                Date signDate = signingTime.getDate();

                // The pattern gives 19 characters: a four-digit year, month and day joined by
                // dashes, a space, then hours on a 24-hour clock, minutes and seconds, all in the
                // JVM's default time zone.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                time = sd.format(signDate);
            }
            parser.close();
        } catch (Exception e) {
            // Every exception from decoding through formatting, checked or runtime, becomes code
            // 850914 with the original as cause. The parser is closed only when no exception
            // occurred.
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        }
        return time;
    }

    /**
     * 对指定文件产生摘要并进行Base64编码。摘要算法支持MD5、SHA 1。
     * 
     * @param path
     *            文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            摘要算法（支持MD5、SHA 1）
     * @param session
     *            Session对象
     * @return 经过Base64编码后的摘要
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] hash(String path, int bufferSize, String algorithm, Session session)
            throws PKIException
    {
        // Only the bare digest names MD5 and SHA1 pass. A signature name such as SHA1_RSA, or any
        // SHA-256 name, is rejected with 850923 before the file is opened.
        byte[] hash = null;

        // 检查传入的摘要算法类型
        if (!algorithm.equals(MD5) && !algorithm.equals(SHA1)) {
            throw new PKIException("850923", "不支持的摘要算法类型");
        }

        // 获得文件流
        FileInputStream is = null;
        // A path that cannot be opened for reading becomes code 850924 before any digesting
        // starts.
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            throw new PKIException("850924", "对文件做HASH失败 " + e.getMessage(), e);
        }
        // 生成HASH
        hash = session.digest(new Mechanism(algorithm), is, bufferSize);
        // session.digest receives the open stream and bufferSize and returns the raw digest: 16
        // bytes for MD5 or 20 for SHA1. Base64 turns these into 24 or 28 bytes, the form
        // p1SignByHash, p1VerifySignByHash, p7SignByHash and p7VerifySignByHash decode again.
        hash = Base64.encode(hash);
        return hash;
    }

    /**
     * 对原文内容产生摘要并进行Base64编码。摘要算法支持MD5、SHA 1。
     * 
     * @param msg
     *            需产生摘要的原文内容
     * @param algorithm
     *            摘要算法（支持MD5、SHA 1）
     * @param session
     *            Session对象
     * @return 经过Base64编码后的摘要
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] hash(byte[] msg, String algorithm, Session session) throws PKIException
    {
        byte[] hash = null;

        // 检查传入的摘要算法类型
        if (!algorithm.equals(MD5) && !algorithm.equals(SHA1)) {
            throw new PKIException("850923", "不支持的摘要算法类型");
        }
        // Same algorithm check and Base64 output as the file form, but the whole message is
        // digested in a single Session call, so it must already be in memory.
        hash = session.digest(new Mechanism(algorithm), msg);
        hash = Base64.encode(hash);
        return hash;
    }

    /**
     * 对原文内容的摘要进行P1签名，返回Base64编码的P1签名值。
     * <p>
     * 本方法的sign相关方法不同，此处的sign并不对原文产生摘要进行签名运算，而是
     * 直接对传入的原文摘要进行签名运算操作。
     * <p>
     * 签名算法支持MD5withRSAEncryption、SHA1withRSAEncryption。
     * 
     * @param hash
     *            传入的原文摘要经过Base64编码后的摘要
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param session
     *            Session对象
     * @return 经Base64编码后的P1签名
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p1SignByHash(byte[] hash, String algorithm, JKey signKey, Session session)
            throws PKIException
    {

        // Only MD5_RSA and SHA1_RSA map to a digest OID here. SHA256_RSA, which p1SignMessage
        // accepts, is rejected because this method writes the digest algorithm into the DigestInfo
        // itself and has no OID for it.
        DERObjectIdentifier digestAlgOID = null;

        // 生成DigestInfo
        if (algorithm.equals(MD5_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.md5;
        } else if (algorithm.equals(SHA1_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.sha1;
        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        // The AlgorithmIdentifier carries an explicit NULL parameter, the form PKCS#1 DigestInfo
        // uses for MD5 and SHA-1. p1VerifySignByHash builds the same structure, so both sides
        // produce identical bytes.
        DERNull derNull = new DERNull();
        AlgorithmIdentifier algId = new AlgorithmIdentifier(digestAlgOID, derNull);

        // The caller's Base64 digest is decoded and paired with its algorithm. For SHA1_RSA a
        // 20-byte digest gives a 35-byte DER DigestInfo, and for MD5_RSA a 16-byte digest gives 34
        // bytes.
        DigestInfo digestInfo = new DigestInfo(algId, Base64.decode(hash));

        // The hash parameter is reused to hold the DER-encoded DigestInfo, which is what gets
        // encrypted next.
        hash = Parser.writeDERObj2Bytes(digestInfo);

        // 使用私钥加密DigestInfo
        byte[] signature = session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), signKey, hash);
        // RSA with PKCS#1 padding is applied with the private key to the DigestInfo, the structure
        // a PKCS#1 v1.5 signature covers. With a 2048-bit key the raw result is 256 bytes and its
        // Base64 form 344 bytes.
        signature = Base64.encode(signature);
        return signature;
    }

    /**
     * 对待签名的原文内容进行签名，返回P1签名值。
     * <p>
     * 签名算法支持MD5withRSAEncryption、SHA1withRSAEncryption、SHA256withRSAEncryption。
     * 
     * @param message
     *            待签名的原文内容
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param session
     *            Session对象
     * @return Base64编码后的P1签名
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p1SignMessage(byte[] message, String algorithm, JKey signKey, Session session)
            throws PKIException
    {
        // 检查签名算法，是否有此算法
        if (!algorithm.equals(MD5_RSA) && !algorithm.equals(SHA1_RSA) && !algorithm.equals(SHA256_RSA)) {
            // The full signature name goes to the Session as the mechanism, so hashing and
            // DigestInfo construction happen inside session.sign. That is why this method, unlike
            // p1SignByHash, also accepts SHA256_RSA.
            throw new PKIException("850911", "不支持的签名算法");
        }
        // 签名
        byte[] signature = session.sign(new Mechanism(algorithm), signKey, message);
        // The Base64 form of the raw signature. For example, a 1024-bit key gives 128 raw bytes
        // and 172 encoded bytes.
        signature = Base64.encode(signature);
        return signature;
    }

    /**
     * 验证原文内容的摘要P1签名，并返回验证的结果（true or false）。
     * <p>
     * 本方法的verify相关方法不同，此处的verify并不对原文产生摘要后进行签名，
     * 而是直接对传入的原文摘要进行验证P1签名值操作。
     * <p>
     * 签名算法支持MD5withRSAEncryption、SHA1withRSAEncryption。
     * 
     * @param hash
     *            传入的原文摘要经过Base64编码后的摘要
     * @param signature
     *            P1签名值
     * @param algorithm
     *            签名算法
     * @param verifyCert
     *            签名者证书
     * @param session
     *            Session对象
     * @return P1验签结果（true or false）
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p1VerifySignByHash(byte[] hash, byte[] signature, String algorithm,
            X509Cert verifyCert, Session session) throws PKIException
    {

        // Same algorithm-to-OID mapping as p1SignByHash, so for a given digest and algorithm the
        // DigestInfo rebuilt here matches byte for byte what that method encrypted.
        DERObjectIdentifier digestAlgOID = null;

        // 生成DigestInfo
        if (algorithm.equals(MD5_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.md5;
        } else if (algorithm.equals(SHA1_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.sha1;
        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        DERNull derNull = new DERNull();
        AlgorithmIdentifier algId = new AlgorithmIdentifier(digestAlgOID, derNull);

        DigestInfo digestInfo = new DigestInfo(algId, Base64.decode(hash));

        // These DER bytes are the expected value that the decrypted signature must equal exactly.
        hash = Parser.writeDERObj2Bytes(digestInfo);

        // 对签名解密，解密结果为原来的digestInfo 再与传入的计算好的digestInfo比较
        byte[] decryptedDigest = session.decrypt(new Mechanism("RSA/ECB/PKCS1PADDING"),
            verifyCert.getPublicKey(), Base64.decode(signature));

        // Decrypting with the certificate's public key recovers the DigestInfo that was signed.
        // Any difference in the algorithm OID, the NULL parameter or the digest bytes makes the
        // comparison fail. The state is recorded before comparing, so the certificate is kept even
        // for a false result, and signedContent is cleared because there is no content here.
        verifyMsgOpt = true;
        sigerX509Cert = new X509Cert[] { verifyCert };
        signedContent = null;

        // A signature that decrypts but does not match returns false rather than throwing.
        // Exceptions raised by session.decrypt pass through to the caller before any state is
        // changed.
        return Arrays.equals(decryptedDigest, hash);

    }

    /**
     * 验证原文的P1签名，并返回验证的结果（true or false）。
     * <p>
     * 签名算法支持MD5withRSAEncryption、SHA1withRSAEncryption、SHA256withRSAEncryption。
     * 
     * @param message
     *            待签名的原文内容
     * @param signature
     *            P1签名值
     * @param algorithm
     *            签名算法
     * @param verifyCert
     *            签名者证书
     * @param session
     *            Session对象
     * @return P1验签结果（true or false）
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p1VerifySignMessage(byte[] message, byte[] signature, String algorithm,
            X509Cert verifyCert, Session session) throws PKIException
    {
        boolean result = false;
        // 检查签名算法，是否有此算法
        if (!algorithm.equals(MD5_RSA) && !algorithm.equals(SHA1_RSA) && !algorithm.equals(SHA256_RSA)) {
            throw new PKIException("850911", "不支持的签名算法");
        }
        // 验签
        result = session.verifySign(new Mechanism(algorithm), verifyCert.getPublicKey(), message,
            Base64.decode(signature));

        // session.verifySign digests message itself and checks the decoded signature with the
        // certificate's public key. The fields are assigned only after that call returns, so an
        // exception from the Session leaves the previous verification state untouched.
        // signedContent refers to the caller's array rather than to a copy.
        verifyMsgOpt = true;
        sigerX509Cert = new X509Cert[] { verifyCert };
        signedContent = message;

        return result;
    }

    /**
     * 根据原文摘要对P7信封中的摘要进行签名并生成新的P7信封后对新P7信封进行Base64编码后返回。
     * 
     * @param hash
     *            传入的原文摘要
     * @param p7SignedData
     *            经Base64编码后的P7信封
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param certChain
     *            证书链
     * @param session
     *            Session对象
     * @return 经Base64编码后的新P7信封
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7ReSignByHash(byte[] hash, byte[] p7SignedData, String algorithm,
            JKey signKey, X509Cert[] certChain, Session session) throws PKIException
    {
        PKCS7SignedData p7Gen = null;

        byte[] random = null;
        byte[] signedData = null;
        Mechanism mechanism = null;

        // The empty branch is the accepted case: only MD5_RSA and SHA1_RSA continue, and anything
        // else is rejected with 850911.
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        p7Gen = new PKCS7SignedData(session);
        // The existing Base64 envelope is loaded first. reSignSignedDataByHash then adds a signer
        // over the decoded digest, and generateSignedDataContent encodes the result, which is
        // Base64-encoded before it is returned.
        p7Gen.loadBase64(p7SignedData);
        // PKCS7SignedData receives the bare digest mechanism, MD5 or SHA1, rather than the full
        // signature name that the p1 methods pass to the Session.
        if (algorithm.equals(MD5_RSA)) {
            mechanism = new Mechanism("MD5");
        } else {
            mechanism = new Mechanism("SHA1");
        }
        signedData = p7Gen.generateSignedDataContent(p7Gen.reSignSignedDataByHash(
            Base64.decode(hash), mechanism, signKey, certChain, random));// 生成signedData
        signedData = Base64.encode(signedData);
        return signedData;
    }

    /**
     * 对已有的P7签名文件追加签名，生成新的P7签名文件（罩原文）。
     * 
     * @param srcFilePath
     *            原P7签名文件路径
     * @param dstFilePath
     *            签名后的目标文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名者证书
     * @param session
     *            Session对象
     * @throws PKIException
     *             PKI异常
     * 
     */
    public void p7ReSignFile(String srcFilePath, String dstFilePath, int bufferSize,
            String algorithm, JKey signKey, X509Cert signCert, Session session) throws PKIException
    {
        DERObjectIdentifier digestAlgOID = null;
        // Only MD5_RSA and SHA1_RSA are accepted, and the digest OID chosen further down follows
        // the same choice.
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            // 读取P7文件
            fi = new FileInputStream(srcFilePath);
            // The source must be an attached P7, because its embedded content is what the new
            // signer signs and what is written again into the output.
            BufferedInputStream bi = new BufferedInputStream(fi, bufferSize);
            CMSSignedDataParser cmsParser = new CMSSignedDataParser(bi);

            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            // The streaming parser reads its input in order, so the content is drained into memory
            // first, and the certificates and signer infos that follow it are read afterwards.
            // Because the whole content is held in bo, memory use grows with the size of the
            // content.
            cmsParser.getSignedContent().drain(bo);

            // The certificates and CRLs already in the file are read through the provider named
            // BC. If no provider with that name is registered, the call fails and is reported as
            // 850912.
            CertStore certs = cmsParser.getCertificatesAndCRLs("Collection", "BC");

            SignerInformationStore signers = cmsParser.getSignerInfos();

            // A null selector returns every certificate in the store, and all of them are copied
            // into the new file.
            Collection certChain = certs.getCertificates(null);

            // 生成摘要算法
            digestAlgOID = PKCSObjectIdentifiers.sha1;
            // The signer is identified by the dotted OID string of its digest: SHA-1 by default,
            // replaced by MD5 only when the algorithm is MD5_RSA.
            String plugInDigestMechanism = digestAlgOID.getId();
            if (algorithm.equals(MD5_RSA)) {
                digestAlgOID = PKCSObjectIdentifiers.md5;
                plugInDigestMechanism = digestAlgOID.getId();
            }

            // 生成目标文件
            fo = new FileOutputStream(dstFilePath);

            // 生成签名P7文件
            CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

            // 生成SignerInfo 将原签名者添加到新文件中
            gen.addSigner(signKey, signCert, plugInDigestMechanism);

            // The new signer is registered first and then every existing SignerInformation is
            // added unchanged. The earlier signatures are copied as they are and keep covering the
            // same content bytes that are written below.
            gen.addSigners(signers);

            // 生成证书信息

            List signersCertList = new ArrayList();

            // The new signer's certificate comes first, followed by every certificate of the old
            // file. A certificate that is already in the old file is therefore listed twice.
            signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

            signersCertList.addAll(certChain);
            // The combined list is wrapped in a Collection CertStore from the provider named BC so
            // the generator can embed all of it in the output.
            CertStore cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");

            gen.addCertificatesAndCRLs(cstore);

            // true asks the generator to encapsulate the content, so the output is again an
            // attached P7. Whatever is written to the returned stream becomes the content that is
            // signed.
            OutputStream os = gen.open(fo, true);

            BufferedOutputStream bOut = new BufferedOutputStream(os, bufferSize);
            bo.writeTo(bOut);
            // Closing the buffered wrapper flushes its last partial buffer into the generator
            // stream and closes that stream. Only after this are the remaining parser and output
            // streams closed.
            bOut.close();

            bo.close();
            cmsParser.close();
            fo.close();
        } catch (Exception e) {
            // Any failure, checked or runtime, is reported as 850912 with the cause attached. If
            // the failure happens after fo was opened, the partly written destination file is left
            // on disk.
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } finally {
            // Both file streams are released on every path. Closing an already closed
            // FileInputStream or FileOutputStream has no effect, so the earlier explicit closes
            // are harmless here.
            closeQuietly(fi);
            closeQuietly(fo);
        }

    }

    /**
     * 对已有的不罩原文的P7签名文件追加签名，生成新的P7签名文件。
     * 
     * @param srcFilePath
     *            原文文件路径
     * @param dstFilePath
     *            原P7签名文件路径
     * @param newDstFilePath
     *            新P7签名文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名者证书
     * @param session
     *            Session对象
     * @throws PKIException
     *             PKI异常
     * 
     */
    public void p7ReSignFileDetached(String srcFilePath, String dstFilePath, String newDstFilePath,
            int bufferSize, String algorithm, JKey signKey, X509Cert signCert, Session session)
            throws PKIException
    {
        DERObjectIdentifier digestAlgOID = null;
        // Same algorithm gate as the other re-sign methods: the empty branch accepts MD5_RSA and
        // SHA1_RSA, and everything else is rejected with 850911.
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileInputStream srcfstream = null;
        try {
            // 读取P7文件
            fi = new FileInputStream(dstFilePath);
            // The parameter roles matter here: dstFilePath is the existing detached P7 that is
            // read, srcFilePath is the original content and newDstFilePath receives the result.
            BufferedInputStream bi = new BufferedInputStream(fi, bufferSize);

            // 加载signer信息

            CMSSignedData signers = new CMSSignedData(bi);

            // The existing detached signature holds no content, so it is loaded whole with
            // CMSSignedData and nothing has to be drained before its certificates and signer infos
            // are read.
            CertStore certs = signers.getCertificatesAndCRLs("Collection", "BC");

            SignerInformationStore signerStore = signers.getSignerInfos();

            Collection certChain = certs.getCertificates(null);

            // 生成摘要算法
            digestAlgOID = PKCSObjectIdentifiers.sha1;
            String plugInDigestMechanism = digestAlgOID.getId();
            if (algorithm.equals(MD5_RSA)) {
                digestAlgOID = PKCSObjectIdentifiers.md5;
                plugInDigestMechanism = digestAlgOID.getId();
            }

            // 生成目标文件
            fo = new FileOutputStream(newDstFilePath);

            // 生成签名P7文件
            CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

            // 生成SignerInfo 将原签名者添加到新文件中
            gen.addSigner(signKey, signCert, plugInDigestMechanism);

            // The new signer comes first and the old signer infos are copied unchanged. They can
            // only be verified against the same content file that is streamed in below.
            gen.addSigners(signerStore);

            // 生成证书信息

            List signersCertList = new ArrayList();

            signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

            signersCertList.addAll(certChain);
            CertStore cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");

            gen.addCertificatesAndCRLs(cstore);

            // Unlike p7ReSignFile, open is called without an encapsulate flag. The bytes written
            // to os are the content the new signer signs.
            OutputStream os = gen.open(fo);

            BufferedOutputStream bufOutputStream = new BufferedOutputStream(os, bufferSize);
            srcfstream = new FileInputStream(srcFilePath);
            BufferedInputStream bufSrcFstream = new BufferedInputStream(srcfstream, bufferSize);

            // The copy loop is bounded by the file length measured before reading. For a
            // 10000-byte file and bufferSize 4096, reads would typically return 4096, 4096 and
            // 1808 bytes, and index reaches 10000. If the stream ends while index is still short,
            // the method throws rather than sign partial content. An empty file skips the loop and
            // signs zero bytes.
            long available = new File(srcFilePath).length();
            long index = 0;
            byte[] buff = new byte[bufferSize];
            while (index < available) {
                int readLen = bufSrcFstream.read(buff);
                if (readLen != -1) {
                    bufOutputStream.write(buff, 0, readLen);
                    index = index + readLen;
                } else if (available == index) {
                    break;
                } else {
                    throw new Exception("读取数据错误");
                }
            }

            bufSrcFstream.close();

            // Closing the buffered stream pushes its remaining bytes into the generator before the
            // generator stream is closed. Closing fo first would leave the generator writing its
            // final bytes to a closed file.
            bufOutputStream.close();
            bi.close();
            fo.close();
        } catch (Exception e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);

        } finally {
            // The content, output and old-signature streams are all closed on every path.
            // closeQuietly swallows close errors, so the exception that is reported is the
            // original one.
            closeQuietly(srcfstream);
            closeQuietly(fo);
            closeQuietly(fi);
        }
    }

    /**
     * 对已有的不罩原文的P7签名数据追加签名，返回Base64编码的新P7签名数据。
     * 
     * @param srcFilePath
     *            原文文件路径
     * @param p7Data
     *            经Base64编码的原P7签名数据
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名者证书
     * @param session
     *            Session对象
     * @return 经Base64编码后的新P7签名数据
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7ReSignFileDetachedOutMsg(String srcFilePath, byte[] p7Data, int bufferSize,
            String algorithm, JKey signKey, X509Cert signCert, Session session)
            throws PKIException
    {
        byte[] result = null;
        DERObjectIdentifier digestAlgOID = null;
        // Accepts MD5_RSA and SHA1_RSA through the empty branch and rejects any other algorithm
        // with 850911 before anything is decoded.
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        FileInputStream srcfstream = null;
        try {
            // 读取P7数据
            ByteArrayInputStream fi = new ByteArrayInputStream(Base64.decode(p7Data));
            // The existing detached signature arrives as Base64 and is decoded whole into memory.
            // The buffered wrapper only batches reads from that array.
            BufferedInputStream bi = new BufferedInputStream(fi, bufferSize);

            // 加载signer信息

            CMSSignedData signers = new CMSSignedData(bi);

            CertStore certs = signers.getCertificatesAndCRLs("Collection", "BC");

            SignerInformationStore signerStore = signers.getSignerInfos();

            Collection certChain = certs.getCertificates(null);

            // 生成摘要算法
            digestAlgOID = PKCSObjectIdentifiers.sha1;
            String plugInDigestMechanism = digestAlgOID.getId();
            if (algorithm.equals(MD5_RSA)) {
                digestAlgOID = PKCSObjectIdentifiers.md5;
                plugInDigestMechanism = digestAlgOID.getId();
            }

            // 生成目标数据
            ByteArrayOutputStream fo = new ByteArrayOutputStream();

            // 生成签名P7数据
            CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

            // 生成SignerInfo 将原签名者添加到新数据中
            gen.addSigner(signKey, signCert, plugInDigestMechanism);

            gen.addSigners(signerStore);

            // 生成证书信息

            List signersCertList = new ArrayList();

            signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

            signersCertList.addAll(certChain);
            CertStore cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");

            gen.addCertificatesAndCRLs(cstore);

            // The generator writes into an in-memory buffer, so the complete new signature is held
            // in memory before it is Base64-encoded. The content itself is streamed from
            // srcFilePath.
            OutputStream os = gen.open(fo);

            BufferedOutputStream bufOutputStream = new BufferedOutputStream(os, bufferSize);
            srcfstream = new FileInputStream(srcFilePath);
            BufferedInputStream bufSrcFstream = new BufferedInputStream(srcfstream, bufferSize);

            long available = new File(srcFilePath).length();
            long index = 0;
            byte[] buff = new byte[bufferSize];
            // Same length-bounded copy as p7ReSignFileDetached: reaching end of stream before the
            // measured length throws, and the exception is reported as 850912.
            while (index < available) {
                int readLen = bufSrcFstream.read(buff);
                if (readLen != -1) {
                    bufOutputStream.write(buff, 0, readLen);
                    index = index + readLen;
                } else if (available == index) {
                    break;
                } else {
                    throw new Exception("读取数据错误");
                }
            }

            bufSrcFstream.close();

            bufOutputStream.close();
            bi.close();
            fo.close();

            // The buffer is read only after bufOutputStream.close has finished the generator
            // stream, so it holds the complete structure. The return value is its Base64 form.
            result = Base64.encode(fo.toByteArray());
        } catch (Exception e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);

        } finally {
            // Only the content file needs releasing here. The signature input and the output are
            // byte-array streams, whose close has no effect.
            closeQuietly(srcfstream);
        }
        return result;
    }

    /**
     * 对P7信封中的原文进行签名，生成新的P7信封后对新P7信封进行Base64编码后返回。
     * 
     * @param p7SignedData
     *            经Base64编码后的P7信封Byte数组
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param certChain
     *            证书链
     * @param session
     *            Session对象
     * @return 经Base64编码后的新P7信封Byte数组
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7ReSignMessage(byte[] p7SignedData, String algorithm, JKey signKey,
            X509Cert[] certChain, Session session) throws PKIException
    {
        PKCS7SignedData p7Gen = null;

        byte[] random = null;
        byte[] signedData = null;
        Mechanism mechanism = null;

        // The empty branch is the pass case for MD5_RSA and SHA1_RSA; any other name raises
        // 850911.
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        p7Gen = new PKCS7SignedData(session);
        // The loaded envelope must carry its content, because the four-argument reSignSignedData
        // is given no message and signs what is already inside the envelope.
        p7Gen.loadBase64(p7SignedData);
        if (algorithm.equals(MD5_RSA)) {
            mechanism = new Mechanism("MD5");
        } else {
            mechanism = new Mechanism("SHA1");
        }
        // The digest mechanism, the key and the caller's certificate chain are passed through. The
        // encoded envelope is Base64-encoded before it is returned.
        signedData = p7Gen.generateSignedDataContent(
            p7Gen.reSignSignedData(mechanism, signKey, certChain, random)); // 生成signedData
        signedData = Base64.encode(signedData);
        return signedData;
    }

    /**
     * 根据原文Byte数组对P7信封中的摘要进行签名生成新的P7信封后对新P7信封进行Base64编码后返回。
     * <p>
     * 本方法与p7ReSignMessage方法的原文传入方式不同（原文Byte数组与原文摘要的传入方式），
     * 其他参数传入方式、返回值、方法功能与之一致。
     * 
     * @param message
     *            原文byte数组
     * 
     * @param p7SignedData
     *            经Base64编码后的P7信封Byte数组
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param certChain
     *            证书链
     * @param session
     *            Session对象
     * @return 经Base64编码后的新P7信封Byte数组
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7ReSignMessageDetached(byte[] message, byte[] p7SignedData, String algorithm,
            JKey signKey, X509Cert[] certChain, Session session) throws PKIException
    {
        PKCS7SignedData p7Gen = null;

        byte[] random = null;
        byte[] signedData = null;
        Mechanism mechanism = null;

        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        p7Gen = new PKCS7SignedData(session);
        // For an envelope without embedded content the caller supplies message, and the
        // five-argument reSignSignedData signs those bytes with the new key and certificate chain.
        p7Gen.loadBase64(p7SignedData);
        if (algorithm.equals(MD5_RSA)) {
            mechanism = new Mechanism("MD5");
        } else {
            mechanism = new Mechanism("SHA1");
        }
        signedData = p7Gen.generateSignedDataContent(
            p7Gen.reSignSignedData(message, mechanism, signKey, certChain, random)); // 生成signedData
        signedData = Base64.encode(signedData);
        return signedData;
    }

    /**
     * Builds new P7 signed data of content type DATA from a Base64 digest the caller computed, so
     * there is no content to embed. The digest must come from the algorithm matching the chosen
     * mechanism, for instance 20 bytes for SHA1_RSA or 16 for MD5_RSA. Only these two algorithms
     * are accepted, and the encoded envelope is returned in Base64.
     */
    public byte[] p7SignByHash(byte[] hash, String algorithm, JKey signKey,
            X509Cert[] certChain, Session session) throws PKIException
    {
        PKCS7SignedData p7Gen = null;

        byte[] randomSource = null;
        byte[] signedData = null;
        Mechanism mechanism = null;

        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        p7Gen = new PKCS7SignedData(session);
        if (algorithm.equals(MD5_RSA)) {
            mechanism = new Mechanism("MD5");
        } else {
            mechanism = new Mechanism("SHA1");
        }
        signedData = p7Gen.generateSignedDataContent(p7Gen.generateSignedDataByHash(
            PKCS7SignedData.DATA, Base64.decode(hash), mechanism, signKey, certChain,
            randomSource)); // 生成signedData
        signedData = Base64.encode(signedData);
        return signedData;
    }

    /**
     * 根据罩封装形式对签名源文件进行签名，生成签名文件（罩封装或非罩封装）。 若非罩封装，则将签名文件和原文分开存放；若罩封装，则将二者封装为一个文件。
     * 
     * @param isEncapsulateData
     *            是否进行罩原文处理
     * @param srcFilePath
     *            原文文件路径
     * @param dstFilePath
     *            签名后的目标文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名者证书
     * @param session
     *            Session对象
     * @throws PKIException
     *             PKI异常
     * 
     */
    public void p7SignFile(boolean isEncapsulateData, String srcFilePath, String dstFilePath,
            int bufferSize, String algorithm, JKey signKey, X509Cert signCert, Session session)
            throws PKIException
    {
        DERObjectIdentifier digestAlgOID = null;
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        // The generator is configured in a fixed order: signer, then certificate store, then open.
        // Whatever is written after open becomes the signed content.
        CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

        // 生成摘要算法
        digestAlgOID = PKCSObjectIdentifiers.sha1;
        // The digest is named by its OID string, SHA-1 by default and MD5 only for MD5_RSA; the
        // signature algorithm itself follows from the key.
        String plugInDigestMechanism = digestAlgOID.getId();
        if (algorithm.equals(MD5_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.md5;
            plugInDigestMechanism = digestAlgOID.getId();
        }
        try {
            // Each checked setup exception is mapped to 850912. A missing provider takes its
            // message from PKIExceptionHelper.makeProviderException instead of getMessage.
            gen.addSigner(signKey, signCert, plugInDigestMechanism);
        } catch (InvalidKeyException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        List signersCertList = new ArrayList();

        // Only the signer's own certificate is embedded. Unlike the re-sign methods, no chain or
        // earlier certificates are added.
        signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

        CertStore cstore;
        try {
            cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }
        try {
            gen.addCertificatesAndCRLs(cstore);
        } catch (CMSException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (CertStoreException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        // Creating the output stream creates or truncates the destination before any content is
        // read, so a later failure leaves a partial file behind.
        File dstFile1 = new File(dstFilePath);

        FileOutputStream fout;
        try {
            fout = new FileOutputStream(dstFile1);
        } catch (FileNotFoundException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        FileInputStream srcfstream = null;
        try {
            // isEncapsulateData decides whether the content is embedded in the output as an
            // attached signature or only signed, leaving a detached signature file.
            OutputStream out = gen.open(fout, isEncapsulateData);

            BufferedOutputStream bufOutputStream = new BufferedOutputStream(out, bufferSize);

            srcfstream = new FileInputStream(srcFilePath);
            BufferedInputStream bufSrcFstream = new BufferedInputStream(srcfstream, bufferSize);

            long available = new File(srcFilePath).length();
            long index = 0;
            byte[] buff = new byte[bufferSize];

            // Length-bounded copy: a stream that ends before the measured file length raises an
            // exception, reported as 850912. A zero-length file signs empty content.
            while (index < available) {
                int readLen = bufSrcFstream.read(buff);
                if (readLen != -1) {
                    bufOutputStream.write(buff, 0, readLen);
                    index = index + readLen;
                } else if (available == index) {
                    break;
                } else {
                    throw new Exception("读取原文数据错误");
                }
            }

            bufSrcFstream.close();
            // The buffered stream must be closed before fout so that its final bytes and the
            // generator's trailing structure reach the file while it is still open.
            bufOutputStream.close();
            fout.close();

        } catch (Exception e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } finally {
            closeQuietly(srcfstream);
            closeQuietly(fout);
        }
    }

    /**
     * 不罩原文形式的文件数字信封签名，返回Base64编码的签名数据。
     * 
     * @param srcFilePath
     *            需签名的原文文件
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名证书
     * @param session
     *            Session对象
     * @return 签名的结果 类型byte数组
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7SignFileDetachedOutMsg(String srcFilePath, int bufferSize, String algorithm,
            JKey signKey, X509Cert signCert, Session session) throws PKIException
    {
        byte[] kk = null;

        DERObjectIdentifier digestAlgOID = null;
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        // Same setup as p7SignFile, but the result is always detached and returned as Base64 bytes
        // instead of written to a file.
        CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

        // 生成摘要算法
        digestAlgOID = PKCSObjectIdentifiers.sha1;
        String plugInDigestMechanism = digestAlgOID.getId();
        if (algorithm.equals(MD5_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.md5;
            plugInDigestMechanism = digestAlgOID.getId();
        }
        try {
            gen.addSigner(signKey, signCert, plugInDigestMechanism);
        } catch (InvalidKeyException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        List signersCertList = new ArrayList();

        signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

        CertStore cstore;
        try {
            cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }
        try {
            gen.addCertificatesAndCRLs(cstore);
        } catch (CMSException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (CertStoreException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        ByteArrayOutputStream fout = new ByteArrayOutputStream();

        FileInputStream srcfstream = null;
        try {
            // false forces a detached signature, so the content read from srcFilePath is signed
            // but not copied into the output buffer.
            OutputStream out = gen.open(fout, false);

            BufferedOutputStream bufOutputStream = new BufferedOutputStream(out, bufferSize);

            srcfstream = new FileInputStream(srcFilePath);
            BufferedInputStream bufSrcFstream = new BufferedInputStream(srcfstream, bufferSize);

            long available = new File(srcFilePath).length();
            long index = 0;
            byte[] buff = new byte[bufferSize];

            // The copy stops once index reaches the length measured before reading. A premature
            // end of stream throws, and the exception becomes 850912.
            while (index < available) {
                int readLen = bufSrcFstream.read(buff);
                if (readLen != -1) {
                    bufOutputStream.write(buff, 0, readLen);
                    index = index + readLen;
                } else if (available == index) {
                    break;
                } else {
                    throw new Exception("读取原文数据错误");
                }
            }

            bufSrcFstream.close();
            bufOutputStream.close();
            fout.close();
            // toByteArray is called only after the generator stream has been closed, so the buffer
            // holds the finished structure that is then Base64-encoded.
            kk = fout.toByteArray();

            kk = Base64.encode(kk);
        } catch (Exception e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } finally {
            closeQuietly(srcfstream);
        }

        return kk;
    }

    /**
     * 不罩原文形式的文件数字信封签名（带MAC地址签名属性），返回Base64编码的签名数据。
     * 
     * @param srcFilePath
     *            需签名的原文文件
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名证书
     * @param session
     *            Session对象
     * @return 签名的结果 类型byte数组
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7SignFileDetachedOutMsgWithMAC(String srcFilePath, int bufferSize,
            String algorithm, JKey signKey, X509Cert signCert, Session session)
            throws PKIException
    {
        byte[] kk = null;

        DERObjectIdentifier digestAlgOID = null;
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        // Same flow as p7SignFileDetachedOutMsg except that the signer is added with a
        // signed-attribute generator carrying the MAC attribute.
        CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

        // 生成摘要算法
        digestAlgOID = PKCSObjectIdentifiers.sha1;
        String plugInDigestMechanism = digestAlgOID.getId();
        if (algorithm.equals(MD5_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.md5;
            plugInDigestMechanism = digestAlgOID.getId();
        }
        try {
            // Builds a single attribute, SEQUENCE { id_ct_MACAddress, SET { OCTET STRING } }. The
            // octets are the prefix constant followed by the MAC string from MACAddressUtil,
            // converted by getBytes with the platform default charset.
            DERObjectIdentifier id_signing_macid = PKCSObjectIdentifiers.id_ct_MACAddress;
            // 构造签名属性：MAC
            String macId = CFCA_MAC_ID + MACAddressUtil.getMacAddress();
            DEROctetString macData = new DEROctetString(macId.getBytes());
            DERSet macSet = new DERSet(macData);

            DEREncodableVector aVector = new ASN1EncodableVector();
            aVector.add(id_signing_macid);
            aVector.add(macSet);
            DERSequence aAttr = new DERSequence(aVector);

            // 将变长数组放入Vector中
            DEREncodableVector dEncodableVector = new ASN1EncodableVector();
            dEncodableVector.add(aAttr);
            // The table is handed to DefaultSignedAttributeTableGenerator and passed as the
            // signed-attribute generator, with null for unsigned attributes. The MAC therefore
            // sits among the signed attributes, which the verify methods read back into signedMAC.
            AttributeTable unsignedAttr = new AttributeTable(dEncodableVector);
            // 添加至默认签名者显示属性
            DefaultSignedAttributeTableGenerator signedAttrGen = new DefaultSignedAttributeTableGenerator(
                unsignedAttr);

            gen.addSigner(signKey, signCert, plugInDigestMechanism, signedAttrGen, null);
        } catch (InvalidKeyException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (IOException e) {
            // An IOException while building the attribute or adding the signer is reported with
            // code 850614, separate from the 850912 used for the other setup failures.
            throw new PKIException("850614", "产生签名数据包失败", e);
        }

        List signersCertList = new ArrayList();

        signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

        CertStore cstore;
        try {
            cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }
        try {
            gen.addCertificatesAndCRLs(cstore);
        } catch (CMSException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (CertStoreException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        ByteArrayOutputStream fout = new ByteArrayOutputStream();

        FileInputStream srcfstream = null;
        try {
            // Always detached: the content is streamed from the file only to be signed, and the
            // Base64 result holds the signature structure alone.
            OutputStream out = gen.open(fout, false);

            BufferedOutputStream bufOutputStream = new BufferedOutputStream(out, bufferSize);

            srcfstream = new FileInputStream(srcFilePath);
            BufferedInputStream bufSrcFstream = new BufferedInputStream(srcfstream, bufferSize);

            long available = new File(srcFilePath).length();
            long index = 0;
            byte[] buff = new byte[bufferSize];

            while (index < available) {
                int readLen = bufSrcFstream.read(buff);
                if (readLen != -1) {
                    bufOutputStream.write(buff, 0, readLen);
                    index = index + readLen;
                } else if (available == index) {
                    break;
                } else {
                    throw new Exception("读取原文数据错误");
                }
            }

            bufSrcFstream.close();
            bufOutputStream.close();
            fout.close();
            kk = fout.toByteArray();

            kk = Base64.encode(kk);
        } catch (Exception e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } finally {
            closeQuietly(srcfstream);
        }

        return kk;
    }

    /**
     * 带MAC地址签名属性的文件数字信封签名，生成签名文件（罩封装或非罩封装）。
     * 
     * @param isEncapsulateData
     *            是否进行罩原文处理
     * @param srcFilePath
     *            需签名的原文文件
     * @param dstFilePath
     *            签名后的目标文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param signCert
     *            签名证书
     * @param session
     *            Session对象
     * @throws PKIException
     *             PKI异常
     * 
     */
    public void p7SignFileWithMAC(boolean isEncapsulateData, String srcFilePath,
            String dstFilePath, int bufferSize, String algorithm, JKey signKey,
            X509Cert signCert, Session session) throws PKIException
    {
        DERObjectIdentifier digestAlgOID = null;
        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }

        // Same flow as p7SignFile, differing only in that the signer is added with the MAC
        // signed-attribute generator.
        CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(session);

        // 生成摘要算法
        digestAlgOID = PKCSObjectIdentifiers.sha1;
        String plugInDigestMechanism = digestAlgOID.getId();
        if (algorithm.equals(MD5_RSA)) {
            digestAlgOID = PKCSObjectIdentifiers.md5;
            plugInDigestMechanism = digestAlgOID.getId();
        }
        try {

            // The attribute is built on every call, so it carries the MAC string MACAddressUtil
            // returns at the time of signing.
            DERObjectIdentifier id_signing_macid = PKCSObjectIdentifiers.id_ct_MACAddress;
            // 构造签名属性：MAC
            String macId = CFCA_MAC_ID + MACAddressUtil.getMacAddress();
            DEROctetString macData = new DEROctetString(macId.getBytes());
            DERSet macSet = new DERSet(macData);

            DEREncodableVector aVector = new ASN1EncodableVector();
            aVector.add(id_signing_macid);
            aVector.add(macSet);
            DERSequence aAttr = new DERSequence(aVector);

            // 将变长数组放入Vector中
            DEREncodableVector dEncodableVector = new ASN1EncodableVector();
            dEncodableVector.add(aAttr);
            AttributeTable unsignedAttr = new AttributeTable(dEncodableVector);
            // 添加至默认签名者显示属性
            DefaultSignedAttributeTableGenerator signedAttrGen = new DefaultSignedAttributeTableGenerator(
                unsignedAttr);

            gen.addSigner(signKey, signCert, plugInDigestMechanism, signedAttrGen, null);
        } catch (InvalidKeyException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PKIException("850614", "产生签名数据包失败", e);
        }

        List signersCertList = new ArrayList();

        signersCertList.add(Parser.convertX509Cert((X509Cert) signCert));

        CertStore cstore;
        try {
            cstore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(signersCertList), "BC");
        } catch (NoSuchProviderException e) {
            throw new PKIException("850912", "产生文件签名失败 "
                    + PKIExceptionHelper.makeProviderException(e), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }
        try {
            gen.addCertificatesAndCRLs(cstore);
        } catch (CMSException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } catch (CertStoreException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        File dstFile1 = new File(dstFilePath);

        FileOutputStream fout;
        try {
            fout = new FileOutputStream(dstFile1);
        } catch (FileNotFoundException e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        }

        FileInputStream srcfstream = null;
        try {
            // isEncapsulateData chooses attached or detached output exactly as in p7SignFile. The
            // content is then streamed in with the same length-bounded loop.
            OutputStream out = gen.open(fout, isEncapsulateData);

            BufferedOutputStream bufOutputStream = new BufferedOutputStream(out, bufferSize);

            srcfstream = new FileInputStream(srcFilePath);
            BufferedInputStream bufSrcFstream = new BufferedInputStream(srcfstream, bufferSize);

            long available = new File(srcFilePath).length();
            long index = 0;
            byte[] buff = new byte[bufferSize];

            while (index < available) {
                int readLen = bufSrcFstream.read(buff);
                if (readLen != -1) {
                    bufOutputStream.write(buff, 0, readLen);
                    index = index + readLen;
                } else if (available == index) {
                    break;
                } else {
                    throw new Exception("读取原文数据错误");
                }
            }

            bufSrcFstream.close();
            bufOutputStream.close();
            fout.close();

        } catch (Exception e) {
            throw new PKIException("850912",
                "产生文件签名失败 " + e.getMessage(), e);
        } finally {
            closeQuietly(srcfstream);
            closeQuietly(fout);
        }
    }

    /**
     * 根据原文Byte数组对消息生成签名信封并返回。 <br>
     * 此方法通过用户选择是否罩封装原文参数，对生成的信封进行是否含有原文的罩封装。
     * 
     * @param isEncapsulateData
     *            是否在P7信封中包含原文
     * @param message
     *            进行数字信封处理的原文Byte数组
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param certChain
     *            证书链
     * @param session
     *            Session对象
     * @return Base64编码后的P7信封
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7SignMessage(boolean isEncapsulateData, byte[] message, String algorithm,
            JKey signKey, X509Cert[] certChain, Session session) throws PKIException
    {
        PKCS7SignedData p7Gen = null;

        byte[] random = null;
        byte[] signedData = null;
        Mechanism mechanism = null;

        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        // PKCS7SignedData does the actual signing. This method validates the algorithm, picks the
        // MD5 or SHA1 digest mechanism and Base64-encodes the encoded result.
        p7Gen = new PKCS7SignedData(session);
        if (algorithm.equals(MD5_RSA)) {
            mechanism = new Mechanism("MD5");
        } else {
            mechanism = new Mechanism("SHA1");
        }
        // PKCS7SignedData.DATA sets the content type, and isEncapsulateData decides whether
        // message is embedded. certChain is passed whole, so the embedded certificates are exactly
        // what the caller supplies.
        signedData = p7Gen.generateSignedDataContent(p7Gen.generateSignedData(isEncapsulateData,
            PKCS7SignedData.DATA, message, mechanism, signKey, certChain, random)); // 生成signedData
        signedData = Base64.encode(signedData);
        return signedData;
    }

    /**
     * 根据原文Byte数组对消息生成签名信封（带MAC地址签名）并返回。 <br>
     * 此方法通过用户选择是否罩封装原文参数，对生成的信封进行是否含有原文的罩封装。
     * 
     * @param isEncapsulateData
     *            是否在P7信封中包含原文
     * @param message
     *            进行数字信封处理的原文Byte数组
     * @param algorithm
     *            签名算法
     * @param signKey
     *            签名私钥
     * @param certChain
     *            证书链
     * @param session
     *            Session对象
     * @return Base64编码后的P7信封
     * @throws PKIException
     *             PKI异常
     * 
     */
    public byte[] p7SignMessageWithMAC(boolean isEncapsulateData, byte[] message,
            String algorithm, JKey signKey, X509Cert[] certChain, Session session)
            throws PKIException
    {
        PKCS7SignedData p7Gen = null;

        byte[] random = null;
        byte[] signedData = null;
        Mechanism mechanism = null;

        if (algorithm.equals(MD5_RSA) || algorithm.equals(SHA1_RSA)) {

        } else {
            throw new PKIException("850911", "不支持的签名算法");
        }
        p7Gen = new PKCS7SignedData(session);
        if (algorithm.equals(MD5_RSA)) {
            mechanism = new Mechanism("MD5");
        } else {
            mechanism = new Mechanism("SHA1");
        }
        // Identical to p7SignMessage except that generateSignedDataWithMAC builds the signed data
        // from the same arguments.
        signedData = p7Gen.generateSignedDataContent(p7Gen.generateSignedDataWithMAC(
            isEncapsulateData, PKCS7SignedData.DATA, message, mechanism, signKey, certChain,
            random)); // 生成signedData
        signedData = Base64.encode(signedData);
        return signedData;
    }

    /**
     * 对消息摘要进行P7验签，并返回验证结果。
     * 
     * @param hash
     *            经Base64编码的待验签消息摘要
     * @param p7SignedData
     *            经Base64编码后的P7信封
     * @param session
     *            Session对象
     * @return P7验签结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p7VerifySignByHash(byte[] hash, byte[] p7SignedData, Session session)
            throws PKIException
    {

        PKCS7SignedData p7Func = new PKCS7SignedData(session);

        p7Func.loadBase64(p7SignedData);

        // Verifies against a digest supplied by the caller, so no content is read or recorded.
        // signedContent and signedMAC keep their earlier values, while verifyMsgOpt and the signer
        // certificates are updated.
        boolean passed = p7Func.verifyP7SignedDataByHash(Base64.decode(hash));
        verifyMsgOpt = true;
        sigerX509Cert = p7Func.getSignerCerts();

        return passed;
    }

    /**
     * 对传入的签名文件srcFileName解析验签并将原文写入destFileName文件且返回验签结果。
     * 
     * @param destFileName
     *            目标文件路径
     * @param srcFileName
     *            签名文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param session
     *            Session对象
     * @return P7验签结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p7VerifySignFile(String destFileName, String srcFileName, int bufferSize,
            Session session) throws PKIException
    {
        FileInputStream fi;
        try {
            fi = new FileInputStream(srcFileName);
        } catch (FileNotFoundException e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        }
        // A signature file that cannot be opened is reported as 850914 before any field changes.
        BufferedInputStream bi = new BufferedInputStream(fi, bufferSize);

        try {
            // Draining must come first: the streaming parser reaches the certificates and signer
            // infos only after the content, which is written to destFileName on the way and is
            // needed for the checks below.
            CMSSignedDataParser cmsParser = new CMSSignedDataParser(bi);
            // 读取原文信息
            cmsParser.getSignedContent().drain(destFileName);
            // 获得签名证书信息
            CertStore certs = cmsParser.getCertificatesAndCRLs("Collection", "BC");

            // 解析P7
            boolean passed = false;
            // With no signers the loop is skipped and passed stays false, so an envelope without
            // signers never verifies.
            @SuppressWarnings("unchecked")
            Collection<SignerInformation> signers = cmsParser.getSignerInfos().getSigners();

            // Signers are checked in order and the loop stops at the first failure, so passed is
            // true only when every signer verified. signedMAC is updated only for signers that
            // passed.
            for (SignerInformation signer : signers) {
                // 获得对象
                Collection certCollection = certs.getCertificates(signer.getSID());

                SignerInformation verifySigner = signer;
                // The certificate is matched by the signer's identifier. If the store holds none,
                // next() throws NoSuchElementException, which is reported as 850914. If several
                // match, the first is used.
                X509Certificate cert = (X509Certificate) certCollection.iterator().next();
                // 检查验签结果
                passed = verifySigner.verify(cert, "BC");

                if (!passed) {
                    // 验证不通过
                    break;
                }

                // 获得签名中的MAC
                signedMAC = verifySigner.getSignedMAC();
            }
            // 获得签名证书
            Collection allCerts = certs.getCertificates(null);
            Iterator it = allCerts.iterator();

            // All store certificates, not only the signers', are kept for getSigerCert, which
            // converts them on request.
            signerCertsList = new ArrayList();
            while (it.hasNext()) {

                signerCertsList.add(it.next());
            }

            cmsParser.close();
            // The flags change only after a complete run, so a parse failure leaves the previous
            // flags and certificate list in place. verifyMsgOpt is cleared so that getSigerCert
            // reads this list.
            verifyFileOpt = true;
            verifyMsgOpt = false;
            return passed;
        } catch (Exception e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        } finally {
            // fi is released on every path, whether verification succeeded, failed or threw.
            closeQuietly(fi);
        }

    }

    /**
     * 对传入的签名文件msgFileName与原文文件srcFileName验签。
     * 
     * @param srcFileName
     *            原文文件路径
     * @param msgFileName
     *            签名文件路径
     * @param bufferSize
     *            缓冲区大小
     * @param session
     *            Session对象
     * @return P7验签结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p7VerifySignFileDetached(String srcFileName, String msgFileName, int bufferSize,
            Session session) throws PKIException
    {
        FileInputStream fi;
        try {
            fi = new FileInputStream(msgFileName);
        } catch (FileNotFoundException e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        }
        BufferedInputStream bi = new BufferedInputStream(fi, bufferSize);

        FileInputStream fm;
        try {
            fm = new FileInputStream(srcFileName);
        } catch (FileNotFoundException e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        }
        // The content file is wrapped as a typed stream of content type data, so the parser can
        // pair it with the detached signature read from bi.
        CMSTypedStream msgStream = new CMSTypedStream(PKCSObjectIdentifiers.data.getId(), fm,
            bufferSize);

        try {
            // drain() reads the whole content file without keeping it. It must run before the
            // certificates and signer infos are requested, since verification needs the content to
            // have been read.
            CMSSignedDataParser cmsParser = new CMSSignedDataParser(msgStream, bi);
            // 读取原文信息
            cmsParser.getSignedContent().drain();
            // 获得证书信息
            CertStore certs = cmsParser.getCertificatesAndCRLs("Collection", "BC");

            // 解析P7
            boolean passed = false;
            @SuppressWarnings("unchecked")
            Collection<SignerInformation> signers = cmsParser.getSignerInfos().getSigners();

            // Same rule as p7VerifySignFile: every signer must verify, the loop stops at the first
            // failure, and a signer with no matching certificate ends the call with 850914.
            for (SignerInformation signer : signers) {
                // 获得对象
                Collection certCollection = certs.getCertificates(signer.getSID());

                SignerInformation verifySigner = signer;
                X509Certificate cert = (X509Certificate) certCollection.iterator().next();
                // 检查验签结果
                passed = verifySigner.verify(cert, "BC");

                if (!passed) {
                    // 验证不通过
                    break;
                }
                // 获得签名中的MAC
                signedMAC = verifySigner.getSignedMAC();

            }
            // 获得签名证书
            Collection allCerts = certs.getCertificates(null);
            Iterator it = allCerts.iterator();

            // All certificates from the signature are kept for getSigerCert, replacing any list
            // from an earlier verification.
            signerCertsList = new ArrayList();

            while (it.hasNext()) {

                signerCertsList.add(it.next());
            }

            cmsParser.close();
            verifyFileOpt = true;
            verifyMsgOpt = false;
            return passed;
        } catch (Exception e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        } finally {
            // Both the content stream and the signature stream are closed on every path.
            closeQuietly(fm);
            closeQuietly(fi);
        }
    }

    /**
     * 对传入的签名Base64编码内容p7Base64Data与原文文件msgFileName验签。
     * 
     * @param msgFileName
     *            原文文件路径
     * @param p7Base64Data
     *            签名数据
     * @param bufferSize
     *            缓冲区大小
     * @param session
     *            Session对象
     * @return P7验签结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p7VerifySignFileDetachedOutMsg(String msgFileName, byte[] p7Base64Data,
            int bufferSize, Session session) throws PKIException
    {
        // The signature arrives as Base64 and is decoded whole into memory, while the content is
        // streamed from msgFileName.
        ByteArrayInputStream fi = new ByteArrayInputStream(Base64.decode(p7Base64Data));
        BufferedInputStream bi = new BufferedInputStream(fi, bufferSize);

        FileInputStream fm;
        try {
            fm = new FileInputStream(msgFileName);
        } catch (FileNotFoundException e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        }
        CMSTypedStream msgStream = new CMSTypedStream(PKCSObjectIdentifiers.data.getId(), fm,
            bufferSize);

        try {
            CMSSignedDataParser cmsParser = new CMSSignedDataParser(msgStream, bi);
            // 读取原文信息
            cmsParser.getSignedContent().drain();
            // 获得证书信息
            CertStore certs = cmsParser.getCertificatesAndCRLs("Collection", "BC");

            // 解析P7
            boolean passed = false;
            @SuppressWarnings("unchecked")
            Collection<SignerInformation> signers = cmsParser.getSignerInfos().getSigners();

            // Signers are verified one by one, stopping at the first failure. The MAC is taken
            // only from signers that passed.
            for (SignerInformation signer : signers) {
                // 获得对象
                Collection certCollection = certs.getCertificates(signer.getSID());

                SignerInformation verifySigner = signer;
                X509Certificate cert = (X509Certificate) certCollection.iterator().next();
                // 检查验签结果
                passed = verifySigner.verify(cert, "BC");

                if (!passed) {
                    // 验证不通过
                    break;
                }
                // 获得签名中的MAC
                signedMAC = verifySigner.getSignedMAC();

            }
            // 获得签名证书
            Collection allCerts = certs.getCertificates(null);
            Iterator it = allCerts.iterator();

            signerCertsList = new ArrayList();

            while (it.hasNext()) {

                signerCertsList.add(it.next());
            }

            cmsParser.close();
            verifyFileOpt = true;
            verifyMsgOpt = false;
            return passed;
        } catch (Exception e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        } finally {
            // Only the content file needs closing; the signature is read from a byte array.
            closeQuietly(fm);
        }

    }

    /**
     * 对信封中罩有原文的P7信封进行验证P7签名并返回验证结果（true or false）。
     * 
     * @param p7SignedData
     *            经Base64编码过的信封Byte数组
     * @param session
     *            Session对象
     * @return P7验签结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p7VerifySignMessage(byte[] p7SignedData, Session session) throws PKIException
    {
        PKCS7SignedData p7Gen = new PKCS7SignedData(session);
        // Loads an envelope that carries its content, and verifyP7SignedData checks the signers
        // against that embedded content.
        p7Gen.loadBase64(p7SignedData);
        // 验证P7
        boolean passed = p7Gen.verifyP7SignedData();
        // 获得签名中的MAC
        signedMAC = p7Gen.getSignedMAC();
        // The fields are set whatever the outcome, so after a failed verification the content, MAC
        // and certificates of the rejected envelope can still be read through the getters.
        verifyMsgOpt = true;
        // 获得原文信息
        signedContent = p7Gen.getContent();
        // 获得签名证书
        sigerX509Cert = p7Gen.getSignerCerts();
        return passed;
    }

    /**
     * 对信封中未罩原文的P7信封进行验证P7签名，并返回验证结果（true or false）。
     * 
     * @param msg
     *            消息源文件
     * @param p7SignedData
     *            P7签名信息
     * @param session
     *            Session对象
     * @return P7验签结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean p7VerifySignMessageDetached(byte[] msg, byte[] p7SignedData, Session session)
            throws PKIException
    {
        PKCS7SignedData p7Gen = new PKCS7SignedData(session);
        // msg supplies the content the envelope lacks. signedContent is not assigned here, so
        // getSignedContent returns the value from an earlier call, or null.
        p7Gen.loadBase64(p7SignedData);
        // 验证P7
        boolean passed = p7Gen.verifyP7SignedData(msg);
        // 获得签名中的MAC
        signedMAC = p7Gen.getSignedMAC();
        verifyMsgOpt = true;
        // 获得签名证书
        sigerX509Cert = p7Gen.getSignerCerts();
        return passed;
    }

    /**
     * 验证时间戳中的签名。
     * 
     * @param timeStamp
     *            时间戳
     * @param session
     *            Session对象
     * @return 验证结果
     * @throws PKIException
     *             PKI异常
     * 
     */
    public boolean verifyTimeStamp(byte[] timeStamp, Session session) throws PKIException
    {
        boolean passed = false;
        // This call sits outside the try block, so a PKIException from Parser.convertBase64
        // reaches the caller with its own code rather than 850914.
        byte[] rawData = Parser.convertBase64(timeStamp);

        try {
            InputStream parserStream = new ByteArrayInputStream(Base64.decode(rawData));
            // 解析
            CMSSignedDataParser parser = new CMSSignedDataParser(parserStream);

            // 必须要读取原文内容，否则就没有数据
            parser.getSignedContent().drain();

            // 获得预处理后P7的所有证书链
            CertStore certs = parser.getCertificatesAndCRLs("Collection", "BC");
            // 获得所有的签名者

            SignerInformationStore signers = parser.getSignerInfos();
            Collection c = signers.getSigners();
            Iterator it = c.iterator();

            // 获得签名者和证书
            while (it.hasNext()) {
                // Every signer of the time stamp must verify against its own certificate, and the
                // loop stops at the first failure. No time-stamp data is returned from here;
                // getTimeFromTimeStamp reads the signing time.
                SignerInformation signer = (SignerInformation) it.next();
                // 获得所有的签名证书

                SignerInformation verifySigner = signer;
                Collection certCollection = certs.getCertificates(signer.getSID());

                X509Certificate cert = (X509Certificate) certCollection.iterator().next();

                // 检查验签结果
                passed = verifySigner.verify(cert, "BC");
                if (!passed) {
                    break;
                }

            }
            // 获得签名证书
            Collection allCerts = certs.getCertificates(null);
            Iterator it2 = allCerts.iterator();

            // Updates the same fields as the file verifiers, so getSigerCert then returns every
            // certificate in the time stamp. signedMAC is not touched.
            signerCertsList = new ArrayList();

            while (it2.hasNext()) {

                signerCertsList.add(it2.next());
            }

            parser.close();
            verifyFileOpt = true;
            verifyMsgOpt = false;
            return passed;
        } catch (Exception e) {
            throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
        }

    }

    /**
     * Null-safe close that discards IOException, so finally blocks can call it on streams that
     * were never opened or are already closed. Any exception already being thrown still propagates
     * unchanged.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

}
