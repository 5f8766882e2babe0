package com.fenmevo.yxd;

import android.app.Activity;

import com.fenmevo.yxd.data.BaseData;

import app.helper.SignatureHelper;
import app.listener.HttpCallback;
import app.listener.TimestampCallback2;
import app.util.AppUtils;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.ApplyMobileSealResult;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.bean.SealBaseBean;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.google.gson.Gson;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.SignUtil;
import com.fenmevo.yxd.yxd_interface.HttpResListener;

import org.emdev.BaseDroidApp;
import org.xutils.common.Callback;

import java.security.SecureRandom;

/**
 * Requests to the open API that the signing screens make.
 */
public class HttpManager {

    /**
     * Sends a Base64 timestamp request to the timestamp service; TimestampCallback2 hands the
     * Base64 response it reads from data.timestampResponse to the listener.
     */
    public static void getTimestamp(final Activity activity, final String timeStampReq, final SignatureHelper.VerifyCallback listener) {
        JSONObject params = getJSONOBject();
        params.put("timestampRequest", timeStampReq);
        new HttpSender(BaseData.openApiUrl + "/timestamp", "时间戳", params.toString(), activity, new TimestampCallback2(listener)).send(HttpSender.HttpMode.AZT);
    }

    /** The device key half kept on the phone from the last certificate request until saveCert. */
    private static String pendingKey;

    /**
     * The common fields of an open-API request: version, app id, time, nonce and the login token.
     */
    public static JSONObject getJSONOBject() {
        JSONObject params = new JSONObject();
        params.put("version", "1.0");
        params.put("appId", BaseData.faceAuthAccount);
        params.put("timestamp", System.currentTimeMillis());
        params.put("nonce", new SecureRandom().nextInt(1000000) + "");
        params.put("token", SharedPreferencesTools.getToken(BaseDroidApp.context));
        return params;
    }

    /** Posts params as JSON to url; the reply body goes to the listener as it is. */
    public static void requestJSON(Activity activity, String url, String title, JSONObject params, final HttpResListener listener) {
        new HttpSender(url, title, params.toString(), activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onError(cex.toString());
            }

            @Override
            public void onFinished(String tag) {
            }
        }).send(HttpSender.HttpMode.AZT);
    }

    /** The seals of the company for this device; params are complete and signed by the caller. */
    public static void getSeal(Activity activity, JSONObject params, HttpResListener listener) {
        requestJSON(activity, BaseData.openApiUrl + "/seal/list", "一信盾印章列表", params, listener);
    }

    /** Opens a face check for the named user; the reply's data holds its bizId. */
    public static void getToken(Activity activity, String name, HttpResListener listener) {
        JSONObject params = getJSONOBject();
        params.put("name", name);
        params.put("sign", SignUtil.getSign(params));
        requestJSON(activity, BaseData.openApiUrl + "/face/bizId", "获取刷脸业务号", params, listener);
    }

    /** Reports the face check's token for bizId and asks for its result. */
    public static void getFaceResult(Activity activity, String faceToken, String bizId, HttpResListener listener) {
        JSONObject params = getJSONOBject();
        params.put("faceToken", faceToken);
        params.put("bizId", bizId);
        params.put("sign", SignUtil.getSign(params));
        requestJSON(activity, BaseData.openApiUrl + "/face/result", "刷脸结果", params, listener);
    }

    /**
     * Creates the device key pair for the seal (type 0 SM2, 1 RSA) and sends its certificate
     * request. The phone's half of the key is kept for saveCert.
     */
    public static void certApply(final Activity activity, final String bizId, final String sealCode, final int type, final int hashType, final HttpResListener listener) {
        EasySignSafetyAPI.applyMobileSeal(activity, type, new ApplyMobileSealResult() {
            @Override
            public void getResult(boolean isSuccess, String message, String[] data) {
                if (!isSuccess) {
                    listener.onError(message);
                    return;
                }
                pendingKey = data[0];
                JSONObject params = getJSONOBject();
                params.put("bizId", bizId);
                params.put("sealCode", sealCode);
                params.put("hashType", hashType);
                params.put("deviceId", AppUtils.getDeviceId(activity));
                params.put("privateHalf", data[1]);
                params.put("P10", data[2]);
                params.put("sign", SignUtil.getSign(params));
                requestJSON(activity, BaseData.openApiUrl + "/cert/apply", "设备印章申请", params, listener);
            }
        });
    }

    /** Stores the key half of the last certificate request under id card + seal code. */
    public static boolean saveCert(Activity activity, MobileInfoBean bean) {
        if (pendingKey == null) {
            return false;
        }
        boolean saved = SharedPreferencesTools.saveFirstPrivateKey(activity, bean.getIdcard().trim() + bean.getSealData().getSealCode().trim(), pendingKey);
        pendingKey = null;
        return saved;
    }

    /** Fetches the seal's certificate and server key half for this device, with the token a checked sign password gave. */
    public static void getCertDownload(Activity activity, String token, String sealCode, HttpResListener listener) {
        JSONObject params = getJSONOBject();
        params.put("signToken", token);
        params.put("sealCode", sealCode);
        params.put("deviceId", AppUtils.getDeviceId(activity));
        params.put("sign", SignUtil.getSign(params));
        requestJSON(activity, BaseData.openApiUrl + "/cert/download", "下载签名证书", params, listener);
    }

    /** Test-signs with the stored key half and the downloaded half and certificate (the reply's data as MobileSignSomeBean reads it). */
    public static boolean checkKeyComplete(Activity activity, MobileInfoBean bean, String sealCode, String result) {
        try {
            String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, bean.getIdcard().trim() + sealCode.trim());
            if (firstPrivateKey == null || firstPrivateKey.isEmpty()) {
                return false;
            }
            org.json.JSONObject data = new org.json.JSONObject(result).getJSONObject("data");
            return MobileSSLRequestTools.checkKeyComplete(activity, firstPrivateKey, data.getString("privateKey"),
                    data.getString("certData"), data.getString("algorithm"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads this user's seals with their state on this device into SDKMobileSSLData's seal list.
     * The listener gets (true, "") with the list set, (false, "999") when the session is no longer
     * valid, or (false, message).
     */
    public static void getSignSealListNew(Activity activity, MobileInfoBean bean, final MobileSSLRequestTools.GetSealListInterface listener) {
        JSONObject params = getJSONOBject();
        params.put("idCard", bean.getIdcard());
        params.put("deviceId", AppUtils.getDeviceId(activity));
        params.put("sign", SignUtil.getSign(params));
        getSeal(activity, params, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                SealBaseBean sealBaseBean = new Gson().fromJson(result, SealBaseBean.class);
                if (sealBaseBean != null && sealBaseBean.isSuccess()) {
                    SDKMobileSSLData.setSealBeans(sealBaseBean.getData());
                    listener.getResult(true, "");
                } else if (sealBaseBean != null && "999".equals(sealBaseBean.getCode())) {
                    listener.getResult(false, "999");
                } else {
                    listener.getResult(false, sealBaseBean == null ? "" : sealBaseBean.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                listener.getResult(false, msg);
            }
        });
    }
}
