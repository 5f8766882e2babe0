/*
 * Builds and opens encrypted envelopes for certificate holders, either as CMS enveloped data
 * (streamed from file to file, or held in memory and Base64 encoded) or as a combined
 * signed-and-enveloped form for one recipient. Recipient certificates collect in a list through
 * addRecipient, and envelopeFile and envelopeMessage read that list, so addRecipient must be
 * called before them. The shared cmsFlag switches those two methods from naming each recipient by
 * certificate to naming it by subject key identifier. The open methods take the recipient's
 * private key and certificate directly and match the certificate against the envelope's recipient
 * entries by key identifier or by issuer and serial number before decrypting. Failures surface as
 * PKIException carrying a numeric code string.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.lib.JSoftLib;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cms.CMSEnvelopedData;
import com.lorvatix.util.pki.cms.CMSEnvelopedDataGenerator;
import com.lorvatix.util.pki.cms.CMSEnvelopedDataParser;
import com.lorvatix.util.pki.cms.CMSEnvelopedDataStreamGenerator;
import com.lorvatix.util.pki.cms.CMSProcessableByteArray;
import com.lorvatix.util.pki.cms.RecipientInformation;
import com.lorvatix.util.pki.cms.RecipientInformationStore;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.pkcs.PKCS7EncryptedData;
import com.lorvatix.util.pki.pkcs.PKCS7EnvelopedData;

import app.util2.Helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.X509CertSelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Instances keep recipient state across calls, so reuse one only when every later envelope should
 * go to the same recipients in the same mode.
 */
public class EnvelopUtil {

    /**
     * Holds X509Cert objects; nothing removes them, so each addRecipient call affects every later
     * envelope built by this instance, and a certificate added twice is passed to the generator
     * twice.
     */
    private List recipientCerts = new ArrayList();

    /**
     * 为true时按证书的主题密钥标识符添加接收者
     */
    public boolean cmsFlag = false;


    /**
     * RC4对称密钥加密算法
     */
    public static final String RC4 = "RC4";

    /**
     * DES对称密钥加密算法，ECB运算模式
     */
    public static final String DES_ECB = "DES/ECB/PKCS7Padding";

    /**
     * DES对称密钥加密算法，CBC运算模式
     */
    public static final String DES_CBC = "DES/CBC/PKCS7Padding";

    /**
     * 3DES对称密钥加密算法，ECB运算模式
     */
    public static final String DES3_ECB = "DESede/ECB/PKCS7Padding";

    /**
     * 3DES对称密钥加密算法，CBC运算模式
     */
    public static final String DES3_CBC = "DESede/CBC/PKCS7Padding";

    /**
     * SHA1文摘算法
     */
    public static final String DIGEST_SHA1 = "1.3.14.3.2.26";

    /**
     * MD5文摘算法
     */
    public static final String DIGEST_MD5 = "1.2.840.113549.2.5";

    /**
     * 添加一个数字信封的接收者
     *
     * @param cert 接收者证书
     */
    public void addRecipient(X509Cert cert)
    {
        // No null or duplicate check is made here.
        recipientCerts.add(cert);
    }

