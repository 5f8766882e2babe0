package com.fenmevo.yxd.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevo.yxd.common.CommonUtil;

import org.emdev.BaseDroidApp;

import java.util.UUID;

/**
 * Server addresses, app credentials and session flags. Every server URL is built from one base
 * address ("scheme://host[:port]"): setEnvironment picks it from the environment table, unless a
 * base address was set with setBaseAddress or stored under "baseAddress" in the "ipConfig"
 * preferences, which then wins for every environment.
 */
public class BaseData {

    /** Base addresses of the environments 2 (development), 3 (test) and 4 (production). */
    private static final String DEV_SERVER = "http://203.0.113.10:8580";
    private static final String TEST_SERVER = "http://test-server.example";
    private static final String PROD_SERVER = "https://prod-server.example";

    private static String baseAddressOverride;
    private static String baseAddress = PROD_SERVER;
    private static String myUUID;

    //uums 接口地址
    public static String BASE_URL;
    //一信盾服务地址
    public static String mobile_URL;
    public static String update_url;
    //云人像授权回调地址
    public static String yunFaceUrl;
    public static String openApiUrl;
    private static String bussinessUrl;
    public static String mobileProjectNo = "";

    //当前使用的 appKey / appSecret(扫码可切换)
    public static String faceAuthAccount = "";
    public static String faceAuthPwd = "";
    //默认的 appKey / appSecret
    public static String mobileCertAccount = "";
    public static String mobileCertPwd = "";

    public static boolean isLogin = false;
    public static boolean isLoginToLock = false;
    //第三方应用打开的文件路径
    public static String thirtpartyfilepath;

    static {
        applyBaseAddress(PROD_SERVER);
    }

    /**
     * Picks the server of environment 2, 3 or 4 (any other value means 4) and rebuilds every URL.
     */
    public static void setEnvironment(int type) {
        String address;
        if (type == 2) {
            address = DEV_SERVER;
        } else if (type == 3) {
            address = TEST_SERVER;
        } else {
            address = PROD_SERVER;
        }
        String configured = getConfiguredBaseAddress();
        applyBaseAddress(configured != null ? configured : address);
    }

    /**
     * Points every server URL at the given base address, e.g. "http://127.0.0.1:8080"; null goes
     * back to the environment table at the next setEnvironment call.
     */
    public static void setBaseAddress(String address) {
        baseAddressOverride = address;
        if (address != null) {
            applyBaseAddress(address);
        }
    }

    public static String getBaseAddress() {
        return baseAddress;
    }

    private static String getConfiguredBaseAddress() {
        if (baseAddressOverride != null) {
            return baseAddressOverride;
        }
        Context context = BaseDroidApp.context;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
            String address = sp.getString("baseAddress", "");
            if (address != null && !address.isEmpty()) {
                return address;
            }
        }
        return null;
    }

    private static void applyBaseAddress(String address) {
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        baseAddress = address;
        BASE_URL = address + "/UUMS";
        mobile_URL = address + "/UUMS";
        yunFaceUrl = address + "/UUMS/yunauth/api/face/notify";
        update_url = address + "/UUMS/update";
        openApiUrl = address + "/openapi";
        bussinessUrl = address + "/business";
        CommonUtil.url = address + "/yixindun/#/pages/login/login";
        CommonUtil.url1 = address + "/yixindun/#/pages/seal/index?isLocal=1";
        CommonUtil.baseUrl = CommonUtil.url;
    }

    public static String getAuthLoginURL() {
        return BASE_URL + "/yunauth/api/authLogin";
    }

    public static String getApiTokenUrl() {
        return openApiUrl + "/apiToken";
    }

    public static String getApitoken_url(String path) {
        return openApiUrl + path;
    }

    public static String getBussinessURL(String path) {
        return bussinessUrl + path;
    }

    public static String getSignAuthCodeURL() {
        return openApiUrl + "/sign/authCode";
    }

    public static String getSealVerifyURL() {
        return openApiUrl + "/seal/verify";
    }

    public static String getSignPushURL() {
        return openApiUrl + "/sign/push";
    }

    public static String getSubAvailableNumURL() {
        return openApiUrl + "/product/subAvailableNum";
    }

    public static String getVeritySignPwdURL() {
        return openApiUrl + "/seal/veritySignPwd";
    }

    /**
     * The UUID of this installation: made once, then kept in the "YXD" preferences.
     */
    public static synchronized String getMyUUID() {
        if (myUUID != null) {
            return myUUID;
        }
        Context context = BaseDroidApp.context;
        SharedPreferences sp = context != null ? context.getSharedPreferences("YXD", Context.MODE_PRIVATE) : null;
        String uuid = sp != null ? sp.getString("uuid", "") : "";
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            if (sp != null) {
                sp.edit().putString("uuid", uuid).apply();
            }
        }
        myUUID = uuid;
        return myUUID;
    }
}
