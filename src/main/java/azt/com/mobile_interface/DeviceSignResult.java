/*
 * Callback with a success flag and one string, and no separate data.
 */
package azt.com.mobile_interface;

/**
 * 智能设备签名结果回调：成功时 message 为签名值
 */
public interface DeviceSignResult {

    void onResult(boolean isSuccess, String message);
}
