/*
 * Single-method callback delivering a revocation outcome as code, message and data.
 */
package azt.com.mobile_interface;

/**
 * 用户撤销证书结果回调
 */
public interface RevokeCertResult {

    void getResult(String code, String message, String data);
}
