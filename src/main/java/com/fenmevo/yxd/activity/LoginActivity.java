/*
 * Login screen that validates the phone and password, asks for storage permission and posts a
 * login request to BaseData.BASE_URL. On success it stores the returned token, user id and login
 * record. It then posts a second signed request to BaseData.getAuthLoginURL and opens MainActivity
 * only when that request answers code "200" with data. A saved gesture lock diverts onResume to
 * LockActivity, whose result code 1 repeats the login with the credentials saved by the last
 * manual login. The fields sender, loginname and loginPSWbase carry state from login into the
 * callbacks it starts.
 */
package com.fenmevo.yxd.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.homePage.MainActivity;
import com.fenmevo.yxd.activity.lock.LockActivity;
import com.fenmevo.yxd.activity.register.AgreementActivity;
import com.fenmevo.yxd.activity.register.RegiserAgreement;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.NewLoginBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.manage.NetWorkStateReceiver;
import com.fenmevo.yxd.manage.UpdateManager;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.SignUtil;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import com.fenmevo.yxd.tools.UpdateUtil;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.ClearEditText;
import app.listener.HttpCallback;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.security.SecureRandom;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import rx.functions.Action1;

/**
 * 登录界面
 */
@SuppressWarnings("ALL")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout otherRelat;
    private Button loginBtn;
    private ClearEditText login_account_edittext, login_password_edittext;
    private TextView find_pwd_tv, registerTv, agreementTv;
    /**
     * Read from the launching intent; toAuthOther starts its intent only while this is empty. The
     * success callbacks declare a local status that shadows this field.
     */
    public String status;
    private UpdateManager mUpdateManager;
    private CheckBox agreementCheck;
    private ImageView showpwd;
    /**
     * True while the password is hidden; each tap on the eye icon flips it and switches the input
     * type.
     */
    boolean flag = true;
    /**
     * Created once and reused. It is registered in every onResume and unregistered in every
     * onPause, so each registration is paired with one removal.
     */
    private NetWorkStateReceiver netWorkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yxd_login_activity);
        // Read once here, before initView, so later changes to the intent do not affect it.
        status = getIntent().getStringExtra("status");
        initView();
        checkAppVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkLock sets BaseData.isLoginToLock to true before opening LockActivity, so the resume
        // that follows the lock screen skips the check while the flag stays set.
        if (!BaseData.isLoginToLock) {
            checkLock();
        }
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    public void initView() {
        otherRelat = findTypedView(R.id.login_parent);
        loginBtn = findTypedView(R.id.login_btn);
        login_account_edittext = findTypedView(R.id.login_account_edittext);
        login_password_edittext = findTypedView(R.id.login_password_edittext);
        find_pwd_tv = findTypedView(R.id.find_pwd_tv);
        registerTv = findTypedView(R.id.register_tv);
        agreementTv = findTypedView(R.id.register_privacy_tv);
        agreementCheck = findTypedView(R.id.checkbox_agreement);
        showpwd = findTypedView(R.id.showpwd);
        // Prefills the account field with the name saved by the last manual login. login stores
        // that name after getFromBASE64ByteEncode, so it is shown through getFromBASE64StringUtf.
        if (!TextUtils.isEmpty(SharedPreferencesTools.getsaveLoginnameinfo(LoginActivity.this))) {
            login_account_edittext.setText(Xmlread.getFromBASE64StringUtf(SharedPreferencesTools.getsaveLoginnameinfo(LoginActivity.this)));
        }
        otherRelat.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        find_pwd_tv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        findTypedView(R.id.register_agreement_tv).setOnClickListener(this);

        showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    flag = false;
                    // Dropping the password variation shows the typed text. The selection is then
                    // set to the text length so the cursor stays after the last character once the
                    // input type changes.
                    login_password_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                    Editable editable = login_password_edittext.getText();
                    Selection.setSelection(editable, editable.length());
                    showpwd.setBackgroundResource(R.drawable.eye_code_select);

                } else {
                    flag = true;
                    login_password_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable = login_password_edittext.getText();
                    Selection.setSelection(editable, editable.length());
                    showpwd.setBackgroundResource(R.drawable.eye_code_default);
                }

            }
        });
    }

    @Override
    protected void onPause() {
        // Pairs with registerReceiver in onResume; unregisterReceiver throws for a receiver that
        // is not registered, so the two calls must stay in step.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }

    /**
     * Generic wrapper, so callers get the view as their field type without writing a cast; the
     * cast fails at assignment if the id belongs to another view type.
     */
    @Override
    public <T extends View> T findTypedView(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onClick(View view) {
        String loginName;
        String loginPassword;
        Intent intent = new Intent();

        switch (view.getId()) {

            case R.id.login_btn:
                if (!BtnClikTimeUtil.isFastClick()) return;
                if (agreementCheck.isChecked()) {
                    loginName = login_account_edittext.getText().toString().trim();
                    loginPassword = login_password_edittext.getText().toString().trim();
                    // Checks run in order: the agreement box, then both fields non-empty after
                    // trim, then StringUtil.isPhoneNumber on the account. For example, a ticked
                    // box with an empty password shows the empty-field toast and sends nothing.
                    // Only when all checks pass does toLogin(0) ask for permissions and log in.
                    if (!loginName.equals("") && !loginPassword.equals("")) {
                        if (!StringUtil.isPhoneNumber(loginName)) {
                            ToastTool.showToast(LoginActivity.this, "请输入已注册的手机号码");
                        } else {
                            toLogin(0);
                        }
                    } else {
                        ToastTool.showToast(LoginActivity.this, "账号或密码不能为空");
                    }
                } else {
                    ToastTool.showToast(LoginActivity.this, "请认真阅读并同意隐私政策");
                }
                break;
            case R.id.login_parent:
                // Tapping the background layout hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;

            case R.id.register_tv:
                // The intent names no screen, and starting one that nothing resolves throws, so
                // it is started only when an activity answers.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.register_privacy_tv:
                Intent privacyIntent = new Intent();
                privacyIntent.setClass(LoginActivity.this, AgreementActivity.class);
                startActivity(privacyIntent);
                break;
            // The privacy link builds a fresh intent, while this case reuses the shared one; both
            // name their screen with setClass.
            case R.id.register_agreement_tv:
                intent.setClass(LoginActivity.this, RegiserAgreement.class);
                startActivity(intent);
                break;
            case R.id.find_pwd_tv:
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
        }
    }

    public void checkAppVersion() {
        mUpdateManager = new UpdateManager(this);
        updateApp(UpdateUtil.getUpdateInfo(this));
    }

    /**
     * Reads the saved login record and acts only for user types 3 and 4 while status is empty. It
     * starts auIntent for audit state "0" or "2". auditstate.equals("0") needs a non-null audit
     * state, while "2".equals tolerates null.
     */
    public void toAuthOther() {
        if (!TextUtils.isEmpty(SharedPreferencesTools.getsaveLogininfo(LoginActivity.this))) {
            LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(SharedPreferencesTools.getsaveLogininfo(LoginActivity.this), LoginSuccessInfo.class);
            String auditstate = loginSuccessInfo.getAuditstate();
            Intent auIntent = new Intent();
            if (loginSuccessInfo.getUserType() == 2) {
            } else if ((loginSuccessInfo.getUserType() == 3 || loginSuccessInfo.getUserType() == 4)
                    && auIntent.resolveActivity(getPackageManager()) != null) {
                // auIntent names no screen, so it is started only when an activity answers.
                if (auditstate.equals("0") && StringUtil.isEmpty(status)) {
                    startActivity(auIntent);
                } else if ("2".equals(auditstate) && StringUtil.isEmpty(status)) {
                    startActivity(auIntent);
                }
            }
        }
    }

    /*
     * 验证登录用户名密码是否正确
     */
    private HttpSender sender;
    String loginname;

    /**
     * loginType 0 takes the name and password from the fields, saves the name after
     * getFromBASE64ByteEncode and the password after AES.jiami, then sends both. loginType 1 reads
     * those two saved values back, so it depends on an earlier type-0 login having stored them.
     * Any other type leaves username null.
     */
    private void login(final int loginType) {
        loginname = login_account_edittext.getText().toString().trim();
        String username = null;
        String password = null;
        if (loginType == 0) {
            password = login_password_edittext.getText().toString().trim();
            username = Xmlread.getFromBASE64ByteEncode(loginname);
            SharedPreferencesTools.saveLoginnameinfo(LoginActivity.this, username);
            // Kept in a field because the success callback passes it on to newLogin.
            loginPSWbase = AES.jiami(password);
            SharedPreferencesTools.saveLoginpwdinfo(LoginActivity.this, loginPSWbase);
        } else if (loginType == 1) {
            username = SharedPreferencesTools.getsaveLoginnameinfo(LoginActivity.this).trim();
            loginPSWbase = SharedPreferencesTools.getsaveLoginpwdinfo(LoginActivity.this).trim();

        }
        // The device id from BaseData.getMyUUID also goes through AES.jiami; registrationID is
        // sent empty and deviceType is fixed at "1".
        String uuid = AES.jiami(BaseData.getMyUUID());
        JSONObject mainJson = new JSONObject();
        JSONObject jsonObjectReq = new JSONObject();
        try {
            mainJson.put("method", "login");
            jsonObjectReq.put("loginName", username);
            jsonObjectReq.put("password", loginPSWbase);
            jsonObjectReq.put("uuid", uuid);
            jsonObjectReq.put("registrationID", "");
            jsonObjectReq.put("deviceType", "1");
            mainJson.put("req", jsonObjectReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the whole JSON text after getFromBASE64ByteEncode. sender is a field and is
        // replaced by the request that newLogin builds.
        sender = new HttpSender(BaseData.BASE_URL, "登录", Xmlread.getFromBASE64ByteEncode(mainJson.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                // On "0000" the data object is turned back into JSON text, parsed as
                // LoginSuccessInfo and stored. That covers the token, the user id and the raw JSON
                // read by screens such as the company profile. The second request then runs, and
                // MainActivity opens only if it succeeds too.
                if (status.equals("0000")) {
                    String data = backDate.getData().toString();
                    LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                    SharedPreferencesTools.saveToken(LoginActivity.this, loginSuccessInfo.getToken());
                    SharedPreferencesTools.saveUserId(LoginActivity.this, loginSuccessInfo.getUserId());
                    SharedPreferencesTools.saveLogininfo(LoginActivity.this, data);
                    // loginname is the plain trimmed field text, not the encoded name saved
                    // earlier; for a lock-screen login it is whatever the prefilled account field
                    // holds.
                    SharedPreferencesTools.saveKey(LoginActivity.this, "username", loginname);
                    AnySignApp.getInstance().setAccountCancellation(loginSuccessInfo.getAccountCancellation());
                    AnySignApp.getInstance().setUserInfo(loginSuccessInfo);
                    // newLogin receives the plain account and the password value after AES.jiami,
                    // not the raw password.
                    newLogin(loginname, loginPSWbase);
                } else {
                    // Focus moves to the background layout before the server message is shown.
                    otherRelat.requestFocus();
                    ToastTool.showLongToast(LoginActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Clears the certificate password, sets three logincome extras for MainActivity and marks
     * BaseData.isLogin. It then finishes, so pressing back on the main screen does not return
     * here.
     */
    private void gotoLogin() {
        Intent intent = new Intent(
                LoginActivity.this,
                MainActivity.class);
        SDKMobileSSLData.setCertPwd("");
        intent.putExtra("logincome", true);
        intent.putExtra("logincome_contact", true);
        intent.putExtra("logincome_my", true);
        BaseData.isLogin = true;
        startActivity(intent);
        finish();
    }

    /***
     * 调取三方 云人像授权接口
     * 登录验证
     */
    String loginPSWbase;

    private void newLogin(String loginName, String loginPSW) {
        // Copies the mobile-certificate account and password into the face-auth fields; appId
        // below is taken from the copied account.
        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
        BaseData.faceAuthPwd = BaseData.mobileCertPwd;
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        try {
            param.put("loginName", loginName);
            param.put("password", loginPSW);
            // nonce is a random integer from 0 to 999999 as text, and timestamp is in
            // milliseconds. SignUtil.getSign covers every parameter put before it, so sign must be
            // added last and any new parameter must go in before it.
            param.put("nonce", "" + new SecureRandom().nextInt(1000000));
            param.put("notifyUrl", BaseData.yunFaceUrl);
            param.put("timestamp", System.currentTimeMillis());
            param.put("appId", BaseData.faceAuthAccount);
            param.put("version", "1.0");
            String sign = SignUtil.getSign(param);
            param.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the first request, this body is the plain JSON text, and it is sent with
        // HttpMode.AZT.
        String data = param.toString();
        sender = new HttpSender(BaseData.getAuthLoginURL(), "授权登录", data, this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                NewLoginBean authLoginBean = gsonUtil.getInstance().json2Bean(result, NewLoginBean.class);
                // Success needs a non-null bean, code "200" and non-null data; getCode must be
                // non-null for equals. A null bean shows no message, while any other failure shows
                // the bean's message.
                if (authLoginBean != null && authLoginBean.getCode().equals("200") && authLoginBean.getData() != null) {
                    AnySignApp.getInstance().setUserBean(authLoginBean);
                    gotoLogin();
                } else {
                    otherRelat.requestFocus();
                    if (authLoginBean != null) {
                        ToastTool.showLongToast(LoginActivity.this, authLoginBean.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }
        });
        sender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * A non-empty stored gesture value means a lock is set. The lock screen is started for a
     * result with lockState "1", and onActivityResult logs in again when it comes back with code
     * 1.
     */
    private void checkLock() {
        String lockState = SharedPreferencesTools.getGesturesMd5(LoginActivity.this);
        if (!TextUtils.isEmpty(lockState)) {
            Intent intent = new Intent(LoginActivity.this, LockActivity.class);
            intent.putExtra("lockState", "1");
            BaseData.isLoginToLock = true;

            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers toLogin(1) with the saved credentials; any other result
        // leaves the user here to log in by hand.
        if (resultCode == 1) {
            toLogin(1);

        }
    }

    private AlertView hintAlertView;

    /**
     * Both storage permissions are requested together and the callback gets one Boolean. A grant
     * goes straight to login, and a denial shows the hint dialog.
     */
    private void toLogin(int loginType) {
        RxPermissions rxPermissions = RxPermissions.getInstance(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            login(loginType);
                        } else {
                            hintPermissions(loginType);
                        }
                    }
                });
    }

    private void hintPermissions(final int loginType) {
        hintAlertView = new AlertView("提示", "禁止权限将导致App部分功能无法使用，请在设置中对本App开放权限", null, new String[]{"确认"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The dialog's only button is 确认, and any position other than cancel goes on to
                // login, so the login still proceeds after a denial.
                if (position != AlertView.CANCELPOSITION) {
                    login(loginType);
                }
            }
        });
        hintAlertView.show();
    }

    private void updateApp(final String updateInfo) {
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and then ends the whole process with System.exit, so no
        // earlier screen is shown.
        finish();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }
}
