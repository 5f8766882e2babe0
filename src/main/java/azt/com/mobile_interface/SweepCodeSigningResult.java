/*
 * Single-method callback delivering a scan-signing outcome as code, message and data.
 */
package azt.com.mobile_interface;

/**
 * 扫码签名结果回调：成功时 data 为扫码结果
 */
public interface SweepCodeSigningResult {

    void getResult(String code, String message, String data);
}
