/*
 * Serves as the account security screen: password manager, phone or email change, account
 * cancellation and logout. The same activity doubles as a timestamp setting screen when started
 * with a non-empty "status" extra. Logout goes through a confirmation dialog, a click-timing check
 * in BtnClikTimeUtil, then logOut, which posts an encoded JSON request. The local sign-out runs in
 * the request's onFinished callback: it clears the gesture hash, opens LoginActivity, clears the
 * user and finishes every activity. The other three callbacks do nothing.
 */
package com.fenmevo.yxd.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.LoginActivity;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.StringUtil;
import azt.com.tools.gsonUtil;
import app.listener.HttpCallback;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * phoneRelat and emailRelat are never both visible; initData picks one by user type.
     */
    private RelativeLayout passwordManagerRelat,phoneRelat,emailRelat;
    private LoginSuccessInfo loginSuccessInfo;
    private Button exitAppBtn;
    private View setting_account_btn;
    /**
     * Bound to the stored timestamp flag only in timestamp mode; otherwise it is found but left
     * unwired.
     */
    private Switch mSwitch;

    /**
     * layout_main holds the account rows and layout_time holds the timestamp switch; only
     * timestamp mode swaps which is shown.
     */
    private View layout_main,layout_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yqt_setting_activity);
        setTitleBar("账户安全", R.drawable.yqt_back_arrow,0);
        setTitleTexts("","");
        initView();
        initData();
        // The cancellation entry depends on an app-wide flag from AnySignApp, not on the logged-in
        // user's data.
        setting_account_btn.setVisibility(AnySignApp.getInstance().isAccountCancellation() ? View.VISIBLE:View.GONE);
    }

    public void initView() {
        passwordManagerRelat = findTypedView(R.id.setting_relative_password_manager);
        phoneRelat = findTypedView(R.id.setting_change_phone);
        emailRelat = findTypedView(R.id.setting_change_email);
        exitAppBtn = findTypedView(R.id.setting_exit_btn);
        exitAppBtn = findTypedView(R.id.setting_exit_btn);
        layout_main = findTypedView(R.id.layout_main);
        layout_time = findTypedView(R.id.layout_time);
        mSwitch = findTypedView(R.id.mSwitch);
        setting_account_btn=findTypedView(R.id.setting_account_out);
        setting_account_btn.setOnClickListener(this);
        passwordManagerRelat.setOnClickListener(this);
        phoneRelat.setOnClickListener(this);
        emailRelat.setOnClickListener(this);
        exitAppBtn.setOnClickListener(this);

        // Any non-empty value switches to timestamp mode; the value itself is never compared.
        String timeType = getIntent().getStringExtra("status");
        if (!StringUtil.isEmpty(timeType)){
            setTitleBar("时间戳设置", R.drawable.yqt_back_arrow,0);
            layout_main.setVisibility(View.GONE);
            layout_time.setVisibility(View.VISIBLE);
            // The stored state is applied before the listener is attached, so this initial
            // setChecked does not write the same value back.
            mSwitch.setChecked(SharedPreferencesTools.getTimeTempStatus(getActivity()));
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each toggle is saved at once; there is no separate save step.
                    SharedPreferencesTools.setTimeTemp(getActivity(),b);
                }
            });
        }
    }
    /**
     * Runs once from onCreate, so the phone or email choice reflects the login info stored when
     * the screen opened.
     */
    public void initData(){
        String loginInfoJson = SharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfoJson, LoginSuccessInfo.class);
        // user type 2: organization account, changes e-mail instead of phone
        if(loginSuccessInfo.getUserType()==2){
            phoneRelat.setVisibility(View.GONE);
            emailRelat.setVisibility(View.VISIBLE);
        }else{
            phoneRelat.setVisibility(View.VISIBLE);
            emailRelat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.setting_relative_password_manager:
                intent.setClass(this,PasswordManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_exit_btn:
                showDialog();
                break;
            case R.id.setting_change_phone:
                intent.setClass(this,ChangePhoneOrEmail.class);
                // change_type false opens ChangePhoneOrEmail for the phone and true for e-mail.
                intent.putExtra("change_type",false);
                startActivity(intent);
                break;
            case R.id.setting_change_email:
                intent.setClass(this,ChangePhoneOrEmail.class);
                intent.putExtra("change_type",true);
                startActivity(intent);
                break;
            case R.id.setting_account_out:
                intent.setClass(this, AccountOutActivity.class);
                startActivity(intent);
                break;
        }
    }
    //退出登录
    public void logOut(){
        // The token goes through AES.jiami before it is put in the body; the userId is sent as
        // stored.
        String token = SharedPreferencesTools.getToken(this);
        JSONObject object=new JSONObject();
        try {
            object.put("token", AES.jiami(token));
            object.put("method","logOut");
            object.put("userId", SharedPreferencesTools.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON string is passed through Xmlread.getFromBASE64ByteEncode and posted to
        // BaseData.BASE_URL.
        new HttpSender(BaseData.BASE_URL,"一签通设置", Xmlread.getFromBASE64ByteEncode(object.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
                // Clearing the gesture hash means the next session starts with no gesture, so
                // PasswordManagerActivity offers "set gesture" again.
                SharedPreferencesTools.saveGesturesMd5(SettingActivity.this,"");
                Intent intentLogin = new Intent();
                intentLogin.putExtra("status","status");
                intentLogin.setClass(SettingActivity.this, LoginActivity.class);
                // LoginActivity is started before finishAllActivity and finish run, so the app is
                // never left with no activity open.
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SettingActivity.this.startActivity(intentLogin);
                AnySignApp.getInstance().clearUser();
                AnySignApp.getInstance().finishAllActivity();
                SettingActivity.this.finish();
            }
        }).send(HttpSender.HttpMode.Post);
    }
    private void showDialog() {
        new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setIcon(R.mipmap.ic_launcher)
                .setMessage("您确定退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // logOut runs only when isFastClick returns true; otherwise the dialog,
                        // already dismissed by its button, does nothing more.
                        if (BtnClikTimeUtil.isFastClick()) {
                            logOut();
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
