/*
 * Holds a single registration-number string, set by a constructor or SetICRegistationNumber.
 * encode turns it into the octets of a DEROctetString wrapping an ICRegistrationNumber's DER
 * object, and nothing checks the value until encode.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.ICRegistrationNumber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 工商登记号扩展项
 */
public class ICRegistrationNumberExt extends AbstractStandardExtension {
	/** 工商登记号字符串对象 */
	private String icregistationnumber = null;

	/** 
	 * 缺省constructor
	 */
	public ICRegistrationNumberExt()
	{
		OID = X509Extensions.ICRegistrationNumber.getId();
		critical = false;
	}
	
	/** 
	 * constructor
	 * @param ICRegistrationNumber  DER编码的工商登记号
	 */
	public ICRegistrationNumberExt(DERPrintableString ICRegistrationNumber)
	{
		// Does not assign critical, so it keeps the superclass's value rather than the false the
		// other constructors set; a null argument throws NullPointerException at getString().
		OID = X509Extensions.ICRegistrationNumber.getId();
		icregistationnumber = ICRegistrationNumber.getString();
	}
	
	/**
	 * 构造工商登记号对象
	 * @param icregistationnumber  工商登记号字符串
	 */
	public ICRegistrationNumberExt(String icregistationnumber)
	{
		OID = X509Extensions.ICRegistrationNumber.getId();
		critical = false;
		this.icregistationnumber = icregistationnumber;
	}
	
	/**
	 * 获得工商登记号
	 */
	public String GetICRegistationNumber()
	{
		return icregistationnumber;
	}
	
	/**
	 * 设置工商登记号
	 * @param icregistationnumber  工商登记号字符串
	 */
	public void SetICRegistationNumber(String icregistationnumber)
	{
		// Setting null here makes the next encode throw.
		this.icregistationnumber = icregistationnumber;
	}
	
	/**
	 *    编码该扩展域,返回编码后的二进制数组
	 */
	public  byte[] encode() throws PKIException
	{
		// Only null is rejected, with PKIException code 850503; an empty string passes and is
		// encoded as is.
		if (icregistationnumber == null)
			throw new PKIException("850503", "\u6269\u5c55\u57df\u7684\u6570\u636e\u9879\u4e3a\u7a7a");
		return new DEROctetString(new ICRegistrationNumber(icregistationnumber).getDERObject()).getOctets();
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
	 * 设置该扩展域有效性标志
	 */
	public void setCritical(boolean critical)
	{
		this.critical = critical;
	}

}
