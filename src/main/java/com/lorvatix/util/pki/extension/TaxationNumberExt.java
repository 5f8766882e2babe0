/*
 * Carries a taxation number as text and encodes it as the taxation number extension: encode wraps
 * the text in TaxationNumeber and returns its DER bytes. The number comes from the String
 * constructor, from SetTaxationNumber, or from the text of a decoded DERPrintableString.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.TaxationNumeber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

public class TaxationNumberExt extends AbstractStandardExtension 
{
	/**
	 * Null until set; encode refuses null but accepts an empty string.
	 */
	private String taxationnumber =null; 
	
	/**
	 * 无参构造函数
	 */
	public TaxationNumberExt()
	{
		super();
		this.OID = X509Extensions.TaxationNumber.getId();
		this.critical = false;
	}
	
	/**
	 * 利用数据创建扩展项
	 * @param derPrintableString 要创建的数据
	 */
	public TaxationNumberExt(DERPrintableString derPrintableString)
	{
		super();
		this.OID = X509Extensions.TaxationNumber.getId();
		// Keeps only the text of the decoded printable string.
		this.taxationnumber = derPrintableString.getString();
	}
	
	/**
	 * 利用数据创建扩展项
	 * @param taxationnumber 要创建的数据
	 */
	public TaxationNumberExt(String taxationnumber)
	{
		super();
		this.OID = X509Extensions.TaxationNumber.getId();
		this.critical = false;
		this.taxationnumber = taxationnumber;
	}
	
	/**
	 * 得到此扩展项中的内容（识别号）
	 * @return 扩展项中的内容
	 */
	public String GetTaxationNumber()
	{
		return this.taxationnumber;
	}
	
	/**
	 * 设置扩展项中的内容
	 * @param taxationnumber 设置的内容
	 */
	public void SetTaxationNumber(String taxationnumber)
	{
		this.taxationnumber = taxationnumber;
	}
	
	/**
	 * 对内容进行编码
	 * @return 返回编码后的byte数组
	 */
	public byte[] encode() throws PKIException
	{
		if(this.taxationnumber == null)
		{
			throw new PKIException("850503","扩展域的数据项为空");
		}
		// The returned bytes are the DER encoding of the TaxationNumeber object, read back out of
		// an octet string built from it.
		TaxationNumeber taxation = new TaxationNumeber(this.taxationnumber);
		return new DEROctetString(taxation.getDERObject()).getOctets();
	}
	
	/**
	 * 返回扩展项中的criticality值
	 * @return <code>true</code> Or <code>false</code>
	 */
	public boolean getCritical() 
	{
		return this.critical;
	}


	/**
	 * 返回此扩展项的OID
	 * @return 此扩展项的OID
	 */
	public String getOID() 
	{
		return this.OID;
	}
	
	/**
	 * 设置此扩展项的criticality值
	 * @param critical <code>true</code> Or <code>false</code>
	 */
	public void setCritical(boolean critical)
	{
		this.critical = critical;
	}
}
