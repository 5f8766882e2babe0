/*
 * Shows the saved login name partly masked and lets the user say whether they remember their
 * signing password. Both answers open ChangeSignPasswordActivity, and only the "don't remember"
 * answer adds the boolean extra "findSignPs" = true. initData reads the saved login info and login
 * name once, after initView has bound the views.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import azt.com.tools.gsonUtil;

import org.melrodex.pdfdroid.analysis.Xmlread;

/**
 * 修改签章密码  向判断页面
 * 是否记得签章密码
 */
public class ChangeSignPasswordJudgeActivity extends BaseActivity implements View.OnClickListener {

    private Button remenberBtn, noRemenberBtn;
    private TextView phoneTv;
    private LoginSuccessInfo loginSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_sign_ps_judge);
        initView();
        initData();
    }

    public void initView(){
        setTitleBar("修改签章密码", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        remenberBtn = findTypedView(R.id.sign_ps_judge_yes);
        noRemenberBtn = findTypedView(R.id.sign_ps_judge_no);
        phoneTv = findTypedView(R.id.judge_tv_phone);
        remenberBtn.setOnClickListener(this);
        noRemenberBtn.setOnClickListener(this);
    }

    public void initData(){

        String loginInfo = SharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo,LoginSuccessInfo.class);
        String loginName = Xmlread.getFromBASE64StringUtf(SharedPreferencesTools.getsaveLoginnameinfo(this));
        // The name is masked by keeping the first three characters, inserting six asterisks and
        // appending everything from index 9, so "abcdefghijk" shows as "abc******jk". This needs a
        // name of at least nine characters.
        phoneTv.setText(loginName.substring(0,3)+"******"+loginName.substring(9));
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Each branch calls finish() after starting the next screen, so this question screen is
        // not returned to with Back.
        switch (view.getId()){
            case R.id.sign_ps_judge_no:        //不记得签章密码
                intent.setClass(this, ChangeSignPasswordActivity.class);
                intent.putExtra("findSignPs",true);
                startActivity(intent);
                finish();
                break;
            case R.id.sign_ps_judge_yes:      //记得签章密码,直接进入签章密码修改页面
                intent.setClass(this, ChangeSignPasswordActivity.class);
                startActivity(intent);
                finish();
                break;
        }


    }
}
