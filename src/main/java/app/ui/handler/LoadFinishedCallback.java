/*
 * Logs the user out locally when an HTTP request finishes: onFinished clears the static login flag
 * and the stored user, while success, error and cancellation do nothing.
 */
package app.ui.handler;

import app.listener.HttpCallback;
import org.melrodex.AnySignApp;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.activity.BaseActivity;

import java.util.Objects;

/**
 * 请求结束回调
 */
public class LoadFinishedCallback implements HttpCallback {

    public final BaseActivity activity;

    public LoadFinishedCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

    }

    @Override
    public void onError(Throwable throwable, boolean b) {

    }

    @Override
    public void onFinished(String s) {
        // The login flag is cleared, then the stored user (AnySignApp holds the app manager's role).
        BaseData.isLogin = false;
        // The flag is already cleared before this check, so a null activity still leaves isLogin
        // false but skips clearUser.
        Objects.requireNonNull(activity);
        AnySignApp.getInstance().clearUser();
    }

    @Override
    public void onSuccess(String s) {

    }
}
