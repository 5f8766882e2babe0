/*
 * Browses an organization tree one level at a time and keeps a stack of loaded levels so the user
 * can step back. getTopOrg runs first from initData: it builds the root level from the top org the
 * server returns and creates the adapter. Every later step reuses that adapter, so the root reply
 * must arrive before any drilling down. Tapping a child org appends a breadcrumb to the
 * LevelNavigateView and requests that org's children, and a successful reply pushes a new
 * ContactChirdBean; tapping a person opens PeopleInfoActivity. The back key, the title back button
 * and breadcrumb taps pop entries off contactChirdBeans and show the new top entry.
 */
package com.fenmevo.yxd.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.adapter.ContactChirdAdapt;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.ComboList;
import com.fenmevo.yxd.bean.ContactChirdBean;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.iChildOrg;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.LevelNavigateView;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContactChirdListActivity extends BaseActivity implements View.OnClickListener {

    private LevelNavigateView leveNView;
    private ListView org_child_lv;

    /**
     * Stack of loaded levels with the root first; the last entry is the level on screen.
     */
    private List<ContactChirdBean> contactChirdBeans;

    private LoginSuccessInfo loginSuccessInfo;

    private ContactChirdAdapt adapt;

    /**
     * Level shown in the list; item clicks index into it, with child orgs listed first and users
     * after them.
     */
    private ContactChirdBean contactChirdBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_child_list_activity);

        initView();
        initData();
    }

    public void initView() {
        setTitleBar("组织机构", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        leveNView = findTypedView(R.id.child_navigate);
        org_child_lv = findTypedView(R.id.child_org_lv);
        backLayout.setOnClickListener(this);
    }

    public void initData() {
        contactChirdBeans = new ArrayList<>();
        contactChirdBean = new ContactChirdBean();

        // Saved login info supplies the officeId that getTopOrg asks for.
        String loginInfo = SharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        getTopOrg();

        org_child_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A level with no child-org list holds only users, so the row position maps
                // straight into getiAllUsers.
                if (contactChirdBean.getiChildOrgInfos() == null) {
                    Intent intent = new Intent(ContactChirdListActivity.this, PeopleInfoActivity.class);
                    intent.putExtra("IAllUsers", (Serializable) contactChirdBean.getiAllUsers().get(position));
                    startActivity(intent);
                } else {
                    // Rows list child orgs first and users after them; e.g. with 3 orgs, position
                    // 4 is user 4 - 3 = 1.
                    if (contactChirdBean.getiChildOrgInfos().size() > position) {
                        // Only orgs with a user count above zero are opened. The breadcrumb is
                        // appended before the request, with the current stack depth as its id;
                        // getChirdOrg's empty-result and error paths call backParent to remove it
                        // again.
                        if (contactChirdBean.getiChildOrgInfos().get(position).getUserSize() > 0) {
                            leveNView.append(contactChirdBeans.size(), Xmlread.getFromBASE64StringUtf(contactChirdBean.getiChildOrgInfos().get(position).getOrgName()));
                            getChirdOrg(contactChirdBean.getiChildOrgInfos().get(position).getOfficeId());
                        } else {
                            ToastTool.showToast(ContactChirdListActivity.this, "机构下成员与子机构为空");
                        }
                    } else {
                        Intent intent = new Intent(ContactChirdListActivity.this, PeopleInfoActivity.class);
                        intent.putExtra("IAllUsers", (Serializable) contactChirdBean.getiAllUsers().get(position - contactChirdBean.getiChildOrgInfos().size()));
                        startActivity(intent);
                    }
                }
            }
        });
        leveNView.setOnItemClickListener(new LevelNavigateView.OnItemClickListener() {
            @Override
            public void onClick(long id, int position) {
                // A breadcrumb tap pops levels. For a position above 1 the loop removes that many
                // entries, each time making the new last entry current; otherwise one entry is
                // removed. E.g. with 4 stacked levels and position 2, two entries are removed and
                // the second level is shown.
                if (position > 1) {
                    for (int i = 0; i < position; i++) {
                        contactChirdBeans.remove(contactChirdBeans.size() - 1);
                        contactChirdBean = contactChirdBeans.get(contactChirdBeans.size() - 1);
                    }
                    adapt.updateListView(contactChirdBean);
                } else {
                    contactChirdBeans.remove(contactChirdBeans.size() - 1);
                    contactChirdBean = contactChirdBeans.get(contactChirdBeans.size() - 1);
                    adapt.updateListView(contactChirdBean);
                }
            }
        });

    }

    //根据组织机构ID获取子机构
    private void getChirdOrg(String officeId) {
        // Same request as getTopOrg, but with isTop set to "1" and the tapped org's officeId.
        String token = SharedPreferencesTools.getToken(this);
        JSONObject object = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // The token is passed through AES.jiami, and the whole JSON object is passed through
            // Xmlread.getFromBASE64ByteEncode before sending; a JSONException is only logged, so
            // the request still goes out with whatever fields were already put.
            object.put("token", AES.jiami(token));
            object.put("method", "getTopOrChildOrg");
            object.put("userId", SharedPreferencesTools.getUserId(this));
            body.put("officeId", officeId);
            body.put("isTop", "1");
            object.put("req", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpSender(BaseData.BASE_URL, "下级机构信息", Xmlread.getFromBASE64ByteEncode(object.toString()), this, new HttpCallback() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String data = date.getData().toString();
                // Status "0000" means success and "9999" triggers getrelogin; any other status
                // shows the server's msg.
                if ("0000".equals(status)) {
                    ComboList form = gsonUtil.getInstance().json2Bean(data, ComboList.class);
                    // A reply with total "0" and no users counts as empty: the breadcrumb added by
                    // the click is removed and the stack is left as it was.
                    if (form.getTotal().equals("0") && form.getiAllUsers().size() == 0) {
                        ToastTool.showToast(ContactChirdListActivity.this, "机构下数据为空");
                        leveNView.backParent();
                    } else {
                        ContactChirdBean contact = new ContactChirdBean();
                        contact.setiChildOrgInfos(form.getiChildOrgInfos());
                        contact.setiAllUsers(form.getiAllUsers());
                        // The new level becomes current and is pushed, so dataBack can later pop
                        // it.
                        contactChirdBean = contact;
                        adapt.updateListView(contact);
                        contactChirdBeans.add(contactChirdBean);
                    }
                } else if ("9999".equals(status)) {
                    getrelogin(ContactChirdListActivity.this);
                } else {
                    ToastTool.showToast(ContactChirdListActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the breadcrumb appended before the call is dropped; the
                // stack itself was not changed.
                leveNView.backParent();

            }

            @Override
            public void onFinished(String finished) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    //获取顶级组织机构
    private void getTopOrg() {
        String token = SharedPreferencesTools.getToken(this);
        JSONObject object = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            object.put("token", AES.jiami(token));
            object.put("method", "getTopOrChildOrg");
            object.put("userId", SharedPreferencesTools.getUserId(this));
            // The root request uses the logged-in user's own officeId, with isTop "0".
            body.put("officeId", loginSuccessInfo.getOfficeId());
            body.put("isTop", "0");
            object.put("req", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpSender(BaseData.BASE_URL, "下级机构信息", Xmlread.getFromBASE64ByteEncode(object.toString()), this, new HttpCallback() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String data = date.getData().toString();
                if ("0000".equals(status)) {
                    // The data object is parsed as a single iChildOrg and wrapped in a one-item
                    // list, so the root level shows just that org.
                    iChildOrg iChildOrg = new Gson().fromJson(data, new TypeToken<iChildOrg>() {
                    }.getType());
                    if (iChildOrg.isHasChild()) {//是否有子机构
                        List<iChildOrg> iChildOrgs = new ArrayList<>();
                        iChildOrgs.add(iChildOrg);
                        ContactChirdBean chirdBean = new ContactChirdBean();
                        chirdBean.setiChildOrgInfos(iChildOrgs);
                        // adapt is created only here, and breadcrumb taps, getChirdOrg and
                        // dataBack all call it, so they depend on this reply having arrived.
                        adapt = new ContactChirdAdapt(ContactChirdListActivity.this, chirdBean);
                        contactChirdBean = chirdBean;
                        org_child_lv.setAdapter(adapt);
                        // The stack is reset to just the root before the breadcrumb root is set.
                        contactChirdBeans.clear();
                        contactChirdBeans.add(chirdBean);
                        leveNView.initRoot("组织架构");

                    } else {
                        ToastTool.showToast(ContactChirdListActivity.this, "子机构为空");
                    }
                } else if ("9999".equals(status)) {
                    getrelogin(ContactChirdListActivity.this);
                } else {
                    ToastTool.showToast(ContactChirdListActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished(String finished) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onBackPressed() {
        // The back key steps up one level rather than closing straight away.
        dataBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back_click:
                dataBack();
                break;

        }
    }

    public void dataBack() {
        // With only the root left (or nothing at all) the activity closes; otherwise the top level
        // is popped, the previous level is shown again and the last breadcrumb is removed.
        if (contactChirdBeans.size() < 2) {
            finish();
        } else {
            contactChirdBeans.remove(contactChirdBeans.size() - 1);
            contactChirdBean = contactChirdBeans.get(contactChirdBeans.size() - 1);
            adapt.updateListView(contactChirdBean);
            leveNView.backParent();
        }
    }
}
