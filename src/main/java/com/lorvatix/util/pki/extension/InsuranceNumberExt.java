/*
 * Holds one insurance-number string, from a constructor or SetInsuranceNumber. encode returns the
 * octets of a DEROctetString wrapping an InsuranceNumber's DER object, and the string is not
 * checked before encode.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.InsuranceNumber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 保险号扩展项
 */
public class InsuranceNumberExt extends AbstractStandardExtension {
	/** 保险号字符串对象 */
	private String insurancenumber = null;

	/** 
	 * 缺省constructor
	 */
	public InsuranceNumberExt()
	{
		OID = X509Extensions.InsuranceNumber.getId();
		critical = false;
	}
	
	/** 
	 * constructor
	 * @param InsuranceNumber  DER编码的保险号
	 */
	public InsuranceNumberExt(DERPrintableString InsuranceNumber)
	{
		// critical is not assigned here, so it keeps the superclass's value; a null
		// InsuranceNumber throws NullPointerException.
		OID = X509Extensions.InsuranceNumber.getId();
		insurancenumber = InsuranceNumber.getString();
	}
	
	/**
	 * 构造保险号对象
	 * @param insurancenumber  保险号字符串
	 */
	public InsuranceNumberExt(String insurancenumber)
	{
		OID = X509Extensions.InsuranceNumber.getId();
		critical = false;
		this.insurancenumber = insurancenumber;
	}
	
	/**
	 * 获得保险号
	 */
	public String GetInsuranceNumber()
	{
		// Returns the stored string, which is null after the default constructor until a value is
		// set.
		return insurancenumber;
	}
	
	/**
	 * 设置保险号
	 * @param insurancenumber  保险号字符串
	 */
	public void SetInsuranceNumber(String insurancenumber)
	{
		// Passing null makes the next encode throw.
		this.insurancenumber = insurancenumber;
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
	/**
	 *    编码该扩展域,返回编码后的二进制数组
	 */
	public  byte[] encode() throws PKIException
	{
		// Null alone triggers PKIException 850503; an empty string is encoded without complaint.
		if (insurancenumber == null)
			throw new PKIException("850503", "\u6269\u5c55\u57df\u7684\u6570\u636e\u9879\u4e3a\u7a7a");
		return new DEROctetString(new InsuranceNumber(insurancenumber).getDERObject()).getOctets();
	}
}
