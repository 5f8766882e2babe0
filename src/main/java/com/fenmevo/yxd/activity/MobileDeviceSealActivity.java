/*
 * Shows the seals available to this device, then gets a signing certificate and finishes a
 * scan-to-sign request with it. The seal list either comes from a QR-supplied list or is fetched
 * from the server. Tapping a seal leads either to face verification and a device certificate
 * request, or to a signing-password check and a certificate download. Once the certificate is
 * parsed into SDKMobileSSLData, the flow branches on scanSignType. Value 1 exchanges data with a
 * PC through BASE_URL with 5-second polling, 2 talks to a cloud endpoint parsed from changeKey,
 * and 3 returns result 8001 to the caller. Asynchronous results are routed back through
 * SecondHandler, and the selected seal, bizId, certificate and cached password are shared through
 * SDKMobileSSLData's static state.
 */
package com.fenmevo.yxd.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import azt.com.aztmobilesslsdk.AZTMobileInterface;

import com.fenmevo.yxd.HttpManager;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.adapter.MobileDeviceSealListAdapt;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.BaseBean;
import com.fenmevo.yxd.bean.BizIdBean;
import com.fenmevo.yxd.bean.DataSouceBean;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.QrSignYhtBean;
import com.fenmevo.yxd.bean.SealBaseBean;
import com.fenmevo.yxd.bean.SealData;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSignSomeBean;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.manage.SignManager;
import app.util.AppUtils;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;
import app.log.Logger;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.SignUtil;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.PayPsdInputView;
import com.fenmevo.yxd.yxd_interface.HttpResListener;
import app.listener.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yqt.autolayout.config.AutoLayoutConifg;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import rx.functions.Action1;

/**
 * 移动端用印：印章列表
 */

public class MobileDeviceSealActivity extends BaseActivity {

    /**
     * Filled by mobileSealParse1 with a freshly built adapter each time the seal list is
     * (re)loaded.
     */
    private RecyclerView sealLv;
    /**
     * Taken from the launching intent. Its seal code drives certificate apply and download. Its id
     * card plus seal code, trimmed, form the alias under which the local private-key PIN is
     * stored.
     */
    private MobileInfoBean infoBean;
    private QrSignYhtBean qrBean;
    /**
     * For scanSignType 1 this is sent as the relay "uuid". For scanSignType 2 it must be a URL
     * containing "?", "appId=" and "file=", which scanICloud splits apart.
     */
    private String changeKey = "";

    /**
     * Values handled: 1 relays through BASE_URL to a PC, 2 calls the cloud endpoint from
     * changeKey, and 3 hands the result back to the caller with result code 8001. The intent
     * default is 1.
     */
    private int scanSignType;  // 扫码签章的方式
    /**
     * Sent as seal_type only in the first cloud request (scanICloud type 1).
     */
    private String sealType;
    /**
     * Message code telling SecondHandler to toast "no seal list" and finish; sent when the list
     * request fails or returns no success.
     */
    public static final int NOT_DATA = 7;
    private SecondHandler mHandler;

    private boolean using = true;
    /**
     * The initializer is always overwritten in onCreate by the "isDetail" extra (default false).
     * It is only passed to the adapter's setStatus.
     */
    private boolean isDetail = true;
    private Dialog loadingView;
    /**
     * Request code for the all-files-access settings screen, matched again in onActivityResult.
     */
    private int REQUEST_CODE = 111;

    /**
     * appid, baseUrl and fileid are recomputed from changeKey on every scanICloud call.
     */
    private String appid;
    private String baseUrl;
    /**
     * When true, the seal list comes from SDKMobileSSLData's QR seal list instead of the network.
     */
    private boolean isQr;
    private String fileid;
    /**
     * Set by getDetail. After a successful certificate download, true opens the certificate page
     * and false continues the scan-sign flow.
     */
    private boolean isMark;

    private MobileDeviceSealListAdapt sealListAdapt;

