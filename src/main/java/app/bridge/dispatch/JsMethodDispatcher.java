/*
 * Turns one JavaScript bridge request into native work inside the hosting WebViewActivity. The
 * runnable is built with the host wrapper and the parsed request. run() first publishes the
 * request to DataCache, then switches on its method name. Most branches that take arguments read
 * them from DataCache.getParamObj() rather than from the bean. Simple branches answer at once
 * through outer.callBridge or sendMessage/sendErrorMessage, while certificate, permission and
 * key-generation branches hand a callback object to EasySignSafetyAPI, RxPermissions or a
 * PermissionRequestTask and continue there. State is shared through DataCache, static fields on
 * BaseData and SDKMobileSSLData, fields on the activity, and the "ipConfig" and "YXD"
 * SharedPreferences files.
 */
package app.bridge.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import com.example.faceaddauth.utils.InfoUtils;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.register.AgreementActivity;
import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bean.QrCodeResult;
import com.fenmevo.yxd.bean.QrSignYhtBean;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.bridge.callback.AesDecryptionBean;
import com.fenmevo.yxd.bridge.callback.AesEncryptionBean;
import com.fenmevo.yxd.bridge.callback.AppIdCallback;
import com.fenmevo.yxd.bridge.callback.DeviceCallback;
import com.fenmevo.yxd.bridge.callback.DocHashList;
import com.fenmevo.yxd.bridge.callback.ParamEncryptionBean;
import com.fenmevo.yxd.bridge.callback.SignCodeParsing;
import com.fenmevo.yxd.bridge.callback.StorageCallback;
import com.fenmevo.yxd.bridge.callback.TimestampCallback;
import com.fenmevo.yxd.bridge.callback.ViewFile;
import com.bigkoo.alertview.AlertView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;

import app.util.AppUtils;
import app.util2.Helpers;
import app.log.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import app.helper.DownloadUtils;
import app.helper.GsonHelper2;
import app.helper.PermissionRequestTask;
import app.helper.StringUtils;
import app.picker.PopupDismissListener;

/**
 * 根据 JsToBean 中的方法名分发 JS 桥接调用，并通过 WebViewActivity 将结果回传给 JS。
 */
public class JsMethodDispatcher implements Runnable {

    /**
     * Wrapper whose outer.activity supplies the WebViewActivity that receives every reply and UI
     * action; it is read once at the start of run().
     */
    public final HostWrapper host;
    /**
     * Parsed bridge request; only its method name is read here, and run() copies it into DataCache
     * before dispatching.
     */
    public final JsToBean bean;

    /**
     * Both references are stored as given with no checks, so a null host or a host without an
     * activity fails only when run() executes.
     */
    public JsMethodDispatcher(HostWrapper host, JsToBean bean) {
        this.host = host;
        this.bean = bean;
    }

