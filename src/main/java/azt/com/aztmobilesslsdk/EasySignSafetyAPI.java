/*
 * Static entry point for a user's device-key certificate work. It creates key pairs and P10
 * requests, and it applies for, lists, revokes and downloads certificates. It also signs, hashes,
 * encrypts, decrypts, verifies, and signs the digest of a scanned PDF. Most public operations
 * first call resertVariable, then keep the Activity, request object and callback in shared static
 * fields that later steps read, so starting another call replaces the state of one still running.
 * Network requests run on plain threads and post Bundles to myHandler, which turns server codes
 * into SDK result codes. A step that needs permissions either continues at once or resumes when
 * the host passes the permission result to initPermission.
 */
package azt.com.aztmobilesslsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import azt.com.activity.MobileDownloadListActivity;
import azt.com.bean.DownloadMobileCert;
import azt.com.bean.EasySignSafetyObject;
import azt.com.bean.GetCertInfoBean;
import azt.com.bean.MobileCertBean;
import azt.com.bean.SEMobileCertBean;
import azt.com.bean.SafetyServicLicense;
import azt.com.mobile_interface.ApplyCertResult;
import azt.com.mobile_interface.ApplyMobileSealResult;
import azt.com.mobile_interface.CertDecryptionResult;
import azt.com.mobile_interface.CertEncryptionResult;
import azt.com.mobile_interface.CertHashSigningResult;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.mobile_interface.CertSigningResult;
import azt.com.mobile_interface.CurrentDeviceIDResult;
import azt.com.mobile_interface.DeviceDownloadResult;
import azt.com.mobile_interface.DeviceSignResult;
import azt.com.mobile_interface.DownloadCertResult;
import azt.com.mobile_interface.HashDataResult;
import azt.com.mobile_interface.InitKeyResult;
import azt.com.mobile_interface.RevokeCertResult;
import azt.com.mobile_interface.SignatureVerifyResult;
import azt.com.mobile_interface.SweepCodeSigningResult;
import azt.com.mobile_interface.SymmetricDecryptionResult;
import azt.com.mobile_interface.SymmetricEncryptionResult;
import azt.com.mobile_interface.UserCertAuthResult;
import azt.com.mobile_interface.UserCertListResult;
import azt.com.scan.MobileSSIDMipcaActivityCapture;
import azt.com.tools.HttpSSLTools;
import azt.com.tools.InfoUtil;
import azt.com.tools.SEMobileSSLRequestTools;
import azt.com.tools.TimeUtils;
import azt.com.tools.gsonUtil;
import azt.com.tools.permission.request.IRequestPermissions;
import azt.com.tools.permission.request.RequestPermissions;
import azt.com.tools.permission.requestresult.IRequestPermissionsResult;
import azt.com.tools.permission.requestresult.RequestPermissionsResultSetApp;

import app.helper.GsonHelper2;

import com.example.faceaddauth.utils.HttpHelper;
import com.example.faceaddauth.utils.InfoUtils;
import com.fenmevo.yxd.common.Base64Utils;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.StringUtil;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易签保Api
 * 功能概述：
 * <p>
 * 1、申请证书接口
 * <p>
 * 申请证书接口支持申请SM2证书和RSA证书，调用时输入参数的certAlgm为0是申请SM2证书，为1是申请rsa证书。申请成功后，会在本地存储首个设备口令。
 * </p>
 * <p>
 * 2、下载证书接口
 * </p>
 * <p>
 * 下载证书时需要确保有网络通讯，初始化设备口令需要授权存储权限和读手机状态权限。
 * </p>
 * <p>
 * 3、授权登录接口
 * </p>
 * <p>
 * 对业务数据签名后向服务端发起授权登录请求。
 * </p>
 * <p>
 * 4、查询证书列表接口
 * </p>
 * <p>
 * 查询证书接口可根据用户id查询该用户下证书。
 * </p>
 * <p>
 * 5、扫码签名接口
 * </p>
 * <p>
 * 扫码获取PDF文件摘要并签名，再将签名结果回传。
 * </p>
 * <p>
 * 6、用户取消证书接口
 * </p>
 * <p>
 * 该接口用于用户注销证书。
 * </p>
 * <p>
 * 7、原文Hash接口
 * </p>
 */
public class EasySignSafetyAPI {

    /* 用于请求权限的 requestCode  */
    private static int Permissions_code_InitKey = 1;  //初始化接口
    /**
     * Request codes given to the permission helper and matched again in initPermission. Each flow
     * needs its own value, because the number alone decides which continuation, or which failure
     * callback, runs once the user answers the permission dialog.
     */
    private static int Permissions_code_getCertList = 3;//查询证书接口
    private static int Permissions_code_revokeCert = 4;//用户撤销证书接口
    private static int Permissions_code_DeviceID = 5;//获取设备id接口
    private static int Permissions_code_Camera = 6;//扫码签名

    /**
     * Activity of the operation in progress, shared by every flow. The permission request, the
     * HTTP helpers, the key-store lookups, the receiver registration and the scan screen all use
     * it. resertVariable clears it, and each entry point sets it again, so an Activity left from
     * an earlier call is not reused.
     */
    private static Activity context;
    /**
     * Singleton that checks and requests runtime permissions. Its boolean return decides whether a
     * flow goes on immediately or waits for initPermission.
     */
    public static IRequestPermissions requestPermissions = RequestPermissions.getInstance(); //请求权限接口
    /**
     * Interprets the grant array passed to initPermission. A true result lets initPermission
     * resume the deferred step for that request code.
     */
    public static IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

    /**
     * Request data of the current operation. Worker threads and handler branches read this field
     * instead of a parameter, so it must stay set until the operation's result has been delivered.
     */
    private static EasySignSafetyObject easySignSafetyObject;
    /**
     * Device key of the current user. initMobileSSLKey reads it from SharedPreferences, and
     * toAppltCert sets it from a freshly created key pair. The InitKey branch signs the user ID
     * with it to confirm that it still works with the certificate the server returns. Signing and
     * decryption use it afterwards.
     */
    private static String mFirstPrivateKey;
    /**
     * Must be set through setServicLicense before deviceCertDownload or deviceCertSign. Both
     * report "参数设置有误" while it is null.
     */
    private static SafetyServicLicense servicLicense;//云签章参数权限对象

    /**
     * Set by userCertAuth just before it calls certSigning, whose resertVariable would otherwise
     * wipe authResult. The signing callback sets it back to false.
     */
    private static boolean isAuthResult;//是否在回调中使用用户授权登录接口

    /**
     * Text of the most recent scan. resertVariable does not clear it, so ReturnSignTask can still
     * hand it back as success data after the resets that happen inside the scan chain.
     */
    private static String scanResult;
    /**
     * The what values of the messages posted to myHandler, one per background request. Each one
     * selects the switch branch that reads the matching Bundle key.
     */
    private static final int HANDLE_InitKey = 1001;
    private static final int HANDLE_ApplyCert = 1002;
    private static final int HANDLE_getCertList = 1003;
    private static final int HANDLE_RevokeCert = 1004;
    private static final int HANDLE_AuthSign = 1005;

