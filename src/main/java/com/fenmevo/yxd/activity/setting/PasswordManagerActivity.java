/*
 * Lets the user manage the login password, the sign password and the unlock gesture, and keeps the
 * visible rows in step with what is stored. On every resume, initData re-reads the login info JSON
 * and the stored gesture hash from SharedPreferencesTools, then shows either the "set gesture" row
 * or the "change" and "close" rows, and picks the sign-password label. onClick uses the
 * loginSuccessInfo that initData loaded, so initData must have run before any tap. onResume
 * guarantees this before the screen takes input. The gesture screens are started for a result, and
 * onActivityResult refreshes the rows when the returning codes match.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.lock.LockActivity;
import com.fenmevo.yxd.activity.lock.LockSetupActivity;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import azt.com.tools.gsonUtil;

/**
 * 密码管理界面
 */
public class PasswordManagerActivity extends BaseActivity implements View.OnClickListener{
    /**
     * setGesture is visible only while no gesture hash is stored; resetGesture and closeGesture
     * are visible only while one is.
     */
    private RelativeLayout changePasswordRelat,changeSignPasswordRelat,setGesture,resetGesture,closeGesture;
    /**
     * Rebuilt on every initData call and read by onClick to choose which sign-password screen to
     * open.
     */
    private LoginSuccessInfo loginSuccessInfo;
    private TextView signPwTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_manager_activity);
        setTitleBar("密码管理", R.drawable.yqt_back_arrow,0);
        setTitleTexts("","");
       initView();

    }

    /**
     * Loading in onResume rather than onCreate means returning from a child screen that changed
     * the sign password or the gesture redraws the rows; onCreate's initView has already set the
     * views by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Must run before initData, because initData writes to every view field assigned here.
     */
    public void initView() {
        changePasswordRelat = findTypedView(R.id.setting_relative_change_password);
        changeSignPasswordRelat = findTypedView(R.id.setting_relative_change_password_sign);
        setGesture = findTypedView(R.id.set_gesture);
        resetGesture = findTypedView(R.id.change_gesture);
        closeGesture = findTypedView(R.id.close_gesture);
        signPwTv = findTypedView(R.id.setting_tv_sign_pw);
        changeSignPasswordRelat.setOnClickListener(this);
        changePasswordRelat.setOnClickListener(this);
        setGesture.setOnClickListener(this);
        resetGesture.setOnClickListener(this);
        closeGesture.setOnClickListener(this);
    }
    public void initData(){
        String loginInfoJson = SharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfoJson, LoginSuccessInfo.class);
        String gesturesMd5 = SharedPreferencesTools.getGesturesMd5(this);
        // TextUtils.isEmpty is true for both null and "", so a missing hash and a cleared one both
        // count as "no gesture set".
        if(TextUtils.isEmpty(gesturesMd5)){
            setGesture.setVisibility(View.VISIBLE);
            closeGesture.setVisibility(View.GONE);
            resetGesture.setVisibility(View.GONE);
        }else{
            setGesture.setVisibility(View.GONE);
            closeGesture.setVisibility(View.VISIBLE);
            resetGesture.setVisibility(View.VISIBLE);
        }
        // Only "0" and "1" change the label; any other value leaves the text from the layout.
        if(loginSuccessInfo.getHaveSignPwd().equals("0")){
            signPwTv.setText("设置签章密码");
        }else if(loginSuccessInfo.getHaveSignPwd().equals("1")){
            signPwTv.setText("修改签章密码");
        }
        // user type 2: organization account, no sign password entry
        if(loginSuccessInfo.getUserType()== 2){
            changeSignPasswordRelat.setVisibility(View.GONE);
        }else{
            changeSignPasswordRelat.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.setting_relative_change_password: //点击登录密码
                intent.setClass(PasswordManagerActivity.this,ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_relative_change_password_sign:    //点击修改签章密码
                // "0" (no sign password yet) opens ChangeSignPasswordActivity directly, "1" goes
                // through ChangeSignPasswordJudgeActivity, and any other value makes the tap do
                // nothing.
                if(loginSuccessInfo.getHaveSignPwd().equals("0")){
                    intent.setClass(PasswordManagerActivity.this,ChangeSignPasswordActivity.class);
                    startActivity(intent);
                }else if(loginSuccessInfo.getHaveSignPwd().equals("1")){
                    intent.setClass(PasswordManagerActivity.this,ChangeSignPasswordJudgeActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.set_gesture:    //点击手势设置
                intent.setClass(PasswordManagerActivity.this,LockSetupActivity.class);
                startActivityForResult(intent,0);
                break;
            case R.id.change_gesture: //点击修改手势
                intent.setClass(PasswordManagerActivity.this, LockActivity.class);
                // The lock screen mode is passed as a string: "4" for change here and "2" for
                // close below; both use request code 111.
                intent.putExtra("lockState", "4");
                startActivityForResult(intent, 111);
                break;
            case R.id.close_gesture: //点击关闭手势
                intent.setClass(PasswordManagerActivity.this,LockActivity.class);
                intent.putExtra("lockState","2");
                startActivityForResult(intent, 111);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setup refreshes only on codes 0/0 and change or close only on 111/111.
        // Activity.RESULT_CANCELED is 0, so backing out of setup also refreshes, and onResume runs
        // initData again afterwards anyway.
        if(requestCode==0&&resultCode==0){
            initData();
        }else if(requestCode==111&&resultCode==111){
            initData();
        }

    }
}
