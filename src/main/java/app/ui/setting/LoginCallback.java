package app.ui.setting;

import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.xutils.common.Callback;

import app.listener.HttpCallback;
import app.util.AppUtils;
import azt.com.tools.gsonUtil;

/**
 * Reply of getUserAuditState after the sign password was set or changed, or a reset the server
 * refused: the user record it returns replaces the stored login info; then the screen closes when
 * closeAfter is set, else reads its state again. Any other status shows the server's message.
 */
public class LoginCallback implements HttpCallback {

    private final ChangeSignPasswordActivity activity;
    private final boolean closeAfter;

    public LoginCallback(ChangeSignPasswordActivity activity, boolean closeAfter) {
        this.activity = activity;
        this.closeAfter = closeAfter;
    }

    @Override
    public void onSuccess(String result) {
        BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
        if ("0000".equals(backDate.getStatus())) {
            SharedPreferencesTools.saveLogininfo(activity, backDate.getData().toString());
            if (closeAfter) {
                activity.finish();
            } else {
                activity.initPasswordState();
            }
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
