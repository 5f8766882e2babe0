/*
 * Runs on a click: it dismisses the dialog it was given and opens a non-cancelable hint dialog.
 * The hint text is a SpannableStringBuilder with blue, clickable spans over the two bracketed
 * agreement titles, which open RegisterAgreementLinkSpan and AgreementSpan targets. Its agree
 * button only dismisses the hint, while its refuse button ends the app through ExitClickListener.
 */
package app.ui.handler;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.WelcomeActivity;

import java.util.Objects;

/**
 * 协议提示对话框监听器
 */
public class AgreementHintDialogListener implements View.OnClickListener {

    public final WelcomeActivity activity;
    public final AlertDialog dialog;

    public AgreementHintDialogListener(WelcomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // A null activity throws NullPointerException here, before any span or dialog is built
        // from it.
        Objects.requireNonNull(activity);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("如果您不同意 《用户协议》和《隐私政策》，我们将无法为您提供云签通产品完整功能。为获得更好的体验服务，您可以阅读《隐私政策》点击同意体验云签通产品的完整功能。");
        RegisterAgreementLinkSpan agreementLinkSpan = new RegisterAgreementLinkSpan(activity);
        AgreementSpan privacyLinkSpan = new AgreementSpan(activity);
        // 设置颜色span
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#2778FF"));
        // indexOf returns the first match and the title is six characters long, so the span covers
        // start to start+6 exclusive; here "《用户协议》" starts at 7, giving 7 to 13.
        int agreementStart = builder.toString().indexOf("《用户协议》");
        int agreementEnd = builder.toString().indexOf("《用户协议》") + 6;
        builder.setSpan(foregroundColorSpan1, agreementStart, agreementEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(agreementLinkSpan, agreementStart, agreementEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#2778FF"));
        // The first "《隐私政策》" follows "和" at index 13, so the privacy span runs from 14 to 20;
        // later occurrences of the same title get no span.
        int privacyStart = builder.toString().indexOf("《隐私政策》");
        int privacyEnd = builder.toString().indexOf("《隐私政策》") + 6;
        builder.setSpan(foregroundColorSpan2, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyLinkSpan, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        // 提示框
        AlertDialog hintDialog = new AlertDialog.Builder(activity).create();
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a content view set earlier.
        hintDialog.show();
        // Not cancelable, so the back key cannot close it; one of the two buttons must be pressed.
        hintDialog.setCancelable(false);
        hintDialog.getWindow().setContentView(R.layout.agreement_hint_dialog);
        WindowManager windowManager = activity.getWindowManager();
        Window dialogWin = hintDialog.getWindow();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWin.getAttributes();
        // The dialog takes 95% of the display width, e.g. 1080 px gives 1026 px, and is centered.
        lp.width = (int) (display.getWidth() * 0.95);
        lp.gravity = Gravity.CENTER;
        dialogWin.setAttributes(lp);

        TextView titleView = hintDialog.getWindow().findViewById(R.id.tv_title);
        View scrollView = hintDialog.getWindow().findViewById(R.id.mScrollView);
        // The scroll view is hidden and tv_message2 shown instead, so only the spannable text
        // fills the body.
        scrollView.setVisibility(View.GONE);
        TextView messageView = hintDialog.getWindow().findViewById(R.id.tv_message2);
        messageView.setVisibility(View.VISIBLE);
        titleView.setText("温馨提示");
        messageView.setText(builder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());// 可点击
        TextView btnok = hintDialog.getWindow().findViewById(R.id.btn_ok);
        btnok.setText("同意并继续");
        TextView btncancel = hintDialog.getWindow().findViewById(R.id.btn_cancel);
        btncancel.setText("不同意并退出");
        hintDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new AgreementDismissListener(activity, hintDialog));
        hintDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new ExitClickListener(activity, hintDialog));
    }
}
