/*
 * Produces the subject key identifier extension either from an identifier decoded out of a
 * certificate or from a subject public key. encode uses the decoded SubjectKeyIdentifier when
 * present; otherwise it converts the key with Parser.key2SPKI and builds an identifier from that
 * SubjectPublicKeyInfo. The built identifier is not stored, so each encode call recomputes it and
 * getSubKeyIdentifier returns null for a key-built instance.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.SubjectKeyIdentifier;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.cipher.JKey;

/** 此类为主题密钥标识符扩展项。 */

public class SubjectKeyIdentifierExt extends AbstractStandardExtension {
    private JKey subjectPublicKey = null;
    private SubjectKeyIdentifier ski = null;

    /**
     * 用户对证书进行解码时，通过此构造方法进行主题密钥标识符扩展项的构造。
     * 
     * @param de_det
     *            证书中此密钥标识符扩展项的扩展域值
     */
    public SubjectKeyIdentifierExt(DEROctetString de_det) {
        this.OID = X509Extensions.SubjectKeyIdentifier.getId();
        // The octets are taken as the identifier itself; subjectPublicKey stays null on this path.
        this.ski = new SubjectKeyIdentifier(de_det.getOctets());
    }

    /**
     * 构造主题密钥标识符扩展项对象，通过主题公钥构造。
     * 
     * @param subjectPublicKey
     *            密钥对中的公钥
     */
    public SubjectKeyIdentifierExt(JKey subjectPublicKey) {
        this.subjectPublicKey = subjectPublicKey;
        this.OID = X509Extensions.SubjectKeyIdentifier.getId();
        this.critical = false;
    }

    /**
     * 对主题密钥标识符扩展项数据项进行编码，返回编码数据。
     * 
     * @return 数据的编码结果
     */
    public byte[] encode() {
        SubjectKeyIdentifier ski = this.ski;
        try {
            // A decoded identifier is used as is; otherwise it is derived from subjectPublicKey.
            if (ski == null) {
                SubjectPublicKeyInfo SPKInfo = Parser.key2SPKI(this.subjectPublicKey);
                ski = new SubjectKeyIdentifier(SPKInfo);
            }
        } catch (PKIException e) {
            // A PKIException from converting the key propagates as the same object, though encode
            // declares no checked exception.
            throw rethrowUnchecked(e);
        }
        return new DEROctetString(ski.getDERObject()).getOctets();
    }

    /**
     * 返回主题密钥标识符扩展项的criticality值。
     * 
     * @return <code>true</code>或<code>false</code>.
     */
    public boolean getCritical() {
        return this.critical;
    }

    /**
     * 得到此扩展项的OID。
     * 
     * @return 扩展项的OID数据
     */
    public String getOID() {
        return this.OID;
    }

    /**
     * 得到此密钥标识符
     * 
     * @return 扩展项中的密钥identifier
     */
    public byte[] getSubKeyIdentifier() {
        if (this.ski != null)
            return this.ski.getKeyIdentifier();
        return null;
    }

    /**
     * 返回主用户的公钥。
     * 
     * @return 主用户的公钥
     */
    public JKey getSubjectPublicKey() {
        return this.subjectPublicKey;
    }

    /**
     * 设置主题密钥标识符扩展项的criticality值。
     * 
     * @param critical
     *            <code>true</code>(扩展项中的criticality值为<code>true</code>)或<code>false</code>(扩展项中的criticality值为<code>false</code>).
     */
    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    // Rethrows a checked exception without declaring it in the caller's signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, and T is inferred as RuntimeException at the call
        // site, so the original exception is thrown unchanged; the RuntimeException return type
        // only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
