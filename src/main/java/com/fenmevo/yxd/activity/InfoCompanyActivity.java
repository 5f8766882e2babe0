/*
 * Shows the enterprise profile screen. Each time the activity resumes, it rebuilds the stored
 * login record and fills the name, email and authentication label from it. It then posts a
 * getEnterpriseUserInfo request, and the reply fills phone, address and, when present, email.
 * onCreate binds the views through initView before onResume calls initData, and initData must
 * assign loginSuccessInfo before getCompanyInfo reads its office id, so the call order matters.
 */
package com.fenmevo.yxd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import app.listener.HttpCallback;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class InfoCompanyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout authentiorg_rl;
    private RelativeLayout certRelat;
    private RelativeLayout sealRelat;
    private TextView nameTv;
    private ImageView more_auth;
    private TextView phoneTv;
    private TextView emailTv;
    private TextView addressTv;
    private TextView autheTv;
    /**
     * Set by initData from the saved login JSON; getCompanyInfo and onClick read it, so both rely
     * on initData having run first.
     */
    private LoginSuccessInfo loginSuccessInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_company_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the profile whenever the user comes back
        // from another screen.
        initData();
    }

    public void initData() {
        // The saved JSON is parsed again on every call, so values stored by the login screen since
        // the last visit show up here.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(SharedPreferencesTools.getsaveLogininfo(InfoCompanyActivity.this), LoginSuccessInfo.class);
        // The company name goes through Xmlread.getFromBASE64StringUtf before display, as the
        // address from the server does below.
        nameTv.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getTopOfficeName()));
        // This email is provisional: the server reply in getCompanyInfo overwrites it whenever the
        // reply carries a non-null email.
        emailTv.setText(loginSuccessInfo.getTopOfficeEmali());

        // equals is called on the stored audit state, so it must not be null here; "1" hides the
        // arrow and shows the green label.
        if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
            autheTv.setText("已认证");
            autheTv.setTextColor(Color.parseColor("#22C064"));
            more_auth.setVisibility(View.GONE);
        } else {
            more_auth.setVisibility(View.VISIBLE);
            if (loginSuccessInfo.getAuthState() == 0) {
                autheTv.setText("未完善资料");
                autheTv.setTextColor(Color.RED);
            } else if (loginSuccessInfo.getAuthState() == 1) {
                autheTv.setText("资料已完善");
            } else if (loginSuccessInfo.getAuthState() == 2) {
                autheTv.setText("待认证");
            } else if (loginSuccessInfo.getAuthState() == 3) {
                autheTv.setText("已申请");
            } else if (loginSuccessInfo.getAuthState() == 4) {
                autheTv.setText("已打款");
            } else if (loginSuccessInfo.getAuthState() == 5) {
                autheTv.setText("已锁定");
            } else if (loginSuccessInfo.getAuthState() == 7) {
                autheTv.setText("认证不通过");
                autheTv.setTextColor(Color.RED);
            }
        }
        // Fired after the local fields are filled, so stored values show at once and the reply
        // overwrites phone, address and email when it arrives.
        getCompanyInfo();
    }

    /**
     * Builds {token, method, userId, req:{officeId}}, with the token passed through AES.jiami,
     * then sends the JSON text after Xmlread.getFromBASE64ByteEncode as a POST to
     * BaseData.BASE_URL.
     */
    private void getCompanyInfo() {
        JSONObject mainJson = new JSONObject();
        JSONObject jsonObjectReq = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(InfoCompanyActivity.this);
            String userID = SharedPreferencesTools.getUserId(InfoCompanyActivity.this);
            mainJson.put("token", AES.jiami(token));
            mainJson.put("method", "getEnterpriseUserInfo");
            mainJson.put("userId", userID);
            jsonObjectReq.put("officeId", loginSuccessInfo.getTopOfficeId());
            mainJson.put("req", jsonObjectReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender(BaseData.BASE_URL, "公司信息", Xmlread.getFromBASE64ByteEncode(mainJson.toString()), InfoCompanyActivity.this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    // String.valueOf turns the data object back into text for org.json. A null
                    // data becomes the text "null", which the JSONObject constructor rejects,
                    // landing in the catch below.
                    String backData = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject(backData);
                        // getString throws when contactPhone or address is missing; the catch
                        // turns that into a toast. Email alone is optional and is tested with
                        // isNull first.
                        phoneTv.setText(jsonObject.getString("contactPhone"));
                        addressTv.setText(Xmlread.getFromBASE64StringUtf(jsonObject.getString("address")));
                        if (!jsonObject.isNull("email")) {
                            emailTv.setText(jsonObject.getString("email"));
                        }

                    } else if (status.equals("9999")) {
                        // Status "9999" hands off to the inherited getrelogin; any status other
                        // than "0000" and "9999" just shows the server message.
                        getrelogin(InfoCompanyActivity.this);
                    } else {
                        ToastTool.showToast(InfoCompanyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InfoCompanyActivity.this, "onError-->" + e.toString(), Toast.LENGTH_SHORT).show();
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
     * Binds the views and click listeners; it has to run before initData, which writes into these
     * views.
     */
    public void initView() {
        setTitleBar("企业资料", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        authentiorg_rl = findTypedView(R.id.authentiorg_rl);
        certRelat = findTypedView(R.id.company_relat_cert);
        sealRelat = findTypedView(R.id.company_relat_seal);
        nameTv = findTypedView(R.id.company_text_name);
        phoneTv = findTypedView(R.id.company_text_phone);
        emailTv = findTypedView(R.id.company_text_email);
        addressTv = findTypedView(R.id.company_text_local);
        autheTv = findTypedView(R.id.company_text_authe_state);
        more_auth = findTypedView(R.id.company_img_show_authenti_state);
        sealRelat.setOnClickListener(this);
        certRelat.setOnClickListener(this);
        authentiorg_rl.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.authentiorg_rl:
                // The handler goes on only when BtnClikTimeUtil.isFastClick returns true.
                if (!BtnClikTimeUtil.isFastClick()) return;
                if (!loginSuccessInfo.getOfficeAuditState().equals("1")) {
                    if (loginSuccessInfo.getAuthState() == 0) {
                    } else if (loginSuccessInfo.getAuthState() == 1) {
                    }
                }
                break;

        }
    }
}
