package azt.com.mobile_interface;

/**
 * 获取设备 id 结果回调：成功时 data 为设备 id
 */
public interface CurrentDeviceIDResult {

    void getResult(String code, String message, String data);
}
