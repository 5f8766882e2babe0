package azt.com.mobile_interface;

/**
 * 原文 Hash 结果回调：成功时 data 为 Base64 摘要
 */
public interface HashDataResult {

    void getResult(String code, String message, String data);
}
