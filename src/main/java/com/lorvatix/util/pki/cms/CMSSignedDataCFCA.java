/*
 * Builds and checks CMS/PKCS#7 SignedData. To sign, callers add certificates, CRLs and Signer
 * entries, then call Generate, which digests the content through the Session, turns each Signer
 * into a SignerInfo (optionally with contentType, signingTime and messageDigest signed attributes)
 * and assembles the SignedData; the GetSignedDataFor methods then wrap it in a ContentInfo for
 * output. To verify, load parses a raw or Base64 ContentInfo into signedData, and the verify
 * overloads pick a certificate for each SignerInfo, check its validity at the signing time and
 * compare digests and signatures. The fields signedData and msg are shared by both paths: Generate
 * does nothing once both are set, load clears msg, and getContent fills msg lazily. Every verify
 * method reads signedData, so Generate or load must run first.
 */
package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1OutputStream;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.BERConstructedOctetString;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DEROutputStream;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.DERUTCTime;
import com.lorvatix.util.pki.asn1.cms.Attribute;
import com.lorvatix.util.pki.asn1.cms.AttributeTable;
import com.lorvatix.util.pki.asn1.cms.CMSAttributes;
import com.lorvatix.util.pki.asn1.cms.ContentInfo;
import com.lorvatix.util.pki.asn1.cms.IssuerAndSerialNumber;
import com.lorvatix.util.pki.asn1.cms.SignedData;
import com.lorvatix.util.pki.asn1.cms.SignerIdentifier;
import com.lorvatix.util.pki.asn1.cms.SignerInfo;
import com.lorvatix.util.pki.asn1.cms.Time;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.DigestInfo;
import com.lorvatix.util.pki.asn1.x509.SubjectKeyIdentifier;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.TBSCertificateStructure;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.crl.X509CRL;
import com.lorvatix.util.pki.encoders.Base64;

