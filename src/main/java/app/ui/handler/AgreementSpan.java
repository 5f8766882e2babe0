/*
 * A ClickableSpan that, when its text is tapped, starts AgreementActivity from the held
 * WelcomeActivity with the string extra "status" set to "1"; the hint dialog places it over the
 * privacy policy title.
 */
package app.ui.handler;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenmevo.yxd.activity.WelcomeActivity;
import com.fenmevo.yxd.activity.register.AgreementActivity;

/**
 * 可点击的文本组件
 */
public class AgreementSpan extends ClickableSpan {

    public final WelcomeActivity activity;

    public AgreementSpan(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent();
        intent.putExtra("status", "1");
        intent.setClass(activity, AgreementActivity.class);
        activity.startActivity(intent);
    }
}
