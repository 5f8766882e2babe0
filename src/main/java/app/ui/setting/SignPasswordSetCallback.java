package app.ui.setting;

import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.yxd_interface.HttpResListener;

import app.util.AppUtils;
import azt.com.tools.gsonUtil;

/**
 * Reply of setting or changing the sign password on the open API ({code, message}; "200" is success): the
 * message is shown, and on success the stored login info is refreshed, then the screen closes.
 */
public class SignPasswordSetCallback implements HttpResListener {

    private final ChangeSignPasswordActivity activity;

    public SignPasswordSetCallback(ChangeSignPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        String code = gsonUtil.getInstance().getValue(result, "code").toString();
        String message = gsonUtil.getInstance().getValue(result, "message").toString();
        AppUtils.showCenterToast(activity, message);
        if ("200".equals(code)) {
            activity.refreshLoginInfo(true);
        }
    }

    @Override
    public void onError(String msg) {
        AppUtils.showCenterToast(activity, msg);
    }
}
