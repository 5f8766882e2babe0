/*
 * Runs the account-cancellation screen: the user asks for an SMS code and then submits the phone
 * number with that code. The code button validates the number and calls getVerifi, which posts a
 * sendSMS request and, on success, starts a countdown on that button. The submit button runs
 * infoPersonCheck and compares the number with the decoded saved login name. It then calls
 * verifiCheck, which posts checkValideCode, and a "0000" status there leads to accountOut.
 * accountOut posts accountCancellation with the processed token, clears the gesture hash and the
 * user, and opens LoginActivity. Each request is a JSON object with "method" and "req" keys,
 * serialized and passed through Xmlread.getFromBASE64ByteEncode before HttpSender posts it to
 * BaseData.BASE_URL.
 */
package com.fenmevo.yxd.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.LoginActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.InfoCheckUtil;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import com.fenmevo.yxd.tools.UpdateCountTime;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.ClearEditText;
import app.listener.HttpCallback;
import com.fenmevo.yxd.yxd_interface.OnMultiClickListener;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 注销账号界面
 */
public class YZMActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The code-request button; getVerifi also hands it to UpdateCountTime so the countdown runs on
     * this view.
     */
    private TextView getcodeBtn;
    /**
     * The phone field is prefilled from the stored "username" value and stays editable, but the
     * number submitted must match the saved login name, the account that is cancelled.
     */
    private ClearEditText register_phone_edittext;//手机号
    private ClearEditText register_code_edittext;//验证码
    private Button commitRegister;
    /**
     * Read once in initView only to prefill the phone field; the ownership check on submit reads
     * the saved login name instead.
     */
    private String userName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yzm_activity);
        // initView looks up views from yzm_activity, so it has to run after setContentView.
        initView();
    }

    public void initView() {
        setTitleBar("注销账号",R.drawable.yqt_back_arrow,0);
        commitRegister = findTypedView(R.id.register_btn);
        getcodeBtn = findTypedView(R.id.register_code_text_btn);
        getcodeBtn.setOnClickListener(this);
        register_phone_edittext = findTypedView(R.id.register_phone_edittext);
        register_code_edittext = findTypedView(R.id.register_code_edittext);
        userName = SharedPreferencesTools.getValue(this,"username");
        register_phone_edittext.setText(userName);
        commitRegister.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Both inputs are trimmed, so surrounding spaces never reach the checks or the
                // request.
                String phoneNum =  register_phone_edittext.getText()
                        .toString().trim();
                String vireficodeStr = register_code_edittext.getText()
                        .toString().trim();
                // The checks must pass before the code is submitted. The account is cancelled
                // only after the server accepts the code.
                if (infoPersonCheck(phoneNum,vireficodeStr)){
                    // The stored login name is run through Xmlread.getFromBASE64StringUtf before
                    // the comparison, so the typed number is matched against its decoded form; on
                    // a mismatch nothing is sent.
                    if (!phoneNum.equals(Xmlread.getFromBASE64StringUtf(SharedPreferencesTools.getsaveLoginnameinfo(YZMActivity.this)))) {
                        ToastTool.showToast(YZMActivity.this, "手机号码输入有误");
                        return;
                    }
                    verifiCheck(phoneNum,vireficodeStr);
                }
            }
        });

    }

    /**
     * Only the code button is handled; clicks from any other view id fall through the switch and
     * do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_code_text_btn:
                String phoneID = register_phone_edittext.getText().toString().trim();
                // The text is already trimmed, so a field holding only spaces counts as empty
                // here.
                if (phoneID.isEmpty()||phoneID.equals("")) {
                    ToastTool.showToast(YZMActivity.this, "手机号码不能为空");
                } else {
                    // The SMS request needs only a number that InfoCheckUtil accepts; the match
                    // against the saved login name is checked at submit time.
                    if (InfoCheckUtil.isMobileNO(phoneID)) {
                        // Re-reads and trims the field, giving the same value as phoneID.
                        getVerifi(register_phone_edittext.getText().toString().trim());
                    } else {
                        ToastTool.showToast(YZMActivity.this, "手机号码有误");
                    }
                }
                break;
        }

    }

    /**
     * 校验验证码，通过后注销账号
     */
    private void verifiCheck(String mobile,String code) {
        // Builds {"method":"checkValideCode","req":{loginName, valideCode, codeType:"1"}}, using
        // the same codeType as the sendSMS request in getVerifi.
        try {
            JSONObject request = new JSONObject();
            JSONObject req = new JSONObject();
            request.put("method", "checkValideCode"); //接口名称
            // The mobile number is encoded on its own here, and the whole request string is
            // encoded again when the sender is built.
            req.put("loginName",Xmlread.getFromBASE64ByteEncode(mobile));     //登录名称，也可以是手机号
            req.put("valideCode",code);                  //验证码
            req.put("codeType","1");
            request.put("req", req);

            HttpSender sender = new HttpSender(BaseData.BASE_URL, "注销账号",
                    Xmlread.getFromBASE64ByteEncode(request.toString()),
                    YZMActivity.this, new HttpCallback() {
                // onFinished, onError and onCancelled are empty, so a network failure or a
                // cancellation shows nothing; only onSuccess reacts.
                @Override
                public void onFinished(String result) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // get returns an Object, so this matches only when status is the JSON
                        // string "0000"; a missing status throws JSONException, which the catch
                        // below reports as "访问异常".
                        if (response.get("status").equals("0000")) {
                             // A successful check does not cancel the account by itself;
                             // accountOut sends a second request that does.
                             accountOut();
                        } else {
                            ToastTool.showToast(YZMActivity.this, response.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(YZMActivity.this, "访问异常");
                    }
                }
            });
            // send starts the post; the callback above runs once a response arrives.
            sender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastTool.showToast(YZMActivity.this, "访问异常");
        }
    }

    /**
     * 验证码获取
     */
    private UpdateCountTime updateCountTime;

    /**
     * Posts sendSMS with the encoded login name and codeType "1" but no code.
     */
    private void getVerifi(String mobile) {
        try {
            JSONObject request = new JSONObject();
            JSONObject req = new JSONObject();
            request.put("method", "sendSMS"); //接口名称
            req.put("loginName",Xmlread.getFromBASE64ByteEncode(mobile));     //登录名称，也可以是手机号
           req.put("codeType","1");
            request.put("req", req);

            HttpSender sender = new HttpSender(BaseData.BASE_URL, "注销-发送验证码",
                    Xmlread.getFromBASE64ByteEncode(request.toString()),
                    YZMActivity.this, new HttpCallback() {
                @Override
                public void onFinished(String result) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.get("status").equals("0000")) {
                            // Each successful send creates a new UpdateCountTime and stores it in
                            // the field, so onStop reaches the most recent countdown.
                            ToastTool.showToast(YZMActivity.this, "已发送验证码");
                            //启动短信倒计时
                            updateCountTime = new UpdateCountTime(YZMActivity.this, getcodeBtn);
                            updateCountTime.startTime();
                        } else {
                            ToastTool.showToast(YZMActivity.this, response.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(YZMActivity.this, "访问异常");
                    }
                }
            });
            sender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            ToastTool.showToast(YZMActivity.this, "访问异常");
            e.printStackTrace();
        }
    }


    /**
     * 校验输入的手机号和验证码
     */
    private Boolean infoPersonCheck(String phoneNum, String vireCode) {
        // Checks run in this order: empty phone, StringUtil.isPhoneNumber, empty code,
        // InfoCheckUtil.isMobileNO. The first failure shows its own toast and returns false.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastTool.showToast(this, "手机号码不能为空");
            return false;
        } else if (!StringUtil.isPhoneNumber(phoneNum)) {
            ToastTool.showToast(this, "请输入正确的手机号");
            return false;
        } else if (TextUtils.isEmpty(vireCode)) {
            ToastTool.showToast(this, "验证码不能为空");
            return false;
        } else {
            // The number has to pass both StringUtil.isPhoneNumber and InfoCheckUtil.isMobileNO to
            // return true.
            if (InfoCheckUtil.isMobileNO(phoneNum)) {
                return true;
            } else {
                ToastTool.showToast(this, "手机号码输入有误");
                return false;
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The field stays null until a sendSMS request has succeeded, so there may be no countdown
        // to stop.
        if (updateCountTime != null) {
            // Passes true to setStopTime on the countdown that getVerifi started.
            updateCountTime.setStopTime(true);
        }
    }
    /**
     * 注销
     */
    private void accountOut() {
        // The saved login name is sent as stored, trimmed but not encoded again, unlike
        // verifiCheck, which encodes the typed phone number.
        String loginName = SharedPreferencesTools.getsaveLoginnameinfo(this).trim();//登录帐号
        String TOKEN = SharedPreferencesTools.getToken(this);
        JSONObject request = new JSONObject();
        JSONObject loginReq = new JSONObject();
        try {
            // The stored token is passed through AES.jiami and placed at the top level of the
            // request, beside "method", not inside "req".
            request.put("token", AES.jiami(TOKEN));
            request.put("method", "accountCancellation");
            loginReq.put("loginName",loginName);

            request.put("req", loginReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender(BaseData.BASE_URL, "注销账号", Xmlread.getFromBASE64ByteEncode(request.toString()),
                this,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // This response is mapped with gsonUtil into BackDate rather than read as
                        // a JSONObject; status and msg come from that bean.
                        BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                        String msg = backDate.getMsg();//返回的状态说明
                        String status = backDate.getStatus();//返回状态（码）
                        if (status.equals("0000")) {
                            ToastTool.showLongToast(YZMActivity.this, "注销成功");
                            //清除手势密码的缓存
                            SharedPreferencesTools.saveGesturesMd5(YZMActivity.this, "");
                            Intent intent = new Intent();
                            //清空所有的界面
                            intent.setClass(YZMActivity.this, LoginActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP makes an existing LoginActivity in the task
                            // come forward with the activities above it closed;
                            // AnySignApp.finishAllActivity then runs its own cleanup.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            AnySignApp.getInstance().clearUser();


                            AnySignApp.getInstance().finishAllActivity();
                            finish();
                        } else {
                            ToastTool.showLongToast(YZMActivity.this, msg);
                        }
                    }

                    @Override
                    public void onFinished(String result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
        sender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 确认注销对话框
     */
    private void showDialog1() {

        // Builds and shows a confirmation dialog; "确定" may call accountOut directly, with no code
        // check, and "取消" only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")//设置对话框标题

                .setIcon(R.mipmap.ic_launcher)//设置对话框icon

                .setMessage("您确定注销该账号吗？")//设置显示的内容

                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        // accountOut runs only when BtnClikTimeUtil.isFastClick() returns true.
                        if (BtnClikTimeUtil.isFastClick()) {
                            accountOut();
                        }
                    }
                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮

                    @Override

                    public void onClick(DialogInterface dialog, int which) {//响应事件

                        dialog.dismiss();

                    }

                }).show();//显示此对话框

    }


}
