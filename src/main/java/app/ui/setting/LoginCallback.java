package app.ui.setting;

import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.xutils.common.Callback;

import app.listener.HttpCallback;
import app.util.AppUtils;
import azt.com.tools.gsonUtil;

/**
 * Reply of getUserAuditState after a sign-password reset the server refused: the user record it
 * returns replaces the stored login info and the screen reads its state again; any other status
 * shows the server's message.
 */
public class LoginCallback implements HttpCallback {

    private final ChangeSignPasswordActivity activity;

    public LoginCallback(ChangeSignPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
        if ("0000".equals(backDate.getStatus())) {
            SharedPreferencesTools.saveLogininfo(activity, backDate.getData().toString());
            activity.initPasswordState();
        } else {
            AppUtils.showCenterToast(activity, backDate.getMsg());
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished(String tag) {
    }
}
