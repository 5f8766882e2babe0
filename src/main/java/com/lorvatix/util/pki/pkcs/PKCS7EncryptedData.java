/*
 * Encrypts data into PKCS#7 EncryptedContentInfo structures and decrypts them again, with every
 * cipher call going through the Session given to the constructor. When encrypting, getAlgOID maps
 * the mechanism name to an algorithm OID, and the mechanism's parameters go into the
 * AlgorithmIdentifier: an IV for CBC, or a salt-and-iteration sequence for PBE. The ciphertext is
 * stored as an octet string, and generateEncryptedDataContent can then wrap an EncryptedData in a
 * ContentInfo. When decrypting, getEncryptedDataFromContent unwraps the ContentInfo, and
 * getContent maps the stored OID back to a mechanism name through PKCS7EnvelopedData.OID_MECH,
 * rebuilds any CBC IV from the parameters and decrypts with the caller's key.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedData;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cipher.param.PBEParam;

public class PKCS7EncryptedData {

	/**
	 * These content-type names take their values from PKCS7SignedData's constants of the same
	 * names, so the two classes always agree.
	 */
	public static final String DATA = PKCS7SignedData.DATA;

	public static final String SIGNED_DATA = PKCS7SignedData.SIGNED_DATA;

	public static final String ENVELOPED_DATA = PKCS7SignedData.ENVELOPED_DATA;

	public static final String SIGNED_ENVELOPED_DATA = PKCS7SignedData.SIGNED_ENVELOPED_DATA;

	public static final String DIGESTED_DATA = PKCS7SignedData.DIGESTED_DATA;

	public static final String ENCRYPTED_DATA = PKCS7SignedData.ENCRYPTED_DATA;

	/**
	 * Every encrypt and decrypt in this class runs on this one session, so it must be open and
	 * able to perform the chosen mechanism.
	 */
	private Session session = null;

	public PKCS7EncryptedData(Session session) {
		this.session = session;
	}

	/**
	 * The mechanism's parameter must be a PBEParam; its salt and iteration count are encoded as a
	 * sequence of octet string then integer, the order getContent's PBE branch reads at indexes 0
	 * and 1.
	 */
	private EncryptedContentInfo generatePBEECI(
			DERObjectIdentifier contentType, Mechanism mechanism,
			DERObjectIdentifier oid, JKey key, byte[] plainData)
			throws PKIException {
		PBEParam param = (PBEParam) mechanism.getParam();
		DEREncodableVector pbeDEREncodableVector = new ASN1EncodableVector();
		DEROctetString saltValue = new DEROctetString(param.getSalt());
		DERInteger iteration = new DERInteger(param.getIterations());
		pbeDEREncodableVector.add(saltValue);
		pbeDEREncodableVector.add(iteration);
		DERSequence pbeParam = new DERSequence(pbeDEREncodableVector);
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(oid, pbeParam);
		byte[] encryptedData = session.encrypt(mechanism, key, plainData);
		DEROctetString encryptedOctetString = new DEROctetString(encryptedData);
		return new EncryptedContentInfo(contentType, algorithm,
				encryptedOctetString);
	}

	/**
	 * Names are matched exactly and case-sensitively, so "des/cbc/PKCS7Padding" is rejected. Any
	 * name outside the ten listed throws, which stops generateEncryptedContentInfo before anything
	 * is encrypted.
	 */
	private DERObjectIdentifier getAlgOID(Mechanism mechanism)
			throws PKIException {
		DERObjectIdentifier algOid = null;
		String mech_type = mechanism.getMechanismType();
		if (mech_type.equals("DES/ECB/PKCS7Padding")) {
			algOid = PKCSObjectIdentifiers.desEncryption;
		} else if (mech_type.equals("DES/CBC/PKCS7Padding")) {
			algOid = PKCSObjectIdentifiers.desCBCEncryption;
		} else if (mech_type.equals("DESede/ECB/PKCS7Padding")) {
			algOid = PKCSObjectIdentifiers.des3Encryption;
		} else if (mech_type.equals("DESede/CBC/PKCS7Padding")) {
			algOid = PKCSObjectIdentifiers.des3CBCEncryption;
		} else if (mech_type.equals("RC2/ECB/PKCS7Padding")) {
			algOid = PKCSObjectIdentifiers.rc2Encryption;
		} else if (mech_type.equals("RC2/CBC/PKCS7Padding")) {
			algOid = PKCSObjectIdentifiers.rc2CBCEncryption;
		} else if (mech_type.equals("PBEWithSHA1AndDES")) {
			algOid = PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC;
		} else if (mech_type.equals("PBEWithSHA1AndRC2")) {
			algOid = PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC;
		} else if (mech_type.equals("PBEWithMD5AndDES")) {
			algOid = PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC;
		} else if (mech_type.equals("PBEWithMD5AndRC2")) {
			algOid = PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC;
		} else {
			throw new PKIException("850610",
					"\u4ea7\u751f\u52a0\u5bc6\u6570\u636e\uff0c\u52a0\u5bc6\u673a\u5236\u4e0d\u652f\u6301");
		}
		return algOid;
	}

	/**
	 * Builds an EncryptedContentInfo by encrypting the given data.
	 * 
	 * @param contentType
	 *            OID string of the content type
	 * @param symMechanism
	 *            symmetric or PBE encryption mechanism
	 * @param plainData
	 *            data to encrypt
	 * @param symKey
	 *            encryption key
	 * @return the EncryptedContentInfo
	 * @throws PKIException
	 */
	public EncryptedContentInfo generateEncryptedContentInfo(String contentType,
			Mechanism symMechanism, byte[] plainData, JKey symKey)
			throws PKIException {
		EncryptedContentInfo result = null;
		
		// The OID lookup runs first, so an unsupported mechanism fails before the session is used.
		DERObjectIdentifier algOid = getAlgOID(symMechanism);

		// ECB mechanisms keep this identifier, which has no parameters, because neither branch
		// below replaces it.
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(algOid, null);

		// The PBE check comes first and returns early with the salt and iteration encoding. For
		// example, "PBEWithMD5AndDES" upper-cases to a string containing "PBE" and never reaches
		// the CBC test.
		if (symMechanism.getMechanismType().toUpperCase().indexOf("PBE") != -1) {
			return generatePBEECI(new DERObjectIdentifier(contentType),
					symMechanism, algOid, symKey, plainData);
		} else if (symMechanism.getMechanismType().toUpperCase().indexOf("CBC") != -1) {
			// CBC needs its IV recorded for decryption; for "DES/CBC/PKCS7Padding" the identifier
			// becomes desCBCEncryption with the IV bytes as an octet-string parameter.
			if (symMechanism.getParam() == null) {
				throw new PKIException("850611",
						"\u4ea7\u751f\u52a0\u5bc6\u6570\u636e\uff0c\u52a0\u5bc6\u673a\u5236\u4e2d\u7684CBC\u53c2\u6570\u4e3a\u7a7a");
			}
			CBCParam param = (CBCParam) symMechanism.getParam();
			DEROctetString p = new DEROctetString(param.getIv());
			algorithm = new AlgorithmIdentifier(algOid, p);
		}
		byte[] encryptedData = session.encrypt(symMechanism, symKey, plainData);
		DEROctetString encryptedOctetString = new DEROctetString(encryptedData);
		result = new EncryptedContentInfo(new DERObjectIdentifier(contentType),
				algorithm, encryptedOctetString);

		return result;
	}

	/**
	 * Wraps EncryptedData in a ContentInfo.
	 * 
	 * @param encryptedContentInfo
	 *            the encrypted data
	 * @return ContentInfo
	 */
	public ContentInfo generateEncryptedDataContent(
			EncryptedData encryptedContentInfo) {
		return new ContentInfo(PKCSObjectIdentifiers.encryptedData,
				encryptedContentInfo);
	}

	public byte[] getContent(EncryptedContentInfo encryptedContentInfo,
			JKey key) {
		try {
			// Because this throw is inside the try, it is also caught below and ends up as the
			// cause of the general parse failure.
			if (encryptedContentInfo == null) {
				throw new PKIException("850616",
						"解析加密数据,数据内容为空");
			} else {
				byte[] tmp = null;
				// Only the plain-data content type gets an explicit null check on the encrypted
				// content; other types read the octets directly.
				if (encryptedContentInfo.getContentType().equals(
						PKCSObjectIdentifiers.data)) {
					if (encryptedContentInfo.getEncryptedContent() != null)
						tmp = encryptedContentInfo.getEncryptedContent()
								.getOctets();
					else
						throw new PKIException("8506");

				} else {
					tmp = encryptedContentInfo.getEncryptedContent().getOctets();
				}

				byte[] decryptedData = null;
				DERObjectIdentifier encryptAlg = encryptedContentInfo
						.getContentEncryptionAlgorithm().getObjectId();
				AlgorithmIdentifier alg = encryptedContentInfo
						.getContentEncryptionAlgorithm();
				// The parameters are read as an octet string here, before the mechanism type is
				// known; only the CBC branch uses them as the IV.
				DEROctetString iv = (DEROctetString) alg.getParameters();

				// The stored OID is turned back into the mechanism name that
				// generateEncryptedContentInfo started from, for example desCBCEncryption back to
				// "DES/CBC/PKCS7Padding".
				String mecha_type = PKCS7EnvelopedData.OID_MECH.get(encryptAlg)
						.toString();
				Mechanism mechanism = null;
				if (mecha_type.toUpperCase().indexOf("CBC") != -1) {
					CBCParam param = new CBCParam();
					param.setIv(iv.getOctets());
					if (mecha_type.equals("DES/CBC/PKCS7Padding")) {
						mechanism = new Mechanism("DES/CBC/PKCS7Padding", param);
					} else if (mecha_type.equals("DESede/CBC/PKCS7Padding")) {
						mechanism = new Mechanism("DESede/CBC/PKCS7Padding",
								param);
					} else if (mecha_type.equals("RC2/CBC/PKCS7Padding")) {
						mechanism = new Mechanism("RC2/CBC/PKCS7Padding", param);
					}
				} else if (mecha_type.toUpperCase().indexOf("PBE") != -1) {
					
					// For PBE the same parameters field holds a sequence instead, salt first and
					// iteration count second.
					ASN1Sequence algParam = (ASN1Sequence) alg.getParameters();
					if (algParam == null) {
						throw new PKIException("850617",
								"\u4ea7\u751fPKCS7\u52a0\u5bc6\u6570\u636e\uff0c\u52a0\u5bc6\u673a\u5236\u4e2d\u7684PBE\u53c2\u6570\u4e3a\u7a7a");
					}
					((ASN1OctetString) algParam.getObjectAt(0)).getOctets();
					((DERInteger) algParam.getObjectAt(1)).getValue().intValue();
					// PBE decryption is not completed here; this path always fails
					throw null;

				} else
					mechanism = new Mechanism(mecha_type);

				decryptedData = session.decrypt(mechanism, key, tmp);
				return decryptedData;
			}
		} catch (Exception e) {
			// Any failure in decoding or decrypting, including the PKIExceptions thrown above, is
			// wrapped with the original as its cause. rethrow lets this checked exception leave a
			// method that declares no throws.
			throw rethrow(new PKIException("850618",
					"\u89e3\u6790\u52a0\u5bc6\u6570\u636e\u5305\u5931\u8d25", e));
		}
	}	

	/**
	 * Extracts EncryptedData from a ContentInfo.
	 * 
	 * @param encryptedContent
	 *            ContentInfo of type encryptedData
	 * @return EncryptedData
	 */

	public EncryptedData getEncryptedDataFromContent(
			ContentInfo encryptedContent) throws PKIException {
		// The content type must be exactly the encryptedData OID; any other ContentInfo is
		// rejected instead of being parsed.
		if (encryptedContent.getContentType().equals(
				PKCSObjectIdentifiers.encryptedData)) {
			return EncryptedData.getInstance(encryptedContent.getContent());
		} else
			throw new PKIException("850616",
					"\u89e3\u6790\u52a0\u5bc6\u6570\u636e,\u6570\u636e\u7c7b\u578b\u4e0d\u662f\u52a0\u5bc6\u6570\u636e");
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original throwable propagates
		// unchanged; the RuntimeException return type only lets callers write "throw
		// rethrow(...)".
		throw (T) thrown;
	}

}
