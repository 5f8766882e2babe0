/*
 * Holds a user-defined certificate extension as an OID, a criticality flag, an encoding name and
 * the value as text, and turns that text into DER bytes or back again. encode picks an ASN.1 type
 * from the encoding name, builds it from the text and returns its DER encoding. The two-argument
 * constructor does the reverse for an already decoded object. That constructor does not store its
 * encoding argument, so setEncoding must be called on a decoded instance before encode, or encode
 * throws 850500.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.DERBoolean;
import com.lorvatix.util.pki.asn1.DERIA5String;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.DERUTF8String;
import com.lorvatix.util.pki.encoders.Base64;

import java.math.BigInteger;

/**
 * <p>自定义扩展项是一个通用的用户自定义扩展类。</p>
 * <p>扩展项为用户自定义的项，包括此扩展项的OID取值、此扩展项是否关键以及扩展项的值。</p>
 */

public class SelfDefExtension extends AbstractSelfDefExtension
{
    /**
     * Must be exactly one of "Boolean", "IA5 String", "Integer", "Printable String", "User
     * Defined" or "UTF-8 String" for encode to succeed; it stays null until setEncoding runs.
     */
    private String encoding = null;
    /**
     * Text form of the value: "true"/"false", decimal digits, plain text, or Base64 of raw bytes
     * for "User Defined".
     */
    private String extensionValue = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.lorvatix.util.pki.extension.IExtension#encode()
     */
    public byte[] encode() throws PKIException 
    {
    	ASN1Encodable DE = null;
		if(this.encoding == null)
    	{
			throw new PKIException("850500","自定义扩展域编码类型为空");
    	}
    	else if(this.encoding.equals("Boolean"))
    	{
    		// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or null
    		// encode as FALSE.
    		DE = new DERBoolean(Boolean.valueOf(this.extensionValue).booleanValue());
            // The octet string is built from the DER object, so its contents, which are returned,
            // are that object's DER encoding.
            return new DEROctetString(DE.getDERObject()).getOctets();
    	}
    	else if(this.encoding.equals("IA5 String"))
    	{
    		DE = new DERIA5String(this.extensionValue);
            return new DEROctetString(DE.getDERObject()).getOctets();
    	}
    	else if(this.encoding.equals("Integer"))
    	{
    		// The text must be a decimal integer such as "-42"; other text makes BigInteger throw
    		// NumberFormatException, and null throws NullPointerException.
    		DE = new DERInteger(new BigInteger((String)this.extensionValue));
            return new DEROctetString(DE.getDERObject()).getOctets();
    	}
    	else if(this.encoding.equals("Printable String"))
    	{
    		DE = new DERPrintableString(this.extensionValue);
            return new DEROctetString(DE.getDERObject()).getOctets();
    	}
    	else if(this.encoding.equals("User Defined"))
    	{
            // The value is Base64 of bytes that are returned exactly as decoded, with no ASN.1
            // wrapping added here.
            return new DEROctetString(Base64.decode(this.extensionValue)).getOctets();
    	}
    	else if(this.encoding.equals("UTF-8 String"))
    	{
    		DE = new DERUTF8String(this.extensionValue);
            return new DEROctetString(DE.getDERObject()).getOctets();
    	}
    	else
    	{
    		// Any other name, including a differently cased one such as "boolean", is rejected.
    		throw new PKIException("850501","自定义扩展域编码类型不支持");
    	}
    }

    
    /**
     * 构造自定义扩展域对象
     * <p>
     * </p>
     */
    public SelfDefExtension()
    {
    	super();
		// A new extension is non-critical until setCritical changes it.
		this.critical = false;
    }    
    
    /**
     * 解码自定义扩展域对象
     * @param de_oct 扩展域数据
     * @param encoding 编码类型
     * <p>
     * 根据de_oct与encoding解码成自定义扩展域信息,设置此扩展域信息部分
     * </p>
     */
    public SelfDefExtension(DERObject de_oct, String encoding)
    {
    	super();
    	// de_oct is cast to the class that matches encoding, so a mismatched pair throws
    	// ClassCastException.
    	if(encoding == null)
    	{
			this.extensionValue = null;
    	}
    	else if(encoding.equals("Boolean"))
    	{
			// Stored as the exact words that Boolean.valueOf reads back in encode.
			this.extensionValue =((DERBoolean)de_oct).isTrue()?"true":"false";
    	}
    	else if(encoding.equals("IA5 String"))
    	{
			this.extensionValue =((DERIA5String)de_oct).getString();
    	}
    	else if(encoding.equals("Integer"))
    	{
			DERInteger integer =  (DERInteger)de_oct;
			// The full value is kept as decimal text, so values of any size come back
			// unchanged.
			this.extensionValue =integer.getValue().toString();			
    	}
    	else if(encoding.equals("Printable String"))
    	{
    		this.extensionValue =((DERPrintableString)de_oct).getString();
    	}
    	else if(encoding.equals("User Defined"))
    	{
			// Base64 text of the raw octets, which the "User Defined" branch of encode decodes
			// back to the same bytes.
			this.extensionValue = new String(Base64.encode(((DEROctetString) de_oct).getOctets()));
    	}
    	else if(encoding.equals("UTF-8 String"))
    	{
			this.extensionValue =((DERUTF8String)de_oct).getString();
    	}
    	else
    	{
			// An unknown encoding leaves the value null instead of failing.
			this.extensionValue = null;
    	}
    }


    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#getCritical()
     */
    public boolean getCritical() 
    {
        return this.critical;
    }

    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#getEncoding()
     */
    public String getEncoding() 
    {
        return this.encoding;
    }

    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#getExtensionValue()
     */
    public String getExtensionValue(){
        return this.extensionValue;
    }

    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#getOID()
     */
    public String getOID() 
    {
        return this.OID;
    }

    /* (non-Javadoc)
	 * @see com.lorvatix.util.pki.extension.ISelfDefExtension#setCritical(boolean)
	 */
    public void setCritical(boolean critical) 
    {
    	this.critical = critical;
    }
    
    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#setEncoding(java.lang.String)
     */
    public void setEncoding(String encoding) throws PKIException
    {
    	// Only null and empty text are rejected; any other name is accepted here, and an
    	// unsupported one fails only later in encode.
    	if(encoding == null || encoding.equals(""))
		{
			throw new PKIException("8505850524","构造自定义扩展域失败,编码类型不能为空");
		}
    	this.encoding = encoding;
	}
    
    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#setExtensionValue(java.lang.String)
     */
    public void setExtensionValue(String extensionValue) throws PKIException
    {
    	if(extensionValue == null || extensionValue.equals(""))
		{
			throw new PKIException("8505850525","构造自定义扩展域失败,扩展域值不能为空");
		}
    	this.extensionValue = extensionValue;
    }

    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ISelfDefExtension#setOID(java.lang.String)
     */
    public void setOID(String OID) throws PKIException
    {
    	if(OID == null || OID.equals(""))
		{
			throw new PKIException("8505850513","构造自定义扩展域失败，扩展域OID不能为空");
		}
    	this.OID = OID;
    }
}