    /**
     * 用于多线程网络请求时 返回的handler
     */
    public static Handler myHandler = new Handler() {
        // Runs on the Looper of the thread that created this Handler when the class was
        // initialised. The stored callbacks are therefore invoked there, not on the worker thread
        // that made the HTTP call. Each branch reads the JSON string its worker stored in the
        // Bundle. A null or empty string means the HTTP helper returned nothing, and it is
        // reported as "1001".
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_InitKey://消息类型：初始化密钥
                    /**
                     * 得到data中的数据
                     * data:
                     * ①code 返回码
                     * ②message 错误描述
                     * ③data 对象
                     * {
                     *     ①prikey
                     *     ②signCert
                     *     ③certAlgm 算法类型
                     * }
                     */
                    Bundle data = msg.getData();
                    String InitKey_result = data.getString("InitKey_result");
                    // Without a response body there is nothing to parse, so the initialisation
                    // callback gets "1001" and the rest of the branch is skipped.
                    if (TextUtils.isEmpty(InitKey_result)) {
                        initKeyResult.initKeyResult(false, null, "网络请求错误", "1001");
                        return;
                    }
                    // Server codes map to SDK codes. "0" is success and continues to the
                    // device-key check. "1" becomes "1010", "2" becomes "3001" and "3" becomes
                    // "3002", and each failure carries the server message after Base64 decoding as
                    // GBK text.
                    GetCertInfoBean getCertInfoBean = gsonUtil.getInstance().json2Bean(InitKey_result, GetCertInfoBean.class);
                    String message1 = Base64Utils.getFromBASE64gbkString(getCertInfoBean.getMessage());
                    if (getCertInfoBean.getCode().equals("0")) {//请求成功情况下解密服务端返回数据
                        // Callers depend on this order. Index 0 holds the prikey field, index 1
                        // the signing certificate, and index 2 the algorithm name. applyCert
                        // compares index 2 with "RSA" or "SM2", certDecryption reads indexes 0 and
                        // 2, and downloadCert reads indexes 1 and 2.
                        ArrayList<String> sss = new ArrayList<>();
                        //此处必须存在有效的证书
                        if (TextUtils.isEmpty(getCertInfoBean.getData().getPrikey())
                                || TextUtils.isEmpty(getCertInfoBean.getData().getCertAlgm())
                                || TextUtils.isEmpty(getCertInfoBean.getData().getSignCert())) {
                            // A successful reply missing any of the three values cannot be used
                            // for signing, so it is reported as a data error.
                            initKeyResult.initKeyResult(false, null, "数据获取有误", "1010");
                            return;
                        }
                        sss.add(getCertInfoBean.getData().getPrikey());
                        sss.add(getCertInfoBean.getData().getSignCert());
                        sss.add(getCertInfoBean.getData().getCertAlgm());

                        /**
                         * 使用指定userID进行签名，检验设备口令
                         */
                        if (TextUtils.isEmpty(mFirstPrivateKey)) {
                            initKeyResult.initKeyResult(false, null, "设备密钥加载失败", "2010");
                        } else {
                            // Signs the user ID bytes with sign type 1, using the stored device
                            // key plus the server's key material and certificate in sss. A null
                            // result, or a first element other than "0", means the local key and
                            // the server's certificate do not work together, reported as "2020".
                            ArrayList<String> SignWithUserID = AZTMobileInterface.signData(mFirstPrivateKey, easySignSafetyObject.getUserId().getBytes(),
                                    easySignSafetyObject.getUserId().getBytes().length, 1, sss);
                            if (SignWithUserID == null || !SignWithUserID.get(0).equals("0")) {
                                initKeyResult.initKeyResult(false, null, "设备密钥验证失败", "2020");
                                return;
                            }
                            // Success hands the three-element list on, so the caller can sign,
                            // decrypt or export with the same material without another request.
                            initKeyResult.initKeyResult(true, sss, "", "0000");
                        }
                    } else if (getCertInfoBean.getCode().equals("1")) {
                        initKeyResult.initKeyResult(false, null, message1, "1010");
                    } else if (getCertInfoBean.getCode().equals("2")) {
                        initKeyResult.initKeyResult(false, null, message1, "3001");
                    } else if (getCertInfoBean.getCode().equals("3")) {
                        initKeyResult.initKeyResult(false, null, message1, "3002");
                    }
                    break;
                case HANDLE_ApplyCert://消息类型：申请证书
                    /**
                     * 得到data中的数据
                     * data:
                     * ①code 返回码
                     * ②message 错误描述
                     */
                    Bundle dataGetCert = msg.getData();
                    // The Bundle key "ApplyCert_result" is filled by the worker started in
                    // toAppltCert.
                    String ApplyCert_result = dataGetCert.getString("ApplyCert_result");
                    if (TextUtils.isEmpty(ApplyCert_result)) {
                        applyCertResult.getResult("1001", "网络请求错误", null);
                        return;
                    }
                    // Apply-certificate replies carry "code" and "message". The message is Base64
                    // text decoded as GBK, and only on the failure path.
                    String code = gsonUtil.getInstance().getValue(ApplyCert_result, "code").toString();
                    String message = gsonUtil.getInstance().getValue(ApplyCert_result, "message").toString();
                    if (code.equals("0")) {
                        // Only after the server accepts the request is the key created in
                        // toAppltCert stored under the user ID. initMobileSSLKey loads that stored
                        // value on later calls, so a failed save is reported as "2010" even though
                        // the server side succeeded.
                        boolean saveFirstPrivateKey = SharedPreferencesTools.saveFirstPrivateKey(context, easySignSafetyObject.getUserId(), mFirstPrivateKey);
                        if(saveFirstPrivateKey) {
                            applyCertResult.getResult("0000", "", null);
                        }else {
                            applyCertResult.getResult("2010", "设备密钥加载失败", null);
                        }
                    } else {
                        applyCertResult.getResult("1010", Base64Utils.getFromBASE64gbkString(message), null);
                    }
                    break;
                case HANDLE_getCertList://消息类型：查询证书列表
                    Bundle dataList = msg.getData();
                    // The Bundle key "GetCertList_result" is filled by the worker in
                    // toGetCertList.
                    String GetCertList_result = dataList.getString("GetCertList_result");
                    if (TextUtils.isEmpty(GetCertList_result)) {
                        certListResult.getResult("1001", "网络请求错误", null);
                        return;
                    }
                    // The certificate list, revoke and authorisation replies share one shape,
                    // "code" and "msg". "0" maps to "0000", "500" maps to "1000", and any other
                    // code maps to "1010" with the server message.
                    String code_list = gsonUtil.getInstance().getValue(GetCertList_result, "code").toString();
                    String msg_list = gsonUtil.getInstance().getValue(GetCertList_result, "msg").toString();
                    if (code_list.equals("0")) {
                        // The "data" value is turned back into a JSON string and parsed as a list
                        // of MobileCertBean through a TypeToken, because a class literal cannot
                        // carry the list's element type.
                        String certListJson = gsonUtil.getInstance().getValue(GetCertList_result, "data").toString();
                        List<MobileCertBean> mobileCerts = new Gson().fromJson(certListJson, new TypeToken<List<MobileCertBean>>() {
                        }.getType());
                        certListResult.getResult("0000", "", mobileCerts);
                    } else if (code_list.equals("500")) {
                        certListResult.getResult("1000", msg_list, null);
                    } else {
                        certListResult.getResult("1010", msg_list, null);
                    }
                    break;
                case HANDLE_RevokeCert://消息类型：用户撤销证书
                    /**
                     * 得到data中的数据
                     * data:
                     * ①code 返回码
                     * ②msg 错误描述
                     */
                    Bundle dataRevokeCert = msg.getData();
                    // The Bundle key "RevokeCert_result" is filled by the worker in toRevokeCert.
                    // The mapping below is the same as for the certificate list, except that
                    // success carries no data.
                    String RevokeCert_result = dataRevokeCert.getString("RevokeCert_result");
                    if (TextUtils.isEmpty(RevokeCert_result)) {
                        revokeCertResult.getResult("1001", "网络请求错误", null);
                        return;
                    }
                    String code_revoke = gsonUtil.getInstance().getValue(RevokeCert_result, "code").toString();
                    String msg_revoke = gsonUtil.getInstance().getValue(RevokeCert_result, "msg").toString();
                    if (code_revoke.equals("0")) {
                        revokeCertResult.getResult("0000", "", null);
                    } else if (code_revoke.equals("500")) {
                        revokeCertResult.getResult("1000", msg_revoke, null);
                    } else {
                        revokeCertResult.getResult("1010", msg_revoke, null);
                    }
                    break;
                case HANDLE_AuthSign://消息类型：用户授权签名
                    Bundle dataAuth = msg.getData();
                    // The Bundle key "AuthcSign_result" is filled by toAuthcSign. authResult is
                    // still set here because userCertAuth kept it through the reset done by
                    // certSigning.
                    String AuthcSign_result = dataAuth.getString("AuthcSign_result");
                    if (TextUtils.isEmpty(AuthcSign_result)) {
                        authResult.getResult("1001", "网络请求错误", null);
                        return;
                    }
                    String code_auth = gsonUtil.getInstance().getValue(AuthcSign_result, "code").toString();
                    String msg_auth = gsonUtil.getInstance().getValue(AuthcSign_result, "msg").toString();
                    if (code_auth.equals("0")) {
                        authResult.getResult("0000", "", null);
                    } else if (code_auth.equals("500")) {
                        authResult.getResult("1000", msg_auth, null);
                    } else {
                        authResult.getResult("1010", msg_auth, null);
                    }
                    break;
            }
        }
    };

    /**
     * Stores the licence object checked by the device download and device sign flows.
     * resertVariable does not clear it, so one call covers later operations.
     */
    public static void setServicLicense(SafetyServicLicense servicLicenseArg) {
        servicLicense = servicLicenseArg;
    }

    public static SafetyServicLicense getServicLicense() {
        return servicLicense;
    }

    private static String userId;
    private static String userType;

    /**
     * These return the values stored by the most recent deviceCertDownload (user ID and type) or
     * deviceCertSign (user ID only). They stay null until one of those calls passes its input
     * checks.
     */
    public static String getUserId() {
        return userId;
    }

    public static String getUserType() {
        return userType;
    }

    /**
     * One result callback per operation. Each entry point stores its callback here so the handler,
     * the permission dispatch or the scan receiver can reach it after the call has returned.
     * resertVariable clears most of them, but not the device download, device sign and scan
     * callbacks, nor the receiver.
     */
    private static UserCertAuthResult authResult; //用户登录授权返回接口
    private static InitKeyResult initKeyResult; //初始化接口
    private static CurrentDeviceIDResult deviceIDResult;//获取设备id接口
    private static DeviceDownloadResult deviceDownloadResult;//智能设备证书下载接口
    private static DeviceSignResult deviceSignResult;//智能设备签名接口
    private static UserCertListResult certListResult;//查询证书接口
    private static ApplyCertResult applyCertResult; //申请证书接口
    private static RevokeCertResult revokeCertResult;//用户撤销证书接口
    private static CertSigningResult certSigningResult;//P7签名接口
    private static CertHashSigningResult hashSigningResult;//直接签名接口
    private static SweepCodeSigningResult sweepCodeSigningResult;//扫码签名接口
    private static CertEncryptionResult encryptDataResult;//公钥加密接口
    private static CertDecryptionResult decryptDataResult;//私钥解密接口
    private static DownloadCertResult downloadCertResult;//证书下载接口
    private static HashDataResult hashDataResult;//原文hash接口
    private static SymmetricEncryptionResult symmetricEncryptionResult;//对称加密接口
    private static SymmetricDecryptionResult symmetricDecryptionResult;//对称解密接口
    private static SignatureVerifyResult verifyResult;//验证签名接口
    private static CertInfoResult certInfoResult;//证书解析接口
    /**
     * Non-null only while a scan-signing session has a registered receiver.
     * toSweepCodeSigningResult unregisters it and sets it back to null.
     */
    private static ScanReceiver scanReceiver;//扫码结果广播接受器

    /**
     * 创建设备密钥对并生成P10请求包
     *
     * @param certAlgm 证书类型 0:sm2 1:rsa
     */
    public static void applyMobileSeal(Activity activity, int certAlgm, ApplyMobileSealResult applyMobileSealResult) {
        // Stores the Activity but never clears state, and needs no permission or server call. The
        // whole key creation runs synchronously on the caller's thread.
        EasySignSafetyAPI.context = activity;

        // initKey must succeed before a key is created. On failure "设备初始化失败" is reported and
        // ukCreateKey is never called.
        boolean isSuccess = AZTMobileInterface.initKey(activity);
        if (isSuccess) {
            //创建密钥对
            String[] keyPair = AZTMobileInterface.ukCreateKey(certAlgm);
            // keyPair[0] and keyPair[1] feed the P10 request, and slot 2 is then overwritten with
            // the P10 text, so the callback receives all three in one array. The array from
            // ukCreateKey therefore needs at least three slots.
            if (keyPair != null) {
                //生成对应的P10请求包
                String p10 = AZTMobileInterface.getPKCS10(keyPair[0], keyPair[1]);
                if (p10 != null) {
                    keyPair[2] = p10;
                    applyMobileSealResult.getResult(true, "", keyPair);
                } else {
                    applyMobileSealResult.getResult(false, "设备密钥创建失败", null);
                }
            } else {
                applyMobileSealResult.getResult(false, "设备密钥创建失败", null);
            }
        } else {
            applyMobileSealResult.getResult(false, "设备初始化失败", null);
        }
    }

    /**
     * 带用户dn串创建设备密钥对并生成P10请求包
     *
     * @param certAlgm 证书类型 0:sm2 1:rsa
     */
    public static void applyMobileSealEx(Activity activity, int certAlgm, String dnArg, ApplyMobileSealResult applyMobileSealResult) {
        //验证dn串
        if (StringUtil.isEmpty(dnArg)) {
            // An empty DN stops the call before the key store is initialised or the Activity is
            // stored.
            applyMobileSealResult.getResult(false, "dn 数据为空", null);
            return;
        }
        EasySignSafetyAPI.context = activity;
        boolean isSuccess = AZTMobileInterface.initKey(activity);
        if (isSuccess) {
            //创建密钥对
            String[] keyPair = AZTMobileInterface.ukCreateKey(certAlgm);
            if (keyPair != null) {
                //生成对应的P10请求包
                String p10 = AZTMobileInterface.getPKCS10Ex(keyPair[0], keyPair[1], dnArg);
                if (p10 != null) {
                    keyPair[2] = p10;
                    applyMobileSealResult.getResult(true, "", keyPair);
                } else {
                    applyMobileSealResult.getResult(false, "设备密钥创建失败", null);
                }
            } else {
                applyMobileSealResult.getResult(false, "设备密钥创建失败", null);
            }
        } else {
            applyMobileSealResult.getResult(false, "设备初始化失败", null);
        }
    }


    /**
     * 初始化设备密钥
     * 读取本地设备口令，获得权限后向服务端获取证书信息
     */
    private static void initMobileSSLKey(Activity activity, EasySignSafetyObject easySignSafetyObject1, InitKeyResult itKeyResult) {
        // Sets the shared request and callback before the permission check. When permission is
        // still pending, the work resumes later in initPermission, which can only read these
        // fields.
        easySignSafetyObject = easySignSafetyObject1;
        initKeyResult = itKeyResult;
        //验证入参
        if (!TextUtils.isEmpty(easySignSafetyObject.getUserId())) {
            // Loaded before the permission request, so the InitKey handler branch can check it
            // whether toInitKey runs now or later from initPermission.
            mFirstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, easySignSafetyObject.getUserId());
            //请求权限
            if (requestPermissions(activity, Permissions_code_InitKey)) {
                toInitKey(activity);
            }
        } else {
            initKeyResult.initKeyResult(false, null, "传入参数有误", "1010");
        }
    }

    /**
     * 智能设备证书下载
     * 获取设备id后查询可下载的证书列表，并打开下载列表界面
     */
    public static void deviceCertDownload(Activity activity, String userIdArg, String userTypeArg, DeviceDownloadResult deviceDownloadResultArg) {
        // Kept in a field that resertVariable leaves alone, because currentDeviceID below calls
        // resertVariable before this flow reports its result.
        deviceDownloadResult = deviceDownloadResultArg;
        //验证参数
        if (servicLicense == null) {
            deviceDownloadResult.onResult(false, "参数设置有误", "");
            return;
        }
        if (InfoUtils.checkEmpty(userIdArg, userTypeArg)) {
            deviceDownloadResult.onResult(false, "信息传入有误", null);
            return;
        }
        userId = userIdArg;
        userType = userTypeArg;
        // Runs as a chain: the device ID, then the list of certificates downloadable for that ID,
        // then the list screen. Any failure along the way reports false with the message from the
        // step that failed.
        currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String result_code, String result_message, String result_deviceID) {
                if (result_code.equals("0000")) {
                    String mobileSSLImli = result_deviceID;
                    SEMobileSSLRequestTools.getDownloadMobileList(mobileSSLImli, new SEMobileSSLRequestTools.GetDownloadMobileListInterface() {
                        @Override
                        public void getResult(boolean GetDownloadMobileList_result, String GetDownloadMobileList_message, List<DownloadMobileCert> mobileCertResult) {
                            if (GetDownloadMobileList_result) {
                                Intent intent = new Intent();
                                intent.setClass(activity, MobileDownloadListActivity.class);
                                // The list reaches the screen through
                                // SDKMobileSSLData.downloadMobileList, and the Intent carries no
                                // extras. Success is reported as soon as the screen is started,
                                // not when a download completes.
                                SDKMobileSSLData.downloadMobileList = mobileCertResult;
                                activity.startActivity(intent);
                                deviceDownloadResult.onResult(true, "", "");
                            } else {
                                deviceDownloadResult.onResult(false, GetDownloadMobileList_message, null);
                            }
                        }
                    });
                } else {
                    deviceDownloadResult.onResult(false, result_message, null);
                }
            }
        });
    }

    /**
     * 智能设备签名
     * 使用本地设备证书对业务id签名
     */
    public static void deviceCertSign(Activity activity, String userIdArg, String businessId, DeviceSignResult deviceSignResultArg) {
        // Survives the resertVariable inside currentDeviceID for the same reason as
        // deviceDownloadResult.
        deviceSignResult = deviceSignResultArg;
        //验证参数
        if (servicLicense == null) {
            deviceSignResult.onResult(false, "参数设置有误");
            return;
        }
        if (InfoUtils.checkEmpty(userIdArg, businessId)) {
            deviceSignResult.onResult(false, "信息传入有误");
            return;
        }
        userId = userIdArg;
        currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String result_code, String result_message, String result_deviceID) {
                if (result_code.equals("0000")) {
                    String mobileSSLImli = result_deviceID;
                    // Asks the server for the signing information tied to this device ID, with an
                    // empty string as the second argument.
                    SEMobileSSLRequestTools.getMobileSignInfo(mobileSSLImli, "", new SEMobileSSLRequestTools.GetMobileSignInfoInterface() {
                        @Override
                        public void getResult(boolean GetMobileSignInfo_result, String GetMobileSignInfo_message, SEMobileCertBean mobileCertResult) {
                            if (GetMobileSignInfo_result) {
                                // The local key is stored under the associater ID joined to the
                                // cert ID, each trimmed. For example, "U1 " and " C9" give the key
                                // "U1C9". No stored key means the certificate has not been
                                // downloaded to this device.
                                String certKey = mobileCertResult.getAssociater_id().trim() + mobileCertResult.getCert_id().trim();
                                String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, certKey);
                                if (InfoUtils.checkEmpty(firstPrivateKey)) {
                                    deviceSignResult.onResult(false, "设备证书不存在，请下载成功后调用");
                                    return;
                                }
                                //使用设备口令对业务id签名
                                ArrayList<String> sss = new ArrayList<>();
                                // Same order as the list built in the InitKey branch: key
                                // password, certificate data, then algorithm name.
                                sss.add(mobileCertResult.getKeyPassword());
                                sss.add(mobileCertResult.getCer_data());
                                sss.add(mobileCertResult.getCertAlgm());
                                boolean isSuccess = AZTMobileInterface.initKey(activity);
                                // The signed text is the business ID behind the prefix, so "42"
                                // becomes "businessId:42", signed with type 1. On success, the
                                // second element of the result is returned as the signature.
                                String mbusinessId = "businessId:" + businessId;
                                ArrayList<String> SignWithUserID = AZTMobileInterface.signData(firstPrivateKey, mbusinessId.getBytes(),
                                        mbusinessId.getBytes().length, 1, sss);
                                if (SignWithUserID == null || !SignWithUserID.get(0).equals("0")) {
                                    deviceSignResult.onResult(false, "签名失败，设备密钥验证失败，请更新证书");
                                } else {
                                    deviceSignResult.onResult(true, SignWithUserID.get(1));
                                }
                            } else {
                                deviceSignResult.onResult(false, GetMobileSignInfo_message);
                            }
                        }
                    });
                } else {
                    deviceSignResult.onResult(false, result_message);
                }
            }
        });
    }

    /**
     * 验证入参
     */
    private static boolean checkBaseInfo(EasySignSafetyObject easySignSafetyObject) {
        // Requires service URL, user ID, account, password and version to be non-empty.
        // TextUtils.isEmpty treats null and "" alike, so either one fails the check.
        return !(TextUtils.isEmpty(easySignSafetyObject.getServiceUrl())
                || TextUtils.isEmpty(easySignSafetyObject.getUserId())
                || TextUtils.isEmpty(easySignSafetyObject.getAccout())
                || TextUtils.isEmpty(easySignSafetyObject.getPassword())
                || TextUtils.isEmpty(easySignSafetyObject.getVersion()));
    }

    /**
     * 验证对称加密入参
     */
    private static boolean checkSymmetricInfo(EasySignSafetyObject easySignSafetyObject) {
        // Content must be non-null with a non-zero length, and key1 and iv must be non-empty. The
        // encrypt type is checked separately by the caller.
        return easySignSafetyObject.getContent() != null && easySignSafetyObject.getContentLength() != 0
                && !TextUtils.isEmpty(easySignSafetyObject.getKey1())
                && !TextUtils.isEmpty(easySignSafetyObject.getIv());
    }

    /**
     * 获取手机唯一标识
     */
    public static void currentDeviceID(Activity activity, CurrentDeviceIDResult currentDeviceIDResult) {
        // Clears the shared state first. Calling this from another flow, as the device flows do,
        // discards that flow's stored request and callbacks, except those resertVariable leaves
        // alone.
        resertVariable();
        context = activity;
        deviceIDResult = currentDeviceIDResult;
        //请求权限
        if (requestPermissions(context, Permissions_code_DeviceID)) {
            getCurrentDeviceID();
        }
    }


    /**
     * 返回易签保接口版本
     */
    public static String getSDKVersion() {
        // Fixed string, not read from build data.
        return "1.0.0";
    }

    /**
     * 查询证书接口
     * 该接口可根据用户id查询该用户下证书
     */
    public static void userCertList(Activity activity, EasySignSafetyObject easySignSafetyObject1, UserCertListResult userCertListResult) {
        // Checks the base fields, then permission, then starts a worker thread whose answer is
        // parsed in the getCertList handler branch.
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        certListResult = userCertListResult;
        //验证入参
        if (checkBaseInfo(easySignSafetyObject)) {
            //请求权限
            if (requestPermissions(context, Permissions_code_getCertList)) {
                toGetCertList();
            }
        } else {
            certListResult.getResult("1010", "传入数据有误", null);

        }
    }

    /**
     * 用户取消证书
     * 向服务端发起撤销证书请求
     *
     * @param activity              应用上下文对象
     * @param easySignSafetyObject1 服务接口请求数据
     * @param revokeCertResult1     接口请求结果回调函数
     */
    public static void revokeCert(Activity activity, EasySignSafetyObject easySignSafetyObject1, RevokeCertResult revokeCertResult1) {
        // Same order as userCertList: base fields, permission, then a worker thread whose answer
        // goes to the RevokeCert handler branch.
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        revokeCertResult = revokeCertResult1;
        //验证入参
        if (checkBaseInfo(easySignSafetyObject)) {
            //请求权限
            if (requestPermissions(context, Permissions_code_revokeCert)) {
                toRevokeCert();
            }
        } else {
            revokeCertResult.getResult("1010", "传入数据有误", null);
        }
    }

    /**
     * 申请证书
     * <p>
     * 1.验证入参，检查申请类型，检查设备口令是否有效
     * 2.已存在同类型可用证书时直接返回，不申请
     * 3.否则生成密钥并申请证书
     * </p>
     *
     * @param activity              应用上下文对象
     * @param easySignSafetyObject1 服务接口请求数据
     * @param applyCertResult1      接口请求结果回调函数
     */
    public static void applyCert(Activity activity, EasySignSafetyObject easySignSafetyObject1, ApplyCertResult applyCertResult1) {
        resertVariable();
        easySignSafetyObject = easySignSafetyObject1;
        applyCertResult = applyCertResult1;
        context = activity;

        // Only 0 (SM2) and 1 (RSA) are accepted. A value of 2, for example, gives "3003" before
        // any input or key check.
        if (easySignSafetyObject.getCertAlgm() != 0 && easySignSafetyObject.getCertAlgm() != 1) {
            applyCertResult.getResult("3003", "此类型证书不存在", null);
            return;
        }
        //验证入参
        if (checkBaseInfo(easySignSafetyObject)) {
            //验证设备口令是否有效，区分证书类型，若有效则返回
            initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
                // initMobileSSLKey serves as a probe here. A valid key whose certificate algorithm
                // matches the request ends the call with "3004", as with certAlgm 1 and "RSA" from
                // the server. A valid key of the other algorithm falls through to toAppltCert.
                @Override
                public void initKeyResult(boolean result, ArrayList<String> message, String message1, String code) {
                    if (result) {
                        if ((message.get(2).equals("RSA") && easySignSafetyObject.getCertAlgm() == 1) || (message.get(2).equals("SM2") && easySignSafetyObject.getCertAlgm() == 0)) {
                            applyCertResult.getResult("3004", "已存在可用证书", null);//存在对应证书，直接返回
                            return;
                        }
                    } else {
                        //无证书、证书已注销或设备密钥无效时继续申请，其余错误直接返回
                        if (!(code.equals("3001") || code.equals("3002") || code.equals("2010") || code.equals("2020"))) {
                            applyCertResult.getResult(code, message1, null);
                            return;
                        }
                    }
                    toAppltCert();
                }
            });
        } else {
            applyCertResult.getResult("1010", "传入数据有误", null);
        }
    }

    /**
     * 申请证书网络请求
     */
    private static void toAppltCert() {
        //之前验证过用户入参以及权限
        //1.生成密钥
        String[] keyPair = AZTMobileInterface.ukCreateKey(easySignSafetyObject.getCertAlgm());
        //2.创建P10
        if (keyPair != null) {
            // The new key replaces any loaded one at once. It is saved for the user only when the
            // server answers "0" in the ApplyCert branch.
            mFirstPrivateKey = keyPair[0];
            String p10 = AZTMobileInterface.getPKCS10(keyPair[0], keyPair[1]);
            if (p10 != null) {
                // The request runs on a plain thread and sends keyPair[1] together with the P10.
                // Its answer is posted to myHandler under HANDLE_ApplyCert.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = myHandler.obtainMessage();
                        msg.what = HANDLE_ApplyCert;

                        Bundle data = new Bundle();
                        data.putString("ApplyCert_result", HttpSSLTools.toGetCert(context, easySignSafetyObject, p10, keyPair[1]));
                        msg.setData(data);
                        myHandler.sendMessage(msg);
                    }
                }).start();
                return;
            }
        }
        // Reached when either ukCreateKey or getPKCS10 returns null. No request is sent.
        applyCertResult.getResult("2011", "设备密钥加载失败", null);

    }

    /**
     * P7签名
     */
    public static void certSigning(Activity activity, EasySignSafetyObject easySignSafetyObject1, CertSigningResult certSigningResult1) {
        // Requires the base fields plus non-empty content and a non-zero sign type. The user's
        // certificate is then fetched and checked through initMobileSSLKey before anything is
        // signed.
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        certSigningResult = certSigningResult1;
        //验证入参
        if (!checkBaseInfo(easySignSafetyObject) || easySignSafetyObject.getContent() == null
                || easySignSafetyObject.getContentLength() == 0 || easySignSafetyObject.getSignType() == 0) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        //验证设备口令是否有效，区分证书类型，若有效则返回
        initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> message, String message1, String code) {
                // On success, message holds the prikey field, the certificate and the algorithm
                // from the server. These go to signData together with mFirstPrivateKey, which the
                // InitKey branch has already checked against them.
                if (result) {
                    /**
                     * 使用AZTMobileInterface中的接口签名
                     */
                    ArrayList<String> signValue = AZTMobileInterface.signData(mFirstPrivateKey, easySignSafetyObject.getContent(),
                            easySignSafetyObject.getContentLength(), easySignSafetyObject.getSignType(), message
                    );
                    // A first element other than "0" means failure. Otherwise element 1 is wrapped
                    // as {"p7Data": value} JSON, the shape userCertAuth reads back through
                    // gsonUtil.
                    if (!signValue.get(0).equals("0")) {
                        certSigningResult.getResult("4010", "数据签名失败", null);
                        return;
                    }
                    HashMap<String, Object> mapP7Data = new HashMap<>();
                    mapP7Data.put("p7Data", signValue.get(1));
                    certSigningResult.getResult("0000", "", GsonHelper2.GsonHolder.INSTANCE.toJson(mapP7Data));
                } else {
                    certSigningResult.getResult(code, message1, null);
                }
            }
        });
    }

    /**
     * 直接签名(Hash签名)
     */
    public static void certHashSigning(Activity activity, EasySignSafetyObject easySignSafetyObject1, CertHashSigningResult hashSigningResult1) {
        // Same flow as certSigning, but the check requires a non-zero hash type and the signing
        // goes through signHash.
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        hashSigningResult = hashSigningResult1;
        //验证入参
        if (!checkBaseInfo(easySignSafetyObject) || easySignSafetyObject.getContent() == null
                || easySignSafetyObject.getContentLength() == 0 || easySignSafetyObject.getHashType() == 0) {
            hashSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        //验证设备口令是否有效，区分证书类型，若有效则返回
        initMobileSSLKey(context, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> message, String message1, String code) {
                if (result) {
                    /*
                     * 使用AZTMobileInterface中的接口签名
                     */
                    ArrayList<String> signHash = AZTMobileInterface.signHash(mFirstPrivateKey, easySignSafetyObject.getContent(),
                            easySignSafetyObject.getContentLength(), easySignSafetyObject.getHashType(), message
                    );
                    // Wrapped in the same p7Data JSON as certSigning, which PdfHashAsyncTask reads
                    // when it signs a scanned PDF digest.
                    if (!signHash.get(0).equals("0")) {
                        hashSigningResult.getResult("4010", "数据签名失败", null);
                        return;
                    }
                    HashMap<String, Object> mapP7Data = new HashMap<>();
                    mapP7Data.put("p7Data", signHash.get(1));
                    hashSigningResult.getResult("0000", "", GsonHelper2.GsonHolder.INSTANCE.toJson(mapP7Data));
                } else {
                    hashSigningResult.getResult(code, message1, null);
                }
            }
        });
    }

    /**
     * 公钥加密.使用指定证书的证书公钥对任意数据进行加密
     */
    public static void certEncryption(Activity activity, EasySignSafetyObject easySignSafetyObject1, CertEncryptionResult certEncryptionResult1) {
        // No stored key or server call is involved. The call needs the base fields, content, a
        // Base64 certificate string, and an algorithm of 0 or 1. It runs synchronously.
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        encryptDataResult = certEncryptionResult1;
        //验证入参
        if (!checkBaseInfo(easySignSafetyObject) || easySignSafetyObject.getContent() == null
                || easySignSafetyObject.getContentLength() == 0 || easySignSafetyObject.getCertAlgm() == 400
                || easySignSafetyObject.getCertBaseStr() == null
                || (easySignSafetyObject.getCertAlgm() != 0 && easySignSafetyObject.getCertAlgm() != 1)) {
            encryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        String algName = "";//0为SM2，1为RSA
        // 0 selects "SM2" and 1 selects "RSA". The earlier check has already rejected every other
        // value, so the else branch only ever sees 1.
        if (easySignSafetyObject.getCertAlgm() == 0) {
            algName = "SM2";
        } else {
            algName = "RSA";
        }
        // The certificate arrives as Base64 and is decoded before use. encryptData returns a
        // status in element 0 and, when that status is "0", the ciphertext in element 1.
        String[] encryptData = AZTMobileInterface.encryptData(Base64Utils.getFromBASE64Byte(easySignSafetyObject.getCertBaseStr()),
                easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(), algName);
        if (encryptData[0].equals("0")) {
            encryptDataResult.getResult("0000", "", encryptData[1]);
        } else {
            encryptDataResult.getResult("5010", "数据加密失败", null);
        }
    }

    /**
     * 私钥解密
     */
    public static void certDecryption(Activity activity, EasySignSafetyObject easySignSafetyObject1, CertDecryptionResult certDecryptionResult1) {
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        decryptDataResult = certDecryptionResult1;

        //验证入参
        if (!checkBaseInfo(easySignSafetyObject)) {
            decryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getEncryptionValue() == null) {
            decryptDataResult.getResult("1010", "签名数据不能为空", null);
            return;
        }

        //验证设备口令是否有效，区分证书类型，若有效则返回
        mFirstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, easySignSafetyObject1.getUserId());
        initMobileSSLKey(context, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> message, String message1, String code) {
                if (result) {
                    // The ciphertext arrives as Base64. It is decrypted with the device key, the
                    // prikey field at index 0 and the algorithm name at index 2.
                    byte[] bytes = Base64Utils.getFromBASE64Byte(easySignSafetyObject1.getEncryptionValue());
                    String[] decryptData = AZTMobileInterface.decryptData(mFirstPrivateKey, message.get(0), bytes, bytes.length, message.get(2));

                    // Success needs both status "0" and non-empty plaintext. An empty result also
                    // counts as "5020".
                    if (!(decryptData[0].equals("0") && !TextUtils.isEmpty(decryptData[1]))) {
                        decryptDataResult.getResult("5020", "解密数据失败", null);
                        return;
                    }
                    decryptDataResult.getResult("0000", "", decryptData[1]);
                } else {
                    decryptDataResult.getResult(code, message1, null);
                }
            }
        });

    }

    /**
     * 证书解析
     */
    public static void certInfo(String base64Data, int uType, CertInfoResult certInfoResult1) {
        resertVariable();
        certInfoResult = certInfoResult1;

        // Rejects empty data, -1 and anything above 5. Other values, including negatives below -1,
        // go straight to getCertInfo.
        if (TextUtils.isEmpty(base64Data) || uType == -1 || uType > 5) {
            certInfoResult.getResult("1010", "传入数据有误", null);
            return;
        }
        byte[] bytes = Base64Utils.getFromBASE64Byte(base64Data);
        // A null return means the decoded bytes could not be read as a certificate, reported as
        // "3010".
        String certInfo = AZTMobileInterface.getCertInfo(bytes, uType);
        if (certInfo == null) {
            certInfoResult.getResult("3010", "证书加载失败", null);
            return;
        }
        certInfoResult.getResult("0000", "", certInfo);
    }

    /**
     * 原文Hash
     */
    public static void hashData(Activity activity, EasySignSafetyObject easySignSafetyObject1, HashDataResult hashDataResult1) {
        // Checks only content, length and hash type, not the base fields. No key, permission or
        // network is needed.
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        hashDataResult = hashDataResult1;

        //验证入参
        if (easySignSafetyObject.getContent() == null
                || easySignSafetyObject.getContentLength() == 0 || easySignSafetyObject.getHashType() == 0) {
            hashDataResult.getResult("1010", "传入数据有误", null);
            return;
        }

        String[] hashData = AZTMobileInterface.getHashData(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(), easySignSafetyObject.getHashType());
        if (hashData[0].equals("0")) {
            hashDataResult.getResult("0000", "", hashData[1]);
        } else {
            hashDataResult.getResult("5030", "数据做摘要失败", null);
        }
    }

    /**
     * 扫码签名
     */
    public static void sweepCodeSigning(Activity activity, EasySignSafetyObject easySignSafetyObject1, SweepCodeSigningResult sweepCodeSigningResult1) {
        // sweepCodeSigningResult is set after the reset and resertVariable never clears it, so it
        // outlives the resets that downloadCert and certHashSigning perform later in the chain.
        resertVariable();
        context = activity;
        sweepCodeSigningResult = sweepCodeSigningResult1;
        easySignSafetyObject = easySignSafetyObject1;

        //验证入参
        if (!checkBaseInfo(easySignSafetyObject)) {
            // Input errors go through toSweepCodeSigningResult. No receiver is registered yet, so
            // the callback is invoked but the field keeps it.
            toSweepCodeSigningResult("1010", "传入数据有误", null);
            return;
        }
        //申请权限
        if (requestCameraPermissions(context, Permissions_code_Camera)) {
            //已有权限时注册扫码广播并开始扫码
            initBroadcast();
            // The receiver is registered before the capture screen opens, so the result broadcast
            // has a listener.
            toScan();
        }

    }

    /**
     * 对称加密
     */
    public static void symmetricEncryption(Activity activity, EasySignSafetyObject easySignSafetyObject1, SymmetricEncryptionResult symmetricEncryptionResult1) {
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        symmetricEncryptionResult = symmetricEncryptionResult1;

        //验证入参：content content长度 key1 iv 加密类型
        if (!checkSymmetricInfo(easySignSafetyObject) ||
                easySignSafetyObject.getEncryptType() == 400) {
            symmetricEncryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }
        // Stays null for any encrypt type other than 1 (AES) or 2 (3DES), which is then reported
        // as "5010". Type 3, for example, gives "5010".
        String[] symetricEncr = null;
        //1数据aes加密 2数据3des加密
        if (easySignSafetyObject.getEncryptType() == 1) {
            symetricEncr = AZTMobileInterface.getAESEncrypt(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength());
        } else if (easySignSafetyObject.getEncryptType() == 2) {
            symetricEncr = AZTMobileInterface.get3DESEncrypt(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength());
        }

        if (symetricEncr == null || !symetricEncr[0].equals("0")) {
            symmetricEncryptionResult.getResult("5010", "加密数据失败", null);
        } else {
            symmetricEncryptionResult.getResult("0000", "", symetricEncr[1]);
        }
    }

    /**
     * 对称解密
     */
    public static void symmetricDecryption(Activity activity, EasySignSafetyObject easySignSafetyObject1, SymmetricDecryptionResult symmetricDecryptionResult1) {
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        symmetricDecryptionResult = symmetricDecryptionResult1;

        //1数据aes解密 2数据3des解密
        //验证入参
        if (easySignSafetyObject.getEncryptionValue() == null
                || easySignSafetyObject.getEncryptType() == 400 || TextUtils.isEmpty(easySignSafetyObject.getKey1())
                || TextUtils.isEmpty(easySignSafetyObject.getIv())) {
            symmetricDecryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }
        // The ciphertext is Base64. It is decoded first, and its decoded length is passed along
        // with the bytes.
        byte[] bytes1 = Base64Utils.getFromBASE64Byte(easySignSafetyObject.getEncryptionValue());
        String[] symetricDecr = null;
        if (easySignSafetyObject.getEncryptType() == 1) {
            symetricDecr = AZTMobileInterface.getAESDecrypt(bytes1, bytes1.length);
        } else if (easySignSafetyObject.getEncryptType() == 2) {
            symetricDecr = AZTMobileInterface.get3DESDecrypt(bytes1, bytes1.length);
        }

        if (symetricDecr == null || !symetricDecr[0].equals("0")) {
            symmetricDecryptionResult.getResult("5020", "解密数据失败", null);
        } else {
            // A status of "0" with empty plaintext still yields "5020", with the empty value
            // passed as data.
            if (TextUtils.isEmpty(symetricDecr[1])) {
                symmetricDecryptionResult.getResult("5020", "解密数据失败", symetricDecr[1]);
            } else {
                symmetricDecryptionResult.getResult("0000", "", symetricDecr[1]);
            }
        }
    }

    /**
     * 验证签名接口
     */
    public static void signatureVerify(EasySignSafetyObject easySignSafetyObject1, SignatureVerifyResult signatureVerifyResult1) {
        // Synchronous, with no key, permission or network. Content and signed value are checked,
        // the signature is Base64-decoded, and a null decode is treated as bad input.
        resertVariable();
        easySignSafetyObject = easySignSafetyObject1;
        verifyResult = signatureVerifyResult1;

        //验证入参
        if (easySignSafetyObject.getContent() == null ||
                easySignSafetyObject.getSignedValue() == null ||
                easySignSafetyObject.getContentLength() == 0) {
            verifyResult.getResult("1010", "传入数据有误", null);
            return;
        }
        byte[] decodeSigned = Base64Utils.getFromBASE64Byte(easySignSafetyObject.getSignedValue());

        if (decodeSigned == null) {
            verifyResult.getResult("1010", "传入数据有误", null);
            return;
        }
        // verifyData gets the content with its length and the decoded signature with its length. A
        // false result becomes "4020".
        boolean verifyData = AZTMobileInterface.verifyData(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(), decodeSigned, decodeSigned.length);
        if (verifyData) {
            verifyResult.getResult("0000", "", null);
        } else {
            verifyResult.getResult("4020", "验证签名失败", null);
        }
    }

    /**
     * 多权限请求结果处理
     */
    public static void initPermission(Activity activity, int permissionsRequestCode, String[] permissions, int[] grantResults) {
        // Host Activities must pass their permission results here with the request code they
        // received. A full grant resumes the step that requestPermissions deferred. Otherwise the
        // matching callback gets "1020". Request code 6 registers the receiver before opening the
        // scanner, as sweepCodeSigning does.
        if (requestPermissionsResult.doRequestPermissionsResult(activity, permissions, grantResults)) {  //权限请求成功 则说明权限都有
            if (permissionsRequestCode == Permissions_code_InitKey) {
                toInitKey(activity);
            } else if (permissionsRequestCode == Permissions_code_getCertList) {
                toGetCertList();
            } else if (permissionsRequestCode == Permissions_code_revokeCert) {
                toRevokeCert();
            } else if (permissionsRequestCode == Permissions_code_DeviceID) {
                getCurrentDeviceID();
            } else if (permissionsRequestCode == Permissions_code_Camera) {
                initBroadcast();
                toScan();
            }
        } else {//失败
            if (permissionsRequestCode == Permissions_code_InitKey) {
                initKeyResult.initKeyResult(false, null, "设备授权失败", "1020");
            } else if (permissionsRequestCode == Permissions_code_getCertList) {
                certListResult.getResult("1020", "设备授权失败", null);
            } else if (permissionsRequestCode == Permissions_code_revokeCert) {
                revokeCertResult.getResult("1020", "设备授权失败", null);
            } else if (permissionsRequestCode == Permissions_code_DeviceID) {
                deviceIDResult.getResult("1020", "设备授权失败", null);
            } else if (permissionsRequestCode == Permissions_code_Camera) {
                toSweepCodeSigningResult("1020", "设备授权失败", null);
            }
        }
    }

    /**
     * 请求权限
     * 动态请求下列权限：读取手机状态、写入文件、读取文件
     *
     * @return true=权限已全部获得  false=正在请求权限，结果由initPermission处理
     */
    private static boolean requestPermissions(Activity activity, int code) {
        // Phone state plus external storage read and write. The helper returns true only when all
        // of them are already granted. Otherwise it starts a request answered through
        // initPermission.
        String[] permissions = new String[]{
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        //权限判定处理并请求权限
        return requestPermissions.requestPermissions(activity, permissions, code);
    }

    //扫码所需权限
    private static boolean requestCameraPermissions(Activity activity, int code) {
        // Same set as requestPermissions, with camera and vibrate added for the scan screen.
        String[] permissions = new String[]{
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,    //照相权限
                android.Manifest.permission.VIBRATE,  //完成扫码震动效果
        };
        //权限判定处理并请求权限
        return requestPermissions.requestPermissions(activity, permissions, code);
    }


    /**
     * 获取设备id的请求
     */
    private static void getCurrentDeviceID() {
        // A null or empty identifier is reported as "1010". On success, the callback receives it
        // as the device ID that the device flows send to the server.
        String PhoneIMEI = InfoUtil.getPhoneIMEI(context);
        if (TextUtils.isEmpty(PhoneIMEI)) {
            deviceIDResult.getResult("1010", "设备id获取失败", null);
        } else {
            deviceIDResult.getResult("0000", "", PhoneIMEI);
        }
    }

    /**
     * 初始化的网络请求
     */
    private static void toInitKey(final Context context) {
        // initKey runs on the calling thread before the worker starts. Only the certificate-info
        // HTTP request runs in the background, and its answer goes to the HANDLE_InitKey branch.
        boolean isSuccess = AZTMobileInterface.initKey(context);
        if (isSuccess) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = myHandler.obtainMessage();
                    msg.what = HANDLE_InitKey;

                    Bundle data = new Bundle();
                    data.putString("InitKey_result", HttpSSLTools.toGetInfo(context, easySignSafetyObject));
                    msg.setData(data);
                    myHandler.sendMessage(msg);
                }
            }).start();

        } else {
            //初始化失败，则返回错误信息
            initKeyResult.initKeyResult(false, null, "key初始化失败", "2002");
        }
    }

    /**
     * 查询证书列表的请求
     */
    private static void toGetCertList() {
        //请求网络
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = myHandler.obtainMessage();
                msg.what = HANDLE_getCertList;

                Bundle data = new Bundle();
                // Reads context and easySignSafetyObject from the shared fields on the worker
                // thread, so both must stay set until this request finishes.
                data.putString("GetCertList_result", HttpSSLTools.getCertList(context, easySignSafetyObject));
                msg.setData(data);
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 撤销证书的请求
     */
    private static void toRevokeCert() {
        //网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = myHandler.obtainMessage();
                msg.what = HANDLE_RevokeCert;

                Bundle data = new Bundle();
                // Unlike the list request, the revoke request needs only the request object.
                data.putString("RevokeCert_result", HttpSSLTools.revokeCert(easySignSafetyObject));
                msg.setData(data);
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 资源回收
     */
    private static void resertVariable() {
        // Clears every per-call callback, the request, the device key and the Activity, so one
        // operation cannot deliver into another's callback. sweepCodeSigningResult, scanReceiver,
        // scanResult, servicLicense, the user fields and the device callbacks are left as they
        // are. That is what lets the scan and device chains survive the resets of the calls they
        // make.
        easySignSafetyObject = null;
        applyCertResult = null;
        initKeyResult = null;
        certListResult = null;
        revokeCertResult = null;
        certSigningResult = null;
        hashSigningResult = null;
        mFirstPrivateKey = null;
        context = null;
        encryptDataResult = null;
        decryptDataResult = null;
        downloadCertResult = null;
        hashDataResult = null;
        symmetricEncryptionResult = null;
        symmetricDecryptionResult = null;
        verifyResult = null;
        certInfoResult = null;
        deviceIDResult = null;
        if (!isAuthResult) {//授权登录流程中保留授权回调

            authResult = null;
        }
    }

    /**
     * Fetches the PDF digest for a scanned page. params[0] is the URL and params[1] the JSON body,
     * which is Base64-encoded before HttpHelper.request sends it on a background thread.
     * onPostExecute then runs on the main thread and continues the scan chain.
     */
    public static class PdfHashAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            String urlRequest = params[0];
            String body = params[1];
            String base64encode = Base64Utils.getFromBASE64EncodeStr(body);
            String returnData = HttpHelper.request(urlRequest, base64encode);
            return returnData;
        }

        @Override
        public void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                toSweepCodeSigningResult("1001", "网络请求错误", null);
            } else {
                try {
                    // The reply is Base64 UTF-8 text holding JSON with CODE and MSG. When CODE is
                    // "0" it also holds viewId, returnUrl and pdfHash, and pdfHash is itself a
                    // JSON string.
                    String returnBase64decode = Base64Utils.getFromBASE64StringUtf(result);
                    JSONObject returnJSON = new JSONObject(returnBase64decode);
                    String msg = returnJSON.getString("MSG");
                    String code = returnJSON.getString("CODE");
                    if (code.equals("0")) {
                        String pageId = returnJSON.getString("viewId");
                        String returnUrl = returnJSON.getString("returnUrl");
                        String pdfHash = returnJSON.getString("pdfHash");
                        //解析出pdf可读base64字符
                        JSONObject pdfHashJSON = new JSONObject(pdfHash);
                        String value = "";
                        // Hash type 4 is set by ScanReceiver for SM2 certificates and selects
                        // HASHSM3. Any other value, such as the 3 used for other algorithms,
                        // selects HASH256.
                        if (easySignSafetyObject.getHashType() == 4) {//sm3
                            value = pdfHashJSON.getString("HASHSM3");
                        } else {
                            value = pdfHashJSON.getString("HASH256");
                        }
                        // The decoded digest replaces the request content, so certHashSigning
                        // signs exactly these bytes with the user's device key.
                        byte[] bytes = Base64Utils.getFromBASE64Byte(value);
                        easySignSafetyObject.setContent(bytes);
                        easySignSafetyObject.setContentLength(bytes.length);

                        //对PDF摘要进行Hash签名
                        certHashSigning(context, easySignSafetyObject, new CertHashSigningResult() {
                            @Override
                            public void getResult(String result_code, String result_message, String result_data) {
                                // The p7Data value from the hash signing is sent back to returnUrl
                                // together with the page ID. Any signing failure ends the scan
                                // session with that code.
                                if (result_code.equals("0000")) {
                                    //Hash签名返回的str中含p7Data
                                    String signData = gsonUtil.getInstance().getValue(result_data, "p7Data").toString();
                                    //将签名结果回传
                                    toReturn(returnUrl, signData, pageId);
                                } else {
                                    toSweepCodeSigningResult(result_code, result_message, result_data);
                                }
                            }
                        });


                    } else {
                        toSweepCodeSigningResult("1010", msg, null);
                    }

                } catch (JSONException e) {
                    // A missing key or malformed JSON anywhere in the reply, including inside
                    // pdfHash, ends the session with "1010".
                    toSweepCodeSigningResult("1010", "数据解析异常", null);
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the signature back the same way PdfHashAsyncTask fetches the digest. When CODE is "0",
     * the session ends with "0000" and the scanned text as data.
     */
    public static class ReturnSignTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            String url = params[0];
            String body = params[1];
            String base64encode = Base64Utils.getFromBASE64EncodeStr(body);
            String returnData = HttpHelper.request(url, base64encode);
            return returnData;
        }

        @Override
        public void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                toSweepCodeSigningResult("1001", "网络请求错误", null);
            } else {
                try {
                    String resultDecode = Base64Utils.getFromBASE64StringUtf(result); //Base64解密
                    JSONObject reutnrJSO = new JSONObject(resultDecode);//转json
                    String CODE = reutnrJSO.getString("CODE");
                    String MSG = reutnrJSO.getString("MSG");
                    // Any CODE other than "0" ends the session with "1010" and the server's MSG.
                    if (CODE.equals("0")) {
                        //签名成功
                        toSweepCodeSigningResult("0000", "", scanResult);
                    } else {
                        //签名错误
                        toSweepCodeSigningResult("1010", MSG, null);
                    }
                } catch (JSONException e) {
                    toSweepCodeSigningResult("1010", "数据解析异常", null);
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        }
    }

    /*
        扫码
     */
    private static void toScan() {
        // Passes the request object as a Serializable extra, so the capture screen works with the
        // same service data as this call.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EasySignSafetyObject", easySignSafetyObject);
        intent.putExtras(bundle);
        intent.setClass(context, MobileSSIDMipcaActivityCapture.class);
        context.startActivity(intent);
    }

    /**
     * 广播回调函数
     * 1.证书下载
     * 2.PDF文件Hash
     * 3.PDF文件Hash签名
     * 4.PDF文件回拨
     */
    public static class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A true "Flag" marks a completed scan, with the scanned text in
            // "MipcaActivityCapture_result". False is reported as the user cancelling.
            boolean scanned = intent.getBooleanExtra("Flag", false);
            if (scanned) {
                // Accepted only when the text is non-empty, contains the pdfHash path, and has the
                // same host as serviceUrl. Codes that point at other servers are refused with
                // "0001". For text ending in "/pdfHash/42", pageId is "42" and the request URL is
                // everything before that last slash.
                scanResult = intent.getStringExtra("MipcaActivityCapture_result");
                //验证扫码结果
                if (!TextUtils.isEmpty(scanResult) && scanResult.contains("/H5PDF/pdfShow/pdfHash/")
                        && TextUtils.equals(Uri.parse(scanResult).getHost(), Uri.parse(easySignSafetyObject.getServiceUrl()).getHost())) {
                    //获取视图ID
                    String pageId = scanResult.substring(scanResult.lastIndexOf("/") + 1, scanResult.length());
                    // Taken at scan time and sent with the digest request. The return request
                    // later takes a fresh time.
                    String aztStamp = TimeUtils.getMobileSystemTime();
                    String url = scanResult.substring(0, scanResult.lastIndexOf("/"));//最后一个"/"之前为请求地址
                    //证书下载
                    downloadCert(EasySignSafetyAPI.context, easySignSafetyObject, new DownloadCertResult() {
                        @Override
                        public void getResult(String result_code, String result_message, String result_data) {
                            // downloadCert receives the Activity and request read before its own
                            // resertVariable clears the fields, so both reach it. The certificate
                            // algorithm in a successful answer picks the digest: "SM2" gives hash
                            // type 4, anything else gives 3.
                            if (result_code.equals("0000")) {
                                //证书下载接口返回的是整个str str的格式为
                                /*
                                 * ①certData
                                 * ②certAlgm
                                 */
                                String certAlgm = gsonUtil.getInstance().getValue(result_data, "certAlgm").toString();
                                //SM2证书使用SM3摘要
                                easySignSafetyObject.setHashType(certAlgm.equals("SM2") ? 4 : 3);
                                pdfHash(url, pageId, aztStamp);
                            } else {
                                //将错误返回
                                toSweepCodeSigningResult(result_code, result_message, result_data);
                            }
                        }
                    });
                } else {
                    toSweepCodeSigningResult("0001", "数据格式不支持", scanResult);
                }
            } else {
                toSweepCodeSigningResult("1010", "用户取消扫码", null);
            }
        }
    }

    /**
     * 返回扫码签名结果并注销扫码广播
     */
    private static void toSweepCodeSigningResult(String code, String msg, String data) {
        // Delivers at most one result per registered session. The first result with a receiver
        // registered clears the callback and unregisters the receiver, so any later result from
        // the chain finds a null callback and is dropped.
        if (sweepCodeSigningResult != null) {
            sweepCodeSigningResult.getResult(code, msg, data);
            if (scanReceiver != null) {
                sweepCodeSigningResult = null;
                context.unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
        }
    }

    /*
        PDF文件Hash\请求网络
     */
    private static void pdfHash(String url, String pageId, String aztStamp) {
        // The body is {"viewId": pageId, "aztStamp": time}. It is posted to the URL cut from the
        // scanned text.
        try {
            JSONObject pdfHashJSON = new JSONObject();
            pdfHashJSON.put("viewId", pageId);
            pdfHashJSON.put("aztStamp", aztStamp);


            PdfHashAsyncTask pdfHashAsyncTask = new PdfHashAsyncTask();
            pdfHashAsyncTask.execute(url, pdfHashJSON.toString());

        } catch (JSONException e) {
            toSweepCodeSigningResult("1010", "数据解析异常", null);
            e.printStackTrace();
        }
    }

    /**
     * 回拨功能
     */
    private static void toReturn(String returnUrl, String signData, String pageId) {
        try {
            // The type field is always the string "1", and the timestamp is taken again here
            // rather than reused from the digest request.
            JSONObject returnData = new JSONObject();
            returnData.put("signData", signData);
            returnData.put("viewId", pageId);
            returnData.put("type", "1");
            returnData.put("aztStamp", TimeUtils.getMobileSystemTime());
            ReturnSignTask returnSignTask = new ReturnSignTask();
            returnSignTask.execute(returnUrl, returnData.toString());

        } catch (JSONException e) {
            toSweepCodeSigningResult("1010", "数据解析异常", null);
            e.printStackTrace();
        }
    }

    public static void downloadCert(Activity activity, EasySignSafetyObject easySignSafetyObject1, DownloadCertResult downloadCertResult1) {
        resertVariable();
        context = activity;
        easySignSafetyObject = easySignSafetyObject1;
        downloadCertResult = downloadCertResult1;

        // After the base-field check, initMobileSSLKey fetches and checks the user's certificate.
        // On success, the callback gets JSON with certData (index 1) and certAlgm (index 2), which
        // ScanReceiver reads to choose the digest.
        if (!checkBaseInfo(easySignSafetyObject)) {
            downloadCertResult.getResult("1010", "传入数据有误", null);
            return;
        }
        //验证设备口令是否有效，区分证书类型，若有效则返回
        initMobileSSLKey(context, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> message, String message1, String code) {
                if (result) {
                    //拼接相应的信息
                    HashMap<String, Object> mapStr = new HashMap<String, Object>();
                    mapStr.put("certData", message.get(1));
                    mapStr.put("certAlgm", message.get(2));
                    downloadCertResult.getResult("0000", "", GsonHelper2.GsonHolder.INSTANCE.toJson(mapStr));
                } else {
                    downloadCertResult.getResult(code, message1, null);
                }
            }
        });
    }

    /**
     * 初始化广播接受器
     */
    private static void initBroadcast() {
        //注册接口广播
        scanReceiver = new ScanReceiver();

        // Listens only for the "MipcaActivityCapture_function" action. The receiver is registered
        // on the stored Activity and stays registered until toSweepCodeSigningResult removes it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MipcaActivityCapture_function");
        // From API level 33, the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps away
        // from this receiver. Below that level the two-argument form is used.
        if (android.os.Build.VERSION.SDK_INT >= 33) {//Android 14起应用内广播须声明不导出
            context.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(scanReceiver, filter);
        }
    }

    /**
     * 用户授权登录
     * 对业务数据签名后向服务端发起授权签名请求
     *
     * @param easySignSafetyObject1 用户数据
     * @param userCertAuthResult1   用户授权登录回调接口
     */
    private static void userCertAuth(Activity activity, EasySignSafetyObject easySignSafetyObject1, UserCertAuthResult userCertAuthResult1) {
        // Signs "businessId:" plus the caller's content with sign type 1 through certSigning, then
        // sends the original content and the signature to the server. Content "order7", for
        // example, is signed as "businessId:order7", while toAuthcSign sends "order7".
        resertVariable();
        authResult = userCertAuthResult1;
        // Keeps authResult through the resertVariable that certSigning runs next.
        isAuthResult = true;
        //验证入参
        if (easySignSafetyObject1.getContent() == null || easySignSafetyObject1.getContentLength() == 0) {
            authResult.getResult("1010", "传入数据有误", null);
            return;
        }
        String authContent = new String(easySignSafetyObject1.getContent());
        //对业务数据签名，封装用户授权
        String startSing = "businessId:" + new String(easySignSafetyObject1.getContent());
        // trim removes leading and trailing whitespace from the whole string, so whitespace at the
        // end of the content is not signed while authContent still contains it.
        byte[] content1 = startSing.trim().getBytes();
        easySignSafetyObject1.setContent(content1);
        easySignSafetyObject1.setContentLength(content1.length);
        easySignSafetyObject1.setSignType(1);
        certSigning(activity, easySignSafetyObject1, new CertSigningResult() {
            @Override
            public void getResult(String result_code, String result_message, String result_data) {
                // Cleared on every signing result, so later resets clear authResult again. A
                // failure goes straight to the authorisation callback.
                isAuthResult = false;
                if (result_code.equals("0000")) {
                    //签名返回的str中含p7Data
                    String signData = gsonUtil.getInstance().getValue(result_data, "p7Data").toString();
                    toAuthcSign(authContent, signData);
                } else {
                    authResult.getResult(result_code, result_message, result_data);
                }
            }
        });
    }

    //向后台发起用户授权签名
    private static void toAuthcSign(String authContext, String signData) {
        // Runs on a worker thread and reads easySignSafetyObject, which certSigning set. The
        // server reply arrives in the HANDLE_AuthSign branch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = myHandler.obtainMessage();
                msg.what = HANDLE_AuthSign;
                Bundle data = new Bundle();
                data.putString("AuthcSign_result", HttpSSLTools.getSignResult(easySignSafetyObject, authContext, signData));
                msg.setData(data);
                myHandler.sendMessage(msg);
            }
        }).start();
    }

}
