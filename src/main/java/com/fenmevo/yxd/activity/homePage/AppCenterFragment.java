/*
 * Drives the app-centre home tab, whose four tiles lead to a notice, the enterprise seal list,
 * local PDF signing and QR scanning. Most flows follow the same chain: check runtime permissions,
 * fetch the device's seal list into the static SDKMobileSSLData store, filter it with
 * checkFirstPrivateKey, then open MobileDeviceSealActivity with extras for the chosen mode.
 * Scanned codes are sorted by a leading tag into PC sign or revoke requests, cloud-contract
 * requests, or word-signing requests. Shared state lives in static holders such as BaseData,
 * DataSourceCache and AnySignApp. loginSuccessInfo must be loaded in onActivityCreated before any
 * click, because the seal flows read the user's name and ID card from it.
 */
package com.fenmevo.yxd.activity.homePage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import azt.com.tools.InfoCheckUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.HttpManager;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LocalFileSignActivity;
import com.fenmevo.yxd.activity.MobileDeviceSealActivity;
import com.fenmevo.yxd.activity.new_do.NewDoActivity;
import com.fenmevo.yxd.bean.ApiInfoBean;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.BusinessBaseData;
import com.fenmevo.yxd.bean.BusinessLoginBean;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.QrSignYhtBean;
import com.fenmevo.yxd.bean.SealBaseBean;
import com.fenmevo.yxd.bean.SealData;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.DataSourceCache;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.tools.AESUtil;
import com.fenmevo.yxd.tools.BaseTool;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import app.util.AppUtils;
import com.fenmevo.yxd.tools.FileUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;
import app.log.Logger;
import com.fenmevo.yxd.tools.PDFFileTool;
import com.fenmevo.yxd.tools.SdTool;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.SignUtil;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.tools.maintool.EventBadgeItem;
import com.fenmevo.yxd.view.listview.RefreshLayout;
import com.fenmevo.yxd.yxd_interface.HttpResListener;
import app.listener.HttpCallback;
import com.aztinterface.AZTScanningInterface;
import com.aztinterface.GetBaseScanResult;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.xutils.common.Callback;

