/*
 * Builds and opens PKCS#7 enveloped data: content is encrypted under a new symmetric session key,
 * and that key is encrypted once per recipient with the recipient certificate's public key. The
 * generate methods look up the content algorithm OID in MECH_OID, get the session key from
 * getSessionKey, wrap it per recipient in a RecipientInfo, and return the DER of a bare
 * EnvelopedData; generateEnvelopedDataContent or generateCryptoAPISignAndEnvContent then wrap that
 * in a ContentInfo. The load methods parse such a ContentInfo into the envelopedData field, which
 * getContent and getContentExtendCryptoAPI then read, so a load must come first. One variant signs
 * the content as CMS signed data before enveloping it, and its reader decrypts the envelope and
 * verifies the signature. All cryptography goes through the Session given to the constructor.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.BERSet;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EnvelopedData;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.lib.JSoftLib;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cms.CMSException;
import com.lorvatix.util.pki.cms.CMSProcessableByteArray;
import com.lorvatix.util.pki.cms.CMSSignedData;
import com.lorvatix.util.pki.cms.CMSSignedDataGenerator;
import com.lorvatix.util.pki.cms.SignerInformation;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

public class PKCS7EnvelopedData {

	/**
	 * Does every session-key generation, key wrapping, and bulk encrypt or decrypt; getContent
	 * also checks whether it is a JSoftLib to choose the RC4 key type name.
	 */
	private Session session = null;
	/**
	 * Set only by the load methods and read by getContent and getContentExtendCryptoAPI; it stays
	 * null until a load succeeds.
	 */
	private EnvelopedData envelopedData = null;
	/**
	 * Holds the recipients for the list-based generateEnvelopedData. Nothing clears this list, so
	 * recipients added for one envelope are also used for every later envelope built by this
	 * instance, and a certificate added twice yields two identical RecipientInfo entries.
	 */
	private List recipientCerts = new ArrayList();
	
	/**
	 * Maps exact mechanism names to the OIDs written into AlgorithmIdentifier. Lookup is
	 * case-sensitive, so a Mechanism must use these spellings, for example "RSA/ECB/PKCS1PADDING"
	 * in capitals.
	 */
	public static Hashtable MECH_OID = new Hashtable();
	/**
	 * Inverse of MECH_OID, used during decryption to turn the content-encryption OID read from the
	 * envelope back into a mechanism name. Both tables hold the same 15 pairs, so an algorithm
	 * added to one must also be added to the other.
	 */
	public static Hashtable OID_MECH = new Hashtable();

	static {
		MECH_OID.put("DES/CBC/PKCS7Padding", PKCSObjectIdentifiers.desCBCEncryption);
		MECH_OID.put("DES/ECB/PKCS7Padding", PKCSObjectIdentifiers.desEncryption);
		MECH_OID.put("DESede/CBC/PKCS7Padding", PKCSObjectIdentifiers.des3CBCEncryption);
		MECH_OID.put("DESede/ECB/PKCS7Padding", PKCSObjectIdentifiers.des3Encryption);
		MECH_OID.put("RSA/ECB/PKCS1PADDING", PKCSObjectIdentifiers.rsaEncryption);
		MECH_OID.put("EC_DSA", X9ObjectIdentifiers.id_ecPublicKey);
		MECH_OID.put("RC2/CBC/PKCS7Padding", PKCSObjectIdentifiers.rc2CBCEncryption);
		MECH_OID.put("RC2/ECB/PKCS7Padding", PKCSObjectIdentifiers.rc2Encryption);
		MECH_OID.put("AES/ECB/PKCS7Padding", PKCSObjectIdentifiers.AES_ECB);
		MECH_OID.put("AES/CBC/PKCS7Padding", PKCSObjectIdentifiers.AES_CBC);
		MECH_OID.put("RC4", PKCSObjectIdentifiers.rc4Encryption);

		// The password-based names below have OIDs, but getSessionKey generates no key for them,
		// so the generate methods stop before any encryption.
		MECH_OID.put("PBEWithMD5AndDES", PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC);
		MECH_OID.put("PBEWithSHA1AndDES", PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC);
		MECH_OID.put("PBEWITHSHAAND2-KEYTRIPLEDES-CBC", PKCSObjectIdentifiers.pbeWithSHAAnd2DESCBC);
		MECH_OID.put("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC);

		OID_MECH.put(PKCSObjectIdentifiers.desCBCEncryption, "DES/CBC/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.desEncryption, "DES/ECB/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.des3CBCEncryption, "DESede/CBC/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.des3Encryption, "DESede/ECB/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.rsaEncryption, "RSA/ECB/PKCS1PADDING");
		OID_MECH.put(X9ObjectIdentifiers.id_ecPublicKey, "EC_DSA");
		OID_MECH.put(PKCSObjectIdentifiers.rc2CBCEncryption, "RC2/CBC/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.rc2Encryption, "RC2/ECB/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.AES_ECB, "AES/ECB/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.AES_CBC, "AES/CBC/PKCS7Padding");
		OID_MECH.put(PKCSObjectIdentifiers.rc4Encryption, "RC4");
		OID_MECH.put(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC, "PBEWithMD5AndDES");
		OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC, "PBEWithSHA1AndDES");
		OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHAAnd2DESCBC, "PBEWITHSHAAND2-KEYTRIPLEDES-CBC");
		OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC, "PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
	}

	/**
	 * The session is stored as given, and every generate and getContent call depends on it.
	 */
	public PKCS7EnvelopedData(Session session) {
		this.session = session;
	}

	/**
	 * Builds the content-encryption AlgorithmIdentifier. A mechanism whose name contains CBC, in
	 * any case, carries its IV as an OCTET STRING parameter; all others carry NULL. For example,
	 * "AES/CBC/PKCS7Padding" with a 16-byte CBCParam IV gives the AES_CBC OID with those 16
	 * octets, and "PBEWITHSHAAND3-KEYTRIPLEDES-CBC" also takes the CBC path. The IV written here
	 * must be the one the session uses in the later encrypt call, since getContent rebuilds the
	 * CBCParam from it.
	 */
	private AlgorithmIdentifier getAlgorithmIdentifier(Mechanism mechanism, DERObjectIdentifier oid) throws PKIException {
		AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(oid, new DERNull());
		try {
			if (mechanism.getMechanismType().toUpperCase().indexOf("CBC") != -1) {
				if (null == mechanism.getParam()) {
					throw new PKIException("850622", "产生数字信封数据，CBC参数为空");
				}
				CBCParam cbcParam = (CBCParam) mechanism.getParam();
				DEROctetString iv = new DEROctetString(cbcParam.getIv());
				algorithmIdentifier = new AlgorithmIdentifier(oid, iv);
			}
		} catch (Exception e) {
			// This catch also receives the 850622 exception thrown above, so callers see code
			// 850623 with that exception as its cause. A parameter that is not a CBCParam fails
			// the same way.
			throw new PKIException("850623", "产生数字信封数据失败", e);
		}
		return algorithmIdentifier;
	}

	/**
	 * Asks the session for a new key whose algorithm and length argument follow the mechanism
	 * name: DES gets 64, DESede gets 192, and RC2, IDEA, AES and RC4 get 128. CBC and ECB names
	 * must match exactly, so any other name, such as the PBE ones, leaves the key null, and each
	 * caller turns that into 850620.
	 */
	private JKey getSessionKey(Mechanism mechanism) throws PKIException {
		IvParameterSpec ivSpec = null;
		JKey sessionKey = null;
		try {
			if (mechanism.getMechanismType().toUpperCase().indexOf("CBC") != -1) {
				CBCParam cbcParam = (CBCParam) mechanism.getParam();
				if (null == cbcParam) {
					throw new PKIException("850622", "产生数字信封数据，CBC参数为空");
				}
				ivSpec = new IvParameterSpec(cbcParam.getIv());
				if (mechanism.getMechanismType().equals("DES/CBC/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("DES"),64);
				} else if (mechanism.getMechanismType().equals("DESede/CBC/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("DESede"),192);
				} else if (mechanism.getMechanismType().equals("RC2/CBC/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("RC2"),128);
				} else if (mechanism.getMechanismType().equals("IDEA/CBC/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("IDEA"),128);
				} else if (mechanism.getMechanismType().equals("AES/CBC/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("AES"),128);
				}
			} else if (mechanism.getMechanismType().toUpperCase().indexOf("ECB") != -1) {
				if (mechanism.getMechanismType().equals("DES/ECB/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("DES"),64);
				} else if (mechanism.getMechanismType().equals("DESede/ECB/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("DESede"),192);
				} else if (mechanism.getMechanismType().equals("RC2/ECB/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("RC2"),128);
				} else if (mechanism.getMechanismType().equals("IDEA/ECB/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("IDEA"),128);
				} else if (mechanism.getMechanismType().equals("AES/ECB/PKCS7Padding")) {
					sessionKey = session.generateKey(new Mechanism("AES"),128);
				}
			} else if (mechanism.getMechanismType().toUpperCase().equals("RC4")) {
				sessionKey = session.generateKey(new Mechanism("RC4"),128);
			}
		} catch (Exception e) {
			// As in getAlgorithmIdentifier, the 850622 missing-parameter exception lands here too
			// and is rethrown as 850620.
			throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败", e);
		}
		return sessionKey;
	}

	/**
	 * The bytes must hold a ContentInfo sequence whose content is EnvelopedData. That is the form
	 * generateEnvelopedDataContent produces from the bare EnvelopedData of generateEnvelopedData.
	 */
	private void load(InputStream in) throws PKIException {
		ASN1InputStream asn1InputStream = new ASN1InputStream(in);
		ContentInfo contentInfo = null;
		EnvelopedData envelopedData = null;
		try {
			contentInfo = ContentInfo.getInstance((ASN1Sequence) asn1InputStream
					.readObject());
			envelopedData = EnvelopedData.getInstance(contentInfo.getContent());
			in.close();
			asn1InputStream.close();
		} catch (Exception e) {
			throw new PKIException("850624", "解析数字信封数据失败", e);
		}
		// The field is replaced only after parsing succeeds, so a failed load keeps any envelope
		// loaded earlier.
		this.envelopedData = envelopedData;
	}

	/**
	 * The list is read only by generateEnvelopedData(String, byte[], Mechanism); the
	 * single-certificate and signing variants ignore it.
	 */
	public void addRecipient(X509Cert recipientCert) {
		recipientCerts.add(recipientCert);
	}

	/**
	 * Wraps a DER-encoded bare EnvelopedData, such as the output of
	 * generateSignAndEnvDataExtendCryptAPI, in a ContentInfo of type envelopedData so the load
	 * methods can read it. It does the same as generateEnvelopedDataContent.
	 */
	public byte[] generateCryptoAPISignAndEnvContent(byte[] signedData) throws PKIException {
		EnvelopedData envelopedData = EnvelopedData.getInstance(Parser.writeBytes2DERObj(signedData));
		ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, envelopedData);
		return Parser.writeDERObj2Bytes(contentInfo);
	}

	/**
	 * Envelopes sourceData for every certificate in recipientCerts with one shared session key.
	 * The algorithm identifier and session key come first so each RecipientInfo can wrap the same
	 * key bytes, and then the content is encrypted once. Returns bare EnvelopedData DER with
	 * version 0, not wrapped in a ContentInfo.
	 */
	public byte[] generateEnvelopedData(String contentType, byte[] sourceData, Mechanism mechanism) throws PKIException {
		// contentType is a dotted OID string. Null falls back to PKCS7SignedData.DATA, and the
		// value only labels the encrypted content.
		if (null == contentType) {
			contentType = PKCS7SignedData.DATA;
		}
		// Checked before any key is generated, so an empty list costs no session work.
		if (0 == recipientCerts.size()) {
			throw new PKIException("850619", "产生数字信封数据，接收者证书为空");
		}
		AlgorithmIdentifier contentEncryptionAlgorithm = getAlgorithmIdentifier(mechanism, (DERObjectIdentifier) MECH_OID.get(mechanism.getMechanismType()));
		JKey sessionKey = getSessionKey(mechanism);
		if (null == sessionKey) {
			throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败");
		}
		ASN1EncodableVector recipientInfoSet = new ASN1EncodableVector();
		for (int i = 0; i < recipientCerts.size(); i++) {
			X509Cert recipientCert = (X509Cert) recipientCerts.get(i);

			BigInteger userSerial = recipientCert.getSerialNumber();
			String userDN  = recipientCert.getIssuer();
			// The recipient is identified by its certificate's issuer name and serial number;
			// getContent rebuilds the same pair from its own certificate to find its entry.
			IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(new X509Name(userDN), userSerial);
			AlgorithmIdentifier keyEncryptionAlgorithm = null;
			Mechanism enc = null;
			// The key type is tested for RSA before EC, by substring. An RSA key is wrapped with
			// RSA/ECB/PKCS1PADDING under a NULL-parameter identifier. Any other key type aborts
			// the whole envelope with 850621, even if earlier recipients were accepted.
			if (recipientCert.getPublicKey().getKeyType().indexOf("RSA") != -1) {
				keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
				enc = new Mechanism("RSA/ECB/PKCS1PADDING");
			} else if ((recipientCert.getPublicKey().getKeyType()).indexOf("EC") != -1) {
				keyEncryptionAlgorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
				enc = new Mechanism("EC_DSA");
			} else {
				throw new PKIException("850621", "产生数字信封数据,加密算法不支持");
			}

			JKey publicKey = recipientCert.getPublicKey();
			// Each recipient receives the raw session key bytes, which getContent later rebuilds
			// into a JKey after unwrapping.
			byte[] encryptedKey = session.encrypt(enc, publicKey, sessionKey.getKey());
			DEROctetString encryptedKeyOct = new DEROctetString(encryptedKey);
			// Version 0 goes with the issuer-and-serial recipient identifier used here.
			RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSerialNumber,
					keyEncryptionAlgorithm, encryptedKeyOct);
			recipientInfoSet.add(recipientInfo);
		}
		ASN1Set pkSet = new BERSet(recipientInfoSet);
		// Content is encrypted only after all keys are wrapped. The mechanism, including its CBC
		// IV, is the same object passed to getAlgorithmIdentifier, so the stored IV matches the
		// one used.
		byte[] encContent = session.encrypt(mechanism, sessionKey, sourceData);
		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
				new DERObjectIdentifier(contentType),
				contentEncryptionAlgorithm, new DEROctetString(encContent));
		EnvelopedData envelopedData = new EnvelopedData(new DERInteger(0), pkSet,
				encryptedContentInfo);
		return Parser.writeDERObj2Bytes(envelopedData);
	}

	/**
	 * Same as the list-based overload but for exactly one recipient passed in, ignoring
	 * recipientCerts. A null certificate gives 850619 before any key is generated.
	 */
	public byte[] generateEnvelopedData(String contentType, byte[] sourceData, Mechanism mechanism, X509Cert recipientCert) throws PKIException {
		AlgorithmIdentifier keyEncryptionAlgorithm = null;
		Mechanism enc = null;
		if (null == contentType) {
			contentType = PKCS7SignedData.DATA;
		}
		if (null == recipientCert) {
			throw new PKIException("850619", "产生数字信封数据，接收者证书为空");
		}
		BigInteger userSerial = recipientCert.getSerialNumber();
		String userDN  = recipientCert.getIssuer();
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(new X509Name(userDN), userSerial);
		AlgorithmIdentifier contentEncryptionAlgorithm = getAlgorithmIdentifier(mechanism, (DERObjectIdentifier) MECH_OID.get(mechanism.getMechanismType()));
		JKey sessionKey = getSessionKey(mechanism);
		if (null == sessionKey) {
			throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败");
		}
		if (recipientCert.getPublicKey().getKeyType().indexOf("RSA") != -1) {
			keyEncryptionAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			enc = new Mechanism("RSA/ECB/PKCS1PADDING");
		} else if ((recipientCert.getPublicKey().getKeyType()).indexOf("EC") != -1) {
			keyEncryptionAlgorithm = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			enc = new Mechanism("EC_DSA");
		} else {
			throw new PKIException("850621", "产生数字信封数据,加密算法不支持");
		}

		JKey publicKey = recipientCert.getPublicKey();
		byte[] encryptedKey = session.encrypt(enc, publicKey, sessionKey.getKey());
		DEROctetString encryptedKeyOct = new DEROctetString(encryptedKey);
		RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSerialNumber, keyEncryptionAlgorithm, encryptedKeyOct);
		ASN1EncodableVector recipientInfoSet = new ASN1EncodableVector();
		recipientInfoSet.add(recipientInfo);
		ASN1Set pkSet = new BERSet(recipientInfoSet);
		byte[] encContent = session.encrypt(mechanism, sessionKey, sourceData);
		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
				new DERObjectIdentifier(contentType),
				contentEncryptionAlgorithm, new DEROctetString(encContent));
		EnvelopedData envelopedData = new EnvelopedData(new DERInteger(0), pkSet,
				encryptedContentInfo);
		return Parser.writeDERObj2Bytes(envelopedData);
	}

	/**
	 * Wraps bare EnvelopedData DER from either generateEnvelopedData overload in a ContentInfo
	 * tagged envelopedData. The load methods need this wrapped form, and
	 * getEnvelopedDataFromContentInfo undoes it.
	 */
	public byte[] generateEnvelopedDataContent(byte[] enveloped) throws PKIException {
		EnvelopedData ci = EnvelopedData.getInstance(Parser.writeBytes2DERObj(enveloped));
		ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, ci);
		return Parser.writeDERObj2Bytes(contentInfo);
	}

	/**
	 * Signs sourceData as CMS signed data, then envelopes the encoded signed data for encryptCert;
	 * getContentExtendCryptoAPI reads this form back. The signer certificate is used for signing
	 * and also embedded in the signed data, so the reader can find it by signer id. Only RSA
	 * recipient keys are accepted here, and contentType still labels the encrypted content even
	 * though the plaintext is the signed-data encoding.
	 */
	public byte[] generateSignAndEnvDataExtendCryptAPI(String contentType,byte[] sourceData, String digestAlgorithm, Mechanism mechanism, JKey privateKey, X509Cert signCert, X509Cert encryptCert) throws PKIException {
		AlgorithmIdentifier keyEncryptionAlgorithm = null;
		Mechanism enc = null;
		if (null == encryptCert) {
			throw new PKIException("850643","产生Crypto API形式的签名数字信封数据，接收者证书为空");
		}
		if (null == contentType) {
			contentType = PKCS7SignedData.DATA;
		}

		PrivateKey privateKey_SUN = null;
		// The JKey is converted to a JCA PrivateKey because the CMS generator works with
		// java.security types rather than the Session.
		privateKey_SUN = Parser.convertPrivateKey(privateKey);
		X509Certificate cert = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// Re-parses the signer certificate from its encoding to get a java.security
			// X509Certificate for the generator and the store.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(signCert.getEncoded());
			cert = (X509Certificate) certFactory.generateCertificate(inputStream);

		} catch (Exception e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		}
		List certs = new ArrayList();
		certs.add(cert);
		CollectionCertStoreParameters params = new CollectionCertStoreParameters(certs);
		CertStore certStore;
		try {
			// The store and the signing below use the provider named "BC", which must be
			// registered with the JCA at run time; otherwise NoSuchProviderException ends up as
			// 850642.
			certStore = CertStore.getInstance("Collection", params, "BC");
		} catch (NoSuchProviderException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		}

		CMSSignedDataGenerator cmsData = new CMSSignedDataGenerator();
		cmsData.addSigner(privateKey_SUN,cert,digestAlgorithm);
		try {
			cmsData.addCertificatesAndCRLs(certStore);
		} catch (CMSException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		} catch (CertStoreException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		}
		CMSProcessableByteArray content = new CMSProcessableByteArray(sourceData);
		CMSSignedData signedData;
		try {
			// Passing true encapsulates sourceData inside the signed data, so the reader can
			// return it from getSignedContent without a detached copy.
			signedData = cmsData.generate(content, true, "BC");
		} catch (CMSException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		} catch (NoSuchProviderException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		}
		byte[] encContent = null;
		try {
			encContent = signedData.getEncoded();
		} catch (IOException e) {
			throw new PKIException("850642","产生Crypto API形式的签名数字信封数据失败", e);
		}

		BigInteger userSerial = encryptCert.getSerialNumber();
		String userDN  = encryptCert.getIssuer();
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(new X509Name(userDN), userSerial);
		// The session key and IV are created only after signing succeeds, so a signing failure
		// costs no key generation.
		AlgorithmIdentifier contentEncryptionAlgorithm = getAlgorithmIdentifier(mechanism, (DERObjectIdentifier) MECH_OID.get(mechanism.getMechanismType()));
		JKey sessionKey = getSessionKey(mechanism);
		if (null == sessionKey) {
			throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败");
		}
		// Unlike the other generate methods, there is no EC branch here, matching the reader,
		// which always unwraps with RSA.
		if (encryptCert.getPublicKey().getKeyType().indexOf("RSA") != -1) {
			keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			enc = new Mechanism("RSA/ECB/PKCS1PADDING");
		} else {
			throw new PKIException("850621", "产生数字信封数据,加密算法不支持");
		}

		JKey publicKey = encryptCert.getPublicKey();
		byte[] encryptedKey = session.encrypt(enc, publicKey, sessionKey.getKey());
		DEROctetString encryptedKeyOct = new DEROctetString(encryptedKey);
		RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSerialNumber,keyEncryptionAlgorithm, encryptedKeyOct);
		ASN1EncodableVector recipientInfoSet = new ASN1EncodableVector();
		recipientInfoSet.add(recipientInfo);
		ASN1Set pkSet = new BERSet(recipientInfoSet);
		// The encrypted plaintext is the encoded signed data, not sourceData itself.
		byte[] encContent_ = session.encrypt(mechanism, sessionKey, encContent);
		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
				new DERObjectIdentifier(contentType),
				contentEncryptionAlgorithm, new DEROctetString(encContent_));
		EnvelopedData envelopedData = new EnvelopedData(new DERInteger(0), pkSet,
				encryptedContentInfo);
		return Parser.writeDERObj2Bytes(envelopedData);
	}

	/**
	 * Finds the RecipientInfo whose issuer and serial equal those of recipientCert, unwraps the
	 * session key with privateKey, and decrypts the content. A prior load is required; if
	 * envelopedData is still null, the first call throws and the exception is rethrown as 850624.
	 * Every error inside, including the codes thrown here, reaches the caller as 850624 with the
	 * original as its cause.
	 */
	public byte[] getContent(X509Cert recipientCert, JKey privateKey) throws PKIException {
		try {
			EncryptedContentInfo encContentInfo = envelopedData.getEncryptedContentInfo();
			if (null == encContentInfo) {
				throw new PKIException("850625", "待解析数字信封数据为空");
			}

			byte[] decryptedEncKey = null;
			Mechanism dec = null;
			byte[] encContent = null;
			// The explicit missing-content error applies only when the content type is data.
			if (encContentInfo.getContentType().equals(
					PKCSObjectIdentifiers.data)) {
				if (encContentInfo.getEncryptedContent() == null) {
					throw new PKIException("850624", "解析数字信封数据失败",
							new Exception("no sourceData to be verify."));
				}
			}
			encContent = encContentInfo.getEncryptedContent().getOctets();

			byte[] attachment = null;
			boolean flag = false;
			ASN1Set recipientInfos = envelopedData.getRecipientInfos();
			for (int i = 0; i < recipientInfos.size(); i++) {
				RecipientInfo recipientInfo = RecipientInfo.getInstance(envelopedData.getRecipientInfos()
						.getObjectAt(i));
				String userDN = recipientCert.getIssuer();
				BigInteger userSerial = recipientCert.getSerialNumber();
				IssuerAndSerialNumber m_issuerAndSerialNumber = new IssuerAndSerialNumber(
						new X509Name(userDN), userSerial);
				// Entries for other recipients are skipped. The loop does not stop at a match, so
				// if several entries carry the same issuer and serial, each is decrypted and the
				// last result is returned.
				if (!(m_issuerAndSerialNumber).equals(recipientInfo
						.getIssuerAndSerialNumber())) {
					continue;
				}
				byte[] encryptedKey = recipientInfo.getEncryptedKey().getOctets();
				AlgorithmIdentifier contentEncryptionAlgorithm = encContentInfo
				.getContentEncryptionAlgorithm();
				DERObjectIdentifier contentEncryptionAlgorithmOID = contentEncryptionAlgorithm
				.getObjectId();
				// The key-encryption OID chooses the unwrap mechanism: rsaEncryption means
				// RSA/ECB/PKCS1PADDING, and any other OID is handed to the session as EC_DSA.
				if (recipientInfo.getKeyEncryptionAlgorithm().getObjectId()
						.getId().equals(
								PKCSObjectIdentifiers.rsaEncryption.getId())) {
					dec = new Mechanism("RSA/ECB/PKCS1PADDING");
				} else {
					dec = new Mechanism("EC_DSA");
				}

				decryptedEncKey = session.decrypt(dec, privateKey, encryptedKey);

				Mechanism enc = null;
				JKey key = null;
				// The content OID is mapped back to a mechanism name through OID_MECH. Names
				// containing CBC rebuild the CBCParam from the OCTET STRING IV that
				// getAlgorithmIdentifier stored, and ECB names need no IV. For example, the
				// AES_CBC OID yields "AES/CBC/PKCS7Padding" with a JKey of type AES over the
				// unwrapped key bytes.
				String con = (String) OID_MECH.get(contentEncryptionAlgorithmOID);
				boolean c1 = (con.indexOf("CBC") != -1);
				boolean c2 = (con.indexOf("ECB") != -1);
				if (c1) {
					DEROctetString iv = ((DEROctetString) contentEncryptionAlgorithm.getParameters());
					CBCParam cbcParam = new CBCParam();
					cbcParam.setIv(iv.getOctets());
					if (con.equals("DES/CBC/PKCS7Padding")) {
						enc = new Mechanism("DES/CBC/PKCS7Padding", cbcParam);
						key = new JKey("DES", decryptedEncKey);
					} else if (con.equals("DESede/CBC/PKCS7Padding")) {
						enc = new Mechanism("DESede/CBC/PKCS7Padding", cbcParam);
						key = new JKey("DESede", decryptedEncKey);
					} else if (con.equals("RC2/CBC/PKCS7Padding")) {
						enc = new Mechanism("RC2/CBC/PKCS7Padding", cbcParam);
						key = new JKey("RC2", decryptedEncKey);
					} else if (con.equals("AES/CBC/PKCS7Padding")) {
						enc = new Mechanism("AES/CBC/PKCS7Padding", cbcParam);
						key = new JKey("AES", decryptedEncKey);
					}
				} else if (c2) {
					if (con.equals("DES/ECB/PKCS7Padding")) {
						enc = new Mechanism("DES/ECB/PKCS7Padding");
						key = new JKey("DES", decryptedEncKey);
					} else if (con.equals("DESede/ECB/PKCS7Padding")) {
						enc = new Mechanism("DESede/ECB/PKCS7Padding");
						key = new JKey("DESede", decryptedEncKey);
					} else if (con.equals("RC2/ECB/PKCS7Padding")) {
						enc = new Mechanism("RC2/ECB/PKCS7Padding");
						key = new JKey("RC2", decryptedEncKey);
					} else if (con.equals("AES/ECB/PKCS7Padding")) {
						enc = new Mechanism("AES/ECB/PKCS7Padding");
						key = new JKey("AES", decryptedEncKey);
					}
				} else if (con.equals("RC4")) {
					// The RC4 key type name depends on the session: a JSoftLib gets "RC4", and any
					// other session gets "RC4_KEY".
					enc = new Mechanism("RC4");
					if (session instanceof JSoftLib)
						key = new JKey("RC4", decryptedEncKey);
					else
						key = new JKey("RC4_KEY", decryptedEncKey);
				} else {
					 // Names in OID_MECH without a branch above, such as PBEWithMD5AndDES, end
					 // here.
					 throw new PKIException("850629","产生签名数字信封数据,算法不支持" + "Algorithm is:" + con);
				}

				attachment = session.decrypt(enc, key, encContent);
				flag = true;
			}

			// Reached only when no entry matched recipientCert. The code thrown here is still
			// rethrown as 850624 by the catch below.
			if (!flag) {
				throw new PKIException("850634", "使用的私钥证书和封装数字信封的公钥证书不匹配");
			}

			return attachment;
		} catch (Exception e) {
			throw new PKIException("850624", "解析数字信封数据失败", e);
		}
	}
	
	/**
	 * Passing null skips the recipient check, so the first RecipientInfo is used whoever it names.
	 */
	public byte[] getContentExtendCryptoAPI(JKey privateKey) throws PKIException{
		return getContentExtendCryptoAPI(null, privateKey);
	}

	/**
	 * Reads envelopes made by generateSignAndEnvDataExtendCryptAPI. It unwraps the session key
	 * from the first RecipientInfo only, decrypts the content, parses it as CMS signed data, and
	 * verifies the signature before returning the signed content. Any failure, including the codes
	 * thrown inside, reaches the caller as 850637 with the original as cause.
	 */
	public byte[] getContentExtendCryptoAPI(X509Cert recipientCert, JKey privateKey) throws PKIException{
		try{
			EncryptedContentInfo encContentInfo = envelopedData.getEncryptedContentInfo();
			if(null == encContentInfo){
				throw new PKIException("850638", "待解析的Crypto API签名数字信封数据中,加密信息为空");
			}
			byte[] decryptedEncKey = null;
			Mechanism dec = null;
			byte[] encContent = null;
			if (encContentInfo.getContentType().equals(
					PKCSObjectIdentifiers.data)) {
				if (encContentInfo.getEncryptedContent() == null) {
					throw new PKIException("850637", "解析Crypto API的签名数字信封数据失败",
							new Exception("no sourceData to be verify."));
				}
			}
			encContent = encContentInfo.getEncryptedContent().getOctets();
			
			ASN1Set recipientInfos = envelopedData.getRecipientInfos();
			// Only entry 0 is read. When recipientCert is given, a mismatch on that entry fails
			// with 850639 rather than searching further.
			RecipientInfo recipientInfo = RecipientInfo.getInstance(recipientInfos.getObjectAt(0));
			byte[] encryptedKey = recipientInfo.getEncryptedKey().getOctets();

			if(null != recipientCert){
				String userDN = recipientCert.getIssuer();
				BigInteger userSerial = recipientCert.getSerialNumber();
				IssuerAndSerialNumber m_issuerAndSerialNumber = new IssuerAndSerialNumber(new X509Name(userDN), userSerial);
				if(!(m_issuerAndSerialNumber).equals(recipientInfo
						.getIssuerAndSerialNumber())){
					throw new PKIException("850639", "待解析的Crypto API签名数字信封数据中,接收者证书不匹配");
				}
			}
			
			AlgorithmIdentifier contentEncryptionAlgorithm = encContentInfo
					.getContentEncryptionAlgorithm();
			DERObjectIdentifier contentEncryptionAlgorithmOID = contentEncryptionAlgorithm
					.getObjectId();

			// Unwrapping is always RSA here, whatever key-encryption OID the entry carries.
			dec = new Mechanism("RSA/ECB/PKCS1PADDING");

			decryptedEncKey = session.decrypt(dec, privateKey, encryptedKey);

			Mechanism enc = null;
			JKey key = null;
			String con = (String) OID_MECH.get(contentEncryptionAlgorithmOID);
			boolean c1 = (con.indexOf("CBC") != -1);
			boolean c2 = (con.indexOf("ECB") != -1);
			if (c1) {
				DEROctetString iv = ((DEROctetString) contentEncryptionAlgorithm
						.getParameters());
				CBCParam cbcParam = new CBCParam();
				cbcParam.setIv(iv.getOctets());
				if (con.equals("DES/CBC/PKCS7Padding")) {
					enc = new Mechanism("DES/CBC/PKCS7Padding", cbcParam);
					key = new JKey("DES", decryptedEncKey);
				} else if (con.equals("DESede/CBC/PKCS7Padding")) {
					enc = new Mechanism("DESede/CBC/PKCS7Padding", cbcParam);
					key = new JKey("DESede", decryptedEncKey);
				} else if (con.equals("RC2/CBC/PKCS7Padding")) {
					enc = new Mechanism("RC2/CBC/PKCS7Padding", cbcParam);
					key = new JKey("RC2", decryptedEncKey);
				} else if (con.equals("AES/CBC/PKCS7Padding")) {
					enc = new Mechanism("AES/CBC/PKCS7Padding", cbcParam);
					key = new JKey("AES", decryptedEncKey);
				} 
			} else if (c2) {
				if (con.equals("DES/ECB/PKCS7Padding")) {
					enc = new Mechanism("DES/ECB/PKCS7Padding");
					key = new JKey("DES", decryptedEncKey);
				} else if (con.equals("DESede/ECB/PKCS7Padding")) {
					enc = new Mechanism("DESede/ECB/PKCS7Padding");
					key = new JKey("DESede", decryptedEncKey);
				} else if (con.equals("RC2/ECB/PKCS7Padding")) {
					enc = new Mechanism("RC2/ECB/PKCS7Padding");
					key = new JKey("RC2", decryptedEncKey);
				} else if (con.equals("AES/ECB/PKCS7Padding")) {
					enc = new Mechanism("AES/ECB/PKCS7Padding");
					key = new JKey("AES", decryptedEncKey);
				}
			} else if (con.equals("RC4")) {
				// Unlike getContent, the RC4 key type is always "RC4", whatever the session type.
				enc = new Mechanism("RC4");
				key = new JKey("RC4", decryptedEncKey);
			} else {
				 throw new PKIException("850640","解析Crypto API的签名数字信封数据,加密算法不支持" + "Algorithm is:" + con);
			}

			byte[] attachment = session.decrypt(enc, key, encContent);
			// The decrypted bytes must be a CMS signed-data encoding. The certificates embedded by
			// the generator are read back through a store from the "BC" provider.
			CMSSignedData cmsSignedData = new CMSSignedData(attachment);
			CertStore certs = cmsSignedData.getCertificatesAndCRLs("Collection","BC");
			
			Collection c = cmsSignedData.getSignerInfos().getSigners();
			Iterator it = c.iterator();
			// only the first signer is verified; its signed content is returned
			while (it.hasNext()){
				SignerInformation signer = (SignerInformation) it.next();
				// The signer's certificate is looked up by its signer id in the embedded store.
				// The first match is used and verified with the "BC" provider, and a failed check
				// throws 850641.
				Collection certCollection = certs.getCertificates(signer.getSID());
				Iterator certIt = certCollection.iterator();
				X509Certificate cert_SUN = (X509Certificate) certIt.next();
				if (!signer.verify(cert_SUN,"BC")){
					throw new PKIException("850641","850641");
				}
				ByteArrayOutputStream sourceData = new ByteArrayOutputStream();
				cmsSignedData.getSignedContent().write(sourceData);
				return sourceData.toByteArray();
			}
			// Reached only when the signed data lists no signers; the decrypted signed-data
			// encoding is then returned as it is, without verification.
			return attachment;
		} catch (Exception e) {
			throw new PKIException("850637", "解析Crypto API的签名数字信封数据失败",e);
		}
		
	}

	/**
	 * Undoes generateEnvelopedDataContent: it checks that the ContentInfo type is envelopedData,
	 * throwing 850632 otherwise, and returns the inner EnvelopedData as DER.
	 */
	public byte[] getEnvelopedDataFromContentInfo(byte[] content) throws PKIException {
		ContentInfo contentInfo = ContentInfo.getInstance(Parser.writeBytes2DERObj(content));
		if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.envelopedData)) {
			throw new PKIException("850632", "数据类型不是数字信封");
		}

		EnvelopedData enveloped = EnvelopedData.getInstance(contentInfo.getContent());
		return Parser.writeDERObj2Bytes(enveloped);
	}

	/**
	 * Takes an already parsed EnvelopedData without the ContentInfo wrapper, so objects built in
	 * code can be read by getContent without encoding.
	 */
	public void load(EnvelopedData envelopedData) {
		this.envelopedData = envelopedData;
	}

	/**
	 * Reads the whole file into an array sized by available() and hands it to load(byte[]), which
	 * detects Base64 itself.
	 */
	public void load(String fileName) throws PKIException {
		byte[] bytes = null;
		try {
			FileInputStream in = new FileInputStream(fileName);
			bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
		} catch (Exception e) {
			throw new PKIException("850624", "解析数字信封数据失败", e);
		}

		load(bytes);
	}

	/**
	 * Input that Parser.isBase64Encode judges to be Base64 is converted and decoded first;
	 * anything else is taken as DER. Either way, the bytes must hold a ContentInfo wrapping
	 * EnvelopedData.
	 */
	public void load(byte[] signedData) throws PKIException {

		byte[] data = null;
		if (Parser.isBase64Encode(signedData)) {
			data = Base64.decode(Parser.convertBase64(signedData));
		} else {
			data = signedData;
		}

		InputStream in = new ByteArrayInputStream(data);
		load(in);
	}

	/**
	 * Same file reading as load(String), but the contents are always Base64-decoded.
	 */
	public void loadBase64(String fileName) throws PKIException {
		byte[] bytes = null;
		try {
			FileInputStream in = new FileInputStream(fileName);
			bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
		} catch (Exception e) {
			throw new PKIException("850624", "解析数字信封数据失败", e);
		}

		loadBase64(bytes);
	}

	/**
	 * Skips the detection in load(byte[]) and always decodes, so it suits input known to be
	 * Base64.
	 */
	public void loadBase64(byte[] signedData) throws PKIException {

		byte[] data = Base64.decode(Parser.convertBase64(signedData));
		InputStream in = new ByteArrayInputStream(data);
		load(in);
	}

	/**
	 * File variant of loadDer; the bytes are never Base64-decoded.
	 */
	public void loadDer(String fileName) throws PKIException {
		byte[] bytes = null;
		try {
			FileInputStream in = new FileInputStream(fileName);
			bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
		} catch (Exception e) {
			throw new PKIException("850624", "解析数字信封数据失败", e);
		}
		loadDer(bytes);
	}

	/**
	 * Parses the bytes as given, with no Base64 check.
	 */
	public void loadDer(byte[] signedData) throws PKIException {
		InputStream in = new ByteArrayInputStream(signedData);
		load(in);
	}
}
