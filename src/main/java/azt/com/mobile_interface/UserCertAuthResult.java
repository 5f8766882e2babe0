/*
 * Single-method callback delivering an authorised-login outcome as code, message and data.
 */
package azt.com.mobile_interface;

/**
 * 用户授权登录结果回调
 */
public interface UserCertAuthResult {

    void getResult(String code, String message, String data);
}
