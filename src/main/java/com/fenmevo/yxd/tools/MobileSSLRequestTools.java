/*
 * Runs a device-seal workflow against a server: it reads the device id from the seal SDK, posts
 * JSON requests, and turns the server's code and message replies into callbacks for seal listing,
 * key application, device change, certificate fetch, key checks and face verification. Every
 * network call goes through getSSLRequest or getSSLNoBaseRequest. These store the caller's
 * callback and a loading dialog in static fields, then start an AsyncTask that posts on a worker
 * thread and reports back on the main thread. Because callbacks, the dialog and the context all
 * live in static fields, only one request of each kind should be in flight at a time. A later call
 * replaces the callback that an earlier one will report to. One half of an applied key stays in
 * shared preferences under userId plus applyId, and the key checks join it with the server-held
 * half and sign a fixed test payload to decide success.
 */
package com.fenmevo.yxd.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.bean.EasySignSafetyObject;
import azt.com.mobile_interface.ApplyMobileSealResult;
import azt.com.mobile_interface.CurrentDeviceIDResult;
import azt.com.mobile_interface.SignatureVerifyResult;
import azt.com.tools.InfoCheckUtils;
import azt.com.tools.InfoUtil;
import app.log.Logger;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import azt.com.tools.gsonUtil;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealBeanS;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.example.faceaddauth.utils.HttpHelper;
import app.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileSSLRequestTools {

    /**
     * Cleared to empty by the encoding getSSLRequest and set by getSSLNoBaseRequest; nothing in
     * this class reads it.
     */
    public static String tokenId;

    /**
     * Shared by every network call: each request start overwrites it, and both async tasks read it
     * in onPostExecute, so overlapping requests all report to the callback of the last one
     * started.
     */
    private static GetSSLRequestInterface requestInterface;
    private static GetXMLSSLRequestInterface xmlsslRequestInterface;
    private static InitMobileSealInterface initMobileInterface;
    private static MobileSealChangeInterface changeInterface;
    private static GetSealSignListInterface sealListInterface;
    private static MobileSealApplyInterface applyInterface;
    /**
     * Rebuilt on every request; the task shows it in onPreExecute and dismisses it in
     * onPostExecute, so it must be assigned before execute is called.
     */
    private static Dialog loadingView;
    /**
     * One-shot switch: when false the next request skips the dialog, and both tasks set it back to
     * true once they finish, so a false value lasts for exactly one request.
     */
    private static boolean waitShow = true;
    /**
     * Only the first getSSLRequest overload and getSSLNoBaseRequest update this; the overload that
     * takes a show flag leaves it as it was.
     */
    private static Context context;
    private static faceYZTVerifyInterface faceVerifyInterface;
    private static FaceAddInterface faceAddInterface;
    private static GetMobileCertInterface mobileCertInterface;
    private static CheckkeyUserInterface checkkeyUserInterface;
    private static ChannelNameInterface nameInterface;
    /**
     * Raw JSON of the last getCert reply with code 0, stored by getMobileCert just before its
     * success callback and read by checkKey in place of the callback's message string.
     */
    private static String mobileCertResult;

    /**
     * Base64-encodes the body with Xmlread, clears tokenId, builds a fresh dialog and runs
     * MobileSealBaseAsyn, which reports a reply whose code is 999 as a failure with the text
     * "999".
     */
    public static void getSSLRequest(Context context, String url, String params, GetSSLRequestInterface getRequestInterface) {
        requestInterface = getRequestInterface;
        MobileSSLRequestTools.context = context;
        tokenId = "";
        loadingView = new Dialog(MobileSSLRequestTools.context, R.style.loading_dialog);
        AppUtils.setupWaitingDialog(MobileSSLRequestTools.context, loadingView);

        // The callback and dialog are set above because onPreExecute runs on this thread as soon
        // as execute is called and reads loadingView right away.
        new MobileSealBaseAsyn().execute(url, Xmlread.getFromBASE64ByteEncode(params));
    }

    /**
     * Same flow as the first overload, but the body is sent exactly as given with no Base64 step,
     * and the caller's tokenId is kept.
     */
    public static void getSSLNoBaseRequest(Context context, String url, String params, String tokenId, GetSSLRequestInterface getRequestInterface) {
        requestInterface = getRequestInterface;
        MobileSSLRequestTools.context = context;
        MobileSSLRequestTools.tokenId = tokenId;
        loadingView = new Dialog(MobileSSLRequestTools.context, R.style.loading_dialog);
        AppUtils.setupWaitingDialog(MobileSSLRequestTools.context, loadingView);

        new MobileSealBaseAsyn().execute(url, params);
    }

    /**
     * The bean must carry the server address, token and user id; withSeal also asks for the
     * chosen seal with its code.
     */
    private static boolean mobileSDKbeanCheck(MobileInfoBean bean, boolean withSeal) {
        // The bean is null-checked first, so the getters below never run on a null bean.
        if (bean == null || InfoCheckUtils.checkEmpty(bean.getServerUrl(), bean.getToken(), bean.getUserId())) {
            return false;
        }
        // When withSeal is false the seal data is never looked at; when it is true, a null seal
        // data short-circuits before getSealCode is called.
        return !withSeal || (bean.getSealData() != null && !InfoCheckUtils.checkEmpty(bean.getSealData().getSealCode()));
    }

    /**
     * Because both tasks reset waitShow after each reply, setWaitShow(false) hides the dialog for
     * the next request only.
     */
    public static void setWaitShow(boolean show) {
        waitShow = show;
    }

    /**
     * show false clears waitShow for this one request, while show true leaves whatever value it
     * had. This overload uses MobileSealBase1Asyn, which passes any non-empty reply, including
     * code 999, to the callback as a success.
     */
    public static void getSSLRequest(Context context, String url, String params, boolean show, GetSSLRequestInterface getRequestInterface) {
        requestInterface = getRequestInterface;
        if (!show)
            waitShow = false;
        loadingView = new Dialog(context, R.style.loading_dialog);
        AppUtils.setupWaitingDialog(context, loadingView);

        new MobileSealBase1Asyn().execute(url, Xmlread.getFromBASE64ByteEncode(params.toString()));
    }

    /**
     * Gets the device id, posts a packageList request with it, and on code 0 parses the reply's
     * data array into MobileSealBean entries for the callback.
     */
    public static void initMobileSSL(Activity context, MobileInfoBean bean, InitMobileSealInterface getMobileInfo) {
        initMobileInterface = getMobileInfo;
        if (!mobileSDKbeanCheck(bean, false)) {
            // An invalid bean is reported at once, before any SDK or network call, with a null
            // list.
            initMobileInterface.getResult(false, "信息传入有误", null);
            return;
        }

        EasySignSafetyAPI.currentDeviceID(context, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String status, String message, String data) {
                // Any status other than "0000" skips the request and hands the SDK's own message
                // to the callback.
                if (status.equals("0000")) {

                    // put only throws for a null key or a non-finite number, and neither occurs
                    // here, so the request is still sent with every field in place.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("method", "packageList");
                        jsonObject.put("token", bean.getToken());
                        jsonObject.put("userId", bean.getUserId());
                        jsonObject.put("deviceId", data);
                        jsonObject.put("deviceType", "2");
                        jsonObject.put("authAccount", BaseData.faceAuthAccount);
                        jsonObject.put("authPassword", BaseData.faceAuthPwd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Index 0 selects the serverUrl + "/deviceSeal/v1" endpoint, which is the one
                    // every request in this class uses.
                    getSSLRequest(context, getPostUrl(bean.getServerUrl(), 0), jsonObject.toString(), new GetSSLRequestInterface() {
                        @Override
                        public void getResult(boolean status, String result) {
                            try {
                                if (status) {
                                    String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                                    String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                                    // A 999 reply never reaches this branch as code 999, because
                                    // MobileSealBaseAsyn already turns it into status false with
                                    // result "999". That path reaches the else below and gives the
                                    // same (false, "999", null) outcome.
                                    if (resCode.equals("0")) {
                                        JSONObject jsonObject = new JSONObject(result);

                                        Gson gson = new Gson();

                                        // The anonymous TypeToken subclass keeps the generic
                                        // element type, so Gson builds MobileSealBean objects
                                        // rather than plain maps.
                                        List<MobileSealBeanS.MobileSealBean> menuList =
                                                gson.fromJson(jsonObject.getString("data"),
                                                        new TypeToken<List<MobileSealBeanS.MobileSealBean>>() {
                                                        }.getType());

                                        initMobileInterface.getResult(true, "", menuList);
                                    } else if (resCode.equals("999")) {
                                        initMobileInterface.getResult(false, "999", null);
                                    } else {
                                        initMobileInterface.getResult(false, resMessage, null);
                                    }
                                } else {
                                    initMobileInterface.getResult(false, result, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                initMobileInterface.getResult(false, e.toString(), null);
                            }
                        }
                    });
                } else {
                    initMobileInterface.getResult(false, message, null);
                }
            }
        });
    }

    /**
     * Checks that the key half stored on this device still pairs with the server's half. In the
     * callback, state true means the outcome is about the key, and state false means the input or
     * the request failed.
     */
    public static void checkKey(Activity context, MobileInfoBean bean, CheckkeyUserInterface checkkeyUserInterface) {
        MobileSSLRequestTools.checkkeyUserInterface = checkkeyUserInterface;
        if (!mobileSDKbeanCheck(bean, true)) {
            MobileSSLRequestTools.checkkeyUserInterface.getResult(false, false, "信息传入有误");
            return;
        }
        // The stored key half is looked up by userId + applyId, each trimmed, the key
        // mobileSealApply saved. If nothing is stored, the method reports a key failure without
        // any network call.
        String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(context, bean.getUserId().trim() + bean.getMobileSealBean().getApplyId().trim());
        if (InfoCheckUtils.checkEmpty(firstPrivateKey)) {
            MobileSSLRequestTools.checkkeyUserInterface.getResult(false, true, "设备密钥验证失败");
        } else {
            // getMobileCert reports success only after its own key check has passed, and its
            // message is plain text, so the JSON this block needs is read from mobileCertResult.
            getMobileCert(context, bean, bean.getMobileSealBean().getApplyId(), new GetMobileCertInterface() {
                @Override
                public void getResult(boolean status, String result) {
                    try {
                        if (status) {
                            result = mobileCertResult;
                            String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                            String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                            if (resCode.equals("0")) {
                                JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                                String afterPrivateHalf = jsonObject.getString("privateHalf");
                                String cerData = jsonObject.getString("cerData");
                                String algorithm = jsonObject.getString("algorithm");

                                // The server half, the certificate and the algorithm go in this
                                // order, the same order both checkKeyComplete overloads use.
                                ArrayList<String> keyParts = new ArrayList<>();
                                keyParts.add(afterPrivateHalf);
                                keyParts.add(cerData);
                                keyParts.add(algorithm);
                                // Every signing path in this class calls initKey just before
                                // signData.
                                AZTMobileInterface.initKey(context);
                                // The check signs the six bytes of a fixed string with the joined
                                // key parts and looks only at the first returned element.
                                ArrayList<String> check = AZTMobileInterface.signData(firstPrivateKey, "123456".getBytes(),
                                        "123456".getBytes().length, 1, keyParts);
                                // Example: if signData returns a list starting with "0", the
                                // result is (true, true, ""); if it returns null or a list
                                // starting with anything else, the result is (false, true,
                                // message).
                                if (check != null && check.get(0).equals("0")) {
                                    MobileSSLRequestTools.checkkeyUserInterface.getResult(true, true, "");
                                } else {
                                    MobileSSLRequestTools.checkkeyUserInterface.getResult(false, true, "设备密钥验证失败");
                                }
                            } else {
                                MobileSSLRequestTools.checkkeyUserInterface.getResult(false, false, resMessage);
                            }
                        } else {
                            MobileSSLRequestTools.checkkeyUserInterface.getResult(false, false, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MobileSSLRequestTools.checkkeyUserInterface.getResult(false, false, e.toString());
                    }
                }
            });
        }
    }

    /**
     * Stores the callback in the static field that toFaceAdd reports to, then starts liveness
     * detection for the business id held by SDKMobileSSLData.
     */
    public static void faceAddToAuth(final Activity activity, final FaceAddInterface faceAddInterface) {
        MobileSSLRequestTools.faceAddInterface = faceAddInterface;
        toFaceAdd(activity, SDKMobileSSLData.getBizId());
    }

    /**
     * Runs the liveness check for the face business id, as AZTFaceAuthSDK does; the listener gets
     * the outcome and, on success, the liveness data as the face token.
     */
    private static void toFaceAdd(Context context, String bizId) {
        // Detection runs in two stages: preDetect prepares a session, and only when onPreFinish
        // reports code 1000 does startDetect run.
        final MegLiveManager megLiveManager = MegLiveManager.getInstance();
        megLiveManager.preDetect(context, bizId, "zh", "https://api.megvii.com", new PreCallback() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onPreFinish(String token, int errorCode, String errorMessage) {
                if (errorCode != 1000) {
                    // A failed preparation reports the SDK message with a null token, and
                    // detection is never started.
                    faceAddInterface.getResult(false, errorMessage, null);
                    return;
                }
                megLiveManager.setVerticalDetectionType(0);
                megLiveManager.startDetect(new DetectCallback() {
                    @Override
                    public void onDetectFinish(String bizToken, int errorCode, String errorMessage, String data) {
                        // Only error code 1000 counts as success, but the detection data is passed
                        // as the token whatever the code.
                        faceAddInterface.getResult(errorCode == 1000, errorMessage, data);
                    }
                });
            }
        });
    }

    /**
     * Posts the user's name, id card number and a Base64 image for face verification once the
     * bean's base fields and these three values are all present.
     */
    public static void faceYZTVerify(Activity activity, MobileInfoBean bean, String base64pic, faceYZTVerifyInterface getMobileInfo) {
        faceVerifyInterface = getMobileInfo;

        if (!mobileSDKbeanCheck(bean, false)) {
            faceVerifyInterface.getResult(false, "信息传输失败");
            return;
        }
        // Both early exits report the same message, so the caller cannot tell an invalid bean from
        // a missing name, id card number or image.
        if (InfoCheckUtils.checkEmpty(bean.getIdcard(), bean.getName(), base64pic)) {
            faceVerifyInterface.getResult(false, "信息传输失败");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "mobileFaceResult_yizhengtong");
            jsonObject.put("userId", bean.getUserId());
            jsonObject.put("token", bean.getToken());
            jsonObject.put("realname", bean.getName());
            jsonObject.put("idcard", bean.getIdcard());
            jsonObject.put("authAccount", BaseData.faceAuthAccount);
            jsonObject.put("authPassword", BaseData.faceAuthPwd);
            jsonObject.put("image", base64pic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSSLRequest(activity, getPostUrl(bean.getServerUrl(), 0), jsonObject.toString(), new GetSSLRequestInterface() {
            @Override
            public void getResult(boolean status, String result) {
                if (status) {
                    String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                    String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                    // Codes 0 and 300 both give (true, ""). Any other code gives the server
                    // message, and a failed request gives its result text, such as "999" or the
                    // fixed request-error message.
                    if (resCode.equals("0")) {
                        faceVerifyInterface.getResult(true, "");
                    } else if (resCode.equals("300")) {
                        faceVerifyInterface.getResult(true, "");
                    } else {
                        faceVerifyInterface.getResult(false, resMessage);
                    }
                } else {
                    faceVerifyInterface.getResult(false, result);
                }
            }
        });
    }


    /**
     * Checks the bean, including its seal data, stores the callback and hands off to the private
     * overload; an invalid bean gets a failure callback right away.
     */
    public static void mobileSealApply(final Activity activity, MobileInfoBean bean, final int certType, MobileSealApplyInterface getMobileInfo) {
        applyInterface = getMobileInfo;

        if (!mobileSDKbeanCheck(bean, true)) {
            applyInterface.getResult(false, "信息传入有误");
            return;
        }
        // The private overload repeats the bean check and returns without a callback when it
        // fails, which cannot happen after the check above.
        mobileSealApply(activity, bean, certType);
    }


    /**
     * Gets the device id, has the SDK generate key material for certType, posts a certApply
     * request, and saves the first key part locally only after the server accepts it.
     */
    private static void mobileSealApply(final Activity activity, final MobileInfoBean bean, final int certType) {
        if (!mobileSDKbeanCheck(bean, true)) {
            return;
        }

        Logger.d("certType:" + certType);

        EasySignSafetyAPI.currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String status, String message, String deviceId) {
                if (status.equals("0000")) {
                    EasySignSafetyAPI.applyMobileSeal(activity, certType, new ApplyMobileSealResult() {
                        @Override
                        public void getResult(boolean status, String message, String[] data) {
                            // The SDK result must hold at least three entries: data[0] stays on
                            // the device, data[1] is sent as privateHalf and data[2] as P10.
                            if (!status || data == null || data.length < 3) {
                                applyInterface.getResult(false, message);
                                return;
                            }
                            try {
                                String algorithm = "";
                                // The first matching test wins. For example, a bean algorithm of
                                // "3" with certType 0 still gives SM2, while "3" with certType 1
                                // gives RSA. Any other pair leaves the value empty.
                                if (bean.getMobileSealBean().getAlgorithm().equals("2") || certType == 0) {
                                    algorithm = "SM2";
                                } else if (bean.getMobileSealBean().getAlgorithm().equals("3") || certType == 1) {
                                    algorithm = "RSA";
                                }

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("method", "certApply");
                                jsonObject.put("authAccount", BaseData.faceAuthAccount);
                                jsonObject.put("authPassword", BaseData.faceAuthPwd);
                                jsonObject.put("userId", bean.getUserId());
                                jsonObject.put("token", bean.getToken());
                                jsonObject.put("applyId", bean.getMobileSealBean().getApplyId());
                                jsonObject.put("deviceId", deviceId);
                                jsonObject.put("privateHalf", data[1]);
                                jsonObject.put("P10", data[2]);
                                jsonObject.put("algorithm", algorithm);
                                // The local IP and MAC addresses come from InfoUtil and are sent
                                // along with the key request.
                                jsonObject.put("ip", InfoUtil.getLocalIpAddress());
                                jsonObject.put("mac", InfoUtil.getLocalMacAddress(activity));
                                jsonObject.put("systemName", "Android");

                                getSSLRequest(activity, getPostUrl(bean.getServerUrl(), 0), jsonObject.toString(), new GetSSLRequestInterface() {
                                    @Override
                                    public void getResult(boolean status, String result) {
                                        if (status) {
                                            if (status) {
                                                String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                                                String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                                                if (resCode.equals("0")) {
                                                    // The storage key is userId plus applyId, each
                                                    // trimmed, which is the same key checkKey and
                                                    // checkKeyComplete read. If the save fails, the
                                                    // caller gets a failure even though the server
                                                    // already accepted the request.
                                                    if (SharedPreferencesTools.saveFirstPrivateKey(activity, bean.getUserId().trim() + bean.getMobileSealBean().getApplyId().trim(), data[0])) {
                                                        applyInterface.getResult(true, "设备印章申请成功");
                                                    } else {
                                                        applyInterface.getResult(false, "设备秘钥存储失败");
                                                    }
                                                } else {
                                                    applyInterface.getResult(false, resMessage);
                                                }
                                            }
                                        } else {
                                            applyInterface.getResult(false, result);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                applyInterface.getResult(false, e.toString());
                            }
                        }
                    });
                } else {
                    // A device-id failure reports a fixed message rather than the SDK's own
                    // message.
                    applyInterface.getResult(false, "获取硬件信息失败");
                }
            }
        });
    }

    /**
     * Gets the device id, posts a changeDevice request, and on code 0 runs checkKey to see whether
     * the key stored here still works with the server's half.
     */
    public static void mobileSealChangeDevice(final Activity activity, MobileInfoBean bean, MobileSealChangeInterface getMobileInfo) {
        changeInterface = getMobileInfo;

        if (!mobileSDKbeanCheck(bean, true)) {
            changeInterface.getResult(false, "信息传入有误");
            return;
        }

        EasySignSafetyAPI.currentDeviceID(activity, new CurrentDeviceIDResult() {

            @Override
            public void getResult(String status, String message, String data) {
                try {
                    if (status.equals("0000")) {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("method", "changeDevice");
                        jsonObject.put("authAccount", BaseData.faceAuthAccount);
                        jsonObject.put("authPassword", BaseData.faceAuthPwd);
                        jsonObject.put("userId", bean.getIdcard());
                        jsonObject.put("token", bean.getToken());
                        jsonObject.put("applyId", bean.getMobileSealBean().getApplyId());
                        jsonObject.put("deviceId", data);

                        getSSLRequest(activity, getPostUrl(bean.getServerUrl(), 0), jsonObject.toString(), new GetSSLRequestInterface() {
                            @Override
                            public void getResult(boolean status, String result) {
                                if (status) {
                                    String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                                    String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                                    if (resCode.equals("0")) {
                                        // checkKey replaces the static checkkeyUserInterface, and
                                        // through getMobileCert also replaces mobileCertInterface
                                        // and the loading dialog, so the change result arrives
                                        // only after the certificate fetch and signing check
                                        // finish.
                                        checkKey(activity, bean, new CheckkeyUserInterface() {
                                            @Override
                                            public void getResult(boolean status, boolean state, String result) {
                                                // Mapping: (true, true) means the change succeeded.
                                                // (false, true) also reports status true, but with a
                                                // message telling the user to apply for the seal
                                                // again. Any result with state false is passed on as
                                                // a failure with its message.
                                                if (status && state) {
                                                    changeInterface.getResult(true, "设备印章变更成功");
                                                } else if (!status && state) {
                                                    changeInterface.getResult(true, "设备秘钥校验失败，请重新申请设备印章");
                                                } else {
                                                    changeInterface.getResult(false, result);
                                                }
                                            }
                                        });
                                    } else {
                                        changeInterface.getResult(false, resMessage);
                                    }
                                } else {
                                    changeInterface.getResult(false, result);
                                }
                            }
                        });
                    } else {
                        changeInterface.getResult(false, "获取硬件信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    changeInterface.getResult(false, e.toString());
                }
            }
        });
    }


    /**
     * Gets the device id, posts a sealList request, and returns the parsed seal entries; the list
     * passed to the callback is null on every failure.
     */
    public static void getSignSealList(Activity activity, MobileInfoBean bean, GetSealSignListInterface getSealSignListInterface) {
        sealListInterface = getSealSignListInterface;

        if (!mobileSDKbeanCheck(bean, false)) {
            sealListInterface.getResult(false, "信息传入有误", null);
            return;
        }

        EasySignSafetyAPI.currentDeviceID(activity, new CurrentDeviceIDResult() {

            @Override
            public void getResult(String status, String message, String data) {
                try {
                    if (status.equals("0000")) {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("method", "sealList");
                        jsonObject.put("authAccount", BaseData.faceAuthAccount);
                        jsonObject.put("authPassword", BaseData.faceAuthPwd);
                        jsonObject.put("userId", bean.getUserId());
                        jsonObject.put("token", bean.getToken());
                        jsonObject.put("deviceType", "2");
                        jsonObject.put("deviceId", data);

                        getSSLRequest(activity, getPostUrl(bean.getServerUrl(), 0), jsonObject.toString(), new GetSSLRequestInterface() {
                            @Override
                            public void getResult(boolean status, String result) {
                                try {
                                    if (status) {
                                        String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                                        String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                                        if (resCode.equals("0")) {
                                            JSONObject jsonObject = new JSONObject(result);

                                            Gson gson = new Gson();

                                            List<MobileSealSignBean> menuList = gson.fromJson(jsonObject.getString("data"),
                                                    new TypeToken<List<MobileSealSignBean>>() {
                                                    }.getType());
                                            // Example: a reply whose data is "[]" parses to an
                                            // empty list, which is reported as a failure with a
                                            // fixed no-seal message rather than as success.
                                            if (menuList.size() == 0) {
                                                sealListInterface.getResult(false, "此用户无印模", null);
                                            } else {
                                                sealListInterface.getResult(true, "", menuList);
                                            }
                                        } else if (resCode.equals("999")) {
                                            sealListInterface.getResult(false, "999", null);
                                        } else {
                                            sealListInterface.getResult(false, resMessage, null);
                                        }
                                    } else {
                                        sealListInterface.getResult(false, result, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sealListInterface.getResult(false, e.toString(), null);
                                }
                            }
                        });
                    } else {
                        sealListInterface.getResult(false, "获取硬件信息失败", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sealListInterface.getResult(false, e.toString(), null);
                }
            }
        });
    }

    /**
     * Gets the device id, posts a getCert request for applyId, and on code 0 stores the raw reply
     * and checks the locally stored key against it. The callback only ever gets a status and a
     * message.
     */
    public static void getMobileCert(Activity activity, MobileInfoBean bean, String applyId, GetMobileCertInterface getMobileCertInterface) {
        mobileCertInterface = getMobileCertInterface;

        if (!mobileSDKbeanCheck(bean, false)) {
            mobileCertInterface.getResult(false, "信息传入有误");
            return;
        }

        EasySignSafetyAPI.currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String status, String message, String deviceId) {
                try {
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject();
                        // These assignments overwrite the shared BaseData face credentials with
                        // the certificate credentials, so every later request in the process that
                        // reads faceAuthAccount or faceAuthPwd sends these values.
                        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
                        BaseData.faceAuthPwd = BaseData.mobileCertPwd;

                        jsonObject.put("method", "getCert");
                        jsonObject.put("authAccount", BaseData.faceAuthAccount);
                        jsonObject.put("authPassword", BaseData.faceAuthPwd);
                        jsonObject.put("userId", bean.getUserId());
                        jsonObject.put("token", bean.getToken());
                        jsonObject.put("applyId", applyId);
                        jsonObject.put("deviceId", deviceId);

                        getSSLRequest(activity, getPostUrl(bean.getServerUrl(), 0), jsonObject.toString(), new GetSSLRequestInterface() {
                            @Override
                            public void getResult(boolean status, String result) {
                                if (status) {
                                    String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
                                    String resMessage = gsonUtil.getInstance().getValue(result, "message").toString();
                                    if (resCode.equals("0")) {
                                        // The reply is stored before the check and before the
                                        // callback, so checkKey can read it as soon as it receives
                                        // status true.
                                        mobileCertResult = result;
                                        // checkKeyComplete returns false when no key half is
                                        // stored for userId plus applyId, so a device that never
                                        // applied reports failure here even when the server reply
                                        // is valid.
                                        if (checkKeyComplete(activity, bean, applyId, result)) {
                                            mobileCertInterface.getResult(true, "验私钥对成功！");
                                        } else {
                                            mobileCertInterface.getResult(false, "当前设备密钥验证失败，请重新下载");
                                        }
                                    } else {
                                        mobileCertInterface.getResult(false, resMessage);
                                    }
                                } else {
                                    mobileCertInterface.getResult(false, result);
                                }
                            }
                        });
                    } else {
                        mobileCertInterface.getResult(false, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mobileCertInterface.getResult(false, e.toString());
                }
            }
        });
    }


    /**
     * Returns the SDK's raw result list unchanged, which may be null, and leaves the caller to
     * read its first element.
     */
    public static ArrayList<String> signDataNew(Context context, String firstPrivateKey, ArrayList<String> keyParts) {

        AZTMobileInterface.initKey(context);
        return AZTMobileInterface.signData(firstPrivateKey, "123456".getBytes(),
                "123456".getBytes().length, 1, keyParts);
    }

    /**
     * Returns "0" when signing succeeds and an empty string otherwise, so callers can test the
     * result with an emptiness check.
     */
    public static String signData(Context context, String privateKey, ArrayList<String> keyParts) {

        AZTMobileInterface.initKey(context);
        ArrayList<String> check = AZTMobileInterface.signData(privateKey, "123456".getBytes(),
                "123456".getBytes().length, 1, keyParts);

        // Only the first element is logged, not the key parts or the signature.
        Logger.d("check.get(0)：" + (check == null ? null : check.get(0)));
        if (check != null && check.get(0).equals("0")) {
            return check.get(0);
        } else {
            return "";
        }
    }


    /**
     * Builds a verification object from the signed value and the same six fixed bytes the signing
     * methods use. The SDK's "0000" code goes to onSuccess, and any other code goes to onError
     * with the SDK message.
     */
    public static void verifyData(Activity context, String signedValue, final VerifyResult result) {
        EasySignSafetyObject signSafetyObject = new EasySignSafetyObject();
        signSafetyObject.setSignedValue(signedValue);
        signSafetyObject.setContent("123456".getBytes());
        signSafetyObject.setContentLength("123456".getBytes().length);
        EasySignSafetyAPI.signatureVerify(signSafetyObject, new SignatureVerifyResult() {
            @Override
            public void getResult(String code, String message, String signedValue) {
                Logger.d("========signatureVerify=====:" + code);
                if (code.equals("0000")) {
                    result.onSuccess("秘钥验证成功");
                } else {
                    result.onError(message);
                }
            }
        });

    }

    /**
     * Builds the key parts from explicit values in the order server half, certificate, algorithm,
     * and returns true only when signing yields a non-null list whose first element is "0".
     */
    public static boolean checkKeyComplete(Context context, String firstPrivateKey, String afterPrivateHalf, String cerData, String algorithm) {
        ArrayList<String> keyParts = new ArrayList<>();
        keyParts.add(afterPrivateHalf);
        keyParts.add(cerData);
        keyParts.add(algorithm);

        AZTMobileInterface.initKey(context);
        ArrayList<String> check = AZTMobileInterface.signData(firstPrivateKey, "123456".getBytes(),
                "123456".getBytes().length, 1, keyParts);

        Logger.d("check.get(0)：" + (check == null ? null : check.get(0)));
        if (check != null && check.get(0).equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the stored key half, takes the server half, certificate and algorithm from the reply's
     * data object, and runs the same signing check. A missing stored key, a non-zero code or a
     * JSONException from a missing field all return false.
     */
    private static boolean checkKeyComplete(Context context, MobileInfoBean bean, String applyId, String result) {
        try {
            String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(context, bean.getUserId().trim() + applyId.trim());
            if (InfoCheckUtils.checkEmpty(firstPrivateKey)) {
                return false;
            }
            // The code is checked again here, so this overload stays correct even if called with a
            // reply whose code is not 0.
            String resCode = gsonUtil.getInstance().getValue(result, "code").toString();
            if (resCode.equals("0")) {

                JSONObject jsonObject = new JSONObject(result);
                jsonObject = jsonObject.getJSONObject("data");

                String afterPrivateHalf = jsonObject.getString("privateHalf");
                String cerData = jsonObject.getString("cerData");
                String algorithm = jsonObject.getString("algorithm");

                ArrayList<String> keyParts = new ArrayList<>();
                keyParts.add(afterPrivateHalf);
                keyParts.add(cerData);
                keyParts.add(algorithm);

                AZTMobileInterface.initKey(context);
                ArrayList<String> check = AZTMobileInterface.signData(firstPrivateKey, "123456".getBytes(),
                        "123456".getBytes().length, 1, keyParts);

                if (check != null && check.get(0).equals("0")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    public interface faceYZTVerifyInterface {
        void getResult(boolean status, String message);
    }

    /**
     * token carries the liveness detection data, and it is null when session preparation fails.
     */
    public interface FaceAddInterface {
        void getResult(boolean status, String message, String token);
    }

    public interface ChannelNameInterface {
        void getResult(boolean status, String message, String userName);
    }

    public interface MobileSealApplyInterface {
        void getResult(boolean status, String message);
    }

    /**
     * status is the overall result. state is true when the outcome comes from the device key
     * check, and false when it comes from input validation, the certificate request or a JSON
     * error.
     */
    public interface CheckkeyUserInterface {
        void getResult(boolean status, boolean state, String message);
    }

    public interface GetMobileCertInterface {
        void getResult(boolean status, String result);
    }

    public interface MobileSealChangeInterface {
        void getResult(boolean status, String result);
    }

    /**
     * The list is non-null and non-empty only when status is true.
     */
    public interface GetSealSignListInterface {
        void getResult(boolean status, String result, List<MobileSealSignBean> sealSignBeans);
    }

    public interface GetSealListInterface {
        void getResult(boolean status, String result);
    }

    public interface GetSSLRequestInterface {
        void getResult(boolean status, String result);
    }

    public interface GetXMLSSLRequestInterface {
        void getResult(boolean status, String result);
    }

    /**
     * The list is null whenever status is false.
     */
    public interface InitMobileSealInterface {
        void getResult(boolean status, String result, List<MobileSealBeanS.MobileSealBean> mobileSealBeans);
    }

    public interface VerifyResult {
        void onSuccess(String message);

        void onError(String errorMessage);
    }


    /**
     * Example: for serverUrl "S", index 0 gives "S/deviceSeal/v1" and index 1 gives
     * "S/yunauth/api"; any other index returns null.
     */
    public static String getPostUrl(String serverUrl, int index) {
        if (index == 0) {
            return serverUrl + "/deviceSeal/v1";
        } else if (index == 1) {
            return serverUrl + "/yunauth/api";
        }

        return null;
    }


    /**
     * Expects params[0] to be the URL and params[1] the body. The request runs on a worker thread,
     * while onPreExecute and onPostExecute run on the main thread where the dialog and callback
     * are touched.
     */
    static class MobileSealBaseAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (waitShow)
                loadingView.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // HttpHelper.request blocks this worker thread until the reply arrives or fails.
            String response = HttpHelper.request(params[0], params[1]);
            // responses may carry key material, so only the length is logged
            Logger.d("response length:" + (response == null ? 0 : response.length()));
            return response;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            // waitShow is reset before the callback runs, so a request started from inside the
            // callback shows its dialog again unless suppressed once more.
            waitShow = true;
            if (loadingView.isShowing())
                loadingView.dismiss();
            // A null or empty reply gives (false, fixed error message), and a reply coded 999
            // gives (false, "999"). Any other reply, even one with another non-zero code, is
            // passed through with status true for the caller to inspect.
            if (TextUtils.isEmpty(msg)) {
                requestInterface.getResult(false, "数据请求错误");
            } else {
                String resCode = gsonUtil.getInstance().getValue(msg, "code").toString();
                if (resCode.equals("999")) {
                    requestInterface.getResult(false, "999");
                } else {
                    requestInterface.getResult(true, msg);
                }
            }
        }

    }

    /**
     * Same request and dialog handling as MobileSealBaseAsyn, but it does no logging and has no
     * 999 mapping.
     */
    static class MobileSealBase1Asyn extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (waitShow)
                loadingView.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.request(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            waitShow = true;
            if (loadingView.isShowing())
                loadingView.dismiss();
            // Only a null or empty reply counts as failure here; every other body, whatever its
            // code, reaches the callback with status true.
            if (TextUtils.isEmpty(msg)) {
                requestInterface.getResult(false, "数据请求错误");
            } else {
                requestInterface.getResult(true, msg);
            }
        }

    }


}
