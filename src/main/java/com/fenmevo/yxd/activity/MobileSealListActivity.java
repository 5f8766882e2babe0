/*
 * Activity that lists the user's mobile seals that have a stored private key, lets the user pick
 * one and then drives a scan-to-sign exchange for it. scanSignType picks the path. With 3 the
 * choice goes straight back to the caller. With 1 or 2 a certificate is fetched and the signing
 * password is checked, then seal data is sent out. A wait dialog polls every 5 s for data to sign.
 * Poll results reach MyHandler as messages 1001 or 1002, which sign with SignManager and post the
 * signature back. Message 2 closes the screen. chooseBean, changeKey and
 * SDKMobileSSLData.signCertInfo are shared state that every later request reads.
 */
package com.fenmevo.yxd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import azt.com.tools.InfoCheckUtils;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.adapter.MobileSealListAdapt;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.bean.mobile.MobileSignSomeBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.manage.SignManager;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;
import app.log.Logger;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.PayPsdInputView;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.signverify.aztSignVerify;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileSealListActivity extends BaseActivity {

    private ListView infoLv;
    /**
     * Seals kept after filtering SDKMobileSSLData.mobileSealSignBeans; the same list backs the
     * adapter.
     */
    private List<MobileSealSignBean> sealBeans;
    AlertDialog signpwdialog;
    PayPsdInputView tv;
    private LoginSuccessInfo loginSuccessInfo;
    MobileSealListAdapt mobileSealListAdapt;
    public AlertDialog waitDialog;
    /**
     * Set when the user taps a seal in clickAuth. The later requests read its seal image, name,
     * type and applyId from here.
     */
    private MobileSealSignBean chooseBean;
    /**
     * Comes from the intent. Flow 1 sends it as the "uuid" of each request. Flow 2 parses it in
     * scanICloud as an address with appId and file query parameters.
     */
    private String changeKey;
    /**
     * Defaults to 1 when the extra is absent. 1 signs through the backend's
     * saveScanQRSignData/getScanQRSignData calls, 2 through the address in changeKey, and 3 only
     * picks a seal for the caller.
     */
    private int scanSignType;
    private String fileid;
    private String sealType;
    private String appid;
    private MobileInfoBean mobileInfoBean;
    /**
     * Part of changeKey before '?'; set on every scanICloud call and used as the request target.
     */
    private String baseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_list_seal_activity);
        // MyHandler keeps only a weak reference to this activity. A finished activity is therefore
        // not held by messages still queued.
        handler = new MyHandler(this);
        sealBeans = new ArrayList<>();
        changeKey = getIntent().getStringExtra("changeKey");
        scanSignType = getIntent().getIntExtra("scanSignType", 1);
        sealType = getIntent().getStringExtra("sealType");
        mobileInfoBean = (MobileInfoBean) getIntent().getSerializableExtra("mobileInfoBean");
        // initView must run first: initData sets the adapter on infoLv, and its click callback
        // reads loginSuccessInfo, both of which initView fills.
        initView();
        initData();
    }

    public void initData() {

        // Seals are gathered only when SDKMobileSSLData.checkSealSignBeans1() returns true;
        // otherwise the list stays empty and the empty-list branch below ends the screen.
        if (SDKMobileSSLData.checkSealSignBeans1()) {
            for (MobileSealSignBean bean :SDKMobileSSLData.mobileSealSignBeans) {
                if (InfoCheckUtils.checkEmpty(bean.getSealName())) {
                    continue;
                }
                //用户输入的手机端用户ID+印章领域ID
                if (SharedPreferencesTools.getFirstPrivateKey(this, mobileInfoBean.getUserId().trim() + bean.getApplyId().trim()).equals("")) {
                    continue;
                }
                sealBeans.add(bean);
            }
        }

        // In mode 3 with exactly one usable seal, that seal is chosen without a tap. Its image
        // goes into SDKMobileSSLData.chooseMobileSealSignBean and result code 8001 with the flag
        // is returned.
        if(sealBeans.size()==1&&scanSignType==3){
            // sealDataType 0 means sealImg is already a base64 picture. Any other value means it
            // holds seal data, which aztSignVerify renders to a base64 image first.
            if (sealBeans.get(0).getSealDataType() == 0) {   //0图片  1数据
                SDKMobileSSLData.chooseMobileSealSignBean.setSealUserImg(Xmlread.getFromBASE64Byte(sealBeans.get(0).getSealImg()));
            } else {
                //解析印章数据为图片
                String base64Img = aztSignVerify.getImgFromSESeal(sealBeans.get(0).getSealImg().getBytes(), 1);
                SDKMobileSSLData.chooseMobileSealSignBean.setSealUserImg(Xmlread.getFromBASE64Byte(base64Img));
            }
            Intent intent = new Intent();
            intent.putExtra("MobileSealBeanFlag", true);
            setResult(8001, intent);
            finish();
        }

        // With no usable seal the user gets a toast and the screen closes.
        if (sealBeans.size() == 0) {
            ToastTool.showToast(this,"暂无相关类型印模数据");
            finish();
        }

        mobileSealListAdapt = new MobileSealListAdapt(this, sealBeans, mobileInfoBean);
        mobileSealListAdapt.setScanSignType(scanSignType);
        infoLv.setAdapter(mobileSealListAdapt);
        mobileSealListAdapt.setOnSealFunctionClick(new MobileSealListAdapt.OnSealFunctionClick() {
            @Override
            public void clickAuth(MobileSealSignBean seal) {
                chooseBean = seal;
                // Mode 3 only reports the pick back with result 8001; no certificate or password
                // step follows.
                if (scanSignType == 3) {  //添加印模
                    Intent intent = new Intent();
                    intent.putExtra("MobileSealBeanFlag", true);
                    setResult(8001, intent);
                    finish();
                } else {
                    //证书授权
                    mobileInfoBean.setToken(com.fenmevo.yxd.tools.SharedPreferencesTools.getToken(MobileSealListActivity.this));
                    // The token is refreshed from preferences before the certificate request for
                    // the seal's applyId. On success the parsed "data" becomes
                    // SDKMobileSSLData.signCertInfo. Later requests read its algorithm and
                    // certificate data from there.
                    MobileSSLRequestTools.getMobileCert(MobileSealListActivity.this, mobileInfoBean, chooseBean.getApplyId(), new MobileSSLRequestTools.GetMobileCertInterface() {
                        @Override
                        public void getResult(boolean requestSuccess, String result) {
                            try {
                                if (requestSuccess) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    SDKMobileSSLData.signCertInfo = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<MobileSignSomeBean>() {
                                    }.getType());
                                    // A signing password exists when HaveSignPwd is "1", so it is
                                    // asked for at once. Otherwise getAuthInfo reloads the account
                                    // state before deciding.
                                    if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                                        yqtStampSeal();
                                    } else {
                                        getAuthInfo();
                                    }
                                } else {
                                    ToastTool.showToast(MobileSealListActivity.this, result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastTool.showToast(MobileSealListActivity.this, "证书数据解析失败");
                            }
                        }
                    });
                }
            }
        });
    }

    public void initView() {
        setTitleBar("选择电子印章", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("","");
        infoLv = findTypedView(R.id.assistant_lv_seal);
        // Saved login JSON; its HaveSignPwd value decides whether the password dialog can be
        // shown.
        String save = com.fenmevo.yxd.tools.SharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(save, LoginSuccessInfo.class);
    }

    /**
     * Shows a non-cancelable six-digit-style password dialog. Completing the input dismisses it
     * and hands the password to checkSealPassword. The OK button only dismisses the dialog without
     * checking anything.
     */
    private void yqtStampSeal() {
        signpwdialog = new AlertDialog.Builder(this).create();
        EditText et = new EditText(this);
        signpwdialog.setView(et);
        signpwdialog.show();
        signpwdialog.setCancelable(false);
        // The dialog's content is replaced after show(), and views are looked up on the window
        // only after that, so the password view exists when found.
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        // The keyboard is raised 300 ms later on the UI thread. The timer cancels itself after the
        // single run so its thread does not linger.
        Timer timer = new Timer();//定时器
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(tv);
                    }
                });
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 300);
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
            }
        });
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String password) {
                signpwdialog.dismiss();
                checkSealPassword(password);
            }
        });
    }

    /*
     * 显示输入法
     * */
    public void showKeyboard(PayPsdInputView editText) {
        // Focus must be obtainable and requested before showSoftInput, or the keyboard has nothing
        // to attach to.
        if (null != editText) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * 验证原手机印模密码
     *
     * @param sealPass
     */
    public void checkSealPassword(String sealPass) {
        // Sends the token and the entered password, both encrypted with AES.jiami, as a
        // base64-encoded JSON body. Status "0000" continues the flow chosen by scanSignType,
        // "9999" sends the user to log in again, and any other status shows the server message.
        String route = BaseData.BASE_URL;
        String SERVICE = "PDF界面";

        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = com.fenmevo.yxd.tools.SharedPreferencesTools.getToken(this);
            String userId = com.fenmevo.yxd.tools.SharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "checkSignPwd");
            json.put("userId", userId);
            req.put("signPwd", AES.jiami(sealPass));
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = Xmlread.getFromBASE64ByteEncode(json.toString());
        HttpSender httpSender = new HttpSender(route, SERVICE, info, this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                // Mode 1 uploads seal and certificate data to the backend. Mode 2 sends the seal
                // data (type 1) to the address taken from changeKey.
                if (status.equals("0000")) {
                    if (scanSignType == 1) {  //扫码签章
                        saveScanQRCodeToken();
                    } else if (scanSignType == 2) {
                        //回传印模数据
                        scanICloud(1, "");
                    }
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListActivity.this,msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }

        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 回传印模及证书数据
     */
    private void saveScanQRCodeToken() {
        // The payload is built in two layers. The operation object is base64-encoded into
        // req.sign_data, then the whole envelope is base64-encoded again. Receiver "mobile" marks
        // this as the phone's side of the uuid exchange.
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject operation = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");
            req.put("uuid", changeKey);
            req.put("receiverid", "mobile");
            operation.put("operate", "sealData");
            operation.put("userId", mobileInfoBean.getUserId().trim());
            operation.put("version", "1.0");
            operation.put("sealId", "");
            operation.put("sealName", chooseBean.getSealName());
            operation.put("sealDataType", chooseBean.getSealDataType());
            operation.put("sealType", chooseBean.getSealType());
            operation.put("sealImg", chooseBean.getSealImg());
            operation.put("certData", SDKMobileSSLData.signCertInfo.getCerData());
            operation.put("algorithm", SDKMobileSSLData.signCertInfo.getAlgorithm());
            // hashType is "sha1" for RSA certificates and "sm3" for all others. The reply polled
            // back in message 1001 carries a hashType that is mapped to a SignManager sign type.
            if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                operation.put("hashType", "sha1");
            } else {
                operation.put("hashType", "sm3");
            }
            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(operation.toString()));
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = Xmlread.getFromBASE64ByteEncode(json.toString());
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "", info, MobileSealListActivity.this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    // Once the seal data is stored, the wait dialog opens and polling for the
                    // digest begins.
                    getUpdateHash();
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListActivity.this,msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }

        });
        httpSender.send(HttpSender.HttpMode.Post);
    }


    /**
     * 回传签名数据
     */
    public void saveSignQRCodeToken(String p7Data) {
        // Posts the signature for the uuid. The p7 data is wrapped in its own JSON object and
        // stored as a string inside signData, then double base64-encoded like the other calls.
        // Success leads to exit().
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject operation = new JSONObject();
        JSONObject p7Json = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");
            req.put("uuid", changeKey);
            req.put("receiverid", "mobile");
            operation.put("operate", "sign");
            operation.put("userId", mobileInfoBean.getUserId().trim());
            operation.put("version", "1.0");
            p7Json.put("p7Data", p7Data);
            operation.put("signData", p7Json.toString());
            operation.put("algorithm", SDKMobileSSLData.signCertInfo.getAlgorithm());
            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(operation.toString()));
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = Xmlread.getFromBASE64ByteEncode(json.toString());
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "", info, this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    exit();
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListActivity.this,msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastTool.showToast(MobileSealListActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }

        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Message 2 is put at the front of the queue, so the handler finishes the activity before any
     * pending 1001/1002 messages run.
     */
    private void exit() {
        ToastTool.showToast(this, "扫码扫码签章成功");
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.sendMessageAtFrontOfQueue(message);
    }


    /**
     * 取消扫码
     */
    private void saveCancelQRCodeToken() {
        // Tells the backend the exchange was cancelled, with operate "cancel" and no user or seal
        // data. On success the wait dialog is closed and the screen finishes; on an error status
        // the dialog stays open.
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject operation = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");
            req.put("uuid", changeKey);
            req.put("receiverid", "mobile");
            operation.put("operate", "cancel");
            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(operation.toString()));
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = Xmlread.getFromBASE64ByteEncode(json.toString());
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "", info, this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListActivity.this,msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }

        }, false);
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Fetches the user's audit state and saves it as the new login info, replacing the stored
     * copy. It then re-checks HaveSignPwd. When there is still no signing password, the user is
     * sent to ChangeSignPasswordActivity instead of the password dialog.
     */
    public void getAuthInfo() {
        String route = BaseData.BASE_URL;
        String SERVICE = "我的界面";
        JSONObject json = new JSONObject();
        try {
            String token = com.fenmevo.yxd.tools.SharedPreferencesTools.getToken(this);
            String userId = com.fenmevo.yxd.tools.SharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "getUserAuditState");
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = Xmlread.getFromBASE64ByteEncode(json.toString());
        HttpSender httpSender = new HttpSender(route, SERVICE, info, this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    String data = backDate.getData().toString();
                    com.fenmevo.yxd.tools.SharedPreferencesTools.saveLogininfo(MobileSealListActivity.this, data);
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                    if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                        yqtStampSeal();
                    } else {  //如果没有签名密码，则提醒去修改密码
                        Intent intent = new Intent();
                        intent.setClass(MobileSealListActivity.this, ChangeSignPasswordActivity.class);
                        startActivity(intent);
                    }
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 显示等待框并轮询签章数据
     */
    public void getUpdateHash() {
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.show();
        waitDialog.setCancelable(false);
        waitDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
        waitDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanSignType == 1) {
                    saveCancelQRCodeToken();
                } else if (scanSignType == 2) {
                    //回传取消状态
                    scanICloud(0, "");
                }
            }
        });
        handler.postDelayed(runnable, 5000);//每隔5s执行
    }


    /**
     * Polling step that does work only while the activity is not finishing and the wait dialog is
     * showing. It reschedules itself only inside that check, so dismissing the dialog or finishing
     * stops the loop. Mode 1 asks the backend for data from the "pc" side, and mode 2 calls
     * scanICloud with type 2.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            if (!isFinishing() && waitDialog.isShowing()) {
                if (scanSignType == 1) {
                    JSONObject json = new JSONObject();
                    JSONObject req = new JSONObject();
                    try {
                        json.put("method", "getScanQRSignData");
                        req.put("uuid", changeKey);
                        req.put("receiverid", "pc");
                        json.put("req", req);
                        MobileSSLRequestTools.setWaitShow(false);
                        MobileSSLRequestTools.getSSLRequest(MobileSealListActivity.this, BaseData.BASE_URL, json.toString(), true, new MobileSSLRequestTools.GetSSLRequestInterface() {
                            @Override
                            public void getResult(boolean requestSuccess, String result) {
                                if (requestSuccess) {
                                    try {
                                        // The reply is base64 text that decodes to JSON. Only
                                        // status "0000" is forwarded, as message 1001 carrying the
                                        // "data" string; other statuses just wait for the next
                                        // poll.
                                        JSONObject jsonObject = new JSONObject(Xmlread.getFromBASE64StringUtf(result));
                                        String status = jsonObject.getString("status");
                                        if (status.equals("0000")) {
                                            Message message = new Message();
                                            message.what = 1001;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("data", jsonObject.getString("data"));
                                            message.setData(bundle);
                                            handler.sendMessage(message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastTool.showToast(MobileSealListActivity.this, result);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (scanSignType == 2) {
                    scanICloud(2, "");
                }
                // The next poll is queued 5 s after this one starts, whether or not the request
                // has answered.
                handler.postDelayed(this, 5000);
            }
        }
    };


    private Handler handler;


    /**
     * 签名数据请求
     *
     * @param type 0 销毁 1请求印模 2查询是否成功 3回传签名
     */
    public void scanICloud(int type, String fields) {
        // changeKey is parsed as an address. For "h/p?appId=A1&file=F9", baseUrl is "h/p".
        // Appending "&" gives "...&file=F9&", so each value ends at the next '&': appid "A1",
        // fileid "F9". The offsets 6 and 5 are the lengths of "appId=" and "file=".
        String subUrl = changeKey;
        baseUrl = subUrl.substring(0, subUrl.indexOf("?"));
        Logger.d("============================scanICloud============================");
        subUrl = subUrl + "&";
        appid = subUrl.substring(subUrl.indexOf("appId=") + 6, subUrl.indexOf("&", subUrl.indexOf("appId=")));
        fileid = subUrl.substring(subUrl.indexOf("file=") + 5, subUrl.indexOf("&", subUrl.indexOf("file=")));
        JSONObject json = new JSONObject();
        JSONObject bizContent = new JSONObject();
        try {
            json.put("charset", "UTF-8");
            json.put("method", "mobile.seal");
            json.put("app_id", appid);
            bizContent.put("file_id", fileid);
            bizContent.put("seal_data", chooseBean.getSealImg());
            bizContent.put("type", type);
            // Digest method sent with every type: HASH256 for RSA certificates, HASHSM3 otherwise.
            if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                bizContent.put("arithmetic", "HASH256");
            } else {
                bizContent.put("arithmetic", "HASHSM3");
            }
            // Only type 1 carries seal_type from the intent and the URL-encoded seal name.
            if (type == 1) {//如果是印模则添加印模属性
                bizContent.put("seal_type", sealType);
                bizContent.put("seal_name", URLEncoder.encode(chooseBean.getSealName()));
            }
            bizContent.put("sign_data", fields);
            json.put("biz_content", bizContent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply's "response" field is itself a JSON string, so it is parsed a second time.
        // Code "0" means success, and each type then takes its own next step.
        HttpSender httpUilties = new HttpSender(baseUrl, "", json.toString(), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    result = jsonObject.getString("response");
                    Logger.d("============================js============================:" + result);
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("sub_msg");
                    String submsg = jsonObject.getString("sub_code");
                    if (code.equals("0")) {
                        if (type == 1) {
                            // Type 1 success means the seal was accepted, so waiting and polling
                            // start.
                            getUpdateHash();
                        } else if (type == 0) {
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                                finish();
                            }
                        } else if (type == 3) {
                            ToastTool.showToast(MobileSealListActivity.this, "签章成功");
                            exit();
                        } else if (type == 2) {//取得待签名摘要
                            String summary = jsonObject.getString("summary");
                            Message message = new Message();
                            message.what = 1002;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", summary);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    } else {
                        // Failed type 2 polls stay silent except for sub_code "100", which closes
                        // the wait dialog, ends the screen and asks for a new scan.
                        if (type == 2) {
                            if (submsg.equals("100")) {
                                if (waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                    finish();
                                }
                                ToastTool.showToast(MobileSealListActivity.this, "印章已失效请重新扫码");

                            }
                        } else {
                            ToastTool.showToast(MobileSealListActivity.this,msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors from type 2 polls are not shown, because those run every 5 s; errors from
                // any other type show the exception message.
                if (type != 2) {
                    ToastTool.showToast(MobileSealListActivity.this, ex.getMessage());
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String message) {

            }
        }, true);
        httpUilties.send(HttpSender.HttpMode.Multi);
    }


    /**
     * Runs on the thread whose looper created it and does nothing once the activity has been
     * collected. Messages 1001 and 1002 both sign with the key id userId+applyId, then send the
     * signature back by the path that matches the mode.
     */
    private static class MyHandler extends Handler {
        WeakReference<MobileSealListActivity> weakReference;

        public MyHandler(MobileSealListActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MobileSealListActivity activity = weakReference.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                // Mode 1 result: sign_data is base64 JSON from the other side. "cancel" ends the
                // screen. Otherwise hashType maps sha1 to 2, sha256 to 3 and sm3 to 4 (anything
                // else stays 0). digestData is signed with that type and the result is posted by
                // saveSignQRCodeToken.
                case 1001:
                    activity.waitDialog.dismiss();
                    Logger.d("===============================1001============================");
                    String data = msg.getData().getString("data");
                    try {
                        JSONObject dataObj = new JSONObject(data);
                        data = dataObj.getString("sign_data");
                        JSONObject jsonObject = new JSONObject(Xmlread.getFromBASE64StringUtf(data));
                        if (jsonObject.getString("operate").equals("cancel")) {
                            ToastTool.showToast(activity, "扫码签章取消");
                            activity.finish();
                        } else {
                            int signType = 0;
                            String algorithm = jsonObject.getString("hashType");
                            if (algorithm.equals("sha1")) {
                                signType = 2;
                            } else if (algorithm.equals("sm3")) {
                                signType = 4;
                            } else if (algorithm.equals("sha256")) {
                                signType = 3;
                            }
                            SignManager.execSignAsyn(activity, jsonObject.getString("digestData"), activity.mobileInfoBean.getUserId().trim() + activity.chooseBean.getApplyId().trim(), signType, new SignManager.SignAsynCollBck() {
                                @Override
                                public void onSignError(String err) {
                                    ToastTool.showToast(activity, "数据签名失败:" + err);
                                }

                                @Override
                                public void onResult(String signStr) {
                                    activity.saveSignQRCodeToken(signStr);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(activity, "扫码签章数据解析失败");
                    }
                    break;
                // Mode 2 result: the summary is signed with type 3 for RSA certificates and 4
                // otherwise. The signature goes back through scanICloud with type 3, whose success
                // shows a toast and calls exit().
                case 1002:
                    //对摘要签名并回传
                    if (activity.waitDialog.isShowing()) {
                        activity.waitDialog.dismiss();
                    }
                    Logger.d("===============================1002============================");
                    String summary = msg.getData().getString("data");
                    int signType = 0;
                    if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                        signType = 3;
                    } else {
                        signType = 4;
                    }
                    SignManager.execSignAsyn(activity, summary, activity.mobileInfoBean.getUserId().trim() + activity.chooseBean.getApplyId().trim(), signType, new SignManager.SignAsynCollBck() {
                        @Override
                        public void onSignError(String err) {
                            ToastTool.showToast(activity, "数据签名失败:" + err);
                        }

                        @Override
                        public void onResult(String signStr) {
                            activity.scanICloud(3, signStr);
                        }
                    });
                    break;
                // Finishing makes isFinishing() true, so the polling runnable stops rescheduling
                // itself on its next run.
                case 2:
                    Logger.d("=======================================================exit====================================================");

                    activity.handler.removeMessages(0);
                    activity.finish();
                    break;
            }
        }
    }

}
