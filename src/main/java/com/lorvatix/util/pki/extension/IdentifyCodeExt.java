/*
 * Keeps two independent states. Three document-number strings are set by the three-argument
 * constructor or the setters and read only by encode. An IdentifyCode parsed from an ASN1Set is
 * read only by the getters. Values set through the setters therefore never show up in the getters,
 * and an object built from an ASN1Set leaves the strings null, making encode throw until a setter
 * fills one.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.DERUTF8String;
import com.lorvatix.util.pki.asn1.x509.IdentifyCode;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 个人身份标识码扩展项
 */
public class IdentifyCodeExt extends AbstractStandardExtension {
	/**居民身份证号*/
	private String residenterCardNumber = null;
	/**军官编号*/
	private String militaryOfficerCardNumber = null;
	/**护照号码*/
	private String passportNumber = null;
	/** 个人身份标识码对象 */
	private IdentifyCode jitIdentifyCode = null;

	
	/** 
	 * 缺省constructor
	 */
	public IdentifyCodeExt()
	{
		this.OID = X509Extensions.IdentifyCode.getId();
		critical = false;
	}
	
	/** 
	 * constructor
	 * @param pIdentifyCode  个人身份标识码对象(ASN1Set)
	 */
	public IdentifyCodeExt(ASN1Set pIdentifyCode)
	{
		// Does not assign critical, unlike the other constructors, and leaves the three strings
		// null.
		this.OID = X509Extensions.IdentifyCode.getId();
		jitIdentifyCode = new IdentifyCode(pIdentifyCode);
	}
	
	/**
	 * 构造个人身份标识码对象(如果某证件不存在，则该参数置为null)
	 * @param residenterCardNumber 居民身份证号
	 * @param militaryOfficerCardNumber 军官编号
	 * @param passportNumber 护照号码
	 */
	public IdentifyCodeExt(String residenterCardNumber,String militaryOfficerCardNumber,String passportNumber)
	{
		this.OID = X509Extensions.IdentifyCode.getId();
		critical = false;
		this.residenterCardNumber = residenterCardNumber;
		this.militaryOfficerCardNumber = militaryOfficerCardNumber;
		this.passportNumber = passportNumber;
	}
	
	/**
	 *    编码该扩展域,返回编码后的二进制数组
	 */
	public byte[] encode() throws PKIException
	{
		// Throws PKIException 850503 only when all three are null. With one set, for example only
		// passportNumber, encode goes on and still wraps the two null strings.
		if (residenterCardNumber == null && militaryOfficerCardNumber == null && passportNumber == null)
			throw new PKIException("850503", "\u6269\u5c55\u57df\u7684\u6570\u636e\u9879\u4e3a\u7a7a");
		// Order and string type are fixed: resident card number and passport number as
		// DERPrintableString, military officer number as DERUTF8String, in that order inside
		// IdentifyCode.
		return new DEROctetString(new IdentifyCode(new DERPrintableString(residenterCardNumber),
											  new DERUTF8String(militaryOfficerCardNumber),
											  new DERPrintableString(passportNumber)).getDERObject()).getOctets();
	}
	
	/**
	 * 返回该扩展域有效性标志
	 */
	public boolean getCritical()
	{
		return critical;
	}
	
	/**
	 * 获得该扩展域OID
	 */
	public String getOID()
	{
		return OID;
	}
	
	/**
	 * 获得居民身份证号
	 */
	public String getResidenterCardNumber()
	{
		// Null whenever the object was not built from an ASN1Set, even if setResidenterCardNumber
		// was called.
		if (jitIdentifyCode == null)
			return null;
		return jitIdentifyCode.getResidenterCardNumber().getString();
	}
	
	/**
	 * 获得军官编号
	 */
	public String getMilitaryOfficerCardNumber()
	{
		if (jitIdentifyCode == null)
			return null;
		return jitIdentifyCode.getMilitaryOfficerCardNumber().getString();
	}
	
	/**
	 * 获得护照号码
	 */
	public String getPassportNumber()
	{
		if (jitIdentifyCode == null)
			return null;
		return jitIdentifyCode.getPassportNumber().getString();
	}
	
	/**
	 * 设置该扩展域有效性标志
	 */
	public void setCritical(boolean critical)
	{
		this.critical = critical;
	}
	
	/**
	 * 设置居民身份证号
	 * @param residenterCardNumber 居民身份证号
	 */
	public void setResidenterCardNumber(String residenterCardNumber)
	{
		// Affects only the next encode; getResidenterCardNumber keeps reading the parsed object.
		this.residenterCardNumber = residenterCardNumber;
	}
	
	/**
	 * 设置军官编号
	 * @param militaryOfficerCardNumber 军官编号
	 */
	public void setMilitaryOfficerCardNumber(String militaryOfficerCardNumber)
	{
		this.militaryOfficerCardNumber = militaryOfficerCardNumber;
	}
	
	/**
	 * 设置护照号码
	 * @param passportNumber 护照号码
	 */
	public void setPassportNumber(String passportNumber)
	{
		this.passportNumber = passportNumber;
	}
}
