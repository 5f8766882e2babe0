/*
 * Displays a PDF with the bundled viewer at android_asset/pdfjs/web/viewer.html in a
 * BridgeWebView, titled from the intent's title extra. The intent's filepath extra is appended as
 * the viewer's file query parameter. Scripts in file URLs are allowed to read local files and
 * other origins so the viewer can fetch it. onDestroy tears the view down and releases it.
 */
package com.fenmevo.yxd.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import app.log.Logger;
import app.util.AppUtils;

public class PdfActivity extends BaseActivity implements View.OnClickListener {
    public BridgeWebView webView3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        String title = getIntent().getStringExtra("title");
        setTitleBar(title, R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");

        webView3 = findViewById(R.id.bridge_webview);
        WebSettings webSettings = webView3.getSettings();

        // Overridden by the LOAD_NO_CACHE call below, which is the mode that takes effect.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setBlockNetworkImage(false);


        webSettings.setUseWideViewPort(true);
// WebView 是否允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets a secure page load resources over plain HTTP.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setAllowFileAccessFromFileURLs(true);//设置是否允许 运行在一个file scheme 下的JavaScript 去获取其他的本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(true);// 设置是否允许 运行在一个file scheme 的JavaScript 访问来自其他domain内容。
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否允许JavaScript 打开新的窗口
        Logger.log("filePath:"+getIntent().getStringExtra("filepath"));
        String pdfStr = getIntent().getStringExtra("filepath");
        // For filepath "/sdcard/a.pdf" the URL ends with ?file=/sdcard/a.pdf; the value is
        // appended as given, without URL encoding.
        webView3.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + pdfStr);
        AppUtils.logVerbose("pdfUrl:"+pdfStr);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        // Teardown order: scripts are turned off and history cleared, then the view is detached
        // from its parent before destroy(). The field is then nulled so a later call skips this
        // block.
        if (null != webView3) {
            webView3.getSettings().setJavaScriptEnabled(false);
            webView3.clearFormData();
            webView3.clearHistory();
            webView3.removeAllViews();
            if (null != webView3.getParent()) {
                ViewGroup group = (ViewGroup) webView3.getParent();
                group.removeView(webView3);
            }
            webView3.destroy();
            webView3 = null;
        }
        super.onDestroy();
    }
}