    /**
     * Extras are read and mHandler is created before initData, because getSealList's callbacks
     * post to mHandler. The saved native login info is parsed last; it is read only later, on user
     * taps, by getDetail and getToken.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scales layouts against a 1080x1920 design size; it must run before setContentView
        // inflates the layout.
        AutoLayoutConifg.getInstance().useDynamicDesignSize(1080, 1920).init(this);
        setContentView(R.layout.azt_activity_mobile_device_seal_list);

        infoBean = (MobileInfoBean) getIntent().getSerializableExtra("MobileInfoBean");
        qrBean = (QrSignYhtBean) getIntent().getSerializableExtra("QrSignYhtBean");
        changeKey = getIntent().getStringExtra("changeKey");
        scanSignType = getIntent().getIntExtra("scanSignType", 1);
        sealType = getIntent().getStringExtra("sealType");
        isDetail = getIntent().getBooleanExtra("isDetail", false);
        isQr = getIntent().getBooleanExtra("QR", false);

        mHandler = new SecondHandler(this);

        initView();

        initData();

        // In native mode the login info saved in preferences supplies the signing-password flag
        // and the user name; in the other mode both come from DataCache.getParamObj().
        if (CommonUtil.isNitive) {
            String saveLoginInfo = SharedPreferencesTools.getsaveLogininfo(MobileDeviceSealActivity.this);
            loginSuccessInfo = gsonUtil.getInstance().json2Bean(saveLoginInfo, LoginSuccessInfo.class);
        }
    }

    public void initView() {
        sealLv = findViewById(R.id.lv_device_mobile_list);
    }


    /**
     * Creates the loading dialog and title bar, wires the back button, and starts loading seals.
     */
    public void initData() {
        //初始化loading样式
        AppUtils.setupWaitingDialog(this, loadingView = new Dialog(this, R.style.loading_dialog));
        setTitleBar("一信盾印章列表", R.drawable.yqt_back_arrow, 0);
        backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back returns result 8000 with MobileDeviceSealFlag=false;
                        // checkSealBeansEmpty returns the same code with true, so the caller can
                        // tell a plain exit from "no seals left".
                        Intent intent = new Intent();
                        intent.putExtra("MobileDeviceSealFlag", false);
                        //setResult返回到调用它的Activity
                        setResult(8000, intent);
                        finish();
                    }
                });

        getSealList();
    }


    /**
     * Fills SDKMobileSSLData's seal list and then builds the adapter via mobileSealParse1. It is
     * called again after a device certificate is applied for, or after a local key check fails, to
     * refresh the list.
     */
    private void getSealList() {
        // The QR path copies the QR seal list into the shared seal list and renders it
        // synchronously, without any request.
        if (isQr) {
            Logger.d("============个数：" + SDKMobileSSLData.getSealQrBeans().size());
            SDKMobileSSLData.setSealBeans(SDKMobileSSLData.getSealQrBeans());
            mobileSealParse1();
            return;
        }
        // Request for the seal list. Every field is put before "sign", because SignUtil.getSign
        // computes the signature over the object as it stands. A field added after that line would
        // not be covered.
        com.alibaba.fastjson.JSONObject jsonoBject = new com.alibaba.fastjson.JSONObject();
        try {
            jsonoBject.put("appId", BaseData.mobileCertAccount);
            jsonoBject.put("certType", "45");
            // The nonce is a random integer from 0 to 999999, sent as a string.
            Random random = new SecureRandom();
            jsonoBject.put("nonce", random.nextInt(1000000) + "");
            jsonoBject.put("sealType", "0");
            jsonoBject.put("timestamp", System.currentTimeMillis());
            jsonoBject.put("version", "1.0");
            jsonoBject.put("deviceId", AppUtils.getDeviceId(this));
            jsonoBject.put("orgCode", "");

            String idCard;
            String userVerityData;
            // In native mode the id card is Base64-decoded from the AnySignApp user bean and the
            // authorize id serves as verification data. Otherwise both come from the DataCache
            // param object.
            if (CommonUtil.isNitive) {
                idCard = Xmlread.getFromBASE64String(AnySignApp.getInstance().getUserBean().getData().getIdCard());
                userVerityData = AnySignApp.getInstance().getUserBean().getData().getAuthorizeId();
            } else {
                idCard = DataCache.getParamObj().getIdCard();
                userVerityData = DataCache.getParamObj().getUserVerityData();
            }

            jsonoBject.put("idCard", idCard);
            jsonoBject.put("certificateNumber", "");
            jsonoBject.put("userVerityData", userVerityData);
            // Native mode always sends verification type "2"; the other mode forwards the type
            // from the param object.
            if (CommonUtil.isNitive) {
                jsonoBject.put("userVerityType", "2");
            } else {
                String userVerityType = DataCache.getParamObj().getUserVerityType();
                jsonoBject.put("userVerityType", userVerityType);
            }

            jsonoBject.put("sign", SignUtil.getSign(jsonoBject));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A success response replaces the shared seal list and rebuilds the adapter. A parse
        // failure, a non-success response or a network error all send NOT_DATA, which closes the
        // activity.
        HttpManager.getSeal(this, jsonoBject, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                SealBaseBean resultBean = gsonUtil.getInstance().json2Bean(result, SealBaseBean.class);
                if (resultBean != null && resultBean.isSuccess()) {
                    SDKMobileSSLData.setSealBeans(resultBean.getData());
                    mobileSealParse1();
                } else {
                    sendEmptyMessage(NOT_DATA);
                }
            }

            @Override
            public void onError(String msg) {
                azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "getSealList onError:" + msg);
                sendEmptyMessage(NOT_DATA);
            }
        });
    }

    /**
     * Funnels messages through mHandler so their handling happens in SecondHandler.handleMessage.
     */
    private void sendEmptyMessage(int msgType) {
        mHandler.sendEmptyMessage(msgType);
    }

    /**
     * Builds a new adapter over the shared seal list each call, with infoBean passed along. The
     * item listener receives an action type: 1 requests a certificate after a package check and
     * face verification, while 2 and 3 both end in getDetail(bean, false) to verify the signing
     * password and download the certificate.
     */
    public void mobileSealParse1() {
        sealListAdapt = new MobileDeviceSealListAdapt(this, SDKMobileSSLData.getSealBeans(), infoBean);
        sealLv.setLayoutManager(new LinearLayoutManager(this));
        sealListAdapt.setStatus(isDetail);
        sealLv.setAdapter(sealListAdapt);

        sealListAdapt.setItemFunctionListener(new MobileDeviceSealListAdapt.onFunctionListener() {
            @Override
            public void onclick(View view, SealData bean, int type) {
                // The tapped seal is kept both here and in SDKMobileSSLData. Later steps read its
                // seal code, name, type and image from chooseBean.
                chooseBean = bean;
                SDKMobileSSLData.setSealData(bean);

                // 申请/下载签名数字证书
                if (type == 1) {
                    // flag opens face verification only when the package check passes. A certType
                    // other than "4" or "5" leaves it false, so the tap does nothing.
                    boolean flag = false;
                    String availableNum = bean.getAvailableNum();
                    switch (bean.getCertType()) {
                        // Type "4" (annual package, per the toast) is accepted only when
                        // availableNum is exactly "0"; any other value shows a data-error toast.
                        case "4":
                            if (!availableNum.equals("0")) {
                                azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "返回数据错误：年套餐availableNum不为0");
                            } else {
                                flag = true;
                            }
                            break;
                        case "5":
                            // Type "5" passes when availableNum is "-1" or a positive count. For
                            // example "3" parses to 3 > 0 and continues, while "0" shows the
                            // "insufficient remaining uses" toast. The "-1" test comes first, so
                            // parseInt never sees "-1".
                            if (availableNum.equals("-1") || Integer.parseInt(availableNum) > 0) {
                                flag = true;
                            } else {
                                azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "您的剩余套餐次数不足");
                            }
                            break;
                    }

                    if (flag) {
                        toFace();
                    }
                } else if (type == 3) { // 详情
                    getDetail(bean, false);
                }
                // 转发本人
                else if (type == 2) {
                    apply(bean);
                }

            }
        });

    }

    /**
     * Confirms the face token against the bizId from getToken. Only a successful result goes on to
     * shieldCertApply; a null parse result is dropped silently.
     */
    private void getFaceResult(String faceToken, String bizId) {
        HttpManager.getFaceResult(MobileDeviceSealActivity.this, faceToken, bizId, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    shieldCertApply();
                } else if (bean != null) {
                    azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, msg);
            }
        });
    }

    // 设备印章申请
    private void shieldCertApply() {
        // The defaults type=1, hashType=1 are used for algorithm "1" and for any value other than
        // "2". Algorithm "2" (SM2) switches to type 0 and hash type 2.
        int type = 1;
        int hashType = 1;
        if (!infoBean.getSealData().getAlgorithm().equals("1")) {
            if (infoBean.getSealData().getAlgorithm().equals("2")) {// sm2 算法
                type = 0;
                hashType = 2;
            }
        }
        // Uses the bizId stored by getToken and the seal code from infoBean, not from the tapped
        // seal.
        HttpManager.certApply(MobileDeviceSealActivity.this, SDKMobileSSLData.getBizId(), infoBean.getSealData().getSealCode(), type, hashType, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    // The list is reloaded only when the server accepts the request and saveCert
                    // also stores the key locally. If the local save fails, only a toast is shown.
                    if (HttpManager.saveCert(MobileDeviceSealActivity.this, infoBean)) {
                        azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "设备印章申请成功");
                        getSealList();
                    } else {
                        azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "设备密钥存储失败");
                    }
                } else {
                    azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, msg);
            }
        });
    }

    /**
     * Runs the face check. A successful face check leads to getFaceResult only when isDetail is
     * true, which is what getToken passes on every shown path. Error code "999" sends the user to
     * log in again.
     */
    private void faceAddToAuth(final boolean isDetail) {
        MobileSSLRequestTools.faceAddToAuth(this, new MobileSSLRequestTools.FaceAddInterface() {
            @Override
            public void getResult(boolean isSucc, String errorcode, String faceToken) {
                Logger.d("faceAddToAuth result 1:" + (isSucc ? "刷脸成功" : "刷脸失败"));
                if (isSucc) {
                    if (isDetail) {
                        getFaceResult(faceToken, SDKMobileSSLData.getBizId());
                    }
                } else {
                    if (errorcode.equals("999")) {// 登录超时（"登录认证失败"）
                        getrelogin(MobileDeviceSealActivity.this);
                    } else {
                        azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, errorcode);
                    }
                }
            }
        });
    }

    PayPsdInputView tv;
    AlertDialog signpwdialog;

    /**
     * Builds the non-cancelable signing-password dialog. The password is checked only when the
     * input view reports a complete entry.
     */
    private void yqtStampSeal() {
        signpwdialog = new AlertDialog.Builder(this).create();
        // An EditText is set before show() because AlertDialog keeps its window from taking
        // input-method focus when its view cannot accept text. Without it, the keyboard would not
        // appear for the custom layout set afterwards.
        EditText editText = new EditText(this);
        signpwdialog.setView(editText);
        signpwdialog.show();
        signpwdialog.setCancelable(false);
        // The custom layout replaces the content after show(), so the views below can only be
        // looked up from this point on.
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        // Opens the keyboard 300 ms after the dialog appears, once the window can take focus. The
        // timer cancels itself after its single run.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(tv);
                keyboardTimer.cancel();
            }
        }, 300);
        // The OK button only closes the dialog; it does not submit anything.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
            }
        });
        //点击完成密码按钮的监听
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String content) {
                signpwdialog.dismiss();
                checkSealPassword(content);
            }
        });
        signpwdialog.getWindow().findViewById(R.id.find_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
                gotoretrievePasswordActivity();
            }
        });
    }

    private void gotoretrievePasswordActivity() {
    }

    private void initLongDel() {
    }

    /**
     * Shows the server's message with a confirm button that leads to gotoretrievePasswordActivity
     * and a cancel button that closes the dialog.
     */
    private void showrRetrievePasswordActivity(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoretrievePasswordActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 打开软键盘
     *
     * @param mEditText 输入框
     */
    public void showKeyboard(final PayPsdInputView mEditText) {
        // Called from the keyboard Timer's background thread, so the focus and input-method calls
        // are posted to the UI thread.
        if (mEditText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置可获得焦点
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    //请求获得焦点
                    mEditText.requestFocus();
                    //调用系统输入法
                    InputMethodManager inputManager = (InputMethodManager) mEditText
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEditText, 0);
                }
            });
        }
    }

    /**
     * The last password the server accepted. It becomes the cached certificate password once the
     * certificate is in hand, which lets later getDetail calls skip the dialog.
     */
    private String npassword;

    // 输入密码后检验
    private void checkSealPassword(final String password) {
        // The password is AES-encrypted before sending and the request is signed last. Code "1000"
        // is tested before isSuccess and opens the retrieve-password prompt. Success passes the
        // returned data to getMobileCert as the download token. Any other result puts npassword
        // back as the cached password, which is the last accepted one or null if none has been
        // accepted.
        com.alibaba.fastjson.JSONObject params = HttpManager.getJSONOBject();
        params.put("signPwd", AES.jiami(password));
        params.put("sign", SignUtil.getSign(params));// 参数
        HttpManager.requestJSON(this, BaseData.getVeritySignPwdURL(), "校验签章密码", params, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                DataSouceBean bean = gsonUtil.getInstance().json2Bean(result, DataSouceBean.class);
                String msg = bean.getMessage();
                // 忘记密码
                if (bean.getCode().equals("1000")) {
                    showrRetrievePasswordActivity(msg);
                } else if (bean.isSuccess()) {
                    npassword = password;
                    getMobileCert(bean.getData(), true);
                } else {
                    oldPssword = "";
                    SDKMobileSSLData.setCertPwd(npassword);
                    Toast.makeText(MobileDeviceSealActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                oldPssword = "";
                SDKMobileSSLData.setCertPwd(npassword);
                Toast.makeText(MobileDeviceSealActivity.this, "onError-->" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Downloads the certificate using the password-check token and infoBean's seal code, then
     * verifies the local key with the tapped seal's code. Scan type 3 always returns result 8001
     * to the caller. Other types continue only when the certificate parsed. With isMark false,
     * type 1 sends seal data to the PC and type 2 starts the cloud flow; with isMark true, the
     * certificate page opens.
     */
    private void getMobileCert(String token, final boolean isSavePwd) {
        HttpManager.getCertDownload(this, token, infoBean.getSealData().getSealCode(), new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean resultBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String msg = resultBean.getMessage();
                try {
                    if (resultBean.isSuccess()) {// 成功
                        if (HttpManager.checkKeyComplete(MobileDeviceSealActivity.this, infoBean, chooseBean.getSealCode(), result)) {// 验证成功
                            Logger.d("秘钥验证成功！");
                            JSONObject json = new JSONObject(result);
                            Gson gson = new Gson();
                            // The "data" object becomes the shared MobileSignSomeBean. Its
                            // algorithm, certificate data and private half are read by every later
                            // signing step.
                            SDKMobileSSLData.signCertInfo = gson.fromJson(json.getString("data"), new TypeToken<MobileSignSomeBean>() {
                            }.getType());
                            // 验证签名数字证书
                            if (scanSignType == 3) {// 一信盾签批单
                                if (isSavePwd) {
                                    SDKMobileSSLData.setCertPwd(npassword);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("MobileSealBeanFlag", true);
                                setResult(8001, intent);//setResult返回到调用它的Activity
                                finish();
                            } else if (SDKMobileSSLData.signCertInfo != null) {
                                if (isSavePwd) {
                                    SDKMobileSSLData.setCertPwd(npassword);
                                }
                                if (!isMark) {// 二维码签名
                                    if (scanSignType == 1) {
                                        saveScanQRCodeToken();
                                    }
                                    // 一信用
                                    else if (scanSignType == 2) {
                                        scanICloud(1, "");
                                    }
                                } else {
                                    gotoCertActivity();
                                }
                            }
                        } else {
                            // Clears the stored key entry for id card plus seal code, so the next
                            // attempt has to download the key again. The list is then reloaded.
                            String alias = infoBean.getIdcard() + chooseBean.getSealCode();
                            SharedPreferencesTools.saveFirstPrivateKey(MobileDeviceSealActivity.this, alias, "");
                            azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "当前设备密钥验证失败，请重新下载");
                            getSealList();
                        }
                    } else { // 失败
                        showErrorMsg(msg);
                    }
                } catch (Exception e) {
                    showErrorMsg(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                showErrorMsg(msg);
            }
        });
    }


    public String oldPssword;

    public void scanICloud(final int type, String signData) {
        int startIndex = changeKey.indexOf("?");
        baseUrl = changeKey.substring(0, startIndex);
        Logger.d("============================scanICloud============================:" + baseUrl);

        // Appending "&" gives the last query parameter a terminator, so the end search for appId
        // or file always finds one.
        String changeKeyWithAmp = changeKey + "&";
        int start = changeKeyWithAmp.indexOf("appId=") + 6;
        int end = changeKeyWithAmp.indexOf("&", changeKeyWithAmp.indexOf("appId="));
        appid = changeKeyWithAmp.substring(start, end);

        start = changeKeyWithAmp.indexOf("file=") + 5;
        end = changeKeyWithAmp.indexOf("&", changeKeyWithAmp.indexOf("file="));
        fileid = changeKeyWithAmp.substring(start, end);

        JSONObject json = new JSONObject();
        JSONObject bizContent = new JSONObject();
        try {
            json.put("charset", "UTF-8");
            json.put("method", "mobile.seal");
            json.put("app_id", appid);

            //详情参数配置
            bizContent.put("file_id", fileid);
            bizContent.put("seal_data", chooseBean.getSealImg());
            bizContent.put("type", type);
            // RSA certificates ask the server for HASH256 originals, and every other algorithm
            // asks for HASHSM3.
            if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                bizContent.put("arithmetic", "HASH256");
            } else {
                bizContent.put("arithmetic", "HASHSM3");// 签名算法（服务器生成签名原文的时候需要指定，该参数请和服务端保持一致）HASHSHA, HASH256, HASHSM3
            }
            if (type == 1) {
                bizContent.put("seal_type", sealType);
                // The seal name is URL-encoded before it goes into biz_content.
                bizContent.put("seal_name", URLEncoder.encode(chooseBean.getSealName()));
            }

            bizContent.put("sign_data", signData);
            // biz_content is sent as a JSON string nested inside the outer object, not as an
            // object.
            json.put("biz_content", bizContent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(baseUrl, "", json.toString(), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject js = new JSONObject(result);
                    String response = js.getString("response");
                    Logger.d("============================js============================:" + response);
                    Logger.d("============================type============================:" + type);

                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("sub_msg");
                    String sub_code = jsonObject.getString("sub_code");

                    // Code "0" means success. Type 1 opens the wait dialog and starts polling.
                    // Type 0 closes the activity only while the wait dialog is showing. Type 3
                    // finishes via exit(). Type 2 passes the summary to the handler (1002), which
                    // signs it and calls back with type 3.
                    if (code.equals("0")) {
                        if (type == 1) {
                            getUpdateHash();
                        } else if (type == 0) {
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                                finish();
                            }
                        } else if (type == 3) {
                            ToastTool.showToast(MobileDeviceSealActivity.this, "签章成功");
                            exit();
                        } else if (type == 2) {
                            String summary = jsonObject.getString("summary");
                            Message msg = new Message();
                            msg.what = 1002;
                            Bundle data = new Bundle();
                            data.putString("data", summary);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // Failures toast for every type except polling (type 2). Polling stays
                        // silent unless sub_code is "100", which ends the flow.
                        if (type != 2) {
                            ToastTool.showToast(MobileDeviceSealActivity.this, message);
                        } else {
                            if (sub_code.equals("100")) {// 印章已失效需要前端重新扫码
                                if (waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                    finish();
                                }
                                ToastTool.showToast(MobileDeviceSealActivity.this, "印章已失效请重新扫码");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors during 5-second polling are swallowed, so a flaky connection does
                // not produce a toast on every poll.
                if (type != 2) {
                    ToastTool.showToast(MobileDeviceSealActivity.this, ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {
            }
        }, true).send(HttpSender.HttpMode.Multi);
    }

    /**
     * Message 2 is put at the front of the queue, so the activity finishes before any queued
     * messages are handled.
     */
    private void exit() {
        ToastTool.showToast(MobileDeviceSealActivity.this, "扫码扫码签章成功");
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        mHandler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * Its showing state controls the polling runnable: once it is dismissed, the runnable stops
     * rescheduling itself.
     */
    public AlertDialog waitDialog;

    /**
     * Opens the non-cancelable wait dialog and schedules the first poll 5 seconds later. The
     * dialog's cancel button notifies the other side through the channel that matches
     * scanSignType.
     */
    public void getUpdateHash() {
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.show();
        waitDialog.setCancelable(false);
        waitDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
        waitDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {// 取消操作
            @Override
            public void onClick(View v) {
                if (scanSignType == 1) {// 二维码
                    saveCancelQRCodeToken();
                }
                // 航微云
                else if (scanSignType == 2) {
                    scanICloud(0, "");
                }
            }
        });
        mHandler.postDelayed(runnable, 5000);// 每5秒轮询一次
    }

    // 传递取消信息到PC
    private void saveCancelQRCodeToken() {
        // Tells the PC the user cancelled. {"operate":"cancel"} is Base64-encoded into sign_data,
        // and the whole envelope is Base64-encoded again before posting. Only status "200" closes
        // the dialog and the activity here, and "9999" triggers a new login.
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

        new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("200")) {
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                } else if (status.equals("9999")) {
                    getrelogin(MobileDeviceSealActivity.this);
                } else {
                    ToastTool.showToast(MobileDeviceSealActivity.this, msg);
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
        }, false).send(HttpSender.HttpMode.Post);
    }

    // 传递信息到PC
    private void saveScanQRCodeToken() {
        // Sends the chosen seal's image, name, type and certificate data to the PC, double
        // Base64-encoded like the cancel message. The hash type is sha1 for RSA and sm3 otherwise.
        // Status "0000" opens the wait dialog and starts polling for the PC's digest.
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject operation = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");

            req.put("uuid", changeKey);
            req.put("receiverid", "mobile");

            operation.put("operate", "sealData");
            operation.put("userId", infoBean.getIdcard().trim());
            operation.put("version", "1.0");
            operation.put("sealId", "");
            operation.put("sealName", chooseBean.getSealName());
            operation.put("sealDataType", "0");
            operation.put("sealType", chooseBean.getSealType());
            operation.put("sealImg", chooseBean.getSealImg());
            operation.put("certData", SDKMobileSSLData.signCertInfo.getCerData());
            operation.put("algorithm", SDKMobileSSLData.signCertInfo.getAlgorithm());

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

        new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    getUpdateHash();
                } else if (status.equals("9999")) {
                    getrelogin(MobileDeviceSealActivity.this);
                } else {
                    ToastTool.showToast(MobileDeviceSealActivity.this, msg);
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
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Each run polls once and reschedules itself 5 seconds later, but only while the activity is
     * not finishing and waitDialog is showing. Dismissing the dialog or finishing ends the loop.
     * Mode 1 reads the PC's reply (receiverid "pc"); mode 2 polls the cloud with type 2.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                if (waitDialog.isShowing()) {
                    // 本地
                    if (scanSignType == 1) {
                        JSONObject json = new JSONObject();
                        JSONObject req = new JSONObject();
                        try {
                            json.put("method", "getScanQRSignData");

                            req.put("uuid", changeKey);
                            req.put("receiverid", "pc");

                            json.put("req", req);

                            MobileSSLRequestTools.setWaitShow(false);
                            MobileSSLRequestTools.getSSLRequest(MobileDeviceSealActivity.this, BaseData.BASE_URL, json.toString(), true, new MobileSSLRequestTools.GetSSLRequestInterface() {
                                @Override
                                public void getResult(boolean ret, String msg) {
                                    if (ret) {
                                        try {
                                            // The reply body is Base64-decoded before parsing.
                                            // Only status "0000" forwards its data to the handler
                                            // as message 1001; any other status is ignored, and
                                            // polling goes on.
                                            JSONObject reply = new JSONObject(Xmlread.getFromBASE64StringUtf(msg));
                                            String status = reply.getString("status");
                                            if (status.equals("0000")) {
                                                Message message = new Message();
                                                message.what = 1001;
                                                Bundle data = new Bundle();
                                                data.putString("data", reply.getString("data"));
                                                message.setData(data);
                                                mHandler.sendMessage(message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ToastTool.showToast(MobileDeviceSealActivity.this, msg);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // 航微云
                    else if (scanSignType == 2) {
                        scanICloud(2, "");
                    }
                    // The repost sits inside the isShowing check, so a dismissed dialog stops
                    // polling without any explicit cancel.
                    mHandler.postDelayed(this, 5000);
                }
            }
        }
    };

    /**
     * Forwarding to oneself uses the same flow as detail: password check, then certificate
     * download, with isMark false.
     */
    public void apply(SealData bean) {
        // 本人申请
        getDetail(bean, false);
    }

    /**
     * A haveSignPwd of "0" means no signing password is set, so the password-setting screen opens
     * instead. Otherwise a cached certificate password is re-verified silently, and with no cached
     * password the dialog is shown. Native mode reads the flag from loginSuccessInfo, which
     * onCreate loads.
     */
    public void getDetail(SealData bean, boolean isMark) {
        this.isMark = isMark;
        boolean isVerity = true;
        // 判断是否已设置签章密码
        if (CommonUtil.isNitive) {
            if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
                isVerity = false;
            }
        } else {
            if (DataCache.getParamObj().getHaveSignPwd().equals("0")) {
                isVerity = false;
            }
        }

        if (!isVerity) {// 未设置签章密码
            ToastTool.showToast(MobileDeviceSealActivity.this, "请先设置签章密码");
            Intent intent = new Intent();
            intent.setClass(MobileDeviceSealActivity.this, ChangeSignPasswordActivity.class);
            MobileDeviceSealActivity.this.startActivity(intent);
        } else {// 已设置签章密码
            if (!StringUtil.isEmpty(SDKMobileSSLData.getCertPwd())) {
                checkSealPassword(SDKMobileSSLData.getCertPwd());
            } else {
                yqtStampSeal();
            }
        }
    }

    //刷脸
    private void toFace() {

        // Needs all four permissions granted (RxPermissions emits true only then). On Android 11
        // and later it also needs all-files access; if that is missing, the settings screen opens
        // and onActivityResult resumes the flow with getToken(true).
        RxPermissions.getInstance(MobileDeviceSealActivity.this)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {

                            //弹框适配11
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + MobileDeviceSealActivity.this.getPackageName()));
                                    startActivityForResult(intent, REQUEST_CODE);
                                } else {
                                    getToken(true);
                                }
                            } else {
                                getToken(true);
                            }
                        } else {
                            ToastTool.showLongToast(MobileDeviceSealActivity.this, "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                        }
                    }
                });

    }

    /**
     * Gets a bizId for the user's name (Base64-decoded in native mode) and stores it in
     * SDKMobileSSLData for getFaceResult and shieldCertApply. The face check is started through
     * mHandler as GET_FACE.
     */
    private void getToken(final boolean isDetail) {
        String name;
        if (CommonUtil.isNitive) {
            name = Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName());
        } else {
            name = DataCache.getParamObj().getName();
        }
        HttpManager.getToken(this, name, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BizIdBean bizIdBean = gsonUtil.getInstance().json2Bean(result, BizIdBean.class);
                if (bizIdBean != null && bizIdBean.isCodeSuccess()) {
                    SDKMobileSSLData.setBizId(bizIdBean.getData().getBizId());
                    // obj carries isDetail as a Boolean for faceAddToAuth.
                    Message message = mHandler.obtainMessage();
                    message.what = GET_FACE;
                    message.obj = isDetail;
                    mHandler.sendMessage(message);
                } else {
                    azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, bizIdBean.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, "Load onError" + msg);
            }
        });
    }

    /**
     * Message code for starting face verification; it differs from the other codes the handler
     * switches on (2, 7, 1001, 1002).
     */
    public static final int GET_FACE = 9;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
     * Messages that arrive after it has been collected are dropped. It is created in onCreate on
     * the main thread, so it handles messages on the UI thread.
     */
    private static class SecondHandler extends Handler {
        private WeakReference<MobileDeviceSealActivity> mWeakReference;

        public SecondHandler(MobileDeviceSealActivity activity) {
            mWeakReference = new WeakReference<MobileDeviceSealActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null here means the activity is gone; the message is then ignored.
            final MobileDeviceSealActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case GET_FACE:
                        activity.faceAddToAuth((Boolean) msg.obj);
                        break;
                    case NOT_DATA:
                        azt.com.tools.ToastTool.showToast(activity, "无印章列表");
                        activity.finish();
                        break;
                    // Sent by exit() after a successful cloud signature; it finishes the activity.
                    case 2:
                        Logger.d("=======================================================exit====================================================");
                        activity.mHandler.removeMessages(0);
                        activity.finish();
                        break;
                    // 扫码签章轮询结果
                    case 1001:
                        // Data from the PC: its sign_data is Base64-decoded into an operation
                        // object. "cancel" closes the activity; otherwise digestData is signed and
                        // the result goes to saveSignQRCodeToken.
                        final String data = msg.getData().getString("data");
                        try {
                            JSONObject json = new JSONObject(data);

                            String sign_data = json.getString("sign_data");
                            String signDataJson = Xmlread.getFromBASE64StringUtf(sign_data);

                            JSONObject jsonObject = new JSONObject(signDataJson);
                            String operate = jsonObject.getString("operate");
                            if (operate.equals("cancel")) {
                                azt.com.tools.ToastTool.showToast(activity, "扫码签章取消");
                                activity.finish();
                                return;
                            }

                            String hashType = jsonObject.getString("hashType");
                            // Maps the PC's hash name to the signer's type code: sha1 to 2, sha256
                            // to 3 and sm3 to 4. Any other name leaves 0.
                            int type = 0;
                            if (hashType.equals("sha1")) {
                                type = 2;
                            } else if (hashType.equals("sm3")) {
                                type = 4;
                            } else if (hashType.equals("sha256")) {
                                type = 3;
                            }
                            // The key alias, trimmed id card plus trimmed seal code, is the same
                            // one used to store and read the private-key PIN.
                            SignManager.execSignAsyn(activity, jsonObject.getString("digestData"), activity.infoBean.getIdcard().trim() + activity.infoBean.getSealData().getSealCode().trim(), type, new SignManager.SignAsynCollBck() {
                                @Override
                                public void onSignError(String msg) {
                                    azt.com.tools.ToastTool.showToast(activity, "数据签名失败:" + msg);
                                }

                                @Override
                                public void onResult(String signed) {
                                    activity.saveSignQRCodeToken(signed);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            azt.com.tools.ToastTool.showToast(activity, "扫码签章数据解析失败");
                        }
                        break;

                    // 云端返回的签名原文
                    case 1002:
                        String meta = msg.getData().getString("data");
                        // The initial 3 is always overwritten: RSA gives 3 and every other
                        // algorithm gives 4, the same codes that getSignHash documents.
                        int signType = 3;
                        if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                            signType = 3;
                        } else {
                            signType = 4;
                        }
                        // The cloud summary is Base64; the signer receives the decoded bytes and
                        // their length.
                        byte[] stringdata = Xmlread.getFromBASE64Byte(meta);
                        ArrayList<String> signResults;
                        // Private half, certificate data and algorithm are passed in this fixed
                        // order with every signHash call.
                        ArrayList<String> value = new ArrayList<>();
                        value.add(SDKMobileSSLData.signCertInfo.getPrivateHalf());
                        value.add(SDKMobileSSLData.signCertInfo.getCerData());
                        value.add(SDKMobileSSLData.signCertInfo.getAlgorithm());
                        String alias = activity.infoBean.getIdcard().trim() + activity.infoBean.getSealData().getSealCode().trim();
                        // 用户密码
                        String pin = SharedPreferencesTools.getFirstPrivateKey(activity, alias);
                        // The native key interface is initialized right before each signature.
                        AZTMobileInterface.initKey(activity);
                        signResults = AZTMobileInterface.signHash(pin, stringdata, stringdata.length, signType, value);
                        // Element 0 equal to "0" means success, and element 1 then holds the
                        // signature, which is submitted with type 3.
                        if (signResults.get(0).equals("0")) {
                            String p7dataResult = signResults.get(1);
                            activity.scanICloud(3, p7dataResult);
                        } else {
                            ToastTool.showToast(activity, "数据签名失败");
                        }
                        break;


                }
            }
        }
    }

    /**
     * 传递签名数据到PC
     */
    private void saveSignQRCodeToken(String signData) {
        // Sends the signature back to the PC. The p7Data value is wrapped in a JSON string inside
        // operation, and the message is double Base64-encoded like the other relay messages.
        // Status "0000" finishes the activity, which also stops the polling loop; "9999" triggers
        // a new login.
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject operation = new JSONObject();
        JSONObject p7Json = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");

            req.put("uuid", changeKey);
            req.put("receiverid", "mobile");

            operation.put("operate", "sign");
            operation.put("userId", infoBean.getIdcard().trim());
            operation.put("version", "1.0");

            p7Json.put("p7Data", signData);
            operation.put("signData", p7Json.toString());
            operation.put("algorithm", SDKMobileSSLData.signCertInfo.getAlgorithm());

            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(operation.toString()));
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    ToastTool.showToast(MobileDeviceSealActivity.this, "扫码签成功");
                    finish();
                } else if (status.equals("9999")) {
                    getrelogin(MobileDeviceSealActivity.this);
                } else {
                    ToastTool.showToast(MobileDeviceSealActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastTool.showToast(MobileDeviceSealActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String msg) {
            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Set only in native mode, and read only when CommonUtil.isNitive is true.
     */
    private LoginSuccessInfo loginSuccessInfo;

    /**
     * The all-files settings screen returns no meaningful result code, so resultCode is ignored
     * and the permission is checked again directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                getToken(true);
            } else {
                ToastTool.showLongToast(MobileDeviceSealActivity.this, "存储权限获取失败");
            }
        }
    }

    /**
     * 展示错误信息
     *
     * @param msg 错误信息
     */
    private void showErrorMsg(String msg) {
        // Also resets oldPssword before showing the message.
        oldPssword = "";
        Toast.makeText(MobileDeviceSealActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 返回签名HASH
     *
     * @param signType   签名类型  RSA为3   SM2为4
     * @param sourceData 待签名原文（base64编码）
     * @return 签名值，失败时为空串
     */
    public String getSignHash(int signType, String sourceData) {
        // Signs Base64 source data the same way as handler case 1002, but returns the value
        // instead of submitting it. It uses the shared certificate and the PIN stored under
        // trimmed id card plus seal code.
        byte[] stringdata = Xmlread.getFromBASE64Byte(sourceData);
        ArrayList<String> signResults;
        ArrayList<String> value = new ArrayList<>();
        value.add(SDKMobileSSLData.signCertInfo.getPrivateHalf());
        value.add(SDKMobileSSLData.signCertInfo.getCerData());
        value.add(SDKMobileSSLData.signCertInfo.getAlgorithm());

        String alias = infoBean.getIdcard().trim() + infoBean.getSealData().getSealCode().trim();
        // 用户密码
        String pin = SharedPreferencesTools.getFirstPrivateKey(this, alias);
        // 初始化JNI
        AZTMobileInterface.initKey(this);
        signResults = AZTMobileInterface.signHash(pin, stringdata, stringdata.length, signType, value);
        // Element 0 equal to "0" is success; element 1 is then the signature. Any other status
        // gives "".
        if (signResults.get(0).equals("0")) {
            return signResults.get(1);
        }
        return "";
    }

    /**
     * Outside scan type 3 the cached certificate password is cleared, so the next visit asks
     * again. Type 3 keeps it because the caller relies on it after result 8001. Removing every
     * callback and message also cancels a pending poll runnable, since the runnable is posted to
     * mHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanSignType != 3) {
            oldPssword = "";
            SDKMobileSSLData.setCertPwd("");
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null); // 必须要加。避免内存泄漏
        }
    }

    /**
     * Scan type 3 returns result 8001 exactly as getMobileCert does. Other types open the
     * certificate page with infoBean's seal code in the "appid" extra and its moulage data as the
     * seal image.
     */
    private void gotoSelectBack() {
        if (scanSignType == 3) {
            Intent intent = new Intent();
            intent.putExtra("MobileSealBeanFlag", true);
            setResult(8001, intent);//setResult返回到调用它的Activity
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MobileCertActivity.class);
            intent.putExtra("MobileInfoBean", infoBean);
            intent.putExtra("appid", infoBean.getSealData().getSealCode());
            intent.putExtra("sealImg", infoBean.getSealData().getMoulageData());
            startActivity(intent);
        }
    }

    /**
     * The last seal the user tapped; it stays null until an item is clicked.
     */
    private SealData chooseBean;

    /**
     * Caches the accepted password first, so the certificate page finds it in SDKMobileSSLData.
     */
    private void gotoCertActivity() {// 跳转到证书页面
        SDKMobileSSLData.setCertPwd(npassword);
        Intent intent = new Intent();
        intent.setClass(this, MobileCertActivity.class);
        intent.putExtra("MobileInfoBean", infoBean);
        intent.putExtra("appid", infoBean.getSealData().getSealCode());
        intent.putExtra("sealImg", infoBean.getSealData().getMoulageData());
        startActivity(intent);
    }

    /**
     * Once the shared list is empty, returns result 8000 with MobileDeviceSealFlag=true and closes
     * the activity.
     */
    private void checkSealBeansEmpty() {
        if (SDKMobileSSLData.getSealBeans().size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("MobileDeviceSealFlag", true);
            //setResult返回到调用它的Activity
            setResult(8000, intent);
            finish();
        }
    }

    // 设备印章变更
    private void toChange() {
        // On success removes infoBean's seal data from the shared list, refreshes the adapter and
        // closes the activity if no seals remain. "999" sends the user to log in again, and other
        // messages are shown as toasts.
        MobileSSLRequestTools.mobileSealChangeDevice(this, infoBean, new MobileSSLRequestTools.MobileSealChangeInterface() {
            @Override
            public void getResult(boolean ret, String msg) {
                if (ret) {
                    SDKMobileSSLData.getSealBeans().remove(infoBean.getSealData());
                    sealListAdapt.updateListView(SDKMobileSSLData.getSealBeans());
                    azt.com.tools.ToastTool.showToastLong(MobileDeviceSealActivity.this, "此设备印章变更成功");

                    // 判断是否全部删除
                    checkSealBeansEmpty();
                } else if (msg.equals("999")) {// 登录超时（"登录认证失败"）
                    getrelogin(MobileDeviceSealActivity.this);
                } else {
                    azt.com.tools.ToastTool.showToast(MobileDeviceSealActivity.this, msg);
                }
            }
        });
    }
}
