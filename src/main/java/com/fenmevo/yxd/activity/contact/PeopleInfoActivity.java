/*
 * Shows the profile of one contact, passed in as the Serializable "IAllUsers" intent extra.
 * initData reads the stored login info, decodes and shows the contact name, and picks the
 * organisation or person header from isOrg. It then calls getContactInfo, whose POST reply fills
 * the phone, email and organisation fields. The same callback sets the badge from the logged-in
 * user's audit state. Tapping either phone field starts ACTION_CALL with a tel: URI.
 */
package com.fenmevo.yxd.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.ContactPeopleInfo;
import com.fenmevo.yxd.bean.IAllUsers;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.TextCircleView;
import app.listener.HttpCallback;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView people_tv,org_tv,org_name_tv,phone_tv,email_tv,org_email_tv,org_addr_tv,org_phone_tv,name_tv;
    private TextCircleView headImg;
    /**
     * Source of the displayed name and of the iContactId and isOrg values sent in the detail
     * request.
     */
    private IAllUsers iAllUsers;
    private String peopelname;
    /**个人*/
    private LinearLayout personLin;
    /**机构*/
    private LinearLayout orgLin;
    private ImageView org_headimg,authenti_person;

    /**
     * Parsed in initData and read in the request callback to choose the badge, so initData has to
     * run before any reply arrives, as it does here.
     */
    LoginSuccessInfo loginSuccessInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_activity);
        initView();
        initData();

    }

    public void initView(){
        setTitleBar("好友资料", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("" ,"");
        phone_tv=findTypedView(R.id.phone_tv);
        email_tv=findTypedView(R.id.email_tv);
        org_email_tv=findTypedView(R.id.org_email_tv);
        org_addr_tv=findTypedView(R.id.org_addr_tv);
        org_phone_tv=findTypedView(R.id.org_phone_tv);
        name_tv=findTypedView(R.id.name_tv);
        people_tv=findTypedView(R.id.people_tv);
        org_name_tv=findTypedView(R.id.org_name_tv);
        authenti_person=findTypedView(R.id.authenti_person_org);
        orgLin=findTypedView(R.id.linearLayout_org);
        personLin=findTypedView(R.id.linearLayout_person);
        headImg=findTypedView(R.id.people_img);
        org_tv=findTypedView(R.id.org_tv);
        org_headimg=findTypedView(R.id.org_img);
        // Only the two phone fields are click targets, which is why onClick handles just these two
        // ids.
        org_phone_tv.setOnClickListener(this);
        phone_tv.setOnClickListener(this);
    }
    public void initData(){
        String loginInfo = SharedPreferencesTools.getsaveLogininfo(this);//直接存对象(json),用的是gson
        // The login is stored as one JSON string and turned back into a LoginSuccessInfo with
        // gsonUtil.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        // The extra must be present, because the next line dereferences the result.
        iAllUsers=(IAllUsers)getIntent().getSerializableExtra("IAllUsers");
        // The name goes through Xmlread.getFromBASE64StringUtf before display, and the same
        // decoded text fills all three name views.
        peopelname=Xmlread.getFromBASE64StringUtf(iAllUsers.getiContactName());
        name_tv.setText(peopelname);
        org_tv.setText(peopelname);
        people_tv.setText(peopelname);
        // The first character of the decoded name becomes the avatar text. An empty name leaves
        // the avatar text empty.
        headImg.setTextCircle(peopelname.isEmpty() ? "" : peopelname.substring(0, 1));
        // "0" shows the organisation text and image and hides the person ones; any other value,
        // "1" included, shows the person views.
        if (iAllUsers.getIsOrg().equals("0")){
            people_tv.setVisibility(View.GONE);
            headImg.setVisibility(View.GONE);
            org_tv.setVisibility(View.VISIBLE);
            org_headimg.setVisibility(View.VISIBLE);
        }else {
            people_tv.setVisibility(View.VISIBLE);
            headImg.setVisibility(View.VISIBLE);
            org_tv.setVisibility(View.GONE);
            org_headimg.setVisibility(View.GONE);
        }
        getContactInfo();
    }
    private void  getContactInfo(){
        String token = SharedPreferencesTools.getToken(this);
        String userid = SharedPreferencesTools.getUserId(this);
        JSONObject request = new JSONObject();
        JSONObject obj= new JSONObject();
        try {
            request.put("token", AES.jiami(token));
            request.put("method", "getContactInfo");
            request.put("userId",userid);
            obj.put("iContactId",iAllUsers.getiContactId());
            obj.put("isOrg",iAllUsers.getIsOrg());
            request.put("req",obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseData.BASE_URL, "内部联系人", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The reply is read straight into BackDate here, without the JSONException
                // handling the list screen uses.
                BackDate login = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = login.getMsg();
                String status = login.getStatus();
                // An absent data field gives null here instead of a call to toString on null.
                String data= login.getData() == null ? null : login.getData().toString();
                if (status.equals("0000")) {
                    ContactPeopleInfo contactPeopleInfo = gsonUtil.getInstance().json2Bean(data, ContactPeopleInfo.class);
                    phone_tv.setText(contactPeopleInfo.getIcontactPhone());
                    email_tv.setText(contactPeopleInfo.getIcontactEmail());
                    org_email_tv.setText(contactPeopleInfo.getIcontactOrgEmail());
                    // The organisation address and name are decoded with
                    // Xmlread.getFromBASE64StringUtf, while phone and email are shown as received.
                    org_addr_tv.setText(Xmlread.getFromBASE64StringUtf(contactPeopleInfo.getIcontactOrgAddress()))  ;
                    org_phone_tv.setText(contactPeopleInfo.getIcontactOrgPhone());
                    org_name_tv.setText( Xmlread.getFromBASE64StringUtf(contactPeopleInfo.getIcontactOrgName())) ;
                    // The constant comes first, so a null audit state falls through to the failure
                    // image instead of throwing. Only "1" gives the success image.
                    if("1".equals(loginSuccessInfo.getAuditstate())){
                        authenti_person.setBackground(getResources().getDrawable(R.mipmap.auther_org_img_success));
                    }else{
                        authenti_person.setBackground(getResources().getDrawable(R.mipmap.org_authfail));
                    }
                    // The person block is hidden only for organisations; for other contacts it
                    // keeps its layout visibility.
                    if(iAllUsers.getIsOrg().equals("0")){
                        orgLin.setVisibility(View.VISIBLE);
                        personLin.setVisibility(View.GONE);
                    }

                    // This decision overrides the one above: the organisation block shows only
                    // when the organisation name is non-empty. An organisation with an empty name
                    // therefore ends with both blocks hidden.
                    if(contactPeopleInfo.getIcontactOrgName().isEmpty()){
                        orgLin.setVisibility(View.GONE);
                    }else{
                        orgLin.setVisibility(View.VISIBLE);
                    }
                } else if ("9999".equals(status)) {
                    getrelogin(PeopleInfoActivity.this);
                } else {
                    ToastTool.showToast(PeopleInfoActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onClick(View v) {
        // ACTION_CALL places the call directly rather than opening the dialer, which Android
        // allows only with the CALL_PHONE permission.
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_CALL);
        switch (v.getId()){
            case R.id.phone_tv:
                // Empty text is skipped, so no call is started with a bare "tel:" URI before the
                // reply has filled the field.
                if(!TextUtils.isEmpty(phone_tv.getText().toString())){
                    intent.setData(Uri.parse("tel:" + phone_tv.getText().toString()));
                    startActivity(intent);
                }
                break;
            case R.id.org_phone_tv:
                if(!TextUtils.isEmpty(org_phone_tv.getText().toString())){
                    intent.setData(Uri.parse("tel:" + org_phone_tv.getText().toString()));
                    startActivity(intent);
                }
                break;
            default:
                break;

        }

    }
}
