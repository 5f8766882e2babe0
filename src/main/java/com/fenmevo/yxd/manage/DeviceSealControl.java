/*
 * Gathers the seals for a device by requesting the initialised mobile seal list and the signing
 * seal list through MobileSSLRequestTools. It keeps the signing seals whose certificate type is
 * "2" and whose applyId also appears in the initialised list. All three lists are static and
 * shared by every call, and clears empties them at the start of each getDeviceSeal.
 */
package com.fenmevo.yxd.manage;

import android.app.Activity;

import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealBeanS;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;

import java.util.ArrayList;
import java.util.List;

public class DeviceSealControl {

    /**
     * Filled by the initMobileSSL callback. It supplies the applyIds that signing seals must
     * match.
     */
    private static List<MobileSealBeanS.MobileSealBean> initMobileSealBeanS = new ArrayList<>();
    private static List<MobileSealSignBean> getSignSealListBeans = new ArrayList<>();
    /**
     * Holds the matched signing seals produced by the nested loop in getDeviceSeal.
     */
    private static List<MobileSealSignBean> newMobileSealSignBeans = new ArrayList<>();


    private static void clears() {
        initMobileSealBeanS.clear();
        getSignSealListBeans.clear();
        newMobileSealSignBeans.clear();
    }

    public static void getDeviceSeal(Activity activity, MobileInfoBean mobileInfoBean) {
        clears();

        MobileSSLRequestTools.initMobileSSL(activity, mobileInfoBean, new MobileSSLRequestTools.InitMobileSealInterface() {
            @Override
            public void getResult(boolean isSuccess, String resultMsg, List<MobileSealBeanS.MobileSealBean> mobileSealBeans) {
                // An empty seal list adds nothing here. The isSuccess flag is not consulted on
                // this path.
                if (mobileSealBeans.size() == 0) return;
                initMobileSealBeanS.addAll(mobileSealBeans);
            }
        });

        MobileSSLRequestTools.getSignSealList(activity, mobileInfoBean, new MobileSSLRequestTools.GetSealSignListInterface() {
            @Override
            public void getResult(boolean isSuccess, String resultMsg, List<MobileSealSignBean> mobileSealSignBeans) {
                // On failure nothing is added, so the matching loop below keeps no signing seals.
                if (!isSuccess) return;
                for (MobileSealSignBean bean : mobileSealSignBeans) {
                    if (bean.getUserCertType().equals("2"))//只保留证书类型为"2"的印章
                        getSignSealListBeans.add(bean);
                }
            }
        });

        // A signing seal is added once for each initialised seal with the same applyId. For
        // example, initialised ids {A, B} and signing seals A, A, C keep both A entries and drop
        // C.
        for (MobileSealBeanS.MobileSealBean mobileSealBean : initMobileSealBeanS) {
            for (MobileSealSignBean signSealListBean : getSignSealListBeans) {
                if (signSealListBean.getApplyId().equals(mobileSealBean.getApplyId()))
                    newMobileSealSignBeans.add(signSealListBean);//保留两个列表中applyId相同的印章
            }
        }
    }
}
