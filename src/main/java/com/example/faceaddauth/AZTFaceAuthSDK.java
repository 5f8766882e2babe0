/*
 * Runs a face-verification flow against a configurable service: brushFaceAuth checks the caller's
 * FaceAuthBean and requests camera, phone-state and storage permissions. It then chains
 * asynchronous HTTP calls that fetch a channel name, obtain a biz token, run MegLiveManager
 * liveness detection and submit the captured data for verification. The bean and the result
 * callback live in static fields that the later steps read, so brushFaceAuth must run first, and a
 * second call replaces the state that a flow still in progress reads. Outcomes are reported
 * through the one BrushFaceAuthResult. A second path builds a random action list for
 * FaceSDKManager, opens FaceYZTauthActivity and sends its captured image to detectionFace.
 */
package com.example.faceaddauth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.unitid.liveness.FaceConfig;
import cn.unitid.liveness.FaceSDKManager;
import cn.unitid.liveness.LivenessTypeEnum;

import com.example.faceaddauth.activity.FaceYZTauthActivity;
import com.example.faceaddauth.data.FaceAuthBean;
import com.example.faceaddauth.face_interface.BrushFaceAuthResult;
import com.example.faceaddauth.utils.Base64Utils;
import com.example.faceaddauth.utils.FaceHttpUtils;
import com.example.faceaddauth.utils.FaceMessageParse;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class  AZTFaceAuthSDK {

    /**
     * Set by brushFaceAuth and read by every request builder below; detectionFace is public and
     * dereferences it, so calling it before brushFaceAuth throws a NullPointerException.
     */
    private static FaceAuthBean authBean;
    /**
     * Receives each reported outcome: success flag, message, then a serial that is the request id
     * on success, "-1" when permissions are refused and null on most other failures.
     */
    private static BrushFaceAuthResult mResult;
    /**
     * Kept in a static field so the nested PreCallback can call startDetect on the same instance
     * that ran preDetect.
     */
    private static MegLiveManager megLiveManager;

    /**
     * Returns null until brushFaceAuth has stored a bean.
     */
    public static FaceAuthBean getAuthBean() {
        return authBean;
    }


    /**
     * Stores both arguments before validating, so the error path below can already use mResult; a
     * null faceAuthBean throws at the first getter instead of being reported.
     */
    public static void brushFaceAuth(final Activity activity, FaceAuthBean faceAuthBean, BrushFaceAuthResult result){
        authBean = faceAuthBean;
        mResult = result;
        // Service URL, account, password, certificate name and certificate number are required;
        // bizId is not checked, and a string of spaces passes as present.
        if(isStringNull(authBean.getServiceUrl())
                ||(isStringNull(authBean.getAccount()))
                ||(isStringNull(authBean.getPassword()))
                ||(isStringNull(authBean.getCertName()))
                ||(isStringNull(authBean.getCertNo()))){
            // Reported synchronously, before any permission prompt or network call.
            mResult.getResult(false, "传入参数有误", null);
        }else{
            //获取相机权限
            RxPermissions.getInstance(activity)
                    .request(Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            // RxPermissions emits one combined boolean for the three permissions,
                            // true only when all of them are granted.
                            if (granted) {
                              //获取渠道
                                getChannelName(activity);
                            }else{
                                // The "-1" serial lets a caller tell a permission refusal apart
                                // from the other failures, which mostly pass null.
                                mResult.getResult(false, "未授权无法正常使用功能", "-1");
                            }
                        }
                    });
        }

    }

    /**
     * Asks the service which channel the account uses; the request body is the JSON text
     * Base64-encoded and the reply is Base64-decoded before parsing. Both recognised channel names
     * lead to getBizTokenSDK, and any other value ends the flow with a channel error.
     */
    private static void getChannelName(final Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account",authBean.getAccount());
            jsonObject.put("password",authBean.getPassword());
            // productNo is a fixed value, not taken from the bean.
            jsonObject.put("productNo","sdkFace");
            // The request is asynchronous, so the flow continues only inside getResult.
            FaceHttpUtils.getSSLRequest(activity, authBean.getServiceUrl()+"/getChannelName", Base64Utils.stringEncodeStringUtf(jsonObject.toString()), new FaceHttpUtils.GetFaceRequestInterface() {
                @Override
                public void getResult(boolean success, String json) {

                    try {
                        if(success){
                            JSONObject jsonObject = new JSONObject(Base64Utils.getFromBASE64StringUft(json));
                            // A reply missing code, message, data or channelName makes getString
                            // throw, which ends up in the parse-failure report below.
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if(code.equals("0")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                String channeName = data.getString("channelName");

                                if(channeName.equals("faceID")){
                                    getBizTokenSDK(activity);
                                }else if(channeName.equals("faceID_passive")){
                                    getBizTokenSDK(activity);
                                }else{
                                    mResult.getResult(false, "通道异常", null);
                                }

                            }else{
                                // A non-zero code forwards the server's own message text to the
                                // caller.
                                mResult.getResult(false, message, null);
                            }
                        }else{
                            // On transport failure the helper's json argument is passed through as
                            // the message.
                            mResult.getResult(false, json, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mResult.getResult(false, "数据解析异常", null);
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests a biz token for the MegLiveManager session; this body is sent as plain JSON text,
     * while the reply is still Base64-decoded before parsing.
     */
    private static void getBizTokenSDK(final Activity activity){
        try {
            JSONObject jsonObject = new JSONObject();
 jsonObject.put("account",authBean.getAccount());
  jsonObject.put("password",authBean.getPassword());
            // bizId fills three fields: biz_no, purpose and query_code.
            jsonObject.put("biz_no",authBean.getBizId());
            jsonObject.put("purpose",authBean.getBizId());
            jsonObject.put("query_code",authBean.getBizId());
            jsonObject.put("idcard_name",authBean.getCertName());
            jsonObject.put("idcard_number",authBean.getCertNo());
            jsonObject.put("liveness_type", "meglive");
            FaceHttpUtils.getSSLRequest(activity, authBean.getServiceUrl()+"/face-raw/getBizTokenSDK", jsonObject.toString(), new FaceHttpUtils.GetFaceRequestInterface() {
                @Override
                public void getResult(boolean success, String json) {

                    try {
                        if(success){
                            JSONObject jsonObject = new JSONObject(Base64Utils.getFromBASE64StringUft(json));
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if(code.equals("0")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                String biz_token = data.getString("biz_token");
                                // All four data fields are read with getString, so the reply must
                                // contain each of them; a missing one throws and is reported as a
                                // parse failure.
                                String error = data.getString("error");
                                String request_id = data.getString("request_id");
                                String time_used = data.getString("time_used");

                                // request_id is carried forward and becomes the serial reported
                                // when verification finally succeeds.
                                toFaceAdd(activity, biz_token, request_id);
                            }else{
                                mResult.getResult(false, message, null);
                            }
                        }else{
                            mResult.getResult(false, json, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mResult.getResult(false, "数据解析异常", null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Two-stage liveness run: preDetect prepares the session with the biz token, and startDetect
     * runs only when preDetect finishes with errorCode 1000. The captured meglive_data is then
     * Base64-encoded and posted with the token to verifySDK. Any other errorCode ends the flow;
     * preDetect's message is passed on raw, while startDetect's is mapped through
     * FaceMessageParse.
     */
    private static void toFaceAdd(final Context context, final String biz_token, final String request_id){
        megLiveManager = MegLiveManager.getInstance();
        megLiveManager.preDetect(context, biz_token, "zh", "https://api.megvii.com", new PreCallback() {
            @Override
            public void onPreStart() {
            }
            @Override
            public void onPreFinish(String token, int errorCode, String errorMessage) {
                if (errorCode == 1000) {
                    megLiveManager.setVerticalDetectionType(0);
                    megLiveManager.startDetect(new DetectCallback() {
                        @Override
                        public void onDetectFinish(String transactionId, int errorCode, String errorMessage, String meglive_data) {
                            if (errorCode != 1000) {
                                mResult.getResult(false, FaceMessageParse.getFaceMessage(errorMessage,errorCode), null);
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("account",authBean.getAccount());
                                jsonObject.put("password",authBean.getPassword());
                                jsonObject.put("biz_token",biz_token);
                                jsonObject.put("meglive_data", Base64Utils.stringEncodeStringUtf(meglive_data));
                                FaceHttpUtils.getSSLRequest(context, authBean.getServiceUrl()+"/face-raw/verifySDK", jsonObject.toString(), new FaceHttpUtils.GetFaceRequestInterface() {
                                    @Override
                                    public void getResult(boolean success, String json) {

                                        try {
                                            if(success){
                                                JSONObject jsonObject = new JSONObject(Base64Utils.getFromBASE64StringUft(json));
                                                String code = jsonObject.getString("code");
                                                String message = jsonObject.getString("message");
                                                // Code "0" succeeds with the request_id from the
                                                // token step rather than anything in this reply, "1"
                                                // reports a fixed failure message, and any other
                                                // code needs data.result_code and
                                                // data.result_message, which FaceMessageParse turns
                                                // into the message.
                                                if(code.equals("0")){
                                                    mResult.getResult(true, "", request_id);
                                                }else if(code.equals("1")){
                                                    mResult.getResult(false, "认证失败", null);
                                                }else{
                                                    JSONObject data = jsonObject.getJSONObject("data");
                                                    int result_code  = data.getInt("result_code");
                                                    String result_message = data.getString("result_message");

                                                    mResult.getResult(false, FaceMessageParse.getFaceMessage(result_message,result_code), null);
                                                }

                                            }else{
                                                mResult.getResult(false, json, null);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            mResult.getResult(false, "数据解析异常", null);
                                        }

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    mResult.getResult(false, errorMessage, null);
                }
            }
        });
    }



    /**
     * Starts the action-based liveness path by handing straight to setFaceConfig.
     */
    private static void toYZTFace(final Activity activity){
        setFaceConfig(activity);
    }

    /**
     * Fills FaceSDKManager's shared FaceConfig, launches FaceYZTauthActivity and registers a
     * static callback on it. On success the callback passes its serialNumber argument to
     * detectionFace as the Base64 image; on failure it forwards the result to mResult unchanged.
     */
    private static void setFaceConfig(final Activity activity) {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        // Draws digits 0 to 9 until four actions are collected: 0 to 6 each add one action, while
        // 7 to 9 add nothing and the loop draws again. Repeats are allowed, e.g. draws 3, 8, 3, 0,
        // 5 give HeadRight, HeadRight, Eye, HeadUp.
        while (livenessList.size()<4){
            int living =  (int) (Math.random()*10);
            if(living==0){
                livenessList.add(LivenessTypeEnum.Eye);
            }else if(living==1){
                livenessList.add(LivenessTypeEnum.Mouth);
            }else if(living==2){
                livenessList.add(LivenessTypeEnum.HeadLeft);
            }else if(living==3){
                livenessList.add(LivenessTypeEnum.HeadRight);
            }else if(living==4){
                livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
            }else if(living==5){
                livenessList.add(LivenessTypeEnum.HeadUp);
            }else if(living==6){
                livenessList.add(LivenessTypeEnum.HeadDown);
            }
        }


        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);
        // The remaining values are fixed quality and pose thresholds set on the same config object
        // before it is written back below.
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40);
        config.setCropFaceValue(400);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
        activity.startActivity(new Intent(activity, FaceYZTauthActivity.class));
        FaceYZTauthActivity.setYZTFaceResult(new BrushFaceAuthResult() {
            @Override
            public void getResult(boolean state, String message, String serialNumber) {
                if(state){
                    detectionFace(activity, serialNumber);
                }else {
                    mResult.getResult(state, message, serialNumber);
                }
            }
        });
    }


    /**
     * Posts the account, certificate name, certificate number and image to detectionFace. The
     * reply is parsed as plain JSON with no Base64 decoding, and requestId is read before the code
     * check, so a reply without it counts as a parse failure. Code "0" reports success with the
     * server message, "1" reports failure with data.message and the requestId, and other codes
     * report the top-level message with a null serial.
     */
    public static void detectionFace(final Context context, String base64Imagestr){
        try {
            JSONObject jsonObject = new JSONObject();
  jsonObject.put("account",authBean.getAccount());
  jsonObject.put("password",authBean.getPassword());
            jsonObject.put("realname",authBean.getCertName());
            jsonObject.put("idcard",authBean.getCertNo());
            jsonObject.put("image",base64Imagestr);
            FaceHttpUtils.getSSLRequest(context, authBean.getServiceUrl()+"/face/detectionFace", jsonObject.toString(), new FaceHttpUtils.GetFaceRequestInterface() {
                @Override
                public void getResult(boolean success, String json) {
                    try {
                        if (success) {
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            String requestId = jsonObject.getString("requestId");
                            if (code.equals("0")) {
                                //认证成功
                                mResult.getResult(true, message, requestId);
                            } else if (code.equals("1")) {
                                // Code "1" also needs incorrect, scoreMsg and score in data, since
                                // getString throws on any missing key.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String incorrect = data.getString("incorrect");
                                String messages = data.getString("message");
                                String scoreMsg = data.getString("scoreMsg");
                                String score = data.getString("score");
                                mResult.getResult(false, messages, requestId);
                            } else {
                                mResult.getResult(false, message, null);
                            }
                        } else {
                            mResult.getResult(false, json, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mResult.getResult(false, "数据解析异常", null);
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building this body is also reported through mResult, which the other
            // request builders do not do.
            mResult.getResult(false, "数据解析异常", null);
        }
    }



    /**
     * True for null or zero-length strings.
     */
    private static boolean isStringNull(String s){
        if(s == null|| TextUtils.isEmpty(s)){
            return true;
        }else{
            return false;
        }
    }


}
