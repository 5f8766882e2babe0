package com.signverify;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.io.ByteArrayInputStream;

/**
 * Stand-in for the signature library "aztSignVerify" (com.signverify), which is not served.
 * Written from its callers with the JDK and BouncyCastle:
 * <ul>
 * <li>getSign / getVerify: raw signature over data. keyType 0 = RSA (SHA256withRSA), 3 = SM2
 * (SM3withSM2). Keys are text: PEM or Base64 of PKCS#8 / X.509 SubjectPublicKeyInfo (or a
 * certificate); for SM2 also the hex or Base64 of the raw private scalar / 04||X||Y point.
 * Signatures are Base64 text.</li>
 * <li>getImgFromSESeal: picture data out of an electronic seal (SES_Seal, GM/T 0031).</li>
 * <li>GetSignInfoFromPkcs7 / AddTsaToPkcs7: read from / add a timestamp token to a PKCS#7
 * SignedData (RSA or SM2) given as Base64 text.</li>
 * </ul>
 */
public class aztSignVerify {

    private static final Provider BC = new BouncyCastleProvider();

    /** keyType of SM2 keys; any other value is RSA */
    private static final int KEY_TYPE_SM2 = 3;

    /** GetSignInfoFromPkcs7: the signature value of the first signer */
    private static final int INFO_SIGNATURE = 4;

