/*
 * Shows a web page in a bridge-enabled WebView and moves data both ways between that page and
 * native code. onCreate wires things up in order: it finds the progress bar and WebView, installs
 * ChromeClient for progress and permission requests, and installs BridgeWebClient for load and
 * certificate errors. It then applies the WebSettings, registers a SealBridgeHandler under
 * "JSToNative" and finally loads CommonUtil.url1. Outgoing replies from sendMessage,
 * sendErrorMessage, sendToBridge and a returned file in onActivityResult are each wrapped in a
 * bean, passed to AppUtils.sendWithCallback and delivered to the page through postBridgeEvent.
 * onDestroy tears the WebView down, and onKeyDown routes Back through its history.
 */
package com.fenmevo.yxd.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.LocalFileSignActivity;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;
import com.fenmevo.yxd.bridge.HandlerCallBack;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.callback.FileCallback;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import app.bridge.dispatch.SealBridgeHandler;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.seal.util.StringCallback;
import app.util.AppUtils;

import java.io.File;

/**
 * Hosts the seal list page at CommonUtil.url1 in a BridgeWebView and answers the page's bridge
 * calls. Replies are addressed through the callback held in DataCache.getJsBean(), so they reach
 * whichever page call is stored there when the reply is sent.
 */
public class WebViewSealListActivity extends BaseActivity {
    /**
     * Assigned in onCreate before any client is attached; ChromeClient.onProgressChanged reads it
     * with no null check, so it must be set before loadUrl starts a page load.
     */
    public ProgressBar progressBar;
    public static final int DEFAULT_VALUE2 = 0;

    /**
     * Forwards the object unchanged to sendToBridge, so the reply goes out inside the bean cached
     * in DataCache.
     */
    @Override
    public <T> void callBridge(T t) {
        sendToBridge(t);
    }

    /**
     * Handles two request codes and ignores all others: code 2 carries a file that is read,
     * encoded and sent to the page, and code 1111 rechecks Environment.isExternalStorageManager()
     * before opening LocalFileSignActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so BaseActivity sees every result before this switch.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A result with no Intent stops here, before getSerializableExtra is called on it.
                if (data == null) {
                    return;
                }
                // The extra stored under key "fileInfo" is cast to FileInfo; its
                // getFileLocalPath() supplies both the File used for the name and the path whose
                // bytes are read below.
                FileInfo mExetrasInfo = (FileInfo) data.getSerializableExtra("fileInfo");
                File sendFile = new File(mExetrasInfo.getFileLocalPath());
                String name = sendFile.getName();
                // Drops everything up to and including the first dot: "report.v2.pdf" gives
                // "v2.pdf", and a name with no dot gives indexOf -1, so substring(0) keeps the
                // whole name.
                String showName = name.substring(name.indexOf(".") + 1);
                // All of the file's bytes are read and encoded before anything is sent, on the
                // main thread where onActivityResult runs.
                String base64 = AppUtils.encodeBase64(AppUtils.readFileBytes(mExetrasInfo.getFileLocalPath()));
                // Arguments are the full file name, the shortened name from above and the encoded
                // content, in that order.
                FileCallback fileCallback = new FileCallback(sendFile.getName(), showName, base64);
                sendToBridge(fileCallback);
                break;

            case 1111:
                // isExternalStorageManager exists only from API 30 (VERSION_CODES.R), so on older
                // versions this case does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        //跳转
                        Intent intent = new Intent();
                        intent.setClass(WebViewSealListActivity.this, LocalFileSignActivity.class);
                        // Opened from this screen, isAdmin is always false.
                        intent.putExtra("isAdmin", false);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast(WebViewSealListActivity.this, "存储权限获取失败");
                    }
                }
                break;
        }

    }

    /**
     * Inner, non-static class so it can reach the activity's progressBar; onCreate installs one
     * instance.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            //更新顶部进度条
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            AppUtils.logVerbose("==onPermissionRequest===");
            // Every resource the page asks for is granted at once, but only to an origin that
            // matches CommonUtil.url1 (the seal page). Any other origin is denied outright.
            if (isSealOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        /**
         * Compares scheme, host and effective port, ignoring case and path. A null origin or an
         * unset CommonUtil.url1 never matches.
         */
        private boolean isSealOrigin(Uri origin) {
            if (origin == null || CommonUtil.url1 == null) {
                return false;
            }
            // CommonUtil.url1 is parsed again on each call, so a change to it applies from the
            // next permission request.
            Uri base = Uri.parse(CommonUtil.url1);
            String scheme = origin.getScheme();
            String host = origin.getHost();
            // If CommonUtil.url1 has no scheme or host, equalsIgnoreCase(null) is false and nothing
            // matches.
            return scheme != null && host != null
                    && scheme.equalsIgnoreCase(base.getScheme())
                    && host.equalsIgnoreCase(base.getHost())
                    && effectivePort(origin) == effectivePort(base);
        }