import app.util2.Helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CMSSignedDataCFCA {
   /**
    * Certificates in the ASN.1 form produced by Parser, added by AddCert and written as the
    * SignedData certificate set when Generate builds it.
    */
   private ASN1EncodableVector certs;
   /**
    * CRLs added by AddCRL, written as the SignedData CRL set by Generate.
    */
   private ASN1EncodableVector clss;
   /**
    * Signer entries in insertion order; Generate turns each one into one SignerInfo and one digest
    * algorithm entry.
    */
   private ArrayList signers;
   /**
    * Session used for every digest, sign, verify and decrypt call, and handed to each Signer this
    * object creates.
    */
   private Session session;
   /**
    * The structure built by Generate or parsed by load. Every verify method dereferences it, so
    * calling one before Generate or load ends in a NullPointerException.
    */
   private SignedData signedData;
   /**
    * Content bytes: set by Generate, cleared by load and filled lazily by getContent. Byte-array
    * verification falls back to it when the caller passes no content, which lets a detached
    * signature be checked on the object that made it.
    */
   private byte[] msg;

   /**
    * The session is stored as given and must already be open, since signing and verifying use it
    * directly.
    */
   public CMSSignedDataCFCA(Session session) {
      this.certs = new ASN1EncodableVector();
      this.clss = new ASN1EncodableVector();
      this.signers = new ArrayList();
      this.session = null;
      this.signedData = null;
      this.msg = null;
      this.session = session;
   }

   /**
    * Maps a mechanism name to the digest name used by MessageDigest and Session.digest, for
    * example "SHA256withRSAEncryption" to "SHA256". Both SHA1 mechanisms give "SHA1". Any other
    * name raises PKIException code 850205, so the initial "SHA1" is never returned for an unknown
    * mechanism.
    */
   private String GetDigestTypeName(Mechanism mechanism) throws PKIException {
      String digestName = "SHA1";
      if (mechanism.getMechanismType().equals("MD2withRSAEncryption")) {
         digestName = "MD2";
      } else if (mechanism.getMechanismType().equals("MD5withRSAEncryption")) {
         digestName = "MD5";
      } else if (mechanism.getMechanismType().equals("SHA1withRSAEncryption")) {
         digestName = "SHA1";
      } else if (mechanism.getMechanismType().equals("SHA256withRSAEncryption")) {
         digestName = "SHA256";
      } else if (mechanism.getMechanismType().equals("SHA1withDSA")) {
         digestName = "SHA1";
      } else {
         // The error text joins two fixed phrases with the rejected mechanism name so the caller
         // can see which value was refused.
         StringBuffer message = new StringBuffer();
         message.append("签名操作失败");
         message.append(" ");
         message.append("本操作不支持此种机制类型");
         message.append(" ");
         message.append(mechanism.getMechanismType());
         throw new PKIException("850205", message.toString());
      }

      return digestName;
   }

   /**
    * Rebuilds the signing mechanism from the two algorithm OIDs of a parsed SignerInfo, reversing
    * the choices Signer.GetDigestTypeOID and GetEncTypeOID make when signing. Under the RSA
    * encryption OID four digest OIDs are accepted, for example digest 2.16.840.1.101.3.4.2.1 gives
    * "SHA256withRSAEncryption". Any pair not listed returns null, and both doVerify overloads
    * treat null as a failed signature.
    */
   private Mechanism GetSignMechanism(SignerInfo signerInfo) {
      String digestOid = signerInfo.getDigestAlgorithm().getObjectId().getId();
      String encryptionOid = signerInfo.getDigestEncryptionAlgorithm().getObjectId().getId();
      if (encryptionOid.equals("1.2.840.113549.1.1.1")) {
         if (digestOid.equals("1.2.840.113549.2.2")) {
            return new Mechanism("MD2withRSAEncryption");
         }

         if (digestOid.equals("1.2.840.113549.2.5")) {
            return new Mechanism("MD5withRSAEncryption");
         }

         if (digestOid.equals("1.3.14.3.2.26")) {
            return new Mechanism("SHA1withRSAEncryption");
         }

         if (digestOid.equals("2.16.840.1.101.3.4.2.1")) {
            return new Mechanism("SHA256withRSAEncryption");
         }
      } else if (encryptionOid.equals("1.2.840.10040.4.3") && digestOid.equals("1.3.14.3.2.26")) {
         return new Mechanism("SHA1withDSA");
      }

      return null;
   }

   /**
    * Streaming check for one signer. It digests the whole stream, then checks the signature either
    * against a DigestInfo (no signed attributes) or through the signed attributes. The stream is
    * read to its end and closed, so it cannot be reused afterwards. Digest and I/O failures raise
    * PKIException, unlike the byte-array overload, which returns false.
    */
   private boolean doVerify(PublicKey publicKey, AttributeTable attributeTable, Mechanism mechanism, ASN1Set signedAttributes, InputStream content, byte[] signature) throws PKIException {
      if (mechanism == null) {
         return false;
      } else {
         // The JCA public key is converted to the JKey form that the session's decrypt and
         // verifySign calls take.
         JKey verifyKey = Parser.convertCFCAPublicKey(publicKey);

         MessageDigest messageDigest;
         try {
            // The digest name comes from the mechanism, so an unsupported mechanism also ends up
            // in this catch and is rewrapped with the digest error text.
            messageDigest = MessageDigest.getInstance(this.GetDigestTypeName(mechanism), "BC");
         } catch (Exception e) {
            throw new PKIException("验证数字签名失败，不支持的文摘算法：" + e.getMessage());
         }

         byte[] buffer = new byte[2048];
         byte[] digest;

         int read;
         // Reads 2048-byte blocks into the digest until read reports end of stream, then finishes
         // the digest and closes the stream once before leaving the loop; an empty stream yields
         // the digest of zero bytes.
         while(true) {
            try {
               if ((read = content.read(buffer)) > 0) {
                  messageDigest.update(buffer, 0, read);
                  continue;
               }
            } catch (IOException e) {
               throw new PKIException("验证数字签名失败，对原文做文摘错误：" + e.getMessage());
            }

            digest = messageDigest.digest();

            try {
               content.close();
               break;
            } catch (IOException e) {
               throw new PKIException("验证数字签名失败，对原文做文摘错误：" + e.getMessage());
            }
         }

         if (attributeTable == null) {
            // Without signed attributes the signature is the RSA-encrypted DigestInfo of the content
            DERObjectIdentifier digestOid = new DERObjectIdentifier(new CMSSignedDataCFCA.Signer(this.session, null, null, mechanism).GetDigestTypeOID());
            AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(digestOid, new DERNull());
            // The expected block is the DER DigestInfo: the digest AlgorithmIdentifier with NULL
            // parameters followed by the digest just computed.
            byte[] expectedDigestInfo = Parser.writeDERObj2Bytes(new DigestInfo(digestAlgorithm, digest));
            // The block recovered from the signature with PKCS#1 padding under the public key must
            // match that encoding byte for byte; MessageDigest.isEqual also returns false when the
            // lengths differ.
            return MessageDigest.isEqual(this.session.decrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), verifyKey, signature), expectedDigestInfo);
         } else {
            // Signed attributes must carry both messageDigest and contentType; if either is
            // missing the result is false before any signature work.
            Attribute digestAttribute = attributeTable.get(CMSAttributes.messageDigest);
            Attribute contentTypeAttribute = attributeTable.get(CMSAttributes.contentType);
            if (digestAttribute == null) {
               return false;
            } else if (contentTypeAttribute == null) {
               return false;
            } else {
               // Only the first value of the messageDigest attribute is read, and it is cast to an
               // octet string.
               byte[] signedDigest = ((ASN1OctetString)digestAttribute.getAttrValues().getObjectAt(0)).getOctets();
               if (!MessageDigest.isEqual(digest, signedDigest)) {
                  return false;
               } else {
                  DERObjectIdentifier contentType = (DERObjectIdentifier)contentTypeAttribute.getAttrValues().getObjectAt(0);
                  // The signed content type must equal the type in the encapsulated ContentInfo of
                  // signedData, which ties the attributes to this structure.
                  if (!contentType.equals(this.signedData.getEncapContentInfo().getContentType())) {
                     return false;
                  } else {
                     // The SET of signed attributes from the SignerInfo is re-encoded in DER
                     // because those bytes, not the content, are what the signer signed.
                     ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                     DEROutputStream derStream = new DEROutputStream(byteStream);

                     byte[] encodedAttributes;
                     try {
                        derStream.writeObject(signedAttributes);
                        encodedAttributes = byteStream.toByteArray();
                        derStream.flush();
                        derStream.close();
                        byteStream.flush();
                        byteStream.close();
                     } catch (IOException e) {
                        throw new PKIException("验证数字签名失败，序列化签名属性错误：" + e.getMessage());
                     }

                     // Here the attribute encoding is passed to verifySign in place of the
                     // content, whose digest was already matched above.
                     return this.session.verifySign(mechanism, verifyKey, encodedAttributes, signature);
                  }
               }
            }
         }
      }
   }

   /**
    * Byte-array form of the streaming check. The session computes the digest, and every
    * PKIException or IOException becomes false instead of propagating. Without signed attributes
    * the raw content goes straight to verifySign rather than through the DigestInfo decryption
    * used by the stream overload.
    */
   private boolean doVerify(PublicKey publicKey, AttributeTable attributeTable, Mechanism mechanism, ASN1Set signedAttributes, byte[] content, byte[] signature) {
      // A null argument falls back to msg and then to content pulled out of signedData by
      // getContent. A detached signature with no stored content therefore yields false, including
      // when getContent throws.
      if (content == null) {
         content = this.msg;
         if (content == null) {
            try {
               content = this.getContent();
            } catch (PKIException e) {
               return false;
            }
         }

         if (content == null) {
            return false;
         }
      }

      if (mechanism == null) {
         return false;
      } else {
         boolean verified;
         try {
            JKey verifyKey = Parser.convertCFCAPublicKey(publicKey);
            byte[] digest;
            if (attributeTable != null) {
               // The digest is computed only when signed attributes exist, because only then is it
               // compared here.
               digest = this.session.digest(new Mechanism(this.GetDigestTypeName(mechanism)), content);
               Attribute digestAttribute = attributeTable.get(CMSAttributes.messageDigest);
               Attribute contentTypeAttribute = attributeTable.get(CMSAttributes.contentType);
               if (digestAttribute == null) {
                  return false;
               }

               if (contentTypeAttribute == null) {
                  return false;
               }

               // As in the stream overload, the first messageDigest value must match the computed
               // digest before the content type and signature are checked.
               byte[] encoded = ((ASN1OctetString)digestAttribute.getAttrValues().getObjectAt(0)).getOctets();
               if (!MessageDigest.isEqual(digest, encoded)) {
                  return false;
               }

               DERObjectIdentifier contentType = (DERObjectIdentifier)contentTypeAttribute.getAttrValues().getObjectAt(0);
               if (!contentType.equals(this.signedData.getEncapContentInfo().getContentType())) {
                  return false;
               }

               ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
               DEROutputStream derStream = new DEROutputStream(byteStream);
               derStream.writeObject(signedAttributes);
               encoded = byteStream.toByteArray();
               derStream.flush();
               derStream.close();
               byteStream.flush();
               byteStream.close();
               // With signed attributes the signature covers their DER encoding
               content = encoded;
            }

            // At this point content holds either the original bytes or the DER encoding of the
            // signed attributes, matching what toSignerInfo signed in each case.
            verified = this.session.verifySign(mechanism, verifyKey, content, signature);
         } catch (PKIException e) {
            return false;
         } catch (IOException e) {
            return false;
         }

         return verified;
      }
   }

   /**
    * Manual run: initialises the crypto library by name, opens a session on it, loads a
    * signed-data file, verifies a content file through the stream overload and prints the signer's
    * subject. Any exception is printed rather than thrown.
    */
   public static void main(String[] args) {
      Session session = null;

      JCrypto crypto;
      try {
         crypto = JCrypto.getInstance();
         crypto.initialize("JSOFT_LIB", null);
         session = crypto.openSession("JSOFT_LIB");

         try {
            Arrays.equals("test".getBytes(), "test".getBytes());
         } catch (Exception e) {
         }

         CMSSignedDataCFCA signedData = new CMSSignedDataCFCA(session);
         signedData.load("d:/gw/files/300Ms");
         String subject = signedData.verify(new FileInputStream("d:/gw/files/测试300M8.enc")).getSubject();
         System.out.println("cert info : " + subject);
      } catch (Exception e) {
         System.out.println(Helpers.newStringBuilder("ex: ").append(e.toString()).toString());
      }

   }

   /**
    * Tries the SignerInfos in order and returns the certificate of the first one that has a
    * matching certificate and verifies. Signers with no matching certificate, or whose signature
    * fails, are passed over. The result is null when the loop ends without a match. Store and
    * encoding errors raise PKIException.
    */
   private X509Cert verifySignerInfo(InputStream content, ArrayList certificateList) throws PKIException {
      CertStore certStore = null;

      try {
         // A Collection CertStore over the parsed certificates lets the JCA selector do the
         // matching by issuer and serial or by key identifier.
         certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificateList));
      } catch (Exception e) {
         throw new PKIException(Helpers.appendExceptionMessage(e, Helpers.newStringBuilder("验证数字签名失败，加载证书错误：")));
      }

      ASN1Set signerInfos = this.signedData.getSignerInfos();

      for(int i = 0; i < signerInfos.size(); ++i) {
         SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(i));
         X509CertSelector selector = new CMSSignedDataCFCA.SignerId();
         SignerIdentifier sid = signerInfo.getSID();
         // An untagged identifier is an IssuerAndSerialNumber; a tagged one carries a subject key
         // identifier octet string.
         boolean tagged = sid.isTagged();
         DEREncodable id = sid.getId();
         if (!tagged) {
            IssuerAndSerialNumber issuerAndSerial = IssuerAndSerialNumber.getInstance(id);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ASN1OutputStream asn1Stream = new ASN1OutputStream(byteStream);

            try {
               // The issuer name is encoded to bytes because setIssuer takes the encoded
               // distinguished name rather than a string.
               asn1Stream.writeObject(issuerAndSerial.getName());
               selector.setIssuer(byteStream.toByteArray());
               asn1Stream.flush();
               asn1Stream.close();
               byteStream.flush();
               byteStream.close();
            } catch (IOException e) {
               throw new PKIException(Helpers.appendIOMessage(e, Helpers.newStringBuilder("验证数字签名失败: ")));
            }

            selector.setSerialNumber(issuerAndSerial.getSerialNumber().getValue());
         } else {
            ASN1OctetString keyIdentifier = ASN1OctetString.getInstance(id);
            // The key identifier is passed with its OCTET STRING tag and length, the encoded form
            // X509CertSelector compares against the certificate's extension value.
            selector.setSubjectKeyIdentifier(writeDERObj2Bytes(keyIdentifier));
         }

         Collection certificates = null;

         try {
            certificates = certStore.getCertificates(selector);
         } catch (Exception e) {
            throw new PKIException(Helpers.appendExceptionMessage(e, Helpers.newStringBuilder("验证数字签名失败: ")));
         }

         Iterator iterator = certificates.iterator();
         if (!iterator.hasNext()) {
            continue;
         }
         // Only the first certificate the store returns for this selector is tried.
         X509Certificate certificate = (X509Certificate)iterator.next();
         // Validity checking is on, so a certificate that was not yet valid or had expired at the
         // signed signingTime makes this signer fail.
         if (this.verifySignerInfo(content, certificate, signerInfo, true)) {
            try {
               // The JCA certificate is re-encoded into an X509Cert for the caller; a parse
               // failure here raises PKIException.
               byte[] encoded = certificate.getEncoded();
               return new X509Cert(encoded);
            } catch (Exception e) {
               throw new PKIException(Helpers.appendExceptionMessage(e, Helpers.newStringBuilder("验证数字签名失败，解析签名者证书错误：")));
            }
         }
      }

      return null;
   }

   /**
    * Builds an AttributeTable from the signed attributes and, when asked, checks the certificate
    * against the signingTime attribute. It then hands the public key, the rebuilt mechanism and
    * the encrypted digest to the streaming doVerify. When there are no signed attributes or no
    * signingTime, no validity check of any kind is made, not even against the current time.
    */
   private boolean verifySignerInfo(InputStream content, X509Certificate certificate, SignerInfo signerInfo, boolean checkValidity) throws PKIException {
      AttributeTable attributeTable = null;
      if (signerInfo.getAuthenticatedAttributes() != null) {
         attributeTable = new AttributeTable(signerInfo.getAuthenticatedAttributes());
      }

      if (checkValidity && attributeTable != null) {
         Attribute signingTimeAttribute = attributeTable.get(CMSAttributes.signingTime);
         if (signingTimeAttribute != null) {
            DEREncodable signingTimeValue = signingTimeAttribute.getAttrValues().getObjectAt(0);
            Time signingTime = Time.getInstance(signingTimeValue.getDERObject());

            try {
               // checkValidity throws one of the two exceptions caught below when the signing time
               // is outside the certificate's notBefore and notAfter; either case returns false.
               certificate.checkValidity(signingTime.getDate());
            } catch (CertificateNotYetValidException e) {
               return false;
            } catch (CertificateExpiredException e) {
               return false;
            }
         }
      }

      boolean verified = this.doVerify(certificate.getPublicKey(), attributeTable, this.GetSignMechanism(signerInfo), signerInfo.getAuthenticatedAttributes(), content, signerInfo.getEncryptedDigest().getOctets());
      return verified;
   }

   /**
    * Same steps as the stream variant, but it uses the byte-array doVerify, so no exception
    * reaches the caller.
    */
   private boolean verifySignerInfo(byte[] content, X509Certificate certificate, SignerInfo signerInfo, boolean checkValidity) {
      AttributeTable attributeTable = null;
      if (signerInfo.getAuthenticatedAttributes() != null) {
         attributeTable = new AttributeTable(signerInfo.getAuthenticatedAttributes());
      }

      if (checkValidity && attributeTable != null) {
         Attribute signingTimeAttribute = attributeTable.get(CMSAttributes.signingTime);
         if (signingTimeAttribute != null) {
            DEREncodable signingTimeValue = signingTimeAttribute.getAttrValues().getObjectAt(0);
            Time signingTime = Time.getInstance(signingTimeValue.getDERObject());

            try {
               certificate.checkValidity(signingTime.getDate());
            } catch (CertificateNotYetValidException e) {
               return false;
            } catch (CertificateExpiredException e) {
               return false;
            }
         }
      }

      boolean verified = this.doVerify(certificate.getPublicKey(), attributeTable, this.GetSignMechanism(signerInfo), signerInfo.getAuthenticatedAttributes(), content, signerInfo.getEncryptedDigest().getOctets());
      return verified;
   }

   /**
    * Requires every signer to pass: each SignerInfo must find a certificate in the list and
    * verify, and the first missing certificate, store or encoding error, or bad signature returns
    * false. A SignedData with no SignerInfos returns true because the loop never runs.
    */
   private boolean verifySignerInfo(byte[] content, ArrayList certificateList) {
      CertStore certStore = null;

      try {
         certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificateList));
      } catch (Exception e) {
         return false;
      }

      ASN1Set signerInfos = this.signedData.getSignerInfos();

      for(int i = 0; i < signerInfos.size(); ++i) {
         SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(i));
         X509CertSelector selector = new CMSSignedDataCFCA.SignerId();
         SignerIdentifier sid = signerInfo.getSID();
         boolean tagged = sid.isTagged();
         DEREncodable id = sid.getId();
         if (!tagged) {
            IssuerAndSerialNumber issuerAndSerial = IssuerAndSerialNumber.getInstance(id);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ASN1OutputStream asn1Stream = new ASN1OutputStream(byteStream);

            try {
               asn1Stream.writeObject(issuerAndSerial.getName());
               selector.setIssuer(byteStream.toByteArray());
               asn1Stream.flush();
               asn1Stream.close();
               byteStream.flush();
               byteStream.close();
            } catch (IOException e) {
               return false;
            }

            selector.setSerialNumber(issuerAndSerial.getSerialNumber().getValue());
         } else {
            ASN1OctetString keyIdentifier = ASN1OctetString.getInstance(id);
            try {
               selector.setSubjectKeyIdentifier(writeDERObj2Bytes(keyIdentifier));
            } catch (PKIException e) {
               return false;
            }
         }

         Collection certificates = null;

         try {
            certificates = certStore.getCertificates(selector);
         } catch (Exception e) {
            return false;
         }

         Iterator iterator = certificates.iterator();
         if (!iterator.hasNext()) {
            // Unlike the stream variant, a signer with no matching certificate fails the whole
            // check instead of being skipped.
            return false;
         }
         X509Certificate certificate = (X509Certificate)iterator.next();
         boolean verified = this.verifySignerInfo(content, certificate, signerInfo, true);
         if (!verified) {
            return false;
         }
      }

      return true;
   }

   /**
    * DER-encodes one object into a fresh array; any failure is wrapped in PKIException code
    * 8503850306. Used for key identifiers and for content that is not plain data.
    */
   private static byte[] writeDERObj2Bytes(DEREncodable encodable) throws PKIException {
      byte[] encoded = null;
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DEROutputStream derStream = new DEROutputStream(byteStream);

      try {
         derStream.writeObject(encodable);
         encoded = byteStream.toByteArray();
         derStream.flush();
         derStream.close();
         byteStream.flush();
         byteStream.close();
         return encoded;
      } catch (Exception e) {
         throw new PKIException("8503850306", "获取DER对象byte编码失败", e);
      }
   }

   /**
    * The CRL's certificate list is converted before storing; it must be added before Generate
    * builds the structure.
    */
   public void AddCRL(X509CRL crl) throws PKIException {
      this.clss.add(Parser.convertCFCACertList2BCCertList(crl.getCertificateList()));
   }

   /**
    * The certificate structure is converted and stored; like CRLs, it reaches output only if added
    * before Generate runs.
    */
   public void AddCert(X509Cert cert) throws PKIException {
      this.certs.add(Parser.convertCFCACertStruct2BCCertStruct(cert.getCertStructure()));
   }

   /**
    * A signer without attribute tables; Generate's addSignedAttributes flag then decides whether
    * the default signed attributes are added.
    */
   public void AddSigner(JKey privateKey, X509Cert cert, Mechanism mechanism) {
      this.signers.add(new CMSSignedDataCFCA.Signer(this.session, privateKey, cert, mechanism));
   }

   /**
    * When signedAttributes is not null, signed attributes are always written for this signer,
    * whatever flag Generate receives.
    */
   public void AddSigner(JKey privateKey, X509Cert cert, Mechanism mechanism, AttributeTable signedAttributes, AttributeTable unsignedAttributes) {
      this.signers.add(new CMSSignedDataCFCA.Signer(this.session, privateKey, cert, mechanism, signedAttributes, unsignedAttributes));
   }

   /**
    * Adds signed attributes by default for signers that have no attribute table.
    */
   public void Generate(String contentTypeOid, byte[] content, boolean attachContent, boolean useIssuerAndSerial) throws PKIException, IOException {
      this.Generate(contentTypeOid, content, attachContent, true, useIssuerAndSerial);
   }

   /**
    * Builds the SignedData once. If msg and signedData are both already set the call does nothing,
    * even for different content; after load, msg is null, so Generate rebuilds and replaces the
    * loaded structure. Each signer adds one digest AlgorithmIdentifier and one SignerInfo; with no
    * signers both sets are empty. Certificate and CRL sets come from whatever was added before
    * this call.
    */
   public void Generate(String contentTypeOid, byte[] content, boolean attachContent, boolean addSignedAttributes, boolean useIssuerAndSerial) throws PKIException, IOException {
      if (this.msg == null || this.signedData == null) {
         DEREncodableVector digestAlgorithms = new ASN1EncodableVector();
         DEREncodableVector signerInfos = new ASN1EncodableVector();
         DERObjectIdentifier contentType = new DERObjectIdentifier(contentTypeOid);
         Iterator iterator = this.signers.iterator();

         while(iterator.hasNext()) {
            CMSSignedDataCFCA.Signer signer = (CMSSignedDataCFCA.Signer)iterator.next();
            digestAlgorithms.add(new AlgorithmIdentifier(new DERObjectIdentifier(signer.GetDigestTypeOID()), new DERNull()));
            SignerInfo signerInfo = signer.toSignerInfo(contentType, content, addSignedAttributes, useIssuerAndSerial);
            signerInfos.add(signerInfo);
         }

         DERSet certificateSet = new DERSet(this.certs);
         DERSet crlSet = new DERSet(this.clss);
         ContentInfo contentInfo = null;
         // With attachContent the content is embedded as a BER constructed octet string; otherwise
         // the ContentInfo carries only the type, so verifiers must be given the content or use
         // msg.
         if (attachContent) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(content);
            BERConstructedOctetString octetString = new BERConstructedOctetString(byteStream.toByteArray());
            contentInfo = new ContentInfo(contentType, octetString);
            byteStream.flush();
            byteStream.close();
         } else {
            contentInfo = new ContentInfo(contentType, null);
         }

         this.signedData = new SignedData(new DERSet(digestAlgorithms), contentInfo, certificateSet, crlSet, new DERSet(signerInfos));
         // Storing the content lets verify() with no argument check a detached signature on this
         // same object.
         this.msg = content;
      }
   }

   /**
    * Uses the PKCS#7 data content type and the default of adding signed attributes.
    */
   public void Generate(byte[] content, boolean attachContent, boolean useIssuerAndSerial) throws PKIException, IOException {
      this.Generate(PKCSObjectIdentifiers.data.getId(), content, attachContent, useIssuerAndSerial);
   }

   /**
    * Uses the PKCS#7 data content type with an explicit choice about signed attributes.
    */
   public void Generate(byte[] content, boolean attachContent, boolean addSignedAttributes, boolean useIssuerAndSerial) throws PKIException, IOException {
      this.Generate(PKCSObjectIdentifiers.data.getId(), content, attachContent, addSignedAttributes, useIssuerAndSerial);
   }

   public SignedData GetSignedData() {
      return this.signedData;
   }

   /**
    * Wraps signedData in a ContentInfo of type signedData and encodes it with ASN1OutputStream. It
    * returns null before Generate or load has set a structure.
    */
   public byte[] GetSignedDataForByte() throws IOException {
      byte[] encoded = null;
      if (this.signedData == null) {
         return null;
      } else {
         ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, this.signedData);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         ASN1OutputStream asn1Stream = new ASN1OutputStream(byteStream);
         asn1Stream.writeObject(contentInfo);
         encoded = byteStream.toByteArray();
         asn1Stream.flush();
         asn1Stream.close();
         byteStream.flush();
         byteStream.close();
         return encoded;
      }
   }

   /**
    * Needs signedData to be set, because the encoded array is written as is. The file stream is
    * closed in the finally block even when encoding or writing fails.
    */
   public void GetSignedDataForFile(String path) throws IOException {
      OutputStream fileStream = new FileOutputStream(path);
      try {
         byte[] encoded = this.GetSignedDataForByte();
         fileStream.write(encoded);
         fileStream.flush();
      } finally {
         fileStream.close();
      }
   }

   /**
    * Needs signedData to be set; the returned stream reads a fresh copy of the encoding.
    */
   public InputStream GetSignedDataForInputStream() throws IOException {
      byte[] encoded = this.GetSignedDataForByte();
      return new ByteArrayInputStream(encoded);
   }

   /**
    * Returns the cached msg. Otherwise it extracts the content from the encapsulated ContentInfo
    * and caches it: for data or TSTInfo types the octets of the octet string, for any other type
    * the DER encoding of the content object. A data type with detached content throws code 850604.
    * The result is null only when neither msg nor signedData is set.
    */
   public byte[] getContent() throws PKIException {
      if (this.msg == null && this.signedData == null) {
         return null;
      } else {
         if (this.msg == null && this.signedData != null) {
            ContentInfo contentInfo = this.signedData.getEncapContentInfo();
            if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.data) || contentInfo.getContentType().equals(PKCSObjectIdentifiers.id_ct_TSTInfo)) {
               if (contentInfo.getContent() == null) {
                  throw new PKIException("850604", "解析PKCS7签名数据包失败 解析PKCS7签名数据包失败", new Exception("no sourceData to be verify."));
               }

               ASN1OctetString octetString = (ASN1OctetString)contentInfo.getContent();
               this.msg = octetString.getOctets();
            } else {
               this.msg = writeDERObj2Bytes(contentInfo.getContent());
            }
         }

         return this.msg;
      }
   }

   /**
    * Replaces the structure and clears msg so that content is extracted again from the new
    * structure; certificates, CRLs and signers added earlier are kept.
    */
   public void load(SignedData signedData) {
      this.signedData = signedData;
      this.msg = null;
   }

   /**
    * Reads one ASN.1 object as a ContentInfo and takes its content as SignedData, without checking
    * the outer content type. The input is closed on success, and any failure, including a
    * malformed structure, becomes PKIException code 850604.
    */
   public void load(InputStream input) throws PKIException {
      ASN1InputStream asn1Stream = new ASN1InputStream(input);
      try {
         ContentInfo contentInfo = ContentInfo.getInstance(asn1Stream.readObject());
         DEREncodable content = contentInfo.getContent();
         this.signedData = SignedData.getInstance(content);
         input.close();
         asn1Stream.close();
         this.msg = null;
      } catch (Exception e) {
         throw new PKIException("850604", "解析PKCS7签名数据包失败", e);
      }
   }

   /**
    * Reads the file into an array sized by available(), with one read call, then parses it through
    * the byte-array overload; open or read failures use code 850604.
    */
   public void load(String path) throws PKIException {
      byte[] data = null;

      try {
         FileInputStream fileStream = new FileInputStream(path);
         data = new byte[fileStream.available()];
         fileStream.read(data);
         fileStream.close();
      } catch (Exception e) {
         throw new PKIException("850604", "解析PKCS7签名数据包失败", e);
      }

      this.load(data);
   }

   /**
    * Input that Parser judges to be Base64 is normalised by Parser.convertBase64 and decoded;
    * anything else is parsed as binary DER or BER.
    */
   public void load(byte[] data) throws PKIException {
      byte[] decoded;
      if (Parser.isBase64Encode(data)) {
         decoded = Base64.decode(Parser.convertBase64(data));
      } else {
         decoded = data;
      }

      this.load(new ByteArrayInputStream(decoded));
   }

   /**
    * Collects only the certificates embedded in signedData, turns each into a JCA X509Certificate
    * and returns the first signer certificate that verifies over the stream, or null. Encoding and
    * certificate errors raise PKIException.
    */
   public X509Cert verify(InputStream content) throws PKIException {
      ArrayList certificateList = new ArrayList();
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      ASN1OutputStream asn1Stream = new ASN1OutputStream(byteStream);
      // A SignedData without a certificate set leaves the list empty, so no signer can be matched
      // and the result is null.
      ASN1Set certificates = this.signedData.getCertificates();

      try {
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         if (certificates != null) {
            Enumeration objects = certificates.getObjects();

            while(objects.hasMoreElements()) {
               Object certificateObject = objects.nextElement();
               // Each embedded certificate is re-encoded into the shared buffer, parsed, and the
               // buffer is reset so the next certificate does not include the previous bytes.
               asn1Stream.writeObject(certificateObject);
               byte[] encoded = byteStream.toByteArray();
               ByteArrayInputStream certificateStream = new ByteArrayInputStream(encoded);
               certificateList.add(factory.generateCertificate(certificateStream));
               byteStream.reset();
            }
         }

         asn1Stream.flush();
         asn1Stream.close();
         byteStream.flush();
         byteStream.close();
      } catch (IOException e) {
         throw new PKIException(Helpers.appendIOMessage(e, Helpers.newStringBuilder("验证数字签名失败，取签名者证书错误：")));
      } catch (CertificateException e) {
         throw new PKIException(Helpers.newStringBuilder("验证数字签名失败，取签名者证书错误：").append(e.getMessage()).toString());
      }

      X509Cert signerCert = this.verifySignerInfo(content, certificateList);
      return signerCert;
   }

   /**
    * Verifies with no explicit content, so the byte-array path uses msg or the embedded content.
    */
   public boolean verify() {
      return this.verify((byte[])null);
   }

   /**
    * Boolean form that uses only the embedded certificates and requires every signer to pass. Any
    * certificate parsing or encoding error returns false instead of throwing.
    */
   public boolean verify(byte[] content) {
      ArrayList certificateList = new ArrayList();
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      ASN1OutputStream asn1Stream = new ASN1OutputStream(byteStream);
      ASN1Set certificates = this.signedData.getCertificates();

      try {
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         if (certificates != null) {
            Enumeration objects = certificates.getObjects();

            while(objects.hasMoreElements()) {
               Object certificateObject = objects.nextElement();
               asn1Stream.writeObject(certificateObject);
               byte[] encoded = byteStream.toByteArray();
               ByteArrayInputStream certificateStream = new ByteArrayInputStream(encoded);
               certificateList.add(factory.generateCertificate(certificateStream));
               byteStream.reset();
            }
         }

         asn1Stream.flush();
         asn1Stream.close();
         byteStream.flush();
         byteStream.close();
      } catch (IOException e) {
         return false;
      } catch (CertificateException e) {
         return false;
      }

      boolean verified = this.verifySignerInfo(content, certificateList);
      return verified;
   }

   /**
    * Checks one given SignerInfo against one given certificate and ignores the embedded
    * certificates. signedData must still be set for the content-type check and for the content
    * fallback when content is null.
    */
   public boolean verify(byte[] content, X509Cert cert, SignerInfo signerInfo) {
      X509Certificate certificate;
      try {
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         byte[] encoded = cert.getEncoded();
         ByteArrayInputStream certificateStream = new ByteArrayInputStream(encoded);
         certificate = (X509Certificate)factory.generateCertificate(certificateStream);
      } catch (CertificateException e) {
         return false;
      } catch (PKIException e) {
         return false;
      }

      boolean verified = this.verifySignerInfo(content, certificate, signerInfo, true);
      return verified;
   }

   /**
    * Finds each signer's certificate through maps from the caller. A tagged identifier is
    * Base64-encoded and looked up in keyIdMap to get the key for certMap. An untagged one uses the
    * issuer name string joined to the decimal serial, for example issuer "CN=A" with serial 255
    * gives "CN=A255". A missing entry or a failed signer returns false; no SignerInfos gives true.
    */
   public boolean verify(byte[] content, Map keyIdMap, Map certMap, boolean checkValidity) {
      ASN1Set signerInfos = this.signedData.getSignerInfos();

      for(int i = 0; i < signerInfos.size(); ++i) {
         SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(i));
         SignerIdentifier sid = signerInfo.getSID();
         boolean tagged = sid.isTagged();
         DEREncodable id = sid.getId();
         String certKey = null;
         if (tagged) {
            SubjectKeyIdentifier keyIdentifier = SubjectKeyIdentifier.getInstance(id);
            byte[] keyId = keyIdentifier.getKeyIdentifier();
            keyId = Base64.encode(keyId);
            // The Base64 output is ASCII, so building the String with the default charset yields
            // the plain Base64 text used as the map key.
            certKey = (String)keyIdMap.get(new String(keyId));
         } else {
            IssuerAndSerialNumber issuerAndSerial = IssuerAndSerialNumber.getInstance(id);
            certKey = issuerAndSerial.getName().toString() + issuerAndSerial.getSerialNumber().getValue().toString();
         }

         X509Cert cert = (X509Cert)certMap.get(certKey);
         if (cert == null) {
            return false;
         }

         boolean verified;
         try {
            X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            verified = this.verifySignerInfo(content, certificate, signerInfo, checkValidity);
         } catch (CertificateException e) {
            return false;
         } catch (PKIException e) {
            return false;
         }

         if (!verified) {
            return false;
         }
      }

      return true;
   }

   /**
    * Uses only the certificates from the caller, skipping null entries. Any conversion error
    * returns false, and every signer must then verify.
    */
   public boolean verify(byte[] content, X509Cert[] certs) {
      ArrayList certificateList = new ArrayList();

      try {
         CertificateFactory factory = CertificateFactory.getInstance("X.509");

         for(int i = 0; i < certs.length; ++i) {
            if (certs[i] != null) {
               ByteArrayInputStream certificateStream = new ByteArrayInputStream(certs[i].getEncoded());
               certificateList.add(factory.generateCertificate(certificateStream));
            }
         }
      } catch (PKIException e) {
         return false;
      } catch (CertificateException e) {
         return false;
      }

      boolean verified = this.verifySignerInfo(content, certificateList);
      return verified;
   }

   /**
    * A null content argument sends the check to msg or the embedded content.
    */
   public boolean verify(X509Cert[] certs) {
      return this.verify(null, certs);
   }

   /**
    * Certificate selector used for signer lookup; matching itself is inherited from
    * X509CertSelector. The private constructor means only this outer class creates it, and only
    * the equality and hashing below are changed.
    */
   public class SignerId extends X509CertSelector {
      private SignerId() {
      }

      @Override
      public boolean equals(Object other) {
         // Each serial number or issuer that the other selector has must equal this one's. The key
         // identifier is compared only when this selector has one, and then the other selector
         // must have an identical one.
         if (!(other instanceof CMSSignedDataCFCA.SignerId)) {
            return false;
         } else {
            X509CertSelector selector = (CMSSignedDataCFCA.SignerId)other;
            if (selector.getSerialNumber() != null && !selector.getSerialNumber().equals(this.getSerialNumber())) {
               return false;
            } else if (selector.getIssuerAsString() != null && !selector.getIssuerAsString().equals(this.getIssuerAsString())) {
               return false;
            } else {
               byte[] keyId = this.getSubjectKeyIdentifier();
               if (keyId != null) {
                  byte[] otherKeyId = selector.getSubjectKeyIdentifier();
                  if (otherKeyId == null) {
                     return false;
                  }

                  if (!Arrays.equals(keyId, otherKeyId)) {
                     return false;
                  }
               }

               return true;
            }
         }
      }

      @Override
      public int hashCode() {
         // Combines the hashes of serial and issuer string by XOR, then XORs in each key
         // identifier byte shifted left by its index modulo 4. For example, identifier bytes {1,
         // 2} contribute 1<<0 ^ 2<<1 = 5.
         int hash = 0;
         if (this.getSerialNumber() != null) {
            hash ^= this.getSerialNumber().hashCode();
         }

         if (this.getIssuerAsString() != null) {
            hash ^= this.getIssuerAsString().hashCode();
         }

         byte[] keyId = this.getSubjectKeyIdentifier();
         if (keyId != null) {
            for(int i = 0; i != keyId.length; ++i) {
               hash ^= (keyId[i] & 255) << i % 4;
            }
         }

         return hash;
      }
   }

   /**
    * One signer's private key, certificate, mechanism and optional signed and unsigned attribute
    * tables. It maps the mechanism name to digest and encryption names and OIDs, and builds that
    * signer's SignerInfo. Its fields are public and set only by the constructors.
    */
   public class Signer {
      public JKey privateKey = null;
      public X509Cert cert = null;
      public Mechanism sign_Mechanism = null;
      public AttributeTable sAttr = null;
      public AttributeTable unsAttr = null;
      public Session session = null;

      public Signer(Session session, JKey privateKey, X509Cert cert, Mechanism sign_Mechanism) {
         this.session = session;
         this.privateKey = privateKey;
         this.cert = cert;
         this.sign_Mechanism = sign_Mechanism;
      }

      public Signer(Session session, JKey privateKey, X509Cert cert, Mechanism sign_Mechanism, AttributeTable sAttr, AttributeTable unsAttr) {
         this.session = session;
         this.privateKey = privateKey;
         this.cert = cert;
         this.sign_Mechanism = sign_Mechanism;
         this.sAttr = sAttr;
         this.unsAttr = unsAttr;
      }

      /**
       * Same table as the outer GetDigestTypeName, but read from this signer's mechanism; unknown
       * names raise code 850205.
       */
      public String GetDigestTypeName() throws PKIException {
         String digestName = "SHA1";
         if (this.sign_Mechanism.getMechanismType().equals("MD2withRSAEncryption")) {
            digestName = "MD2";
         } else if (this.sign_Mechanism.getMechanismType().equals("MD5withRSAEncryption")) {
            digestName = "MD5";
         } else if (this.sign_Mechanism.getMechanismType().equals("SHA1withRSAEncryption")) {
            digestName = "SHA1";
         } else if (this.sign_Mechanism.getMechanismType().equals("SHA256withRSAEncryption")) {
            digestName = "SHA256";
         } else if (this.sign_Mechanism.getMechanismType().equals("SHA1withDSA")) {
            digestName = "SHA1";
         } else {
            StringBuffer message = new StringBuffer();
            message.append("签名操作失败");
            message.append(" ");
            message.append("本操作不支持此种机制类型");
            message.append(" ");
            message.append(this.sign_Mechanism.getMechanismType());
            throw new PKIException("850205", message.toString());
         }

         return digestName;
      }

      /**
       * Gives the digest OID written into the SignerInfo and the digest algorithm set. Both SHA1
       * mechanisms give the same OID, and GetSignMechanism tells them apart later by the
       * encryption OID.
       */
      public String GetDigestTypeOID() throws PKIException {
         String digestOid = "1.3.14.3.2.26";
         if (this.sign_Mechanism.getMechanismType().equals("MD2withRSAEncryption")) {
            digestOid = "1.2.840.113549.2.2";
         } else if (this.sign_Mechanism.getMechanismType().equals("MD5withRSAEncryption")) {
            digestOid = "1.2.840.113549.2.5";
         } else if (this.sign_Mechanism.getMechanismType().equals("SHA1withRSAEncryption")) {
            digestOid = "1.3.14.3.2.26";
         } else if (this.sign_Mechanism.getMechanismType().equals("SHA256withRSAEncryption")) {
            digestOid = "2.16.840.1.101.3.4.2.1";
         } else if (this.sign_Mechanism.getMechanismType().equals("SHA1withDSA")) {
            digestOid = "1.3.14.3.2.26";
         } else {
            StringBuffer message = new StringBuffer();
            message.append("签名操作失败");
            message.append(" ");
            message.append("本操作不支持此种机制类型");
            message.append(" ");
            message.append(this.sign_Mechanism.getMechanismType());
            throw new PKIException("850205", message.toString());
         }

         return digestOid;
      }

      /**
       * Gives "RSA" for the four RSA mechanisms and "DSA" for "SHA1withDSA"; any other name
       * throws, so the initial "RSA" is used only for the RSA names.
       */
      public String GetEncTypeName() throws PKIException {
         String encryptionName = "RSA";
         if (!this.sign_Mechanism.getMechanismType().equals("MD2withRSAEncryption") && !this.sign_Mechanism.getMechanismType().equals("MD5withRSAEncryption") && !this.sign_Mechanism.getMechanismType().equals("SHA1withRSAEncryption") && !this.sign_Mechanism.getMechanismType().equals("SHA256withRSAEncryption")) {
            if (this.sign_Mechanism.getMechanismType().equals("SHA1withDSA")) {
               encryptionName = "DSA";
            } else {
               StringBuffer message = new StringBuffer();
               message.append("签名操作失败");
               message.append(" ");
               message.append("本操作不支持此种机制类型");
               message.append(" ");
               message.append(this.sign_Mechanism.getMechanismType());
               throw new PKIException("850205", message.toString());
            }
         }

         return encryptionName;
      }

      /**
       * Gives the encryption OID for the SignerInfo; GetSignMechanism accepts exactly these two
       * values when it rebuilds the mechanism.
       */
      public String GetEncTypeOID() throws PKIException {
         String encryptionOid = "1.2.840.113549.1.1.1";
         if (!this.sign_Mechanism.getMechanismType().equals("MD2withRSAEncryption") && !this.sign_Mechanism.getMechanismType().equals("MD5withRSAEncryption") && !this.sign_Mechanism.getMechanismType().equals("SHA1withRSAEncryption") && !this.sign_Mechanism.getMechanismType().equals("SHA256withRSAEncryption")) {
            if (this.sign_Mechanism.getMechanismType().equals("SHA1withDSA")) {
               encryptionOid = "1.2.840.10040.4.3";
            } else {
               StringBuffer message = new StringBuffer();
               message.append("签名操作失败");
               message.append(" ");
               message.append("本操作不支持此种机制类型");
               message.append(" ");
               message.append(this.sign_Mechanism.getMechanismType());
               throw new PKIException("850205", message.toString());
            }
         }

         return encryptionOid;
      }

      public X509Cert getCertificate() {
         return this.cert;
      }

      public JKey getKey() {
         return this.privateKey;
      }

      public Mechanism getSignMechanism() {
         return this.sign_Mechanism;
      }

      public AttributeTable getSignedAttributes() {
         return this.sAttr;
      }

      public AttributeTable getUnsignedAttributes() {
         return this.unsAttr;
      }

      /**
       * Builds one SignerInfo. It forms the two algorithm identifiers, digests the content through
       * the session, builds the signed and unsigned attribute sets and signs. It then identifies
       * the signer by issuer and serial or by subject key identifier. Unsupported mechanisms throw
       * PKIException before any signing.
       */
      public SignerInfo toSignerInfo(DERObjectIdentifier contentType, byte[] content, boolean addSignedAttributes, boolean useIssuerAndSerial) throws PKIException, IOException {
         String digestOid = this.GetDigestTypeOID();
         DERObjectIdentifier digestOidObject = new DERObjectIdentifier(digestOid);
         AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(digestOidObject, new DERNull());
         String encryptionOid = this.GetEncTypeOID();
         DERObjectIdentifier encryptionOidObject = new DERObjectIdentifier(encryptionOid);
         AlgorithmIdentifier encryptionAlgorithm = null;
         // DSA algorithm identifiers carry no NULL parameters
         if (encryptionOid.equals("1.2.840.10040.4.3")) {
            encryptionAlgorithm = new AlgorithmIdentifier(encryptionOidObject);
         } else {
            // RSA identifiers carry explicit NULL parameters, the form the DigestInfo check in
            // doVerify also builds.
            encryptionAlgorithm = new AlgorithmIdentifier(encryptionOidObject, new DERNull());
         }

         String digestName = this.GetDigestTypeName();
         // The digest goes only into the messageDigest attribute; when no signed attributes are
         // built it is left unused.
         byte[] digest = this.session.digest(new Mechanism(digestName), content);
         AttributeTable signedAttributes = this.getSignedAttributes();
         DERSet signedAttributeSet = null;
         // With a table from the caller, contentType and signingTime are taken from it when
         // present and generated otherwise. messageDigest is always freshly computed, replacing
         // any value the caller supplied. The remaining attributes follow in Hashtable order,
         // which is unspecified.
         if (signedAttributes != null) {
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            DERObjectIdentifier contentTypeOid = CMSAttributes.contentType;
            if (signedAttributes.get(contentTypeOid) == null) {
               attributes.add(new Attribute(contentTypeOid, new DERSet(contentType)));
            } else {
               attributes.add(signedAttributes.get(contentTypeOid));
            }

            DERObjectIdentifier signingTimeOid = CMSAttributes.signingTime;
            if (signedAttributes.get(signingTimeOid) == null) {
               Time signingTime = new Time(new Date());
               attributes.add(new Attribute(signingTimeOid, new DERSet(signingTime)));
            } else {
               attributes.add(signedAttributes.get(signingTimeOid));
            }

            DERObjectIdentifier messageDigestOid = CMSAttributes.messageDigest;
            attributes.add(new Attribute(messageDigestOid, new DERSet(new DEROctetString(digest))));
            // The three standard attributes are removed from the copied table so they are not
            // added twice.
            Hashtable otherAttributes = signedAttributes.toHashtable();
            otherAttributes.remove(contentTypeOid);
            otherAttributes.remove(signingTimeOid);
            otherAttributes.remove(messageDigestOid);
            Collection values = otherAttributes.values();
            Iterator iterator = values.iterator();

            while(iterator.hasNext()) {
               Attribute attribute = Attribute.getInstance(iterator.next());
               attributes.add(attribute);
            }

            signedAttributeSet = new DERSet(attributes);
         } else if (addSignedAttributes) {
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(contentType)));
            DERUTCTime signingTime = new DERUTCTime(new Date());
            attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(signingTime)));
            attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
            signedAttributeSet = new DERSet(attributes);
         }

         AttributeTable unsignedAttributes = this.getUnsignedAttributes();
         DERSet unsignedAttributeSet = null;
         // Unsigned attributes are copied as given and are not covered by the signature.
         if (unsignedAttributes != null) {
            Hashtable unsignedTable = unsignedAttributes.toHashtable();
            Collection values = unsignedTable.values();
            Iterator iterator = values.iterator();
            ASN1EncodableVector attributes = new ASN1EncodableVector();

            while(iterator.hasNext()) {
               Attribute attribute = Attribute.getInstance(iterator.next());
               attributes.add(attribute);
            }

            unsignedAttributeSet = new DERSet(attributes);
         }

         // The signature covers the signed attributes when present, otherwise the content itself
         ByteArrayOutputStream toBeSigned = new ByteArrayOutputStream();
         if (signedAttributeSet != null) {
            DEROutputStream derStream = new DEROutputStream(toBeSigned);
            // The DER encoding of the attribute SET is what gets signed, the same bytes doVerify
            // rebuilds from the parsed SignerInfo.
            derStream.writeObject(signedAttributeSet);
            derStream.flush();
            derStream.close();
         } else {
            toBeSigned.write(content);
         }

         byte[] signedBytes = toBeSigned.toByteArray();
         // The session signs with this signer's mechanism and private key; its output becomes the
         // SignerInfo's encrypted digest.
         byte[] signature = this.session.sign(this.sign_Mechanism, this.privateKey, signedBytes);
         DEROctetString encryptedDigest = new DEROctetString(signature);
         // The TBS part of the certificate is parsed to obtain the issuer name and serial number
         // for the identifier.
         ByteArrayInputStream tbsStream = new ByteArrayInputStream(this.cert.getTBSCertificate());
         ASN1InputStream asn1Stream = new ASN1InputStream(tbsStream);
         TBSCertificateStructure tbsCertificate = TBSCertificateStructure.getInstance(asn1Stream.readObject());
         SignerInfo signerInfo = null;
         if (useIssuerAndSerial) {
            IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(tbsCertificate.getIssuer(), tbsCertificate.getSerialNumber().getValue());
            signerInfo = new SignerInfo(new SignerIdentifier(issuerAndSerial), digestAlgorithm, signedAttributeSet, encryptionAlgorithm, encryptedDigest, unsignedAttributeSet);
         } else {
            // The key identifier is derived from the certificate's subject public key info, not
            // read from any extension in the certificate.
            SubjectPublicKeyInfo subjectPublicKeyInfo = this.cert.getCertStructure().getSubjectPublicKeyInfo();
            SubjectKeyIdentifier keyIdentifier = new SubjectKeyIdentifier(subjectPublicKeyInfo);
            ASN1OctetString keyIdentifierOctets = (ASN1OctetString)keyIdentifier.getDERObject();
            signerInfo = new SignerInfo(new SignerIdentifier(keyIdentifierOctets), digestAlgorithm, signedAttributeSet, encryptionAlgorithm, encryptedDigest, unsignedAttributeSet);
         }

         toBeSigned.flush();
         toBeSigned.close();
         asn1Stream.close();
         tbsStream.close();
         return signerInfo;
      }
   }
}