    @Override
    public void run() {
        // This must come before the switch, because the getTimestampSwitch/setTimestampSwitch case
        // picks its path by reading the method name back from DataCache rather than from the local
        // bean.
        DataCache.setJsBean(bean);
        WebViewActivity outer = host.outer.activity;
        int defaultFlag = WebViewActivity.defaultFlag;

        Logger.log(5, ">>", Helpers.newStringBuilder("==============").append(bean.getMethods()).append("================").toString());
        Logger.log("==============" + bean.getMethods() + "================");

        // A null method name becomes the empty string because a switch on a null String throws
        // NullPointerException. The empty string, like any unknown name, reaches the default case,
        // which does nothing and sends no reply.
        switch (bean.getMethods() == null ? "" : bean.getMethods()) {
            case "serviceConfig": {
                // The param type is parsed as a decimal integer, so a missing or non-numeric type
                // throws here before anything is saved. CommonUtil.url is read only after
                // setEnvironment has run, and that value is both stored and loaded below.
                BaseData.setEnvironment(Integer.parseInt(DataCache.getParamObj().getType()));
                String ipConfig = CommonUtil.url;
                // The value is stored under key "ipConfig" in the "ipConfig" preferences file,
                // which is also the file the storage case reads and writes, so a storage write
                // with key "ipConfig" replaces it. commit() writes synchronously, so the value is
                // on disk before the page reloads.
                SharedPreferences sharedPreferences = outer.getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ipConfig", ipConfig);
                editor.commit();
                {
                    // The request parameters are echoed back to JS first, and only then does the
                    // WebView start loading CommonUtil.url.
                    outer.callBridge(DataCache.getParamObj());
                    outer.webView.loadUrl(CommonUtil.url);
                    break;
                }
            }
            case "getTimestampSwitch":
            case "setTimestampSwitch": {
                TimestampCallback timestampCallback;
                // Both method names share this case, and the name read back from DataCache chooses
                // the branch. In both branches the reply status is "1" when
                // AppUtils.isTimeStampEnabled reports true and "2" otherwise.
                if (DataCache.getJsBean().getMethods().equals("getTimestampSwitch")) {
                    String status = AppUtils.isTimeStampEnabled(outer) ? "1" : "2";
                    timestampCallback = new TimestampCallback(status);
                } else {
                    // The requested switch is committed synchronously to "TimeStamp" in the "YXD"
                    // preferences. The reply is then built from isTimeStampEnabled rather than
                    // from switchValue, so JS receives the state as read back after the write.
                    boolean switchValue = DataCache.getParamObj().getTimestampStatus();
                    SharedPreferences preferences = outer.getSharedPreferences("YXD", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("TimeStamp", switchValue);
                    editor.commit();
                    String status = AppUtils.isTimeStampEnabled(outer) ? "1" : "2";
                    timestampCallback = new TimestampCallback(status);
                }
                outer.callBridge(timestampCallback);
                break;
            }
            case "reload": {
                // Unlike serviceConfig, the page load starts before the parameters are echoed, and
                // the URL is neither re-derived from the environment nor persisted.
                outer.webView.loadUrl(CommonUtil.url);
                outer.callBridge(DataCache.getParamObj());
                break;
            }
            case "getAppId": {
                AppIdCallback appIdCallback = new AppIdCallback();
                // The reply is whatever the static BaseData.faceAuthAccount currently holds;
                // nothing here checks that it has been set.
                appIdCallback.setAppId(BaseData.faceAuthAccount);
                outer.callBridge(appIdCallback);
                break;
            }
            case "appInitInfo": {
                outer.callBridge(CommonUtil.getAppInitInfo(outer));
                break;
            }
            case "codeSignComplete": {
                // The activity's key state is reset first, and an empty message is the only reply
                // this method sends.
                outer.setDefaultKey();
                outer.sendMessage("");
                break;
            }
            case "scan": {
                // The camera permission and both storage permissions are requested together. A
                // PermissionRequestTask is posted to the UI thread with the two prompt texts, and
                // the scan continues in PermissionResultCallback.
                List<String> scanPermissions = new ArrayList<>();
                scanPermissions.add("android.permission.CAMERA");
                scanPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
                scanPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                PermissionResultCallback permissionResultCallback = new PermissionResultCallback(outer);
                String reason = "扫码功能需要您同意相机和文件权限,否则无法正常使用，是否同意?";
                String forwardReason = "扫码功能需要以下权限\n\n相机\n媒体文件\n\n是否同意?";
                outer.runOnUiThread(new PermissionRequestTask(scanPermissions, outer, reason, forwardReason, permissionResultCallback));
                break;
            }
            case "getDeviceId": {
                String deviceId = AppUtils.getDeviceId(outer);
                outer.callBridge(new DeviceCallback(deviceId));
                break;
            }
            case "checkDeviceKeyIsExist": {
                // No reply is sent here; ReadPermissionCallback handles whatever RxPermissions
                // emits for the two storage permissions.
                RxPermissions.getInstance(outer).request("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new ReadPermissionCallback(outer));
                break;
            }
            case "certParsing": {
                // The certificate data is parsed by the SDK with flag 0, and the outcome goes to
                // CertInfoCallback rather than back through this method.
                EasySignSafetyAPI.certInfo(DataCache.getParamObj().getCertData(), 0,
                        new CertInfoCallback(outer));
                break;
            }
            case "getFile": {
                // The activity's checkPermissions helper receives the phone-state and
                // storage-write permissions, and DocPermissionCallback handles the result.
                outer.checkPermissions(new DocPermissionCallback(outer), "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            }
            case "updateLatestApp": {
                outer.jumpToAppMarket();
                break;
            }
            case "paramEncryption": {
                Logger.log("==================getParamEncryption=================: start");
                AppUtils.logVerbose("==================getParamEncryption=================: start");
                // The signature is produced by DownloadUtils.createSign from
                // DataCache.getParamJson(), the cached parameter JSON rather than the parsed
                // ParamObj, and is returned wrapped in ParamEncryptionBean.
                String sign = DownloadUtils.createSign(DataCache.getParamJson());
                outer.callBridge(new ParamEncryptionBean(sign));
                AppUtils.logVerbose("==================getParamEncryption=================: end sign = " + sign);
                Logger.log("==================getParamEncryption=================: end sign = " + sign);
                break;
            }
            case "scanCodeSign": {
                // The params are copied into the scan bean first because cases 3 and 2 below read
                // them back through DataCache.getScanBean().
                DataCache.setScanBean(DataCache.getParamObj());
                int signType = Integer.parseInt(DataCache.getScanBean().getType());
                AppUtils.logVerbose("==============scanCodeSign===============:" + signType);
                // The sub-type picks the flow. 3 sets signType 1, stores the code UUID in
                // outer.scanUuid and parses the certificate with CertSignCallback2. 2 parses it
                // with HashCertCallback. 1 sets signType 2 and calls sealDocument(1, ""). Any
                // other number does nothing, and a non-numeric type has already thrown
                // NumberFormatException above.
                switch (signType) {
                    case 3: {
                        outer.signType = 1;
                        ParamObj scanBean = DataCache.getScanBean();
                        outer.scanUuid = scanBean.getCodeUuid();
                        AppUtils.logVerbose(Helpers.newStringBuilder("PC本地pdf签章:").append(outer.scanUuid).toString());
                        CertSignCallback2 certSignCallback2 = new CertSignCallback2(outer,
                                scanBean);
                        EasySignSafetyAPI.certInfo(scanBean.getCertData(), 0, certSignCallback2);
                        break;
                    }
                    case 2: {
                        HashCertCallback hashCertCallback = new HashCertCallback(outer);
                        EasySignSafetyAPI.certInfo(DataCache.getScanBean().getCertData(), 0, hashCertCallback);
                        break;
                    }
                    case 1: {
                        outer.signType = 2;
                        outer.sealDocument(1, "");
                        break;
                    }
                }
                break;
            }
            case "certSign": {
                // Signing requires a locally stored certificate. When CommonUtil.getCert yields an
                // empty value, the request ends with an error message and no parsing starts.
                if (StringUtils.isStringEmpty(CommonUtil.getCert(outer))) {
                    outer.sendErrorMessage("本地秘钥不存在！");
                    break;
                }
                // The params are saved as the cert-selection bean in DataCache. The certificate
                // data parsed is taken from that saved bean, which CertSignResultCallback2 can
                // also reach through DataCache.
                DataCache.setCertSelBean(DataCache.getParamObj());
                CertSignResultCallback2 certKeyVerifyCallback = new CertSignResultCallback2(outer);
                EasySignSafetyAPI.certInfo(DataCache.getCertSelBean().getCertData(), 0, certKeyVerifyCallback);
                break;
            }
            case "certHashSign": {
                // The guards run in a fixed order: local certificate, certData, privateKey,
                // hashData. Each failing guard stops the branch after one error message, so a
                // request missing both privateKey and hashData reports only the privateKey error.
                if (StringUtils.isStringEmpty(CommonUtil.getCert(outer))) {
                    outer.sendErrorMessage("本地秘钥不存在！");
                    break;
                }
                if (DataCache.getParamObj().getCertData() == null) {
                    outer.sendErrorMessage("getCertData为空！");
                    break;
                }
                if (DataCache.getParamObj().getPrivateKey() == null) {
                    outer.sendErrorMessage("getPrivateKey为空！");
                    break;
                }
                if (DataCache.getParamObj().getHashData() == null) {
                    outer.sendErrorMessage("getHashData为空！");
                    break;
                }
                CertSignResultCallback3 certSignResult = new CertSignResultCallback3(outer);
                EasySignSafetyAPI.certInfo(DataCache.getParamObj().getCertData(), 0, certSignResult);
                break;
            }
            case "signCodeParsing": {
                // The QR text is tested against four tags in order, and the first tag found wins.
                // Text containing none of them sends no reply and shows no toast. A null code
                // content throws at the first contains call.
                String mQrContent = DataCache.getParamObj().getCodeContent();
                if (mQrContent.contains("<aztYXDPCQrSign>")) {
                    // The JSON runs from the first '{' to the end, so the tag and anything before
                    // the brace are dropped. Content with no '{' makes indexOf return -1, and
                    // substring then throws.
                    String subRes = mQrContent.substring(mQrContent.indexOf('{'), mQrContent.length());
                    QrCodeResult qrCodeEntity = GsonHelper2.GsonHolder.INSTANCE.fromJson(subRes, QrCodeResult.class);
                    // The account and password fields are passed through AES.jiemii before being
                    // installed with setFaceAuthAccount.
                    String appId = AES.jiemii(qrCodeEntity.getPrjAccount());
                    String appSecret = AES.jiemii(qrCodeEntity.getPrjPwd());
                    AppUtils.logVerbose("appId:" + appId);
                    outer.setFaceAuthAccount(appId, appSecret);
                    SignCodeParsing signCodeParsing = new SignCodeParsing();
                    // This QR kind replies with type "4", seal type "0", the QR authCode as code
                    // UUID, and revoSign "1" when the QR type is "2" and "2" otherwise. For
                    // example, QR type "1" gives revoSign "2". A null QR type throws
                    // NullPointerException because equals is called on it.
                    signCodeParsing.setType("4");
                    signCodeParsing.setSealType("0");
                    signCodeParsing.setRevoSign(qrCodeEntity.getType().equals("2") ? "1" : "2");
                    signCodeParsing.setCodeUuid(qrCodeEntity.getAuthCode());
                    outer.callBridge(signCodeParsing);
                } else if (mQrContent.contains("<softsign>")) {
                    // substring(10) drops exactly the ten characters of "<softsign>", so the tag
                    // must begin the trimmed text. The rest is passed to AES.jiemi.
                    String encrypted = mQrContent.trim().substring(10);
                    SignCodeParsing signCodeParsing = new SignCodeParsing();
                    signCodeParsing.setType("3");
                    String decrypted = AES.jiemi(encrypted);
                    // A null result, or one without "<azt>", is rejected with a toast and no
                    // bridge reply.
                    if (decrypted == null || !decrypted.contains("<azt>")) {
                        outer.showToast("二维码不符合规范");
                    } else {
                        int k = decrypted.indexOf("<azt>");
                        // k + 5 skips the five characters of "<azt>". The remainder is split on
                        // ';', and fields 1 and 2 become the face-auth account and secret, so
                        // fewer than three fields throws ArrayIndexOutOfBoundsException. Example:
                        // "SIGN:u1;acc;pwd" gives key[0] "SIGN:u1", account "acc" and secret
                        // "pwd".
                        String keyInfo = decrypted.substring(k + 5, decrypted.length());
                        AppUtils.logVerbose("changeKey:" + keyInfo);
                        String[] key = keyInfo.split(";");
                        outer.setFaceAuthAccount(key[1], key[2]);
                        // The first five characters choose the action. key[0] keeps that prefix,
                        // so in the example above the code UUID sent to JS is "SIGN:u1". keyInfo
                        // shorter than five characters throws StringIndexOutOfBoundsException.
                        if (keyInfo.substring(0, 5).equals("SIGN:")) {
                            AppUtils.logVerbose(Helpers.newStringBuilder("key[0]:").append(key[0]).toString());
                            signCodeParsing.setCodeUuid(key[0]);
                            outer.callBridge(signCodeParsing);
                        } else if (keyInfo.substring(0, 5).equals("DELE:")) {
                            // No reply is sent for a revocation yet. A cancelable alert asks the
                            // user to confirm, and SignCodeDeleteListener receives the reply
                            // object and the uuid to act on the choice. The dialog is kept in
                            // outer.alertView.
                            String uuid = key[0];
                            AlertView mAlertViewCancel = new AlertView("提示", "确认撤销签章吗？", "取消",
                                    new String[]{"确定"}, null, outer,
                                    AlertView.Style.Alert, new SignCodeDeleteListener(outer, signCodeParsing,
                                    uuid));
                            mAlertViewCancel.setCancelable(true);
                            outer.alertView = mAlertViewCancel;
                            mAlertViewCancel.show();
                        } else {
                            outer.showToast("二维码不符合规范");
                        }
                    }
                } else if (mQrContent.contains("<aztQrSignYHT>")) {
                    SignCodeParsing signCodeParsing = new SignCodeParsing();
                    signCodeParsing.setType("2");
                    // substring(14) removes the fourteen-character "<aztQrSignYHT>" tag, which
                    // again must start the text. The rest is decoded by
                    // Xmlread.getFromBASE64StringUtf into JSON for QrSignYhtBean.
                    String encoded = mQrContent.substring(14);
                    String json = Xmlread.getFromBASE64StringUtf(encoded);
                    Helpers.logConcatenated("云合同:", json);
                    QrSignYhtBean qrSignYhtBean = GsonHelper2.GsonHolder.INSTANCE.fromJson(json, QrSignYhtBean.class);
                    // The account and password go through AppUtils.aesDecrypt before
                    // setFaceAuthAccount. The reply carries type "2", with the bean's key as code
                    // UUID plus its url and sealId.
                    String number = AppUtils.aesDecrypt(qrSignYhtBean.getAccount());
                    String password = AppUtils.aesDecrypt(qrSignYhtBean.getPassword());
                    outer.setFaceAuthAccount(number, password);
                    signCodeParsing.setCodeUuid(qrSignYhtBean.getKey());
                    signCodeParsing.setUrl(qrSignYhtBean.getUrl());
                    signCodeParsing.setSealId(qrSignYhtBean.getSealId());
                    outer.callBridge(signCodeParsing);
                } else if (mQrContent.contains("<aztQrSign>")) {
                    // A new MobileInfoBean replaces any earlier one on the activity. It is filled
                    // from BaseData.BASE_URL, the saved token and login name, and the request's
                    // name and ID card before the payload is checked, so it is replaced even when
                    // the code is then rejected.
                    outer.mobileInfo = new MobileInfoBean();
                    outer.mobileInfo.setServerUrl(BaseData.BASE_URL);
                    outer.mobileInfo.setToken(AppUtils.getToken(outer));
                    outer.mobileInfo.setUserId(AppUtils.getLoginName(outer));
                    outer.mobileInfo.setName(DataCache.getParamObj().getName());
                    outer.mobileInfo.setIdcard(DataCache.getParamObj().getIdCard());
                    // substring(11) removes the eleven-character "<aztQrSign>" tag. The decoded
                    // text is stored in outer.scanUuid whether or not it passes the check below.
                    String encoded = mQrContent.substring(11);
                    SignCodeParsing signCodeParsing = new SignCodeParsing();
                    signCodeParsing.setType("1");
                    String decodedUrl = Xmlread.getFromBASE64StringUtf(encoded);
                    Helpers.logConcatenated("aztQrSignWord subResult:", decodedUrl);
                    outer.scanUuid = decodedUrl;
                    // The code is accepted only when the decoded URL is non-empty and contains
                    // both "cloudAccount" and "cloudPassword". Otherwise a centred toast is shown
                    // and JS gets no reply.
                    if (!InfoUtils.checkEmpty(decodedUrl) && decodedUrl.contains("cloudAccount") && decodedUrl.contains("cloudPassword")) {
                        String subUrl = decodedUrl;
                        // An '&' is appended so the last query parameter also ends in '&'. Each
                        // fourth argument below is the key's index plus the key's length (13, 14,
                        // 9, 6 and 5), which points just past the key. Example: in
                        // "h?cloudAccount=x&" the key starts at index 2, giving 15, the index of
                        // "x".
                        subUrl = Helpers.concatTwo(subUrl, "&");
                        AppUtils.logVerbose("云文档：" + subUrl);
                        int i = subUrl.indexOf("cloudAccount=");
                        String cloudAccount = Helpers.substringBetween(subUrl, "cloudAccount=", "&", 13 + i);
                        int j = subUrl.indexOf("cloudPassword=");
                        String cloudPassword = Helpers.substringBetween(subUrl, "cloudPassword=", "&", 14 + j);
                        outer.setFaceAuthAccount(AES.jiemi2(cloudAccount), AES.jiemi2(cloudPassword));

                        int k = subUrl.indexOf("sealType=");
                        String sealType = Helpers.substringBetween(subUrl, "sealType=", "&", 9 + k);
                        AppUtils.logVerbose("sealType:" + sealType);
                        signCodeParsing.setSealType(sealType);

                        // The reply URL is everything before the first '?'; a URL with no '?'
                        // makes indexOf return -1 and substring throw. appId is sent as the code
                        // UUID and file as the fileId.
                        signCodeParsing.setUrl(decodedUrl.substring(0, decodedUrl.indexOf("?")));
                        String appId = Helpers.substringBetween(Helpers.concatTwo(decodedUrl, "&"), "appId=", "&", 6 + Helpers.concatTwo(decodedUrl, "&").indexOf("appId="));
                        String fileId = Helpers.substringBetween(Helpers.concatTwo(decodedUrl, "&"), "file=", "&", 5 + Helpers.concatTwo(decodedUrl, "&").indexOf("file="));
                        signCodeParsing.setCodeUuid(appId);
                        signCodeParsing.setFileId(fileId);
                        outer.callBridge(signCodeParsing);
                    } else {
                        AppUtils.showCenterToast(outer, "二维码不符合规范");
                    }
                }
                break;
            }
            case "certBatchHashSign": {
                if (StringUtils.isStringEmpty(CommonUtil.getCert(outer))) {
                    outer.sendErrorMessage("本地秘钥不存在！");
                } else {
                    // The list arrives as a JSON string and is parsed into DocHashList items using
                    // a list type built by GsonHelper2. An empty string, a null parse result or an
                    // empty list each end with the same error message.
                    String docList = DataCache.getParamObj().getDocHashList();
                    if (!StringUtils.isStringEmpty(docList)) {
                        String algo = DataCache.getParamObj().getHashType();
                        Helpers.logConcatenated("JSON:", docList);
                        GsonHelper2 gsonHelper = GsonHelper2.GsonHolder.INSTANCE;
                        GsonHelper2.ParameterizedListType type = gsonHelper.new ParameterizedListType(DocHashList.class);
                        List<DocHashList> docHashLists = new Gson().fromJson(docList, type);
                        if (docHashLists == null || docHashLists.size() <= 0) {
                            outer.sendErrorMessage("批量签章失败，无印章数据");
                        } else {
                            AppUtils.logVerbose(Helpers.newStringBuilder("=====================docHashList===============:").append(docHashLists.size()).toString());
                            // The hash type is parsed inside the try, so a non-numeric hashType,
                            // like any exception thrown synchronously by signDocuments, reaches JS
                            // through sendErrorMessage with the exception text instead of escaping
                            // run().
                            try {
                                BatchCertHashSignCallback batchCertHashSignCallback = new BatchCertHashSignCallback(outer);
                                AppUtils.signDocuments(outer, Integer.parseInt(algo), docHashLists, batchCertHashSignCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String errString = "BatchSign失败:" + e;
                                outer.sendErrorMessage(errString);
                            }
                        }
                    } else {
                        outer.sendErrorMessage("批量签章失败，无印章数据");
                    }
                }
                break;
            }
            case "deleteDeviceKey": {
                // The key slot is the apply ID followed by the trimmed project, so "A1" and " P2 "
                // give "A1P2". Saving an empty string there clears that key, and success is
                // reported without checking the save. A null project throws here.
                String uuid = DataCache.getParamObj().getApplyId() + DataCache.getParamObj().getProject().trim();
                AppUtils.logVerbose("deleteDeviceKey:" + uuid);
                SharedPreferencesTools.saveFirstPrivateKey(outer, uuid, "");
                outer.sendMessage("删除成功");
                break;
            }
            case "cusAesEncryption": {
                // Encryption uses data the activity supplies through getEncryptedData(), not the
                // request parameters. Decryption below takes the request's encryptedData instead.
                AesEncryptionBean sign = new AesEncryptionBean(outer.getEncryptedData());
                outer.callBridge(sign);
                break;
            }
            case "cusAesDecryption": {
                String decryptedData = AES.jiemi1(DataCache.getParamObj().getEncryptedData());
                AesDecryptionBean aesDecryptionBean = new AesDecryptionBean(decryptedData);
                outer.callBridge(aesDecryptionBean);
                break;
            }
            case "nativeFaceAuth": {
                AppUtils.logVerbose(Helpers.newStringBuilder("faceAuthGetAuthCode for bizToken:").append(DataCache.getParamObj().getBizToken()).toString());
                // The bizToken is only stored in the static SDKMobileSSLData.signKey; this case
                // sends no reply.
                SDKMobileSSLData.signKey = DataCache.getParamObj().getBizToken();
                break;
            }
            case "storeLoginToken": {
                // The token is saved, and the user ID ("loginname") and ID card ("IdCard") are
                // committed to the "YXD" preferences; the ID card write goes through the
                // application context to the same file name. The login flag is set and the params
                // are echoed after these writes.
                AppUtils.saveToken(outer, DataCache.getParamObj().getLoginToken());
                String loginName = DataCache.getParamObj().getUserId();
                SharedPreferences loginNameSP = outer.getSharedPreferences("YXD", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorLoginName = loginNameSP.edit();
                editorLoginName.putString("loginname", loginName);
                editorLoginName.commit();
                Context context = outer.getApplication();
                loginName = DataCache.getParamObj().getIdCard();
                SharedPreferences idCardSP = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorIdCard = idCardSP.edit();
                editorIdCard.putString("IdCard", loginName);
                editorIdCard.commit();
                BaseData.isLogin = true;
                outer.callBridge(DataCache.getParamObj());
                String cloudAccount = null;
                String cloudPassword = null;
                if (StringUtils.isStringEmpty(cloudAccount) || StringUtils.isStringEmpty(cloudPassword)) {
                    break;
                }
                String pdfUrl = null;
                Thread signThread4 = null;

                File curPdfFile = new File(pdfUrl);
                if (!curPdfFile.isFile()) {
                    AppUtils.showCenterToast(outer, "文件不存在");
                    break;
                }
                String cpath = AppUtils.getCachePath() + "/" + "yxd" + "/" + "localPDF/" + AppUtils.getLoginName(outer).trim() + "/" + curPdfFile.getName();
                AppUtils.logVerbose("pdfPath：" + cpath);
                boolean res = DownloadUtils.savePdfFile(outer, pdfUrl, cpath);
                if (res) {
                    AppUtils.openPdfForSign(outer, cpath, pdfUrl, cloudAccount,
                            cloudPassword, 4, signThread4, false);
                }
                break;
            }
            case "viewFile": {
                AppUtils.logVerbose(Helpers.newStringBuilder("===========viewFile===========:").append(DataCache.getParamObj().getFileName()).toString());
                // Only a non-empty file name containing "隐私" takes the first path, which echoes
                // the file info to JS and opens AgreementActivity. Other files first need storage
                // permissions, requested through a PermissionRequestTask on the UI thread, with
                // StoragePermissionCallback continuing the work.
                if (!StringUtils.isStringEmpty(DataCache.getParamObj().getFileName()) && DataCache.getParamObj().getFileName().contains("隐私")) {
                    outer.callBridge(new ViewFile(DataCache.getParamObj().getFile(), DataCache.getParamObj().getFileName()));
                    Intent intent = new Intent();
                    intent.setClass(outer, AgreementActivity.class);
                    outer.startActivity(intent);
                    break;
                } else {
                    List<String> storagePermissions = new ArrayList<>();
                    storagePermissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    storagePermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    StoragePermissionCallback storagePermissionCallback = new StoragePermissionCallback(outer);
                    String reason = "访问文件需要您同意文件读写权限.";
                    String forwardReason = "访问文件需要以下权限\n\n媒体文件\n\n是否同意?";
                    outer.runOnUiThread(new PermissionRequestTask(storagePermissions, outer, reason, forwardReason, storagePermissionCallback));
                }
                break;
            }
            case "localSignature": {
                // The explanation popup appears only while no value is stored under the activity's
                // permissionTag key in "YXD", and this case never writes that key. In both paths
                // setDefaultKey runs, and camera, phone-state and storage permissions are then
                // requested, with StoragePermissionCallback2 handling the result.
                String key = outer.permissionTag;
                SharedPreferences flagRsp = outer.getSharedPreferences("YXD", Context.MODE_PRIVATE);
                String isSureFlag = flagRsp.getString(key, "");
                if (StringUtils.isStringEmpty(isSureFlag)) {
                    View customToastView = outer.getLayoutInflater().inflate(R.layout.toast_layout, null);
                    TextView textView = customToastView.findViewById(R.id.text);
                    textView.setText("【拍照、电话、存储等权限使用说明】：\n" +
                            "正在向您获取这些权限，同意后，将用于以下用途：扫码签章、读取本地相册、PDF文件写入、人脸识别功能,以便向提供契合需要的产品服务，用于一信盾App主体功能。");
                    PopupDismissListener popupDismissListener = new PopupDismissListener(outer, null);
                    popupDismissListener.anchorView = customToastView;
                    popupDismissListener.selectedPosition = -1;
                    Activity host = (Activity) customToastView.getContext();
                    // offsetX and offsetY serve as the popup's width and height. When either is
                    // zero, the window is created with WRAP_CONTENT for both dimensions.
                    if (popupDismissListener.offsetX == 0 || popupDismissListener.offsetY == 0) {
                        popupDismissListener.popupWindow = new PopupWindow(popupDismissListener.anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupDismissListener.popupWindow = new PopupWindow(popupDismissListener.anchorView, popupDismissListener.offsetX, popupDismissListener.offsetY);
                    }

                    popupDismissListener.popupWindow.setClippingEnabled(true);
                    popupDismissListener.popupWindow.setTouchable(true);

                    // 未指定尺寸时按内容测量
                    if (popupDismissListener.offsetX == 0 || popupDismissListener.offsetY == 0) {
                        popupDismissListener.popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        // The measured size is written back into offsetX and offsetY, so the
                        // listener afterwards holds the popup's real width and height.
                        popupDismissListener.offsetX = popupDismissListener.popupWindow.getContentView().getMeasuredWidth();
                        popupDismissListener.offsetY = popupDismissListener.popupWindow.getContentView().getMeasuredHeight();
                    }

                    // Dismissing the window calls back into the same PopupDismissListener that
                    // holds it.
                    popupDismissListener.popupWindow.setOnDismissListener(popupDismissListener);

                    popupDismissListener.popupWindow.setFocusable(true);
                    // Being focusable, having a background drawable and being outside-touchable
                    // together let a touch outside the window or the back key dismiss it. The
                    // drawable is transparent so the inflated layout keeps its own look.
                    popupDismissListener.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupDismissListener.popupWindow.setOutsideTouchable(true);
                    popupDismissListener.popupWindow.update();

                    // The popup is anchored below the activity's mProgressBar view, and the
                    // listener is kept in outer.popupManager so the activity holds the open popup.
                    View anchor = outer.findViewById(R.id.mProgressBar);

                    if (popupDismissListener.popupWindow != null) {
                        popupDismissListener.popupWindow.showAsDropDown(anchor);//在anchor下方显示
                    }
                    outer.popupManager = popupDismissListener;
                }
                outer.setDefaultKey();
                RxPermissions.getInstance(outer).request("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(new StoragePermissionCallback2(outer));
                break;
            }
            case "appVersionCheck": {
                // This case does the same as updateLatestApp and only opens the app market; no
                // version comparison or reply happens here.
                outer.jumpToAppMarket();
                break;
            }
            case "storage": {
                ParamObj obj = DataCache.getParamObj();
                String type = obj.getType();
                // Nothing happens, and no reply is sent, when type is empty or when a write (type
                // "1") has an empty value. Types other than 1 to 3 also send nothing. Example:
                // type "1" with value "" is dropped, while type "2" with value "" reads normally.
                if (!StringUtils.isStringEmpty(type) && (!"1".equals(type) || !StringUtils.isStringEmpty(obj.getValue()))) {
                    // 1：写入，2：读取，3：获取版本号
                    switch (type) {
                        case "1": {
                            String key = obj.getKey();
                            String value = obj.getValue();
                            // Writes and reads both use the "ipConfig" preferences file shared
                            // with serviceConfig. Reading a missing key puts "" in the reply.
                            SharedPreferences sharedPreferences = outer.getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(key, value);
                            editor.commit();
                            StorageCallback storageCallback = new StorageCallback(obj.getType(),
                                    obj.getKey(), obj.getValue());
                            outer.callBridge(storageCallback);
                            break;
                        }
                        case "2": {
                            String key = obj.getKey();
                            SharedPreferences sharedPreferences = outer.getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
                            String storageValue = sharedPreferences.getString(key, "");
                            StorageCallback storageCallback = new StorageCallback(obj.getType(),
                                    obj.getKey(), storageValue);
                            outer.callBridge(storageCallback);
                            break;
                        }
                        case "3": {
                            String appVersionNumber = AppUtils.getAppVersion();
                            // The version reply uses the empty constructor and sets only type and
                            // version, so key and value are not filled in.
                            StorageCallback storageCallback = new StorageCallback();
                            storageCallback.setType(type);
                            storageCallback.setVersion_number(appVersionNumber);
                            outer.callBridge(storageCallback);
                            break;
                        }
                    }
                }
                break;
            }
            case "generateDeviceKey": {
                String sealCode = DataCache.getParamObj().getSealCode();
                // A sealCode of "undefined" is rejected along with an empty one, which covers a JS
                // undefined that arrived as text.
                if (StringUtils.isStringEmpty(DataCache.getParamObj().getSealCode()) || sealCode.equals("undefined")) {
                    outer.showToast("返回数据错误：\"sealCode\":\"undefined\"");
                    break;
                }
                // Algorithm "2" maps to applyType 0. "1" and any other value, including null, map
                // to 1.
                int applyType = "1".equals(DataCache.getParamObj().getAlgorithm()) ? 1 :
                        "2".equals(DataCache.getParamObj().getAlgorithm()) ? 0 : 1;
                AppUtils.logVerbose("===applyMobileSeal===");
                String dn = DataCache.getParamObj().getDn();
                // dn is checked after the algorithm mapping and before the SDK call;
                // applyMobileSealEx hands its outcome to ApplyMobileSealCallback.
                if (StringUtils.isStringEmpty(dn)) {
                    outer.sendErrorMessage("申请失败缺少dn字段");
                    break;
                }
                EasySignSafetyAPI.applyMobileSealEx(outer, applyType, dn, new ApplyMobileSealCallback(outer));
                break;
            }
            case "documentPhoto": {
                // The permission set is the activity's phonePermissions array, and
                // CameraPermissionCallback2 continues after the check.
                String[] mPermissionList = outer.phonePermissions;
                CameraPermissionCallback2 cameraPermissionCallback2 = new CameraPermissionCallback2(outer);
                outer.checkPermissions(cameraPermissionCallback2, mPermissionList);
                break;
            }
            default: {
                break;
            }
        }
    }
}