    /**
     * Signs data with a private key.
     *
     * @param data     data to sign
     * @param priKey   private key text
     * @param keyType  0 = RSA, 3 = SM2
     * @param hashType 0 = SHA-256, 1 = SM3
     * @return Base64 signature, "" on failure
     */
    public static String getSign(byte[] data, byte[] priKey, int keyType, int hashType) {
        try {
            PrivateKey key = keyType == KEY_TYPE_SM2 ? sm2PrivateKey(keyText(priKey))
                    : KeyFactory.getInstance("RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(decodeText(keyText(priKey))));
            Signature signature = Signature.getInstance(hashType == 1 ? "SM3with" + algName(keyType)
                    : "SHA256with" + algName(keyType), BC);
            signature.initSign(key);
            signature.update(data);
            return Base64.toBase64String(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Verifies a signature made by getSign.
     *
     * @param data    signed data
     * @param pubKey  public key or certificate text
     * @param sign    Base64 signature
     * @param keyType 0 = RSA (SHA-256), 3 = SM2 (SM3)
     */
    public static boolean getVerify(byte[] data, byte[] pubKey, byte[] sign, int keyType) {
        try {
            PublicKey key = publicKey(keyText(pubKey), keyType);
            Signature signature = Signature.getInstance(keyType == KEY_TYPE_SM2 ? "SM3withSM2" : "SHA256withRSA", BC);
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(Base64.decode(keyText(sign)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picture of an electronic seal: the data of the first SEQUENCE { type IA5String, data OCTET
     * STRING, ... } (SES_ESPictrueInfo) found in the seal.
     *
     * @param seal seal file, DER or its Base64 text
     * @param type 1 = return the picture as Base64
     * @return Base64 picture data, null when none is found
     */
    public static String getImgFromSESeal(byte[] seal, int type) {
        try {
            byte[] picture = findPicture(ASN1Primitive.fromByteArray(der(seal)));
            return picture == null ? null : Base64.toBase64String(picture);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a field of the first signer of a PKCS#7 SignedData.
     *
     * @param p7   PKCS#7, DER or its Base64 text
     * @param type 4 = signature value
     * @return Base64 of the field, null on failure or for another type
     */
    public static String GetSignInfoFromPkcs7(byte[] p7, int type) {
        try {
            if (type != INFO_SIGNATURE) {
                return null;
            }
            ContentInfo contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der(p7)));
            SignedData signedData = SignedData.getInstance(contentInfo.getContent());
            SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
            return Base64.toBase64String(signerInfo.getEncryptedDigest().getOctets());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds a timestamp token (RFC 3161, as id-aa-signatureTimeStampToken) to the unsigned attributes
     * of the first signer of a PKCS#7 SignedData.
     *
     * @param p7    PKCS#7, DER or its Base64 text
     * @param token TimeStampToken (or a TimeStampResp holding it), DER or its Base64 text
     * @param type  0
     * @return Base64 of the new PKCS#7, null on failure
     */
    public static String AddTsaToPkcs7(byte[] p7, byte[] token, int type) {
        try {
            ContentInfo contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der(p7)));
            SignedData signedData = SignedData.getInstance(contentInfo.getContent());

            ASN1Sequence tokenSeq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(der(token)));
            if (!(tokenSeq.getObjectAt(0) instanceof ASN1ObjectIdentifier)) {
                // TimeStampResp ::= SEQUENCE { status PKIStatusInfo, timeStampToken OPTIONAL }
                tokenSeq = ASN1Sequence.getInstance(tokenSeq.getObjectAt(1));
            }

            ASN1Set signerInfos = signedData.getSignerInfos();
            ASN1EncodableVector newSigners = new ASN1EncodableVector();
            for (int i = 0; i < signerInfos.size(); i++) {
                SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(i));
                if (i == 0) {
                    AttributeTable unsigned = signerInfo.getUnauthenticatedAttributes() == null
                            ? new AttributeTable(new ASN1EncodableVector())
                            : new AttributeTable(signerInfo.getUnauthenticatedAttributes());
                    unsigned = unsigned.remove(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken)
                            .add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, tokenSeq);
                    signerInfo = new SignerInfo(signerInfo.getSID(), signerInfo.getDigestAlgorithm(),
                            signerInfo.getAuthenticatedAttributes(), signerInfo.getDigestEncryptionAlgorithm(),
                            signerInfo.getEncryptedDigest(), new DERSet(unsigned.toASN1EncodableVector()));
                }
                newSigners.add(signerInfo);
            }
            SignedData newSignedData = new SignedData(signedData.getDigestAlgorithms(), signedData.getEncapContentInfo(),
                    signedData.getCertificates(), signedData.getCRLs(), new DERSet(newSigners));
            ContentInfo newContentInfo = new ContentInfo(contentInfo.getContentType(), newSignedData);
            return Base64.toBase64String(newContentInfo.getEncoded(ASN1Encoding.DER));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String algName(int keyType) {
        return keyType == KEY_TYPE_SM2 ? "SM2" : "RSA";
    }

    private static byte[] findPicture(ASN1Primitive node) {
        if (node instanceof ASN1TaggedObject) {
            return findPicture(((ASN1TaggedObject) node).getBaseObject().toASN1Primitive());
        }
        if (!(node instanceof ASN1Sequence)) {
            return null;
        }
        ASN1Sequence seq = (ASN1Sequence) node;
        if (seq.size() >= 2 && seq.getObjectAt(0) instanceof ASN1String
                && seq.getObjectAt(1) instanceof ASN1OctetString) {
            return ((ASN1OctetString) seq.getObjectAt(1)).getOctets();
        }
        for (ASN1Encodable child : seq) {
            byte[] picture = findPicture(child.toASN1Primitive());
            if (picture != null) {
                return picture;
            }
        }
        return null;
    }

    /** DER bytes as given, or decoded from their Base64 text */
    private static byte[] der(byte[] data) {
        if (data.length > 0 && data[0] == 0x30) {
            return data;
        }
        return Base64.decode(keyText(data));
    }

    /** key text without PEM armour and white space */
    private static String keyText(byte[] key) {
        return new String(key).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }

    /** hex or Base64 text */
    private static byte[] decodeText(String text) {
        if (text.matches("[0-9a-fA-F]+") && text.length() % 2 == 0) {
            return Hex.decode(text);
        }
        return Base64.decode(text);
    }

    private static PrivateKey sm2PrivateKey(String text) throws Exception {
        byte[] encoded = decodeText(text);
        if (encoded.length <= 33) {
            return KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(new BigInteger(1, encoded), sm2Spec()));
        }
        return KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    private static PublicKey publicKey(String text, int keyType) throws Exception {
        byte[] encoded = decodeText(text);
        if (keyType == KEY_TYPE_SM2 && encoded.length == 65 && encoded[0] == 0x04) {
            return KeyFactory.getInstance("EC", BC).generatePublic(
                    new ECPublicKeySpec(sm2Spec().getCurve().decodePoint(encoded), sm2Spec()));
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
        if (seq.getObjectAt(0) instanceof ASN1Sequence && ASN1Sequence.getInstance(seq.getObjectAt(0)).size() > 2) {
            // Certificate ::= SEQUENCE { tbsCertificate SEQUENCE {...}, ... }
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(encoded));
            return certificate.getPublicKey();
        }
        return KeyFactory.getInstance(keyType == KEY_TYPE_SM2 ? "EC" : "RSA", BC).generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static ECParameterSpec sm2Spec() {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        return new ECParameterSpec(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }
}
