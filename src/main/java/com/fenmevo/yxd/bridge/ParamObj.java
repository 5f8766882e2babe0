/*
 * Bag of every parameter any page call may send, filled by Gson. Each bridge method reads only the
 * getters it needs, and a key the page leaves out stays null, or false for timestampStatus. The
 * only setter, for haveSignPwd, lets native code change a value after parsing.
 */
package com.fenmevo.yxd.bridge;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Parameters of a call from the page (the "paramObj" of a {@link JsToBean}), read by Gson. Every
 * value is a String as the page sends it, except timestampStatus.
 */
public class ParamObj extends BaseParamObj {
    /**
     * By default Gson matches these field names to the JSON keys of paramObj exactly. Renaming a
     * field therefore silently drops that value unless a serialized name is added.
     */
    private String algorithm;
    private String applyId;
    private String bizToken;
    private String certData;
    private String certType;
    private String codeContent;
    private String codeUuid;
    private String dn;
    private String docHashList;
    private String encData;
    private String encryptedData;
    private String file;
    private String fileId;
    private String fileName;
    private String hashData;
    private String hashType;
    private String haveSignPwd;
    private String idCard;
    private String key;
    private String loginToken;
    private String name;
    private String oldToken;
    private String privateKey;
    private String project;
    private String sealCode;
    private String sealData;
    private String sealName;
    private String sealType;
    private String signAuthCode;
    private String signData;
    private String type;
    private String updateUrl;
    private String url;
    private String userId;
    private String userVerityData;
    private String userVerityType;
    /**
     * Gson reads a JSON number or true/false sent for a String field as its text, so 5 becomes
     * "5". An object or array in that place makes parsing fail.
     */
    private String value;
    /**
     * A primitive boolean, so a page that omits the key or sends null leaves it false rather than
     * null.
     */
    private boolean timestampStatus;

    /**
     * Getters return the stored Strings exactly as read, with no trimming or checks. Both empty
     * text and null are possible.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getBizToken() {
        return bizToken;
    }

    public String getCertData() {
        return certData;
    }

    public String getCertType() {
        return certType;
    }

    public String getCodeContent() {
        return codeContent;
    }

    public String getCodeUuid() {
        return codeUuid;
    }

    public String getDn() {
        return dn;
    }

    public String getDocHashList() {
        return docHashList;
    }

    public String getEncData() {
        return encData;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public String getFile() {
        return file;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHashData() {
        return hashData;
    }

    public String getHashType() {
        return hashType;
    }

    public String getHaveSignPwd() {
        return haveSignPwd;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getKey() {
        return key;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getName() {
        return name;
    }

    public String getOldToken() {
        return oldToken;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getProject() {
        return project;
    }

    public String getSealCode() {
        return sealCode;
    }

    public String getSealData() {
        return sealData;
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public String getSignData() {
        return signData;
    }

    public String getType() {
        return type;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserVerityData() {
        return userVerityData;
    }

    public String getUserVerityType() {
        return userVerityType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Native code can overwrite haveSignPwd after the call is read, so a later read may not return
     * what the page sent.
     */
    public void setHaveSignPwd(String haveSignPwd) {
        this.haveSignPwd = haveSignPwd;
    }

    /**
     * Named getTimestampStatus rather than isTimestampStatus. It returns false when the page did
     * not send the flag.
     */
    public boolean getTimestampStatus() {
        return timestampStatus;
    }
}
