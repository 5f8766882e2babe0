/*
 * Represents key usage in two unconnected forms. One is a Vector of usage names, filled by
 * addKeyUsage or setKeyUsage and turned into bits by encode. The other is a KeyUsage parsed from a
 * DERBitString, read by getKeyUsageForBoolean and getKeyUsageByName. Encoding never looks at the
 * parsed value, and the name lookups never look at the Vector.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.KeyUsage;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Vector;

/**
 * 密钥用法扩展项
 */
public class KeyUsageExt extends AbstractStandardExtension {
	/** 数字签名用法 */
	public static final String DIGITAL_SIGNATURE  = "digitalSignature";
	/** 不可抵赖用法 */
	public static final String NON_REPUDIATION = "nonRepudiation";
	/** 密钥加密用法 */
	public static final String KEY_ENCIPHERMENT = "keyEncipherment";
	/** 数据加密用法 */
	public static final String DATA_ENCIPHERMENT = "dataEncipherment";
	/** 密钥协商用法 */
	public static final String KEY_AGREEMENT = "keyAgreement";
	/** 签发证书用法 */
	public static final String KEY_CERT_SIGN = "keyCertSign";
	/** 签发CRL用法 */
	public static final String CRL_SIGN = "cRLSign";
	/** 只能加密用法 */
	public static final String ENCIPHER_ONLY = "encipherOnly";
	/** 只能解密用法 */
	public static final String DECIPHER_ONLY = "decipherOnly";
	
	/** 密钥用法参数 */
	private int iKeyUsage = 0;
	/** 密钥用法标志 */
	private Vector keyUsageVector = null;
	/**
	 * Set only by the DERBitString constructor; null after the default constructor, so the boolean
	 * reads return null or false.
	 */
	private KeyUsage keyUsage = null;
	/** 
	 * 缺省constructor
	 */
	public KeyUsageExt()
	{
		iKeyUsage = 0;
		keyUsageVector = new Vector();
		critical = false;
		OID = X509Extensions.KeyUsage.getId();
	}
	/** 
	 * constructor
	 * @param KeyUsage  DER编码的密钥用法
	 */
	public KeyUsageExt(DERBitString KeyUsage)
	{
		// Does not set critical. Creates an empty keyUsageVector, which addKeyUsage, setKeyUsage
		// and encode need.
		keyUsageVector = new Vector();
		OID = X509Extensions.KeyUsage.getId();
		keyUsage = new KeyUsage(KeyUsage);
	}
	
	/**
	 * 增加密钥用法
	 * @param usage  密钥用法
	 */
	public void addKeyUsage(String usage)
	{
		keyUsageVector.add(usage);
	}
	
	/**
	 * 获得密钥用法
	 */
	public Vector getKeyUsage()
	{
		// Returns the field itself, so changes to the returned Vector change what encode sees.
		return keyUsageVector;
	}
	
	/**
	 * 获得布尔类型密钥用法
	 */
	public boolean[] getKeyUsageForBoolean()
	{
		if (keyUsage == null)
			return null;
		return keyUsage.getKeyUsage();
	}
	/**
	 * 根据用户输入的key获得相应的value
	 */
	public boolean getKeyUsageByName(String keyUsage)
	{
		// trim throws NullPointerException for a null name. Matching here ignores case, so "
		// DigitalSignature " returns b[0], while encode matches names exactly.
		keyUsage = keyUsage.trim();
		boolean value = false;
		boolean b[] = getKeyUsageForBoolean();
		if (b == null)
			return false;
		// The index follows the bit order used by encode: digitalSignature is 0, cRLSign is 6,
		// decipherOnly is 8; an unknown name returns false.
		if (DIGITAL_SIGNATURE.equalsIgnoreCase(keyUsage))
			value = b[0];
		else if (NON_REPUDIATION.equalsIgnoreCase(keyUsage))
			value = b[1];
		else if (KEY_ENCIPHERMENT.equalsIgnoreCase(keyUsage))
			value = b[2];
		else if (DATA_ENCIPHERMENT.equalsIgnoreCase(keyUsage))
			value = b[3];
		else if (KEY_AGREEMENT.equalsIgnoreCase(keyUsage))
			value = b[4];
		else if (KEY_CERT_SIGN.equalsIgnoreCase(keyUsage))
			value = b[5];
		else if (CRL_SIGN.equalsIgnoreCase(keyUsage))
			value = b[6];
		else if (ENCIPHER_ONLY.equalsIgnoreCase(keyUsage))
			value = b[7];
		else if (DECIPHER_ONLY.equalsIgnoreCase(keyUsage))
			value = b[8];
		return value;
	}
	
	/**
	 *    编码该扩展域,返回编码后的二进制数组
	 */
	public  byte[] encode()
	{
		// Reset first so repeated encode calls start from zero instead of keeping bits from an
		// earlier call.
		iKeyUsage = 0;
		// contains uses case-sensitive equals, so only the exact constant strings set bits, and
		// duplicates in the Vector change nothing.
		if (keyUsageVector.contains(DIGITAL_SIGNATURE))
			iKeyUsage |= 0x80;
		if (keyUsageVector.contains(NON_REPUDIATION))
			iKeyUsage |= 0x40;
		if (keyUsageVector.contains(KEY_ENCIPHERMENT))
			iKeyUsage |= 0x20;
		if (keyUsageVector.contains(DATA_ENCIPHERMENT))
			iKeyUsage |= 0x10;
		if (keyUsageVector.contains(KEY_AGREEMENT))
			iKeyUsage |= 0x08;
		if (keyUsageVector.contains(KEY_CERT_SIGN))
			iKeyUsage |= 0x04;
		if (keyUsageVector.contains(CRL_SIGN))
			iKeyUsage |= 0x02;
		if (keyUsageVector.contains(ENCIPHER_ONLY))
			iKeyUsage |= 0x01;
		// decipherOnly lands in the second byte. With digitalSignature and decipherOnly the value
		// is 0x80 | 0x8000 = 0x8080; digitalSignature with keyEncipherment gives 0x80 | 0x20 =
		// 0xA0.
		if (keyUsageVector.contains(DECIPHER_ONLY))
			iKeyUsage |= 0x8000;
		// An object built only from a DERBitString has an empty Vector, so it encodes as
		// KeyUsage(0) unless names are added.
		ASN1Encodable encodable = new KeyUsage(iKeyUsage);
		return new DEROctetString(encodable.getDERObject()).getOctets();
	}
	
	/**
	 * 获得该扩展域OID
	 */
	public String getOID()
	{
		return OID;
	}
	
	/**
	 * 返回该扩展域有效性标志
	 */
	public boolean getCritical()
	{
		return critical;
	}
	
	/**
	 * 设置该扩展域有效性标志
	 */
	public void setCritical(boolean critical)
	{
		this.critical = critical;
	}
	
	/**
	 * 设置该扩展域的KeyUsage
	 */
	public void setKeyUsage(Vector keyUsage)
	{
		// Appends to the existing names rather than replacing them; a null Vector throws
		// NullPointerException, and a non-String element throws ClassCastException.
		for (int i=0;i<keyUsage.size();i++)
			keyUsageVector.add((String)keyUsage.get(i));
	}
}
