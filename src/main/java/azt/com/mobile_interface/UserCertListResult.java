/*
 * Callback delivering data as a MobileCertBean list, not a string.
 */
package azt.com.mobile_interface;

import azt.com.bean.MobileCertBean;

import java.util.List;

/**
 * 查询证书列表结果回调
 */
public interface UserCertListResult {

    void getResult(String code, String message, List<MobileCertBean> data);
}
