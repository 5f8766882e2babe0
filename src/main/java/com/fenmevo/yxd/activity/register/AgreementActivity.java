/*
 * Shows an agreement page in a WebView under a title bar taken from the launching intent. onCreate
 * picks the page from that title. With a non-empty title it loads a bundled asset. Otherwise it
 * loads a remote HTTPS page under the default title "隐私政策". The nested client keeps every link
 * inside the same WebView and cancels loads whose certificate check fails.
 */
package com.fenmevo.yxd.activity.register;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;

import app.helper.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AgreementActivity extends BaseActivity {
    public WebView webView2 ;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_wb);
        // May be null when the extra is absent; both the title bar and the page choice below
        // branch on whether it is empty.
        title = getIntent().getStringExtra("title");
        setTitleBar(StringUtils.isStringEmpty(title) ? "隐私政策" : title, R.drawable.yqt_back_arrow,0);
        setTitleTexts("", "");
        // Each reflective lookup sits in its own try, so a failure on one platform level is
        // printed and skipped without stopping the screen setup.
        try {
            // 反射方法
            Class  aClass      = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 反射方法
            Class  aClass  =Class.forName("android.app.ActivityThread");
            Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // Passing null invokes the static method, returning the process's ActivityThread
            // instance whose mHiddenApiWarningShown field is then set to true.
            Object    activityThread     = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView2 = findViewById(R.id.yqt_webview);
        webView2.setWebViewClient(new TrustingWebViewClient());
        WebSettings webSettings = webView2.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // Pages are always fetched fresh rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        // A non-empty title selects the local asset: file access is enabled for it, while scripts
        // in file URLs may not read other files or other origins.
        if (!StringUtils.isStringEmpty(title)) {
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView2.loadUrl("file:///android_asset/index.html");
        }else {
            webView2.loadUrl("https://uums.example/app.html");
        }
    }

    public class TrustingWebViewClient extends WebViewClient {
        /**
         * 证书错误时取消连接
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            // Cancelling aborts the load on any certificate error instead of proceeding, so that
            // page is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same view; returning true tells WebView the URL
            // was handled, so no external app is launched.
            view.loadUrl(url);
            return true;
        }
    }
}
