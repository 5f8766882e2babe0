/*
 * Holds the names of the supported signature algorithms and two lookup tables between those names
 * and their ASN.1 object identifiers, filled by static blocks during class initialization. Each of
 * the eight names has one entry in each direction, so a name can be turned into an identifier and
 * back.
 */
package com.lorvatix.util.pki;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;

import java.util.Hashtable;

public class PKIConstant {

    public static final String SHA1_WITH_RSA = "SHA1withRSAEncryption";
    public static final String SHA256_WITH_RSA = "SHA256withRSAEncryption";
    public static final String MD2_WITH_RSA = "MD2withRSAEncryption";
    public static final String MD5_WITH_RSA = "MD5withRSAEncryption";
    public static final String SHA1_WITH_ECDSA = "SHA1withECDSA";
    public static final String SHA256_WITH_ECDSA = "SHA256withECDSA";
    /**
     * This name is paired with the sm3_with_SM2 identifier, not an ECDSA one, in both tables
     * below.
     */
    public static final String SCH_WITH_ECDSA = "SCHwithECDSA";
    public static final String SHA1_WITH_DSA = "SHA1withDSA";

    /**
     * Raw Hashtable from algorithm name string to DERObjectIdentifier; get returns null for a name
     * that was never put.
     */
    public static final Hashtable sigAlgName2OID = new Hashtable();

    static {
        DERObjectIdentifier sha1WithRSA = PKCSObjectIdentifiers.sha1WithRSAEncryption;
        sigAlgName2OID.put(PKIConstant.SHA1_WITH_RSA, sha1WithRSA);
        DERObjectIdentifier sha256WithRSA = PKCSObjectIdentifiers.sha256WithRSAEncryption;
        sigAlgName2OID.put(PKIConstant.SHA256_WITH_RSA, sha256WithRSA);
        DERObjectIdentifier md2WithRSA = PKCSObjectIdentifiers.md2WithRSAEncryption;
        sigAlgName2OID.put(PKIConstant.MD2_WITH_RSA, md2WithRSA);
        DERObjectIdentifier md5WithRSA = PKCSObjectIdentifiers.md5WithRSAEncryption;
        sigAlgName2OID.put(PKIConstant.MD5_WITH_RSA, md5WithRSA);
        DERObjectIdentifier sha1WithECDSA = X9ObjectIdentifiers.ecdsa_with_SHA1;
        sigAlgName2OID.put(PKIConstant.SHA1_WITH_ECDSA, sha1WithECDSA);
        DERObjectIdentifier sha256WithECDSA = X9ObjectIdentifiers.ecdsa_with_SHA256;
        sigAlgName2OID.put(PKIConstant.SHA256_WITH_ECDSA, sha256WithECDSA);
        DERObjectIdentifier sm3WithSM2 = X9ObjectIdentifiers.sm3_with_SM2;
        sigAlgName2OID.put(PKIConstant.SCH_WITH_ECDSA, sm3WithSM2);
        DERObjectIdentifier sha1withDSA = PKCSObjectIdentifiers.sha1WithDSA;
        sigAlgName2OID.put(PKIConstant.SHA1_WITH_DSA, sha1withDSA);
    }

    /**
     * Reverse of sigAlgName2OID. Lookups by identifier rely on DERObjectIdentifier's equals and
     * hashCode, and an entry added to one table needs its counterpart here to keep the two in
     * step.
     */
    public static final Hashtable oid2SigAlgName = new Hashtable();

    static {
        // Uses the same identifier constants as the block above, so both tables hold the same
        // objects.
        DERObjectIdentifier sha1WithRSA = PKCSObjectIdentifiers.sha1WithRSAEncryption;
        oid2SigAlgName.put(sha1WithRSA, PKIConstant.SHA1_WITH_RSA);
        DERObjectIdentifier sha256WithRSA = PKCSObjectIdentifiers.sha256WithRSAEncryption;
        oid2SigAlgName.put(sha256WithRSA, PKIConstant.SHA256_WITH_RSA);
        DERObjectIdentifier md2WithRSA = PKCSObjectIdentifiers.md2WithRSAEncryption;
        oid2SigAlgName.put(md2WithRSA, PKIConstant.MD2_WITH_RSA);
        DERObjectIdentifier md5WithRSA = PKCSObjectIdentifiers.md5WithRSAEncryption;
        oid2SigAlgName.put(md5WithRSA, PKIConstant.MD5_WITH_RSA);
        DERObjectIdentifier sha1WithECDSA = X9ObjectIdentifiers.ecdsa_with_SHA1;
        oid2SigAlgName.put(sha1WithECDSA, PKIConstant.SHA1_WITH_ECDSA);
        DERObjectIdentifier sha256WithECDSA = X9ObjectIdentifiers.ecdsa_with_SHA256;
        oid2SigAlgName.put(sha256WithECDSA, PKIConstant.SHA256_WITH_ECDSA);
        DERObjectIdentifier sm3WithSM2 = X9ObjectIdentifiers.sm3_with_SM2;
        oid2SigAlgName.put(sm3WithSM2, PKIConstant.SCH_WITH_ECDSA);
        DERObjectIdentifier sha1withDSA = PKCSObjectIdentifiers.sha1WithDSA;
        oid2SigAlgName.put(sha1withDSA, PKIConstant.SHA1_WITH_DSA);
    }
}
