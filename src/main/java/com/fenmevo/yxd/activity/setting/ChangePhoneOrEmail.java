/*
 * Runs a two-stage screen that moves the user's login account from the saved phone number or email
 * to a new one, with the boolean intent extra "change_type" choosing email (true) or phone
 * (false). In stage one, a code is sent to the saved account and checked by verifiCheck. In stage
 * two, the new account is checked for an existing registration, a code is sent to it, and
 * commitInfo submits it. After a successful submit, getAuthInfo reloads the user record and closes
 * the screen. Every request is a JSON object with "method" and "req", encoded whole by Xmlread and
 * posted to BaseData.BASE_URL. Each response is judged by its "status" string.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.InfoCheckUtil;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import com.fenmevo.yxd.tools.UpdateCountTime;
import com.fenmevo.yxd.view.ClearEditText;
import app.listener.HttpCallback;
import azt.com.tools.gsonUtil;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ChangePhoneOrEmail extends BaseActivity implements View.OnClickListener {
    /**
     * Decides the labels, which existence check and send method run for the new account, and the
     * codeType sent to checkValideCode (6 for email, 5 for phone).
     */
    private boolean type;   //true 为更换邮箱  false为更换手机号码
    private TextView oldCedit;
    private ClearEditText newCedit, verifiCedit;
    private TextView getVerifiTv, oldTv, newTv;
    private Button nextBtn, saveBtn;
    private LinearLayout oldLin, newLin, verifiLin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_email);
        // When the extra is absent the default false puts the screen in phone mode.
        type = getIntent().getBooleanExtra("change_type", false);
        initView();
        initData();
    }

    public void initData() {
        if (type == true) {
            setTitleBar("修改邮箱地址", R.drawable.yqt_back_arrow, 0);
            setTitleTexts("", "");
            oldTv.setText("原邮箱地址");
            newTv.setText("新邮箱地址");
            newCedit.setHint("请输入新邮箱地址");
        } else {
            setTitleBar("修改手机号", R.drawable.yqt_back_arrow, 0);
            setTitleTexts("", "");
            oldTv.setText("原手机号");
            newTv.setText("新手机号");
            newCedit.setHint("请输入新手机号码");

        }
        // The saved login name is stored encoded, so it is decoded before display. This old
        // account is where stage-one codes are sent and what verifiCheck checks.
        String loginName = Xmlread.getFromBASE64StringUtf(SharedPreferencesTools.getsaveLoginnameinfo(this));
        oldCedit.setText(loginName);
        // Hiding the new-account row and the save button starts stage one. onClick later reads
        // saveBtn visibility to tell which stage is active.
        newLin.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
    }

    public void initView() {
        oldLin = findTypedView(R.id.change_old_info_lin);
        newLin = findTypedView(R.id.change_new_info_lin);
        verifiLin = findTypedView(R.id.change_verifi_Lin);
        oldCedit = findTypedView(R.id.change_old_info_edit);
        newCedit = findTypedView(R.id.change_new_info_edit);
        verifiCedit = findTypedView(R.id.change_info_verifi_edit);
        oldTv = findTypedView(R.id.change_old_info_tv);
        newTv = findTypedView(R.id.change_new_info_tv);
        getVerifiTv = findTypedView(R.id.change_info_verifi_tv_btn);
        nextBtn = findTypedView(R.id.change_next_btn);
        saveBtn = findTypedView(R.id.change_save_btn);
        getVerifiTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // All three fields are read and trimmed on every click, so input of only spaces counts as
        // empty.
        String oldStr = oldCedit.getText().toString().trim();
        String newStr = newCedit.getText().toString().trim();
        String verifiStr = verifiCedit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.change_info_verifi_tv_btn:   //获取验证码
                if (BtnClikTimeUtil.isFastClick()) {
                    // saveBtn becomes visible only after verifiCheck succeeds, so here a visible
                    // button means stage two and the code goes to the new account.
                    if (saveBtn.getVisibility() == View.VISIBLE) {   //新账号获取验证码
                        if (newStr.isEmpty()) {
                            if (type == true) {
                                ToastTool.showToast(this, "新邮箱不能为空");
                            } else {
                                ToastTool.showToast(this, "新手机号不能为空");
                            }
                            return;
                        } else {
                            // The new account's format is not checked here, only on save. Email
                            // goes through checkorgname and phone through accountCheck, and each
                            // sends a code only when the server answers 0003.
                            if (type == true) {     //为更换邮箱
                                checkorgname(newStr);
                            } else {                //为更换手机号码
                                accountCheck(newStr);
                            }
                        }

                    } else {     //旧账号获取验证码
                        // In stage one the code goes to the account shown in oldCedit, by email or
                        // by SMS depending on type.
                        if (type == true) {
                            getEmailVerifi(oldStr);
                        } else {
                            getVerifi(oldStr);
                        }
                    }
                }
                break;
            case R.id.change_next_btn:         //验证旧账号
                // This button uses the isFastClick overload that takes 1000, while the other two
                // buttons use the no-argument form.
                if (BtnClikTimeUtil.isFastClick(1000)) {
                    if (verifiStr.isEmpty()) {
                        ToastTool.showToast(this, "验证码不能为空");
                        return;
                    } else {
                        verifiCheck(oldCedit.getText().toString().trim(), verifiStr);
                    }
                }
                break;

            case R.id.change_save_btn:     //提交新账号信息
                if (BtnClikTimeUtil.isFastClick()) {
                    if (newStr.isEmpty()) {
                        if (type == true) {
                            ToastTool.showToast(this, "新邮箱不能为空");
                        } else {
                            ToastTool.showToast(this, "新手机号不能为空");
                        }
                    } else if (verifiStr.isEmpty()) {
                        ToastTool.showToast(this, "验证码不能为空");
                    } else {
                        if (type == true) {   //更换绑定邮箱
                            // Both the emptiness checks and the format check must pass before
                            // commitInfo runs, and each failure shows its own toast instead.
                            if (InfoCheckUtil.emailValidation(newStr)) {
                                commitInfo(newStr, verifiStr);
                            } else {
                                ToastTool.showToast(this, "企业邮箱格式不正确");
                            }
                        } else {              //更换绑定手机
                            if (InfoCheckUtil.isMobileNO(newStr)) {
                                commitInfo(newStr, verifiStr);
                            } else {
                                ToastTool.showToast(this, "手机号码格式不正确");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the countdown started on getVerifiTv after the last successful code send. A later send
     * replaces it, and verifiCheck stops it when stage one ends.
     */
    UpdateCountTime updateCountTime;

    //1.获取手机验证码
    private void getVerifi(String mobile) {

        // Builds {"method":"sendSMS","req":{"loginName":encoded mobile,"codeType":"5"}}, which
        // matches the codeType verifiCheck uses in phone mode. On status 0000 it starts the
        // countdown; on any other status it shows the server's msg. It is used for both the old
        // and the new phone number.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject req = new JSONObject();
            jsonObject.put("method", "sendSMS");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(mobile));
            req.put("codeType", "5");
            jsonObject.put("req", req);
            new HttpSender(BaseData.BASE_URL, "修改手机获取验证码", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new HttpCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject js = new JSONObject(result);
                        String status = js.get("status").toString();
                        if (status.equals("0000")) {
                            ToastTool.showToast(ChangePhoneOrEmail.this, "已发送验证码");
                            updateCountTime = new UpdateCountTime(ChangePhoneOrEmail.this, getVerifiTv);
                            updateCountTime.startTime();
                        } else {
                            String msg = js.getString("msg");
                            ToastTool.showToast(ChangePhoneOrEmail.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished(String finish) {

                }
            }).send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //1.获取邮箱验证码
    private void getEmailVerifi(String address) {

        // Works like getVerifi but calls sendEmailValicode and sends no codeType. It is reached
        // directly in stage one and through checkorgname in stage two.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject req = new JSONObject();
            jsonObject.put("method", "sendEmailValicode");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(address));
            jsonObject.put("req", req);
            new HttpSender(BaseData.BASE_URL, "邮箱获取验证码", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new HttpCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject js = new JSONObject(result);
                        String status = js.get("status").toString();
                        if (status.equals("0000")) {
                            ToastTool.showToast(ChangePhoneOrEmail.this, "已发送验证码");
                            updateCountTime = new UpdateCountTime(ChangePhoneOrEmail.this, getVerifiTv);
                            updateCountTime.startTime();
                        } else {
                            String msg = js.getString("msg");
                            ToastTool.showToast(ChangePhoneOrEmail.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished(String finish) {

                }
            }).send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //2.校验验证码接口
    private void verifiCheck(String account, String code) {

        // Checks only the old account's code: onClick passes oldCedit's text as the account. A
        // wrong code leaves the screen in stage one and shows the server's msg.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject req = new JSONObject();
            jsonObject.put("method", "checkValideCode");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(account));
            req.put("valideCode", code);    //验证码
            if (type == true) {                                    //type为true时候为更换绑定的邮箱
                req.put("codeType", "6");
            } else {            //更换绑定的手机号  ，手机验证码的类型为5
                req.put("codeType", "5");
            }

            jsonObject.put("req", req);
            new HttpSender(BaseData.BASE_URL, "修改登录账号校验验证码", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject js = new JSONObject(result);
                        String status = js.get("status").toString();
                        if (status.equals("0000")) {    //校验成功具体逻辑
                            // On success the screen switches to stage two: the old row hides, the
                            // new row shows, and nextBtn is swapped for saveBtn. The old account's
                            // countdown is stopped and the code field is cleared, so the user has
                            // to enter the code sent to the new account.
                            oldLin.setVisibility(View.GONE);
                            newLin.setVisibility(View.VISIBLE);
                            nextBtn.setVisibility(View.GONE);
                            saveBtn.setVisibility(View.VISIBLE);
                            // updateCountTime is set only if a send succeeded on this screen.
                            if (updateCountTime != null) {
                                updateCountTime.setStopTime(true);
                            }
                            verifiCedit.setText("");
                        } else {
                            String msg = js.getString("msg");
                            ToastTool.showToast(ChangePhoneOrEmail.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished(String finish) {

                }
            }).send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //3.企业名称检测
    private void checkorgname(final String name) {
        // Checks the new email with checkOfficeName, sent under the key officeName. The name is
        // final because the callback passes it on to getEmailVerifi.
        JSONObject jsonObject = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            jsonObject.put("method", "checkOfficeName");
            req.put("officeName", Xmlread.getFromBASE64ByteEncode(name));
            jsonObject.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(BaseData.BASE_URL, "企业名称重名检测", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    org.json.JSONObject js = new org.json.JSONObject(result);
                    String status = js.getString("status");
                    // Status 0003 sends the code to the new address, and 0002 is reported as an
                    // account that already exists. Any other status falls through to the server's
                    // msg.
                    if (status.equals("0003")) {      //成功后发送邮箱验证码
                        getEmailVerifi(name);
                        return;
                    } else if (status.equals("0002")) {
                        ToastTool.showToast(ChangePhoneOrEmail.this, "该账号已存在");
                        return;
                    }
                    String msg = js.getString("msg");
                    ToastTool.showToast(ChangePhoneOrEmail.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String finish) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    //5.用户账号检测
    public void accountCheck(final String account) {
        // Works like checkorgname for phone mode: checkLoginName is asked about the new number,
        // and on 0003 getVerifi sends an SMS to it.
        JSONObject jsonObject = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            jsonObject.put("method", "checkLoginName");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(account));
            jsonObject.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpSender(BaseData.BASE_URL, "账号重名检测", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    org.json.JSONObject js = new org.json.JSONObject(result);
                    String status = js.getString("status");
                    if (status.equals("0003")) {                     //如果没有该手机号
                        getVerifi(account);                          //获取手机验证码
                        return;
                    } else if (status.equals("0002")) {
                        ToastTool.showToast(ChangePhoneOrEmail.this, "该账号已存在");
                        return;
                    }
                    String msg = js.getString("msg");
                    ToastTool.showToast(ChangePhoneOrEmail.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String finish) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    //6.提交新账号信息
    public void commitInfo(final String account, String verifiCode) {
        JSONObject jsonObject = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            // Token and new account are encrypted with AES.jiami, while userId and the code go as
            // plain strings. The whole JSON is then encoded like every other request.
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(this);

            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "modifyEmailOrPhone");
            jsonObject.put("userId", userId);

            req.put("newAccount", AES.jiami(account));
            req.put("verificationCode", verifiCode);
            jsonObject.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpSender(BaseData.BASE_URL, "提交修改账号信息", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    org.json.JSONObject js = new org.json.JSONObject(result);
                    // Only status 0000 updates local state: the new login name is saved in the
                    // same encoded form that initData decodes. Closing the screen is left to
                    // getAuthInfo.
                    if (js.getString("status").equals("0000")) {
                        SharedPreferencesTools.saveLoginnameinfo(ChangePhoneOrEmail.this, Xmlread.getFromBASE64ByteEncode(account));
                        getAuthInfo(ChangePhoneOrEmail.this, "账号修改成功");
                    } else {
                        String msg = js.getString("msg");
                        ToastTool.showToast(ChangePhoneOrEmail.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String finish) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Reads the user record again (getUserAuditState) and stores it as the login info, so the
     * changed account shows on the other screens; then shows msg and closes this screen.
     */
    private void getAuthInfo(final Context context, final String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AES.jiami(SharedPreferencesTools.getToken(context)));
            jsonObject.put("method", "getUserAuditState");
            jsonObject.put("userId", SharedPreferencesTools.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(BaseData.BASE_URL, "我的界面", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), context, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                // Only status 0000 saves the record and closes the screen, and status 9999 passes
                // control to getrelogin. Any other status shows the server's msg and leaves the
                // screen open, even though commitInfo has already saved the new login name.
                if ("0000".equals(backDate.getStatus())) {
                    SharedPreferencesTools.saveLogininfo(context, backDate.getData().toString());
                    ToastTool.showToast(context, msg);
                    finish();
                } else if ("9999".equals(backDate.getStatus())) {
                    getrelogin(context);
                } else {
                    ToastTool.showToast(context, backDate.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String finish) {

            }
        }).send(HttpSender.HttpMode.Post);
    }
}
