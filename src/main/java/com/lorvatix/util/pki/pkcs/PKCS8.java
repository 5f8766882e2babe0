/*
 * Protects an RSA private key with a password as a PKCS#8 EncryptedPrivateKeyInfo and recovers it
 * again. Both directions derive a key from the password through the session using the SHA and
 * three-key triple-DES PBE mechanism. The salt and iteration count travel inside the
 * AlgorithmIdentifier as a sequence of octet string then integer, so decodeEPKI reads back exactly
 * what generateEPKI writes. main runs that round trip on a new 1024-bit key and prints whether the
 * key bytes match.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.PBEParam;

/**
 * Encodes and decodes password-encrypted PKCS8 private keys.
 */
public class PKCS8 {

	private Session session = null;

	public PKCS8(Session session) {
		this.session = session;
	}

	public static void main(String args[]) {
		try {
			JCrypto jCrypto = JCrypto.getInstance();
			jCrypto.initialize("JSOFT_LIB", null);

			Session session = jCrypto.openSession("JSOFT_LIB");

			Mechanism mechanism = new Mechanism("RSA");
			JKey priKey = session.generateKeyPair(mechanism, 1024).getPrivateKey();
			byte[] oldKey1 = priKey.getKey();
			
			PKCS8 pkcs8 = new PKCS8(session);
			
			String oldPwd = "1234567";
			
			byte[] encPriKey = pkcs8.generateEPKI(priKey,oldPwd.toCharArray());
			
			JKey key = pkcs8.decodeEPKI(encPriKey,oldPwd.toCharArray());
			byte[] oldKey2 = key.getKey();
			if(Parser.isEqualArray(oldKey1, oldKey2)){
				System.out.println("OK");
			}else{
				System.out.println("ERROR");
			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}

	}
	
	/**
	 * Decodes a password-encrypted PKCS8 private key.
	 * @param eCode
	 * 		encrypted PKCS8 private key
	 * @param pwd
	 * 		password of the key
	 * @return
	 * 		the decrypted JKey
	 * @throws PKIException
	 */
	public JKey decodeEPKI(byte[] eCode,char[] pwd)throws PKIException{
		// The input must decode to a sequence; anything else fails on this cast.
		ASN1Sequence epki = (ASN1Sequence)Parser.writeBytes2DERObj(eCode);
		
		EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo(epki);
		
		AlgorithmIdentifier ai = encryptedPrivateKeyInfo.getEncryptionAlgorithm();

		// Only the one PBE algorithm that generateEPKI writes is accepted, and the check happens
		// before any decryption.
		if(!ai.getObjectId().equals(PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC)){
			throw new PKIException("850613","解析PKCS8加密私钥信息，加密算法不支持 : "+ai.getObjectId().getId());
		}
		
		ASN1Sequence objs = (ASN1Sequence)ai.getParameters();
		
		ASN1OctetString objSaltStr = (ASN1OctetString)objs.getObjectAt(0);
		
		DERInteger iterations = (DERInteger)objs.getObjectAt(1);
		
		byte[] saltBytes = objSaltStr.getOctets();
		int iterationCount=iterations.getValue().intValue();

		PBEParam pbeParam = new PBEParam();
		pbeParam.setSalt(saltBytes);
		pbeParam.setIterations(iterationCount);
		
		Mechanism pbeImportMechanism = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
		// The PBE key is derived from the password alone; the salt and iteration count enter
		// through the parameterised mechanism built next.
		JKey pbeKey = session.generatePBEKey(pbeImportMechanism, pwd);
		
		Mechanism pbeAndDecryptMechanism = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", pbeParam);
		
		byte[] encryptedData = encryptedPrivateKeyInfo.getEncryptedData();
		
		byte[] decryptedData = session.decrypt(pbeAndDecryptMechanism, pbeKey,encryptedData);
		// The result is always labelled RSA_Private, the only key type generateEPKI accepts.
		JKey key = new JKey("RSA_Private", decryptedData);

		return key;
	}
	
	/**
	 * 产生PKCS8格式加密私钥编码
	 * @param key
	 * 		需要转换为PKCS8格式加密私钥的私钥
	 * @param pwd
	 * 		私钥包加密密码
	 * @return
	 * 		PKCS8格式加密私钥编码
	 * @throws PKIException
	 */
	public byte[] generateEPKI(JKey key, char[] pwd) throws PKIException {
		// Any other key type is refused before the key bytes are read.
		if (!"RSA_Private".equals(key.getKeyType()))
			throw new PKIException("850612","产生PKCS8加密私钥信息，私钥类型不支持 : " + key.getKeyType());
		
		byte[] plainKey = key.getKey();
		
		// The salt and iteration count come from a default-constructed PBEParam. Because this same
		// object is passed to the encrypting mechanism, the values written into the output below
		// are the ones actually used.
		PBEParam param = new PBEParam();
		byte[] saltBytes = param.getSalt();

		int iterationCount = param.getIterations();
		
		Mechanism pbeMechanism = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
		JKey pbeKey = session.generatePBEKey(pbeMechanism, pwd);
		
		Mechanism pbeAndEncryptMech =  new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", param);

		byte[] encryptedKey = session.encrypt(pbeAndEncryptMech, pbeKey, plainKey);
	
		// Salt goes in first and the iteration count second, matching the indexes 0 and 1 that
		// decodeEPKI reads.
		DEREncodableVector pbeDEREncodableVector = new ASN1EncodableVector();
		DEROctetString saltValue = new DEROctetString(saltBytes);
		DERInteger iteration = new DERInteger(iterationCount);
		pbeDEREncodableVector.add(saltValue);
		pbeDEREncodableVector.add(iteration);
		DERSequence pbeParam = new DERSequence(pbeDEREncodableVector);
		
		AlgorithmIdentifier algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC, pbeParam);
		
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(algId, encryptedKey);
		
		return Parser.writeDERObj2Bytes(epki);
	}
}
