/*
 * Runs a contact search for the key passed in the "search_key" extra and lists the matches.
 * onCreate reads the key, then getSearchResult posts a queryContact request whose queryName is the
 * key passed through Xmlread.getFromBASE64ByteEncode. On status "0000" the data array is parsed
 * into IAllUsers, sorted with DataUtil.dataToSort and shown through a ContactUserAdapt; an empty
 * result shows a toast instead.
 */
package com.fenmevo.yxd.activity.contact;

import android.os.Bundle;
import android.widget.ListView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.adapter.ContactUserAdapt;
import com.fenmevo.yxd.bean.IAllUsers;
import com.fenmevo.yxd.tools.DataUtil;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContactSearchResultActivity extends BaseActivity {

    private ListView resultLv;
    /**
     * Parsed search results, filled only by the success callback.
     */
    List<IAllUsers> iAllUsers;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search_activity);
        key = getIntent().getStringExtra("search_key");
        initView();
        initData();
    }

    public void initView() {
        setTitleBar("联系人搜索", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        resultLv = findTypedView(R.id.contact_search_result_lv);
    }

    public void initData() {
        getSearchResult();
    }

    private void getSearchResult() {
        JSONObject object = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(this);
            object.put("token", AES.jiami(token));
            object.put("method", "queryContact");
            object.put("userId", userId);
            body.put("queryName", Xmlread.getFromBASE64ByteEncode(key));
            // Every search from this screen sends queryType "2".
            body.put("queryType", "2");
            object.put("req", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpSender(BaseData.BASE_URL, "搜索结果", Xmlread.getFromBASE64ByteEncode(object.toString()), this, new HttpCallback() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    // getString throws if status, data or msg is absent; that JSONException is
                    // only logged, and the list is left unchanged.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String data = jsonObject.getString("data");
                    String message = jsonObject.getString("msg");
                    if (status.equals("0000")) {
                        iAllUsers = new Gson().fromJson(data, new TypeToken<List<IAllUsers>>() {
                        }.getType());
                        if (iAllUsers.size() > 0) {
                            ContactUserAdapt adapt = new ContactUserAdapt(ContactSearchResultActivity.this, DataUtil.dataToSort(iAllUsers));
                            resultLv.setAdapter(adapt);
                        } else {
                            ToastTool.showToast(ContactSearchResultActivity.this, "未搜索到相关用户");
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(ContactSearchResultActivity.this);
                    } else {
                        ToastTool.showToast(ContactSearchResultActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
}
