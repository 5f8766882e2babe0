/*
 * Relays an HTTP request's outcome to a VerifyCallback, with the response string forwarded as is
 * and any Throwable or CancelledException turned into its toString text for onError.
 */
package app.listener;

import app.helper.SignatureHelper.VerifyCallback;

/**
 * 将Http回调转发到应用层回调
 */
public final class ForwardingCallbackC implements HttpCallback {
    public final VerifyCallback callback;

    public ForwardingCallbackC(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        callback.onError(ex.toString());
    }

    @Override
    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        callback.onError(cex.toString());
    }

    /**
     * onFinished adds no call to the VerifyCallback; only onSuccess, onError and onCancelled reach
     * it.
     */
    @Override
    public void onFinished(String result) {
    }
}
