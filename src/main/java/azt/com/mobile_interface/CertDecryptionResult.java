package azt.com.mobile_interface;

/**
 * 私钥解密结果回调：成功时 data 为 Base64 明文
 */
public interface CertDecryptionResult {

    void getResult(String code, String message, String data);
}
