/*
 * Shows the app's version, its legal documents and a version note, and posts an update query each
 * time the screen resumes. onCreate builds the views and writes the version name. onResume calls
 * initData, which writes the version again, builds an UpdateManager and sends the body from
 * UpdateUtil.getUpdateInfo to BaseData.update_url, keeping the parsed reply in up. Clicks on the
 * note, the user agreement and the privacy text all go through one onClick switch.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.register.AgreementActivity;
import com.fenmevo.yxd.activity.register.RegiserAgreement;
import com.fenmevo.yxd.bean.UpdateBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.manage.UpdateManager;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.UpdateUtil;
import com.fenmevo.yxd.tools.VersionTool;
import app.listener.HttpCallback;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import org.xutils.common.Callback;

/**
 * AboutYqtActivity
 * 关于易签通
 */
public class AboutYqtActivity extends BaseActivity implements View.OnClickListener{

    private View introduce ; //版本说明
    private View check_update ; //检查更新
    private TextView versionTv ; //当前版本
    private TextView newVersionTv ;//最新版本
    private TextView agreementTv ; //用户协议
    private TextView privacyTv ;//隐私协议
    private UpdateBean up = null ;
    private UpdateManager mUpdateManager;
    /**
     * Replaced by a new sender on every resume.
     */
    private HttpSender sender ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initView();
        // If the version name cannot be read, the error is only logged and the text view keeps its
        // layout text.
        try {
            versionTv.setText(VersionTool.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Because the query runs from onResume, it is sent again whenever the user comes back to
        // this screen, not only on first open.
        initData();
    }
    public void initView(){
        setTitleBar("关于", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        versionTv = findTypedView(R.id.about_tv_version);
        newVersionTv = findTypedView(R.id.about_new_version_tv);
        check_update = findTypedView(R.id.about_check_update);
        introduce = findTypedView(R.id.about_introduce);
        agreementTv = findTypedView(R.id.register_agreement_tv) ;
        privacyTv = findTypedView(R.id.register_privacy_tv) ;
        check_update.setOnClickListener(this);
        introduce.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this) ;
    }

    public void initData() {
        // Any exception from reading the version or building the request body is caught here;
        // updateApp is then skipped and no request is sent.
        try {
            String version = VersionTool.getVersionName(this);
            versionTv.setText(version);
            mUpdateManager = new UpdateManager(this);
            String mess = UpdateUtil.getUpdateInfo(this);
            updateApp(mess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateApp(String mess){
        // Sent in Update mode with the label "app更新"; a success reply replaces up, while an error
        // or cancel leaves it unchanged.
        sender = new HttpSender(BaseData.update_url,"app更新",mess,this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                up = UpdateUtil.parsingUpdateData(result);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        sender.send(HttpSender.HttpMode.Update);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.about_introduce:
                // The dialog has only a cancel button and an empty item handler, so it just shows
                // the about_introduce string until dismissed.
                AlertView alertView = new AlertView("版本说明", getString(R.string.about_introduce), "取消", null, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
               alertView.show();
                break;
            case R.id.register_agreement_tv:
                // This variable is declared in the agreement case but is in scope for the whole
                // switch, so the privacy case reuses the name and must assign it before use.
                Intent intent = new Intent();
                intent.setClass(this, RegiserAgreement.class);
                startActivity(intent);
                break;
            case R.id.register_privacy_tv:
                intent = new Intent();
                intent.setClass(this, AgreementActivity.class);
                startActivity(intent);
                break;
        }
    }
}
