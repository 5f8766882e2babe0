/*
 * A VerifyCallback whose success and error methods both do nothing; the activity passed to the
 * constructor is not kept.
 */
package app.ui.handler;

import app.helper.SignatureHelper.VerifyCallback;
import com.fenmevo.yxd.activity.BaseActivity;

/**
 * 忽略结果的回调
 */
public class NoOpResultCallback implements VerifyCallback {

    public NoOpResultCallback(BaseActivity activity) {

    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(String errorMessage) {

    }
}
