package com.lorvatix.util.pki.cipher;

/**
 * <p>
 * 非对称密钥类，用来配对保存公钥和私钥完成公/私钥加解密，签名/验签操作。
 * </p>
 */
public class JKeyPair {
    /**
     * 公钥对象
     */
    private JKey pubKey;

    /**
     * 私钥对象
     */
    private JKey prvKey;

    /**
     * 构造并初始化一个非对称密钥对，它包含一个公钥和一个私钥。公钥和私钥它们应该是公/私钥配对的。
     *
     * @param pubKey
     *            用于领取的公钥对象
     * @param prvKey
     *            与公钥配对的私钥对象，要求必须是公/私钥配对的
     */
    public JKeyPair(JKey pubKey, JKey prvKey) {
        // No check is made that the keys match or are non-null. Both references are kept exactly
        // as passed.
        this.pubKey = pubKey;
        this.prvKey = prvKey;
    }

    /**
     * 领取密钥对中包含的私钥对象
     *
     * @return 密钥对中包含的私钥对象
     */
    public JKey getPrivateKey() {
        return this.prvKey;
    }

    /**
     * 领取密钥对中包含的公钥对象
     *
     * @return 领取密钥对中包含的公钥
     */
    public JKey getPublicKey() {
        return this.pubKey;
    }
}
