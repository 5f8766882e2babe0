package azt.com.mobile_interface;

/**
 * Hash 签名结果回调：成功时 data 为含 p7Data 的 json
 */
public interface CertHashSigningResult {

    void getResult(String code, String message, String data);
}
