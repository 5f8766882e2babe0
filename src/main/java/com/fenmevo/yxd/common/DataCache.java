/*
 * Static store shared across the app for the raw result JSON, the JsToBean and its ParamObj, and
 * the ParamObj selections for local signing, scanning and certificate choice. Other classes read
 * the current ParamObj through getParamObj and build the storage key with getKey.
 * setScanSignCertInfo and setCertInfo copy a chosen ParamObj's private key half, certificate data
 * and algorithm into SDKMobileSSLData.signCertInfo. Nothing here synchronizes, so each value is
 * whatever the last setter wrote.
 */
package com.fenmevo.yxd.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.bean.mobile.MobileSignSomeBean;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.data.SDKMobileSSLData;

public class DataCache {
    public static String resJson;
    public static JsToBean jsBean;
    public static String auditstate;
    private static ParamObj LocalSignatureBean;//本地签章实体类
    private static ParamObj scanBean;//扫码实体类
    private static ParamObj certSelBean;//选择证书实体类
    public static String appId = "";
    public static boolean isSubAvailableNum = true;//接口失败是否减一
    public static String sign;//altoken签名

    public static String getResJson() {
        return resJson;
    }

    public static void setResJson(String resJson) {
        DataCache.resJson = resJson;
    }

    /**
     * Parses resJson, reads its "paramObj" member as a string and parses that again, so the member
     * may be either an embedded JSON string or a nested object; a parse failure is logged and null
     * is returned.
     */
    public static JSONObject getParamJson() {
        JSONObject paramObj = null;
        try {
            paramObj = JSON.parseObject(JSON.parseObject(getResJson()).getString("paramObj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramObj;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        DataCache.appId = appId;
    }

    public static JsToBean getJsBean() {
        return jsBean;
    }

    public static String getAuditstate() {
        return auditstate;
    }

    public static void setAuditstate(String auditstate) {
        DataCache.auditstate = auditstate;
    }

    public static ParamObj getLocalSignatureBean() {
        return LocalSignatureBean;
    }

    public static void setLocalSignatureBean(ParamObj localSignatureBean) {
        LocalSignatureBean = localSignatureBean;
    }

    public static ParamObj getScanBean() {
        return scanBean;
    }

    public static void setScanBean(ParamObj scanBean) {
        DataCache.scanBean = scanBean;
    }


    private static String certKey;

    public static String getCertKey() {
        return certKey;
    }

    public static String getKey(){
        return getParamObj().getApplyId()+getParamObj().getProject().trim();
    }

    /**
     * The key is the trimmed applyId directly followed by the trimmed project; e.g. applyId " 12 "
     * and project "abc" give "12abc". CommonUtil uses it as the preference key for the saved
     * certificate.
     */
    public static String getKey(ParamObj paramObj){
        StringBuffer sbf = new StringBuffer();
        sbf.append(paramObj.getApplyId().trim()).append(paramObj.getProject().trim());
        return sbf.toString();
    }

    private void setCertKey(String certKey) {
        this.certKey = certKey;
    }

    /**
     * 扫码保存本地私钥备份
     */
    public static void setScanSignCertInfo(String algorithm) {
        // Only a call made while signCertInfo is null fills it; a later scan keeps the existing
        // info, even though certKey is updated to the new scan's key.
        if (DataCache.getScanBean() != null) {
            DataCache.certKey = DataCache.getKey(DataCache.getScanBean());
            if (SDKMobileSSLData.signCertInfo == null) {
                SDKMobileSSLData.signCertInfo = new MobileSignSomeBean();
                SDKMobileSSLData.signCertInfo.setPrivateHalf(DataCache.getScanBean().getPrivateKey());
                SDKMobileSSLData.signCertInfo.setCerData(DataCache.getScanBean().getCertData());
                SDKMobileSSLData.signCertInfo.setAlgorithm(algorithm);
            }
        }
    }

    /**
     * 选择证书保存本地私钥
     */
    public static void setCertInfo(String algorithm) {
        if (DataCache.getCertSelBean() != null) {
            // Unlike the scan path, this always replaces signCertInfo with the selected
            // certificate's data.
            SDKMobileSSLData.signCertInfo = new MobileSignSomeBean();
            SDKMobileSSLData.signCertInfo.setPrivateHalf(DataCache.getCertSelBean().getPrivateKey());
            SDKMobileSSLData.signCertInfo.setCerData(DataCache.getCertSelBean().getCertData());
            SDKMobileSSLData.signCertInfo.setAlgorithm(algorithm);
        }
    }

    public static ParamObj getParamObj() {
        if (getJsBean() == null) return null;
        return getJsBean().getParamObj();
    }

    public static ParamObj getCertSelBean() {
        return certSelBean;
    }

    public static void setCertSelBean(ParamObj certSelBean) {
        DataCache.certSelBean = certSelBean;
    }

    public static void setJsBean(JsToBean jsBean) {
        DataCache.jsBean = jsBean;
    }
}
