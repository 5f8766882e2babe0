/*
 * Lets the user set, change or reset a six-character signing password. onCreate binds the views
 * and calls initPasswordState, which reads the stored login info and the intent's findSignPs and
 * reset flags to choose a mode and show or hide the old-password row. onClick validates the three
 * fields and acts by mode. It posts the AES-encrypted password to /seal/setSignPwd or
 * /seal/modifySignPwd through HttpManager, or it calls resetSignPassword, which sends a
 * method-based request through HttpSender. refreshLoginInfo re-fetches the user record and hands
 * it to LoginCallback.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.HttpManager;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.view.ClearEditText;
import com.google.gson.Gson;

import app.helper.DownloadUtils;
import app.helper.GsonHelper2;
import app.listener.HttpCallback;
import com.fenmevo.yxd.data.BaseData;
import app.ui.setting.LoginCallback;
import app.ui.setting.SignPasswordSetCallback;
import app.util.AppUtils;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.xutils.common.Callback;

public class ChangeSignPasswordActivity extends BaseActivity implements View.OnClickListener{
    public static final int    defaultCode = 0;
    /**
     * Set by initPasswordState: true when no old password is needed (set or reset), false when
     * changing an existing one.
     */
    public              Boolean settingNewPassword;
    public LoginSuccessInfo loginInfo;
    /**
     * Mirrors the intent's findSignPs extra; in set mode it routes saving to resetSignPassword
     * instead of the setSignPwd endpoint.
     */
    public boolean findSignPwd =false;
    public LinearLayout oldPasswordLayout;
    public TextView forgetPasswordText;
    /**
     * From the intent's reset extra; it only changes the title, and only in findSignPwd mode.
     */
    public boolean resetMode;
    public ClearEditText oldPassword;
    public ClearEditText newPassword;
    public TextView newPasswordLabel;
    public ClearEditText confirmPassword;
    public Button saveButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.change_sign_password_activity);
        this.oldPasswordLayout = this.findTypedView(R.id.change_sign_Relat_ps_old);
        this.oldPassword = this.findTypedView(R.id.change_sign_ps_old);
        this.newPassword = this.findTypedView(R.id.change_sign_ps_new);
        this.confirmPassword = this.findTypedView(R.id.change_sign_ps_new_true);
        this.saveButton = this.findTypedView(R.id.change_password_sign_button_save);
        this.newPasswordLabel = this.findTypedView(R.id.change_sign_tv_ps_new);
        this.forgetPasswordText = this.findTypedView(R.id.change_password_sign_forget_tv);
        this.saveButton.setOnClickListener(this);
        this.forgetPasswordText.setOnClickListener(this);
        this.initPasswordState();
    }

    /**
     * Chooses the screen mode in priority order: the findSignPs extra first, then the stored
     * haveSignPwd flag. For example, findSignPs=true with reset=true gives the title 重置签章密码 and
     * hides the old-password row. findSignPs=false with haveSignPwd "1" shows the row and uses the
     * title 修改签章密码. A value of "0" gives plain set mode.
     */
    public final void initPasswordState() {
        String loginInfos = SharedPreferencesTools.getsaveLogininfo(ChangeSignPasswordActivity.this);
        // Parses the login record saved by SharedPreferencesTools; its getHaveSignPwd value drives
        // the branches below.
        this.loginInfo = GsonHelper2.GsonHolder.INSTANCE.fromJson(loginInfos, LoginSuccessInfo.class);
        Intent source = this.getIntent();
        this.findSignPwd = source.getBooleanExtra("findSignPs", false);
        this.resetMode = source.getBooleanExtra("reset",false);
        String title;
        if (this.findSignPwd) {
            this.settingNewPassword = true;
            this.oldPasswordLayout.setVisibility(View.GONE);
            if (this.resetMode){
                title = "重置签章密码";
            }else{
                title = "设置签章密码";
            }
            this.setTitleBar(title, R.drawable.yqt_back_arrow, 0);
            this.setTitleTexts("", "");
            // The assignment only supplies the label text; title has already been used for the
            // title bar.
            this.newPasswordLabel.setText(title = "设置密码");
        } else if (!this.loginInfo.getHaveSignPwd().equals("0") ) {
            if (this.loginInfo.getHaveSignPwd().equals("1")) {
                this.settingNewPassword = false;
                this.oldPasswordLayout.setVisibility(View.VISIBLE);
                this.setTitleBar("修改签章密码", R.drawable.yqt_back_arrow, 0);
                this.setTitleTexts("", "");
                this.newPasswordLabel.setText("新密码");
            }
        } else {
            this.settingNewPassword = true;
            this.oldPasswordLayout.setVisibility(View.GONE);
            this.setTitleBar("设置签章密码", R.drawable.yqt_back_arrow, 0);
            this.setTitleTexts("", "");
            this.newPasswordLabel.setText("设置密码");
        }

    }

    @Override
    public void onClick(View view) {
        // Reacts only to the save button, and only when BtnClikTimeUtil.isFastClick() returns
        // true.
        if (view.getId() == R.id.change_password_sign_button_save) {
            if (BtnClikTimeUtil.isFastClick()) {

                // Checks run in a fixed order and stop at the first failure, so a failing input
                // shows exactly one toast. For example, new "123456" with confirmation "12345"
                // shows only the mismatch message.
                boolean checks = true;
                String password = this.oldPassword.getText().toString().trim();
                String newPs = this.newPassword.getText().toString().trim();
                String ConfPs = this.confirmPassword.getText().toString().trim();
                String msg = null;

                // The old password is required only in change mode.
                if (password.isEmpty() && !this.settingNewPassword) {
                    checks = false;
                    msg = "原始密码不能为空";
                    AppUtils.showCenterToast(ChangeSignPasswordActivity.this, msg);
                }

                if (checks) {
                    if (newPs.isEmpty()) {
                        checks = false;
                        msg = "修改密码不能为空";
                        AppUtils.showCenterToast(ChangeSignPasswordActivity.this, msg);
                    } else if (ConfPs.isEmpty()) {
                        checks = false;
                        msg = "确认密码不能为空";
                        AppUtils.showCenterToast(ChangeSignPasswordActivity.this, msg);
                    } else if (!newPs.equals(ConfPs)) {
                        checks = false;
                        msg = "设置密码与确认密码需一致";
                        AppUtils.showCenterToast(ChangeSignPasswordActivity.this, msg);
                    } else if (newPs.length() != 6) {
                        checks = false;
                        msg = "请设置6位纯数字签章密码";
                        AppUtils.showCenterToast(ChangeSignPasswordActivity.this, msg);
                    } else if (newPs.equals(password)) {
                        checks = false;
                        msg = "修改密码与原始密码一致";
                        AppUtils.showCenterToast(ChangeSignPasswordActivity.this, msg);
                    }
                }

                if (checks) {
                    if (this.settingNewPassword) {
                        if (findSignPwd){
                            // confirmPassword is used as the value; after the checks above it
                            // equals newPassword.
                            String pwd = this.confirmPassword.getText().toString().trim();
                            resetSignPassword(pwd);
                        }else {
                            String pwd = this.confirmPassword.getText().toString().trim();
                            JSONObject params = HttpManager.getJSONOBject();
                            // Both fields carry the same encrypted value, and the sign is computed
                            // from params after both are added.
                            params.put("signPwd", AES.jiami(pwd));
                            params.put("confirmPwd", AES.jiami(pwd));
                            params.put("sign", DownloadUtils.createSign(params));
                            String url = BaseData.openApiUrl + "/seal/setSignPwd";
                            // SignPasswordSetCallback receives this activity to handle the result.
                            HttpManager.requestJSON(ChangeSignPasswordActivity.this, url, "设置签章密码", params, new SignPasswordSetCallback(ChangeSignPasswordActivity.this));
                        }
                    } else {
                        String oldPd = this.oldPassword.getText().toString().trim();
                        String newPd = this.confirmPassword.getText().toString().trim();

                        JSONObject params = HttpManager.getJSONOBject();
                        // Change mode sends the new and old passwords, each encrypted, then the
                        // sign computed over those params.
                        params.put("signPwd", AES.jiami(newPd));
                        params.put("oldSignPwd",AES.jiami(oldPd));
                        params.put("sign",  DownloadUtils.createSign(params));
                        String url = BaseData.openApiUrl + "/seal/modifySignPwd";
                        HttpManager.requestJSON(ChangeSignPasswordActivity.this, url, "修改签章密码", params, new SignPasswordSetCallback(ChangeSignPasswordActivity.this));
                    }

                }
            }

        }
    }

    /**
     * 重新获取用户审核状态: the user record it returns replaces the stored login info; with
     * closeAfter the screen closes once that is done.
     */
    public final void refreshLoginInfo(boolean closeAfter) {
        ChangeSignPasswordActivity activity = ChangeSignPasswordActivity.this;
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // added before it.
        org.json.JSONObject auditData = new org.json.JSONObject();
        try {
            String token = AppUtils.getToken(activity);
            String userId = AppUtils.getLoginName(activity);
            auditData.put("token", AES.jiami(token));
            auditData.put("method", "getUserAuditState");
            auditData.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is passed through Xmlread.getFromBASE64ByteEncode before being posted to
        // BASE_URL.
        new HttpSender(BaseData.BASE_URL, "我的界面", Xmlread.getFromBASE64ByteEncode(auditData.toString()), activity, new LoginCallback(activity, closeAfter))
                .sendRequest(HttpSender.HttpMode.Post);
    }

    /**
     * 重置签章密码
     */
    public final void resetSignPassword(String pwd){

        // Builds the envelope {token, method: resetSignPwd, userId, req: {newSignPwd}}, with token
        // and password AES-encrypted. Unlike set and modify, it goes through HttpSender to
        // BASE_URL rather than an openApiUrl endpoint.
        org.json.JSONObject  jsonData = new org.json.JSONObject();
        org.json.JSONObject param = new org.json.JSONObject();
        try {
            String token = AppUtils.getToken(this);
            String userId = AppUtils.getLoginName(this);

            jsonData.put("token", AES.jiami(token));
            jsonData.put("method", "resetSignPwd");
            jsonData.put("userId", userId);

            param.put("newSignPwd",AES.jiami(pwd));
            jsonData.put("req", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "重置签章密码", Xmlread.getFromBASE64ByteEncode(jsonData.toString()), this, new HttpCallback() {
            @Override
            public void onFinished(String s) {

            }

            @Override
            public void onSuccess(String response) {
                Gson gson = GsonHelper2.GsonHolder.INSTANCE.gson;
                // The response is parsed into BackDate, whose status selects the outcome.
                BackDate backDate = gson != null ? gson.fromJson(response, BackDate.class) : null;
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                // 0000 shows the success toast and calls initData. 1001 shows the server msg and
                // refreshes login info without closing the screen. 9999 calls initView. Any other
                // status shows msg.
                if ("0000".equals(status)) {
                    Toast.makeText(ChangeSignPasswordActivity.this, "签章密码重置成功", Toast.LENGTH_SHORT).show();
                    initData();
                }else if ("1001".equals(status)){
                    Toast.makeText(ChangeSignPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    refreshLoginInfo(false);
                }else if ("9999".equals(status)){
                    initView();
                } else {
                    Toast.makeText(ChangeSignPasswordActivity.this,msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or callback errors show the throwable's text in a toast.
                Toast.makeText(ChangeSignPasswordActivity.this, "onError-->" + ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

        // The request is sent only after the callback has been attached in the constructor.
        httpSender.sendRequest(HttpSender.HttpMode.Post);
    }
}
