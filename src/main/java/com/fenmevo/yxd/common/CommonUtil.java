/*
 * Holds app-wide constants: action codes, request codes, call name strings, key names and page
 * URLs. It also has helpers that map an algorithm code to a name and gather device and app info
 * into an AppInfoCallback. Others store or read a saved certificate value through
 * SharedPreferencesTools. The preference key comes from DataCache's current ParamObj, so saveCert
 * and getCert depend on DataCache having been filled first.
 */
package com.fenmevo.yxd.common;

import android.app.Activity;

import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bridge.callback.AppInfoCallback;
import com.fenmevo.yxd.bridge.ParamObj;
import app.util.AppUtils;
import app.log.Logger;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.VersionTool;

public class CommonUtil {
    public static int ACT_0 = 0;//正常处理
    public static int ACT_22 = 22;//用户取消了操作,返回"baseUrl"登录页面
    public static int ACT_33 = 33;//重新获取设备证书
    public static String baseUrl = "http://192.168.7.95:8080/yixindun/#/pages/login/login";
    public static String cartCall = "cartCall";
    public static String exit = "exit";
    public static String louOut = "louOut";
    public static String subAvailableNum = "subAvailableNum";
    public static String bridgeCall = "bridgeCall";
    public static String getCertList = "getCertList";

    public static String url = "http://192.168.7.95:8080/yixindun/#/pages/login/login";

    //外部块
    public static String url1 = "http://203.0.113.48:8580/yixindun/#/pages/seal/index?isLocal=1";

    //绑定设备
    public static String CART = "CART";

    public static boolean isNitive = true;

    public static final String OPENPDF="OPENPDF";
    public static final String SCAN="SCAN";//扫码
    public static final int Choose_photo_REQUEST_CODE=2;
    public static final int REQUEST_CODE= 1111 ;
    public static final int REQUEST_CODE_PDF = 2222;
    public static final int REQUEST_CODE_VIEWFILE = 3333;
    public static final int REQUEST_CODE_SCAC = 4444;

    public static String KEY = "KEY";
    public static String DATA = "DATA";
    public static String KEY1 = "KEY1";
    public static String ACTION = "ACTION";
    public static String KEY_BEAN = "KEY_BEAN";


    /**
     * This code string is mapped by getAlgorithmInfo(): "1" gives "RSA", "2" gives "SM2", and
     * anything else, or null, gives an empty string.
     */
    private static String algorithm = "1";

    public static String getAlgorithm() {
        return getAlgorithmInfo();
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    private static String getAlgorithmInfo(){
        if(algorithm != null){
            if(algorithm.equals("1")){
                return "RSA";
            }else if(algorithm.equals("2")){
                return "SM2";
            }
        }
        return "";
    }

    /**
     * Unlike the no-argument version, any value other than 1 yields "SM2"; e.g. 2 and 0 both give
     * "SM2".
     */
    public static String getAlgorithmInfo(Integer algorithm){
        if(algorithm == 1){
            return "RSA";
        }else {
            return "SM2";
        }
    }

    public static AppInfoCallback getAppInitInfo(Activity activity) {
        AppInfoCallback infoCallback = new AppInfoCallback();
        infoCallback.setOsVersion(VersionTool.getSystemVersion());
        infoCallback.setAppName(activity.getString(R.string.app_name));
        infoCallback.setDeviceId(AppUtils.getDeviceId(activity));
        infoCallback.setDeviceType("android");
        infoCallback.setDeviceModelName(VersionTool.getModelName());
        infoCallback.setAppBundId(activity.getApplicationInfo().packageName);
        infoCallback.setDeviceName(VersionTool.getDeviceName());
        infoCallback.setAppVersion(VersionTool.getVersionName(activity));
        return infoCallback;
    }

    public static boolean saveCert(Activity ctx, String key) {
        // The preference key is DataCache.getKey of the current ParamObj, which is the trimmed
        // applyId followed by the trimmed project; the stored value is the key parameter passed in
        // here.
        return SharedPreferencesTools.saveFirstPrivateKey(ctx, DataCache.getKey(DataCache.getParamObj()), key);
    }

    public static boolean deleteKey(Activity ctx, String key){
        // Deletion stores an empty string under the given key rather than removing the entry.
        return SharedPreferencesTools.saveFirstPrivateKey(ctx, key, "");
    }

    public static String getCert(Activity ctx) {
        String value = "";
        ParamObj paramObj = DataCache.getParamObj();
        // With no ParamObj, or an empty key, no lookup happens and an empty string is returned;
        // the log masks a non-empty value as ***.
        String key = paramObj == null ? "" : DataCache.getKey(paramObj);
        Logger.d("获取key：" + key);
        if (!StringUtil.isEmpty(key)) {
            value = SharedPreferencesTools.getFirstPrivateKey(ctx, key);
            Logger.d("获取value：" + (StringUtil.isEmpty(value) ? "" : "***"));
        }
        return value;
    }

    public static String replaceAll(String json) {
        // Returns json as given, with no replacement applied.
        return json;
    }

}