public class AppCenterFragment extends BaseFrg implements View.OnClickListener {
    private ImageView mViewPager;
    private RefreshLayout swipe_layout;
    /**
     * Read from the fragment arguments in onCreateView; it defaults to false when no arguments or
     * no key are given.
     */
    private Boolean logincome = false;
    // 删除签章弹出框
    private AlertView deletAlert;
    // 一信盾印章业务信息
    private MobileInfoBean mobileInfoBean;
    /**
     * Parsed from the saved login JSON in onActivityCreated; every MobileInfoBean built here takes
     * its name and ID card from it.
     */
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * Static, so one field serves every fragment instance. destroyScanReceiver runs before each new
     * registration and in onDestroy, which keeps at most one receiver registered at a time.
     */
    private static AZTScanningInterface.AztScanBroadcastReceiver scanBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment id "1" is saved before the view is returned, so it is stored each time the
        // view is created.
        View v = inflater.inflate(R.layout.appcenterfragment, container, false);
        SharedPreferencesTools.saveFrgId(getActivity(), "1");
        if (getArguments() != null) {
            logincome = getArguments().getBoolean("logincome", false);
        }
        return v;
    }

    public static AppCenterFragment newInstance(String userName) {
        AppCenterFragment fragment = new AppCenterFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String loginnInfojson = SharedPreferencesTools.getsaveLogininfo(getActivity());
        // Must come before initView and initData, because click handlers that start seal flows
        // dereference loginSuccessInfo.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginnInfojson, LoginSuccessInfo.class);
        initView();
        initData();
    }


    private void initView() {
        // Views are looked up through the host activity rather than the inflated view; by
        // onActivityCreated the fragment's view is attached, so the lookups resolve.
        swipe_layout = getActivity().findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner at once; nothing is reloaded.
                swipe_layout.setRefreshing(false);
            }
        });
        initListeners();
    }

    private void initData() {
        //SDk签名
        if (BaseData.thirtpartyfilepath != null) {
            File file = new File(BaseData.thirtpartyfilepath);
            String newFile = SdTool.getSDPath() + "/yxd/localPDF/" + SharedPreferencesTools.getUserId(getActivity()).trim()
                    + "/" + file.getName();
            boolean flag = PDFFileTool.writeFile(getActivity(), BaseData.thirtpartyfilepath, newFile);
            if (flag) {
                // Clearing the static path only after a successful copy stops the same file from
                // being handled again on the next initData; if the copy fails, the path is kept
                // and nothing is opened.
                BaseData.thirtpartyfilepath = null;
                FileUtil.deleteDir(file);
                BaseTool.openAnySignPdfFile(getActivity(), newFile, null, null, null, 4, null);

            }
        }
        // The badge event is "0" only when both cached counters are exactly "0"; for example
        // contractNumber "0" with sysNumber "2" posts "1".
        if (DataSourceCache.contractNumber.equals("0") && DataSourceCache.sysNumber.equals("0")) {
            EventBadgeItem.getInstance().post("0");
        } else {
            EventBadgeItem.getInstance().post("1");
        }

    }

    private void initListeners() {
        mViewPager = getActivity().findViewById(R.id.view_pager);
        getActivity().findViewById(R.id.layout_wei).setOnClickListener(this);
        getActivity().findViewById(R.id.layout_qi).setOnClickListener(this);
        getActivity().findViewById(R.id.layout_scan).setOnClickListener(this);
        getActivity().findViewById(R.id.layout_native).setOnClickListener(this);
    }

    private boolean isToast = true;


    /**
     * Unregisters the current scan receiver if there is one. When the platform reports it was
     * never registered, the field is cleared so it is not tried again, and any other
     * IllegalArgumentException is rethrown. A successful unregister leaves the field set, so
     * callers either reassign it or null it afterwards.
     */
    private void destroyScanReceiver() {
        try {
            if (scanBroadcastReceiver != null) {
                AZTScanningInterface.scanCallbackDestory(getActivity(), scanBroadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                scanBroadcastReceiver = null;
            } else {
                throw e;
            }
        }
    }


    @Override
    public void onDestroy() {
        // The static receiver is unregistered and then cleared, so no fragment created later
        // inherits a stale reference.
        destroyScanReceiver();
        scanBroadcastReceiver = null;
        super.onDestroy();
    }


    private void toLocalFileActivity(boolean isAdmin) {
        // On Android 11 and later, granting the four runtime permissions is not enough: without
        // all-files access the user is sent to the system settings page and the flow resumes in
        // onActivityResult under REQUEST_CODE.
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    // The settings screen is scoped to this app by a "package:"
                                    // URI built from the host package name.
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    startActivityForResult(intent, REQUEST_CODE);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), LocalFileSignActivity.class);
                                    intent.putExtra("isAdmin", isAdmin);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LocalFileSignActivity.class);
                                intent.putExtra("isAdmin", isAdmin);
                                startActivity(intent);
                            }
                        } else {
                            ToastTool.showLongToast(getActivity(), "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                        }
                    }
                });
    }

    /**
     * Request code for the all-files-access round trip; it differs from the 0 used by
     * showMobileDeviceSealActivity, so onActivityResult can tell the two results apart.
     */
    private int REQUEST_CODE = 111;

    @Override
    public void onClick(View view) {
        // Every tile shares this gate, so a click rejected by BtnClikTimeUtil.isFastClick(800)
        // only shows the warning toast and does nothing else.
        if (!BtnClikTimeUtil.isFastClick(800)) {
            ToastTool.showToast(getActivity(), "请勿点击过快！");
            return;
        }
        switch (view.getId()) {
            case R.id.layout_wei:
                ToastTool.showToast(getActivity(), "服务升级中，请在PC端办理或查询相关业务！");

                break;
            case R.id.layout_qi:
                // 企业印章
                gotoDeviceSealActivity();
                break;
            case R.id.layout_native:
                toLocalFileActivity(false);
                break;
            case R.id.layout_scan:
                //扫一扫
                RxPermissions.getInstance(getActivity())
                        .request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new rx.functions.Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // The camera is needed before the seal list is checked,
                                    // because a usable seal leads straight to the scanner in
                                    // toScanMobileSign.
                                    checkMobileSSL();
                                } else {
                                    ToastTool.showLongToast(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                                }
                            }
                        });
                break;
        }
    }

    /**
     * 企业印章申请接口：
     */
    private void gotoDeviceSealActivity() {
        // Request body for the enterprise seal query. Every business field is added before "sign",
        // so SignUtil.getSign computes the signature over all other fields and the signature
        // itself is left out of what it covers.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", BaseData.mobileCertAccount);
            jsonObject.put("certType", "45");
            // The nonce is drawn from SecureRandom in the range 0 to 999999 and sent as a string,
            // for example "48213".
            int nonce = new SecureRandom().nextInt(1000000);
            jsonObject.put("nonce", "" + nonce);
            jsonObject.put("sealType", "0");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            jsonObject.put("deviceId", AppUtils.getDeviceId(getContext()));
            jsonObject.put("orgCode", "");
            // The stored ID card is Base64-decoded before sending, while userVerityData is the raw
            // authorize id.
            jsonObject.put("idCard", Xmlread.getFromBASE64String(AnySignApp.getInstance().getUserBean().getData().getIdCard()));
            jsonObject.put("certificateNumber", "");
            jsonObject.put("userVerityData", AnySignApp.getInstance().getUserBean().getData().getAuthorizeId());
            jsonObject.put("userVerityType", "2");
            // 请求参数签名
            String sign = SignUtil.getSign(jsonObject);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.getSeal(getActivity(), jsonObject, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                SealBaseBean sealBaseBean = gsonUtil.getInstance().json2Bean(result, SealBaseBean.class);
                if (sealBaseBean != null && sealBaseBean.isSuccess()) {
                    // On success the seals are kept in the static store and the mobile-cert
                    // credentials are copied into the face-auth fields before the seal list opens,
                    // so the next screen works from both.
                    SDKMobileSSLData.setSealBeans(sealBaseBean.getData());
                    BaseData.faceAuthAccount = BaseData.mobileCertAccount;
                    BaseData.faceAuthPwd = BaseData.mobileCertPwd;
                    showMobileDeviceSealActivity(true);
                } else {
                    ToastTool.showToast(getActivity(), "无一信盾印章列表");
                }
            }

            @Override
            public void onError(String error) {
                ToastTool.showToast(getActivity(), "getSealList " + "onError:" + error);
            }
        });
    }


    private void goNotDownload() {
        // Only an audit state of exactly "1" lets the user go on to request storage access; any
        // other state asks for real-name verification.
        if (loginSuccessInfo.getAuditstate().equals("1")) {
            RxPermissions.getInstance(getActivity())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                toMobileManage(false);
                            } else {
                                ToastTool.showLongToast(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                            }
                        }
                    });
        } else {
            ToastTool.showToast(getActivity(), "请进行实名认证");
        }
    }

    /**
     * Fetches an API token and AES key, then logs into the business system. The order matters:
     * toBusinessLogin re-encrypts the password with the AES key stored here, so it is called only
     * after code 0. Code 1001 triggers re-login and other codes show the server message.
     */
    private void getApiToken(int type) {
        HttpSender sender = new HttpSender(BaseData.getApiTokenUrl(), getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    String msg = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String data = jsonObject.getString("data");
                        ApiInfoBean apiInfoBean = gsonUtil.getInstance().json2Bean(data, ApiInfoBean.class);
                        AnySignApp.getInstance().setApiToken(apiInfoBean.getApiToken());
                        AnySignApp.getInstance().setAesKey(apiInfoBean.getAesKey());
                        toBusinessLogin(type);
                    } else if (code == 1001) {
                        getrelogin(getActivity());
                    } else {
                        ToastTool.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTool.showToast(getActivity(), "数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        });
        sender.send(HttpSender.HttpMode.Multi);
    }

    private void toBusinessLogin(final int type) {
        String loginName = SharedPreferencesTools.getsaveLoginnameinfo(getActivity());
        // The saved login name is stored Base64-encoded and the password is stored encrypted with
        // AES.jiemi's scheme. The password is decrypted locally and then encrypted again with the
        // server-issued AES key.
        String userName = Xmlread.getFromBASE64StringUtf(loginName.trim());
        String pwdPlant = SharedPreferencesTools.getsaveLoginpwdinfo(getActivity());
        String pwdDecoder = AES.jiemi(pwdPlant.trim());
        String enPass = AES.enCode(pwdDecoder, AnySignApp.getInstance().getAesKey());
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", enPass);
            jsonObject.put("projectNo", BaseData.mobileProjectNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiToken = AnySignApp.getInstance().getApiToken();
        Map<String, String> mHeaderMap = new HashMap<>();
        // Both headers are sent only together and only when an API token is present; a blank token
        // sends the login with no extra headers.
        if (!StringUtil.isBlank(apiToken)) {
            mHeaderMap.put("Authorization", "Bearer " + apiToken);
            mHeaderMap.put("LOGIN-METHOD", "NONE-VERIFY");
        }
        HttpSender sender = new HttpSender(BaseData.getApitoken_url("/login"),
                "", jsonObject.toString(), getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    String msg = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        BusinessBaseData businessBaseData = gsonUtil.getInstance().json2Bean(result, BusinessBaseData.class);
                        // The business data object is saved as a string and parsed twice, once for
                        // the access token and once as BusinessLoginBean for the session id. Both
                        // are stored before any navigation.
                        String businessLoginInfo = businessBaseData.getData().toString();
                        SharedPreferencesTools.saveBusinessLogininfo(getActivity(), businessLoginInfo);
                        org.json.JSONObject object = new org.json.JSONObject(businessLoginInfo);
                        String Accesstoken = object.getString("token");
                        AnySignApp.getInstance().setAccessToken(Accesstoken);
                        BusinessLoginBean loginBean = gsonUtil.getInstance().json2Bean(businessLoginInfo, BusinessLoginBean.class);
                        SharedPreferencesTools.saveSessionId(getActivity(), loginBean.getSessionId());
                        Intent intent = new Intent();
                        // Only type 1 names a target, NewDoActivity, and it also sets the entrance
                        // number that screen reads from DataSourceCache.
                        if (type == 1) {
                            intent.setClass(getActivity(), NewDoActivity.class);
                            DataSourceCache.entranceNum = 1;
                        }
                        startActivity(intent);
                    } else {
                        ToastTool.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTool.showToast(getActivity(), "数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }, true, mHeaderMap);
        sender.send(HttpSender.HttpMode.Multi);
    }

    private void showNotInfoMessage() {
        ToastTool.showToast(getActivity(), "此设备未找到已启用的一信盾印章");
    }

    private void checkMobileSSL() {
        // A fresh MobileInfoBean is built here because checkFirstPrivateKey, called inside the
        // callback, reads its ID card.
        mobileInfoBean = new MobileInfoBean();
        mobileInfoBean.setServerUrl(BaseData.mobile_URL);
        mobileInfoBean.setToken(SharedPreferencesTools.getToken(getActivity()));
        mobileInfoBean.setUserId(SharedPreferencesTools.getUserId(getActivity()));
        mobileInfoBean.setName(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        mobileInfoBean.setIdcard(loginSuccessInfo.getIdCard());
        //一信盾印章特别添加：
        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
        BaseData.faceAuthPwd = BaseData.mobileCertPwd;
        HttpManager.getSignSealListNew(getActivity(), mobileInfoBean,
                new MobileSSLRequestTools.GetSealListInterface() {
                    @Override
                    public void getResult(boolean isSuccess, String message) {
                        if (isSuccess) {
                            // After a successful fetch the stored seals are scanned in order.
                            // Seals in state "2" or "6" with a non-empty name are candidates, and
                            // the first one for which checkFirstPrivateKey returns false starts
                            // the scanner and ends the loop. If no seal qualifies, the "no enabled
                            // seal" toast is shown.
                            if (!SDKMobileSSLData.checkSealBeans()) {
                                showToast("此设备暂无一信盾印章可下载");
                            } else {
                                //扫一扫
                                for (SealData data : SDKMobileSSLData.getSealBeans()) {
                                    //启用或者停用:
                                    if (data.getState().equals("2") || data.getState().equals("6")) {
                                        if (InfoCheckUtils.checkEmpty(data.getSealName())) {
                                            continue;
                                        }
                                        if (!checkFirstPrivateKey(data.getSealCode())) {
                                            toScanMobileSign();
                                            return;
                                        }
                                    }
                                }
                                showNotInfoMessage();
                            }
                        } else {
                            // A failure message of "999" triggers re-login; any other failure
                            // message is replaced by the generic "no seal to download" toast.
                            if (message.equals("999")) {
                                getrelogin(getActivity());
                            } else {
                                showToast("此设备暂无一信盾印章可下载");
                            }
                        }
                    }
                });
    }

    /**
     * description :扫码，处理PC端签章/撤章及二维码签署
     */
    private void toScanMobileSign() {
        //注册扫码广播
        destroyScanReceiver();
        // Any earlier receiver is dropped first, so each scan session owns exactly one registered
        // receiver. The callback also unregisters it as soon as a result arrives.
        scanBroadcastReceiver = AZTScanningInterface.registerScanCallback(getActivity());

        mobileInfoBean = new MobileInfoBean();
        mobileInfoBean.setServerUrl(BaseData.mobile_URL);
        mobileInfoBean.setToken(SharedPreferencesTools.getToken(getActivity()));
        mobileInfoBean.setUserId(SharedPreferencesTools.getUserId(getActivity()));
        mobileInfoBean.setName(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        mobileInfoBean.setIdcard(loginSuccessInfo.getIdCard());
        // Scan results are sorted by tag. "<softsign>" carries an encrypted PC sign or revoke
        // request, "<aztQrSignYHT>" a cloud-contract request and "<aztQrSign>" a word-signing
        // request. Each needs a non-empty seal store, and anything else is rejected as a malformed
        // code.
        AZTScanningInterface.AZTQRScanWithNavCtr(getActivity(), new GetBaseScanResult() {
            @Override
            public void onResult(boolean isSuccess, String errorMsg, String result) {
                Logger.d("扫码结果：" + result);
                destroyScanReceiver();
                // flag stays true until a decrypted "<azt>" payload is found, and goes back to
                // true for an unknown prefix; whenever it is true at the check below, the
                // malformed-code toast is shown.
                boolean flag = true;
                if (isSuccess) {
                    if (result.contains("<softsign>")) {
                        Logger.d("PC端扫码");
                        String changeKey;
                        if (!SDKMobileSSLData.checkSealBeans()) {
                            showToast("此设备暂无一信盾印章可下载");
                        } else {
                            // Drops the first 10 characters, which is the length of "<softsign>",
                            // so the tag is expected at the very start of the result.
                            String change = result.substring(10);
                            changeKey = AES.jiemi(change);
                            if (changeKey != null && changeKey.contains("<azt>")) {
                                String marker = "<azt>";
                                int markerIndex = changeKey.indexOf(marker);
                                // Keeps the text after "<azt>" (5 characters). Example:
                                // "...<azt>SIGN:abc;tail" becomes "SIGN:abc;tail", strings[0] is
                                // "SIGN:abc", and that value, prefix included, is what gets passed
                                // on.
                                changeKey = changeKey.substring(markerIndex + 5, changeKey.length());
                                String[] strings = changeKey.split(";");
                                flag = false;
                                if (changeKey.substring(0, 5).equals("SIGN:")) {
                                    // For a PC sign request only seals in state "2" or "3" that
                                    // pass checkFirstPrivateKey are offered. When
                                    // SDKMobileSSLData.checkQrBeans() returns false, the sign
                                    // screen opens directly with the request key; otherwise the
                                    // general seal list opens.
                                    SDKMobileSSLData.setSealQRBeans(getFilterData(1, "0"));
                                    if (!SDKMobileSSLData.checkQrBeans()) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), MobileDeviceSealActivity.class);
                                        intent.putExtra("changeKey", strings[0]);
                                        intent.putExtra("scanSignType", 1);
                                        intent.putExtra("MobileInfoBean", mobileInfoBean);
                                        startActivity(intent);
                                    } else {
                                        showMobileDeviceSealActivity(true);
                                    }
                                } else if (changeKey.substring(0, 5).equals("DELE:")) {
                                    // A revoke request first asks the user to confirm, and only
                                    // then posts the delete to the server.
                                    toDeleteSign(strings[0]);
                                } else {
                                    flag = true;
                                }
                            }
                            if (flag) {
                                showToast("二维码不符合规范");
                            }
                        }
                    } else if (result.contains("<aztQrSignYHT>")) {
                        if (!SDKMobileSSLData.checkSealBeans()) {
                            showToast("此设备暂无一信盾印章可下载");
                        } else {
                            aztQrSignYHT(result);
                        }
                    } else if (result.contains("<aztQrSign>")) {
                        if (!SDKMobileSSLData.checkSealBeans()) {
                            showToast("此设备暂无一信盾印章可下载");
                        } else {
                            aztQrSignWord(result);
                        }
                    } else {
                        showToast("二维码不符合规范");
                    }
                } else {
                    showToast(errorMsg);
                }
            }
        });
    }

    private void showToast(String errorMsg) {
        ToastTool.showToast(getActivity(), errorMsg);
    }

    /**
     * Builds the list of seals a QR request may use. Only states "2" and "3" are considered.
     * SignType 1 keeps every such seal that passes checkFirstPrivateKey. SignType 2 does the same
     * only when sealType is "0", so any other seal type, or any other SignType, returns an empty
     * list.
     */
    private ArrayList<SealData> getFilterData(int SignType, String sealType) {
        Logger.d("====================scanSignType:" + SignType + " sealType:" + sealType);
        ArrayList<SealData> qrBeans = new ArrayList<>();
        for (SealData sealBean : SDKMobileSSLData.getSealBeans()) {
            if (sealBean.getState().equals("2") || sealBean.getState().equals("3")) {
                if (SignType == 1) {
                    if (checkFirstPrivateKey(sealBean.getSealCode())) {
                        qrBeans.add(sealBean);
                    }
                } else if (SignType == 2) {
                    if (sealType.equals("0") || sealType == "0") {
                        if (checkFirstPrivateKey(sealBean.getSealCode())) {
                            qrBeans.add(sealBean);
                        }
                    }
                }
            }
        }
        return qrBeans;
    }

    /**
     * Same state and key filter as getFilterData, but it stops at the first match, so the result
     * holds at most one seal.
     */
    private ArrayList<SealData> getFilterDataYht() {
        ArrayList<SealData> qrBeans = new ArrayList<>();
        for (SealData sealBean : SDKMobileSSLData.getSealBeans()) {
            if (sealBean.getState().equals("2") || sealBean.getState().equals("3")) {
                if (checkFirstPrivateKey(sealBean.getSealCode())) {
                    qrBeans.add(sealBean);
                    break;
                }
            }
        }
        return qrBeans;
    }


    /**
     * Returns the inverse of AnySignApp.checkFirstPrivateKey, keyed by the trimmed ID card from
     * mobileInfoBean and the trimmed seal code. mobileInfoBean must already be built, or the ID
     * card lookup fails.
     */
    private boolean checkFirstPrivateKey(String sealCode) {
        boolean flag = false;
        String username = mobileInfoBean.getIdcard().trim();
        String deviceId = sealCode.trim();
        boolean lastFlag = AnySignApp.getInstance().checkFirstPrivateKey(username, deviceId);
        flag = !lastFlag;
        return flag;
    }

    private void aztQrSignWord(String result) {
        // Drops the 11-character "<aztQrSign>" tag and Base64-decodes the rest as UTF-8 into
        // key=value pairs joined by "&".
        String base64Text = result.substring(11);
        String text = Xmlread.getFromBASE64StringUtf(base64Text);
        if (!InfoCheckUtils.checkEmpty(text) && text.contains("cloudAccount")
                && text.contains("cloudPassword")) {
            // A trailing "&" is added so the last pair also has a terminator. Example:
            // "cloudAccount=a1&cloudPassword=p2&sealType=0" yields "a1", "p2" and "0"; 13 and 14
            // are the lengths of "cloudAccount=" and "cloudPassword=".
            String textWithAmp = text + "&";
            int cloudAccountKeyIndex = textWithAmp.indexOf("cloudAccount=");
            int cloudAccountEndIndex = textWithAmp.indexOf("&", cloudAccountKeyIndex);
            String cloudAccount = textWithAmp.substring(cloudAccountKeyIndex + 13, cloudAccountEndIndex);

            int cloudPasswordKeyIndex = textWithAmp.indexOf("cloudPassword=");
            int cloudPasswordEndIndex = textWithAmp.indexOf("&", cloudPasswordKeyIndex);
            String cloudPassword = textWithAmp.substring(cloudPasswordKeyIndex + 14, cloudPasswordEndIndex);

            String sealTypeString = "sealType=";
            int sealTypeKeyIndex = textWithAmp.indexOf(sealTypeString);
            int sealTypeEndIndex = textWithAmp.indexOf("&", sealTypeKeyIndex);
            final String sealType = textWithAmp.substring(sealTypeKeyIndex + sealTypeString.length(), sealTypeEndIndex);
            Logger.d("sealType:" + sealType);
            // The whole decoded text, not just one value, is forwarded to the sign screen as the
            // request key.
            final String changeKey = text;
            HttpManager.getSignSealListNew(getActivity(), mobileInfoBean, new MobileSSLRequestTools.GetSealListInterface() {
                @Override
                public void getResult(boolean isSuccess, String message) {
                    if (isSuccess) {
                        if (!SDKMobileSSLData.checkSealBeans()) {
                            ToastTool.showToast(getActivity(), "此设备未找到二维码授权的一信盾印章");
                        } else {
                            // Seals are filtered for mode 2 with the parsed seal type, so only a
                            // seal type of "0" can yield candidates. The seal type also travels to
                            // the sign screen as an extra.
                            SDKMobileSSLData.setSealQRBeans(getFilterData(2, sealType));
                            if (!SDKMobileSSLData.checkQrBeans()) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MobileDeviceSealActivity.class);
                                intent.putExtra("changeKey", changeKey);
                                intent.putExtra("MobileInfoBean", mobileInfoBean);
                                intent.putExtra("scanSignType", 2);
                                intent.putExtra("sealType", sealType);
                                intent.putExtra("QR", true);
                                startActivity(intent);
                            } else {
                                showMobileDeviceSealActivity(true);
                            }
                        }
                    } else {
                        if (message.equals("999")) {
                            getrelogin(getActivity());
                        } else {
                            ToastTool.showToast(getActivity(), "此设备未找到二维码授权的一信盾印章");
                        }
                    }
                }
            });
        } else {
            ToastTool.showToast(getActivity(), "二维码不符合规范");
        }
    }

    public void aztQrSignYHT(String result) {
        // Drops the 14-character "<aztQrSignYHT>" tag, Base64-decodes the rest and parses it as
        // JSON; if parsing gives null, the method returns without any message.
        String QrSignYhtBean = result.substring(14);
        String QrSignYhtBea = Xmlread.getFromBASE64StringUtf(QrSignYhtBean);
        Logger.d("云合同:" + QrSignYhtBea);
        final QrSignYhtBean bean = gsonUtil.getInstance().json2Bean(QrSignYhtBea, QrSignYhtBean.class);
        if (bean == null) return;
        String strAccount = AESUtil.decrypts(bean.getAccount());
        String strPassword = AESUtil.decrypts(bean.getPassword());
        HttpManager.getSignSealListNew(getActivity(), mobileInfoBean, new MobileSSLRequestTools.GetSealListInterface() {
            @Override
            public void getResult(boolean isSuccess, String message) {
                if (isSuccess) {
                    if (!SDKMobileSSLData.checkSealBeans()) {
                        ToastTool.showToast(getActivity(), "此设备未找到二维码授权的一信盾印章");
                    } else {
                        // For cloud contracts at most one seal is offered, and the parsed bean is
                        // passed to the sign screen whole.
                        SDKMobileSSLData.setSealQRBeans(getFilterDataYht());
                        if (!SDKMobileSSLData.checkQrBeans()) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MobileDeviceSealActivity.class);
                            intent.putExtra("MobileInfoBean", mobileInfoBean);
                            intent.putExtra("QrSignYhtBean", bean);
                            intent.putExtra("QR", true);
                            startActivity(intent);
                        } else {
                            showMobileDeviceSealActivity(true);
                        }
                    }
                } else {
                    if (message.equals("999")) {
                        getrelogin(getActivity());
                    } else {
                        // Unlike the other flows, a non-"999" failure shows the server message and
                        // still opens the seal list.
                        ToastTool.showToast(getActivity(), message);
                        showMobileDeviceSealActivity(true);
                    }
                }
            }
        });
    }


    /**
     * description : 打开一信盾印章列表
     */
    private void showMobileDeviceSealActivity(boolean isDetail) {
        Logger.d("-----------showMobileDeviceSealActivity-------------");
        // The bean is rebuilt from preferences and the login info each time, so the seal screen
        // always gets the current token and user id. Request code 0 routes its result to the
        // resultCode check in onActivityResult.
        mobileInfoBean = new MobileInfoBean();
        mobileInfoBean.setServerUrl(BaseData.mobile_URL);
        mobileInfoBean.setToken(SharedPreferencesTools.getToken(getActivity()));
        mobileInfoBean.setUserId(SharedPreferencesTools.getUserId(getActivity()));
        mobileInfoBean.setName(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        mobileInfoBean.setIdcard(loginSuccessInfo.getIdCard());
        Intent intent = new Intent();
        intent.setClass(getActivity(), MobileDeviceSealActivity.class);
        intent.putExtra("MobileInfoBean", mobileInfoBean);
        intent.putExtra("isDetail", isDetail);
        startActivityForResult(intent, 0);
    }


    private void setAcocuntPwd(String id, String pwd) {
        BaseData.faceAuthAccount = id;
        BaseData.faceAuthPwd = pwd;
        Logger.d("faceAuthAccount:" + BaseData.faceAuthAccount);
    }

    /**
     * description :撤销签章确认
     */

    private void toDeleteSign(final String changeKey) {
        deletAlert = new AlertView("提示", "确认撤销签章吗？", "取消", new String[]{"确定"},
                null, getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Any position other than -1, which AlertView gives the cancel button, counts as
                // confirming.
                if (position != -1) {
                    saveScanQRCodeToken(changeKey);
                }
            }
        }).setCancelable(true);
        deletAlert.show();
    }

    /**
     * Builds the revoke request. The inner sign_data JSON (operate, userId, version) is
     * Base64-encoded into req alongside the uuid, and the whole outer JSON is Base64-encoded again
     * as the POST body. Status "0000" means revoked, "9999" triggers re-login, and any other
     * status shows the server message.
     */
    private void saveScanQRCodeToken(String changeKey) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        org.json.JSONObject requestJson = new org.json.JSONObject();
        org.json.JSONObject SignDataJosn = new org.json.JSONObject();
        try {
            jsonObject.put("method", "saveScanQRSignData");
            requestJson.put("uuid", changeKey);
            requestJson.put("receiverid", "mobile");
            SignDataJosn.put("operate", "delete");
            SignDataJosn.put("userId", mobileInfoBean.getUserId().trim());
            SignDataJosn.put("version", "1.0");
            requestJson.put("sign_data", Xmlread.getFromBASE64ByteEncode(SignDataJosn.toString()));
            jsonObject.put("req", requestJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()),
                getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    ToastTool.showToast(getActivity(), "撤章成功");
                } else if (status.equals("9999")) {
                    getrelogin(getActivity());
                } else {
                    ToastTool.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {
            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the all-files-access settings page on Android 11 and later, then
        // returns early so the seal-screen result check below is skipped. isAdmin is always false
        // here, matching the only call to toLocalFileActivity.
        if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 检查该权限是否已经获取
            if (Environment.isExternalStorageManager()) {
                // 已获取权限，打开本地文件签署
                Intent intent = new Intent();
                intent.setClass(getActivity(), LocalFileSignActivity.class);
                intent.putExtra("isAdmin", false);
                startActivity(intent);
            } else {
                ToastTool.showLongToast(getActivity(), "存储权限获取失败");
            }
            return;
        }
        // A result code of 1 from a launched screen shows a diagnostic toast with the PDF path and
        // signing status read from the returned extras.
        if (resultCode == 1) {
            String str = "-1 打开文档失败 1签章成功   2撤章成功 3打开文档成功   默认 为 3   "
                    + "\n" + "文件路径::" + data.getExtras().getString("PdfFilePath") + "," +
                    "签章状态::" + data.getExtras().getString("signStatus");//返回状态码
            Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
        }
    }

    private void toMobileManage(boolean flag) {

    }


}
