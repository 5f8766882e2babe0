/*
 * Builds signed JSON requests for four seal-signing operations and posts each through HttpSender
 * in AZT mode. The operations are fetching a signing authorization code, verifying it, reporting a
 * document signature and deducting a package count. Each public method starts from a common base
 * object (version, appId, timestamp, nonce and the user verification data from the cached
 * certificate selection), adds its own fields, then computes a sign over the object and appends
 * it. Replies go to the caller's HttpResListener: the body on success, or the exception text on
 * error or cancellation.
 */
package com.fenmevo.yxd;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.common.Constants;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import app.util.AppUtils;
import com.fenmevo.yxd.tools.HttpSender;
import app.log.Logger;
import com.fenmevo.yxd.tools.SignUtil;
import com.fenmevo.yxd.yxd_interface.HttpResListener;
import app.listener.HttpCallback;

import java.util.Random;

import org.xutils.common.Callback;

/**
 * 提供给加外模块使用的接口
 * 1、商户前置获取动态口令接口(getSignAuthCode)
 * 2、商户后置验证动态口令接口(signAuthCodeVerify)
 * 3、商户后置通知用章次数(signPush)
 * 4、扣减套餐次数(subAvailableNum)
 */

public class CertCommonAPI {

    //    获取签名授权码
    public static void getSignAuthCode(Activity activity,String signId, String sealCode, Integer hashType, String docHash,  final HttpResListener listener){
        // The one-argument overload includes deviceId, so this request carries the device id along
        // with the caller's values.
        JSONObject jsonObject = getBaseJSON(activity);

        //POST生成请求参数到JSON对象中
        try {
            // The caller's values are added before signing so the sign computed below covers them.
            jsonObject.put("signId", signId);
            jsonObject.put("sealCode", sealCode);
            jsonObject.put("hashType", hashType);
            jsonObject.put("docHash", docHash);

            // The sign is computed over every field present at this point and put last, so it
            // never covers itself; any field added after this line would not be covered by the
            // sign.
            String sign = SignUtil.getSign(jsonObject);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            // A failure while filling or signing is only printed; the request is still sent below
            // with whatever fields were put, possibly without a sign.
            e.printStackTrace();
        }

        // The body is fixed as a string here, so later changes to jsonObject are not sent.
        String jsonStr = jsonObject.toString();

        HttpSender httpSender = new HttpSender(BaseData.getSignAuthCodeURL(),
                "获取一信盾签名授权码",jsonStr, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw response string is passed through as is.
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // Errors reach the listener only as the throwable's toString text, so the
                // exception type and stack trace are lost to the caller.
                listener.onError(t.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancellation goes through the same onError path, so the caller cannot tell it
                // apart from a failure.
                listener.onError(cex.toString());
            }

            // Nothing runs on completion; all listener calls happen in the three methods above.
            @Override
            public void onFinished(String result) {
            }
        });

        httpSender.send(HttpSender.HttpMode.AZT);
    }

    //验证签名授权码
    public static void signAuthCodeVerify(Activity activity,String signAuthCode,final HttpResListener listener){
        // Uses the base object with deviceId, then adds only the authorization code before
        // signing.
        JSONObject jsonObject = getBaseJSON(activity);

        //POST生成请求参数到JSON对象中
        try {
            jsonObject.put("signAuthCode",signAuthCode);
            String sign = SignUtil.getSign(jsonObject);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonStr = jsonObject.toString();

        HttpSender httpSender = new HttpSender(BaseData.getSealVerifyURL(),
                "一信盾签名授权码校验",jsonStr, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                listener.onError(t.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onError(cex.toString());
            }

            @Override
            public void onFinished(String result) {
            }
        });

        httpSender.send(HttpSender.HttpMode.AZT);
    }

    //商户后置通知用章次数
    public static void signPush(Activity activity,String signAuthCode,String docSign,final HttpResListener listener){
        // Passing false leaves deviceId out, as in subAvailableNum.
        JSONObject jsonObject = getBaseJSON(activity,false);

        //POST生成请求参数到JSON对象中
        try {
            jsonObject.put("signAuthCode", signAuthCode);
            jsonObject.put("docSign", docSign);
            String sign = SignUtil.getSign(jsonObject);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonStr = jsonObject.toString();

        HttpSender httpSender = new HttpSender(BaseData.getSignPushURL(),
                "一信盾签名值提交", jsonStr, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                listener.onError(t.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onError(cex.toString());
            }

            @Override
            public void onFinished(String result) {
            }
        });

        httpSender.send(HttpSender.HttpMode.AZT);
    }


    //扣减套餐次数
    public static void subAvailableNum(Activity activity,String signAuthCode,final HttpResListener listener){
        Logger.d("============subAvailableNum==========");
        JSONObject jsonObject = getBaseJSON(activity,false);

        try {
            // serviceNum and source come from Constants and are signed together with the
            // authorization code.
            jsonObject.put("serviceNum", Constants.serviceNum());
            jsonObject.put("source",Constants.source);
            jsonObject.put("signAuthCode", signAuthCode);
            String sign = SignUtil.getSign(jsonObject);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonStr = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getSubAvailableNumURL(),
                "一信盾扣减套餐次数", jsonStr, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                listener.onError(t.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onError(cex.toString());
            }

            @Override
            public void onFinished(String result) {

            }
        });

        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * Equivalent to getBaseJSON(activity, true).
     */
    private static JSONObject getBaseJSON(Activity activity) {
        JSONObject jsonObject = getBaseJSONObj(activity,true);
        return jsonObject;
    }

    private static JSONObject getBaseJSON(Activity activity,boolean isAddDeviceId) {
        JSONObject jsonObject = getBaseJSONObj(activity,isAddDeviceId);
        return jsonObject;
    }

    /**
     * A fresh object is created on each call, so requests never share fields. The cached
     * certificate selection is read without a null check, so it must be set before any request is
     * built.
     */
    private static JSONObject getBaseJSONObj(Activity activity,boolean isAddDeviceId) {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("version", "1.0");
        jsonObject.put("appId", BaseData.faceAuthAccount);
        // Epoch time in milliseconds, stored as a number rather than a string.
        jsonObject.put("timestamp", System.currentTimeMillis());
        // The nonce is a decimal string of a random int from 0 to 999999 with no zero padding, so
        // 42 gives "42".
        jsonObject.put("nonce", "" + new Random().nextInt(1000000));
        jsonObject.put("userVerityData", DataCache.getCertSelBean().getUserVerityData());
        jsonObject.put("userVerityType", DataCache.getCertSelBean().getUserVerityType());

        // When present, deviceId is in the object before signing, so the sign covers it.
        if(isAddDeviceId){
            String deviceId = AppUtils.getDeviceId(activity);
            jsonObject.put("deviceId", deviceId);
        }


        return jsonObject;
    }
}
