/*
 * Opens a PDF in ViewerActivity so a seal can be stamped on it, and stores the seal certificate.
 * Each pdfSingAPPInface overload packs the file path, certificate password, seal image bytes,
 * contract id, placement mode and keyword into an Intent. It then passes that Intent to
 * openPDFSignInface, which calls AnySignApp initialization and starts the activity for a result
 * after a 300 ms delay. setCertificate writes a Base64 certificate into private SharedPreferences.
 * The held Context must be an Activity, because the launch casts it.
 */
package org.melrodex.openApp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import app.log.Logger;

import org.melrodex.AnySignApp;
import org.melrodex.ui.viewer.ViewerActivity;

public class JarOpenPDFSignInface {
    private boolean isTitleShow;
    Context context;
    /**
     * Stays null until setCertificate is called with non-null data.
     */
    SharedPreferences mPre = null;
    /**
     * 数据存储文件名称
     */
    private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";

    public JarOpenPDFSignInface(Context context) {
        this.context = context;
        isTitleShow = true;
    }

    public JarOpenPDFSignInface(Context context, boolean isTitleShow) {
        this.context = context;
        this.isTitleShow = isTitleShow;
    }

    /**
     * 调用AnySign电子印章套打的接口
     *
     * @param pdfPath         打开的文件路径
     * @param password        印章的证书密码
     * @param bitmap          印章的二进制数组
     * @param contractFileId  合同文件id
     * @param openType        控制电子印章是否能放置多个1能放多个印章，0能放一个印章
     * @param keyWord         关键字，为null时传空字符串
     */
    public void pdfSingAPPInface(String pdfPath, String password,
                                 byte[] bitmap, String contractFileId, int openType, String keyWord) {
        Logger.d("open pdfpath:" + pdfPath);
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.setDataAndType(Uri.parse("file://" + pdfPath),
                "application/pdf");
        intent.putExtra("pfxPassword", password);
        intent.putExtra("pdfpath", pdfPath);
        // Both overloads send the same fixed module value.
        intent.putExtra("module", "-1");
        intent.putExtra("Bitmap", bitmap);
        intent.putExtra("openType", openType);
        // A null keyword is turned into an empty string, so the extra is always present as a
        // String.
        if (keyWord == null) {
            intent.putExtra("keyWord", "");
        } else {
            intent.putExtra("keyWord", keyWord);
        }
        intent.putExtra("contractFileId", contractFileId);

        openPDFSignInface(context, intent);
    }

    /**
     * 调用AnySign电子印章套打的接口
     *
     * @param pdfPath         打开的文件路径
     * @param password        印章的证书密码
     * @param bitmap          印章的二进制数组
     * @param contractFileId  合同文件id
     * @param openType        控制电子印章是否能放置多个1能放多个印章，0能放一个印章
     * @param keyWord         关键字，为null时传空字符串
     * @param isValidation    true 显示z章节信息 false不显示
     */
    public void pdfSingAPPInface(String pdfPath, String password,
                                 byte[] bitmap, String contractFileId, int openType, String keyWord, boolean isValidation) {
        Logger.d("open pdfpath:" + pdfPath);
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.setDataAndType(Uri.parse("file://" + pdfPath),
                "application/pdf");
        intent.putExtra("pfxPassword", password);
        intent.putExtra("pdfpath", pdfPath);
        intent.putExtra("module", "-1");
        intent.putExtra("Bitmap", bitmap);
        intent.putExtra("openType", openType);
        // Only this overload sets isValidation, so the other overload leaves the extra absent.
        intent.putExtra("isValidation", isValidation);//true 显示z章节信息 false不显示
        if (keyWord == null) {
            intent.putExtra("keyWord", "");
        } else {
            intent.putExtra("keyWord", keyWord);
        }
        intent.putExtra("contractFileId", contractFileId);
        openPDFSignInface(context, intent);
    }

    /**
     * 保存Base64编码的印章证书
     *
     * @param base64pfx Base64编码的证书数据
     * @return true:成功, false:失败
     */
    public boolean setCertificate(String base64pfx) {
        if (base64pfx != null) {//证书保存到sharedPreferences里
            mPre = context.getSharedPreferences(
                    DATASTORAGE_Preference_FILE_NAME, Context.MODE_PRIVATE);
            // commit() writes synchronously and its result is not checked, so true only means that
            // the input was non-null.
            mPre.edit().putString("pfxDataBase64", base64pfx).commit();
            return true;
        }
        // Null input writes nothing to the preferences.
        return false;
    }

    public void openPDFSignInface(final Context context, final Intent intent) {
        // Initialization runs at once, before the launch is scheduled.
        AnySignApp.getInstance().initEook();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).startActivityForResult(intent, 1);
            }
        }, 300);
    }
}
