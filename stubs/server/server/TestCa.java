package server;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's own test certificate authority, made fresh at every start: one RSA CA
 * (SHA256withRSA) and one SM2 CA (SM3withSM2). It turns a PKCS#10 request into a certificate signed
 * by the CA of the request key's kind, after checking the request's own signature.
 */
public class TestCa {

    private final KeyPair rsaKey;
    private final KeyPair sm2Key;
    private final X500Name rsaName = new X500Name("CN=Stub Test RSA CA,O=Stub Server,C=CN");
    private final X500Name sm2Name = new X500Name("CN=Stub Test SM2 CA,O=Stub Server,C=CN");
    private final X509CertificateHolder rsaCert;
    private final X509CertificateHolder sm2Cert;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    public TestCa() throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
        rsa.initialize(2048);
        rsaKey = rsa.generateKeyPair();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        ec.initialize(new ECGenParameterSpec("sm2p256v1"));
        sm2Key = ec.generateKeyPair();
        rsaCert = selfSigned(rsaName, rsaKey, "SHA256withRSA");
        sm2Cert = selfSigned(sm2Name, sm2Key, "SM3withSM2");
    }

    private X509CertificateHolder selfSigned(X500Name name, KeyPair key, String alg) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial.incrementAndGet()),
                new Date(now.getTime() - 60000L), new Date(now.getTime() + 3650L * 86400000L), name, key.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        ContentSigner signer = new JcaContentSignerBuilder(alg).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(key.getPrivate());
        return b.build(signer);
    }

    /** Reads a PKCS#10 request given as Base64 DER or PEM text. */
    public static PKCS10CertificationRequest parseRequest(String p10) throws Exception {
        String b64 = p10.replaceAll("-----[A-Z0-9 ]+-----", "").replaceAll("\\s", "");
        return new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(b64));
    }

    /**
     * Checks the request's signature and issues a one-year signing certificate for its key and
     * subject (the given subject when the request has none). Returns the certificate as Base64 DER.
     */
    public String issue(String p10, String fallbackSubject) throws Exception {
        PKCS10CertificationRequest req = parseRequest(p10);
        ContentVerifierProvider verifier = new JcaContentVerifierProviderBuilder()
                .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(req.getSubjectPublicKeyInfo());
        if (!req.isSignatureValid(verifier)) {
            throw new IllegalArgumentException("PKCS#10 signature is not valid");
        }
        boolean rsa = req.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm()
                .equals(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.rsaEncryption);
        X500Name subject = req.getSubject();
        if (subject.getRDNs().length == 0) {
            subject = new X500Name(fallbackSubject);
        }
        Date now = new Date();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(rsa ? rsaName : sm2Name,
                BigInteger.valueOf(serial.incrementAndGet()), new Date(now.getTime() - 60000L),
                new Date(now.getTime() + 365L * 86400000L), subject, req.getSubjectPublicKeyInfo());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        ContentSigner signer = new JcaContentSignerBuilder(rsa ? "SHA256withRSA" : "SM3withSM2")
                .setProvider(BouncyCastleProvider.PROVIDER_NAME).build((rsa ? rsaKey : sm2Key).getPrivate());
        return Base64.getEncoder().encodeToString(b.build(signer).getEncoded());
    }

    /**
     * Checks a PKCS#7 / CMS SignedData (Base64): every signer's certificate must be in it and
     * issued by this CA, and where the signed content is carried, the signature must verify over
     * it. Returns null when it holds, else the reason.
     */
    public String checkSignedData(String p7) {
        try {
            org.bouncycastle.cms.CMSSignedData sd = new org.bouncycastle.cms.CMSSignedData(Base64.getMimeDecoder().decode(p7.trim()));
            if (sd.getSignerInfos().size() == 0) {
                return "no signer";
            }
            for (org.bouncycastle.cms.SignerInformation signer : sd.getSignerInfos().getSigners()) {
                @SuppressWarnings("unchecked")
                java.util.Collection<X509CertificateHolder> certs = sd.getCertificates().getMatches(signer.getSID());
                if (certs.isEmpty()) {
                    return "signer certificate missing";
                }
                X509CertificateHolder cert = certs.iterator().next();
                boolean rsaIssued = cert.getIssuer().equals(rsaName);
                KeyPair caKey = rsaIssued ? rsaKey : cert.getIssuer().equals(sm2Name) ? sm2Key : null;
                if (caKey == null || !cert.isSignatureValid(new JcaContentVerifierProviderBuilder()
                        .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(caKey.getPublic()))) {
                    return "signer certificate not issued by this server";
                }
                if (sd.getSignedContent() != null && !signer.verify(new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(cert))) {
                    return "signature does not verify";
                }
            }
            return null;
        } catch (Exception e) {
            return "not a PKCS#7 signature: " + e.getMessage();
        }
    }

    public String rsaCaCertificate() throws Exception {
        return Base64.getEncoder().encodeToString(rsaCert.getEncoded());
    }

    public String sm2CaCertificate() throws Exception {
        return Base64.getEncoder().encodeToString(sm2Cert.getEncoded());
    }
}
