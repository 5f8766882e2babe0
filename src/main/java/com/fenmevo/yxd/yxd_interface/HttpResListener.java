package com.fenmevo.yxd.yxd_interface;

/**
 * Result of a {@link com.fenmevo.yxd.HttpManager} or {@link com.fenmevo.yxd.CertCommonAPI}
 * request: the reply body, or a message saying why there is none.
 */
public interface HttpResListener {

    void onSuccess(String result);

    void onError(String msg);
}
