package azt.com.mobile_interface;

/**
 * 对称解密结果回调：成功时 data 为 Base64 明文
 */
public interface SymmetricDecryptionResult {

    void getResult(String code, String message, String data);
}
