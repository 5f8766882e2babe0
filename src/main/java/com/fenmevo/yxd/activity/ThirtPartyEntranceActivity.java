/*
 * Entry point for files that other apps open or share into this app. onCreate sets an empty layout
 * and requests camera, phone-state and storage permissions. On API 30 and later it also needs
 * all-files access, so it sends the user to the system screen and resumes in onActivityResult.
 * Once access is in place, DataCache's parameter object is stored as the local signature bean.
 * initView then copies the incoming file into the local PDF folder and records its path in
 * BaseData.thirtpartyfilepath, and doLogin hands over to WebViewActivity and closes this activity.
 * Refusals lead either to a toast or to a dialog that requests the permissions again or opens the
 * app's settings page.
 */
package com.fenmevo.yxd.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import app.log.Logger;
import com.fenmevo.yxd.tools.PDFFileTool;
import com.fenmevo.yxd.tools.SdTool;
import com.fenmevo.yxd.tools.ToastTool;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class ThirtPartyEntranceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("======================ThirtPartyEntranceActivity======================");
        // A bare LinearLayout gives the activity a blank screen while the permission steps run.
        LinearLayout    mainApp = new LinearLayout(this);
        setContentView(mainApp);
        checkPermission();
    }

    private void initView() {
        // getURI returns null unless the intent is a typed VIEW or SEND, and its result is passed
        // to PDFFileTool unchanged.
        BaseData.thirtpartyfilepath = PDFFileTool.getFileFromUri(this, getURI(getIntent()), SdTool.getSDPath() + "/yxd/localPDF");

        Logger.d("thirtpartyfilepath："+BaseData.thirtpartyfilepath);

        doLogin();
    }

    private void doLogin() {
        Intent intentWeb = new Intent();
        intentWeb.setClass(this, WebViewActivity.class);
        // With CLEAR_TOP, if a WebViewActivity is already in this task, the activities above it
        // are cleared.
        intentWeb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentWeb.putExtra("pdf", "pdf");
        startActivity(intentWeb);
        // finish removes this blank entry screen, so Back from the web view does not return to it.
        finish();
    }

    //**********************动态申请权限：读写内存，读手机状态，调用相机*************************//
    private void checkPermission() {
        // RxPermissions emits a single Boolean for all the requested permissions combined, which
        // is true only when each one was granted.
        RxPermissions rxPermissions = RxPermissions.getInstance(this);
        rxPermissions
                .request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // 用户同意使用权限
                            if (Build.VERSION.SDK_INT >= 30) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new android.content.Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, 2222);
                                } else {
                                    DataCache.setLocalSignatureBean(DataCache.getParamObj());
                                    initView();
                                }
                            } else {
                                DataCache.setLocalSignatureBean(DataCache.getParamObj());
                                initView();
                            }
                        } else {
                                // A refusal here ends the flow with a toast, and the activity
                                // stays on its blank screen.
                                ToastTool.showToast(ThirtPartyEntranceActivity.this, "读取权限已关闭");
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 2222 and 1111 lead on to initView, and on that path setLocalSignatureBean is
        // called first. Below API 30 nothing happens here.
        if (requestCode == 2222 || requestCode == 1111) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    DataCache.setLocalSignatureBean(DataCache.getParamObj());
                    initView();
                } else {
                    // 用户拒绝激活权限
                    showRxDialog();
                }
            }
        }
    }


    /**
     * 被禁止后接着访问该权限，做出提示，告诉用户如果不赋予权限App将无法正常使用
     */
    private void showRxDialog() {
        // The dialog cannot be cancelled, so the user must choose: "确定" requests the permissions
        // again and "去打开" opens this app's system settings page.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("禁止权限将无法正常使用App，\n请打开权限！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reqRxPermissions();
                    }
                })
                .setNegativeButton("去打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToSetting();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 开启系统设置页面
     */
    private void goToSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK starts the settings screen in its own task, and the "package:" URI selects this
        // app's details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 动态请求权限
     */
    public void reqRxPermissions() {
        // Requests the same four permissions as checkPermission, in a different order, and passes
        // the combined result to showRxPermissionsDialog.
        RxPermissions.getInstance(getActivity()).request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        showRxPermissionsDialog(granted);
                    }
                });
    }

    private void showRxPermissionsDialog(boolean granted) {
        Logger.d("==================showRxPermissionsDialog=================:"+granted);
        // On API 30 and later without all-files access, the settings page opens with request code
        // 1111 and onActivityResult carries on. When the permissions are granted and all-files
        // access is already held, or below API 30, this method does nothing more, so initView is
        // not reached from this path.
        if (granted) {
            // 用户同意使用权限
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new android.content.Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 1111);
                }
            }
        } else {
            // 用户拒绝激活权限
            showRxDialog();
        }
    }


    private Uri getURI(Intent intent){
        String action = intent.getAction();
        String type = intent.getType();
        // Only typed ACTION_VIEW or ACTION_SEND intents are read; any other action, or an intent
        // with no MIME type, yields null.
        if (type == null || (!Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_SEND.equals(action))) {
            return null;
        } else {
            Uri datas = intent.getData();
            // VIEW intents usually carry the file in the data URI and SEND intents in
            // EXTRA_STREAM, so the data URI is used first and EXTRA_STREAM is the fallback.
            return (datas == null) ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : datas;
        }
    }

    /**
     * Returns this activity for use inside anonymous listeners, where this would refer to the
     * listener instead.
     */
    public Activity getActivity() {
        return this;
    }

}
