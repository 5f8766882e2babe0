/*
 * Shows the contacts screen. onCreateView inflates the layout, stores "3" as the current fragment
 * id and parses the saved login info. onActivityCreated then runs initView followed by initData.
 * initView finds views through the activity rather than the inflated view, so it must run after
 * that view is attached; it also wires the clicks and the search-submit action. initData uses the
 * parsed login info to show or hide the organization block and posts a badge flag built from two
 * cached counters.
 */
package com.fenmevo.yxd.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.contact.ContactChirdListActivity;
import com.fenmevo.yxd.activity.contact.ContactSearchResultActivity;
import com.fenmevo.yxd.activity.contact.ContactUserListActivty;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.DataSourceCache;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.tools.maintool.EventBadgeItem;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class ContactNewFragment extends BaseFrg implements View.OnClickListener{

    private LinearLayout contact_org_lin,contact_org_info_lin,contact_org_all_user,contact_org_child,contact_org_list;

    private TextView contact_org_name;

    private RelativeLayout signingRelat,blacklistRelat;
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * Read from the "logincome_contact" argument in onCreateView; stays false when the fragment
     * has no arguments.
     */
    private Boolean logincome_contact = false;

    private EditText searchEdit;

    /**
     * Tracks the organization list's visibility as set by header clicks; it starts true, so the
     * first click hides the list.
     */
    private Boolean isOpen = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_new_activity, container,false);
        // MainActivity.getLogin reads this id back after a relogin and passes it as frgId; for "3"
        // the restarted MainActivity leaves its frame unchanged.
        SharedPreferencesTools.saveFrgId(getActivity(), "3");
        String loginInfo = SharedPreferencesTools.getsaveLogininfo(getActivity());
        // initData calls getOfficeId and getTopOfficeName on this object without a null check.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        if (getArguments() != null) {
            logincome_contact = getArguments().getBoolean("logincome_contact",false);
        }
        return view;
    }

    private void initView(){
        //搜索
        searchEdit = getActivity().findViewById(R.id.contract_search);
        //联系人机构
        contact_org_lin = getActivity().findViewById(R.id.contact_org_lin);
        contact_org_info_lin = getActivity().findViewById(R.id.contact_org_info_lin);
        //组织机构所有用户
        contact_org_all_user = getActivity().findViewById(R.id.contact_org_all_user);
        //下级机构
        contact_org_child = getActivity().findViewById(R.id.contact_org_child);
        //机构名称
        contact_org_name = getActivity().findViewById(R.id.contact_org_name);
        //机构列表
        contact_org_list = getActivity().findViewById(R.id.contact_org_list);
        //已签约好友
        signingRelat = getActivity().findViewById(R.id.contact_relat_friend_signing);
        //黑名单
        blacklistRelat = getActivity().findViewById(R.id.contact_relat_friend_blacklist);
        signingRelat.setOnClickListener(this);
        blacklistRelat.setOnClickListener(this);
        contact_org_info_lin.setOnClickListener(this);
        contact_org_all_user.setOnClickListener(this);
        contact_org_child.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // Because of the trim, input made only of spaces counts as empty and opens
                // nothing.
                String keyWorld = tv.getText().toString().trim();
                //根据关键字搜索同事

                if (!TextUtils.isEmpty(keyWorld)){
                    Intent intent=new Intent(getActivity(),ContactSearchResultActivity.class);
                    intent.putExtra("search_key",keyWorld);
                    startActivity(intent);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });



    }

    private void initData(){

        // An empty office id hides the whole organization block; otherwise only the organization
        // name is filled in.
        if (loginSuccessInfo.getOfficeId().isEmpty()){
            contact_org_lin.setVisibility(View.GONE);
        }else {
            String topOfficeName = loginSuccessInfo.getTopOfficeName();
            // The stored name is passed through Xmlread.getFromBASE64StringUtf before it is shown.
            contact_org_name.setText(Xmlread.getFromBASE64StringUtf(topOfficeName));

        }

        // Both cached counters are compared as strings, so neither may be null. "0" is posted only
        // when both equal "0"; for example, contractNumber "0" with sysNumber "2" posts "1".
        if (DataSourceCache.contractNumber.equals("0")&&DataSourceCache.sysNumber.equals("0")){
            EventBadgeItem.getInstance().post("0");
        }else {
            EventBadgeItem.getInstance().post("1");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Stores s under "ARGS" only; logincome_contact is not set here, so a fragment made this way
     * reads it as false.
     */
    public static ContactNewFragment newInstance(String s) {
        Bundle args = new Bundle();
        args.putString("ARGS",s);
        ContactNewFragment fragment=new ContactNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // One intent serves every case, and each case sets its own target class; the organization
        // header case never starts it.
        Intent intent = new Intent();
        switch (v.getId()){
            //已签约好友
            case R.id.contact_relat_friend_signing:
                intent.setClass(getActivity(), ContactUserListActivty.class);
                // The list screen tells its lists apart by contact_list_type: 2 here, 3 for the
                // blacklist and 1 for all organization members.
                intent.putExtra("contact_list_type",2);
                startActivity(intent);
                break;
            //黑名单
            case  R.id.contact_relat_friend_blacklist:
                intent.setClass(getActivity(), ContactUserListActivty.class);
                intent.putExtra("contact_list_type",3);
                startActivity(intent);
                break;
            //机构
            case R.id.contact_org_info_lin:
                // Each header click flips the list between hidden and shown and records the new
                // state.
                if(isOpen){
                    contact_org_list.setVisibility(View.GONE);
                    isOpen = false;
                }else{
                    contact_org_list.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                break;
            //机构所有成员
            case R.id.contact_org_all_user:
                intent.setClass(getActivity(), ContactUserListActivty.class);
                intent.putExtra("contact_list_type",1);
                startActivity(intent);
                break;
            //机构子级
            case R.id.contact_org_child:
                intent.setClass(getActivity(),ContactChirdListActivity.class);
                startActivity(intent);
                break;

        }
    }

}
