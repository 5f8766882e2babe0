/*
 * Writes a CMS enveloped-data message as streamed BER. `open` writes the outer content-info
 * sequence with the enveloped-data OID, a sequence tagged 0 holding the version and the recipient
 * set, and an encrypted-content sequence with the data OID and algorithm identifier. It then
 * returns a stream that writes into an octet string tagged 0. The one-argument-key `open` first
 * generates a session key and builds a recipient entry from every recipient the generator holds,
 * then delegates. The caller writes the content into the returned stream and must close it;
 * closing ends the nested generators from innermost to outermost. With a `JSoftLib` session,
 * writes pass through the cipher. With any other session, they go straight to the octet string.
 */
package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.BEROctetStringGenerator;
import com.lorvatix.util.pki.asn1.BERSequenceGenerator;
import com.lorvatix.util.pki.asn1.BERSet;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.cms.CMSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.lib.JSoftLib;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.pkcs.PKCS7EnvelopedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

public class CMSEnvelopedDataStreamGenerator
		extends CMSEnvelopedGenerator
{
	/**
	 * True writes the recipient set with `BERSet`, false with `DERSet`; read only when `open`
	 * runs.
	 */
	private boolean                             _berEncodeRecipientSet;

	/**
	 * Zero lets the octet-string generator pick its own buffer; any other value allocates a buffer
	 * of that many bytes for each chunk.
	 */
	private int                                 _bufferSize;

	/**
	 * The close order matters. The cipher stream closes first, so its final padded block lands
	 * inside the octet string. Then `eiGen`, `envGen` and `cGen` close, so each constructed
	 * encoding ends inside its parent.
	 */
	public class CmsEnvelopedDataOutputStream
			extends OutputStream
	{

		private CipherOutputStream _out;

		private BERSequenceGenerator _cGen;

		private BERSequenceGenerator _envGen;

		private BERSequenceGenerator _eiGen;

		public CmsEnvelopedDataOutputStream( CipherOutputStream out,
				BERSequenceGenerator cGen,
				BERSequenceGenerator envGen,
				BERSequenceGenerator eiGen )
		{
			this._out = out;
			this._cGen = cGen;
			this._envGen = envGen;
			this._eiGen = eiGen;
		}
		
		public void close()
				throws IOException
		{
			this._out.close();
			
			this._eiGen.close();
			this._envGen.close();
			this._cGen.close();
		}
		
		public void write( int b )
				throws IOException
		{
			this._out.write( b );
		}
		
		public void write( byte[] bytes )
				throws IOException
		{
			this._out.write( bytes );
		}
	
		public void write( byte[] bytes, int off, int len )
				throws IOException
		{
			this._out.write( bytes, off, len );
		}
	}
	
	/**
	 * Same close order as the cipher variant, but `_out` is the raw octet stream, so bytes are
	 * stored as written.
	 */
	public class CmsHardEnvelopedDataOutputStream
			extends OutputStream
	{
		
		private OutputStream _out;

		private BERSequenceGenerator _cGen;

		private BERSequenceGenerator _envGen;
		
		private BERSequenceGenerator _eiGen;

		public CmsHardEnvelopedDataOutputStream( OutputStream out,
				BERSequenceGenerator cGen,
				BERSequenceGenerator envGen,
				BERSequenceGenerator eiGen )
		{
			this._out = out;
			this._cGen = cGen;
			this._envGen = envGen;
			this._eiGen = eiGen;
		}

		public void close()
				throws IOException
		{
			this._out.close();
			
			this._eiGen.close();
			this._envGen.close();
			this._cGen.close();
		}

		public void write( int b )
				throws IOException
		{
			this._out.write( b );
		}

		public void write( byte[] bytes )
				throws IOException
		{
			this._out.write( bytes );
		}

		public void write( byte[] bytes, int off, int len )
				throws IOException
		{
			this._out.write( bytes, off, len );
		}
	}
		
	/**
	 * Both fields are private and stay null, so `getVersion` yields 0.
	 */
	private Object                              _originatorInfo   = null;
	private Object                              _unprotectedAttributes   = null;
	
	/**
	 * Generates the session key and decides which output stream `open` returns.
	 */
	private Session session = null;
	
	public CMSEnvelopedDataStreamGenerator( Session session )
	{
		super();
		this.session = session;
	}
	
	/**
	 * Parameters default to NULL. When the mechanism name contains "CBC" in any case, they become
	 * the IV as an octet string instead. For example, "AES/CBC/PKCS7Padding" with a 16-byte IV
	 * gives the OID plus a 16-byte octet string, while "RC4" gives the OID plus NULL. A CBC
	 * mechanism without a parameter fails with 850622.
	 */
	public static AlgorithmIdentifier getAlgorithmIdentifier( Mechanism mech,
			DERObjectIdentifier oid )
					throws PKIException
	{
		DERNull params = new DERNull();
		AlgorithmIdentifier alg = new AlgorithmIdentifier( oid, params );
		
		DEROctetString deros = null;

		if ( mech.getMechanismType().toUpperCase().indexOf( "CBC" ) != -1 )
		{
			if ( mech.getParam() == null )
				throw new PKIException( "850622", "产生数字信封数据，CBC参数为空" );
			CBCParam cbc = ( CBCParam ) mech.getParam();
			deros = new DEROctetString( cbc.getIv() );
			alg = new AlgorithmIdentifier( oid, deros );
		}
			
		return alg;
	}
	
	/**
	 * Picks a key type and size by exact mechanism name: DES 64, DESede 192, and RC2, IDEA, AES
	 * and RC4 128 bits. Any name that matches no branch returns null.
	 */
	public static JKey getSessionKey( Mechanism mech, Session session )
			throws PKIException
	{
		
		JKey sessionKey = null;
		
		// This test ignores case, but the branches below compare exact strings, so
		// "aes/cbc/pkcs7padding" passes the CBC check and still yields null.
		int index = mech.getMechanismType().toUpperCase().indexOf( "CBC" );

		if ( index != -1 )
		{
			CBCParam param = ( CBCParam ) mech.getParam();
			if ( param == null )
				throw new PKIException( "850622", "产生数字信封数据，CBC参数为空" );
			if ( mech.getMechanismType().equals( "DES/CBC/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "DES" ),
						64 );
			else if ( mech.getMechanismType()
					.equals( "DESede/CBC/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "DESede" ),
						192 );
			else if ( mech.getMechanismType()
					.equals( "RC2/CBC/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "RC2" ),
						128 );
			else if ( mech.getMechanismType()
					.equals( "IDEA/CBC/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "IDEA" ),
						128 );
			else if ( mech.getMechanismType()
					.equals( "AES/CBC/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "AES" ),
						128 );
		}
		else if ( mech.getMechanismType().toUpperCase().indexOf( "ECB" ) != -1 )
		{
			if ( mech.getMechanismType().equals( "DES/ECB/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "DES" ),
						64 );
			else if ( mech.getMechanismType()
					.equals( "DESede/ECB/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "DESede" ),
						192 );
			else if ( mech.getMechanismType()
					.equals( "RC2/ECB/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "RC2" ),
						128 );
			else if ( mech.getMechanismType()
					.equals( "IDEA/ECB/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "IDEA" ),
						128 );
			else if ( mech.getMechanismType()
					.equals( "AES/ECB/PKCS7Padding" ) )
				sessionKey = session.generateKey( new Mechanism( "AES" ),
						128 );
		}
		else if ( mech.getMechanismType().toUpperCase().equals( "RC4" ) )
		{
			sessionKey = session.generateKey( new Mechanism( "RC4" ),
					128 );
		}

		return sessionKey;
	}

	/**
	 * Version 0 when both the originator info and the unprotected attributes are absent, otherwise
	 * 2.
	 */
	private DERInteger getVersion()
	{
		if ( _originatorInfo == null && _unprotectedAttributes == null )
			return new DERInteger( 0 );
		else
			return new DERInteger( 2 );
	}

	private static byte[] streamToByteArray(
			InputStream            in )
					throws IOException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		
		int ch;
		while ( ( ch = in.read() ) >= 0 )
			bOut.write( ch );
		
		return bOut.toByteArray();
	}
	
	/**
	 * Any key-generation failure becomes 850620. The first recipient whose `toRecipientInfo`
	 * throws aborts the call with 850651, before anything is written to `out`.
	 */
	public OutputStream open(
			OutputStream   out,
			Mechanism      alg )
					throws PKIException
	{
		
		JKey sessionKey = null;
		try
		{
			sessionKey = getSessionKey( alg, session );
		}
		catch ( PKIException ex )
		{
			throw new PKIException( "850620", "产生数字信封数据，产生会话密钥失败", ex );
		}

		Iterator it = recipientInfs.iterator();
		ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
		while ( it.hasNext() )
		{
			RecipientInf recipient = ( RecipientInf ) it.next();
			
			try
			{
				recipientInfos.add( recipient.toRecipientInfo( sessionKey,
						session ) );
			}
			catch ( Exception ex )
			{
				throw new PKIException( "850651", "产生数字信封接收者失败", ex );
			}
		}

		return open( out, alg, sessionKey, recipientInfos );
	}

	/**
	 * Writes every header element before returning, so the version, recipient set, data OID and
	 * algorithm identifier all precede the first content byte. Every failure, including a
	 * `PKIException`, is rewrapped as 850623.
	 */
	public OutputStream open(
			OutputStream   out,
			Mechanism      alg,
			JKey           sessionKey,
			ASN1EncodableVector  recipientInfos )
					throws PKIException
	{
		try
		{
			
			BERSequenceGenerator cGen = new BERSequenceGenerator( out );
			
			cGen.addObject( CMSObjectIdentifiers.envelopedData );
			
			BERSequenceGenerator envGen = new BERSequenceGenerator(
					cGen.getRawOutputStream(), 0, true );
			
			// Add the version
			envGen.addObject( getVersion() );
			
			// Written raw into `envGen` right after the version, which fixes their order in the
			// output.
			if ( _berEncodeRecipientSet )
				envGen.getRawOutputStream().write(
						new BERSet( recipientInfos ).getEncoded() );
			else
				envGen.getRawOutputStream().write(
						new DERSet( recipientInfos ).getEncoded() );
			
			Cipher cipher;
			
			// The Java cipher name is the mechanism string itself, for example
			// "DESede/CBC/PKCS7Padding".
			cipher = Cipher.getInstance( alg.getMechanismType(), "BC" );
			
			// This test is case-sensitive, unlike the two helper methods.
			if ( alg.getMechanismType().indexOf( "CBC" ) != -1 )
			{
				CBCParam param = ( CBCParam ) alg.getParam();
				if ( param == null ) throw new PKIException( "CBC参数为空" );
				IvParameterSpec iv = new IvParameterSpec( param.getIv() );
				cipher.init( Cipher.ENCRYPT_MODE, Parser.convertKey( sessionKey ), iv );
			}
			else
				cipher.init( Cipher.ENCRYPT_MODE, Parser.convertKey( sessionKey ) );
			
			BERSequenceGenerator eiGen = new BERSequenceGenerator(
					envGen.getRawOutputStream() );

			eiGen.addObject( PKCSObjectIdentifiers.data );
			
			// The OID is looked up by the exact mechanism string in `PKCS7EnvelopedData.MECH_OID`.
			DERObjectIdentifier encryptionOID = ( DERObjectIdentifier ) PKCS7EnvelopedData.MECH_OID
					.get( alg.getMechanismType() );

			ASN1Encodable params = null;
			try
			{
				params = getAlgorithmIdentifier( alg, encryptionOID );
			}
			catch( Exception ex )
			{
				throw new PKIException( "850623", "产生数字信封数据失败", ex );
			}
			
			eiGen.getRawOutputStream().write( params.getEncoded() );
			
			// Octet string tagged 0; everything the caller writes becomes its content, split into
			// chunks.
			BEROctetStringGenerator octGen = new BEROctetStringGenerator(
					eiGen.getRawOutputStream(), 0, false );
			
			// Only `JSoftLib` sessions get the `Cipher` wrapped around the octet stream.
			if ( session instanceof JSoftLib )
			{
				CipherOutputStream cOut = null;
				if ( _bufferSize != 0 )
				{
					cOut = new CipherOutputStream( octGen
							.getOctetOutputStream( new byte[_bufferSize] ),
							cipher );
				}
				else
				{
					cOut = new CipherOutputStream( octGen.getOctetOutputStream(), cipher );
				}

				return new CmsEnvelopedDataOutputStream( cOut, cGen, envGen, eiGen );
			}
			else
			{
				OutputStream cOut = null;
				if ( _bufferSize != 0 )
				{
					cOut = octGen.getOctetOutputStream( new byte[_bufferSize] );
				}
				else
				{
					cOut = octGen.getOctetOutputStream();
				}

				return new CmsHardEnvelopedDataOutputStream( cOut, cGen, envGen, eiGen );
			}
		}
		catch ( Exception ex )
		{
			throw new PKIException( "850623", "产生数字信封数据失败", ex );
		}
	}

	/**
	 * Takes effect only for `open` calls made after it.
	 */
	public void setBEREncodeRecipients(
			boolean berEncodeRecipientSet )
	{
		_berEncodeRecipientSet = berEncodeRecipientSet;
	}

	/**
	 * Read on each `open`; setting it afterwards does not change streams already returned.
	 */
	public void setBufferSize(
			int bufferSize )
	{
		_bufferSize = bufferSize;
	}
}
