/*
 * Static helpers for RSA certificate and signature work. getRFCPublicKey reads the raw key bytes
 * out of a DER-encoded public key structure by walking its tags and lengths by hand. asn1PublicKey
 * feeds it the key of an X.509 certificate, and btod decodes the length bytes. getPKCS7ByPKCS1
 * packs a finished signature and its certificate into a PKCS#7 SignedData, taking its digest
 * identifier from getPKIBaseAlgorithm. getXMLValue pulls payment fields out of Base64-encoded XML.
 * No method keeps state between calls.
 */
package cfca.mobile.constant;

import android.util.Log;

import cfca.mobile.exception.CodeException;

import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.BERSet;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignedData;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignerInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.encoders.Base64;

import app.util2.Helpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PKCSUtil
{

    public static byte[] CERT_1024_HEADER = {
        48, -127, -97, 48, 13, 6, 9, 42, -122, 72, 
        -122, -9, 13, 1, 1, 1, 5, 0, 3, -127, 
        -115, 0
    };
    public static byte[] CERT_2048_HEADER = {
        48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 
        72, -122, -9, 13, 1, 1, 1, 5, 0, 3, 
        -126, 1, 15, 0
    };

    /**
     * Walks the DER SubjectPublicKeyInfo by hand: the outer SEQUENCE, then the algorithm SEQUENCE
     * skipped by its length, then a required BIT STRING whose bytes after the header are returned
     * up to the end of the outer content. The outer length must be long form with one or two
     * length bytes; short-form, indefinite or longer lengths raise CodeException with
     * S_INVALID_PARAMETER.
     */
    public static byte[] getRFCPublicKey(byte[] publicKey)
        throws CodeException
    {
        // 48 is 0x30, the DER SEQUENCE tag; anything else is rejected before any length is read.
        if(publicKey[0] != 48)
        {
            Log.i("asn1PublicKey", "\u9A8C\u8BC1ROOT Sequence\u8282\u70B9ID\u5931\u8D25");
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "\u9A8C\u8BC1ROOT Sequence\u8282\u70B9ID\u5931\u8D25");
        }
        int rootLength = 0;
        int rootLengthOffset = 0;
        // -126 is 0x82, so two length bytes follow and content starts at index 4; -127 is 0x81,
        // with one length byte and content at index 3. Example: 0x30 0x81 0x9F gives rootLength
        // 159 and rootLengthOffset 3.
        if(publicKey[1] == -126)
        {
            rootLength = (int)btod(new byte[] {
                publicKey[2], publicKey[3]
            });
            rootLengthOffset = 4;
        } else
        if(publicKey[1] == -127)
        {
            rootLength = (int)btod(new byte[] {
                publicKey[2]
            });
            rootLengthOffset = 3;
        } else
        if(publicKey[1] == -128)
        {
            // -128 is 0x80, the indefinite-length marker, which this parser does not follow.
            Log.i("asn1PublicKey", "Root\u8282\u70B9\u957F\u5EA6\u4E0D\u5E94\u4E3A\u53EF\u53D8\u957F\u5EA6");
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "Root\u8282\u70B9\u957F\u5EA6\u4E0D\u5E94\u4E3A\u53EF\u53D8\u957F\u5EA6");
        } else
        {
            // Reached for short-form lengths below 128 and for markers of three or more length
            // bytes.
            Log.i("asn1PublicKey", "Root\u8282\u70B9\u957F\u5EA6\u4E0D\u6B63\u786E");
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "Root\u8282\u70B9\u957F\u5EA6\u4E0D\u6B63\u786E");
        }
        // rootSequence holds only the outer content; arraycopy throws IndexOutOfBoundsException if
        // the declared length runs past the input.
        byte rootSequence[] = new byte[rootLength];
        System.arraycopy(publicKey, rootLengthOffset, rootSequence, 0, rootLength);
        if(rootSequence[0] != 48)
        {
            Log.i("asn1PublicKey", "\u9A8C\u8BC1\u5B50Sequence ID\u5931\u8D25");
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "\u9A8C\u8BC1\u5B50Sequence ID\u5931\u8D25");
        }
        // The algorithm SEQUENCE takes its tag byte, one length byte and that many content bytes,
        // so the next tag sits at length + 2. Example: rootSequence[1] = 13 puts the expected BIT
        // STRING tag at index 15. A long-form length here would be misread.
        long innerSequenceLengthOffset = btod(new byte[] {
            rootSequence[1]
        }) + 1L + 1L;
        // 3 is the DER BIT STRING tag.
        if(rootSequence[(int)innerSequenceLengthOffset] != 3)
        {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "\u9A8C\u8BC1\u516C\u94A5\u5185\u5BB9\u5C5E\u6027\u5931\u8D25");
        }
        int offset = 0;
        int length = 0;
        // Moves from the BIT STRING tag to its first length byte.
        innerSequenceLengthOffset++;
        // Skip the length marker, the length bytes and the unused-bits byte of the BIT STRING
        if(rootSequence[(int)innerSequenceLengthOffset] == -127)
        {
            // Example: a marker at index 16 puts the key bytes at 19; with a 159-byte rootSequence
            // that leaves 140 bytes. The BIT STRING's own length value is not used; the slice
            // simply runs to the end of rootSequence.
            offset = (int)innerSequenceLengthOffset + 3;
            length = rootSequence.length - offset;
        } else
        if(rootSequence[(int)innerSequenceLengthOffset] == -126)
        {
            offset = (int)innerSequenceLengthOffset + 4;
            length = rootSequence.length - offset;
        } else
        {
            throw new CodeException(CodeException.S_UNKOWN_ERROR, "\u516C\u94A5\u8BC1\u4E66\u683C\u5F0F\u9519\u8BEF,\u89E3\u6790asn1\u6807\u51C6\u516C\u94A5\u5931\u8D25");
        }
        byte keyData[] = new byte[length];
        System.arraycopy(rootSequence, offset, keyData, 0, keyData.length);
        return keyData;
    }

    /**
     * Parses cert through the platform X.509 CertificateFactory and passes the encoded public key
     * to getRFCPublicKey. A CodeException from getRFCPublicKey passes through unchanged;
     * CertificateException and IOException are logged and rewrapped as CodeException with
     * S_UNKOWN_ERROR, keeping the cause.
     */
    public static byte[] asn1PublicKey(byte cert[])
        throws CodeException
    {
        // Null or empty input is rejected before the factory is called.
        if(cert == null || cert.length <= 0)
        {
            throw new CodeException(CodeException.S_UNKOWN_ERROR, "\u516C\u94A5\u8BC1\u4E66\u683C\u5F0F\u9519\u8BEF,\u89E3\u6790asn1\u6807\u51C6\u516C\u94A5\u5931\u8D25");
        }
        byte rfcPubKey[] = (byte[])null;
        ByteArrayInputStream is = (ByteArrayInputStream)null;
        X509Certificate x509Certificate;
        try
        {
            is = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            x509Certificate = (X509Certificate)cf.generateCertificate(is);
            is.close();
            rfcPubKey = getRFCPublicKey(x509Certificate.getPublicKey().getEncoded());
        }
        catch(CertificateException certEx)
        {
            Log.i("asn1PublicKey()", (new StringBuilder()).append("\u4ECE\u516C\u94A5\u8BC1\u4E66\u5E93\u4E2D\u83B7\u5F97\u516C\u94A5\u9519\u8BEF :").append(certEx.getMessage()).toString(), certEx);
            throw new CodeException(CodeException.S_UNKOWN_ERROR, (new StringBuilder()).append("\u4ECE\u516C\u94A5\u8BC1\u4E66\u5E93\u4E2D\u83B7\u5F97\u516C\u94A5\u9519\u8BEF:").append(certEx.getMessage()).toString(), certEx);
        }
        catch(IOException e)
        {
            Log.i("asn1PublicKey()", (new StringBuilder()).append("\u4ECE\u516C\u94A5\u8BC1\u4E66\u5E93\u4E2D\u83B7\u5F97\u516C\u94A5\u51FA\u73B0IO\u5F02\u5E38:").append(e.getMessage()).toString(), e);
            throw new CodeException(CodeException.S_UNKOWN_ERROR, Helpers.appendIOMessage(e, new StringBuilder("\u4ECE\u516C\u94A5\u8BC1\u4E66\u5E93\u4E2D\u83B7\u5F97\u516C\u94A5\u51FA\u73B0IO\u5F02\u5E38:")), e);
        }
        return rfcPubKey;
    }

    /**
     * Reads up to four bytes as an unsigned big-endian number.
     */
    public static long btod(byte data[])
    {
        byte b[] = {
            0, 0, 0, 0
        };
        int j = 3;
        // Right-aligns the input into the four-byte buffer so shorter arrays are zero-padded in
        // front; five or more bytes drive j below zero and throw ArrayIndexOutOfBoundsException.
        for(int i = data.length - 1; i >= 0; i--)
        {
            b[j] = data[i];
            j--;
        }

        long aLong = 0L;
        // Each byte is masked before combining, so a single byte reads as unsigned:
        // btod({(byte)0x9F}) is 159, not -97. Example: {0x01, 0x0F} becomes {0, 0, 1, 15} and
        // yields 271.
        aLong |= (long)(b[3] & 255) | (long)(b[2] << 8) & 65280L | (long)(b[1] << 16) & 0xff0000L | (long)(b[0] << 24 & 0xff000000);
        return aLong;
    }

    /**
     * Wraps a signature computed elsewhere in a PKCS#7 SignedData. It has one version-1 SignerInfo
     * naming the signer by issuer and serial number, with the digest identifier from
     * getPKIBaseAlgorithm and rsaEncryption. Both attribute sets are null, so signValue is stored
     * as given. The certificate goes in the certificates set, and the SignedData itself, not an
     * outer ContentInfo, is encoded and returned.
     */
    public static byte[] getPKCS7ByPKCS1(byte signValue[], CFCAPublicConstant.HashAlgorithm algorithm, boolean attachOriginalContent, byte data[], byte cert[])
        throws CertificateException
    {
        DEROctetString signedAttrEncDigest = new DEROctetString(signValue);
        ByteArrayInputStream bais = new ByteArrayInputStream(cert);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(bais);
        BigInteger serialNumber = x509Cert.getSerialNumber();
        // The issuer is rebuilt from the string form of getIssuerDN() and re-encoded through
        // X509Name rather than copied from the certificate bytes.
        String certName = x509Cert.getIssuerDN().getName();
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(new X509Name(certName), serialNumber);
        AlgorithmIdentifier rsaEncryption = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
        AlgorithmIdentifier digestAlgorithm = getPKIBaseAlgorithm(algorithm);
        SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuer, digestAlgorithm, null, rsaEncryption, signedAttrEncDigest, null);
        DEROctetString content = new DEROctetString(data);
        ContentInfo contentInfo;
        // Without attachOriginalContent the ContentInfo carries only the data type, giving a
        // detached signature; the data must then be supplied separately for verification.
        if(attachOriginalContent)
        {
            contentInfo = new ContentInfo(PKCSObjectIdentifiers.data, content);
        } else
        {
            contentInfo = new ContentInfo(PKCSObjectIdentifiers.data);
        }
        ASN1EncodableVector digestAlgorithmsEV = new ASN1EncodableVector();
        digestAlgorithmsEV.add(digestAlgorithm);
        BERSet digestAlgorithmsSet = new BERSet(digestAlgorithmsEV);
        ASN1EncodableVector signerInfoEV = new ASN1EncodableVector();
        signerInfoEV.add(signerInfo);
        DERSet signerInfoSet = new DERSet(signerInfoEV);
        ASN1EncodableVector derCertEV = new ASN1EncodableVector();
        // cert is parsed again as raw ASN.1 so the embedded certificate comes from the input
        // bytes; the cast throws ClassCastException if the top-level object is not a SEQUENCE.
        InputStream stream = new ByteArrayInputStream(cert);
        ASN1InputStream asn1 = new ASN1InputStream(stream);
        ASN1Sequence certAns = (ASN1Sequence)asn1.readObject();
        X509CertificateStructure cfcaCert = new X509CertificateStructure(certAns);
        derCertEV.add(cfcaCert);
        BERSet derCertSet = new BERSet(derCertEV);
        // Version 1, with null in the CRL position.
        SignedData sd = new SignedData(new DERInteger(1), digestAlgorithmsSet, contentInfo, derCertSet, null, signerInfoSet);
        return Parser.writeDERObj2Bytes(sd);
    }

    /**
     * Maps by enum ordinal, so reordering SignatureType constants changes results: ordinal 1 gives
     * 1, ordinal 2 gives 2, and ordinal 0 or any later ordinal gives 0.
     */
    public static int getSignatureType(CFCAPublicConstant.SignatureType type)
    {
        int xmlsignature_type = 0;
        switch(type.ordinal())
        {
        case 1:
            xmlsignature_type = 1;
            break;

        case 2:
            xmlsignature_type = 2;
            break;
        }
        return xmlsignature_type;
    }

    /**
     * Base64-decodes the input, reads it as UTF-8 XML and returns the text of the first payAmount,
     * payeeName, payeeAccount and payAccount elements. A key is left out when its element is
     * missing or has no child. If the first child is not a text node, its null node value is
     * stored. Decoding and parsing failures become CodeException with S_UNKOWN_ERROR.
     */
    public static HashMap<String, String> getXMLValue(byte decodePKCSByte[])
        throws CodeException
    {
        byte decodeSigndata[] = Base64.decode(decodePKCSByte);
        String decodeSigndatastr;
        try
        {
            decodeSigndatastr = new String(decodeSigndata, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            Log.i("getXMLValue(", CodeException.S_UNKOWN_ERROR + e.getMessage());
            throw new CodeException(CodeException.S_UNKOWN_ERROR, "\u8BFB\u53D6xml\u5B57\u7B26\u4E32IO\u9519\u8BEF", e);
        }
        HashMap<String, String> hmXMLValue = new HashMap<String, String> ();
        NodeList nodelistroot = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            // Turns off external general and parameter entities so the parser does not load
            // outside content named in the XML.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch(ParserConfigurationException ignored)
        {
            // Not every parser implementation supports these features
        }
        // The decoded string is turned back into bytes with the platform default charset before
        // parsing.
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(decodeSigndatastr.getBytes());
        DocumentBuilder dBuilder = null;
        Document doc = null;
        try
        {
            dBuilder = dbf.newDocumentBuilder();
            doc = dBuilder.parse(byteInputStream);
        }
        catch(ParserConfigurationException e)
        {
            throw new CodeException(CodeException.S_UNKOWN_ERROR, e.getMessage());
        }
        catch(SAXException e)
        {
            throw new CodeException(CodeException.S_UNKOWN_ERROR, e.getMessage());
        }
        catch(IOException e)
        {
            throw new CodeException(CodeException.S_UNKOWN_ERROR, e.getMessage());
        }
        // getElementsByTagName searches the whole document at any depth, so each payment tag is
        // found wherever it is nested; item(0) takes the first match in document order.
        nodelistroot = doc.getElementsByTagName("root");
        if(nodelistroot != null)
        {
            NodeList nl = doc.getElementsByTagName("payAmount");
            if(nl != null)
            {
                Node node = nl.item(0);
                if(node != null && node.getFirstChild() != null)
                {
                    hmXMLValue.put("payAmount", node.getFirstChild().getNodeValue());
                }
            }
            nl = doc.getElementsByTagName("payeeName");
            if(nl != null)
            {
                Node node = nl.item(0);
                if(node != null && node.getFirstChild() != null)
                {
                    hmXMLValue.put("payeeName", node.getFirstChild().getNodeValue());
                }
            }
            nl = doc.getElementsByTagName("payeeAccount");
            if(nl != null)
            {
                Node node = nl.item(0);
                if(node != null && node.getFirstChild() != null)
                {
                    hmXMLValue.put("payeeAccount", node.getFirstChild().getNodeValue());
                }
            }
            nl = doc.getElementsByTagName("payAccount");
            if(nl != null)
            {
                Node node = nl.item(0);
                if(node != null && node.getFirstChild() != null)
                {
                    hmXMLValue.put("payAccount", node.getFirstChild().getNodeValue());
                }
            }
        }
        return hmXMLValue;
    }

    /**
     * Maps HashAlgorithm by ordinal: 0 to SHA-1, 1 to SHA-256, 2 to MD5, each with NULL
     * parameters; any other ordinal returns null. getPKCS7ByPKCS1 uses the result directly in both
     * the digest set and the SignerInfo.
     */
    public static AlgorithmIdentifier getPKIBaseAlgorithm(CFCAPublicConstant.HashAlgorithm hashAlgorithm)
    {
        AlgorithmIdentifier ai = null;
        switch(hashAlgorithm.ordinal())
        {
        case 1:
            ai = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256, new DERNull());
            break;

        case 2:
            ai = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, new DERNull());
            break;

        case 0:
            ai = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1, new DERNull());
            break;
        }
        return ai;
    }

    /**
     * Returns a dotted object identifier string: ordinal 1 gives the SHA-256 identifier, the same
     * digest getPKIBaseAlgorithm picks for it, and every other ordinal gives the SHA-1 identifier.
     */
    public static String getStringFromAlgorithm(CFCAPublicConstant.HashAlgorithm hashAlgorithm)
    {
        String algorithmsha1 = "1.3.14.3.2.26";
        switch(hashAlgorithm.ordinal())
        {
        case 1:
            algorithmsha1 = "2.16.840.1.101.3.4.2.1";
            break;

        default:
            algorithmsha1 = "1.3.14.3.2.26";
            break;
        }
        return algorithmsha1;
    }

}
