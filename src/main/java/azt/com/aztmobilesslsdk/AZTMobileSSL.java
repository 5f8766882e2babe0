/*
 * Binds the native library "AZTMobileSSL" into Java through JNA. It exposes the library's key-file
 * setup, SM2 and RSA asymmetric operations, hashing, AES and 3DES symmetric operations, PKCS#10
 * request building, signing and certificate inspection as plain interface methods. Callers reach
 * every function through the shared INSTANCE, which JNA creates by loading the library when the
 * interface is first initialised. Java String arguments go in as C strings, Pointer arguments
 * carry native memory buffers for binary input and output, and IntByReference arguments carry
 * lengths the native side can write back. Every method hands back the int result of its native
 * call.
 */
package azt.com.aztmobilesslsdk;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * JNA maps each method to the native export of the same name, passing arguments in declaration
 * order. Renaming a method, or reordering or retyping a parameter, therefore breaks the binding
 * only when it is called, not at compile time. Output Pointer arguments must refer to native
 * memory the caller has already allocated, such as a JNA Memory block, large enough for what the
 * library writes. The paired IntByReference is how a length comes back. If the library cannot be
 * found when INSTANCE is initialised, JNA throws an UnsatisfiedLinkError and none of these methods
 * can be used.
 */
public interface AZTMobileSSL extends Library {
    /* 本地C库 */
    AZTMobileSSL  INSTANCE = (AZTMobileSSL)Native.loadLibrary("AZTMobileSSL", AZTMobileSSL.class);

    /**
     *初始化授权文件
     *@param keyFilePath 授权文件路径
     */
    public int initKey(String keyFilePath);

    /* 非对称 */

    /**
     *合成私钥
     */
    public int mergePrivateKey(String session, String path ,Pointer key_pairs,IntByReference len);
    /**
     *生成密钥
     */
    public int UKCreateKey(int modulus,Pointer public_key, IntByReference public_len, Pointer szkey_pairs,IntByReference szlen,Pointer private_key,IntByReference private_len);


    /**
     *SM2解密
     */
    public int UKDecryptDataSM2(String v_keypair,String session,Pointer v_sm2_ped_cipher, int v_sm2_ped_cipher_len,Pointer v_decrypt_data_base64,IntByReference v_decrypt_data_base64_len);

    /**
     *使用传入的密钥进行SM2解密
     */
    public int UKDecryptDataSM2Key(Pointer v_keypair,Pointer v_sm2_ped_cipher,int v_sm2_ped_cipher_len,Pointer v_decrypt_data_base64,IntByReference v_decrypt_data_base64_len);

    /**
     *SM2解密测试
     */
    public int UKDecryptDataSM2KeyTest();

    /**
     *使用传入的公钥进行SM2加密
     */
    public int UKEncryptDataSM2(Pointer v_keypair_pbe,int v_keypair_pbe_len,Pointer plain_data,int plain_data_len,Pointer sm2_ped_base64_shell,IntByReference sm2_ped_base64_shell_len);
    /**
     *签名数据
     */
    public int UKSignData(Pointer v_keypair,int v_keypair_len,Pointer plain_data,int plain_data_len,String path,String pwd,Pointer sm2_ped_base64_shell,IntByReference sm2_ped_base64_shell_len);
    /**
     *验证签名数据
     */
    public int UKVerifyData(Pointer v_keypair,int v_keypair_len,Pointer plain_data,int plain_data_len);

    /**
     *获取ZSM3数据
     */
    public int UKGetZSM3Data(Pointer v_keypair,int v_keypair_len,Pointer plain_data,int v_sm2_ped_cipher_len,Pointer sm2_ped_base64_shell,IntByReference sm2_ped_base64_shell_len);


    /**
     *RSA加密
     */
    public int UKEncryptDataRSA(Pointer v_keypair,int v_keypair_len,Pointer plain_data,int plain_data_len,Pointer sm2_ped_base64_shell,IntByReference sm2_ped_base64_shell_len);

    /**
     *使用传入的密钥进行RSA解密
     */
    public int UKDecryptDataRSAKey(Pointer v_keypair,Pointer sm2_ped_base64_shell,int sm2_ped_base64_shell_len,Pointer plain_data,IntByReference plain_data_len);

    /**
     *RSA解密
     */
    public int UKDecryptDataRSA(String v_keypair,String session_id, Pointer sm2_ped_base64_shell,int sm2_ped_base64_shell_len,Pointer plain_data,IntByReference plain_data_len);


    /* 哈希算法 */
    /**
     * 生成摘要
     */
    public int UKGetHashData(Pointer plain_data,int plain_data_len,int hash_type,Pointer hash_data,IntByReference hash_data_len);

    /* 对称算法 */
    /**
     * AES加密
     */
    public int UKEncryptAES(Pointer aes_key,Pointer v_key_pairs,Pointer v_plain_data,int plain_data_len,Pointer v_encrypt_data,IntByReference v_enrypt_data_len);
    /**
     * AES解密
     */
    public int UKDecryptAES(Pointer aes_key,Pointer v_key_pairs,Pointer v_encrypt_data,int v_encrypt_data_len,Pointer v_plain_data,IntByReference plain_data_len);

    /**
     * 3DES加密
     */
    public int UKEncrypt3DES(Pointer aes_key,Pointer v_key_pairs,Pointer key_data,Pointer key,Pointer iv,int plain_data_len,Pointer v_encrypt_data,IntByReference v_enrypt_data_len);
    /**
     * 3DES解密
     */
    public int UKDecrypt3DES(Pointer aes_key,Pointer v_key_pairs,Pointer key_data,Pointer key,Pointer iv,int plain_data_len,Pointer v_encrypt_data,IntByReference v_enrypt_data_len);


    /**
     * 构造PKCS10请求
     */
    public int UKGetPKCS10(String keypath,String pin,Pointer keypair_cipher,int keypair_signature,int keytype,String commonname,String cp,String province,String locale,Pointer pkcs10,IntByReference pkcs10_len);
    /**
     * 使用DN字符串构造PKCS10请求
     */
    public int UKGetPKCS10Ex(String keypath,String pin,Pointer keypair_cipher,int keypair_signature,int keytype,String dn,Pointer pkcs10,IntByReference pkcs10_len);

    /**
     * 签名摘要
     */
    public int UKSignHash(Pointer keypath,int pin,Pointer plain_data,int signature_type,int dn,String v_keypair_cipher_base64,String v_keypair_signature_base64,Pointer sign_data,IntByReference sign_data_len);
    /**
     * 生成签名值
     */
    public int UKSignValue(Pointer keypath,int pin,String v_keypair_cipher_base64,String v_keypair_signature_base64,int plain_data,int plain_data_len,Pointer sign_data,IntByReference sign_data_len);


    /**
     * 获取证书信息
     */
    public int UKGetCertInfo(Pointer cert_data,int opt,int info_type,Pointer cert_info,IntByReference cert_info_len);
}
