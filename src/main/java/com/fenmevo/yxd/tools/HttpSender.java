/*
 * Wraps the xUtils HTTP client to send one request per instance and report the outcome to an
 * HttpCallback, optionally behind a modal loading dialog. A constructor stores the url, tag, body
 * and context and usually opens the dialog. send or sendRequest then chooses a path by HttpMode:
 * Get builds a query string from the JSON body, Multi posts the body as form fields, and Post,
 * Update and AZT go through postRequest, which sends the body unchanged. All paths share the
 * requestParams field, so headers set before sending are kept, and ResponseCallback forwards each
 * event to the callback and closes the dialog.
 */
package com.fenmevo.yxd.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.fenmevo.yxd.R;

import app.helper.GsonHelper2;
import app.helper.StringUtils;
import app.listener.HttpCallback;
import app.log.Logger;
import app.util.AppUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpSender {

    /**
     * ResponseCallback calls this directly for every event, so it needs to be non-null before a
     * request is sent.
     */
    public HttpCallback callback;
    public String url = "";
    /**
     * JSON object text. When null, Get adds no query string, Multi adds no form fields, and the
     * POST paths send no body, token, timeout or TLS factory.
     */
    public String requestBody=null;
    /**
     * Set only by showLoading. It stays null when the context is not a live Activity, and
     * dismissLoading then does nothing.
     */
    public Dialog loadingDialog;
    public String tag = ">>";
    /**
     * If this is set before sending it is reused; otherwise each path creates it from url.
     */
    public RequestParams requestParams;
    /**
     * Placed between url and the Get query. A null or empty value falls back to "&".
     */
    public String paramSeparator="?";
    /**
     * Post sets this to true and Multi, Update and AZT set it to false, so only Get uses the value
     * it already holds, true by default.
     */
    public Boolean decryptResponse=true;   //判断是否要将返回结果解密

    /**
     * requestParams must already exist, so this is called only after a path has created or reused
     * it.
     */
    public void addAccessToken() {
        String token = AnySignApp.getInstance().getAccessToken();
        if (!StringUtils.isNullOrEmpty(token)) {
            requestParams.addHeader("access_token", token);
        }
    }

    /**
     * Opens the loading dialog at once, before any request is sent.
     */
    public HttpSender(String url, String tag, String requestBody, Context context, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
        this.tag = tag;
        this.requestBody=requestBody;
        this.context = context;
        showLoading();
    }

    /**
     * The dialog is shown only when loading is true. loading is unboxed, so it must not be null.
     */
    public HttpSender(String url, String tag, String requestBody, Context context, HttpCallback callback, Boolean loading) {
        this.url = url;
        this.callback = callback;
        this.tag = tag;
        this.requestBody=requestBody;
        this.context = context;
        if (loading)
        {
            showLoading();
        }
    }

    /**
     * Empty tag and no body; the loading dialog is shown.
     */
    public HttpSender(String url, Context context, HttpCallback callback) {
        this(url, "", null, context, callback);
    }

    /**
     * The headers go into the request params made here, which sendRequest then reuses as they are.
     */
    public HttpSender(String url, String tag, String requestBody, Context context, HttpCallback callback, Boolean loading, Map<String, String> headers) {
        this(url, tag, requestBody, context, callback, loading);
        // Built from the raw url. For Get with a body, sendRequest later replaces it through
        // setUri.
        requestParams = new RequestParams(url);
        // headers is iterated directly, so it must not be null.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestParams.addHeader(header.getKey(), header.getValue());
        }
    }

    /**
     * Used for the dialog and the error toasts. The dialog needs a live Activity, while a toast
     * can use any Context.
     */
    public Context context;

    public void send(HttpMode httpType) {
        sendRequest(httpType);
    }

    public void sendRequest(HttpMode httpType){

        // An empty tag given to the constructor is replaced, so onFinished receives
        // "HttpSender" once a request is sent.
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = HttpSender.class.getSimpleName();
        }
        Log.e(HttpSender.class.getSimpleName(),"request:"+url);

        switch (httpType){
            case Get:
                // An empty url skips the request. The dialog is closed, but no callback method is
                // called, onFinished included.
                if(StringUtils.isNullOrEmpty(url)){
                    AppUtils.logVerbose("GET请求 Url为空");
                    dismissLoading();
                }
                else{

                    StringBuilder fullUrl=new StringBuilder();    //重新构建get的url拼接地址
                    fullUrl.append(url);
                    if(requestBody!=null) {
                        if(StringUtils.isNullOrEmpty(paramSeparator))
                        {
                            paramSeparator="&";
                        }
                        fullUrl.append(paramSeparator);
                        // The map's iteration order decides the order of the pairs in the query.
                        Map<String, Object> bodyParams = GsonHelper2.GsonHolder.INSTANCE.parseMap(requestBody);
                        for (String key : bodyParams.keySet())
                        {
                            fullUrl.append(key + "=" + Uri.encode(String.valueOf(bodyParams.get(key))));
                            fullUrl.append("&");
                        }
                        // This drops the trailing "&". For example, url "a", separator "?" and
                        // pairs x=1, y=2 give "a?x=1&y=2". With no pairs the separator itself is
                        // removed, giving "a". Values are URL-encoded.
                        fullUrl.deleteCharAt(fullUrl.length() - 1); //删除最后一个字符
                    }

                    AppUtils.logVerbose("GET请求名称: " + tag + "\n" + "GET请求Url: " + fullUrl.toString());
                    // A requestParams set beforehand is reused, with the url built above applied
                    // to it when there is a body.
                    if (requestParams == null) {
                        requestParams = new RequestParams(fullUrl.toString());

                    } else if (requestBody != null) {
                        requestParams.setUri(fullUrl.toString());
                    }

                    // Get uses a 30 s connect timeout, Multi 10 s and the POST paths 60 s. The
                    // last two set it only when there is a body.
                    requestParams.setConnectTimeout(30000);

                    HttpManager client = x.http();
                    HttpMethod method = HttpMethod.GET;
                    ResponseCallback responseCallback = new ResponseCallback();
                    // The request runs asynchronously, and its events arrive on the
                    // ResponseCallback.
                    client.request(method, requestParams, responseCallback);
                }
                break;

            case Post:
                // Post is the only mode that forces decoding of the response; otherwise it shares
                // postRequest with Update and AZT.
                decryptResponse = Boolean.TRUE;
                postRequest();
                break;
            case Multi:
                decryptResponse = Boolean.FALSE;
                if(StringUtils.isNullOrEmpty(url)){
                    AppUtils.logVerbose("POST请求 Url为空");
                    dismissLoading();
                }
                else{
                    // Unlike Get, an existing requestParams keeps its own uri here.
                    if (requestParams == null) {
                        requestParams = new RequestParams(url);
                    }

                    if(requestBody!=null) {

                        requestParams.setMultipart(true);//是否是多文件上传
                        requestParams.setAsJsonContent(false); //true 请求用json 否则用表单
                        requestParams.setConnectTimeout(10000);

                        addAccessToken();
                        requestParams.addHeader("Accept", "application/json");

                        // TLS here trusts the platform's default certificates, as built by
                        // createSslContext.
                        requestParams.setSslSocketFactory(createSslContext().getSocketFactory());

                        Map<String, Object> bodyParams = GsonHelper2.GsonHolder.INSTANCE.parseMap(requestBody);
                        for (String key : bodyParams.keySet())
                        {
                            // Each JSON value becomes a form field, passed with a null content
                            // type and a null file name.
                            requestParams.addBodyParameter(key, bodyParams.get(key), null, null);
                        }
                    }

                    HttpManager client = x.http();
                    HttpMethod method = HttpMethod.POST;
                    ResponseCallback responseCallback = new ResponseCallback();
                    client.request(method, requestParams, responseCallback);
                }
                break;
            case Update:
                decryptResponse = Boolean.FALSE;
                postRequest();
                break;
            case AZT:
                decryptResponse = Boolean.FALSE;
                postRequest();
                break;
        }
    }


    /**
     * Shared POST path for Post, Update and AZT. It sends requestBody unchanged as the raw body,
     * and the handling of the response follows the decryptResponse value that sendRequest set.
     */
    public final void postRequest()
    {
        if(StringUtils.isNullOrEmpty(url)){
            AppUtils.logVerbose("POST请求 Url为空");
            dismissLoading();
        }
        else{
            AppUtils.logVerbose("======requestUrl========:" + url);
            if (requestParams == null) {
                requestParams = new RequestParams(url);

            }
            // Token, timeout and TLS factory are applied only when there is a body. A null body
            // sends an empty POST without them.
            if(requestBody!=null) {
                addAccessToken();
                requestParams.setConnectTimeout(60000);

                requestParams.setSslSocketFactory(createSslContext().getSocketFactory());

                AppUtils.logVerbose(">>Request:"+requestBody.toString());
                // Only the log line passes the body through Xmlread.getFromBASE64StringUtf; the
                // body that is sent is unchanged.
                AppUtils.logVerbose(">>isBaseDecrypt Request:"+Xmlread.getFromBASE64StringUtf(requestBody.toString()));
                requestParams.setBodyContent(requestBody);
            }

            HttpManager client = x.http();
            HttpMethod method = HttpMethod.POST;
            ResponseCallback responseCallback = new ResponseCallback();
            client.request(method, requestParams, responseCallback);
        }
    }

    /**
     * Does nothing while no dialog exists, so every path can call it.
     */
    public void dismissLoading(){
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public void showLoading(){
        // Closes any earlier dialog first, so each sender has at most one open.
        dismissLoading();
        if (context == null||!(context instanceof Activity) || ((Activity)context).isFinishing() || ((Activity)context).isDestroyed())
            return;
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        AppUtils.setupWaitingDialog(context, loadingDialog);
        // The dialog cannot be cancelled, so it stays until a finish, error or cancel event, or an
        // empty-url path, dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * As an inner class it reads the sender's callback, tag, context and decryptResponse when each
     * event fires, not when the request was made.
     */
    public class ResponseCallback implements Callback.CommonCallback<String> {

        @Override
        public void onFinished() {
            // The tag is reported before the dialog closes. The error and cancel handlers also
            // close it, and a second dismiss does nothing.
            callback.onFinished(tag);
            dismissLoading();
        }

        @Override
        public void onSuccess(String result) {
            // When true, the raw text is replaced by Xmlread.getFromBASE64StringUtf's output
            // before it is logged and delivered.
            if (decryptResponse)
            {
                result = Xmlread.getFromBASE64StringUtf(result);
            }
            Logger.log(Log.ASSERT, ">>", result);
            callback.onSuccess(result);
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            AppUtils.logVerbose("Response onReqCallBack onError:"+throwable);
            // The caller hears of the error before any toast. Only these four exception kinds show
            // a toast, and all others are only logged.
            callback.onError(throwable,isOnCallback);
            if (throwable instanceof ConnectException) {
                Toast.makeText(context, "服务器连接失败！", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof HttpException) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof UnknownHostException) {
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof SocketTimeoutException) {
                Toast.makeText(context, "网络连接响应超时", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("接口", "onError: " + throwable.toString());
            }
            dismissLoading();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            callback.onCancelled(e);
            dismissLoading();
        }
    }

    /**
     * Returns null if the trust-manager algorithm or TLS is unavailable. If init throws, it
     * returns the context without initialising it.
     */
    public static SSLContext createSslContext() {
        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // 使用系统默认信任的证书
            trustManagerFactory.init((KeyStore) null);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Only selects the branch in sendRequest. Update and AZT behave the same: a POST of the raw
     * body whose response is not decoded.
     */
    public enum HttpMode{
        //什么都不做，只是代表一种状态
        Get,
        Post,
        Update,
        Multi,//文件请求
        AZT
    }

}
