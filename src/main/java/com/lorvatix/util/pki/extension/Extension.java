package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;

/** 
 * This interface defines extension fields in x509 certificates.
 */
public interface Extension 
{
	/** 
	 * Returns the OID of this extension.
	 */
	public   String getOID();
	
	/** 
	 * Returns the criticability from this extension.
	 */
	public   boolean getCritical();
	
	/** 
	 * Sets the criticability of this extension.
	 */
	public   void setCritical(boolean critical);
	
	/** 
	 * Encodes this extension.
	 */
	public    byte[] encode() throws PKIException;


}