    /**
     * 制作文件数字信封
     *
     * @param inFile    原文文件路径
     * @param outFile   输出密文文件路径
     * @param bufSize   读取文件的缓冲区大小
     * @param symAlg    加密算法: <br>
     *                  EnvelopUtil.RC4<br>
     *                  EnvelopUtil.DES_ECB<br>
     *                  EnvelopUtil.DES_CBC<br>
     *                  EnvelopUtil.DES3_ECB<br>
     *                  EnvelopUtil.DES3_CBC<br>
     * @param session   与兼容库建立的Session实例
     * @throws PKIException
     */
    public void envelopeFile(String inFile, String outFile, int bufSize, String symAlg, Session session) throws PKIException
    {
        CMSEnvelopedDataStreamGenerator envs = new CMSEnvelopedDataStreamGenerator(session);
        // These checks run outside the try below, so the empty-list, algorithm and
        // missing-identifier errors reach the caller with their own codes rather than as 850919.
        if (0 == recipientCerts.size())
        {
            throw new PKIException("850917", "数字信封接收者证书为空");
        }

        // Only the five constants pass; the comparison is exact and case-sensitive, and a null
        // symAlg throws NullPointerException.
        if (!symAlg.equals(RC4) && !symAlg.equals(DES_ECB) && !symAlg.equals(DES_CBC) && !symAlg.equals(DES3_ECB) && !symAlg.equals(DES3_CBC))
        {
            throw new PKIException("850916", "不支持的加密算法类型");
        }
        Mechanism mech;
        // CBC transformations get a CBCParam with a fixed IV from EncryptUtil. For
        // "DES/CBC/PKCS7Padding", indexOf("CBC") is 4, so the IV_8 branch runs; RC4 and the ECB
        // modes contain no "CBC" and get a Mechanism without parameters.
        if (symAlg.indexOf("CBC") > 0 && symAlg.indexOf("AES") > 0)
        {
            CBCParam param = new CBCParam();
            param.setIv(EncryptUtil.IV_16);
            mech = new Mechanism(symAlg, param);
        }
        else if (symAlg.indexOf("CBC") > 0)
        {
            CBCParam param = new CBCParam();
            param.setIv(EncryptUtil.IV_8);
            mech = new Mechanism(symAlg, param);
        }
        else
        {
            mech = new Mechanism(symAlg);
        }
        Iterator iter = recipientCerts.iterator();
        while (iter.hasNext())
        {
            X509Cert cert = (X509Cert) iter.next();
            // 按主题密钥标识符或按证书添加接收者
            if (cmsFlag)
            {
                JKey jKey = cert.getPublicKey();
                if (null == cert.getSubjectKeyIdentifier())
                {
                    throw new PKIException("850933", "证书中不包含主题密钥标识符");
                }
                envs.addKeyTransRecipient(jKey, cert.getSubjectKeyIdentifier().getSubKeyIdentifier());
            }
            else
            {
                envs.addKeyTransRecipient(cert);
            }
        }
        // Declared outside the try so the finally block can close whatever was opened, even when a
        // later step throws.
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try
        {
            OutputStream cmsOut;
            BufferedOutputStream bos;
            if (session instanceof JSoftLib)
            {
                fos = new FileOutputStream(outFile);
                // Plaintext written to cmsOut becomes the envelope content, which lands in outFile
                // through fos.
                cmsOut = envs.open(fos, mech);
                // bufSize must be positive: BufferedOutputStream and BufferedInputStream reject
                // zero or negative sizes with IllegalArgumentException, which the catch reports as
                // 850919.
                bos = new BufferedOutputStream(cmsOut, bufSize);

                FileInputStream fis = new FileInputStream(inFile);
                bis = new BufferedInputStream(fis, bufSize);
                // The length is taken once before reading, and the loop counts bytes against it.
                // Example: fileLen 10000 with bufSize 4096 reads 4096, 4096 and 1808 bytes;
                // readLen then equals 10000 and the loop ends. An empty file skips the loop and
                // yields an envelope with empty content.
                long fileLen = new File(inFile).length();
                byte[] buf = new byte[bufSize];
                long readLen = 0;
                while (readLen < fileLen)
                {
                    int result = bis.read(buf);
                    // Reaching end of stream before fileLen bytes have been counted makes the call
                    // fail instead of producing a shorter envelope.
                    if (result != -1)
                    {
                        bos.write(buf, 0, result);
                        readLen += result;
                    }
                    else
                    {
                        if (fileLen == readLen)
                        {
                            break;
                        }
                        else
                        {
                            throw new Exception("读取原文数据错误");
                        }
                    }
                }
                bis.close();
            }
            else
            {
                // Same streaming steps as the branch above, taken for sessions that are not
                // JSoftLib.
                fos = new FileOutputStream(outFile);
                cmsOut = envs.open(fos, mech);
                bos = new BufferedOutputStream(cmsOut, bufSize);

                FileInputStream fis = new FileInputStream(inFile);
                bis = new BufferedInputStream(fis, bufSize);
                long fileLen = new File(inFile).length();
                byte[] buf = new byte[bufSize];
                long readLen = 0;
                while (readLen < fileLen)
                {
                    int result = bis.read(buf);
                    if (result != -1)
                    {
                        bos.write(buf, 0, result);
                        readLen += result;
                    }
                    else
                    {
                        if (fileLen == readLen)
                        {
                            break;
                        }
                        else
                        {
                            throw new Exception("读取原文数据错误");
                        }
                    }
                }
                bis.close();
            }
            // Closing bos flushes the last buffered plaintext into cmsOut and closes it; without
            // this the tail of the input would not reach outFile.
            bos.close();
            fos.close();
        }
        catch (Exception e)
        {
            // Any failure in the try, including I/O errors and the short-read error, becomes
            // 850919 with text from the original exception appended and the original kept as
            // cause.
            throw new PKIException("850919", Helpers.appendExceptionMessage(e, Helpers.newBuilder("产生文件数字信封失败 ")), e);
        }
        finally
        {
            // closeQuietly skips null streams and swallows close errors, so streams never opened
            // are handled and the exception already being thrown is not replaced.
            closeQuietly(bis);
            closeQuietly(fos);
        }
    }

