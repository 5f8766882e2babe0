/*
 * Collects subject directory attributes, each an OID with one or more typed values, and
 * DER-encodes them. Every public add turns the OID text into a DERObjectIdentifier and hands the
 * value to addAttributes. addAttributes converts it through TypeConversion and appends it to the
 * vector kept for that OID in AttrMap, creating the vector on first use. encode walks AttrMap to
 * build a sequence of (OID, SET of values) pairs, wraps it in SubjectDirectoryAttributes and
 * returns its DER encoding. Attribute order in the output follows HashMap iteration, not the order
 * of the adds.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Object;
import com.lorvatix.util.pki.asn1.ASN1SequenceExt;
import com.lorvatix.util.pki.asn1.DERBMPString;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERBoolean;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERGeneralizedTime;
import com.lorvatix.util.pki.asn1.DERIA5String;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERNumericString;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.DERT61String;
import com.lorvatix.util.pki.asn1.DERUTCTime;
import com.lorvatix.util.pki.asn1.DERUTF8String;
import com.lorvatix.util.pki.asn1.DERUniversalString;
import com.lorvatix.util.pki.asn1.DERVisibleString;
import com.lorvatix.util.pki.asn1.x509.SubjectDirectoryAttributes;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>此类用于证书主题目录属性扩展项数据结构的建立、编码和解码</p>
 * 根据需要，创建和设置扩展项数据，编码，设置扩展项的OID、criticality
 */

public class SubjectDirectoryAttributesExt extends AbstractStandardExtension 
{
	//扩展域的数据类型宏，解决对象强制转换问题：
	/**
	 * 扩展域的数据类型宏——无。
	 */
	public static final short NONE = -1;
	/**
	 * 扩展域的数据类型宏——UTCTime。
	 */
	public static final short UTCTIME = 0;
	/**
	 * 扩展域的数据类型宏——GeneralizedTime。
	 */
	public static final short GENERALIZEDTIME = 1;
	/**
	 * 扩展域的数据类型宏——BitString。
	 */
	public static final short BITSTRING = 2;
	/**
	 * 扩展域的数据类型宏——PrintableString。
	 */
	public static final short PRINTABLESTRING = 3;
	/**
	 * 扩展域的数据类型宏——BMPString。
	 */
	public static final short BMPSTRING = 4;
	/**
	 * 扩展域的数据类型宏——IA5String。
	 */
	public static final short IA5STRING = 5;
	/**
	 * 扩展域的数据类型宏——NumericString。
	 */
	public static final short NUMERICSTRING = 6;
	/**
	 * 扩展域的数据类型宏——OCTET String。
	 */
	public static final short OCTETSTRING = 7;
	/**
	 * 扩展域的数据类型宏——T61String。
	 */
	public static final short T61STRING = 8;
	/**
	 * 扩展域的数据类型宏——UniversalString。
	 */
	public static final short UNIVERSALSTRING = 9;
	/**
	 * 扩展域的数据类型宏——UTF8String。
	 */
	public static final short UTF8STRING = 10;
	/**
	 * 扩展域的数据类型宏——VisibleString。
	 */
	public static final short VISIBLESTRING = 11;
	
	/**
	 * Maps each DERObjectIdentifier to the vector of its converted values; grouping relies on
	 * DERObjectIdentifier's equals and hashCode, so repeated adds for one OID share a single
	 * vector.
	 */
	private HashMap AttrMap = new HashMap();
	/**
	 * Raised by every public add so that encode can refuse an extension to which nothing was
	 * added.
	 */
	private boolean isHaveAttribute = false;
	
	/**
	 * 构造主题目录属性扩展项对象
	 */
	public SubjectDirectoryAttributesExt()
	{
		this.OID = X509Extensions.SubjectDirectoryAttributes.getId();
		this.critical = false;
	}

