/*
 * Hosts a bridged WebView page and carries out the native work that page asks for: scanning QR
 * codes, choosing files, face-verification recording, runtime permissions, opening files and
 * app-store updates. onCreate configures the WebView, registers the "JSToNative" handler, picks
 * the server environment from a saved preference and loads CommonUtil.url. For scan-to-sign,
 * showSignWaitDialog starts pollRunnable, which repeats every 5 s while the wait dialog is
 * showing. The poll either fetches signing data and posts message 1001 to ActivityMessageHandler,
 * or calls sealDocument. Outcomes come back through showResultMessage as codes 0, 22 or 33, which
 * stop polling and report the code and text to the page. onActivityResult and
 * onRequestPermissionsResult pick the follow-up step from request codes that other methods here
 * also use.
 */
package com.fenmevo.yxd.activity.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.ToastTool;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.LocalFileSignActivity;
import com.fenmevo.yxd.activity.lifecycle.AztViewModel;
import com.fenmevo.yxd.activity.setting.PdfActivity;
import com.fenmevo.yxd.bean.BaseBean;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bridge.HandlerCallBack;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.bridge.callback.FileCallback;
import com.fenmevo.yxd.bridge.callback.ScanCallback;
import com.fenmevo.yxd.bridge.callback.ViewFile;
import com.fenmevo.yxd.manage.SignManager;
import com.fenmevo.yxd.tools.HttpSender;
import com.bigkoo.alertview.AlertView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import app.listener.FaceVerifyHelper;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import app.helper.ActivityActionRunnable;
import app.helper.DownloadUtils;
import app.helper.SignatureHelper;
import app.helper.StringUtils;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.picker.PopupDismissListener;
import app.bridge.dispatch.CameraPermissionCallback;
import app.bridge.dispatch.DialogDismissListener;
import app.bridge.dispatch.CameraPermissionCallback2;
import app.bridge.dispatch.ExitConfirmListener;
import app.bridge.dispatch.FileManagerPermissionCallback;
import app.bridge.dispatch.JsBridgeHandler;
import app.bridge.dispatch.OpenAppSettingsListener;
import app.bridge.dispatch.ScanTokenCallback;
import app.bridge.dispatch.SignResultCallback;

import app.log.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import rx.functions.Action1;