    /**
     * 制作行为数字信封
     *
     * @param content 原文内容
     * @param symAlg  加密算法: <br>
     *                EnvelopUtil.RC4<br>
     *                EnvelopUtil.DES_ECB<br>
     *                EnvelopUtil.DES_CBC<br>
     *                EnvelopUtil.DES3_ECB<br>
     *                EnvelopUtil.DES3_CBC<br>
     * @param algoId  文摘方法: <br>
     *                EnvelopUtil.DIGEST_SHA1<br>
     *                EnvelopUtil.DIGEST_MD5<br>
     * @param key     签名者的签名私钥
     * @param signer  签名者的签名证书
     * @param recer   接收者的加密证书
     * @param session 与兼容库建立的Session实例
     * @return Base64转换后的数字信封内容
     * @throws PKIException
     */
    public byte[] envelopeMS(byte[] content, String symAlg, String algoId, JKey key, X509Cert signer, X509Cert recer, Session session)
            throws PKIException
    {
        byte[] envelop;
        if (!symAlg.equals(RC4) && !symAlg.equals(DES_ECB) && !symAlg.equals(DES_CBC) && !symAlg.equals(DES3_ECB) && !symAlg.equals(DES3_CBC))
        {
            throw new PKIException("850916", "不支持的加密算法类型");
        }
        // Only the two digest identifier constants are accepted.
        if (!algoId.equals(DIGEST_SHA1) && !algoId.equals(DIGEST_MD5))
        {
            throw new PKIException("850923", "不支持的文摘算法类型");
        }
        Mechanism mech;
        if (symAlg.indexOf("CBC") > 0 && symAlg.indexOf("AES") > 0)
        {
            CBCParam param = new CBCParam();
            param.setIv(EncryptUtil.IV_16);
            mech = new Mechanism(symAlg, param);
        }
        else if (symAlg.indexOf("CBC") > 0)
        {
            CBCParam param = new CBCParam();
            param.setIv(EncryptUtil.IV_8);
            mech = new Mechanism(symAlg, param);
        }
        else
        {
            mech = new Mechanism(symAlg);
        }
        // This ignores recipientCerts and cmsFlag: recer is the sole recipient, and key with
        // signer signs the content.
        PKCS7EnvelopedData p7e = new PKCS7EnvelopedData(session);
        // The signed-and-enveloped structure is first built for content of type DATA, then
        // generateCryptoAPISignAndEnvContent produces the final encoding, which is Base64 encoded
        // for return.
        byte[] ist = p7e.generateSignAndEnvDataExtendCryptAPI(PKCS7EncryptedData.DATA, content, algoId, mech, key, recer, signer);
        envelop = p7e.generateCryptoAPISignAndEnvContent(ist);
        return Base64.encode(envelop);
    }

    /**
     * 制作消息数字信封<br>
     * Base64转换
     *
     * @param content 原文内容
     * @param symAlg  对称密钥加密算法:<br>
     *                EnvelopUtil.RC4<br>
     *                EnvelopUtil.DES_ECB<br>
     *                EnvelopUtil.DES_CBC<br>
     *                EnvelopUtil.DES3_ECB<br>
     *                EnvelopUtil.DES3_CBC<br>
     * @param session 与兼容库建立的Session实例
     * @return Base64转换后的数字信封内容
     * @throws PKIException
     */
    public byte[] envelopeMessage(byte[] content, String symAlg, Session session) throws PKIException
    {
        if (!symAlg.equals(RC4) && !symAlg.equals(DES_ECB) && !symAlg.equals(DES_CBC) && !symAlg.equals(DES3_ECB) && !symAlg.equals(DES3_CBC))
        {
            throw new PKIException("850916", "不支持的加密算法类型");
        }
        // Here the algorithm is checked before the recipient list, so an unsupported algorithm is
        // reported even when no recipients were added.
        CMSEnvelopedDataGenerator envs = new CMSEnvelopedDataGenerator(session);
        if (0 == recipientCerts.size())
        {
            throw new PKIException("850917", "数字信封接收者证书为空");
        }

        Iterator iterator = recipientCerts.iterator();
        while (iterator.hasNext())
        {
            X509Cert cert = (X509Cert) iterator.next();
            // 按主题密钥标识符或按证书添加接收者
            if (cmsFlag)
            {
                JKey jKey = cert.getPublicKey();
                if (null == cert.getSubjectKeyIdentifier())
                {
                    throw new PKIException("850933", "证书中不包含主题密钥标识符");
                }
                envs.addKeyTransRecipient(jKey, cert.getSubjectKeyIdentifier().getSubKeyIdentifier());
            }
            else
            {
                envs.addKeyTransRecipient(cert);
            }
        }
        Mechanism mech;
        if (symAlg.indexOf("CBC") > 0 && symAlg.indexOf("AES") > 0)
        {
            CBCParam param = new CBCParam();
            param.setIv(EncryptUtil.IV_16);
            mech = new Mechanism(symAlg, param);
        }
        else if (symAlg.indexOf("CBC") > 0)
        {
            CBCParam param = new CBCParam();
            param.setIv(EncryptUtil.IV_8);
            mech = new Mechanism(symAlg, param);
        }
        else
        {
            mech = new Mechanism(symAlg);
        }
        // Unlike envelopeFile, the whole content is enveloped in memory, and any failure becomes
        // 850932 with the cause attached but no text appended.
        try
        {
            CMSProcessableByteArray msg = new CMSProcessableByteArray(content);
            CMSEnvelopedData ed = envs.generate(msg, mech);
            byte[] data = ed.getEncoded();
            return Base64.encode(data);
        }
        catch (Exception e)
        {
            throw new PKIException("850932", "产生消息数字信封失败", e);
        }
    }

