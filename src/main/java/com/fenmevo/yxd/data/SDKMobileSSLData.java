/*
 * Keeps process-wide static state for the mobile certificate signing flow: the certificate and its
 * password, a bizId, the face-auth token and several seal lists. The setters for sealBeans and
 * sealQrBeans replace list contents in place rather than swapping the list. setCertPwd also resets
 * bizId when the password is cleared.
 */
package com.fenmevo.yxd.data;

import com.fenmevo.yxd.bean.SealData;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.bean.mobile.MobileSignSomeBean;

import azt.com.bean.DownloadMobileCert;

import java.util.ArrayList;
import java.util.List;

public class SDKMobileSSLData {

    private static String cert;
    private static String certPwd;

    public static MobileSignSomeBean signCertInfo;
    //人脸认证返回的 bizToken
    public static String signKey;
    private static String bizId;

    /**
     * sealBeans is private and only mutated in place, so it is never null. Callers holding the
     * list from getSealBeans see later updates.
     */
    private static ArrayList<SealData> sealBeans = new ArrayList<>();
    public static ArrayList<SealData> sealQrBeans = new ArrayList<>();

    public static SealData chooseMobileSealSignBean;

    public static List<MobileSealSignBean> mobileSealSignBeans;

    //SDK 查询到的可下载证书列表,交给 MobileDownloadListActivity 显示
    public static List<DownloadMobileCert> downloadMobileList;

    public static String getBizId() {
        return bizId;
    }

    public static void setBizId(String bizId) {
        SDKMobileSSLData.bizId = bizId;
    }

    public static String getCert() {
        return cert;
    }

    public static void setCert(String cert) {
        SDKMobileSSLData.cert = cert;
    }

    public static String getCertPwd() {
        return certPwd;
    }

    public static void setCertPwd(String certPwd) {
        SDKMobileSSLData.certPwd = certPwd;
        // clearing the password also clears the selected bizId
        if (certPwd == null || certPwd.isEmpty()) {
            setBizId("");
        }
    }

    public static ArrayList<SealData> getSealBeans() {
        return sealBeans;
    }

    public static void setSealBeans(ArrayList<SealData> sealBeans) {
        // A null or empty argument is ignored and the previous seals stay, so this cannot empty
        // the list. For example, passing an empty list after three seals were stored still leaves
        // three.
        if (sealBeans != null && sealBeans.size() > 0) {
            SDKMobileSSLData.sealBeans.clear();
            SDKMobileSSLData.sealBeans.addAll(sealBeans);
        }
    }

    public static boolean checkSealSignBeans() {
        return sealBeans != null && sealBeans.size() > 0;
    }

    /**
     * Performs the same check as checkSealSignBeans, on sealBeans; only checkSealSignBeans1 looks
     * at mobileSealSignBeans.
     */
    public static boolean checkSealBeans() {
        return checkSealSignBeans();
    }

    public static boolean checkSealSignBeans1() {
        return mobileSealSignBeans != null && mobileSealSignBeans.size() > 0;
    }

    public static SealData getSealData() {
        return chooseMobileSealSignBean;
    }

    public static void setSealData(SealData chooseMobileSealSignBean) {
        SDKMobileSSLData.chooseMobileSealSignBean = chooseMobileSealSignBean;
    }

    public static ArrayList<SealData> getSealQrBeans() {
        return sealQrBeans;
    }

    public static void setSealQRBeans(ArrayList<SealData> sealQrBeans) {
        // Follows the same keep-on-empty rule as setSealBeans. sealQrBeans is public and can be
        // reassigned directly, including to null, so checkQrBeans tests for null as well as size.
        if (sealQrBeans != null && sealQrBeans.size() > 0) {
            SDKMobileSSLData.sealQrBeans.clear();
            SDKMobileSSLData.sealQrBeans.addAll(sealQrBeans);
        }
    }

    public static boolean checkQrBeans() {
        return sealQrBeans != null && sealQrBeans.size() > 0;
    }
}
