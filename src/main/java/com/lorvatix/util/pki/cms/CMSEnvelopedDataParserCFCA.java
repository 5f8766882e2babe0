/*
 * Reads a CMS enveloped-data message and recovers its decrypted content. Each constructor parses
 * the message, from a stream or a byte array, into the `parser` field and reports any
 * `IOException` or `CMSException` as a `PKIException` with code 850644. Both `getContent`
 * overloads take the first recipient, convert the given `JKey` with `Parser.convertKey`, and
 * decrypt through the "BC" provider. One overload streams the plaintext into a file and the other
 * returns it as a byte array.
 */
package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cipher.JKey;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchProviderException;
import java.util.Iterator;

public class CMSEnvelopedDataParserCFCA
{
	/**
	 * Set only by the constructors, which throw if parsing fails, so both `getContent` methods can
	 * rely on it being non-null.
	 */
	private CMSEnvelopedDataParser parser = null;
	
	public CMSEnvelopedDataParserCFCA( InputStream inputStream )
			throws PKIException
	{
		try
		{
			parser = new CMSEnvelopedDataParser( inputStream );
		}
		catch ( IOException ex )
		{
			throw new PKIException( "850644", "加载数字信封数据失败", ex );
		}
		catch ( CMSException ex )
		{
			throw new PKIException( "850644", "加载数字信封数据失败", ex );
		}
	}
	
	public CMSEnvelopedDataParserCFCA( byte[] p7Data )
			throws PKIException
	{
		try
		{
			parser = new CMSEnvelopedDataParser( p7Data );
		}
		catch ( IOException ex )
		{
			throw new PKIException( "850644", "加载数字信封数据失败", ex );
		}
		catch ( CMSException ex )
		{
			throw new PKIException( "850644", "加载数字信封数据失败", ex );
		}
	}
	
	public void getContent( JKey sessionKey, String outFile )
			throws PKIException
	{
		// Only the first recipient is decrypted and any further ones are ignored. An envelope with
		// zero recipients fails with code 850646 before any key conversion.
		Iterator it = parser.getRecipientInfos().getRecipients().iterator();
		RecipientInformation recipInfo = null;
		if ( it.hasNext() )
		{
			recipInfo = ( RecipientInformation ) it.next();
		}
		else
		{
			throw new PKIException( "850646",
					"解析数字信封中的明文失败，没有待解析的明文" );
		}
		
		Key key = Parser.convertKey( sessionKey );

		try
		{
			// Decryption is lazy: the returned stream decrypts while it is read, so a wrong key
			// may only surface as an `IOException` inside the copy loop, which is also reported as
			// 850645.
			InputStream inputStream = recipInfo.getContentStream(
					key, "BC" ).getContentStream();
			
			try
			{
				FileOutputStream fos = new FileOutputStream( outFile );
				try
				{
					// Copies in 32768-byte chunks until `read` returns -1; a read of 0 bytes
					// writes nothing and loops again.
					byte[] buffer = new byte[32768];
					int len = 0;
					while ( ( len = inputStream.read( buffer ) ) >= 0 )
						fos.write( buffer, 0, len );
					fos.flush();
				}
				finally
				{
					// The nested finally blocks close the file first and then the decrypted
					// stream, even when a write fails.
					fos.close();
				}
			}
			finally
			{
				inputStream.close();
			}
		}
		catch ( NoSuchProviderException ex )
		{
			throw new PKIException( "850645", "解析数字信封中的明文失败", ex );
		}
		catch ( CMSException ex )
		{
			throw new PKIException( "850645", "解析数字信封中的明文失败", ex );
		}
		catch ( IOException ex )
		{
			throw new PKIException( "850645", "解析数字信封中的明文失败", ex );
		}
	}

	/**
	 * In-memory variant: reads the decrypted stream one byte at a time until -1, so the whole
	 * plaintext is held in the returned array.
	 */
	public byte[] getContent( JKey sessionKey )
			throws PKIException
	{
		Iterator it = parser.getRecipientInfos().getRecipients().iterator();
		RecipientInformation recipInfo = null;
		if ( it.hasNext() )
		{
			recipInfo = ( RecipientInformation ) it.next();
		}
		else
		{
			throw new PKIException( "850646",
					"解析数字信封中的明文失败，没有待解析的明文" );
		}
		
		Key key = Parser.convertKey( sessionKey );
		
		try
		{
			InputStream content = recipInfo.getContentStream( key, "BC" )
					.getContentStream();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int b = -1;
			while ( ( b = content.read() ) >= 0 )
				baos.write( b );
			
			return baos.toByteArray();
		}
		catch ( NoSuchProviderException ex )
		{
			throw new PKIException( "850645", "解析数字信封中的明文失败", ex );
		}
		catch ( CMSException ex )
		{
			throw new PKIException( "850645", "解析数字信封中的明文失败", ex );
		}
		catch ( IOException ex )
		{
			throw new PKIException( "850645", "解析数字信封中的明文失败", ex );
		}
	}
	
}