	/*
	 * 对数据类型进行转化（非OCTET_String类型）
	 * @param value 扩展项数据值
	 * @param dataType 在ASN1中的数据
	 * @throws PKIException 当数据类型在该方法中不支持时抛出
	 */
	private DEREncodable TypeConversion(Object value,short dataType) throws PKIException
	{
		ASN1Object asn1Encodable = null;
		// Integer and Boolean ignore dataType, which is why their public adds pass -1 (NONE).
		if(value instanceof Integer)
		{
			asn1Encodable = new DERInteger(((Integer)value).intValue());
		}	
		else if(value instanceof Boolean)
		{
			asn1Encodable = new DERBoolean(((Boolean)value).booleanValue());
		}
		else if(value instanceof Date)
		{
			// A Date needs UTCTIME or GENERALIZEDTIME; any other code leaves the result null and
			// ends in the exception below.
			if(dataType==UTCTIME)
			{
				asn1Encodable = new DERUTCTime((Date)value);
			}
			else if(dataType==GENERALIZEDTIME)
			{
				asn1Encodable = new DERGeneralizedTime((Date)value);
			}
		}
		else if(value instanceof String)
		{
			// Text accepts the two time codes and most character-string codes, but not BITSTRING,
			// OCTETSTRING or UNIVERSALSTRING; for example a String with OCTETSTRING (7) throws
			// 850504.
			if(dataType==UTCTIME)
			{
				asn1Encodable = new DERUTCTime((String)value);
			}
			else if(dataType==GENERALIZEDTIME)
			{
				asn1Encodable = new DERGeneralizedTime((String)value);
			}
			else if(dataType==PRINTABLESTRING)
			{
				asn1Encodable = new DERPrintableString((String)value);
			}
			else if(dataType==BMPSTRING)
			{
				asn1Encodable = new DERBMPString((String)value);
			}
			else if(dataType==IA5STRING)
			{
				asn1Encodable = new DERIA5String((String)value);
			}
			else if(dataType==NUMERICSTRING)
			{
				asn1Encodable = new DERNumericString((String)value);
			}
			else if(dataType==T61STRING)
			{
				asn1Encodable = new DERT61String((String)value);
			}
			else if(dataType==UTF8STRING)
			{
				asn1Encodable = new DERUTF8String((String)value);
			}
			else if(dataType==VISIBLESTRING)
			{
				asn1Encodable = new DERVisibleString((String)value);
			}
		}
		// Reached with null for any other value class, such as a Long, and for any type code the
		// branches above do not handle.
		if(asn1Encodable == null)
		{
			throw new PKIException("850504","扩展域的数据类型在该方法中不支持");
		}
		return asn1Encodable;
	}
	/*
	 * 对数据类型进行转化（OCTET_String类型）
	 * @param value 扩展项数据值
	 * @param dataType 在ASN1中的数据
	 * @throws PKIException 当数据类型在该方法中不支持时抛出
	 */
	private DEREncodable TypeConversion(byte[] value,short dataType) throws PKIException
	{
		ASN1Object asn1Encodable = null;
		// Byte arrays accept the bit, octet, universal and most character-string codes, but not
		// UTCTIME, GENERALIZEDTIME or UTF8STRING, which throw 850504.
		if(dataType==BITSTRING)
		{
			asn1Encodable = new DERBitString(value);
		}
		else if(dataType==PRINTABLESTRING)
		{
			asn1Encodable = new DERPrintableString(value);
		}
		else if(dataType==BMPSTRING)
		{
			asn1Encodable = new DERBMPString(value);
		}
		else if(dataType==IA5STRING)
		{
			asn1Encodable = new DERIA5String(value);
		}
		else if(dataType==NUMERICSTRING)
		{
			asn1Encodable = new DERNumericString(value);
		}
		else if(dataType==OCTETSTRING)
		{
			asn1Encodable = new DEROctetString(value);
		}
		else if(dataType==T61STRING)
		{
			asn1Encodable = new DERT61String(value);
		}
		else if(dataType==UNIVERSALSTRING)
		{
			asn1Encodable = new DERUniversalString(value);
		}
		else if(dataType==VISIBLESTRING)
		{
			asn1Encodable = new DERVisibleString(value);
		}
		if(asn1Encodable == null)
		{
			throw new PKIException("850504","扩展域的数据类型在该方法中不支持");
		}
		return asn1Encodable;
	}
	
	//在MAP中添加Attribute属性
	/*
	 * @param oid OID
	 * @param value 数据值
	 * @param dataType 数据类型
	 * @throws PKIException 
	 */
	private void addAttributes(DERObjectIdentifier oid,Object value,short dataType) throws PKIException 
	{	
		DEREncodableVector vector1 = null;
		
		// Conversion runs before a new vector is stored, so a failed conversion never leaves an
		// empty vector in the map.
		if(AttrMap.containsKey(oid))
		{
			vector1 = (DEREncodableVector)AttrMap.get(oid);
				vector1.add(TypeConversion(value,dataType));
		}
		else
		{
			vector1 = new DEREncodableVector();
			vector1.add(TypeConversion(value,dataType));
			AttrMap.put(oid, vector1);
		}
	}
	//在MAP中添加Attribute属性
	private void addAttributes(DERObjectIdentifier oid,byte[] value,short dataType) throws PKIException 
	{	
		DEREncodableVector vector1 = null;
		if(AttrMap.containsKey(oid))
		{
			vector1 = (DEREncodableVector)AttrMap.get(oid);
				vector1.add(TypeConversion(((byte[])value),dataType));
		}
		else
		{
			// ASN1EncodableVector is assignable to DEREncodableVector, so the cast in encode holds
			// for vectors made by either add path.
			vector1 = new ASN1EncodableVector();
			vector1.add(TypeConversion((byte[])value,dataType));
			AttrMap.put(oid, vector1);
		}
	}	
	
