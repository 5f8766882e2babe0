package com.lorvatix.util.pki.cipher;

import com.lorvatix.util.pki.PKIException;

import java.io.InputStream;

/**
 * <p>
 * 会话接口
 * </p>
 */
public interface Session {

    // 分块加解密时每块的默认长度（1MB）
    int CIPHER_BLOCK_SIZE = 1048576;

    /**
     * <p>
     * 会话接口提供了三个功能:
     * <ol>
     * <li>生成软密钥</li>
     * <li>生成非对称密钥并存储，返回密钥对的引用</li>
     * <li>根据密钥（软密钥或引用）和指定的密码算法进行加解密，签名验证和散列操作</li>
     * </ol>
     * 该文件定义了以下几个术语：
     * <li>密钥：密钥是指密钥内容或密钥内容的引用。</li>
     * <li>密钥对：非对称密钥至少含有一个私钥和一个公钥。</li>
     * <li>操作：操作是指加密，解密，签名，验证和散列的功能。</li>
     * <li>数据：数据或数据的引用。根据实现，可以由内存数据或文件引用组成。</li>
     * </ol>
     * 操作和具体的实现类型无关。
     * </p>
     */
    /**
     * 在生成对称密钥前可调用该方法设置密钥的保存信息。如果 不调用该方法，则默认生成临时密钥
     *
     * @param usage
     *            产生密钥使用的标识 ，如AES，DESede等
     * @param sessionKey
     *            参数为true,记录为加密会话密钥
     * @return JKey 返回密钥对象
     */
    public JKey generateKey(Mechanism usage, int sessionKey)
            throws PKIException;

    /**
     * 在生成密钥前可调用该方法设置密钥的保存信息。如果不调用该方法，则默认生成临时密钥.
     *
     * @param usage
     *            产生密钥使用的标识（参见JKey中对应Key类型的常量）
     * @param keyLengh
     *            密钥长度，bit为单位。例：RSA1024
     * @param accessFlag
     *            参数为 true,设为不可读，如为SessionKey，则设置为不可读
     * @return JKeyPair 返回密钥对对象
     */
    public JKeyPair generateKeyPair(Mechanism usage, int keyLengh, int accessFlag)
            throws PKIException;

    /**
     * 在生成密钥前可调用该方法设置密钥的保存信息。如果不调用该方法，则默认生成临时密钥
     *
     * @param usage
     *            产生密钥使用的标识（参见JKey中对应Key类型的常量）
     * @param keyLengh
     *            keylen 密钥长度，bit为单位。例：RSA1024
     * @return JKeyPair 返回密钥对对象
     */
    public JKeyPair generateKeyPair(Mechanism usage, int keyLengh)
            throws PKIException;

    /**
     * 生成用于PBE口令派生的密钥对象，如果算法需要salt以及iterationCount,请在usage中自行设置
     *
     * @param usage
     *            产生密钥使用的标识（参见JKey中对应PBE Key类型的常量）
     * @param password
     *            得到密钥的密码
     * @return JKey PBE类型密钥对象
     */
    public JKey generatePBEKey(Mechanism usage, char[] password) throws PKIException;

    /**
     * 生成随机数
     *
     * @param usage
     *            产生密钥使用的标识（参见JKey中对应Key类型的常量）
     * @param seed
     *            576必须42 bit
     * @return byte[] 返回随机数组
     */
    public byte[] generateRandom(Mechanism usage, int seed) throws PKIException;

    /**
     * 数据加密
     *
     * @param usage
     *            加密使用的标识
     * @param key
     *            加密密钥, DES等对称密钥
     * @param plainBuffer
     *            加密的明文数据缓冲区
     * @return byte[] 返回缓冲区
     */
    public byte[] encrypt(Mechanism usage, JKey key, byte[] plainBuffer)
            throws PKIException;

