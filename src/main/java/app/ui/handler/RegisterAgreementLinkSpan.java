/*
 * ClickableSpan placed over the user agreement title in the hint dialog; a tap starts
 * RegiserAgreement from the held WelcomeActivity with no extras, leaving the dialog open
 * underneath.
 */
package app.ui.handler;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenmevo.yxd.activity.WelcomeActivity;
import com.fenmevo.yxd.activity.register.RegiserAgreement;

/**
 * 可点击的用户协议跳转
 */
public class RegisterAgreementLinkSpan extends ClickableSpan {

    public final WelcomeActivity activity;

    public RegisterAgreementLinkSpan(WelcomeActivity activity) {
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
