/*
 * Refers to a key either by a numeric ID inside a cryptographic device or by key bytes held in
 * memory. The constructor chosen decides which, and the unused field gets a sentinel: -1 for the
 * ID, null for the bytes. The type constants are plain strings passed in as keyType, and nothing
 * here checks keyType against them.
 */
package com.lorvatix.util.pki.cipher;

/**
 * <p>
 * 密钥对象，用于指向密码设备的密钥对象。
 * </p>
 */
public class JKey {

    public static final String RSA_PUB_KEY = "RSA_Public";

    public static final String RSA_PRV_KEY = "RSA_Private";

    public static final String RSA_PUB_KEY_ID = "RSA_PublicID";

    public static final String RSA_PRV_KEY_ID = "RSA_PrivateID";

    public static final String SYMMETRY_KEY = "SYMMETRY";

    public static final String DSA_PRV_KEY = "DSA_Private";

    public static final String DSA_PRV_KEY_ID = "DSA_PrivateID";

    public static final String DSA_PUB_KEY = "DSA_Public";

    public static final String DSA_PUB_KEY_ID = "DSA_PublicID";

    public static final String DES_KEY = "DES";

    /**
     * DESede and AES match the standard Java cryptography algorithm names.
     */
    public static final String DES3_KEY = "DESede";
    public static final String AES_KEY = "AES";
    public static final String CAST5_KEY = "CAST5";

    public static final String RC2_KEY = "RC2";

    public static final String RC4_KEY = "RC4";

    /**
     * This value differs from RC4_KEY, so the two types compare unequal as strings.
     */
    public static final String RC4_KEY_HARD = "RC4_KEY";

    public static final String IDEA_KEY = "IDEA";

    /**
     * The PBE values are spelled as Java cryptography algorithm names, salt and iteration count
     * included.
     */
    public static final String PBE_KEY = "PBEWithMD5AndDES";

    public static final String PBE_MD5_RC2_KEY = "PBEWithMD5AndRC2";

    public static final String PBE_SHA1_DES_KEY = "PBEWithSHA1AndDES";

    public static final String PBE_SHA1_RC2_KEY = "PBEWithSHA1AndRC2";

    public static final String PBE_40BITRC4KEY = "PBEWITHSHAAND40BITRC4";

    public static final String PBE_128BITRC4KEY = "PBEWITHSHAAND128BITRC4";

    public static final String PBE_3KEY = "PBEWITHSHAAND3-KEYTRIPLEDES-CBC";

    public static final String PBE_2KEY = "PBEWITHSHAAND2-KEYTRIPLEDES-CBC";

    /**
     * The EC values carry an ECDES prefix, so any comparison must use these constants rather than
     * a bare EC string.
     */
    public static final String EC_PRV_KEY = "ECDES_Private";

    public static final String EC_PUB_KEY = "ECDES_Public";

    public static final String EC_PRV_KEY_ID = "ECDES_PrivateID";

    public static final String EC_PUB_KEY_ID = "ECDES_PublicID";

    public static final String PBOC_WORK_MASTER_KEY = "WORKMASTERKEY";

    public static final String PBOC_WORK_MASTER_KMU = "WORKMASTERKMU";

    public static final String PBOC_WORK_MASTER_ENCKEY = "WORKMASTERENCKEY";

    public static final String PBOC_WORK_MASTER_MACKEY = "WORKMASTERMACKEY";

    public static final String PBOC_WORK_MASTER_ACKEY = "WORKMASTERACKEY";

    public static final String PBOC_TRANS_KEY = "TRANSKEY";

    public static final String PBOC_TRANS_ENCKEY = "TRANSENCKEY";

    public static final String PBOC_TRANS_MACKEY = "TRANSMACKEY";

    public static final String PBOC_NOTEXPORTED_KEY = "NOTEXPORTEDKEY";

    public static final String MASTER_KEY = "MASTERKEY";


    private String keyType;

    /**
     * This is -1 for software keys.
     */
    private long keyID;

    /**
     * This is null for device keys.
     */
    private byte[] key;

    /**
     * 创建一个密钥对象，它需要密钥ID和密钥类型来指向密码设备的密钥对象
     *
     * @param keyType
     *          创建的密钥对象关联的keyid类型(参见JKey中对应Key类型的常量)
     * @param keyID
     *          创建的密钥对象关联的密钥ID，即密钥对象位于密码设备中的指针
     */
    public JKey(String keyType, long keyID) {
        this.keyType = keyType;
        // -1 is the sentinel the byte-array constructor uses, so a device ID of -1 looks the same
        // as a software key through getKeyID.
        this.keyID = keyID;
        this.key = null;
    }

    /**
     * 创建一个软件密钥，软件密钥的值在内存，需要传递值给其它构造函数
     *
     * @param keyType
     *          创建的密钥对象关联的keyid类型(参见JKey中对应Key类型的常量)
     * @param keyBuffer
     *          密钥对象值，它保存密钥对象的内容
     */
    public JKey(String keyType, byte[] keyBuffer) {
        this.keyType = keyType;
        // Stores the caller's array reference; a null buffer is accepted.
        this.key = keyBuffer;
        this.keyID = -1;
    }

    /**
     * 返回密钥的值
     *
     * @return  软件密钥时，直接返回软件密钥的值；对象密钥时，返回null
     */
    public byte[] getKey() {
        // Returns the stored array itself, so changes made through it alter this key.
        return this.key;
    }

    /**
     * 返回密钥ID，它用于指向密码设备上的密钥对象
     *
     * @return  对象密钥时，返回密钥ID；软件密钥时，返回-1
     */
    public long getKeyID() {
        return this.keyID;
    }

    /**
     * 返回密钥的类型
     *
     * @return  密钥的实际类型
     */
    public String getKeyType() {
        return this.keyType;
    }
}
