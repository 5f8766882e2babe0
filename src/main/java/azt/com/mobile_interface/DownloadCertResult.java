package azt.com.mobile_interface;

/**
 * 证书下载结果回调：成功时 data 为含 certData、certAlgm 的 json
 */
public interface DownloadCertResult {

    void getResult(String code, String message, String data);
}
