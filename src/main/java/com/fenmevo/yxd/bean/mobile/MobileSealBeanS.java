/*
 * Wraps a list of seal application entries, each holding a seal name, application id, state and
 * algorithm type as strings. The wrapper can be built with a list or empty and filled later
 * through the setter; it keeps the list reference it is given, not a copy.
 */
package com.fenmevo.yxd.bean.mobile;

import java.io.Serializable;
import java.util.List;

/**
 * 申请数据实体
 */
public class MobileSealBeanS implements Serializable {
    private List<MobileSealBean> mobileSealBeans;

    public MobileSealBeanS(List<MobileSealBean> mobileSealBeans) {
        this.mobileSealBeans = mobileSealBeans;
    }

    /**
     * This constructor leaves the list null, so readers must check for null before iterating.
     */
    public MobileSealBeanS() {
    }

    public List<MobileSealBean> getMobileSealBeans() {
        return mobileSealBeans;
    }

    public void setMobileSealBeans(List<MobileSealBean> mobileSealBeans) {
        this.mobileSealBeans = mobileSealBeans;
    }

    /**
     * A static nested type, so entries can be built and serialized on their own; all four fields
     * stay null until set.
     */
    public static class MobileSealBean implements Serializable {
        private String sealName;//印章名
        private String applyId;//申请Id
        private String state;//申请状态
        private String algorithm;//算法类型

        public String getAlgorithm() {
            return algorithm;
        }

        public void setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getApplyId() {
            return applyId;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

}
