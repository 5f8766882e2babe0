/*
 * Shows the "my" page: the signed-in user's name and real-name status, plus rows that open
 * settings, help, about and organisation screens. Profile data comes from the login-info JSON kept
 * in SharedPreferences, which is parsed into loginSuccessInfo. initView must run before initData
 * because initData toggles a view that initView looks up. A pull-to-refresh calls onRefresh, which
 * posts count requests and an audit-state request to BaseData.BASE_URL. A successful audit reply
 * overwrites the stored login info and redraws the labels, and onResume redraws them again from
 * storage.
 */
package com.fenmevo.yxd.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.InfoCompanyActivity;
import com.fenmevo.yxd.activity.setting.AboutYqtActivity;
import com.fenmevo.yxd.activity.setting.HelpAndFeedback;
import com.fenmevo.yxd.activity.setting.PersonalListActivity;
import com.fenmevo.yxd.activity.setting.SettingActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.DataSourceCache;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.listview.RefreshLayout;
import app.listener.HttpCallback;
import com.fenmevo.yxd.yxd_interface.ToMain;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends BaseFrg implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private RelativeLayout userInfo;
    private LinearLayout orgCard;
    private RelativeLayout helpRelat;
    private RelativeLayout aboutRelat;
    private TextView authenti_person;//实名认证
    private TextView personal_name;//个人名字

    /**
     * Read from the "logincome_my" argument in onCreateView, defaulting to false when no arguments
     * were supplied.
     */
    private Boolean logincome_my = false;
    private TextView org_head;
    private View layout_qy;
    ToMain to;
    private RefreshLayout swipe_layout_my;//刷新
    /**
     * Replaced by each call to initData and refreshInitData and by each successful getAuthInfo
     * reply, so it always mirrors the most recently parsed login-info JSON.
     */
    private LoginSuccessInfo loginSuccessInfo;//个人信息
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_center_activity, container, false);
        // Records "2" through SharedPreferencesTools.saveFrgId each time this page's view is
        // created.
        SharedPreferencesTools.saveFrgId(getActivity(), "2");
        if (getArguments() != null){
            logincome_my = getArguments().getBoolean("logincome_my",false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up on the activity rather than on the inflated view, which is possible
        // here because onActivityCreated runs after onCreateView has attached this layout.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Expects login info to have been saved already, since getUserType is called on the parsed
     * bean. For example, type 2 or 4 shows layout_qy and type 3 hides it, while any other type
     * leaves the visibility the layout gives it.
     */
    private void initData() {
        String logininfo = SharedPreferencesTools.getsaveLogininfo(getActivity());
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(logininfo, LoginSuccessInfo.class);
        if(loginSuccessInfo.getUserType()==2){
            layout_qy.setVisibility(View.VISIBLE);
        }else  if(loginSuccessInfo.getUserType()==3){
            layout_qy.setVisibility(View.GONE);
        }else if(loginSuccessInfo.getUserType()==4){
            layout_qy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved login info on every resume, so labels pick up changes saved while
        // another screen was in front.
        refreshInitData();
    }

    private void initView(){
        swipe_layout_my = getActivity().findViewById(R.id.my_swipe_layout);
        userInfo = getActivity().findViewById(R.id.personal_center_lin_auth_user);
        orgCard = getActivity().findViewById(R.id.personal_center_lin_org);
        helpRelat = getActivity().findViewById(R.id.personal_center_relat_help);
        aboutRelat = getActivity().findViewById(R.id.personal_center_relat_about);
        authenti_person = getActivity().findViewById(R.id.authenti_person);
        personal_name = getActivity().findViewById(R.id.personal_name);
        layout_qy = getActivity().findViewById(R.id.layout_qy);
        userInfo.setOnClickListener(this);
        orgCard.setOnClickListener(this);
        helpRelat.setOnClickListener(this);
        aboutRelat.setOnClickListener(this);
        // The fragment itself handles pull-to-refresh, and the three rows below have no fields
        // because only their click listener is needed.
        swipe_layout_my.setOnRefreshListener(this);
        getActivity().findViewById(R.id.layout_time).setOnClickListener(this);
        getActivity().findViewById(R.id.layout_zhaq).setOnClickListener(this);
        getActivity().findViewById(R.id.layout_qy).setOnClickListener(this);
    }

    /**
     * 刷新之后的数据
     */
    private void refreshInitData() {
        String logininfo = SharedPreferencesTools.getsaveLogininfo(getActivity());
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(logininfo, LoginSuccessInfo.class);
        // An audit state of "1" shows the success text, and any other value, null included, shows
        // the not-passed text.
        String result = loginSuccessInfo.getAuditstate();
        if("1".equals(result)){
            authenti_person.setText("实名认证成功");
        }else {
            authenti_person.setText("未通过实名认证");
        }
        // The stored name goes through Xmlread.getFromBASE64StringUtf before it is displayed.
        personal_name.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));

    }

    //获取印章和证书数量
    //countType    证书和印章列表
    //1：表示机构
    //2：表示个人
    private void getCertAndSealNumber(final String countType){
        // The outer object carries the encrypted token, the method name and the user id, and the
        // count type is nested under "req". The whole object is then encoded with
        // Xmlread.getFromBASE64ByteEncode and sent as a POST.
        JSONObject jsonObject = new JSONObject();
        JSONObject reqObject = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(getActivity());
            String userId = SharedPreferencesTools.getUserId(getActivity());
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "getSealAndCertCount");
            jsonObject.put("userId", userId);
            reqObject.put("countType", countType);
            jsonObject.put("req", reqObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "我的界面", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String Msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    // String.valueOf turns a null data field into the text "null", which new
                    // JSONObject rejects with a JSONException that the catch below absorbs.
                    String data = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject(data);
                        // Type "1" fills the organisation cert and seal counts in DataSourceCache
                        // and type "2" fills the personal ones. A reply without "certCount" or
                        // "sealCount" throws before both fields are written.
                        if(countType.equals("1")){
                            DataSourceCache.my_fragment_org_cert_number = jsonObject.getString("certCount");
                            DataSourceCache.my_fragment_org_seal_number = jsonObject.getString("sealCount");
                        }
                        else if(countType.equals("2")){
                            DataSourceCache.my_fragment_cert_number = jsonObject.getString("certCount");
                            DataSourceCache.my_fragment_seal_number = jsonObject.getString("sealCount");
                        }
                    } else if (status.equals("9999")) {
                        // Status "9999" hands control to getrelogin from the base fragment, while
                        // other statuses are only logged.
                        getrelogin(getActivity());
                    } else {
                        Log.d("hexy", "getCertAndSealNumber,Msg: "+Msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String ox) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);

    }
    /**
     * 创建MyFragment，并传递数据
     *
     * @param param 需要传递的数据
     * @return fragment对象
     */
    public static MyFragment newInstance(String param) {

        // 创建Bundle，传递参数
        Bundle bundle = new Bundle();
        // The parameter is stored under "ARGS" and attached as this fragment's arguments before it
        // is returned.
        bundle.putString("ARGS", param);

        // 创建Fragment
        MyFragment fragment = new MyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built per click, so extras from one row never leak into another.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.personal_center_lin_auth_user://查看个人实名认证
                // The intent names no screen, and starting one that nothing resolves throws, so
                // the row only starts it when an activity answers.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            break;
            case R.id.personal_center_lin_org://查看企业实名认证
                intent.setClass(getActivity(), InfoCompanyActivity.class);
                    startActivity(intent);
                break;
            case R.id.layout_qy:
                if (loginSuccessInfo != null) {
                    // The whole parsed login bean travels to PersonalListActivity as the "bean"
                    // extra.
                    intent.putExtra("bean",loginSuccessInfo);
                    intent.setClass(getActivity(), PersonalListActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.layout_time:
                intent.setClass(getActivity(), SettingActivity.class);
                // This row and layout_zhaq both open SettingActivity, and only this extra
                // distinguishes the two entries.
                intent.putExtra("status","status");
                startActivity(intent);
                break;
            case R.id.layout_zhaq:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_center_relat_help://帮助
                intent.setClass(getActivity(), HelpAndFeedback.class);
                startActivity(intent);
                break;
            case R.id.personal_center_relat_about://关于
                intent.setClass(getActivity(), AboutYqtActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is dismissed at once instead of waiting for the asynchronous replies below.
        swipe_layout_my.setRefreshing(false);
        // Type 2 requests organisation counts and type 4 requests both kinds. Type 3 requests
        // personal counts, and organisation counts only when officeId is non-empty: with officeId
        // "" only "2" is sent. Other types request no counts.
        if(loginSuccessInfo.getUserType()==2){
            getCertAndSealNumber("1");
        }else if(loginSuccessInfo.getUserType()==3){
            getCertAndSealNumber("2");
            if(loginSuccessInfo.getOfficeId() != null && !loginSuccessInfo.getOfficeId().isEmpty()){
                getCertAndSealNumber("1");
            }
        }else if(loginSuccessInfo.getUserType()==4){
            getCertAndSealNumber("1");
            getCertAndSealNumber("2");
        }
        // The audit-state request runs for every user type, after the count requests have been
        // queued.
        getAuthInfo();
    }

    private void getAuthInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(getActivity());
            String userId = SharedPreferencesTools.getUserId(getActivity());
            // This request uses the same envelope as getCertAndSealNumber but has no "req" object,
            // because the server needs only the user identity.
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "getUserAuditState");
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "我的界面", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String Msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    if (status.equals("0000")) {
                        // The returned data becomes the new saved login info, so later calls to
                        // initData and refreshInitData parse this reply rather than the original
                        // login response.
                        String data = backDate.getData().toString();
                        SharedPreferencesTools.saveLogininfo(getActivity(),data);
                        loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                        // Redraws the name and audit labels straight away instead of waiting for
                        // the next onResume.
                        refreshInitData();
                    } else if (status.equals("9999")) {
                        getrelogin(getActivity());
                    } else {
                        // Any status other than "0000" or "9999" shows the server's message to the
                        // user as a toast.
                        ToastTool.showToast(getActivity(), Msg);
                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String ox) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the superclass handling runs, because none of the intents this page starts request
        // a result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
