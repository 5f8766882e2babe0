package com.fenmevo.yxd.bean.mobile;

import com.fenmevo.yxd.bean.SealData;
import com.fenmevo.yxd.data.SDKMobileSSLData;

import java.io.Serializable;

/**
 * The signed-in user's data handed to the mobile-seal screens: server address, token, user id,
 * name and ID card number.
 */
public class MobileInfoBean implements Serializable {

    private String serverUrl;
    private String token;
    private String userId;
    private String name;
    private String idcard;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /** The seal chosen on the seal list (SDKMobileSSLData.setSealData), which the requests name. */
    public SealData getSealData() {
        return SDKMobileSSLData.getSealData();
    }

    private MobileSealBeanS.MobileSealBean mobileSealBean;

    public MobileSealBeanS.MobileSealBean getMobileSealBean() {
        return mobileSealBean;
    }

    public void setMobileSealBean(MobileSealBeanS.MobileSealBean mobileSealBean) {
        this.mobileSealBean = mobileSealBean;
    }
}
