/*
 * Single-method callback delivering a verification outcome as code, message and data.
 */
package azt.com.mobile_interface;

/**
 * 验证签名结果回调
 */
public interface SignatureVerifyResult {

    void getResult(String code, String message, String data);
}
