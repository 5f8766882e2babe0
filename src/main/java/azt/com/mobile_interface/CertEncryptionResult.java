package azt.com.mobile_interface;

/**
 * 公钥加密结果回调：成功时 data 为 Base64 密文
 */
public interface CertEncryptionResult {

    void getResult(String code, String message, String data);
}
