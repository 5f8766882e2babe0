package com.lorvatix.util.pki.certpair;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.x509.CertificatePair;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.InputStream;

/**
 * X.509 证书对生成器
 */
public class CertPairGenerator {

    /**
     * A null field means that element is left out of the generated pair.
     */
    private X509CertificateStructure forward = null;
    private X509CertificateStructure reverse = null;

    /**
     * 生成证书对
     *
     * @param forward
     *            : 自己颁发给下级 或者 对方的证书,无则为NULL
     * @param reverse
     *            : 其它CA颁发给自己的证书，无则为NULL
     */
    public CertPairGenerator(X509Cert forward, X509Cert reverse) {
        if (forward != null)
            this.forward = forward.getCertStructure();
        if (reverse != null)
            this.reverse = reverse.getCertStructure();
    }

    /**
     * 生成证书对.
     *
     * @param forward
     *            : InputStream,自己颁发给下级 或者 对方的证书,无则为NULL
     * @param reverse
     *            : InputStream,其它CA颁发给自己的证书，无则为NULL
     * @throws PKIException If any operation fails.
     */
    public CertPairGenerator(InputStream forward,
                             InputStream reverse) throws PKIException {
        // Any non-null stream is parsed, even an empty one. Only the byte[] constructor treats
        // empty input as absent.
        if (forward != null)
            this.forward = new X509Cert(forward).getCertStructure();
        if (reverse != null)
            this.reverse = new X509Cert(reverse).getCertStructure();
    }
    /**
     * 生成证书对.
     *
     * @param forward
     *            : byte[],自己颁发给下级 或者 对方的证书,无则为NULL或者byte[]长度小于等于0
     * @param reverse
     *            : byte[],其它CA颁发给自己的证书，无则为NULL或者byte[]长度小于等于0
     * @throws PKIException If any operation fails.
     */
    public CertPairGenerator(byte[] forward,
                             byte[] reverse) throws PKIException {
        // Zero-length arrays count as absent, the same as null, so callers can pass an empty
        // buffer for a missing certificate.
        if (forward != null && forward.length > 0)
            this.forward = new X509Cert(forward).getCertStructure();
        if (reverse != null && reverse.length > 0)
            this.reverse = new X509Cert(reverse).getCertStructure();
    }

    /**
     * 生成byte[]格式证书对.
     *
     * @return byte[],DER格式证书对
     * @throws PKIException If any operation fails.
     */
    public byte[] generateCertPair() throws PKIException {
        // A new CertificatePair is built from the stored structures on every call, so the
        // generator can be used repeatedly.
        CertificatePair certPair = new CertificatePair(this.forward,
                this.reverse);
        try {
            return Parser.writeDERObj2Bytes(certPair.getDERObject());
        } catch (PKIException e) {
            throw new PKIException("850700", "\u8bc1\u4e66\u5bf9\u8f6c\u6362byte[]\u5931\u8d25", e);
        }
    }

    /**
     * 生成byte[]格式BASE64编码证书对.
     *
     * @return byte[],BASE64格式证书对
     * @throws PKIException If any operation fails.
     */
    public byte[] generateCertPair_BASE64() throws PKIException {
        // Produces the same DER bytes as generateCertPair, then Base64-encodes them. Only the DER
        // step is rewrapped with this error code.
        CertificatePair certPair = new CertificatePair(this.forward,
                this.reverse);
        byte[] retbyte;
        try {
            retbyte = Parser.writeDERObj2Bytes(certPair.getDERObject());
        } catch (PKIException e) {
            throw new PKIException("850700", "\u8bc1\u4e66\u5bf9\u8f6c\u6362byte[]\u5931\u8d25", e);
        }
        return Base64.encode(retbyte);
    }
}
