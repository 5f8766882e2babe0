/*
 * Runs the first-launch consent step, keyed by a boolean in the "YXD_message" preferences that
 * defaults to true. On a first launch it builds styled text with two clickable agreement ranges
 * and one highlighted range, then shows it in a non-cancelable dialog whose two buttons are handed
 * to listener classes. On later launches it hides the begin button and goes straight to
 * saveAgreementAndInit and a delayed OpenWebViewTask. A click on the begin button takes that same
 * path. The flag write and SDK init always happen before the delayed task is posted.
 */
package com.fenmevo.yxd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import app.ui.handler.AgreementDismissListener;
import app.ui.handler.AgreementHintDialogListener;
import app.ui.handler.AgreementSpan;
import app.ui.handler.OpenWebViewTask;
import app.ui.handler.RegisterAgreementSpan;

import org.melrodex.AnySignApp;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    public View beginButton;
    public static final int DEFAULT_STATE=0;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcomt_activity);
        beginButton = findTypedView(R.id.iv_begin);
        beginButton.setOnClickListener(this);

        // saveAgreementAndInit uses the same file and key. The default of true means a fresh
        // install or cleared app data shows the dialog.
        SharedPreferences prefs = getSharedPreferences("YXD_message", MODE_PRIVATE);
        Boolean first = prefs.getBoolean("FirstMarkWithAgreement", true);
        if (first) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("欢迎使用一信盾！\n");
            builder.append("我们将通过\n《用户协议》和《隐私政策》，帮助您了解我们提供的服务、我们如何处理个人信息以及您享有的权利。我们会严格按照相关法律法规要求，采取\n" +
                    "各种安全措施来保护您的个人信息，我们重视青少年/儿童的个人信息保护。点击“同意”按钮，表示您已知情并同意以上协议和以下约定。\n" +
                    "1.为了保障软件的安全运行和账户安全，我们会申请收集您的设备信息（包括应用进程信息及IMEI,MEID,GUID,IMSI,MAC地址,Android ID,SIM序列号,设备序列号,已安装app信息）\n" +
                    "2.上传或拍摄图片、视频、需要使用您的存储、相机、麦克风权限。\n" +
                    "3.我们可能会申请位置权限，用于为您提供应用内所需的功能。\n" +
                    "4.第三方SDK收集个人信息详细情况如下：\n" +
                    "4.1产品：【个推SDK】\n" +
                    "收集类型：设备信息(IMEI/MEID/BSSID/SSID/Android_ID/IMSI/GUID/MAC地址)\n" +
                    "隐私政策链接:https://docs.getui.com/privacy/\n" +
                    "4.2产品：【腾讯Bugly】\n" +
                    "收集类型：设备信息(IMEI/MEID/Android_ID/IMSI/GUID/MAC地址)\n" +
                    "隐私政策链接:http://res.example/m/thirdserve/bugly.html/\n" +
                    "5.我们尊重您的选择权，您可以访问，修改，删除您的个人信息并管理您的授权，我们也为您提供注销，投诉渠道。");

            final RegisterAgreementSpan registerAgreementSpan = new RegisterAgreementSpan(this);
            final AgreementSpan agreementSpan = new AgreementSpan(this);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2778FF"));
            // The range comes from indexOf on the finished text and covers the whole six-character
            // 《用户协议》, book-title marks included. The literal must match the appended text exactly,
            // or indexOf returns -1 and setSpan rejects the range.
            builder.setSpan(colorSpan, builder.toString().indexOf("《用户协议》"), builder.toString().indexOf("《用户协议》") + "《用户协议》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The click span shares the exact range of the colour span above. Taps only reach it
            // because a LinkMovementMethod is set on the TextView further down.
            builder.setSpan(registerAgreementSpan, builder.toString().indexOf("《用户协议》"), builder.toString().indexOf("《用户协议》") + "《用户协议》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // 同一个 span 对象只能挂在一处，每段各用一个
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2778FF")), builder.toString().indexOf("《隐私政策》"), builder.toString().indexOf("《隐私政策》") + "《隐私政策》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // indexOf finds the first 《隐私政策》, the one in the opening sentence. The later
            // third-party lines say 隐私政策链接 without book-title marks, so they never match.
            builder.setSpan(agreementSpan, builder.toString().indexOf("《隐私政策》"), builder.toString().indexOf("《隐私政策》") + "《隐私政策》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // This range runs from the first "包括" in item 1 to the end of "麦克风权限" in item 2. It is
            // colour only, with no click handling.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2778FF")), builder.toString().indexOf("包括"), builder.toString().indexOf("麦克风权限") + "麦克风权限".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            // show() comes before the window is customised because the AlertDialog builds its own
            // layout when shown. Setting the content view earlier would be overwritten.
            dialog.show();

            Window window = dialog.getWindow();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Example: a display 1080 px wide gives a dialog 1026 px wide.
            layoutParams.width = (int) (defaultDisplay.getWidth() * 0.95); // 设置宽度
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            // Back and outside taps cannot dismiss the dialog, so the user must press one of its
            // two buttons.
            dialog.setCancelable(false);
            dialog.getWindow().setContentView(R.layout.agreement_hint_dialog);
            TextView tvHintTitle = dialog.getWindow().findViewById(R.id.tv_title);
            TextView tvHintContent = dialog.getWindow().findViewById(R.id.tv_message);
            tvHintTitle.setText("个人信息保护提示");
            // Without this movement method, the click spans attached above would not react to taps
            // inside the TextView.
            tvHintContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvHintContent.setText(builder);
            // Both listeners receive the activity and the dialog. Whatever follows consent or
            // refusal lives in those classes.
            dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new AgreementDismissListener(this, dialog));
            dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new AgreementHintDialogListener(this, dialog));
        } else {
            // Returning users never need the button, because the same sequence as its click runs
            // automatically here.
            beginButton.setVisibility(View.GONE);
            saveAgreementAndInit();
            // The 300 ms delay runs on a Handler tied to the main thread's looper.
            new Handler().postDelayed(new OpenWebViewTask(this), 300);

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_begin:
                // Same sequence as the returning-user branch in onCreate, so the flag is saved
                // before the delayed task starts.
                saveAgreementAndInit();
                new Handler().postDelayed(new OpenWebViewTask(this), 300);
                break;
            default:
                break;
        }
    }

    /**
     * 保存第一次进入软件的标识，并且初始化SDK
     */
    public final void saveAgreementAndInit() {
        // commit() writes synchronously, so the false flag is stored before initSDK runs and
        // before any delayed task executes. Its boolean result is ignored.
        SharedPreferences sharedPreferences = getSharedPreferences("YXD_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("FirstMarkWithAgreement", false);
        editor.commit();

        // The SDK is initialised on every call, which includes every later launch through
        // onCreate's else branch.
        AnySignApp.getInstance().initSDK();
    }
}