    /**
     * 数据解密
     *
     * @param usage
     *            解密使用的标识
     * @param key
     *            加密密钥, DES等对称密钥
     * @param encedBuffer
     *            解密的密文数据缓冲区
     * @return byte[] 返回缓冲区
     */
    public byte[] decrypt(Mechanism usage, JKey key, byte[] encedBuffer);

    /**
     * 文件加密
     *
     * @param usage
     *            加密使用的标识自己创建对象
     * @param key
     *            密钥JKey对象
     * @param plainFile
     *            要加密的原文文件
     * @param encedFile
     *            加密后的密文文件
     * @param maxLengthOfEachBlock
     *            加密时每块的长度
     * @return 无返回值
     */
    public void encrypt(Mechanism usage, JKey key,
                        String plainFile, String encedFile, int maxLengthOfEachBlock)
            throws PKIException;

    /**
     * 文件解密
     *
     * @param usage
     *            加密使用的标识自己创建对象
     * @param key
     *            密钥JKey对象
     * @param encFileName
     *            解密的密文文件
     * @param plainFileName
     *            解密后的原文文件
     * @param maxLengthOfEachBlock
     *            解密时每块的长度
     */
    public void decrypt(Mechanism usage, JKey key,
                        String encFileName, String plainFileName, int maxLengthOfEachBlock)
            throws PKIException;

    /**
     * 签名数据
     *
     * @param usage
     *            签名的数据的标识
     * @param key
     *            用于签名的密钥
     * @param plainBuffer
     *            签名的明文数据缓冲区
     * @return byte[] 返回缓冲区
     */
    public byte[] sign(Mechanism usage, JKey key, byte[] plainBuffer)
            throws PKIException;

    /**
     * 签名输入流中的数据
     *
     * @param usage
     *            签名的数据的标识
     * @param key
     *            用于签名的密钥
     * @param input
     *            签名的明文数据输入流
     * @return byte[] 签名结果
     */
    public byte[] sign(Mechanism usage, JKey key, InputStream input)
            throws PKIException;

    /**
     * 验证签名
     *
     * @param usage
     *            验证签名的数据的标识自行创建的对象
     * @param key
     *            用于校验的密钥
     * @param plainBuffer
     *            校验的明文数据缓冲区
     * @param signBuffer
     *            签名数据缓冲区
     * @return boolean 验证结果：true-验证成功； false-验证失败
     */
    public boolean verifySign(Mechanism usage, JKey key,
                              byte[] plainBuffer, byte[] signBuffer);

    /**
     * 验证输入流中数据的签名
     *
     * @param usage
     *            验证签名的数据的标识
     * @param key
     *            用于校验的密钥
     * @param input
     *            校验的明文数据输入流
     * @param signBuffer
     *            签名数据缓冲区
     * @return boolean 验证结果：true-验证成功； false-验证失败
     */
    public boolean verifySign(Mechanism usage, JKey key,
                              InputStream input, byte[] signBuffer)
            throws PKIException;

    /**
     * 对数据进行数字信封
     *
     * @param usage
     *            数字信封使用的标识
     * @param sessionKey
     *            生成对称加密密钥
     * @param decKey
     *            解密对称加密数据的密钥
     * @param txnOutbuf
     *            输入数据缓冲区
     * @return byte[] 返回缓冲区
     */
    public byte[] keyDiv(Mechanism usage, JKey sessionKey, JKey decKey,
                         byte[] txnOutbuf);

    /**
     * 销毁密钥中间生成的跟生命周期有关的数据（Logout时）。
     *
     * @param usage
     *            参数可以为： <t>RSAKEY</t> 销毁密钥对.
     * @return boolean
     */
    public boolean destroyKeyPair(Mechanism usage);

    /**
     * 保存硬件证书对象
     *
     * @param cerID
     *            证书id
     * @param density
     * @param certByte
     *            证书数据
     * @return boolean 操作结果
     */
    public boolean createCertObject(byte[] cerID, byte[] density,
                                    byte[] certByte);

