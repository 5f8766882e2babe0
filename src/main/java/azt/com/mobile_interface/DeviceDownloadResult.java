/*
 * Callback reporting download success as a boolean, with message and data.
 */
package azt.com.mobile_interface;

/**
 * 智能设备证书下载结果回调
 */
public interface DeviceDownloadResult {

    void onResult(boolean isSuccess, String message, String data);
}
