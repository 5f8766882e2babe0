/*
 * Groups the settings of a cloud-seal service: app id and token, sign type, the user's private
 * key, the platform's public key, the AES secret key and the service URL. Every value is a string
 * exposed through a getter only.
 */
package azt.com.bean;

/**
 * 云签章参数权限对象
 */
public class SafetyServicLicense {

    private String appId;
    private String appToken;
    private String signType;
    private String userPrikey;
    private String platPubkey;
    private String aesSecretkey;
    private String serviceUrl;

    public String getAppId() {
        return appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getSignType() {
        return signType;
    }

    public String getUserPrikey() {
        return userPrikey;
    }

    public String getPlatPubkey() {
        return platPubkey;
    }

    public String getAesSecretkey() {
        return aesSecretkey;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
