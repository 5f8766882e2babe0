/*
 * Certificate object built from DER bytes held on a key device. getInstance parses the DER once,
 * using the JDK CertificateFactory for dates, issuer and serial number and the ASN.1 classes for
 * the subject name. It caches those results together with a Base64 copy of the DER and the owning
 * CFCAKeyDeviceImpl. signMessage checks its arguments, then sign hands this certificate's DER
 * bytes to the device's CFCAKeyDriver, which selects the signing key from them. unicodeToUtf8 and
 * printString are standalone string helpers that use no instance state.
 */
package cfca.mobile.scap.impl;

import android.content.Context;
import android.util.Log;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.constant.PKCSUtil;
import cfca.mobile.exception.CodeException;
import cfca.mobile.scap.CFCACertificate;

import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.TBSCertificateStructure;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.encoders.Base64;

import app.util2.Helpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * The constructor is private, so getInstance is the only way to create one and it fills every
 * field; the public setters replace single fields without re-parsing derCode.
 */
public class CFCACertificateImpl implements CFCACertificate, Serializable {
    private static final long serialVersionUID = 6309889756842190700L;
    /**
     * Base64 text of derCode; CFCAKeyDeviceImpl.changePassword decodes it back to DER for the
     * driver.
     */
    private String certEncode;
    private byte[] derCode;
    private CFCAKeyDeviceImpl device;
    private String issuerDN;
    private Date notAfter;
    private Date notBefore;
    private BigInteger serialNumber;
    private String subjectDN;

    private CFCACertificateImpl() {
    }

