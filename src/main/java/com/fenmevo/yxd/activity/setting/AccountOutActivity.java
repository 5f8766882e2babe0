/*
 * Entry screen for closing the account: it shows the stored username and moves on to YZMActivity
 * with the title "注销账号" only when the agreement box is checked. The agreement link opens
 * AgreementActivity with the title "注销协议".
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.register.AgreementActivity;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;

public class AccountOutActivity extends BaseActivity implements View.OnClickListener {
    private TextView textView;
    private LoginSuccessInfo loginSuccessInfo;
    private Button exitAppBtn;
    private CheckBox agreementCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yqt_out_activity);
        setTitleBar("注销账号", R.drawable.yqt_back_arrow, 0);
        initView();


    }
    public void initView(){
        agreementCheck = findTypedView(R.id.checkbox_agreement);
        textView = findTypedView(R.id.text_name);
        findTypedView(R.id.login_btn).setOnClickListener(this);
        findTypedView(R.id.register_agreement_tv).setOnClickListener(this);
        // The name is read once from shared preferences under the key "username"; the view is not
        // refreshed if that value changes while the screen is open.
        String name = SharedPreferencesTools.getValue(this,"username");
        textView.setText(name);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_btn:

                // An unchecked box stops the flow with a toast, so the next screen is reached only
                // after the user ticks the agreement.
                if(agreementCheck.isChecked()){
                    Intent intent = new Intent();
                    intent.putExtra("title", "注销账号");
                    intent.setClass(this, YZMActivity.class);
                    startActivity(intent);
                }else {
                    ToastTool.showToast(this,"请认真阅读并同意账号注销协议");
                }

                break;
            case R.id.register_agreement_tv:
                Intent intent = new Intent();
                // The about screen opens the same activity without a title extra; here the title
                // marks it as the account-closing agreement.
                intent.putExtra("title", "注销协议");
                intent.setClass(this, AgreementActivity.class);
                startActivity(intent);
                break;
        }
    }
}
