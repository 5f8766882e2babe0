package azt.com.mobile_interface;

/**
 * P7 签名结果回调：成功时 data 为含 p7Data 的 json
 */
public interface CertSigningResult {

    void getResult(String code, String message, String data);
}
