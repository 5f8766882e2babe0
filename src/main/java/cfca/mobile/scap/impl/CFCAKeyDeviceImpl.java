/*
 * Key device backed by a CFCAKeyDriver that caches the certificates the driver reports.
 * getInstance and initCerts both fetch DER certificates from the driver and wrap each in a
 * CFCACertificateImpl linked back to this device. Import and delete call the driver first and then
 * initCerts, so the cached list is rebuilt after each change. createCertReq builds a PKCS#10
 * request: the driver makes the RSA key and signs the request body, and this class assembles the
 * DER and Base64-encodes it. Methods without a throws clause still raise CodeException through
 * sneakyThrow.
 */
package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.constant.PKCSUtil;
import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.NJGovPrivateInterface;
import cfca.mobile.scap.CFCACertificate;
import cfca.mobile.scap.CFCAKeyDevice;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequest;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequestInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.encoders.Base64;

import app.util2.Helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CFCAKeyDeviceImpl implements CFCAKeyDevice, Serializable {
    private static final long serialVersionUID = -3537793758228766276L;
    /**
     * getInstance and initCerts always set a non-null list, possibly empty.
     */
    private List<CFCACertificate> certificates;
    private CFCAKeyDriver driver;
    private int publicKeyLen_2048 = 2048;
    private int publicKeyLen_1024 = 1024;

    private CFCAKeyDeviceImpl() {
    }

    /**
     * The driver creates the key and returns its public part, the size header is prefixed, and the
     * result is wrapped as SubjectPublicKeyInfo under a fixed subject with no attributes. The
     * request info is DER-encoded and signed by the driver. Info, algorithm and signature then
     * form a CertificationRequest, which is returned as Base64.
     */
    private String createP10Req(CFCAPublicConstant.CertificateType type, String pin, Context context) {
        try {
            if (pin == null || pin.length() == 0 || context == null) {
                throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
            }
            try {
                int publicKeyLen = this.publicKeyLen_1024;
                byte[] certType = PKCSUtil.CERT_1024_HEADER;
                // Only RSA2048 changes the defaults; any other type, null included, yields a
                // 1024-bit request with the 1024 header.
                if (type == CFCAPublicConstant.CertificateType.RSA2048) {
                    publicKeyLen = this.publicKeyLen_2048;
                    certType = PKCSUtil.CERT_2048_HEADER;
                }
                byte[] publicKey = this.driver.createRSAKey(pin, context, publicKeyLen);
                byte[] publicKeyEncoded = new byte[certType.length + publicKey.length];
                System.arraycopy(certType, 0, publicKeyEncoded, 0, certType.length);
                System.arraycopy(publicKey, 0, publicKeyEncoded, certType.length, publicKey.length);
                JKey jkey = new JKey("RSA_Public", publicKeyEncoded);
                X509Name subject = new X509Name("CN=CFCA@Mobile@Android@1.0,OU=Customers,O=CFCA,C=CN");
                DERObjectIdentifier sigalgoid = PKCSObjectIdentifiers.sha1WithRSAEncryption;
                AlgorithmIdentifier alg = new AlgorithmIdentifier(sigalgoid, null);
                SubjectPublicKeyInfo pubKeyInfo = Parser.key2SPKI(jkey);
                CertificationRequestInfo requestInfo = new CertificationRequestInfo(subject, pubKeyInfo, null);
                // The signature covers exactly these DER bytes, so requestInfo must not change
                // after this point.
                byte[] bEncode = Parser.writeDERObj2Bytes(requestInfo.getDERObject());
                // The public key bytes go where a certificate's DER usually goes, selecting the
                // new key. SHA1_RSA with PKCS1 agrees with the sha1WithRSAEncryption identifier
                // placed in alg.
                byte[] signdata = this.driver.signMessage(publicKey, pin, context, bEncode, PKCSUtil.getStringFromAlgorithm(CFCAPublicConstant.HashAlgorithm.SHA1_RSA), PKCSUtil.getSignatureType(CFCAPublicConstant.SignatureType.SIGN_PKCS1), "");
                DERBitString sig = new DERBitString(signdata);
                CertificationRequest csr = new CertificationRequest(requestInfo, alg, sig);
                byte[] csrByteArray = Parser.writeDERObj2Bytes(csr.getDERObject());
                byte[] result = Base64.encode(csrByteArray);
                return new String(result);
            } catch (CodeException e) {
                throw e;
            } catch (PKIException e2) {
                throw new CodeException(CodeException.S_UNKOWN_ERROR, "产生证书申请失败！", e2);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Loads certificates eagerly, so one certificate that fails to parse aborts with
     * S_INVALID_CERTIFICATE and no device is returned. A null or empty driver list gives an empty
     * certificate list.
     */
    public static CFCAKeyDeviceImpl getInstance(CFCAKeyDriver driver, int deviceType, String deviceName, Context context) throws CodeException {
        CFCAKeyDeviceImpl device = new CFCAKeyDeviceImpl();
        device.setDriver(driver);
        List<byte[]> certs = driver.getX509Certificates(context);
        ArrayList<CFCACertificate> list = new ArrayList<>();
        if (certs != null && certs.size() > 0) {
            for (byte[] derCode : certs) {
                CFCACertificateImpl cert = CFCACertificateImpl.getInstance(derCode, device);
                list.add(cert);
            }
        }
        device.setCertificates(list);
        return device;
    }

    /**
     * Replaces the list only after every certificate has parsed; on failure the old list stays.
     */
    private void initCerts(Context context) throws CodeException {
        List<byte[]> certs = this.driver.getX509Certificates(context);
        ArrayList<CFCACertificate> list = new ArrayList<>();
        if (certs != null && certs.size() > 0) {
            for (byte[] derCode : certs) {
                CFCACertificateImpl cert = CFCACertificateImpl.getInstance(derCode, this);
                list.add(cert);
            }
        }
        setCertificates(list);
    }

    @Override // cfca.mobile.scap.CFCAKeyDevice
    public void changePassword(String oldPIN, String newPIN, Context context, CFCACertificate certificate) throws CodeException {
        if (oldPIN == null || oldPIN.length() == 0 || newPIN == null || newPIN.length() == 0 || context == null) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
        }
        if (this.certificates == null || this.certificates.size() == 0) {
            throw new CodeException(CodeException.S_INVALID_CERTIFICATE, "文件证书修改pin码必须存在证书");
        }
        int len_old = oldPIN.length();
        int len_new = newPIN.length();
        if (len_old == 0 || len_new == 0) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "传入的pin码参数无效");
        }
        System.out.println(Helpers.newStringBuilder("Certificate is:").append(certificate.getCertEncode()).toString());
        byte[] derCode = Base64.decode(certificate.getCertEncode());
        this.driver.changePassword(derCode, oldPIN, newPIN, context);
    }

    @Override // cfca.mobile.scap.CFCAKeyDevice
    public String createCertReq(CFCAPublicConstant.CertificateType type, String pin, Context context) {
        try {
            if (pin == null || pin.length() == 0 || context == null) {
                throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
            }
            System.out.println("DevideImpl.createCertReq()");
            String certReq = createP10Req(type, pin, context);
            return certReq;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override // cfca.mobile.scap.CFCAKeyDevice
    public void deleteCertificate(Context context, CFCACertificate cert) throws CodeException {
        if (context == null || cert == null) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效!");
        }
        // The driver must also implement NJGovPrivateInterface; otherwise the cast throws
        // ClassCastException before any deletion. Reloading afterwards makes the list reflect the
        // driver's state.
        NJGovPrivateInterface devFunc = (NJGovPrivateInterface) this.driver;
        devFunc.deleteCertificate(context, cert);
        initCerts(context);
    }

    @Override // cfca.mobile.scap.CFCAKeyDevice
    public List<CFCACertificate> getCertificates() {
        return this.certificates;
    }

    public CFCAKeyDriver getDriver() {
        return this.driver;
    }

    @Override // cfca.mobile.scap.CFCAKeyDevice
    public void importX509Certificate(String derCodeValue, Context context) throws CodeException {
        // Base64 text is expected: its length must be a positive multiple of 4, so 1000 chars pass
        // and 1001 fail. Decode errors map to the same code.
        if (derCodeValue == null || derCodeValue.length() == 0 || context == null || derCodeValue.length() % 4 != 0) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
        }
        byte[] derValueData = null;
        try {
            derValueData = Base64.decode(derCodeValue);
        } catch (Exception e) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
        }
        this.driver.importX509Certificate(derValueData, context);
        // If any stored certificate then fails to parse, the import has already happened but the
        // cached list keeps its old contents.
        initCerts(context);
    }

    public void setCertificates(List<CFCACertificate> certificates) {
        this.certificates = certificates;
    }

    public void setDriver(CFCAKeyDriver driver) {
        this.driver = driver;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