	/**
	 * 向主题目录属性扩展项对象中添加新的属性数据
	 * @param oid 此项属性的OID
	 * @param value 此属性的值（类型为Boolean）
	 */
	public void addSubjectDirectoryAttribute(String oid,Boolean value) throws PKIException
	{
		if(!this.isHaveAttribute)
			this.isHaveAttribute = true;
		addAttributes(new DERObjectIdentifier(oid),value,(short) -1);
	}

	/**
	 * 向主题目录属性扩展项对象中添加新的属性数据
	 * @param oid 此项属性的OID
	 * @param value 此属性的值（类型为Integer）
	 */
	public void addSubjectDirectoryAttribute(String oid,Integer value) throws PKIException
	{
		if(!this.isHaveAttribute)
			this.isHaveAttribute = true;
		addAttributes(new DERObjectIdentifier(oid),value,(short) -1);
	}
	
	/**
	 * 向主题目录属性扩展项对象中添加新的属性数据
	 * @param oid 此项属性的OID
	 * @param value 此属性的值（类型为String）
	 * @param dataType 此属性值在ASN1中的数据类型
	 */
	public void addSubjectDirectoryAttribute(String oid,String value,short dataType) throws PKIException
	{
		if(!this.isHaveAttribute)
			this.isHaveAttribute = true;
		// dataType must be one that TypeConversion accepts for a String, or this add throws
		// 850504.
		addAttributes(new DERObjectIdentifier(oid),value,dataType);
	}

	/**
	 * 向主题目录属性扩展项对象中添加新的属性数据
	 * @param oid 此项属性的OID
	 * @param value 此属性的值（类型为Date）
	 * @param dataType 此属性值在ASN1中的数据类型
	 */
	public void addSubjectDirectoryAttribute(String oid,Date value,short dataType) throws PKIException
	{
		if(!this.isHaveAttribute)
			this.isHaveAttribute = true;
		addAttributes(new DERObjectIdentifier(oid),value,dataType);
	}

	/**
	 * 向主题目录属性扩展项对象中添加新的属性数据
	 * @param oid 此项属性的OID
	 * @param value 此属性的值
	 * @param dataType 此属性值在ASN1中的数据类型
	 */
	public void addSubjectDirectoryAttribute(String oid,byte[] value,short dataType) throws PKIException
	{
		if(!this.isHaveAttribute)
			this.isHaveAttribute = true;
		addAttributes(new DERObjectIdentifier(oid),value,dataType);
	}
	
	/**
	 * 编码主题目录属性扩展项对象，格式为SubjectDirectoryAttributes。
	 * @return 成功返回此扩展项DER编码后数据的byte[]
	 */
	public byte[] encode() throws PKIException
	{
		// Checked first, so an extension with no adds fails with 850503 instead of encoding an
		// empty sequence.
		if(!this.isHaveAttribute)
			throw new PKIException("850503","扩展域的数据项为空");
		
		com.lorvatix.util.pki.asn1.ASN1SequenceExt seq = new ASN1SequenceExt();
		
		// Keys and values are paired by advancing these two iterators together, so AttrMap must
		// not change while the loop runs.
		Iterator iter_v = AttrMap.values().iterator();
		Iterator iter_k = AttrMap.keySet().iterator();

			while(iter_k.hasNext())
			{
				ASN1SequenceExt seq1= new ASN1SequenceExt();
				seq1.addObject((DERObjectIdentifier)iter_k.next());
				DEREncodableVector dev = (DEREncodableVector)iter_v.next();
				// All values added under one OID go into a single SET; for example two IA5 strings
				// for one OID give SEQUENCE { oid, SET { s1, s2 } }.
				DERSet derSet = new DERSet(dev);
				seq1.addObject(derSet);
				seq.addObject(seq1);
			}
		
		
		SubjectDirectoryAttributes SubAttr = new SubjectDirectoryAttributes( seq);
		
		// The returned bytes are the DER encoding of SubjectDirectoryAttributes, read back as the
		// contents of an octet string built from it.
		return new DEROctetString(SubAttr.getDERObject()).getOctets();
	}



	/* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ICertExt#getCritical()
     */
    public boolean getCritical() 
    {
        return this.critical;
    }

    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ICertExt#getOID()
     */
    public String getOID() 
    {
        return this.OID;
    }

    /* (non-Javadoc)
     * @see com.lorvatix.util.pki.extension.ICertExt#setCritical(boolean)
     */
    public void setCritical(boolean critical) 
    {
        this.critical = critical;
    }
}
