package app.listener;

import org.xutils.common.Callback;

/**
 * Result of a {@link com.fenmevo.yxd.tools.HttpSender} request. onFinished comes after
 * onSuccess, onError or onCancelled and receives the sender's tag.
 */
public interface HttpCallback {

    void onSuccess(String result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

    void onFinished(String tag);
}
