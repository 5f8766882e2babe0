/*
 * Builds and reads certificate chains packaged as a PKCS#7 SignedData that has no signers. Only
 * generateP7b builds the structure, and the DER, Base64 and file writers all encode its
 * ContentInfo. On the reading side, the stream and byte overloads, and the file overload once its
 * read succeeds, pass the data to parseP7b(byte[]). That method strips Base64 and hands the
 * decoded ContentInfo to parseP7b(ContentInfo), which extracts the certificates. The class keeps
 * no state between calls.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROutputStream;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignedData;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class P7B {
	public P7B() {
	}

	/**
	 * Certificates are added in array order, and an empty array gives an empty set. The crls and
	 * signerInfos sets are always empty, so the result carries no signature.
	 */
	public ContentInfo generateP7b(X509Cert[] certs) {
		DEREncodableVector v = new ASN1EncodableVector();
		X509CertificateStructure certst = null;
		for (int i = 0; i < certs.length; i++) {
			certst = certs[i].getCertStructure();
			v.add(certst);
		}
		DERSet set = new DERSet(v);
		DERSet crls = new DERSet();
		DERSet signerInfos = new DERSet();
		ContentInfo ci = new ContentInfo(PKCSObjectIdentifiers.data, null);

		DERInteger version = new DERInteger(1);
		SignedData sd = new SignedData(version, crls, ci, set, null, signerInfos);
		return new ContentInfo(PKCSObjectIdentifiers.signedData, sd);
	}

	public byte[] generateP7bData_B64(X509Cert[] certs) {
		return Base64.encode(generateP7bData_DER(certs));
	}

	public byte[] generateP7bData_DER(X509Cert[] certs) {
		DERObject obj = generateP7b(certs).getDERObject();
		return Parser.writeDERObj2Bytes(obj);
	}

	/**
	 * Any failure, including failing to open the file, is reported as a PKIException with code
	 * 850600 and the original cause.
	 */
	public void generateP7bFile(X509Cert[] certs, String file) throws PKIException {
		ContentInfo ci = generateP7b(certs);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				DEROutputStream dout = new DEROutputStream(fos);
				dout.writeObject(ci.getDERObject());
				dout.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			throw new PKIException("850600", "产生P7B证书链结构失败", e);
		}
	}

	/**
	 * Anything whose content type is not signedData is rejected, and the OID it found goes into
	 * the message. Otherwise the certificates come back as new X509Cert wrappers, in the order
	 * they appear in the set.
	 */
	public X509Cert[] parseP7b(ContentInfo ci) throws PKIException {
		DERObjectIdentifier oid = ci.getContentType();
		if (!oid.equals(PKCSObjectIdentifiers.signedData)) {
			throw new PKIException("850601", "解析P7B证书链结构失败 证书链类型不匹配 " + ci.getContentType().getId());
		} else {
			SignedData sd = SignedData.getInstance(ci.getContent());
			ASN1Set certSet = sd.getCertificates();
			Enumeration e = certSet.getObjects();
			Vector V1 = new Vector();
			while (e.hasMoreElements()) {
				X509CertificateStructure ver1 = X509CertificateStructure.getInstance(e.nextElement());
				X509Cert cert = new X509Cert(ver1);
				V1.add(cert);
			}
			X509Cert x509certs[] = new X509Cert[V1.size()];
			V1.toArray(x509certs);
			return x509certs;
		}
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and closes it on success. The catch also
	 * covers the byte parse, so a PKIException from it comes back wrapped in a second one.
	 */
	public X509Cert[] parseP7b(InputStream input) throws PKIException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[4096];
			int n;
			while ((n = input.read(buf)) != -1)
				bos.write(buf, 0, n);
			input.close();
			return parseP7b(bos.toByteArray());
		} catch (Exception e) {
			throw new PKIException("850601", "解析P7B证书链结构失败", e);
		}
	}

	/**
	 * File read errors become code 850601. Parse errors from parseP7b(byte[]) pass through
	 * unwrapped, because that call sits outside the try.
	 */
	public X509Cert[] parseP7b(String file) throws PKIException {
		byte content[] = null;
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				content = new byte[in.available()];
				in.read(content);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new PKIException("850601", "解析P7B证书链结构失败", e);
		}
		return parseP7b(content);
	}

	/**
	 * Accepts Base64 or raw DER. After decoding, the first byte must be the SEQUENCE tag, and
	 * later decode or cast failures are also reported as code 850601.
	 */
	public X509Cert[] parseP7b(byte p7bData[]) throws PKIException {
		if (Parser.isBase64Encode(p7bData))
			p7bData = Base64.decode(Parser.convertBase64(p7bData));
		// DER data must start with a SEQUENCE tag (0x30)
		if (p7bData[0] != 48) {
			throw new PKIException("850601", "解析P7B证书链结构失败",
					new Exception("The P7B certification chain content error."));
		}
		try {
			ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(p7bData);
			ContentInfo ci = ContentInfo.getInstance(seq);
			return parseP7b(ci);
		} catch (Exception e) {
			throw new PKIException("850601", "解析P7B证书链结构失败", e);
		}
	}
}
