/*
 * Builds the subject alternative name extension on top of the general-name handling of
 * GeneralNamesExt; both constructors fix the OID, the decoding one after the parent has parsed the
 * sequence. setName and setOtherName turn a caller's type code or OID into a number for
 * addGeneralName and silently skip anything they do not recognise.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * <p>类SubjectAltNameExt封装了标准扩展项中的使用者别名扩展项。</p>
 * <p>续承自GeneralNamesExt，用户可以通过相应的操作设置和获取扩展项中的内容，之后编码成扩展项格式。</p>
 */
public class SubjectAltNameExt extends GeneralNamesExt 
{
	/**
	 * 使用者别名扩展项中DNSName类型——2。
	 */
	public static final String DNS_TYPE_NAME= "2";

	public static final String DN_TYPE_NAME = "4";

	public static final String URI_TYPE_NAME = "6";

	
	/**
	 * 构造使用者别名扩展项对象。
	 * <p>
	 * 用户在构造使用者别名扩展项对象之后，可以对此对象进行相关操作（设置扩展项的OID、criticality值和扩展项数据），
	 * 然后进行编码等操作。也可以先对此扩展项进行解码，之后进行相关操作。
	 * </p>
	 */
	public SubjectAltNameExt()
	{
		super();
		this.OID = X509Extensions.SubjectAlternativeName.getId();
	}
	
	public SubjectAltNameExt(ASN1Sequence de_seq)
	{
		super(de_seq);
		this.OID = X509Extensions.SubjectAlternativeName.getId();
	}

	/**
	 * 向使用者别名扩展项中增加通用名称。
	 * <p>
	 * 增加通用名称只支持DNSNAME-2，DIRECTORYNAME-4和URI-6三种类型，其它类型被忽略
	 * </p>
	 * @param type 通用名称类型
	 * @param value 通用名称值
	 */
	public void setName(String type,String value) throws PKIException 
	{
		// type is compared with equals, so a null type throws NullPointerException; for example
		// "6" adds a name with tag 6, while "3" returns without adding anything.
		int num = 0;
		if(type.equals(DNS_TYPE_NAME))
		{
			num = 2;
		}
		else if(type.equals(URI_TYPE_NAME))
		{
			num = 6;
		}
		else if(type.equals(DN_TYPE_NAME))
		{
			num = 4;
		}
		else
		{
			return;
		}
		addGeneralName(num, value);
	}
	
	/**
	 * 向使用者别名扩展项中增加其它名称。
	 * <p>
	 * 增加其它名称只支持OID为1.3.6.1.4.1.311.20.2.3和1.3.6.1.4.1.311.25.1的类型，其它类型被忽略
	 * </p>
	 * @param oid 其它名称类型的OID
	 * @param value 其它名称类型对应的值
	 */
	public void setOtherName(String oid ,String value) throws PKIException {
		// Only the two listed OIDs map to a number; any other oid adds nothing and raises no
		// error.
		int num = 0;
		if(oid.equals("1.3.6.1.4.1.311.20.2.3"))
		{
			num = 100;
		}
		else  if(oid.equals("1.3.6.1.4.1.311.25.1"))
		{
			num = 101;
		}
		else
			return;
		addGeneralName(num, value);
		

	}

}