import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    public static final int defaultFlag = 0;
    public WebChromeEventHandler chromeClient;
    /**
     * Time of the last back press at the top of the page history; starting at 0 makes the first
     * such press always count as "too long ago" and only show the toast.
     */
    public Long lastBackPressTime = Long.valueOf(0L);
    public boolean pageReady = true;
    public ProgressBar progressBar;
    /**
     * Single-Uri chooser callback stored by the three-argument openFileChooser;
     * enterFaceVerify(true) hands it to FaceVerifyHelper when acceptType is "video/webank".
     */
    public ValueCallback<Uri> singleFileCallback;
    /**
     * Holds the same callback as filePathCallback from onShowFileChooser; it is the one
     * enterFaceVerify(false) gives to FaceVerifyHelper as its multi-Uri callback.
     */
    public ValueCallback<Uri[]> filePathCallbackLegacy;
    /**
     * Pending multi-Uri chooser callback; the album branch of onActivityResult answers it and then
     * clears it, and onResume answers it with null in one case.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Accept type from the three-argument openFileChooser; only the value "video/webank" lets the
     * single-Uri recording path start.
     */
    public String acceptType;
    public AlertDialog secondDialog;
    public AlertDialog alertDialog;
    public AlertView alertView;
    /**
     * Passed to enterFaceVerify as isLegacy: true chooses the single-Uri/acceptType path, false
     * chooses the multi-Uri/page-URL path.
     */
    public boolean cameraPermissionPending;
    public AlertDialog permissionDialog;
    /**
     * Wait dialog built by showSignWaitDialog; pollRunnable reads isShowing() on it without a null
     * check, so it must exist before the first poll runs, and once it is hidden the polling loop
     * ends.
     */
    public AlertDialog loadingDialog;
    public PopupDismissListener popupManager;
    /**
     * Algorithm name resolved by sealDocument from the certificate info; case 1002 uses "RSA" to
     * choose hash type 3 instead of 4.
     */
    public String algorithm;
    /**
     * "HASH256" for RSA certificates, "HASHSM3" otherwise; sent as "arithmetic" for seal types
     * other than 3, and cleared when a result code 0, 22 or 33 is handled.
     */
    public String hashAlgorithm;
    public MobileInfoBean mobileInfo;
    /**
     * Selects the pollRunnable action: 1 polls the server for scan-sign data, 2 calls
     * sealDocument(2, ""), and any other value only reschedules the poll.
     */
    public int signType;
    /**
     * Uuid sent in every getScanQRSignData poll to identify the scan session.
     */
    public String scanUuid;
    public AztViewModel viewModel;
    /**
     * Runtime permissions checked by onCamera before the document photo flow continues.
     */
    public String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Main-thread handler used both for the 5 s poll and for the numbered result messages that
     * showResultMessage queues.
     */
    public ActivityMessageHandler handler;
    /**
     * Time of the last QR scanner launch; scanQrCode ignores calls made less than 300 ms after it.
     */
    public long lastScanTime = 0;
    /**
     * Used as both preference key and value; scanQrCode and viewFile store it, and permissionTagB
     * is stored the same way by openLocalFileSign.
     */
    public String permissionTag = "permisss";
    public String permissionTagB = "permisss1";//本地文件签署
    /**
     * Request code for the QR CaptureActivity; onActivityResult acts on it only with RESULT_OK.
     */
    public int scanRequestCode = 1212;
    /**
     * Request code of the album picker; onActivityResult answers filePathCallback with the first
     * selected path.
     */
    public int albumRequestCode = 1213;
    /**
     * When true, pollRunnable returns at once without rescheduling itself.
     */
    public boolean destroyed = false;
    /**
     * One polling step of the scan-to-sign flow, reposted to the handler 5 s after each run until
     * a stop condition holds or destroyData removes it.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logVerbose("===========Run=========");
            // Both early returns skip the reschedule at the end, so they stop the loop for good,
            // not just this tick.
            if (destroyed) {
                return;
            }
            if (isFinishing() || !loadingDialog.isShowing()) {
                return;
            }
            AppUtils.logVerbose("===========run ScanSignType==========:" + signType);
            // Builds {"method":"getScanQRSignData","req":{"uuid":…, "receiverid":"pc"}}; the reply
            // handled in case 1001 sends back with receiverid "mobile".
            if (signType == 1) {
                JSONObject request = new JSONObject();
                JSONObject obj = new JSONObject();
                try {
                    request.put("method", "getScanQRSignData");
                    obj.put("uuid", scanUuid);
                    obj.put("receiverid", "pc");
                    request.put("req", obj);
                    // SignatureHelper keeps its listener, dialog and progress flag in static
                    // fields, so these must be set before RequestTask runs, and each poll replaces
                    // the previous poll's listener.
                    SignatureHelper.showProgress = false;
                    String url = BaseData.BASE_URL;
                    String requestData = request.toString();
                    SignatureHelper.listener = new SignatureHelper.ResultListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                JSONObject resJson = null;
                                try {
                                    // The reply body is Base64 text of UTF-8 JSON; only status
                                    // "0000" moves on to case 1001, and any other status is
                                    // dropped while polling continues.
                                    resJson = new JSONObject(Xmlread.getFromBASE64StringUtf(result));
                                    AppUtils.logVerbose("=====runnable response:" + resJson.toString());
                                    if (resJson.getString("status").equals("0000")) {
                                        // Message 1001 carries the raw "data" string; the handler
                                        // parses and signs it on the main thread.
                                        Message msg = new Message();
                                        msg.what = 1001;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("data", resJson.getString("data"));
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    showResultMessage(22, "getSSLRequest JSONException:" + e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                // A failed request only shows its text as a toast; the reschedule
                                // below still runs, so the next poll retries.
                                AppUtils.showCenterToast(WebViewActivity.this, result);
                            }
                        }
                    };
                    // A fresh loading dialog is created for every poll and handed to
                    // SignatureHelper through its static field.
                    SignatureHelper.loadingDialog = new Dialog(WebViewActivity.this, R.style.loading_dialog);
                    AppUtils.showLoadingDialog(WebViewActivity.this, SignatureHelper.loadingDialog);
                    // RequestTask receives {url, body}, where the body is the request JSON passed
                    // through Xmlread's Base64 encoding.
                    new SignatureHelper.RequestTask().execute(new String[]{url, Xmlread.getFromBASE64ByteEncode(requestData)});
                } catch (JSONException e) {
                    e.printStackTrace();
                    showResultMessage(22, "getSSLRequest JSONException:" + e.getMessage());
                }
            } else if (signType == 2) {
                // Type 2 seals straight away with an empty signature; sealDocument first resolves
                // the certificate algorithm.
                sealDocument(2, "");
            }
            // Reschedules on every path that gets this far, success or failure; a wait dialog
            // shown at t=0 polls at 5 s, 10 s, 15 s … until it is dismissed.
            handler.postDelayed(pollRunnable, 5000);
        }
    };

    /**
     * Only consulted by onResume, where it must be true before a pending chooser callback is
     * answered with null.
     */
    public boolean waitingForResult = false;
    /**
     * Set when progress first reaches 100; nothing in this class sets it back, so the bundled
     * error page only replaces failures of the first main-frame load.
     */
    public boolean pageFinished = false;
    /**
     * True after the album picker returned a file, which stops onResume from answering the chooser
     * callback with null.
     */
    public boolean albumSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        AppUtils.logVerbose("=========onCreate=========");
        // The handler must exist before the ViewModel observer or any poll can post to it; it
        // holds the activity only weakly.
        handler = new ActivityMessageHandler(this);
        viewModel = ViewModelProviders.of(this).get(AztViewModel.class);
        // Observing with this activity as lifecycle owner ties delivery to its lifecycle;
        // ModelObserver calls onModelChanged on each change.
        viewModel.modelData.observe(this, new ModelObserver(this));
        // Resets the face-auth credentials to the mobile-certificate ones, the same reset
        // destroyData performs.
        setDefaultKey();
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.bridge_webview);
        // Bridge messages sent without a named handler go to a HandlerCallBack built with a null
        // argument.
        webView.setDefaultHandler(new HandlerCallBack(null));
        chromeClient = new WebChromeEventHandler();
        webView.setWebChromeClient(chromeClient);
        // BridgeWebViewEventClient passes this.webView to its super constructor, so webView has to
        // be assigned first.
        webView.setWebViewClient(new BridgeWebViewEventClient());
        // Remote WebView debugging is turned on only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //https 与http混合加载时使用：兼容模式，禁止混合脚本和框架
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // File URLs may not read other file URLs or any other origin, even though general file
        // access is on.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//android 是否允许support js open new window
        webView.getSettings().getUserAgentString();
        AppUtils.logVerbose(webView.getSettings().getUserAgentString());
        Logger.log("registerHandler");
        //js==》Android
        AppUtils.logVerbose("=================registerHandler================");
        // Every call the page makes to "JSToNative" is dispatched to JsBridgeHandler, which
        // receives this activity.
        webView.registerHandler("JSToNative", new JsBridgeHandler(this));
        // The saved server address chooses the environment: an empty value leaves BaseData
        // unchanged, the two development addresses give 2, the test host gives 3, and any other
        // non-empty value gives 4.
        SharedPreferences ipSh = getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
        String ipConfig = ipSh.getString("ipConfig", "");
        AppUtils.logVerbose("================switchServer===============");
        if (!StringUtils.isStringEmpty(ipConfig)) {
            int environment = 4;
            if (ipConfig.contains("203.0.113.10:8580") || ipConfig.contains("192.168.7.168:8080")) {
                environment = 2;
            } else if (ipConfig.contains("test-server.example")) {
                environment = 3;
            } else if (ipConfig.contains("prod-server.example")) {
                environment = 4;
            }
            BaseData.setEnvironment(environment);
        }
        AppUtils.logVerbose("url:" + CommonUtil.url);
        //加载url
        Logger.log("url:" + CommonUtil.url);
        webView.loadUrl(CommonUtil.url);
        JsToBean jsToBean = new JsToBean();
        jsToBean.setCallback("appInitInfo");
    }

    /**
     * WebViewClient that keeps the JsBridge message handling of BridgeWebViewClient and adds
     * custom-scheme, dialer and error handling.
     */
    public class BridgeWebViewEventClient extends BridgeWebViewClient {

        public BridgeWebViewEventClient() {
            super(WebViewActivity.this.webView);
        }

        /**
         * The request-based overload adds nothing of its own and goes straight to the bridge
         * client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("Attempting to load URL: " + url);

            try {
                if (url.startsWith("wdgz://")) {
                    Intent relaunchIntent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    relaunchIntent.putExtra("url", "http://test-server.example:50046/app/#/pages/login/login");
                    WebViewActivity.this.startActivity(relaunchIntent);
                    // The fade pair is applied right after startActivity so that it affects this
                    // switch.
                    WebViewActivity.this.overridePendingTransition(R.anim.fade_in_center, android.R.anim.fade_out);
                    WebViewActivity.this.finish();
                    return true;
                }
                // 处理拨号事件
                if (url.startsWith("tel:")) {
                    Uri phone = Uri.parse(url);
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, phone);
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WebViewActivity.this.startActivity(dialIntent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppUtils.logVerbose("onPageStarted:" + url);
            Logger.log("onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // 获取返回的状态码。
            int errorCode = errorResponse.getStatusCode();
            AppUtils.logVerbose("===onReceivedError TO ===：" + errorCode);
            Logger.log("===onReceivedError TO ===：" + errorCode);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures before the first full load are replaced; failed
            // subresources and failures after pageFinished leave the page as it is.
            if (request.isForMainFrame() && !pageFinished) {
                // 从assets中读取错误页面
                try (InputStream ins = getAssets().open("main/requestError.html");
                     BufferedReader reader = new BufferedReader(new InputStreamReader(ins))) {
                    StringBuilder text = new StringBuilder();
                    for (String line; (line = reader.readLine()) != null; ) {
                        text.append(line).append("\n");
                    }
                    // The asset base URL lets relative links in the error page resolve inside the
                    // assets "main" folder.
                    webView.loadDataWithBaseURL("file:///android_asset/main/", text.toString(), "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so a page with a certificate problem is never
            // shown.
            handler.cancel();
        }
    }

    /**
     * WebChromeClient that grants camera/microphone requests from the page, feeds the progress bar
     * and routes file-chooser requests to permission checks or face-verification recording.
     */
    public class WebChromeEventHandler extends WebChromeClient {
        /**
         * Last permission request from the page; kept so it can be granted after the runtime
         * permissions arrive, and its origin steers the file-chooser routing.
         */
        public PermissionRequest permissionRequest;

        public WebChromeEventHandler() {
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            this.permissionRequest = request;
            AppUtils.logVerbose("===========onPermissionRequest " + permissionRequest.getOrigin().toString());
            // The web request is granted only after all four runtime permissions are held; if they
            // are refused, the request is left unanswered and a toast explains why.
            checkPermissions(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        enterTrtcFaceVerify();
                    } else {
                        AppUtils.showToast(WebViewActivity.this, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                    }
                }
            }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        /**
         * Grants every resource the stored web request asked for; it runs from the
         * runtime-permission callback and again from the request-code-12 paths in onActivityResult
         * and onRequestPermissionsResult.
         */
        public void enterTrtcFaceVerify() {
            AppUtils.logVerbose("enterTrtcFaceVerify");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (permissionRequest != null && permissionRequest.getOrigin() != null) {
                    AppUtils.logVerbose("enterTrtcFaceVerify getOrigin()!=null");
                    if (permissionRequest != null) {
                        permissionRequest.grant(permissionRequest.getResources());//同意请求
                        permissionRequest.getOrigin();
                    } else {
                        AppUtils.logVerbose("enterTrtcFaceVerify request==null");
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden and pageFinished is latched; any other value shows the bar
            // at that percentage.
            if (newProgress == 100) {
                pageFinished = true;
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Keeps the callback, then routes by the origin of the last web permission request: the
         * face-verification host goes to requestCameraAndSomePermissions, a second vendor host
         * gets no action at all, and everything else goes through the camera permission check.
         * Returning true tells WebView a callback will answer.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            AppUtils.logVerbose("-------WebViewActivity 、 onShowFileChooser-------");
            WebViewActivity.this.filePathCallback = filePathCallback;
            // The same callback lands in both fields: the face-verification recording uses the
            // legacy field, while the album result and onResume answer filePathCallback.
            WebViewActivity.this.filePathCallbackLegacy = filePathCallback;
            WebViewActivity.this.fileChooserParams = fileChooserParams;
            Uri uri = null;
            if (permissionRequest != null) {
                uri = permissionRequest.getOrigin();
            }
            if (permissionRequest != null && uri != null && uri.toString().contains("https://kyc.qcloud.com")) {
                requestCameraAndSomePermissions();
            } else if (permissionRequest == null || uri == null || !uri.toString().contains("megvii.com")) {
                albumSelected = false;
                checkPermissions(new CameraPermissionCallback(WebViewActivity.this), Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return true;
        }

        // For Android  > 4.1.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            AppUtils.logVerbose("WebViewActivity openFileChooser-------");
            singleFileCallback = uploadMsg;
            WebViewActivity.this.acceptType = acceptType;
            if (permissionRequest != null && permissionRequest.getOrigin() != null && permissionRequest.getOrigin().toString().contains("https://kyc.qcloud.com")) {
                requestCameraAndSomePermissions();
            } else {
                albumSelected = false;
                checkPermissions(new CameraPermissionCallback(WebViewActivity.this), Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        /**
         * With no field of this name in the inner class, the raw callback goes into the activity's
         * filePathCallback; no chooser or permission check starts here.
         */
        public void openFileChooser(ValueCallback uploadFile, String acceptType) {
            filePathCallback = uploadFile;
            albumSelected = false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Every JavaScript confirm() is accepted at once without showing a dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Starts face-verification video recording and returns true only when the selected callback
     * could be handed over. True means the single-Uri path and needs acceptType "video/webank";
     * false means the multi-Uri path and needs the current page URL to start with the
     * face-verification host. The recording result comes back in onActivityResult's
     * request-code-17 branch.
     */
    public boolean enterFaceVerify(boolean isLegacy) {
        AppUtils.logVerbose("enterOldFaceVerify");
        if (isLegacy) {
            FaceVerifyHelper helper = FaceVerifyHelper.getInstance();
            boolean handled;
            if ("video/webank".equals(acceptType)) {
                helper.singleCallback = singleFileCallback;
                helper.startRecordVideo(this);
                handled = true;
            } else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        } else {
            FaceVerifyHelper helper = FaceVerifyHelper.getInstance();
            Log.d("faceVerify", "recordVideoForApi21 url=" + webView.getUrl());
            boolean handled;
            if (webView.getUrl().startsWith("https://kyc.qcloud.com")) {
                helper.multiCallback = filePathCallbackLegacy;
                helper.startRecordVideo(this);
                handled = true;
            } else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static nested handler holding the activity through a WeakReference, so queued polls and
     * results do not keep a finished activity alive; messages arriving after it is collected are
     * ignored.
     */
    public static class ActivityMessageHandler extends Handler {
        public WeakReference<WebViewActivity> activityRef;

        public ActivityMessageHandler(WebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final WebViewActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Case 1001 decodes the polled data's Base64 "sign_data" JSON. "cancel" ends
                    // with code 33; otherwise hashType maps sha1→2, sha256→3, sm3→4, and any other
                    // value stays 0 and is passed through unchanged.
                    case 1001: {
                        AppUtils.logVerbose("===============================1001============================");
                        String data = msg.getData().getString("data");
                        try {
                            JSONObject json = new JSONObject(data);
                            String signData = json.getString("sign_data");
                            json = new JSONObject(Xmlread.getFromBASE64StringUtf(signData));
                            if (json.getString("operate").equals("cancel")) {
                                activity.showResultMessage(33, "扫码签章取消");
                                return;
                            }
                            String hashType = json.getString("hashType");
                            int type = 0;
                            if (hashType.equals("sha1")) {
                                type = 2;
                            } else if (hashType.equals("sm3")) {
                                type = 4;
                            } else if (hashType.equals("sha256")) {
                                type = 3;
                            }
                            String real_key = DataCache.getCertKey();
                            AppUtils.logVerbose(" 1001 key:" + real_key);
                            // The digest is signed with the cached certificate key and checked; a
                            // successful check gives the PKCS#7 value used below.
                            AppUtils.signHashAndVerify(activity, json.getString("digestData"), real_key, type, new SignManager.SignAsynCollBck() {
                                @Override
                                public void onResult(String p7) {
                                    // Builds the saveScanQRSignData reply: uuid and user come from
                                    // the cached scan bean, and the inner object carrying the p7
                                    // value (itself wrapped as {"p7Data":…}) is Base64-encoded
                                    // into sign_data.
                                    JSONObject json = new JSONObject();
                                    JSONObject signJson = new JSONObject();
                                    JSONObject obj = new JSONObject();
                                    JSONObject p7Obj = new JSONObject();
                                    ParamObj defaultParamObj = DataCache.getScanBean();

                                    try {
                                        json.put("method", "saveScanQRSignData");
                                        signJson.put("uuid", defaultParamObj.getCodeUuid());
                                        signJson.put("receiverid", "mobile");
                                        obj.put("operate", "sign");
                                        obj.put("userId", defaultParamObj.getUserId());
                                        obj.put("version", "1.0");
                                        p7Obj.put("p7Data", p7);
                                        obj.put("signData", p7Obj.toString());
                                        obj.put("algorithm", SDKMobileSSLData.signCertInfo.getAlgorithm());
                                        signJson.put("sign_data", Xmlread.getFromBASE64ByteEncode(obj.toString()));
                                        json.put("req", signJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The whole envelope is Base64-encoded and posted;
                                    // ScanTokenCallback handles the server's answer.
                                    new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(json.toString()), activity, new ScanTokenCallback(activity)).sendRequest(HttpSender.HttpMode.Post);
                                }

                                @Override
                                public void onSignError(String msg) {
                                    activity.showResultMessage(22, "验证签名失败:" + msg);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.showResultMessage(22, "1001 JSONException:" + e.getMessage());
                        }
                        break;
                    }
                    // Case 1002 closes the wait dialog and, given certificate info, signs the
                    // supplied hash with type 4 by default or 3 when algorithm is "RSA"; an empty
                    // algorithm keeps 4. On success it seals with type 3 and the signature.
                    case 1002: {
                        AppUtils.logVerbose("===============================1002============================");
                        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                        if (SDKMobileSSLData.signCertInfo == null) {
                            //验证失败提示
                            ToastTool.showToast(activity, "SDKMobileSSLData.signCertInfo null");
                            return;
                        }
                        String data = msg.getData().getString("data");
                        int mobileHash = 4;
                        if (!StringUtils.isStringEmpty(activity.algorithm)) {
                            if (activity.algorithm.equals("RSA")) {
                                mobileHash = 3;
                            }
                        }
                        AppUtils.logVerbose("==========algorithm:" + activity.algorithm + " data:" + data + " mobileHash:" + mobileHash);
                        AppUtils.signHashAndVerify(activity, data, DataCache.getCertKey(), mobileHash, new SignManager.SignAsynCollBck() {
                            @Override
                            public void onResult(String mobileSign) {
                                AppUtils.logVerbose("============验证成功：开始提交签名值===========");
                                activity.sealDocument(3, mobileSign);
                            }

                            @Override
                            public void onSignError(String msg) {
                                activity.showResultMessage(22, "验证签名失败:" + msg);
                            }
                        });
                        break;
                    }
                    // Code 2 only stops polling and resets credentials; the page is not told.
                    case 2:
                        AppUtils.logVerbose("=======================================================exit====================================================");
                        WebViewActivity.destroyData(activity);
                        break;
                    // Final outcome codes: the code and its text are passed to the page through a
                    // ScanCallback built from the scan bean's type, after hashAlgorithm is cleared
                    // and polling is stopped.
                    case 0:
                    case 22:
                    case 33:
                        activity.hashAlgorithm = "";
                        WebViewActivity.destroyData(activity);
                        String msgContent = msg.obj.toString();
                        AppUtils.logVerbose("========msg.what======:" + msg.what + " msg:" + msgContent);
                        activity.sendMessageToWeb(msg.what, msgContent, new ScanCallback(DataCache.getScanBean().getType()));
                        break;
                }
            }
        }
    }

    /**
     * Queues a result at the front of the handler queue so it is handled before any waiting poll;
     * the text travels in msg.obj, which cases 0, 22 and 33 read. This class uses 22 for errors
     * and 33 for a cancelled scan.
     */
    public void showResultMessage(int what, String msg) {
        Message errorMsg = handler.obtainMessage();
        errorMsg.what = what;
        errorMsg.obj = msg;
        handler.sendMessageAtFrontOfQueue(errorMsg);
    }

    /**
     * Static reset used by the result cases: restores the default credentials, removes any pending
     * poll and closes the wait dialog if it is showing. Repeated calls do no further harm.
     */
    public static void destroyData(WebViewActivity activity) {
        AppUtils.logVerbose("=====destoryData=====");
        activity.setDefaultKey();
        if (activity.pollRunnable != null) {
            activity.handler.removeCallbacks(activity.pollRunnable);
        }
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    /**
     * Copies the mobile-certificate account and password into the face-auth slots in BaseData.
     */
    public final void setDefaultKey() {
        AppUtils.logVerbose("===================================setDefKey==================================");
        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
        BaseData.faceAuthPwd = BaseData.mobileCertPwd;
    }

    /**
     * Both arguments are trimmed, so neither may be null; only the account is logged.
     */
    public final void setFaceAuthAccount(String faceAuthAccount, String faceAuthPwd) {
        BaseData.faceAuthAccount = faceAuthAccount.trim();
        BaseData.faceAuthPwd = faceAuthPwd.trim();
        AppUtils.logVerbose("faceAuthAccount:" + BaseData.faceAuthAccount);
        AppUtils.logVerbose("faceAuthPwd set");

    }

    /**
     * show() runs before setContentView so the dialog's own layout is already in place when the
     * custom one replaces it; the first poll runs 5 s later and keeps going while this dialog is
     * visible.
     */
    public void showSignWaitDialog() {
        AppUtils.logVerbose("===================getUpdateHash======================");
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
        loadingDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new ExitConfirmListener(this));
        handler.postDelayed(pollRunnable, 5000);
    }

    /**
     * Debounces launches: calls at 1000 ms and 1200 ms start the scanner once, since 200 < 300,
     * while a call at 1300 ms starts it again. The preference is saved even for ignored calls.
     */
    public void scanQrCode() {
        dismissPopup();
        AppUtils.savePreference(this, permissionTag, permissionTag);
        long curTime = System.currentTimeMillis();
        if (curTime - lastScanTime >= 300) {
            lastScanTime = curTime;
            Intent intent = new Intent(WebViewActivity.this, CaptureActivity.class);
            intent.putExtra("com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME", R.style.XQRCodeTheme);
            startActivityForResult(intent, scanRequestCode);
        }
    }


    /**
     * For logged-in users, a VIEW intent's data or a SEND intent's stream Uri is turned into a
     * local file and opened for signing in mode 4; a failed conversion opens nothing, and
     * logged-out users only get a toast.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppUtils.logVerbose("onNewIntent..........");
        AppUtils.logVerbose("BaseData.isLogin：" + BaseData.isLogin);
        if (intent != null) {
            if (BaseData.isLogin) {
                File file = null;
                Uri uri;
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    uri = intent.getData();
                } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                } else {
                    uri = null;
                }
                if (uri != null) {
                    try {
                        file = AppUtils.getFileFromUri(this, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (file != null) {
                    AppUtils.openPdfForSign(this, file.getAbsolutePath(), null, null, null, 4, null, false);
                }
            } else {
                AppUtils.showCenterToast(this, "请先登录");
            }
        }

    }

    /**
     * The callback and method names are cached in DataCache before the permission check so that
     * the later photo result can be sent to "documentPhotoCallback".
     */
    public void onCamera(View view) {
        JsToBean jsToBean = new JsToBean();
        jsToBean.setCallback("documentPhotoCallback");
        jsToBean.setMethods("documentPhoto");
        DataCache.setJsBean(jsToBean);
        checkPermissions(new CameraPermissionCallback2(this), cameraPermissions);
    }


    /**
     * The preference is saved before the popup is closed and LocalFileSignActivity starts in
     * non-admin mode.
     */
    public final void openLocalFileSign() {

        AppUtils.savePreference(this, permissionTagB, permissionTagB);
        dismissPopup();
        Intent localSign = new Intent();
        localSign.setClass(this, LocalFileSignActivity.class);
        localSign.putExtra("isAdmin", false);
        startActivity(localSign);
    }

    /**
     * Cookies, cache, history, form data and web storage are cleared before destroy(), which has
     * to come last because the earlier calls use the view. Any exception is swallowed so
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        AppUtils.logVerbose("=========onDestroy=========");
        WebView webView = this.webView;
        if (webView != null) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookie();
                cookieManager.flush();
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                WebStorage.getInstance().deleteAllData();
                AppUtils.logVerbose("=========Webview CearCache=========");
                webView.destroy();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        super.onDestroy();
    }

    /**
     * Opens the app's store page in the installed market app, or downloads the APK from the cached
     * update URL when no market is found. The lock serializes this with other code locking
     * DownloadUtils.class. Afterwards the page always gets a callback with succeed=false and a
     * "jumping to market" message.
     */
    public void jumpToAppMarket() {
        String url = DataCache.getParamObj().getUpdateUrl();
        synchronized (DownloadUtils.class) {
            try {
                String marketPackage = AppUtils.getMarketPackage();
                AppUtils.logVerbose("=====当前应用商店====:" + marketPackage);
                if (!StringUtils.isStringEmpty(marketPackage)) {
                    runOnUiThread(new ActivityActionRunnable(this, "即将跳转到应用商店..."));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.fenmevo.yxd"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(marketPackage);
                    startActivity(intent);
                } else {
                    DownloadUtils.downloadApk(this, url);
                }
            } catch (Exception e) {
                runOnUiThread(new ActivityActionRunnable(this, "您的手机还没有安装任何安装安装应用市场"));
                e.printStackTrace();
            }
        }

        BaseBean resJson = new BaseBean();
        JsToBean jsToBean = new JsToBean();
        jsToBean.setCallback(DataCache.getJsBean().getCallback());
        jsToBean.setSuceed(false);
        jsToBean.setMessage("正在跳转应用市场...");
        // If building the JSON fails, the empty string is what gets posted to the bridge.
        String callback = "";
        try {
            callback = AppUtils.buildCallbackJson(1, jsToBean.getCallback(), jsToBean.getMessage(), resJson);
            AppUtils.logVerbose("send:" + callback);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logVerbose("resCallBack Exception:" + e.getMessage());
        }
        postBridgeEvent(callback);
    }

    /**
     * Needs camera, microphone and storage. If any is missing, API 23+ asks for all three with
     * code 11 (both rationale branches make the same request) and older versions show the settings
     * dialog. If all are held, recording starts right away.
     */
    public void requestCameraAndSomePermissions() {
        AppUtils.logVerbose("requestCameraAndSomePermissionsNew");
        boolean isLegacy = cameraPermissionPending;
        if (checkPermission2(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkPermission2(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || checkPermission2(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logVerbose("checkSelfPermissionNew false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (showRequestPermission) {
                    AppUtils.logVerbose("shouldShowRequestPermissionRationale true");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            11);
                } else {
                    AppUtils.logVerbose("shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            11);
                }
            } else {
                showPermissionDialog(11);
            }
        } else {
            enterFaceVerify(isLegacy);
        }
    }

    /**
     * Runs on the UI thread so it can be called from any thread; it does nothing when no popup is
     * showing.
     */
    public final void dismissPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupManager != null && popupManager.popupWindow != null && popupManager.popupWindow.isShowing()) {
                    popupManager.popupWindow.dismiss();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logVerbose("onActivityResult:resultCode:" + resultCode + " requestCode:" + requestCode);
        // Only a successful scan is handled; result_type 1 carries the decoded text and 2 means
        // the code could not be read.
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_data");
                        AppUtils.logVerbose("handleScanResult:" + result);
                        if (result != null) {
                            result.length();
                        }
                        // Defaults to type "1" when no ParamObj is cached; the text then goes to
                        // the page through a ScanCallback.
                        String type = "1";
                        if (DataCache.getParamObj() != null) {
                            type = DataCache.getParamObj().getType();
                        }
                        callBridge(new ScanCallback(type, result));
                    } else if (bundle.getInt("result_type") == 2) {
                        AppUtils.showCenterToast(this, "解析二维码失败");
                    }
                }
            }

        } else if (requestCode == 17) {
            AppUtils.logVerbose("onActivityResult recordVideo");
            FaceVerifyHelper helper = FaceVerifyHelper.getInstance();
            boolean handled;
            if (requestCode == 17) {
                if (helper.singleCallback != null || helper.multiCallback != null) {
                    Uri result;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.getData();
                    } else {
                        result = null;
                    }
                    Uri[] results = result == null ? null : new Uri[]{result};
                    ValueCallback<Uri[]> multiCallback = helper.multiCallback;
                    if (multiCallback != null) {
                        multiCallback.onReceiveValue(results);
                        helper.multiCallback = null;
                    } else {
                        helper.singleCallback.onReceiveValue(result);
                        helper.singleCallback = null;
                    }
                }
                handled = true;
            } else {
                handled = false;
            }
            if (handled) {
                return;
            }
        } else if (requestCode == 12) {
            AppUtils.logVerbose("onActivityResult camera");
            //根据摄像头权限作回调给trtc SDK
            AppUtils.logVerbose("requestCameraPermission");
            if (checkPermission2(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AppUtils.logVerbose("checkSelfPermission false");
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        AppUtils.logVerbose("shouldShowRequestPermissionRationale true");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 12);
                    } else {
                        AppUtils.logVerbose("shouldShowRequestPermissionRationale false");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 12);
                    }

                } else {
                    showPermissionDialog(12);
                }
            } else {
                AppUtils.logVerbose("checkSelfPermission true");
                chromeClient.enterTrtcFaceVerify();
            }
        } else if (requestCode == 11) {
            AppUtils.logVerbose("onActivityResult cameraAndSome");
            requestCameraAndSomePermissions();

        } else if (resultCode == Activity.RESULT_OK && requestCode == albumRequestCode) {
            AppUtils.logVerbose("onActivityResult for CreatePdfFragment.REQUEST_CODE_ALBUM");
            Uri imgUri = null;
            List<String> selectionResult = data.getStringArrayListExtra("extra_result_selection_path");
            if (selectionResult != null && selectionResult.size() > 0) {
                File file = new File(selectionResult.get(0));
                imgUri = Uri.fromFile(file);
                albumSelected = true;
                filePathCallback.onReceiveValue(new Uri[]{
                        imgUri
                });
            } else {
                albumSelected = false;
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;

            return;
        } else if (requestCode == 1111) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            } else {
                if (Environment.isExternalStorageManager()) {
                    return;
                } else {
                    showPermissionRequiredDialog();
                }
            }
        } else if (requestCode == 4444) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            } else {
                if (Environment.isExternalStorageManager()) {
                    scanQrCode();
                    return;
                } else {
                    showPermissionRequiredDialog();
                }
            }
        } else if (requestCode == 3333) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            } else {
                if (Environment.isExternalStorageManager()) {
                    viewFile();
                    return;
                } else {
                    showPermissionRequiredDialog();
                }
            }
        }
        // 请求个人文件管理的时候，如果申请到了权限就进入本地文件签署页面
        else if (requestCode == 2222) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            } else {
                if (Environment.isExternalStorageManager()) {
                    // The current ParamObj is copied as the local-signature bean before the
                    // activity that uses it starts.
                    DataCache.setLocalSignatureBean(DataCache.getParamObj());
                    openLocalFileSign();
                    return;
                } else {
                    showPermissionRequiredDialog();
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
                File file = new File(fileInfo.getFileLocalPath());
                String bytesToBase64Str = AppUtils.encodeBase64(AppUtils.readFileBytes(fileInfo.getFileLocalPath()));
                callBridge(new FileCallback(file.getName(), file.getName().substring(file.getName().indexOf(".") + 1), bytesToBase64Str));
            }
        }
    }

    /**
     * Returns a PackageManager grant constant; API 23+ asks the runtime permission state, while
     * older versions only report whether the package declares the permission.
     */
    public final int checkPermission2(String permission) {
        int grantResult;
        if (Build.VERSION.SDK_INT >= 23) {
            grantResult = ContextCompat.checkSelfPermission(this, permission);
            AppUtils.logVerbose("checkSdkPermission >=23 " + grantResult + " permission=" + permission);
        } else {
            grantResult = getPackageManager().checkPermission(permission, getPackageName());
            AppUtils.logVerbose("checkSdkPermission <23 =" + grantResult + " permission=" + permission);
        }
        return grantResult;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logVerbose("onRequestPermissionsResult");
        // Indexes 0, 1 and 2 follow the order requestCameraAndSomePermissions asks in: camera,
        // microphone, storage. The first denied one decides: with no rationale to show (don't ask
        // again) a toast and the settings dialog appear, otherwise only the refusal toast. An
        // empty result means the request was interrupted and is ignored.
        if (requestCode == 11) {
            if (grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        //相机、录音权限、存储权限都给了，可以进入
                        AppUtils.logVerbose("onRequestPermissionsResult all grant");
                        enterFaceVerify(cameraPermissionPending);
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // 权限已被拒绝（勾选不再提醒）
                        //提示打开存储权限
                        Toast.makeText(this, "请前往设置->应用->权限中打开存储权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                        AppUtils.logVerbose("onRequestPermissionsResult  sdcard shouldShowRequest false");
                        showPermissionDialog(11);
                    } else {
                        AppUtils.logVerbose("onRequestPermissionsResult  sdcard deny");
                        showPermissionDenied();
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) { //录制权限不给
                    // 权限已被拒绝（勾选不再提醒）
                    //提示打开录音权限
                    Toast.makeText(this, "请前往设置->应用->权限中打开录制权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                    showPermissionDialog(11);

                } else {
                    AppUtils.logVerbose("onRequestPermissionsResult  record deny");
                    showPermissionDenied();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                showPermissionDialog(11);
            } else {
                AppUtils.logVerbose("onRequestPermissionsResult  camera deny");
                showPermissionDenied();
            }

        } else if (requestCode == 12) {
            if (grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.logVerbose("onRequestPermissionsResult grant");
                chromeClient.enterTrtcFaceVerify();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AppUtils.logVerbose("onRequestPermissionsResult deny");
                showPermissionDialog(12);
            } else {
                AppUtils.logVerbose("拒绝权限并且之前没有点击不再提醒");

                showPermissionDenied();
            }
        }
    }

    /**
     * Hook called by ModelObserver on each model change; it currently does nothing.
     */
    public final void onModelChanged() {
    }

    public final void showPermissionDenied() {
        Toast.makeText(this, "用户拒绝了权限,退出刷脸", Toast.LENGTH_SHORT).show();

    }

    /**
     * Non-cancelable, so the user must either ask for the four permissions again through
     * RxPermissions (answered by FileManagerPermissionCallback) or open this app's system settings
     * page.
     */
    public final void showPermissionRequiredDialog() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("禁止权限将无法正常使用App，\n请打开权限！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RxPermissions.getInstance(WebViewActivity.this)
                                .request(Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new FileManagerPermissionCallback(WebViewActivity.this));
                    }
                }).setNegativeButton("去打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Activity activity = WebViewActivity.this;
                // 跳转到本应用的系统设置详情页
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        }).setCancelable(false).show();
    }

    /**
     * The request code goes to OpenAppSettingsListener; onActivityResult has branches for codes 11
     * and 12 that re-check permissions. Cancelling goes through DialogDismissListener.
     */
    public final void showPermissionDialog(final int request) {

        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("权限申请提示")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new OpenAppSettingsListener(this, request))
                .setNegativeButton("取消", new DialogDismissListener(this))
                .setCancelable(false)
                .show();
    }

    /**
     * Asynchronously reads the scan bean's certificate. On "0000" the bizData fields are split
     * apart, field 10 is turned into an algorithm name that is cached and used to pick the hash,
     * and scanIClouds sends the seal request; any other code reports the message as result 22.
     */
    public void sealDocument(final int type, final String mobileSign) {
        EasySignSafetyAPI.certInfo(DataCache.getScanBean().getCertData(), 0, new CertInfoResult() {
            @Override
            public void getResult(String responseCode, String responseMessage, String bizData) {
                if (responseCode.equals("0000")) {
                    // The regex is a character class of '|', so it splits at every single bar:
                    // "a|b|c|…" gives one element per field, and index 10 is the eleventh.
                    String[] benzData = bizData.split("[||||]");
                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(benzData[10]));
                    AppUtils.logVerbose("algorithm algorithm:" + algorithm);
                    DataCache.setScanSignCertInfo(algorithm);
                    if (!StringUtils.isStringEmpty(algorithm) && algorithm.equals("RSA")) {
                        hashAlgorithm = "HASH256";
                    } else {
                        hashAlgorithm = "HASHSM3";
                    }
                    scanIClouds(type, mobileSign);
                } else {
                    AppUtils.logVerbose("===========EasySignSafetyAPI.certInfo：" + responseMessage);
                    showResultMessage(22, responseMessage);
                }
            }
        });
    }

    /**
     * 调用签章系统接口
     */
    private void scanIClouds(int type, String mobileSign) {

        ParamObj paramObj = DataCache.getScanBean();
        String url = paramObj.getUrl();
        AppUtils.logVerbose("============================scanICloud============================:" + url);
        String custom_no = paramObj.getCodeUuid();
        String fileId = paramObj.getFileId();
        // Builds the mobile.seal request, with biz_content as a nested JSON string: type 1 adds
        // seal type and URL-encoded seal name, types 1 and 2 add the hash algorithm, and type 3
        // (from case 1002) carries only the signature.
        JSONObject data = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            data.put("charset", "UTF-8");
            data.put("method", "mobile.seal");
            data.put("app_id", custom_no);

            obj.put("file_id", fileId);
            obj.put("seal_data", paramObj.getSealData());
            obj.put("type", type);
            if (type != 3) {
                obj.put("arithmetic", hashAlgorithm);
            }
            if (type == 1) {
                obj.put("seal_type", paramObj.getSealType());
                obj.put("seal_name", URLEncoder.encode(paramObj.getSealName()));
            }
            obj.put("sign_data", mobileSign);
            data.put("biz_content", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSON error is reported, but the request below is still sent with whatever was
            // built.
            showResultMessage(22, "scanIClouds JSONException:" + e.getMessage());
        }
        AppUtils.logVerbose("============================type============================:" + type);
        // Sent as a multipart request; SignResultCallback gets the seal type so it can tell the
        // stages apart.
        new HttpSender(url, "", data.toString(), this, new SignResultCallback(this, type), Boolean.FALSE).sendRequest(HttpSender.HttpMode.Multi);
    }


    /**
     * First passes the file to the page through the bridge, then after 500 ms writes the cached
     * Base64 content into the public Downloads folder under its name and opens it in PdfActivity.
     * With no content, the existing file of that name is opened; a write error shows a toast and
     * stops.
     */
    public final void viewFile() {
        AppUtils.logVerbose("===========viewFile===========:" + DataCache.getParamObj().getFileName());
        callBridge(new ViewFile(DataCache.getParamObj().getFile(), DataCache.getParamObj().getFileName()));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File destFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!destFileDir.exists()) {
                    destFileDir.mkdirs();
                }
                File destFile = new File(destFileDir, DataCache.getParamObj().getFileName());
                // Names that resolve outside Downloads, such as "../x.pdf", are refused before
                // anything is written.
                if (!isInsideDirectory(destFileDir, destFile)) {
                    AppUtils.logVerbose("viewFile invalid file name:" + DataCache.getParamObj().getFileName());
                    return;
                }
                String file = DataCache.getParamObj().getFile();
                if (null != file) {
                    try (FileOutputStream fos = new FileOutputStream(destFile)) {
                        fos.write(Base64.decode(file, Base64.DEFAULT));
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showCenterToast(WebViewActivity.this, "文件保存失败");
                        return;
                    }
                }

                AppUtils.savePreference(WebViewActivity.this, permissionTag, permissionTag);
                AppUtils.logVerbose("file:" + destFile.getAbsolutePath());
                Uri uri = Uri.fromFile(destFile);
                Intent intent = new Intent(WebViewActivity.this, PdfActivity.class);
                intent.putExtra("title", DataCache.getParamObj().getFileName());
                intent.putExtra("filepath", uri.getPath());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * Compares canonical paths, with a trailing separator added to the base so that a sibling like
     * ".../Download2/a" does not match ".../Download/". If canonicalization fails, the answer is
     * false.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logVerbose("onResume");
        try {
            // A chooser still waiting after returning without an album pick gets null, so the page
            // is not left with an unanswered callback; exceptions are only logged.
            if (filePathCallback != null && !albumSelected && waitingForResult) {
                filePathCallback.onReceiveValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only at the first page does the exit check run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键
            webView.goBack(); // 后退
            return true; // 已处理
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exit needs two presses within 2000 ms: a press at t=0 shows the toast, one at t=1500
            // exits, and one at t=2500 would show the toast again. The time is updated on every
            // press at the first page.
            long costTime = System.currentTimeMillis() - lastBackPressTime;
            if (costTime >= 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            } else {
                super.onBackPressed();
                this.finish();
            }
            lastBackPressTime = System.currentTimeMillis();
        }
        return false;
    }
}
