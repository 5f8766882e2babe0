/*
 * Wraps a DER or Base64 certificate pair and exposes its forward and reverse certificates. Both
 * constructors pass the raw bytes through parseData, which Base64-decodes them when Parser detects
 * Base64 and otherwise uses them unchanged. They then read one ASN.1 object, cast it to a sequence
 * and build the CertificatePair held in the single field. Every failure becomes a PKIException
 * with the same code. getForward and getReverse wrap the stored structure in an X509Cert, or
 * return null when the pair lacks that side.
 */
package com.lorvatix.util.pki.certpair;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.CertificatePair;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 证书对
 */
public class CertPair {

    // 证书对
    private CertificatePair certPair = null;

    /**
     * 通过输入流创建证书对，参数只支持DER / BASE64
     * @param in
     * @throws PKIException
     */
    public CertPair(InputStream in) throws PKIException{
        // Reads the whole stream to its end into one buffer, because the Base64 check
        // and the ASN.1 parse below need the complete encoding in memory.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The stream is copied in 4096-byte chunks until read returns -1, so a stream that
            // never reaches its end blocks here.
            byte[] tmp1 = new byte[4096];
            int len;
            while ((len = in.read(tmp1)) != -1) {
                bout.write(tmp1, 0, len);
            }
            byte[] tmp = bout.toByteArray();
            // The caller's stream is closed only on this success path; if read throws, control
            // jumps to the catch without closing it.
            in.close();
            byte[] derValue = parseData(tmp);

            ByteArrayInputStream j = new ByteArrayInputStream(derValue);
            // Only the first ASN.1 object is read. A top-level object that is not a sequence
            // throws ClassCastException, which the Exception branch below turns into a
            // PKIException.
            ASN1Sequence sql = (ASN1Sequence) new ASN1InputStream(j)
                    .readObject();
            this.certPair = new CertificatePair(sql);
        } catch (Exception e) {
            // Exceptions keep their cause in the PKIException.
            throw new PKIException("850701", "\u521d\u59cb\u5316\u8bc1\u4e66\u5bf9\u5931\u8d25", e);
        } catch (Throwable t) {
            // Errors and other non-Exception throwables are reported with the same code but
            // without the cause attached.
            throw new PKIException("850701", "\u521d\u59cb\u5316\u8bc1\u4e66\u5bf9\u5931\u8d25");
        }
    }


    /**
     * 通过 byte[] 对象创建一个证书对CertPair对象.
     * 参数：
     *  byte[] certPairCode  - 读入一个二进制数组，要求是DER编码的证书对,可以是BASE64编码的证书对
     * @throws PKIException
     * @param certPairCode
     */
    public CertPair(byte[] certPairCode) throws PKIException{
        try {
            byte[] derValue = parseData(certPairCode);

            ByteArrayInputStream j = new ByteArrayInputStream(derValue);
            ASN1Sequence sql = (ASN1Sequence) new ASN1InputStream(j)
                    .readObject();
            this.certPair = new CertificatePair(sql);
        } catch (Exception e) {
            throw new PKIException("850701", "\u521d\u59cb\u5316\u8bc1\u4e66\u5bf9\u5931\u8d25", e);
        } catch (Throwable t) {
            throw new PKIException("850701", "\u521d\u59cb\u5316\u8bc1\u4e66\u5bf9\u5931\u8d25");
        }
    }



    private byte[] parseData(byte[] rawData) throws PKIException {
        try {
            byte[] derValue;
            // Base64 input is normalised by Parser.convertBase64 before decoding; anything not
            // detected as Base64 is treated as DER as is.
            if (Parser.isBase64Encode(rawData)) {
                derValue = Base64.decode(Parser.convertBase64(rawData));
            } else {
                derValue = rawData;
            }
            return derValue;
        } catch (Exception e) {
            throw new PKIException("850701", "\u521d\u59cb\u5316\u8bc1\u4e66\u5bf9\u5931\u8d25", e);
        } catch (Throwable t) {
            throw new PKIException("850701", "\u521d\u59cb\u5316\u8bc1\u4e66\u5bf9\u5931\u8d25");
        }

    }

    /**
     * 获取此证书对中的正向证书，即属于自己(CA自己)颁发给下级或者对方的证书； 若无，则返回NULL。
     *
     * @return
     */
    public X509Cert getForward() {
        // certPair is always set once a constructor returns normally, so only the forward side
        // itself can be null here.
        X509CertificateStructure struct = this.certPair.getForward();
        if (struct != null)
            return new X509Cert(struct);
        return null;
    }

    /**
     * 获取此证书对中的反向证书，即属于其它CA颁发给自己的证书； 若无，则返回NULL
     *
     * @return
     */
    public X509Cert getReverse() {
        X509CertificateStructure struct = this.certPair.getReverse();
        if (struct != null)
            return new X509Cert(struct);
        return null;
    }

}
