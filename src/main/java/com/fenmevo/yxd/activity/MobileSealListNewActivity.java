/*
 * Lists the user's mobile seals and signs with the seal the user picks, by one of two paths.
 * Tapping a seal fetches its certificate into the static SDKMobileSSLData.signCertInfo. The user
 * must then have a sign password, which is checked on the server. The flow then fetches a PDF hash
 * from the qrBean endpoint, signs it on the device through AZTMobileInterface, and uploads the
 * signature for merging. A Handler takes pushed scan-sign messages: 1001 signs a digest and saves
 * it through saveScanQRSignData, and 1002 signs raw data and uploads it for merging. The
 * certificate and chooseBean are set only in the click callback, so every signing step assumes a
 * seal was tapped first.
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

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.adapter.MobileSealListAdapt;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.DataBean;
import com.fenmevo.yxd.bean.DataVal;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.QrSignYhtBean;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.bean.mobile.MobileSignSomeBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.manage.SignManager;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.PayPsdInputView;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MobileSealListNewActivity extends BaseActivity {
    /**
     * Taken from the "changeKey" intent extra; sent as the uuid of the saveScanQRSignData request,
     * tying the signature to the scanned session.
     */
    private String changeKey = "";
    /**
     * Supplies the key, base URL and sealId used by the countMobilePdfHash and startMobilePdfMerge
     * calls.
     */
    private QrSignYhtBean qrBean;

    private MobileInfoBean mobileInfoBean;
    /**
     * Static, so it outlives the activity; onDestroy clears it only when this instance's list
     * still shows it.
     */
    static MobileSealListAdapt mobileSealListAdapt;
    private List<MobileSealSignBean> sealBeans;
    /**
     * Set when a seal is tapped; its applyId plus the user id forms the key under which the
     * private key password is stored.
     */
    private MobileSealSignBean chooseBean;
    private String baseUrl;
    private String appid;
    private LoginSuccessInfo loginSuccessInfo;

    private int sealType;
    private String fileid;
    int scanSignType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_list_seal_activity);
        sealBeans = new ArrayList<>();
        // Both beans come from the launching intent as Serializable extras; later steps read them
        // without further checks.
        mobileInfoBean = (MobileInfoBean) this.getIntent().getSerializableExtra("mobileInfoBean");
        qrBean = (QrSignYhtBean) this.getIntent().getSerializableExtra("QrSignYhtBean");
        changeKey = this.getIntent().getStringExtra("changeKey");

        // initView must run first, because initData sets the adapter on infoLv, which initView
        // looks up.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Comparing with the list's own adapter stops this instance from clearing a static adapter
        // that a newer instance has already replaced.
        if (infoLv != null && infoLv.getAdapter() == mobileSealListAdapt) {
            mobileSealListAdapt = null;
        }
        super.onDestroy();
    }

    public void initData() {
        // The adapter is given the same sealBeans list the activity holds, so changes to that list
        // are what the rows show.
        mobileSealListAdapt = new MobileSealListAdapt(this, sealBeans, mobileInfoBean);
        infoLv.setAdapter(mobileSealListAdapt);
        mobileSealListAdapt.setOnSealFunctionClick(new MobileSealListAdapt.OnSealFunctionClick() {

            @Override
            public void clickAuth(final MobileSealSignBean bean) {
                chooseBean = bean;
                // Copies the current saved token into the bean before the certificate request, so
                // the request carries the latest login token.
                mobileInfoBean.setToken(com.fenmevo.yxd.tools.SharedPreferencesTools.getToken(MobileSealListNewActivity.this));
                //获取证书
                MobileSSLRequestTools.getMobileCert(MobileSealListNewActivity.this, mobileInfoBean, bean.getApplyId(), new MobileSSLRequestTools.GetMobileCertInterface() {
                    @Override
                    public void getResult(boolean isOk, String result) {
                        try {
                            if (isOk) {

                                JSONObject JsonMobileCert = new JSONObject(result);
                                Gson gson=new Gson();
                                // The "data" object is parsed into MobileSignSomeBean and kept in
                                // a static field; getSignHash, saveSignQRCodeToken and the Handler
                                // all read algorithm, private half and certificate data from it.
                                SDKMobileSSLData.signCertInfo =gson.fromJson(JsonMobileCert.getString("data"),new TypeToken<MobileSignSomeBean>(){}.getType());
                           //这里做签名密码状态判断如果未设签名密码则无法进行签章
                                if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                                    yqtStampSeal();
                                } else {
                                    getAuthInfo();
                                }
                            } else {
                                ToastTool.showToast(MobileSealListNewActivity.this, result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastTool.showToast(MobileSealListNewActivity.this, "证书数据解析失败");
                        }
                    }
                });
            }
        });
    }

    private ListView infoLv;

    public void initView() {
        setTitleBar("选择电子印章", R.drawable.yqt_back_arrow,0);
        setTitleTexts("","");
        // Looked up once here; initData and onDestroy both rely on this reference.
        infoLv = findTypedView(R.id.assistant_lv_seal);
        String saveLoginSuccess = com.fenmevo.yxd.tools.SharedPreferencesTools.getsaveLogininfo(MobileSealListNewActivity.this);
        // Parsed from the login JSON saved in preferences; clickAuth reads its haveSignPwd flag.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(saveLoginSuccess, LoginSuccessInfo.class);
    }
    AlertDialog signpwdialog;
    PayPsdInputView tv ;
    private void yqtStampSeal() {
        // The placeholder EditText is set before show, and the real layout is put in only after
        // show, once the dialog window has its content.
        signpwdialog = new AlertDialog.Builder(MobileSealListNewActivity.this).create();
        signpwdialog.setView(new EditText(MobileSealListNewActivity.this));// 设置内容
        signpwdialog.show();
        // Not cancelable, so the dialog closes only through its OK button or a completed password.
        signpwdialog.setCancelable(false);
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv=   signpwdialog.getWindow().findViewById(R.id.viewer_password_view);

        // Waits 300 ms so the dialog's views exist before focus is requested; the task runs on the
        // timer thread, so showKeyboard switches to the UI thread, and cancel ends the timer after
        // this single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(tv);
                timer.cancel();
            }
        }, 300);

        // OK only closes the dialog; the password is submitted solely through the completion
        // listener below.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
            }
        });
        // Fires once the input view holds a full password; the dialog closes before the server
        // check begins.
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String psdContent) {
                signpwdialog.dismiss();
                checkSealPassword(psdContent);
            }
        });

    }

    /**
     * Does nothing for a null view; otherwise focus and the soft keyboard request run on the UI
     * thread, since they touch views.
     */
    public void showKeyboard(final PayPsdInputView v){
        if(v!=null){
            MobileSealListNewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v,0);
                }
            });
        }
    }


    /**
     * Sends the password to the server's checkSignPwd method. The token and password pass through
     * AES.jiami, and the whole JSON is Base64-encoded by Xmlread before a Post to BASE_URL. Status
     * "0000" goes on to getCountMobilePdfHash, "9999" starts a re-login, and any other status
     * shows the server message.
     */
    public void checkSealPassword(String psdContent) {
        JSONObject jsonobj = new JSONObject();
        JSONObject jsonobjhead = new JSONObject();
        try {
            String token = com.fenmevo.yxd.tools.SharedPreferencesTools.getToken(this);
            String userId = com.fenmevo.yxd.tools.SharedPreferencesTools.getUserId(this);
            jsonobj.put("token", AES.jiami(token));
            jsonobj.put("method", "checkSignPwd");
            jsonobj.put("userId", userId);
            jsonobjhead.put("signPwd", AES.jiami(psdContent));
            jsonobj.put("req", jsonobjhead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "PDF界面", Xmlread.getFromBASE64ByteEncode(jsonobj.toString()), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String response) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    getCountMobilePdfHash();
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListNewActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListNewActivity.this, msg);
                }
            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Requests the document hash for this qrBean key. Unlike the BASE_URL calls, it uses the API
     * token from AnySignApp and sends plain JSON, not Base64, to the qrBean URL plus
     * "/countMobilePdfHash".
     */
    private void getCountMobilePdfHash() {
        JSONObject jsonobj = new JSONObject();
        String mToken =  AnySignApp.getInstance().getApiToken();
        try {
            jsonobj.put("token",mToken);
            jsonobj.put("key",qrBean.getKey());
            jsonobj.put("userId",mobileInfoBean.getUserId().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(qrBean.getUrl()+"/countMobilePdfHash", "获取hash值", jsonobj.toString(), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String response) {

            }

            @Override
            public void onSuccess(String result) {
                DataBean dataBean = gsonUtil.getInstance().json2Bean(result, DataBean.class);
                String msg = dataBean.message;
                String code = dataBean.code;
                // Succeeds only when code is "0" and data is present; data is turned back into a
                // string and parsed into DataVal to reach both hash fields.
                if (code.equals("0") && dataBean.data != null) {
                    int signAlg;
                    String hash;
                    DataVal dataVal = gsonUtil.getInstance().json2Bean(dataBean.data.toString(),DataVal.class);
                    // Picks the hash that matches the certificate: "RSA" uses HASH256 with sign
                    // algorithm 3, and any other value, for example "SM2", uses HASHSM3 with 4.
                    if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                        hash = dataVal.HASH256;
                        signAlg=3;
                    } else {
                        hash = dataVal.HASHSM3;
                        signAlg=4;
                    }
                    //摘要签名
                    String signValue = getSignHash(signAlg, hash);
                    // getSignHash returns "" when the SDK reports failure, so an empty value stops
                    // the upload.
                    if(!StringUtil.isEmpty(signValue))
                    {
                        uploadtMobilePdfMerge(signValue);
                    }else {
                        ToastTool.showToast(MobileSealListNewActivity.this, "数据签名失败");
                    }
                } else if (code.equals("9999")) {
                    getrelogin(MobileSealListNewActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListNewActivity.this, msg);
                }
            }
        },false);
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * Posts the signature, key, user id and sealId to "/startMobilePdfMerge" on the qrBean URL;
     * here the response code is read as an int, not a string.
     */
    private void uploadtMobilePdfMerge(String signValue) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("token",  AnySignApp.getInstance().getApiToken());
            jsonobj.put("key",qrBean.getKey());
            jsonobj.put("userId",mobileInfoBean.getUserId().trim());
            jsonobj.put("sealId",qrBean.getSealId());
            jsonobj.put("signResult",signValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(qrBean.getUrl()+"/startMobilePdfMerge", "上传签名值", jsonobj.toString(), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String response) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resJson = new JSONObject(result);
                    int code = resJson.getInt("code");
                    // Code 0 and every other code except 9999 close the activity after a toast;
                    // 9999 starts a re-login and leaves the activity open.
                    if(code == 0) {
                       ToastTool.showToast(MobileSealListNewActivity.this, "成功");
                       MobileSealListNewActivity.this.finish();
                    } else if (code == 9999){
                        getrelogin(MobileSealListNewActivity.this);
                    } else {
                        String message = resJson.getString("message");
                        ToastTool.showToast(MobileSealListNewActivity.this, "startMobilePdfMerge:失败:" + message);
                        MobileSealListNewActivity.this.finish();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed shows the error text and keeps the activity
                    // open, so the user can try again.
                    ToastTool.showToast(MobileSealListNewActivity.this, "startMobilePdfMerge JSONException:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * Asks getUserAuditState for the current user record when the saved info shows no sign
     * password. On "0000" the returned data replaces both the saved login info and
     * loginSuccessInfo, and haveSignPwd is checked again. If it is still not "1",
     * ChangeSignPasswordActivity opens so a password can be set. Statuses other than "0000" and
     * "9999" do nothing.
     */
    public void getAuthInfo() {
        JSONObject jsonobj = new JSONObject();
        try {
            String token = com.fenmevo.yxd.tools.SharedPreferencesTools.getToken(this);
            String userId = com.fenmevo.yxd.tools.SharedPreferencesTools.getUserId(this);
            jsonobj.put("token", AES.jiami(token));
            jsonobj.put("method", "getUserAuditState");
            jsonobj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "我的界面", Xmlread.getFromBASE64ByteEncode(jsonobj.toString()), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String response) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    String loginDate = backDate.getData().toString();
                    com.fenmevo.yxd.tools.SharedPreferencesTools.saveLogininfo(MobileSealListNewActivity.this, loginDate);
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginDate, LoginSuccessInfo.class);
                    if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                        yqtStampSeal();
                    } else {
                        ToastTool.showToast(MobileSealListNewActivity.this, "请先设置签章密码再进行签章");
                        Intent intent = new Intent();
                        intent.setClass(MobileSealListNewActivity.this, ChangeSignPasswordActivity.class);
                        startActivity(intent);
                    }
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListNewActivity.this);
                }

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Builds nested layers: p7Data goes into signData, whose JSON text sits in sign_data along
     * with operate, user id, version and algorithm. sign_data is Base64-encoded into req, and the
     * whole envelope is Base64-encoded again before the Post. receiverid is always "mobile".
     */
    private void saveSignQRCodeToken(String p7Data) {
        JSONObject jsonobj = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject sign_data = new JSONObject();
        JSONObject signData = new JSONObject();
        try {
            jsonobj.put("method", "saveScanQRSignData");
            req.put("uuid", changeKey);
            req.put("receiverid", "mobile");
            sign_data.put("operate", "sign");
            sign_data.put("userId", mobileInfoBean.getUserId().trim());
            sign_data.put("version", "1.0");
            signData.put("p7Data", p7Data);
            sign_data.put("signData", signData.toString());
            sign_data.put("algorithm", SDKMobileSSLData.signCertInfo.getAlgorithm());
            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(sign_data.toString()));
            jsonobj.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(jsonobj.toString()), this, new HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastTool.showToast(MobileSealListNewActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String response) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                // Only "0000" closes the activity; "9999" starts a re-login and other statuses
                // show the server message.
                if (status.equals("0000")) {
                    String loginDate = backDate.getData().toString();
                    ToastTool.showToast(MobileSealListNewActivity.this, "扫码签成功");
                    MobileSealListNewActivity.this.finish();
                } else if (status.equals("9999")) {
                    getrelogin(MobileSealListNewActivity.this);
                } else {
                    ToastTool.showToast(MobileSealListNewActivity.this, msg);
                }

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Signs a Base64 hash with the seal's key through the SDK. The hash is decoded to raw bytes,
     * and InArray holds private half, certificate data and algorithm in that order. The password
     * is looked up by trimmed user id plus applyId, for example "u1" and "a9" give "u1a9". initKey
     * runs before each signHash. A first output entry of "0" means success and the second holds
     * the signature; any other status returns "".
     */
    public String getSignHash(int algType, String src) {
        byte[] hashData = Xmlread.getFromBASE64Byte(src);
        ArrayList<String> InArray = new ArrayList<>();
        InArray.add(SDKMobileSSLData.signCertInfo.getPrivateHalf()); //私钥信封
        InArray.add(SDKMobileSSLData.signCertInfo.getCerData());    //证书数据
        InArray.add(SDKMobileSSLData.signCertInfo.getAlgorithm());  //算法
        String Pwd = SharedPreferencesTools.getFirstPrivateKey(this, mobileInfoBean.getUserId().trim() + chooseBean.getApplyId().trim());
        ArrayList<String> OutArray;
        AZTMobileInterface.initKey(this);
        OutArray = AZTMobileInterface.signHash(Pwd, hashData, hashData.length, algType, InArray);

        String signValue;
        if (OutArray.get(0).equals("0")) {
            signValue = OutArray.get(1);
        } else {
            signValue = "";
        }
        return  signValue;

    }

    //处理扫码签章推送的消息：1001 签名摘要或取消签名，1002 签名数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only 1001 and 1002 are handled; other message codes are ignored.
            switch (msg.what) {
                case 1001: {
                    Bundle datas = msg.getData();
                    String datastr = datas.getString("data");
                    JSONObject data = null;
                    try {
                        data = new JSONObject(datastr);
                        // sign_data arrives Base64-encoded; it is decoded to UTF-8 JSON, and
                        // operate "cancel" closes the activity without signing.
                        String daataStr = data.getString("sign_data");
                        String signedDatastr = Xmlread.getFromBASE64StringUtf(daataStr);
                        JSONObject signedDatas = new JSONObject(signedDatastr);
                        if (signedDatas.getString("operate").equals("cancel")) {
                            ToastTool.showToast(MobileSealListNewActivity.this, "扫码签章取消");
                            finish();
                        } else {

                            int hashType;
                            String digestData = signedDatas.getString("digestData");
                            String hashName = signedDatas.getString("hashType");
                            // Maps the sender's hash name to the SDK hash type: sha1 to 2, sm3 to
                            // 4, sha256 to 3, anything else to 0. The match is case-sensitive, so
                            // "SHA256" gives 0.
                            if (hashName.equals("sha1")) {
                                hashType = 2;
                            } else if (hashName.equals("sm3")) {
                                hashType = 4;
                            } else if (hashName.equals("sha256")) {
                                hashType = 3;
                            } else {
                                hashType = 0;
                            }
                            // Signs on another thread, using the same userId plus applyId key as
                            // getSignHash; the result is handed to saveSignQRCodeToken.
                            SignManager.execSignAsyn(MobileSealListNewActivity.this, digestData,mobileInfoBean.getUserId().trim() + chooseBean.getApplyId().trim(), hashType, new SignManager.SignAsynCollBck() {
                                @Override
                                public void onSignError(String errorMessage) {
                                    ToastTool.showToast(MobileSealListNewActivity.this, "数据签名失败:" + errorMessage);
                                }

                                @Override
                                public void onResult(final String signResult) {
                                    saveSignQRCodeToken(signResult);
                                }
                            });

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(MobileSealListNewActivity.this, "扫码签章数据解析失败");
                    }


                    break;
                }


                // Does the same SDK signing as getSignHash inline, but sends a successful
                // signature to the PDF merge upload instead of the scan-sign save.
                case 1002:
                    Bundle datas = msg.getData();
                    String datastr = datas.getString("data");
                    int algType;
                    // Same choice as in getCountMobilePdfHash: "RSA" gives 3, and any other
                    // certificate algorithm gives 4.
                    if(SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")){
                        algType = 3;
                    }else {
                        algType = 4;
                    }
                    byte[] hashData = Xmlread.getFromBASE64Byte(datastr);
                    ArrayList<String> InArray = new ArrayList<>();
                    InArray.add(SDKMobileSSLData.signCertInfo.getPrivateHalf()); //私钥信封
                    InArray.add(SDKMobileSSLData.signCertInfo.getCerData());    //证书数据
                    InArray.add(SDKMobileSSLData.signCertInfo.getAlgorithm());  //算法
                    String Pwd = SharedPreferencesTools.getFirstPrivateKey(MobileSealListNewActivity.this, mobileInfoBean.getUserId().trim()+chooseBean.getApplyId().trim());
                    ArrayList<String> OutArray;
                    AZTMobileInterface.initKey(MobileSealListNewActivity.this);
                    OutArray = AZTMobileInterface.signHash(Pwd, hashData, hashData.length, algType, InArray);
                    if (OutArray.get(0).equals("0")) {
                        String signValue = OutArray.get(1);
                        uploadtMobilePdfMerge(signValue);
                    } else {
                        ToastTool.showToast(MobileSealListNewActivity.this, "数据签名失败");
                    }
                    break;

            }
        }
    };
}