        private int effectivePort(Uri uri) {
            int port = uri.getPort();
            if (port != -1) {
                return port;
            }
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                return 443;
            }
            if ("http".equalsIgnoreCase(uri.getScheme())) {
                return 80;
            }
            return -1;
        }
    }

    /**
     * Order matters: webView must be assigned before new BridgeWebClient(), whose constructor
     * hands webView to its superclass, and registerHandler comes before loadUrl so the handler
     * exists when the page starts loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.bridge_webview);
        // The default handler receives page messages sent without a handler name; HandlerCallBack
        // is built here with a null argument.
        webView.setDefaultHandler(new HandlerCallBack(null));
        webView.setWebChromeClient(new ChromeClient());//设置WebChromeClient类
        webView.setWebViewClient(new BridgeWebClient());
        WebSettings settings = webView.getSettings();
        //  设置与Js交互的权限
        settings.setJavaScriptEnabled(true);
        // 允许加载网络图片
        settings.setBlockNetworkImage(false);
        //使用宽视口
        settings.setUseWideViewPort(true);
        //开启DOM存储
        settings.setDomStorageEnabled(true);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//兼容模式，禁止混合脚本和框架
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings webSettings = webView.getSettings();
        String userAgentString = webSettings.getUserAgentString();
        AppUtils.logVerbose(webView.getSettings().getUserAgentString());
        // SealBridgeHandler gets this activity as its constructor argument.
        webView.registerHandler("JSToNative", new SealBridgeHandler(this));
        // The same CommonUtil.url1 is the origin isSealOrigin compares against, so this page's
        // permission requests are the ones granted.
        webView.loadUrl(CommonUtil.url1);
    }

    /**
     * Builds a fresh JsToBean rather than reusing the cached one: only its callback is copied from
     * DataCache.getJsBean(), the text becomes the message and null is passed as payload.
     * getJsBean() must not return null here, or getCallback() throws NullPointerException.
     */
    @Override
    public void sendMessage(String message) {
        JsToBean jsToBeanRes = new JsToBean();
        jsToBeanRes.setCallback(DataCache.getJsBean().getCallback());
        jsToBeanRes.setMessage(message);
        AppUtils.sendWithCallback(jsToBeanRes, null, new StringCallback() {
            @Override
            public void onCallBack(String jsonData) {
                postBridgeEvent(jsonData);
            }
        });
    }

    @Override
    public void sendErrorMessage(String message) {
        // Same as sendMessage except that setSuceed(false) is applied before the message is set.
        JsToBean jsToBeanRes = new JsToBean();
        jsToBeanRes.setCallback(DataCache.getJsBean().getCallback());
        jsToBeanRes.setSuceed(false);
        jsToBeanRes.setMessage(message);
        AppUtils.sendWithCallback(jsToBeanRes, null, new StringCallback() {
            @Override
            public void onCallBack(String jsonData) {
                postBridgeEvent(jsonData);
            }
        });
    }

    //发送 bean
    public <T> void sendToBridge(T t) {
        // Unlike the two methods above, the cached DataCache bean itself is passed as the
        // envelope, with t as the payload.
        AppUtils.sendWithCallback(DataCache.getJsBean(), t, new StringCallback() {
            @Override
            public void onCallBack(String jsonData) {
                postBridgeEvent(jsonData);
            }
        });
    }

    /**
     * Of the overrides below, all except onReceivedError and onReceivedSslError only delegate to
     * the JsBridge superclass.
     */
    public class BridgeWebClient extends BridgeWebViewClient {
        public BridgeWebClient() {
            // Receives the activity's webView, which onCreate assigns before building this client;
            // built any earlier, it would receive null.
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 在加载资源时通知主机应用程序发生错误
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //主框架加载失败时显示错误页
            if (request.isForMainFrame()) {
                // Only a main-frame failure swaps in the asset page; a failed image or script
                // inside a page leaves that page in place.
                view.loadUrl("file:///android_asset/main/requestError.html");
            }
        }

        /**
         * Never calls proceed, so a certificate error stops that load, and unlike onReceivedError
         * no error page is loaded.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书错误时取消加载
            handler.cancel();
        }
    }


    /**
     * Blank content is loaded and history cleared before destroy(), then the field is nulled so
     * the null check skips a second teardown; super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first, and BaseActivity handles the key
        // only when there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
