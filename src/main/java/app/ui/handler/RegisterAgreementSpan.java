/*
 * ClickableSpan that starts RegiserAgreement from the held WelcomeActivity when its text is
 * tapped; the Intent carries no extras and the current activity is not finished.
 */
package app.ui.handler;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenmevo.yxd.activity.WelcomeActivity;
import com.fenmevo.yxd.activity.register.RegiserAgreement;

/**
 * 可点击的协议跳转
 */
public class RegisterAgreementSpan extends ClickableSpan {

    public final WelcomeActivity activity;

    public RegisterAgreementSpan(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent();
        intent.setClass(activity, RegiserAgreement.class);
        activity.startActivity(intent);
    }
}
