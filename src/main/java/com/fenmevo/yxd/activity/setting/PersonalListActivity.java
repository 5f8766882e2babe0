/*
 * Shows the user's linked organization. It reads a LoginSuccessInfo passed in the "bean" extra,
 * sets an icon from its audit state and shows its organization name. Tapping the organization row
 * opens InfoCompanyActivity. initView runs before initData because initData fills the views that
 * initView finds.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.InfoCompanyActivity;
import com.fenmevo.yxd.bean.LoginSuccessInfo;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class PersonalListActivity extends BaseActivity implements View.OnClickListener{
    private ImageView authenti_org;

    private TextView org_name;

    private LoginSuccessInfo loginSuccessInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_activity);
        setTitleBar("关联企业", R.drawable.yqt_back_arrow,0);
        initView();
        initData();
    }

    public void initView(){
        findViewById(R.id.personal_center_lin_auth_org).setOnClickListener(this);
        org_name=findViewById(R.id.personal_org_name);
        authenti_org=findViewById(R.id.authenti_org);

    }

    public void initData(){
        // The launching Intent must carry a Serializable LoginSuccessInfo under "bean"; nothing
        // here loads it from storage.
        loginSuccessInfo = (LoginSuccessInfo) getIntent().getSerializableExtra("bean");
        String officeAuditState = loginSuccessInfo.getOfficeAuditState();
        // Only an audit state of exactly "1" shows the success image; every other value shows the
        // failure image.
        authenti_org.setBackground(getResources().getDrawable(officeAuditState.equals("1")? R.mipmap.auther_org_img_success:R.mipmap.org_authfail));
        // The stored top office name is passed through Xmlread.getFromBASE64StringUtf before
        // display, not shown as is.
        org_name.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getTopOfficeName()));
    }


    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.personal_center_lin_auth_org:
                intent.setClass(getActivity(), InfoCompanyActivity.class);
                startActivity(intent);
                break;
        }
    }

}
