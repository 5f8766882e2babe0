package azt.com.mobile_interface;

/**
 * 创建设备密钥对结果回调：成功时 data 为 {首个设备口令, 密钥分量, P10 请求}
 */
public interface ApplyMobileSealResult {

    void getResult(boolean isSuccess, String message, String[] data);
}
