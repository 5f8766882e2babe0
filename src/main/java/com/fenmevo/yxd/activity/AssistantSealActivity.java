/*
 * Shows a server-side list of seal impressions in pages of eight and lets the user set a default,
 * cancel a seal, or pick one for signing. getSealList fetches one page. Each seal on it then gets
 * its own getSealInfo request, and only that image reply adds the seal to the shared seals list
 * and the static adapter. Picking a seal to sign runs a chain: getAuthInfo if needed, then the
 * password dialog in yqtStampSeal, then checkSealPassword, then saveScanQRCodeToken, which closes
 * the screen. Every request is a JSON envelope of encrypted token, method name, userId and a req
 * object, Base64-encoded and posted. In each reply, status "0000" means success and "9999" leads
 * to re-login.
 */
package com.fenmevo.yxd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.adapter.AssistantSealAdapt;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.UserInfoSeal;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.DataSourceCache;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import app.util.AppUtils;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.PayPsdInputView;
import com.fenmevo.yxd.view.SwpipeListViewOnScrollListener;
import com.fenmevo.yxd.view.listview.RefreshLayout;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AssistantSealActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private ListView infoLv;
    /**
     * Static, so it outlives this activity instance. It exists only after the first image reply of
     * a fresh load, which is why the empty-list branch and the click wiring in getSealInfo test it
     * for null first.
     */
    static AssistantSealAdapt usadapt;
    private RefreshLayout sealRefeshLay;
    /**
     * The initial "2" is replaced in initData by the intent's "sealType" extra. "1" and "0" set
     * plain titles; "0" also reads changeKey and builds the adapter in selection mode; any other
     * value shows the add button.
     */
    private String sealType = "2";
    /**
     * One-based page index sent as pageNo. initData and onRefresh reset it to 1 and onLoad
     * increments it.
     */
    private int pagernumber = 1;
    /**
     * Holds seals from every loaded page. It grows only in image replies, so it can briefly hold
     * fewer items than the pages already received.
     */
    private List<UserInfoSeal> seals;
    /**
     * Seal count from the latest list reply; onLoad compares it with seals.size() to decide
     * whether another page exists.
     */
    private int total;
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * Only read when sealType is "0"; sent encrypted in saveScanQRCodeToken.
     */
    private String changeKey;
    /**
     * Kept as fields so the timer task and the dialog listeners created in yqtStampSeal can reach
     * the dialog and its password view.
     */
    AlertDialog signpwdialog;
    PayPsdInputView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_list_seal_activity);
        // initView must run first, because initData uses sealRefeshLay and the seals list that
        // initView creates.
        initView();
        initData();
    }

    /**
     * Links the list's scroll listener to the refresh layout and registers this activity for both
     * pull-to-refresh and load-more. It also parses the saved login info, whose haveSignPwd value
     * later picks the authorize path.
     */
    public void initView() {
        infoLv = findTypedView(R.id.assistant_lv_seal);
        sealRefeshLay = findViewById(R.id.assistant_list_refresh_seal);
        infoLv.setOnScrollListener(new SwpipeListViewOnScrollListener(sealRefeshLay));
        sealRefeshLay.setOnRefreshListener(this);
        sealRefeshLay.setOnLoadListener(this);
        seals = new ArrayList<>();
        String saveLogininfo = SharedPreferencesTools.getsaveLogininfo(this);
        // Done once here, and replaced only in getAuthInfo, so a password set elsewhere is not
        // seen until that request runs.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(saveLogininfo, LoginSuccessInfo.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DataSourceCache.sealIsRefresh) {
            // The shared flag is cleared before reloading, so one true value causes one reload
            // from page 1.
            DataSourceCache.sealIsRefresh = false;
            initData();
        }


    }

    /**
     * Reloads from page 1 and re-reads the screen mode from the intent. changeSealType also calls
     * it after a successful update.
     */
    public void initData() {
        sealRefeshLay.setRefreshing(true);
        pagernumber = 1;
        // Must be read before getSealList, because that method copies sealType into the request
        // body right away.
        sealType = getIntent().getStringExtra("sealType");
        getSealList(true);
        if (sealType.equals("1")) {
            //印模助手
            setTitleBar("印模助手", R.drawable.yqt_back_arrow, 0);
            setTitleTexts("", "");
        } else if (sealType.equals("0")) {
            //印模选择
            changeKey = getIntent().getStringExtra("changeKey");
            setTitleBar("印模选择", R.drawable.yqt_back_arrow, 0);
            setTitleTexts("", "");
        } else {
            setTitleBar("印模助手", R.drawable.yqt_back_arrow, R.drawable.personal_activity_add_btn);
            setTitleTexts("", "");
        }

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * 获取印模列表
     *
     * @param fresh 是否为刷新（从第一页重新加载）
     */
    private void getSealList(final Boolean fresh) {
        // Outer envelope carries token, method and userId; the inner param object becomes "req".
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = SharedPreferencesTools.getUserId(AssistantSealActivity.this);

            json.put("token", AES.jiami(token));
            json.put("method", "getSealList");
            json.put("userId", userId);
            param.put("sealType", sealType);
            param.put("pageNo", pagernumber);
            // Fixed page size of 8, sent as a string. For example, total 20 gives pages of 8, 8
            // and 4, so onLoad moves to page 2 and then page 3.
            param.put("pageSize", "8");
            json.put("req", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String userSealList = "助手";
        // The second argument is a label for the request. The body is the Base64 form of the JSON
        // text, not the JSON itself.
        HttpSender sender = new HttpSender(BaseData.BASE_URL, userSealList, Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject;
                    BackDate parse = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = parse.getMsg();
                    String status = parse.getStatus();
                    // The data object is turned back into text so org.json can read "total" and
                    // "iSeals" from it.
                    String backData = parse.getData() == null ? null : parse.getData().toString();
                    // "0000" means success and "9999" sends the user to re-login. Any other status
                    // hides the whole list area and shows the server message, until a later success
                    // shows it again.
                    if (status.equals("0000")) {
                        sealRefeshLay.setVisibility(View.VISIBLE);
                        jsonObject = new JSONObject(backData);
                        total = jsonObject.getInt("total");
                        // With zero seals, a fresh load empties the list and the adapter; a
                        // load-more reply with zero seals changes nothing.
                        if (total == 0) {
                            if (fresh) {
                                seals.clear();
                                if (usadapt != null) {
                                    usadapt.updateListView(seals);
                                }
                                ToastTool.showToast(AssistantSealActivity.this, "印模列表为空");
                            }
                        } else {
                            // The TypeToken supplies the generic List<UserInfoSeal> type that Gson
                            // cannot infer from a class literal.
                            List<UserInfoSeal> seal = new Gson().fromJson(jsonObject.getString("iSeals"),
                                    new TypeToken<List<UserInfoSeal>>() {
                                    }.getType());
                            // The list is cleared before any image request goes out, so fresh
                            // image replies append to an empty list instead of to stale rows.
                            if (fresh) {
                                seals.clear();
                            }
                            // The list is not touched here; each seal is added only when its own
                            // image reply succeeds.
                            for (UserInfoSeal userinfoseal : seal) {
                                getSealInfo(userinfoseal, fresh);
                            }
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(AssistantSealActivity.this);

                    } else {
                        sealRefeshLay.setVisibility(View.GONE);
                        ToastTool.showToast(AssistantSealActivity.this, msg);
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
                // The pull spinner is stopped after every list reply, and the load-more indicator
                // only for page loads.
                sealRefeshLay.setRefreshing(false);
                if (!fresh) {
                    sealRefeshLay.setLoading(false);
                }

            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 根据印章id获取印章图片
     */
    private void getSealInfo(final UserInfoSeal userinfoseal, final Boolean isfresh) {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "getSealImgInfo");
            json.put("userId", userId);
            param.put("sealId", userinfoseal.getSealId());
            json.put("req", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String userSealList = "印章信息";
        HttpSender sender = new HttpSender(BaseData.BASE_URL, userSealList, Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
                // Runs only for fresh loads and only once an adapter exists. Set default sends
                // operType "1" and cancel sends "0". Authorizing goes straight to the password
                // dialog when the cached login info has haveSignPwd "1"; otherwise it checks audit
                // state first.
                if (isfresh && usadapt != null) {
                    usadapt.setOnSealFunctionClick(new AssistantSealAdapt.OnSealFunctionClick() {
                        @Override
                        public void clickdefult(String sealId) {//默认
                            changeSealType("1", sealId);
                        }

                        @Override
                        public void clickdelet(String sealId) {//注销
                            changeSealType("0", sealId);
                        }

                        @Override
                        public void clickAuth(String sealId, int sealType) {//授权点击
                            if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                                //已经设置签章密码
                                yqtStampSeal(sealId, sealType);

                            } else {
                                //检查实名认证状态
                                getAuthInfo(sealId, sealType);
                            }
                        }
                    });

                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    BackDate parse = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = parse.getMsg();
                    String status = parse.getStatus();
                    String backData = parse.getData() == null ? null : parse.getData().toString();
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject(backData);
                        String imgData = jsonObject.getString("imgData");
                        byte[] fromBASE64Byte = Xmlread.getFromBASE64Byte(imgData);
                        // imgData is Base64 image bytes, decoded into the Bitmap that the row
                        // shows.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(fromBASE64Byte, 0, fromBASE64Byte.length);
                        userinfoseal.setSealBit(bitmap);
                        // After each append, the first seal marked default is moved to the front.
                        // Example: [A, B(default), C] becomes [B, A, C]. If the default is already
                        // at index 0, removing and re-inserting it keeps the same order.
                        seals.add(userinfoseal);
                        if (seals.size() > 0) {
                            for (int i = 0; i < seals.size(); i++) {
                                if (seals.get(i).sealDefault) {
                                    UserInfoSeal userInfoSeal = seals.remove(i);
                                    seals.add(0, userInfoSeal);
                                    break;
                                }
                            }
                        }
                        // On a fresh load, every image reply builds a new adapter over the same
                        // seals list. The boolean is true only in selection mode ("0"). Later page
                        // loads reuse the adapter through updateListView.
                        if (isfresh) {
                            if (sealType.equals("0")) {
                                usadapt = new AssistantSealAdapt(AssistantSealActivity.this, seals, true, loginSuccessInfo);
                            } else {
                                usadapt = new AssistantSealAdapt(AssistantSealActivity.this, seals, false, loginSuccessInfo);
                            }

                            infoLv.setAdapter(usadapt);
                        } else {
                            usadapt.updateListView(seals);
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(AssistantSealActivity.this);
                    } else {
                        ToastTool.showToast(AssistantSealActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }

    /*签章的入口*/
    private void yqtStampSeal(String sealId, int sealType) {
        //先显示验证密码对话框
        AlertDialog.Builder shareDialog = new AlertDialog.Builder(this);
        // This EditText is the dialog's view until the custom layout below replaces the window
        // content.
        EditText view=new EditText(this);
        signpwdialog = shareDialog.create();
        signpwdialog.setView(view);
        signpwdialog.show();
        // The dialog cannot be cancelled with back or an outside tap; it closes through the OK
        // button or a finished password.
        signpwdialog.setCancelable(false);
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        // Looked up after setContentView, because the password view belongs to the custom layout
        // just installed.
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);

        // The keyboard is shown 300 ms after the dialog appears. TimerTask runs off the UI thread,
        // so the focus call is posted back with runOnUiThread. The timer cancels itself after this
        // single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(tv);
                    }
                });
                timer.cancel();
            }
        }, 300);
        // OK only closes the dialog; the password check is started by the completion listener
        // below.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
            }
        });
        //input完成后 回调
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String content) {
                signpwdialog.dismiss();
                // sealId and the numeric sealType from the adapter click are passed along
                // unchanged to saveScanQRCodeToken.
                checkSealPassword(content, sealId, sealType);
            }
        });
    }

    /**
     * Does nothing if the view is null. Focus must be granted and requested before showSoftInput,
     * or the input method has no target.
     */
    public void showKeyboard(PayPsdInputView edit) {
        if (edit != null) {
            //设置可获得焦点
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            //请求获得焦点
            edit.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edit, 0);
        }
    }

    /**
     * 验证签章密码
     *
     * @param password 输入的签章密码
     */
    public void checkSealPassword(String password, String sealId, int sealType) {

        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "checkSignPwd");
            json.put("userId", userId);
            param.put("signPwd", AES.jiami(password));
            json.put("req", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String userSealList = "PDF界面";
        HttpSender sender = new HttpSender(BaseData.BASE_URL, userSealList, Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate parse = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = parse.getMsg();
                String status = parse.getStatus();
                if (status.equals("0000")) {
                    // Here sealType is the int parameter, which shadows the activity's string
                    // field of the same name.
                    saveScanQRCodeToken(sealId, sealType);
                } else if (status.equals("9999")) {
                    getrelogin(AssistantSealActivity.this);

                } else {
                    ToastTool.showToast(AssistantSealActivity.this, msg);
                }
            }
        });
        sender.send(HttpSender.HttpMode.Post);

    }

    //获取认证信息
    public void getAuthInfo(String sealId, int stampSealType) {
        JSONObject json = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "getUserAuditState");
            json.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpName = "我的界面";
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, httpName, Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate parse = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = parse.getMsg();
                String status = parse.getStatus();
                if (status.equals("0000")) {
                    String backData = parse.getData().toString();
                    //保存数据到本地
                    SharedPreferencesTools.saveLogininfo(AssistantSealActivity.this, backData);
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(backData, LoginSuccessInfo.class);
                    //根据请求成功之后的签章密码字段状态值判断
                    if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                        //已经设置签章密码
                        yqtStampSeal(sealId, stampSealType);
                    } else {
                        //如果没有设置 跳转到设置页面 设置签章密码
                        ToastTool.showToast(AssistantSealActivity.this, "请先设置签章密码再进行签章");
                        // Opens the screen for setting a sign password; the seal action is not
                        // retried when the user comes back.
                        Intent intent = new Intent();
                        intent.setClass(AssistantSealActivity.this, ChangeSignPasswordActivity.class);
                        startActivity(intent);
                    }
                } else if (status.equals("9999")) {
                    //token过期
                    getrelogin(AssistantSealActivity.this);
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
        httpSender.send(HttpSender.HttpMode.Post);
    }

    //保存二维码json字符串
    private void saveScanQRCodeToken(String sealId, int sealType) {

        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(AssistantSealActivity.this);
            json.put("token", AES.jiami(token));
            json.put("method", "saveScanQRCodeToken");
            json.put("userId", userId);

            // changeKey is encrypted just like the token; it is set only when the screen was
            // opened with sealType "0".
            param.put("changeKey", AES.jiami(changeKey));
            param.put("sealId", sealId);//签章id
            param.put("sealType", sealType);
            // AppUtils.getDeviceId supplies the value sent under "uuid".
            param.put("uuid", AppUtils.getDeviceId(this));//uuid

            json.put("req", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpName = "我的界面";
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, httpName, Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate parse = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = parse.getMsg();
                String status = parse.getStatus();
                if (status.equals("0000")) {
                    ToastTool.showToast(AssistantSealActivity.this, "印模选择成功");
                    finish();
                } else if (status.equals("9999")) {
                    //token过期
                    getrelogin(AssistantSealActivity.this);
                } else {
                    ToastTool.showToast(AssistantSealActivity.this, msg);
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
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 设置默认印模或注销印模
     *
     * @param deleteflag 默认印章1  注销印章0
     * @param sealId     印章id
     */
    private void changeSealType(String deleteflag, String sealId) {

        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            String token = SharedPreferencesTools.getToken(this);
            String userId = SharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "updateSeal");
            json.put("userId", userId);
            param.put("sealId", sealId);
            param.put("operType", deleteflag);
            json.put("req", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String userSealList = "印章信息";
        HttpSender sender = new HttpSender(BaseData.BASE_URL, userSealList, Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate parse = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = parse.getMsg();
                String status = parse.getStatus();
                if (status.equals("0000")) {
                    // Both flags reload the list; only the toast text differs, and other flag
                    // values show nothing.
                    if (deleteflag.equals("0")) {
                        ToastTool.showToast(AssistantSealActivity.this, "注销成功");
                        initData();
                    } else if (deleteflag.equals("1")) {
                        ToastTool.showToast(AssistantSealActivity.this, "设置成功");
                        initData();
                    }
                } else if (status.equals("9999")) {
                    getrelogin(AssistantSealActivity.this);

                } else {
                    ToastTool.showToast(AssistantSealActivity.this, msg);
                }

            }
        });
        sender.send(HttpSender.HttpMode.Post);

    }

    /**
     * Unlike initData, this keeps the current sealType and title and only restarts from page 1.
     */
    @Override
    public void onRefresh() {
        pagernumber = 1;
        getSealList(true);
    }

    @Override
    public void onLoad() {
        // Another page is requested only while the server total exceeds the loaded count. Example:
        // total 20 with 8 loaded asks for page 2; with 20 loaded it stops. Because seals grows
        // only as image replies arrive, the count used is what has arrived so far.
        if (total > seals.size()) {
            pagernumber++;
            getSealList(false);
        } else {
            sealRefeshLay.setLoading(false);
            // The all-loaded toast is shown only after at least one extra page, so a single-page
            // list pulled up stays silent.
            if (pagernumber > 1) {
                ToastTool.showToast(this, "数据已全部加载完成");
            }
        }
    }
}
