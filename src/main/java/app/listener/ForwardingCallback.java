/*
 * Adapts HTTP-layer callbacks to a VerifyCallback: a successful body is passed through unchanged,
 * while failures and cancellations both reach the callback's onError as text.
 */
package app.listener;

import app.helper.SignatureHelper.VerifyCallback;

/**
 * 将Http回调转发到应用层回调
 * Forwarding callback that translates HTTP layer callbacks to the application TSA callback API.
 */
public final class ForwardingCallback implements HttpCallback {
    public final VerifyCallback callback;

    public ForwardingCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Throwable.toString gives the class name and message, e.g. an IOException with message
        // "timeout" becomes "java.io.IOException: timeout"; isOnCallback is ignored.
        callback.onError(ex.toString());
    }

    @Override
    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        callback.onError(cex.toString());
    }

    @Override
    public void onFinished(String result) {
    }
}
