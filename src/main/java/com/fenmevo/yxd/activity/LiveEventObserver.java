/*
 * Routes each LiveEvent to one of five actions on the BaseActivity given to the constructor. A
 * "bridgeCall" forwards the event object's text to the web page's "nativeCallback" handler. A
 * "getCertList" sends the cached local signature data to the page under the callback name
 * "sealListCallback". A "subAvailableNum" posts a signed request for the certificate held in
 * DataCache to the open API. An "exit" finishes the activity and a "louOut" logs out. Types are
 * compared with equals, so only these exact strings act.
 */
package com.fenmevo.yxd.activity;

import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.data.LiveEvent;
import com.fenmevo.yxd.tools.HttpSender;

import app.util.AppUtils;
import app.util2.Helpers;
import app.ui.handler.JsCallbackLogger;
import app.ui.handler.NoOpResultCallback;
import app.ui.handler.StringCallbackAdapter;
import com.fenmevo.yxd.common.Constants;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import app.listener.ForwardingCallback;
import app.helper.DownloadUtils;
import app.log.Logger;

/**
 * Attached in onResume, this dispatches LiveEvents by type. Null values posted by onPause are
 * ignored, and unknown types do nothing.
 */
public class LiveEventObserver implements Observer {
    /**
     * Set once in the constructor; every branch acts through it, calling its web view, finish or
     * logOut.
     */
    public final BaseActivity activity;

    @Override
    public void onChanged(Object o) {
        // The cast lets null through, which the next check skips; an object of any other class
        // throws ClassCastException here.
        LiveEvent liveEvent = (LiveEvent) o;
        if (liveEvent != null) {
            // getObject() must be non-null for every event, because it is logged before the type
            // is checked.
            Logger.log("live data eventEnter " + liveEvent.getType() + " liveData =" + liveEvent.getObject().toString());
            String type = liveEvent.getType();
            // Here getType() must be non-null: the log line above only prints it, but equals is
            // called on it.
            if (type.equals("bridgeCall")) {
                BaseActivity activity = this.activity;
                String jsonData = liveEvent.getObject().toString();
                // The event object's toString() is the JSON payload the page receives;
                // JsCallbackLogger gets the page's answer.
                activity.webView.callHandler("nativeCallback", jsonData, new JsCallbackLogger(activity));
            } else if (type.equals("getCertList")) {
                BaseActivity activity = this.activity;
                JsToBean jsToBean = new JsToBean();
                jsToBean.setCallback("sealListCallback");
                jsToBean.setMessage("选择一信盾印章列表");
                // The callback name set above tells the page which of its handlers gets the cached
                // signature data; StringCallbackAdapter receives the result.
                AppUtils.sendWithCallback(jsToBean, DataCache.getLocalSignatureBean(), new StringCallbackAdapter(activity));
            } else if (type.equals("subAvailableNum")) {
                BaseActivity activity = this.activity;
                ParamObj signParamObj = DataCache.getCertSelBean();
                // Without a sign parameter object no request is sent.
                if (signParamObj != null) {
                    String signAuthCode = signParamObj.getSignAuthCode();
                    NoOpResultCallback noOpResultCallback = new NoOpResultCallback(activity);
                    AppUtils.logVerbose("============subAvailableNum==========");
                    // The body starts from the user fields built for the activity, then gets the
                    // service number, source and auth code before the sign.
                    JSONObject requestJson = AppUtils.buildUserJson(activity, false);
                    try {
                        requestJson.put("serviceNum", Constants.serviceNum());
                        requestJson.put("source", "一信盾APP");
                        requestJson.put("signAuthCode", signAuthCode);
                        // The sign is computed over the fields already put, so it must stay the
                        // last entry added.
                        requestJson.put("sign", DownloadUtils.createSign(requestJson));
                    } catch (Exception ex) {
                        // A failing put only prints the trace; the request below is still sent
                        // with whatever fields were added before the exception.
                        ex.printStackTrace();
                    }
                    new HttpSender(Helpers.appendTwoStrings(new StringBuilder(), BaseData.openApiUrl, "/product/subAvailableNum"),
                            "一信盾扣减套餐次数", requestJson.toString(), activity, new ForwardingCallback(noOpResultCallback))
                            .sendRequest(HttpSender.HttpMode.AZT);
                }
            } else if (type.equals("exit")) {
                this.activity.finish();
            } else if (type.equals("louOut")) {
                // Only the exact type string "louOut" reaches logOut; any other spelling falls
                // through and does nothing.
                this.activity.logOut();
            }
        }
    }

    public LiveEventObserver(BaseActivity activity) {
        this.activity = activity;
    }
}