    /**
     * 解析文件数字信封。<br>
     * 解析后的内容保存于文件中
     *
     * @param outFile          明文文件路径
     * @param inFile           密文文件路径
     * @param bufSize          读取文件的缓冲区大小
     * @param key              接收方的加密私钥
     * @param recipientCert    接收者的加密证书
     * @param session          与兼容库建立的Session实例
     * @throws PKIException
     */
    public void openEnvelopedFile(String outFile, String inFile, int bufSize, JKey key, X509Cert recipientCert, Session session) throws PKIException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            // This check sits inside the try, so its 850918 exception is caught below and reported
            // as 850934 with the original as cause; the same holds for the mismatch error further
            // down.
            if (null == recipientCert || null == key)
            {
                throw new PKIException("850918", "解析文件数字信封，接收者私钥和证书不能为空");
            }
            String selfIssuer = recipientCert.getIssuer();
            BigInteger selfSN = recipientCert.getSerialNumber();
            // A certificate without a subject key identifier gives a null selfSKI, and then only
            // issuer and serial number can match.
            byte[] selfSKI = null == recipientCert.getSubjectKeyIdentifier() ? null : recipientCert.getSubjectKeyIdentifier().getSubKeyIdentifier();
            fis = new FileInputStream(inFile);
            BufferedInputStream bis = new BufferedInputStream(fis, bufSize);
            // The parser reads the envelope from the buffered file stream, and its recipient
            // entries are examined before any content is decrypted.
            CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser(bis);
            Iterator iter = ep.getRecipientInfos().getRecipients().iterator();
            boolean matchFlag = false;
            while (iter.hasNext())
            {
                RecipientInformation ri = (RecipientInformation) iter.next();
                X509CertSelector rid = ri.getRID();
                String recipientIssuer = rid.getIssuerAsString();
                BigInteger recipientSN = rid.getSerialNumber();
                byte[] recipientSKI = rid.getSubjectKeyIdentifier();
                // Match rule: the entry's key identifier equals this certificate's, or both issuer
                // string and serial number are equal. Example: an entry written by key identifier
                // has no issuer set, so getIssuerAsString returns null, selfIssuer.equals(null) is
                // false, and only the identifier test can succeed.
                if ((null != recipientSKI && Arrays.equals(recipientSKI, selfSKI))
                        || (selfIssuer.equals(recipientIssuer) && selfSN.compareTo(recipientSN) == 0))
                {
                    matchFlag = true;
                    // The private key is converted to the form the CMS layer takes, and content is
                    // decrypted as a stream while it is copied to outFile.
                    InputStream is = ri.getContentStream(Parser.convertPrivateKey(key), "BC").getContentStream();
                    BufferedInputStream bin = new BufferedInputStream(is, bufSize);
                    fos = new FileOutputStream(outFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, bufSize);
                    byte[] data = new byte[bufSize];
                    int len = 0;
                    // BufferedInputStream.read with a positive length returns at least one byte or
                    // -1, so the loop stops only at end of stream.
                    while ((len = bin.read(data, 0, bufSize)) > 0)
                        bos.write(data, 0, len);
                    bin.close();
                    bos.close();
                    // Only the first matching entry is decrypted; later entries are not examined.
                    break;
                }
            }
            // Runs on both the matched and unmatched paths, before the mismatch error is raised.
            ep.close();
            if (matchFlag != true)
            {
                // No entry matched this certificate; outFile has not been created in this case.
                throw new PKIException("850634", "使用的私钥证书和封装数字信封的公钥证书不匹配");
            }
        }
        catch (Exception e)
        {
            throw new PKIException("850934", Helpers.appendExceptionString(e, Helpers.newBuilder("解析文件数字信封失败 ")), e);
        }
        finally
        {
            // If copying fails after outFile is opened, its partial content stays on disk; these
            // calls only close the raw file streams.
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    /**
     * 解析行为数字信封
     *
     * @param envelop       Base64编码后的数字信封内容
     * @param key           接收方的私钥
     * @param session       与兼容库建立的Session实例
     * @return 解析后的内容
     * @throws PKIException
     */
    public byte[] openEnvelopedMS(byte[] envelop, JKey key, Session session) throws PKIException
    {
        // Only the key is checked; choosing the recipient entry is left to
        // getContentExtendCryptoAPI, and envelop must be Base64 text for loadBase64.
        if (null == key)
        {
            throw new PKIException("850918", "解析文件数字信封，接收者私钥和证书不能为空");
        }
        PKCS7EnvelopedData p7e = new PKCS7EnvelopedData(session);
        p7e.loadBase64(envelop);
        return p7e.getContentExtendCryptoAPI(key);
    }

    /**
     * 解析消息数字信封<br>
     * Base64编码
     *
     * @param envelop        Base64编码后的数字信封内容
     * @param key            接收方的解密私钥
     * @param recipientCert  接收者的加密证书
     * @param session        与兼容库建立的Session实例
     * @return 解析后的内容
     * @throws PKIException
     */
    public byte[] openEnvelopedMessage(byte[] envelop, JKey key, X509Cert recipientCert, Session session) throws PKIException
    {
        try
        {
            if (null == recipientCert || null == key)
            {
                throw new PKIException("850918", "解析文件数字信封，接收者私钥和证书不能为空");
            }
            // The input is Base64 decoded and parsed here; bad encoding or structure fails at this
            // point and is reported as 850935.
            byte[] temp = Base64.decode(envelop);
            CMSEnvelopedData ed = new CMSEnvelopedData(temp);
            RecipientInformationStore recipients = ed.getRecipientInfos();

            String selfIssuer = recipientCert.getIssuer();
            BigInteger selfSN = recipientCert.getSerialNumber();
            byte[] selfSKI = null == recipientCert.getSubjectKeyIdentifier() ? null : recipientCert.getSubjectKeyIdentifier().getSubKeyIdentifier();

            boolean matchFlag = false;
            byte[] data = null;
            Iterator iter = recipients.getRecipients().iterator();
            while (iter.hasNext())
            {
                RecipientInformation recipient = (RecipientInformation) iter.next();
                X509CertSelector rid = recipient.getRID();
                String recipientIssuer = rid.getIssuerAsString();
                BigInteger recipientSN = rid.getSerialNumber();
                byte[] recipientSKI = rid.getSubjectKeyIdentifier();

                // Same matching rule as openEnvelopedFile, but the loop does not stop at a match:
                // if several entries match, each is decrypted and data keeps the last result.
                if ((null != recipientSKI && Arrays.equals(recipientSKI, selfSKI))
                        || (selfIssuer.equals(recipientIssuer) && selfSN.compareTo(recipientSN) == 0))
                {
                    matchFlag = true;
                    data = recipient.getContent(Parser.convertPrivateKey(key), "BC");
                }
            }
            if (matchFlag != true)
            {
                // Caught by the catch below, so the caller sees 850935 with this exception as
                // cause.
                throw new PKIException("850634", "使用的私钥证书和封装数字信封的公钥证书不匹配");
            }
            return data;
        }
        catch (Exception e)
        {
            throw new PKIException("850935", Helpers.appendExceptionString(e, Helpers.newBuilder("解析消息数字信封失败 ")), e);
        }
    }

    /**
     * Turns on key identifier mode for later envelopeFile and envelopeMessage calls; nothing here
     * turns it off, though the public field can be reset directly.
     */
    public void setCMSFlag()
    {
        this.cmsFlag = true;
    }

    /**
     * Closes c only when it is non-null and swallows any exception, so a failed close inside a
     * finally block never replaces the exception already in flight.
     */
    private static void closeQuietly(Closeable c)
    {
        if (null != c)
        {
            try
            {
                c.close();
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
