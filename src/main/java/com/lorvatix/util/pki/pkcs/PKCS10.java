/*
 * Creates and reads PKCS#10 certification requests, signing and verifying through the Session
 * passed to the constructor. Two static tables drive the cryptography: algs turns a caller's
 * algorithm name into a signature OID, and oids turns that OID into the Mechanism the session
 * uses. A new algorithm therefore needs an entry in both. Generating or loading a request records
 * its subject, public key and attributes in the instance, where the getters and
 * getTmpPupKeyFromAttributes read them. load(byte[]) unwraps PEM or Base64 before
 * load(CertificationRequest) checks the signature.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIBaseConfig;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequest;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequestInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.RSAPublicKeyStructure;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class PKCS10 {

	/**
	 * Maps the algorithm names that generateCertificationRequest accepts to signature OIDs. Every
	 * OID here also has an entry in oids, so a name that resolves always finds a mechanism.
	 */
	private static Hashtable algs = new Hashtable();
	/**
	 * Maps signature OIDs to the Mechanism passed to Session.sign and verifySign. load rejects any
	 * request whose algorithm OID is missing here.
	 */
	private static Hashtable oids = new Hashtable();
	public static final DERObjectIdentifier OID_PKCS9_63 = new DERObjectIdentifier("1.2.840.113549.1.9.63");
	public static final DERObjectIdentifier OID_PKCS9_62 = new DERObjectIdentifier("1.2.840.113549.1.9.62");
	public static boolean LoadedConfigFile = false;
	public static final String SHA256_RSA = "SHA256withRSAEncryption";
	public static final String SHA1_RSA = "SHA1withRSAEncryption";
	public static final String MD5_RSA = "MD5withRSAEncryption";
	public static final String MD2_RSA = "MD2withRSAEncryption";
	public static final String SHA1_DSA = "SHA1withDSA";
	public static final String SHA1_EC_DES = "SHA1withECDSA";
	public static final String SHA256_EC_DES = "SHA256withECDSA";

	static {
		DERObjectIdentifier oid = PKCSObjectIdentifiers.sha1WithRSAEncryption;
		algs.put("SHA1withRSAEncryption", oid);

		oid = PKCSObjectIdentifiers.sha256WithRSAEncryption;
		algs.put("SHA256withRSAEncryption", oid);

		oid = PKCSObjectIdentifiers.md5WithRSAEncryption;
		algs.put("MD5withRSAEncryption", oid);

		oid = PKCSObjectIdentifiers.md2WithRSAEncryption;
		algs.put("MD2withRSAEncryption", oid);

		oid = PKCSObjectIdentifiers.sha1WithDSA;
		algs.put("SHA1withDSA", oid);
		
		oid = X9ObjectIdentifiers.ecdsa_with_SHA1;
		algs.put("SHA1withECDSA", oid);
		
		oid = X9ObjectIdentifiers.ecdsa_with_SHA256;
		algs.put("SHA256withECDSA", oid);
		
		oid = X9ObjectIdentifiers.sm3_with_SM2;
		algs.put("SCHwithECDSA", oid);

		oids.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, new Mechanism(SHA256_RSA));
		oids.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, new Mechanism(SHA1_RSA));
		oids.put(PKCSObjectIdentifiers.md5WithRSAEncryption, new Mechanism(MD5_RSA));
		oids.put(PKCSObjectIdentifiers.md2WithRSAEncryption, new Mechanism(MD2_RSA));
		oids.put(PKCSObjectIdentifiers.sha1WithDSA, new Mechanism(SHA1_DSA));
		oids.put(X9ObjectIdentifiers.ecdsa_with_SHA1, new Mechanism(SHA1_EC_DES));
		oids.put(X9ObjectIdentifiers.ecdsa_with_SHA256, new Mechanism(SHA256_EC_DES));
		oids.put(X9ObjectIdentifiers.sm3_with_SM2, new Mechanism("SCHwithECDSA"));
	}

	private String subject = null;
	private JKey pubKey = null;
	private ASN1Set attributes = null;
	private Session session = null;
	/**
	 * Copied from PKIBaseConfig on each load; when it is false, the request signature is not
	 * checked.
	 */
	private boolean needVerify = false;

	public PKCS10(Session session) {
		this.session = session;
	}

	/**
	 * Opens a JHARD_LIB session, generates an EC key pair of size 256 and builds a Base64 request
	 * signed with SHA1withECDSA. It prints OK or the exception text.
	 */
	public static void main(String[] args) {
		try {
			JCrypto jcrypto = JCrypto.getInstance();
			jcrypto.initialize("JHARD_LIB", null);
			Session session = jcrypto.openSession("JHARD_LIB");
			JKeyPair jkp = session.generateKeyPair(new Mechanism("EC"), 256);
			PKCS10 p10 = new PKCS10(session);
			p10.generateCertificationRequestData_B64(
					"SHA1withECDSA",
					"CN=041@112341234@1243124@00000001,OU=Customers,O=ExampleOrg,C=CN",
					jkp.getPublicKey(), null, jkp.getPrivateKey());
			System.out.println("OK");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * The fields are assigned before any check, so a call that then throws still leaves the new
	 * subject, key and attributes in the instance.
	 */
	public CertificationRequest generateCertificationRequest(
			String signatureAlgorithm, String subject, JKey pubkey,
			ASN1Set attributes, JKey signkey) throws PKIException {
		this.subject = subject;
		this.pubKey = pubkey;
		this.attributes = attributes;
		X509Name x509name = new X509Name(subject);

		// A name missing from algs, such as SHA512withRSA, yields null and code 850602.
		DERObjectIdentifier signOID = (DERObjectIdentifier) algs.get(signatureAlgorithm);
		if (signOID == null)
			throw new PKIException("850602", "产生P10申请书失败 不支持的签名算法 " + signatureAlgorithm);
		if (subject == null)
			throw new PKIException("850602", "产生P10申请书失败 主题信息必须不为空");
		if (pubkey == null)
			throw new PKIException("850602", "产生P10申请书失败 公钥必须不为空");
		if (signkey == null)
			throw new PKIException("850602", "产生P10申请书失败 签名私钥必须不为空");

		AlgorithmIdentifier signAI = new AlgorithmIdentifier(signOID, null);

		SubjectPublicKeyInfo spki = Parser.key2SPKI(pubkey);
		CertificationRequestInfo cri = new CertificationRequestInfo(x509name, spki, attributes);
		// The signature covers exactly these DER bytes of the request info, and load re-encodes
		// the info the same way to verify it.
		byte criBytes[] = Parser.writeDERObj2Bytes(cri.getDERObject());

		// The same OID selects the Mechanism, so the algorithm identifier written into the request
		// matches the algorithm actually used to sign.
		byte signbytes[] = session.sign((Mechanism) oids.get(signOID), signkey, criBytes);
		DERBitString signature = new DERBitString(signbytes);
		CertificationRequest cr = new CertificationRequest(cri, signAI, signature);

		return cr;
	}

	/**
	 * Gives the same request as generateCertificationRequest, DER-encoded and then Base64-encoded;
	 * the _DER variant below skips the Base64 step.
	 */
	public byte[] generateCertificationRequestData_B64(
			String signatureAlgorithm, String subject, JKey pubkey,
			ASN1Set attributes, JKey signkey) throws PKIException {
		return Base64.encode(Parser.writeDERObj2Bytes(generateCertificationRequest(signatureAlgorithm,
				subject, pubkey, attributes, signkey).getDERObject()));
	}

	public byte[] generateCertificationRequestData_DER(
			String signatureAlgorithm, String subject, JKey pubkey,
			ASN1Set attributes, JKey signkey) throws PKIException {
		return Parser.writeDERObj2Bytes(generateCertificationRequest(signatureAlgorithm,
				subject, pubkey, attributes, signkey).getDERObject());
	}

	public ASN1Set getAttributes() {
		return attributes;
	}

	public JKey getPubKey() {
		return pubKey;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Returns null when the set holds fewer than two attributes. Otherwise the second attribute
	 * must have type OID_PKCS9_63, and its value is an octet string wrapping a sequence whose
	 * second element holds the key bytes. pubKey must already be set, because its key type decides
	 * the output: RSA_Public bytes are parsed and re-encoded as an RSA key structure, and any
	 * other bytes are Base64-encoded as read.
	 */
	public String getTmpPupKeyFromAttributes(ASN1Set attr) throws PKIException {
		if (attr.size() > 1) {
			ASN1Sequence sequence = (ASN1Sequence) attr.getObjectAt(1);
			DERObjectIdentifier oid = DERObjectIdentifier.getInstance(sequence.getObjectAt(0));
			if (!oid.equals(OID_PKCS9_63)) {
				throw new PKIException("850603", "错误的属性类型", new Exception("Not support the Attributes[1] Type ID:" + oid.getId()));
			}
			ASN1OctetString octetstring = ASN1OctetString.getInstance(sequence.getObjectAt(1));
			ASN1Sequence seq = Parser.oct2Seq(octetstring);
			ASN1OctetString octetstring1 = (ASN1OctetString) seq.getObjectAt(1);
			byte tmppuk[] = octetstring1.getOctets();

			if (getPubKey().getKeyType().equals("RSA_Public")) {
				DERSequence rsa = (DERSequence) Parser.writeBytes2DERObj(tmppuk);
				RSAPublicKeyStructure rsapkst = new RSAPublicKeyStructure(rsa);
				byte bytes[] = Parser.writeDERObj2Bytes(rsapkst.getDERObject());
				return new String(Base64.encode(bytes));
			} else {
				return new String(Base64.encode(tmppuk));
			}
		} else {
			return null;
		}
	}

	/**
	 * The mechanism lookup comes first, so an unsupported algorithm fails with code 850602 before
	 * any other work.
	 */
	public void load(CertificationRequest certRequest) throws PKIException {
		DERObjectIdentifier oid = certRequest.getSignatureAlgorithm().getObjectId();
		Mechanism m = (Mechanism) oids.get(oid);
		if (m == null)
			throw new PKIException("850602", "产生P10申请书失败 不支持的签名算法 " + oid.toString());
		byte signbytes[] = certRequest.getSignature().getBytes();
		CertificationRequestInfo cri = certRequest.getCertificationRequestInfo();
		byte criBytes[] = Parser.writeDERObj2Bytes(cri.getDERObject());
		// pubKey is replaced before verification, so a failed check leaves the new key but the old
		// subject and attributes.
		pubKey = Parser.SPKI2Key(cri.getSubjectPublicKeyInfo());
		needVerify = PKIBaseConfig.isVerifyP10Signature();
		if (needVerify) {
			boolean b = session.verifySign(m, pubKey, criBytes, signbytes);
			if (!b)
				throw new PKIException("850603", "解析P10申请书失败 签名验证失败");
		}
		subject = cri.getSubject().toString();
		attributes = cri.getAttributes();
	}

	/**
	 * Accepts PEM text whose first line contains BEGIN NEW CERTIFICATE REQUEST in any letter case,
	 * bare Base64, or raw DER.
	 */
	public void load(byte p10Data[]) throws PKIException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(p10Data)));
		try {
			String line = in.readLine();
			if (line.toUpperCase().indexOf("BEGIN NEW CERTIFICATE REQUEST") != -1) {
				StringBuffer p10 = new StringBuffer();
				// Lines up to the END marker, or to the end of input, are joined without
				// separators and then decoded.
				do {
					if ((line = in.readLine()) == null
							|| line.toUpperCase().indexOf(
									"END NEW CERTIFICATE REQUEST") != -1)
						break;
					p10.append(line);
				} while (true);
				p10Data = Base64.decode(Parser.convertBase64(p10.toString()
						.getBytes()));
			} else if (Parser.isBase64Encode(p10Data))
				p10Data = Base64.decode(Parser.convertBase64(p10Data));
		} catch (IOException e) {
			throw new PKIException("850603", "解析P10申请书失败", e);
		}
		CertificationRequest cr = null;
		try {
			// DER data must start with a SEQUENCE tag (0x30)
			if (p10Data[0] != 48)
				throw new Exception();
			ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(p10Data);
			cr = new CertificationRequest(seq);
		} catch (Exception e) {
			throw new PKIException("850603", "解析P10申请书失败", new Exception(
					"The PKCS10 CertificationRequest content error."));
		}
		load(cr);
	}

}
