/*
 * Shows one of three contact lists, chosen by the "contact_list_type" intent extra, and lets the
 * user jump by letter or filter by text. onCreate sets the layout, initView sets the title and
 * wires the side index bar and search box, and initData sends one POST request to BASE_URL. Each
 * type uses a different method name. A reply with status "0000" is parsed with Gson into
 * iAllUsers, converted by DataUtil.dataToSort, sorted with PinyinComparator and bound through a
 * new ContactUserAdapt. Status "9999" calls getrelogin, and any other status shows msg as a toast.
 * The index bar and search box do nothing until that reply has set peopelInfos.
 */
package com.fenmevo.yxd.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.adapter.ContactUserAdapt;
import com.fenmevo.yxd.bean.IAllUsers;
import com.fenmevo.yxd.bean.SortModel;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.CharacterParser;
import com.fenmevo.yxd.tools.DataUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.PinyinComparator;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import com.fenmevo.yxd.view.ClearEditText;
import com.fenmevo.yxd.view.SideBar;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 联系人列表
 */
public class ContactUserListActivty extends BaseActivity {
    private ClearEditText searchEdit;
    private ListView allUserLv;
    private SideBar allUserIndexSideBar;
    private TextView allUserIndexDialog;

    /**
     * Created only in the success callbacks, so it stays null until a non-empty list has arrived;
     * both listeners rely on the peopelInfos check to avoid touching it earlier.
     */
    private ContactUserAdapt adapter;/*** 汉字转换成拼音的类 */
    private CharacterParser characterParser = CharacterParser.getInstance();/*** 根据拼音来排列ListView里面的数据类 */
    private PinyinComparator pinyinComparator = new PinyinComparator();
    /**
     * Full sorted list from the last non-empty reply, and the source filterData searches; null
     * until then, which is the flag both listeners test.
     */
    private List<SortModel> peopelInfos;
    /**
     * 1 is internal contacts, 2 is common contacts, 3 is the blacklist; any other value sets no
     * title and sends no request.
     */
    private int type;
    /**
     * Raw Gson result of the latest reply, replaced wholesale by whichever request callback runs.
     */
    List<IAllUsers>iAllUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_user_list_activity);
        // With no extra the default 1 applies, so the internal contact list is loaded.
        type=getIntent().getIntExtra("contact_list_type",1);
        initView();
        initData();
    }

    /** 初始化View */
    public void initView() {
        if(type==1){
            setTitleBar("内部联系人", R.drawable.yqt_back_arrow, 0);
        }else if(type==2){
            setTitleBar("常用联系人", R.drawable.yqt_back_arrow, 0);
        }else if(type==3){
            setTitleBar("黑名单", R.drawable.yqt_back_arrow, 0);
        }
        setTitleTexts("" ,"");
        searchEdit =  findTypedView(R.id.org_user_search_edit);
        allUserLv =  findTypedView(R.id.org_user_lv);
        allUserIndexSideBar =  findTypedView(R.id.org_user_view_index);
        allUserIndexDialog =  findTypedView(R.id.org_user_index_dialog);
        allUserIndexSideBar.setTextView(allUserIndexDialog);// 右边导航索引
        // 设置右侧触摸监听
        allUserIndexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {/** 该字母首次出现的位置 */
                // A touch before the data arrives is ignored, because adapter is only created
                // together with peopelInfos.
                if(peopelInfos!=null){
                    int position = adapter.getPositionForSection(s.charAt(0));
                    // -1 is skipped, so the list keeps its current scroll position when no section
                    // matches the touched letter.
                    if(position != -1){
                        allUserLv.setSelection(position);
                    }
                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {/** 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表 */
                // Text typed before the reply arrives is not filtered, and it is not re-applied
                // when the list is later bound.
                if(peopelInfos!=null){
                    filterData(s.toString());
                    searchEdit.setBackgroundResource(R.drawable.search_all_frame_white);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void initData(){
        if(type==1){
            getAllUsers();
        }else if(type==2){
            getCommonUser();
        }else if(type==3){
            getBlackList();
        }
    }

    /**
     * Loads the blacklist with method "queryBlackUserList"; the request carries no req object,
     * unlike getCommonUser.
     */
    private void getBlackList(){
        JSONObject request = new JSONObject();
        String token ="";
        String userid = "";
        // A JSONException here only prints a trace, and the partly filled request is still sent
        // below.
        try {
            token=SharedPreferencesTools.getToken(ContactUserListActivty.this);
            userid = SharedPreferencesTools.getUserId(ContactUserListActivty.this);
            // Only the token goes through AES.jiami; userId is sent as read from
            // SharedPreferencesTools.
            request.put("token", AES.jiami(token));
            request.put("method","queryBlackUserList");
            request.put("userId",userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole request JSON string is passed through Xmlread.getFromBASE64ByteEncode before
        // it becomes the POST body.
        HttpSender sender = new HttpSender(BaseData.BASE_URL, "黑名单", Xmlread.getFromBASE64ByteEncode(request.toString()), ContactUserListActivty.this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // getString throws when status, data or msg is absent, and the catch below
                    // only prints the trace, so the user sees nothing in that case.
                    String status=jsonObject.getString("status");
                    String data=jsonObject.getString("data");
                    String msg=jsonObject.getString("msg");
                    if (status.equals("0000")){
                        Gson gson=new Gson();
                        // The TypeToken subclass keeps the List<IAllUsers> element type that
                        // erasure would otherwise lose, so Gson builds IAllUsers objects, not
                        // maps.
                        iAllUsers=gson.fromJson(data,new TypeToken<List<IAllUsers>>(){}.getType());
                        // An empty list leaves peopelInfos and adapter as they were and only shows
                        // a toast.
                        if (iAllUsers.size()>0){
                            peopelInfos=DataUtil.dataToSort(iAllUsers);
                            // Sorting here puts the bound list in PinyinComparator order before
                            // the adapter sees it, matching the order filterData sorts into later.
                            Collections.sort(peopelInfos, pinyinComparator);
                            adapter=new ContactUserAdapt(ContactUserListActivty.this,peopelInfos);
                            allUserLv.setAdapter(adapter);
                        }else {
                            ToastTool.showToast(ContactUserListActivty.this,"黑名单为空");
                        }

                    }else if(status.equals("9999")){
                        getrelogin(ContactUserListActivty.this);
                    }else {
                        ToastTool.showToast(ContactUserListActivty.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are silent: no toast, and the list stays empty.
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
        // Sending happens after the callback is built; the list is filled later, when onSuccess
        // runs.
        sender.send(HttpSender.HttpMode.Post);
    }


    /**
     * Loads common contacts with method "queryContact"; unlike the other two requests it nests a
     * req object.
     */
    private void getCommonUser(){
        JSONObject request = new JSONObject();
        JSONObject object = new JSONObject();
        String token ="";
        String userid = "";
        try {
            token=SharedPreferencesTools.getToken(ContactUserListActivty.this);
            userid = SharedPreferencesTools.getUserId(ContactUserListActivty.this);
            request.put("token", AES.jiami(token));
            request.put("method","queryContact");
            request.put("userId",userid);
            // An empty queryName and queryType "0" are sent as fixed values, and nothing on this
            // screen changes them.
            object.put("queryName","");
            object.put("queryType","0");
            request.put("req",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseData.BASE_URL, "签约联系人", Xmlread.getFromBASE64ByteEncode(request.toString()), ContactUserListActivty.this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String status=jsonObject.getString("status");
                    String data=jsonObject.getString("data");
                    String msg=jsonObject.getString("msg");
                    if (status.equals("0000")) {
                        Gson gson = new Gson();
                        iAllUsers = gson.fromJson(data,new TypeToken<List<IAllUsers>>(){}.getType());
                        if (iAllUsers.size()>0){
                            peopelInfos=DataUtil.dataToSort(iAllUsers);
                            Collections.sort(peopelInfos, pinyinComparator);
                            adapter=new ContactUserAdapt(ContactUserListActivty.this,peopelInfos);
                            allUserLv.setAdapter(adapter);
                        }else {
                            ToastTool.showToast(ContactUserListActivty.this,"常用联系人为空");
                        }
                    }else if(status.equals("9999")){
                        getrelogin(ContactUserListActivty.this);
                    }else {
                        ToastTool.showToast(ContactUserListActivty.this, msg);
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
            public void onFinished(String result) {

            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }
    /**内部联系人*/
    private void getAllUsers( ) {
        JSONObject request = new JSONObject();
        String token ="";
        String userid = "";
        try {
            token=SharedPreferencesTools.getToken(ContactUserListActivty.this);
            userid = SharedPreferencesTools.getUserId(ContactUserListActivty.this);
            request.put("token", AES.jiami(token));
            request.put("method","getAllUsers");
            request.put("userId",userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseData.BASE_URL, "内部联系人", Xmlread.getFromBASE64ByteEncode(request.toString()), ContactUserListActivty.this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String status=jsonObject.getString("status");
                    String data=jsonObject.getString("data");
                    String msg=jsonObject.getString("msg");
                    if (status.equals("0000")) {
                        Gson gson = new Gson();
                        iAllUsers = gson.fromJson(data,new TypeToken<List<IAllUsers>>(){}.getType());
                        if (iAllUsers.size()>0){
                            peopelInfos=DataUtil.dataToSort(iAllUsers);
                            Collections.sort(peopelInfos, pinyinComparator);
                            adapter=new ContactUserAdapt(ContactUserListActivty.this,peopelInfos);
                            allUserLv.setAdapter(adapter);
                        }else {
                            ToastTool.showToast(ContactUserListActivty.this,"内部联系人为空");
                        }
                    }else if(status.equals("9999")){
                        getrelogin(ContactUserListActivty.this);
                    }else {
                        ToastTool.showToast(ContactUserListActivty.this, msg);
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
            public void onFinished(String result) {

            }
        });
        sender.send(HttpSender.HttpMode.Post);

    }
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
        List<SortModel> filterDateList = new ArrayList<SortModel>();if(TextUtils.isEmpty(filterStr)){
            // In the empty case this is peopelInfos itself, not a copy, so the sort below reorders
            // the master list in place.
            filterDateList = peopelInfos;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : peopelInfos){
                String name = sortModel.getName();
                if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The existing adapter receives the new list rather than being recreated, so only the
        // displayed rows change.
        adapter.updateListView(filterDateList);
    }
}
