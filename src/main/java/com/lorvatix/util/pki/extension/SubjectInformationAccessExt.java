/*
 * Models the subject information access extension as a list of AccessDescriptionExt entries, each
 * an access method OID and a location kept as text with a type code. The ASN.1 constructor reads a
 * SEQUENCE of (OID, tagged GeneralName) pairs and turns each location into text with
 * GeneralName.GeneralNameToString. encode goes the other way, rebuilding a GeneralName for each
 * entry from its type code, and encodes the list through AuthorityInformationAccess, which has the
 * same SEQUENCE OF AccessDescription shape. addAccessDescription appends to the same list that
 * both paths use.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DERIA5String;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.AccessDescription;
import com.lorvatix.util.pki.asn1.x509.AuthorityInformationAccess;
import com.lorvatix.util.pki.asn1.x509.GeneralName;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class SubjectInformationAccessExt extends AbstractStandardExtension
{
	/**
	 * 通用名称类型——RFC822类型。
	 */
	public static final int RFC822_TYPE_NAME = 1;
	
	/**
	 * 通用名称类型——DNSName类型。
	 */
	public static final int DNSNALE_TYPE_NAME = 2;
		
	/**
	 * 通用名称类型——DirectoryName类型。
	 */
	public static final int DN_TYPE_NAME = 4;
	
	/**
	 * 通用名称类型——URI类型。
	 */
	public static final int URI_TYPE_NAME = 6;
	
	/**
	 * 通用名称类型——IPAddress类型。
	 */
	public static final int IPADDRESS_TYPE_NAME = 7;
	
	/**
	 * Entries kept in insertion order; encode emits them in this order.
	 */
	private Vector accessDescriptionExts = null;
	
	/**
	 * 构造使用者信息访问扩展项对象。
	 * <p>
	 * 用户在构造使用者信息访问扩展项对象之后，可以对此对象进行相关操作（设置扩展项的OID、criticality值和扩展项数据），
	 * 然后进行编码等操作。也可以先对此扩展项进行解码，之后进行相关操作。
	 * </p>
	 */
	public SubjectInformationAccessExt()
	{
		this.OID = X509Extensions.SubjectInformationAccess.getId();
		this.critical = false;
		this.accessDescriptionExts = new Vector();
	}
	
	/**
	 * Each element must be a sequence whose first item is a DERObjectIdentifier and whose second
	 * is a tagged object, or a ClassCastException ends construction.
	 */
	public SubjectInformationAccessExt(ASN1Sequence de_seq)
	{
		this.OID = X509Extensions.SubjectInformationAccess.getId();
		accessDescriptionExts = new Vector();
		int accessSum = de_seq.size();
		for(int i = 0;i < accessSum;i++)
		{
			ASN1Sequence subSeq = (ASN1Sequence)de_seq.getObjectAt(i);
			
			DERObjectIdentifier subOID = (DERObjectIdentifier)subSeq.getObjectAt(0);
			
    		AccessDescriptionExt accessDescriptionExt = new AccessDescriptionExt();
    		accessDescriptionExt.setAccessMethod(subOID.getId());
    		
			ASN1TaggedObject subTagObj = (ASN1TaggedObject)subSeq.getObjectAt(1);
			// Only the OID text and this location text are passed on to the new entry.
			String derGnName = GeneralName.GeneralNameToString(subTagObj);
			
			accessDescriptionExt.setAccessLocation(derGnName);
    		
			accessDescriptionExts.add(accessDescriptionExt);
		}
	}

	/**
	 * 加入AccessDescriptionExt。
	 * @param accessDescriptionExt 要加入的AccessDescriptionExt
	 */
	public void addAccessDescription(AccessDescriptionExt accessDescriptionExt)
	{
		this.accessDescriptionExts.add(accessDescriptionExt);
	}

	/**
	 * 对使用者信息访问扩展项对象进行编码。
	 * @return 成功返回此扩展项编码后数据的byte[]
	 */
	public byte[] encode()
	{
		Vector accessDescriptions = new Vector();
		for(int i = 0;i < accessDescriptionExts.size();i++)
		{
			AccessDescriptionExt accessDescriptionExt = (AccessDescriptionExt) accessDescriptionExts.get(i);
			DERObjectIdentifier accessMethod = new DERObjectIdentifier(accessDescriptionExt.getAccessMethod());
			
			GeneralName accessLocation = null;
			// The type codes declared here are the GeneralName tag numbers 1, 2, 4, 6 and 7, so
			// each branch builds the matching tag.
			if(accessDescriptionExt.getAccessLocationType() == URI_TYPE_NAME)
			{
				// getBytes uses the platform default charset, so only ASCII text gives the same
				// IA5 bytes on every platform.
				DERIA5String databerGName = new DERIA5String(accessDescriptionExt.getAccessLocation().getBytes());
				accessLocation = new GeneralName(databerGName,URI_TYPE_NAME);
			}
			else if(accessDescriptionExt.getAccessLocationType() == DN_TYPE_NAME)
			{
				X509Name x509Name = null;
				// The location text is parsed as a distinguished name by X509Name.
				x509Name = new X509Name(accessDescriptionExt.getAccessLocation());
				accessLocation = new GeneralName(x509Name);
			}
			else if(accessDescriptionExt.getAccessLocationType() == RFC822_TYPE_NAME)
			{
				DERIA5String databerGName = new DERIA5String(accessDescriptionExt.getAccessLocation().getBytes());
				accessLocation = new GeneralName(databerGName,RFC822_TYPE_NAME);
				
			}
			else if(accessDescriptionExt.getAccessLocationType() == IPADDRESS_TYPE_NAME)
			{
				byte[] ipBytes;
				try
				{
					ipBytes = InetAddress.getByName(accessDescriptionExt.getAccessLocation()).getAddress();
				}
				catch(UnknownHostException e)
				{
					// Rethrown as an unchecked exception, so encode keeps its signature without a
					// throws clause.
					throw new IllegalArgumentException("Invalid IP address: " + accessDescriptionExt.getAccessLocation());
				}
				DEROctetString databerGName = new DEROctetString(ipBytes);
				accessLocation = new GeneralName(databerGName,IPADDRESS_TYPE_NAME);				
			}
			else if(accessDescriptionExt.getAccessLocationType() == DNSNALE_TYPE_NAME)
			{
				DERIA5String databerGName = new DERIA5String(accessDescriptionExt.getAccessLocation().getBytes());
				accessLocation = new GeneralName(databerGName,DNSNALE_TYPE_NAME);
			}
			
			
			AccessDescription accessDescription = new AccessDescription();
			accessDescription.setAccessMethod(accessMethod);
			accessDescription.setAccessLocation(accessLocation);
			accessDescriptions.add(accessDescription);
				
		}
		
		ASN1Encodable dev = new AuthorityInformationAccess(accessDescriptions);
		return new DEROctetString(dev.getDERObject()).getOctets();
	}
	
	/**
	 * 返回AccessDescription数组
	 * @return AccessDescription数组
	 */
	public AccessDescriptionExt[] getAccessDescription()
	{
		// The array is new, but its elements are the stored entries, so changing one changes what
		// encode writes.
		AccessDescriptionExt accessDescriptionExt[] = new AccessDescriptionExt[this.accessDescriptionExts.size()];
		accessDescriptionExt = (AccessDescriptionExt[]) this.accessDescriptionExts.toArray(accessDescriptionExt);
		return accessDescriptionExt;
	}


	/* (non-Javadoc)
	 * @see com.lorvatix.util.pki.extension.IExtension#getCritical()
	 */
	public boolean getCritical() 
	{
		return this.critical;
	}


	/* (non-Javadoc)
	 * @see com.lorvatix.util.pki.extension.IExtension#getOID()
	 */
	public String getOID() 
	{
		return this.OID;
	}

	/**
	   * 设置扩展项的criticality（<code>false</code>或<code>true</code>）。
	   * @param critical 此扩展项的criticality值
	 */
	public void setCritical(boolean critical)
	{
		this.critical = critical;
	}
}
