/*
 * Connects web page requests for camera and file input to the hosting WebViewActivity for face
 * verification. The page hooks store the pending request or callback in fields and ask the
 * activity for permissions. enterTrtcFaceVerify later grants the stored permission request, and
 * enterOldModeFaceVerify hands the stored file callback to WBH5FaceVerifySDK, so both read state
 * set by the earlier hooks.
 */
package com.fenmevo.yxd;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenmevo.yxd.activity.web.WebViewActivity;

public class H5FaceWebChromeClient extends WebChromeClient {
    private WebViewActivity activity;
    private static final String TAG = "H5FaceWebChromeClient";

    /**
     * Set only by openFileChooser and read by enterOldModeFaceVerify(true).
     */
    private ValueCallback<Uri> uploadMsg;
    /**
     * Set together with webView and fileChooserParams by onShowFileChooser and read by
     * enterOldModeFaceVerify(false).
     */
    private ValueCallback<Uri[]> filePathCallback;
    private String acceptType;
    /**
     * Only the latest permission request is kept.
     */
    private PermissionRequest request;
    private WebView webView;
    private WebChromeClient.FileChooserParams fileChooserParams;

    public H5FaceWebChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Every confirm dialog is accepted without being shown, so confirm() in the page always
        // returns true.
        result.confirm();
        return true;
    }

    /*********************** 权限请求部分 *********************/
    /**
     * 唤起App权限管理
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Log.d(TAG, "onPermissionRequest "+request.getOrigin().toString());
        // The request is held rather than granted here, so camera access waits for
        // enterTrtcFaceVerify.
        this.request = request;
        if (activity != null) {
            activity.requestCameraPermission();
        }
    }

    public void enterTrtcFaceVerify() {
        Log.d(TAG, "enterTrtcFaceVerify");
        //调用PermissionRequest.grant(String [])响应后网页JavaScript才能调起系统摄像头。
        if(Build.VERSION.SDK_INT >= 21) {
            if (request != null && request.getOrigin()!=null) {
                Log.d(TAG, "enterTrtcFaceVerify getOrigin()!=null");
                // Grants every resource the page asked for, not only the camera.
                request.grant(request.getResources());
                request.getOrigin();
            } else if(request == null) {
                Log.d(TAG, "enterTrtcFaceVerify request==null");
                // webView is set only by onShowFileChooser, so before a file chooser has been
                // shown this does nothing.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            } else {
                Log.d(TAG, "enterTrtcFaceVerify getOrigin()is null" + request.getOrigin());
            }
        }
    }

    //Android 5.0 以下调用文件选择和打开摄像头
    //<input type="file" capture="camera" />  //打开摄像头
    //<input type="file" capture="camcorder" />
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.d(TAG,"MainActivity openFileChooser-------");
        this.uploadMsg = uploadMsg;
        this.acceptType = acceptType;
        if (activity != null) {
            activity.requestCameraAndSomePermissions(true);
        }
    }

    //Android 5.0 以上版本
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.d(TAG,"MainActivity onShowFileChooser-------");
        this.webView = webView;
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
        if (activity != null) {
            activity.requestCameraAndSomePermissions(false);
        }
        // Returning true means this client owns filePathCallback and must call it for the page's
        // input to complete.
        return true;
    }

    public boolean enterOldModeFaceVerify(boolean belowApi21) {
        Log.d(TAG, "enterOldFaceVerify");
        // The flag picks which stored state goes to the SDK; a branch whose hook never ran passes
        // null fields.
        if (belowApi21) {
            if(WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, acceptType, activity)) {
                return true;
            }
        } else {
            if(WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams)) {
                return true;
            }
        }
        return false;
    }
}
