package azt.com.mobile_interface;

/**
 * 申请证书结果回调：code 为 "0000" 时成功，否则 message 为错误描述
 */
public interface ApplyCertResult {

    void getResult(String code, String message, String data);
}