    /**
     * 领取证书
     *
     * @param certid
     *            证书对象指针
     * @return byte[] 返回byte[]证书
     */
    public byte[] getCertObject(byte[] certid);

    /**
     * 销毁证书
     *
     * @param cerIDByte
     *            证书id
     * @param density
     */
    public boolean destroyCertObject(byte[] cerIDByte, byte[] density);

    /**
     * HASH
     *
     * @param usage
     *            HASH操作的标识.
     * @param inputStream
     *            需要进行HASH操作的输入流
     * @param streamlen
     *            需要进行HASH操作的输入流的长度
     * @return byte[] 返回HASH结果
     */
    public byte[] digest(Mechanism usage, InputStream inputStream, int streamlen)
            throws PKIException;

    /**
     * HASH
     *
     * @param usage
     *            HASH操作的标识.
     * @param inputBuffer
     *            需要进行HASH操作的缓冲区
     * @return byte[] 返回HASH结果
     */
    public byte[] digest(Mechanism usage, byte[] inputBuffer) throws PKIException;

    /**
     * MAC
     *
     * @param usage MAC生成时的标识
     * @param key  输入的密钥
     * @param input   需要生成MAC的数据缓冲区
     * @return byte[] 生成MAC的结果
     */
    public byte[] mac(Mechanism usage, JKey key, byte[] input) throws PKIException;

    /**
     * MAC
     *
     * @param usage
     *            MAC生成时的标识
     * @param key
     *            输入的密钥
     * @param input
     *            需要生成MAC的数据输入流
     * @return byte[] 生成MAC的结果
     */
    public byte[] mac(Mechanism usage, JKey key,
                      InputStream input) throws PKIException;

    /**
     * MAC验证
     *
     * @param usage
     *            MAC生成时的标识
     * @param key
     *            输入的密钥
     * @param input
     *            进行MAC验证的数据缓冲区
     * @param mac
     *            需要生成MAC的二进制数据
     * @return boolean验证标志，验证成功标志为true，false为验证失败.
     */
    public boolean verifyMac(Mechanism usage, JKey key,
                             byte[] input, byte[] mac) throws PKIException;

    /**
     * MAC验证
     *
     * @param usage
     *            MAC生成时的标识自行创建的对象
     * @param key
     *            输入的密钥JKey
     * @param input
     *            需要生成MAC的数据输入流
     * @param mac
     *            需要生成MAC的二进制数据
     * @return MAC验证的结果：true- 验证成功； false- 验证失败
     */
    public boolean verifyMac(Mechanism usage, JKey key,
                             InputStream input, byte[] mac)
            throws PKIException;

    /**
     * 将以指定保护密钥加密的密钥用加密机私钥解密之后再用工作主密钥重新加密传出
     *
     * @param usage
     *            工作密钥的标识自行创建的对象
     * @param enckey
     *            以工作保护密钥加密的密钥
     * @param algmode
     *            加密模式
     * @return byte[]工作密钥加密的密钥数据
     */
    public byte[] transKeyToLMKEnc(Mechanism usage, JKey enckey,
                                   byte[] algmode);

    /**
     * 将以工作主密钥加密的密钥用加密机私钥解密之后再用指定保护密钥重新加密传出
     *
     * @param usage
     *            转入密钥的标识自行创建的对象
     * @param enckey
     *            指定保护密钥
     * @param algmode
     *            加密模式
     *
     * @return byte[]指定保护密钥加密的密钥数据
     */
    public byte[] lmkTotransKeyEnc(Mechanism usage, JKey enckey,
                                   byte[] algmode);

    /**
     * 从RSA公钥中得到3种密钥类：1)RSA公钥 2)PBOC公钥 3)RSA公钥的参数密钥。
     *
     * @param key
     *            加密密钥, RSA公钥
     * @return JKey 返回密钥对象
     */
    public JKey getKeyInfo(JKey key);

}
