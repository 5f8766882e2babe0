/*
 * Shows the user agreement ("用户协议") from a static layout under a title bar with a back arrow, with
 * no logic beyond onCreate.
 */
package com.fenmevo.yxd.activity.register;

import android.os.Bundle;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;

public class RegiserAgreement extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yqt_register_agreement);
        setTitleBar("用户协议", R.drawable.yqt_back_arrow,0);
        setTitleTexts("", "");
    }
}