    /**
     * Any failure, including non-X.509 input or an error from getSubjectDNFromCert, becomes
     * CodeException with S_INVALID_CERTIFICATE. Only a message built from the original exception
     * is kept, not the exception itself as cause.
     */
    public static CFCACertificateImpl getInstance(byte[] derCode, CFCAKeyDeviceImpl keyDevice) throws CodeException {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(derCode);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(is);
            CFCACertificateImpl cert2 = new CFCACertificateImpl();
            cert2.setDevice(keyDevice);
            cert2.setDerCode(derCode);
            cert2.setNotAfter(cert.getNotAfter());
            cert2.setNotBefore(cert.getNotBefore());
            // The subject comes from the ASN.1 structure while the issuer comes from the JDK
            // certificate, so the two DN strings are formatted by different libraries.
            cert2.setSubjectDN(getSubjectDNFromCert(derCode));
            cert2.setIssuerDN(cert.getIssuerDN().getName());
            cert2.setSerialNumber(cert.getSerialNumber());
            // Base64 output is ASCII, so decoding it with the platform charset gives the same
            // text.
            String encode = new String(Base64.encode(derCode));
            cert2.setCertEncode(encode);
            return cert2;
        } catch (Exception e) {
            String exceptionMessage = Helpers.concatException("证书解析失败", e);
            throw new CodeException(CodeException.S_INVALID_CERTIFICATE, exceptionMessage);
        }
    }

    /**
     * Reads the first ASN.1 object, expects a SEQUENCE, and returns the subject of its
     * TBSCertificate as text. Only IOException is mapped here, to S_UNKOWN_ERROR. A
     * ClassCastException from non-sequence input escapes instead, and getInstance reports it as
     * S_INVALID_CERTIFICATE.
     */
    private static String getSubjectDNFromCert(byte[] caCert) throws CodeException {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(caCert);
            ASN1InputStream asn = new ASN1InputStream(bin);
            ASN1Sequence cert = (ASN1Sequence) asn.readObject();
            X509CertificateStructure signCert = new X509CertificateStructure(cert);
            TBSCertificateStructure stsc = signCert.getTBSCertificate();
            asn.close();
            return stsc.getSubject().toString();
        } catch (IOException e) {
            throw new CodeException(CodeException.S_UNKOWN_ERROR, Helpers.appendIOMessage(e, Helpers.newStringBuilder("解析证书DN错误：")), e);
        }
    }

    /**
     * Logs at error level after turning the text into bytes in sourceCharset and reading them back
     * as targetCharset, so a mismatch shows as altered text. An unknown charset name is caught,
     * and its message is logged under the same tag prefix.
     */
    public static void printString(String tag, String text, String sourceCharset, String targetCharset) {
        try {
            Log.e("**++**!!" + tag, new String(text.getBytes(sourceCharset), targetCharset));
        } catch (Exception e) {
            Log.e(Helpers.concatTwo("**++**!!", tag), e.getMessage());
        }
    }

    /**
     * Reaches the driver through the owning device and passes this certificate's DER as the key
     * selector. PKCSUtil maps the hash algorithm and signature type to driver strings, and the
     * last driver argument is an empty string. CodeException passes through unchanged; any other
     * Exception becomes S_UNKOWN_ERROR with its cause kept.
     */
    private byte[] sign(String pin, Context context, byte[] data, CFCAPublicConstant.HashAlgorithm hashAlgorithm, CFCAPublicConstant.SignatureType signatureType) {
        try {
            try {
                CFCAKeyDeviceImpl device = getDevice();
                CFCAKeyDriver driver = device.getDriver();
                byte[] signValue = driver.signMessage(this.derCode, pin, context, data, PKCSUtil.getStringFromAlgorithm(hashAlgorithm), PKCSUtil.getSignatureType(signatureType), "");
                return signValue;
            } catch (CodeException e) {
                throw e;
            } catch (Exception e2) {
                throw new CodeException(CodeException.S_UNKOWN_ERROR, "封装签名类型错误签名失败！", e2);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static String unicodeToUtf8(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        int x = 0;
        while (x < len) {
            // x2 is the index just past the char read at x; in the escape branch x also moves past
            // the escape letter.
            int x2 = x + 1;
            char aChar2 = theString.charAt(x);
            if (aChar2 == '\\') {
                x = x2 + 1;
                char aChar3 = theString.charAt(x2);
                if (aChar3 == 'u') {
                    int value = 0;
                    int i = 0;
                    while (true) {
                        if (i >= 4) {
                            x2 = x;
                            break;
                        }
                        x2 = x + 1;
                        aChar = theString.charAt(x);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the running value left four bits and adds
                                // the digit, so four digits fill one 16-bit char.
                                value = (value << 4) + aChar - '0';
                                break;
                            // These chars lie between the digit and letter ranges or after F; like
                            // any other non-hex char, they fall into default and throw
                            // IllegalArgumentException.
                            case ':':
                            case ';':
                            case '<':
                            case '=':
                            case '>':
                            case '?':
                            case '@':
                            case 'G':
                            case 'H':
                            case 'I':
                            case 'J':
                            case 'K':
                            case 'L':
                            case 'M':
                            case 'N':
                            case 'O':
                            case 'P':
                            case 'Q':
                            case 'R':
                            case 'S':
                            case 'T':
                            case 'U':
                            case 'V':
                            case 'W':
                            case 'X':
                            case 'Y':
                            case 'Z':
                            case '[':
                            case '\\':
                            case ']':
                            case '^':
                            case '_':
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                        }
                        i++;
                        x = x2;
                    }
                    aChar2 = (char) value;
                } else if (aChar3 == 't') {
                    aChar2 = '\t';
                } else if (aChar3 == 'r') {
                    aChar2 = '\r';
                } else if (aChar3 == 'n') {
                    aChar2 = '\n';
                } else if (aChar3 == 'f') {
                    aChar2 = '\f';
                } else {
                    aChar2 = aChar3;
                }
            } else {
                x = x2;
            }
            outBuffer.append(aChar2);
        }
        return outBuffer.toString();
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public String getCertEncode() {
        return this.certEncode;
    }

    public byte[] getDerCode() {
        return this.derCode;
    }

    public CFCAKeyDeviceImpl getDevice() {
        return this.device;
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public String getIssuerDN() {
        return this.issuerDN;
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public Date getNotAfter() {
        return this.notAfter;
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public Date getNotBefore() {
        return this.notBefore;
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public BigInteger getSerialNumber() {
        return this.serialNumber;
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public String getSubjectDN() {
        return this.subjectDN;
    }

    public void setCertEncode(String certEncode) {
        this.certEncode = certEncode;
    }

    public void setDerCode(byte[] derCode) {
        this.derCode = derCode;
    }

    public void setDevice(CFCAKeyDeviceImpl device) {
        this.device = device;
    }

    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    @Override // cfca.mobile.scap.CFCACertificate
    public byte[] signMessage(String pin, Context context, byte[] data, CFCAPublicConstant.HashAlgorithm hashAlgorithm, CFCAPublicConstant.SignatureType signatureType) throws CodeException {
        if (pin == null || pin.length() == 0 || context == null || data == null || data.length < 0) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "签名方法传参数不合法");
        }
        byte[] signValue = sign(pin, context, data, hashAlgorithm, signatureType);
        return signValue;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw
        // while the original object, checked or not, is rethrown; no value is ever returned.
        throw (T) thrown;
    }
}
