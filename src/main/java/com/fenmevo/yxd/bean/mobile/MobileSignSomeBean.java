/*
 * Holds signing material for a mobile seal: a private key string, an algorithm code, a check code,
 * certificate data and number, and a seal code. getAlgorithmInfo turns the algorithm code into a
 * name, while getAlgorithm and getAlgorithmInteger both return the raw code. The accessors for the
 * key and the certificate data use names that differ from their fields (PrivateHalf, CerData).
 */
package com.fenmevo.yxd.bean.mobile;

import java.io.Serializable;

public class MobileSignSomeBean implements Serializable {
    private String privateKey;// 私钥
    private String algorithm;//算法
    private String signAuthCode;//校验码
    private String certData;//签章证书
    private String certCode;//签章证书编号

    public String getSealCode() {
        return sealCode;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    private String sealCode;//签章码

    //加密算法 1 RSA ， 2 SM2
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Maps "1" to "RSA" and "2" to "SM2". Null or any other code, such as "3", returns an empty
     * string and never null.
     */
    public String getAlgorithmInfo(){
        if(algorithm !=null){
            if(algorithm.equals("1")){
                return "RSA";
            }
            if(algorithm.equals("2")){
                return "SM2";
            }
        }
        return "";
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the same raw String as getAlgorithm; no number is parsed.
     */
    public String getAlgorithmInteger(){
        return algorithm;
    }

    public String getCerData() {
        return certData;
    }

    public void setCerData(String cerData) {
        this.certData = cerData;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }

    public String getCertCode() {
        return certCode;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    public String getPrivateHalf() {
        return privateKey;
    }

    public void setPrivateHalf(String half) {
        this.privateKey = half;
    }
}
