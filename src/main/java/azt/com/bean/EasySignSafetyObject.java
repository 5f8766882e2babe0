/*
 * Holds the parameters of one easy-sign request in a serializable object. The fields cover account
 * and device details, certificate and symmetric-encryption choices, and the content to sign with
 * its hash type, sign type and signed value. Only content, contentLength, hashType, signType and
 * signedValue have setters; the other fields are read through getters only. The int codes start
 * from different defaults: certAlgm and encryptType begin at the 400 marker, while hashType,
 * signType and contentLength begin at 0, the int default.
 */
package azt.com.bean;

import java.io.Serializable;

/**
 * 易签保接口的请求参数对象。certAlgm 0:SM2 1:RSA，encryptType 1:AES 2:3DES，未设置时二者为 400
 */
public class EasySignSafetyObject implements Serializable {

    private String accessPwd;
    private String accout;
    private String businessId;
    /**
     * Code that branches on 0 or 1 sees 400 as neither algorithm.
     */
    private int certAlgm = 400;
    private String certBaseStr;
    private byte[] content;
    /**
     * Kept apart from content: nothing here ties it to content.length, and each of the two has its
     * own setter.
     */
    private int contentLength;
    private String deviceId;
    private String deviceName;
    private int encryptType = 400;
    private String encryptionValue;
    private int hashType;
    private String idNumber;
    private String ip;
    private String iv;
    private String key1;
    private String mac;
    private String osVersion;
    private String password;
    private String revokeReason;
    private String serviceUrl;
    private int signType;
    private String signedValue;
    private String userId;
    private String userName;
    private String version;

    public String getAccessPwd() {
        return accessPwd;
    }

    public String getAccout() {
        return accout;
    }

    public String getBusinessId() {
        return businessId;
    }

    public int getCertAlgm() {
        return certAlgm;
    }

    public String getCertBaseStr() {
        return certBaseStr;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes to that array show through
     * getContent.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public String getEncryptionValue() {
        return encryptionValue;
    }

    public int getHashType() {
        return hashType;
    }

    public void setHashType(int hashType) {
        this.hashType = hashType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getIp() {
        return ip;
    }

    public String getIv() {
        return iv;
    }

    public String getKey1() {
        return key1;
    }

    public String getMac() {
        return mac;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPassword() {
        return password;
    }

    public String getRevokeReason() {
        return revokeReason;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getSignedValue() {
        return signedValue;
    }

    public void setSignedValue(String signedValue) {
        this.signedValue = signedValue;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }
}
