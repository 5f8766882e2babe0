package azt.com.mobile_interface;

import java.util.ArrayList;

/**
 * 初始化设备密钥结果回调：成功时 data 为 {prikey, signCert, certAlgm}
 */
public interface InitKeyResult {

    void initKeyResult(boolean result, ArrayList<String> data, String message, String code);
}
