/*
 * Single-method callback receiving a certificate parse outcome as three strings.
 */
package azt.com.mobile_interface;

/**
 * 证书解析结果回调：成功时 data 为证书信息
 */
public interface CertInfoResult {

    void getResult(String code, String message, String data);
}
