/*
 * Dispatches JSON messages from the seal list page's JS bridge. Each message is cached raw, parsed
 * into a JsToBean and cached, then routed by its "methods" value. Each branch reads its inputs
 * from DataCache.getParamObj() or other cached state. It answers through the activity's
 * sendToBridge, sendMessage or sendErrorMessage, or it starts an SDK call whose callback answers
 * later. The CallBackFunction argument is never used.
 */
package app.bridge.dispatch;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;

import com.fenmevo.yxd.activity.web.WebViewSealListActivity;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.bridge.callback.AesDecryptionBean;
import com.fenmevo.yxd.bridge.callback.AesEncryptionBean;
import com.fenmevo.yxd.bridge.callback.AppIdCallback;
import com.fenmevo.yxd.bridge.callback.ParamEncryptionBean;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.melrodex.pdfdroid.analysis.AES;

import app.helper.DownloadUtils;
import app.helper.GsonHelper2;
import app.helper.StringUtils;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.util.AppUtils;
import app.log.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;

public class SealBridgeHandler implements BridgeHandler {

    private final WebViewSealListActivity activity;

    public SealBridgeHandler(WebViewSealListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        AppUtils.logVerbose("nativeCallback:" + data);
        // Empty data is ignored: nothing is cached and no reply is sent.
        if (!StringUtils.isStringEmpty(data)) {
            // The raw JSON is cached before parsing, so even a payload that fails to parse
            // replaces the cached JSON.
            DataCache.setResJson(data);
            JsToBean jsToBean = null;
            try {
                jsToBean = GsonHelper2.GsonHolder.INSTANCE.fromJson(data, JsToBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure jsToBean stays null, so after the toast no branch runs and
                // the page gets no reply.
                AppUtils.showCenterToast(activity, "nativeCallback JSON Exception:" + e);
            }

            if (jsToBean != null) {
                DataCache.setJsBean(jsToBean);
                Logger.log(5, ">>", new StringBuilder("==============").append(jsToBean.getMethods()).append("===============").toString());
                String methods = jsToBean.getMethods();
                // A payload without "methods" falls through to the default case.
                switch (methods == null ? "" : methods) {
                    // Copies the mobile-cert credentials into the faceAuth fields, so a later
                    // getAppId returns mobileCertAccount.
                    case "codeSignComplete": //码盾签章完成恢复默认appKey
                        AppUtils.logVerbose("===================================setDefKey==================================");
                        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
                        BaseData.faceAuthPwd = BaseData.mobileCertPwd;
                        activity.sendMessage("");
                        break;
                    case "getAppId": //获取appId
                        AppIdCallback idBean = new AppIdCallback();
                        // Returns whatever faceAuthAccount holds at the moment, which
                        // codeSignComplete may have reset.
                        idBean.setAppId(BaseData.faceAuthAccount);//APPId
                        activity.sendToBridge(idBean);
                        break;
                    case "appInitInfo": // 获取应用初始化信息
                        activity.sendToBridge(CommonUtil.getAppInitInfo(activity));
                        break;
                    case "generateDeviceKey": // 申请设备密钥
                        String sealCode = DataCache.getParamObj().getSealCode();
                        // An empty sealCode or the literal "undefined" only shows a toast and
                        // returns, with no bridge reply.
                        if (StringUtils.isStringEmpty(DataCache.getParamObj().getSealCode()) || sealCode.equals("undefined")) {
                            activity.showToast("返回数据错误：\"sealCode\":\"undefined\"");
                            return;
                        }
                        // Algorithm "1" gives 1 and "2" gives 0; any other value, including null,
                        // keeps the default 1.
                        int isNeedSign = 1;
                        if ("1".equals(DataCache.getParamObj().getAlgorithm())) {
                            isNeedSign = 1;
                        } else if ("2".equals(DataCache.getParamObj().getAlgorithm())) {
                            isNeedSign = 0;
                        }
                        AppUtils.logVerbose("===applyMobileSeal===");
                        String dn = DataCache.getParamObj().getDn();
                        // A missing dn is sent to the page as an error, while a bad sealCode above
                        // only shows a toast.
                        if (StringUtils.isStringEmpty(dn)) {
                            activity.sendErrorMessage("申请失败缺少dn字段");
                            return;
                        }
                        AppUtils.logVerbose("===dn===:" + dn);
                        // ApplyMobileSealCallback answers later: it saves the first private key
                        // and sends the device key and certificate data.
                        EasySignSafetyAPI.applyMobileSealEx(activity, isNeedSign, dn, new ApplyMobileSealCallback(activity));
                        break;
                    case "cusAesEncryption": // AES加密
                        // Encryption takes its input from the activity, while decryption below
                        // reads encryptedData from the cached parameter object.
                        AesEncryptionBean encryptionBean = new AesEncryptionBean(activity.getEncryptedData());
                        activity.sendToBridge(encryptionBean);
                        break;
                    case "cusAesDecryption": // AES解密
                        AesDecryptionBean decryptionBean = new AesDecryptionBean(AES.jiemi1(DataCache.getParamObj().getEncryptedData()));
                        activity.sendToBridge(decryptionBean);
                        break;
                    case "certSign": // 证书签名
                        // Without a stored local certificate, the request fails before any SDK
                        // call.
                        if (StringUtils.isStringEmpty(CommonUtil.getCert(activity))) {
                            activity.sendErrorMessage("本地秘钥不存在！");
                            return;
                        }
                        // The parameter object becomes the selected certificate, and its certData
                        // is read back for the SDK; CertSignResultCallback2 does the signing and
                        // the reply.
                        DataCache.setCertSelBean(DataCache.getParamObj());
                        EasySignSafetyAPI.certInfo(DataCache.getCertSelBean().getCertData(), 0, new CertSignResultCallback2(activity));
                        break;
                    case "checkDeviceKeyIsExist": // 判断手机是否存证书
                        // DeviceKeyCheckCallback receives one combined Boolean grant result for
                        // all four permissions.
                        RxPermissions.getInstance(activity).
                                request("android.permission.READ_PHONE_STATE",
                                        "android.permission.CAMERA",
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE").
                                subscribe(new DeviceKeyCheckCallback(activity));
                        break;
                    case "sealList": // 返回印章列表
                        // StoragePermissionCallback2 stores this bean when file access is granted;
                        // it may still be null here.
                        ParamObj sealListBean = DataCache.getLocalSignatureBean();
                        // Only the exact value "false" maps to "2"; any other value, empty or
                        // null, maps to "1". The cached bean itself is changed, and a null bean is
                        // sent as is.
                        if (sealListBean != null && !StringUtils.isStringEmpty(sealListBean.getHaveSignPwd()) && sealListBean.getHaveSignPwd().equals("false")) {
                            sealListBean.setHaveSignPwd("2");
                        } else if (sealListBean != null) {
                            sealListBean.setHaveSignPwd("1");
                        }
                        activity.sendToBridge(sealListBean);
                        break;
                    case "sealListComplete": //印章列表完成后按类型处理
                        // Type "1" reads certificate info and finishes through CertForwardCallback
                        // with result 8001, "2" finishes, "3" logs out, and any other type does
                        // nothing.
                        String methodType = DataCache.getParamObj().getType();
                        switch (methodType == null ? "" : methodType) {
                            case "1"://身份验证
                                DataCache.setCertSelBean(DataCache.getParamObj());
                                AppUtils.logVerbose("DataCache.getParamObj().getCertType():" + DataCache.getParamObj().getCertType());
                                AppUtils.logVerbose("DataCache.isSubAvailableNum:" + true);
                                EasySignSafetyAPI.certInfo(DataCache.getCertSelBean().getCertData(), 0, new CertForwardCallback(activity));
                                break;
                            case "2"://完成
                                activity.finish();
                                break;
                            case "3"://退出
                                activity.logOut();
                                break;
                            default:
                                break;
                        }
                        break;
                    case "paramEncryption": // 参数加密
                        // The sign is built from the cached parameter JSON, not from the parsed
                        // bean.
                        String encryptDataJson = DownloadUtils.createSign(DataCache.getParamJson());
                        ParamEncryptionBean encryptionBean2 = new ParamEncryptionBean(encryptDataJson);
                        activity.sendToBridge(encryptionBean2);
                        break;
                    // Unknown or missing methods are ignored without a reply.
                    default:
                        break;
                }
            }
        }
    }
}
