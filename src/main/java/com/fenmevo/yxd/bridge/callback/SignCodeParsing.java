/*
 * Holds the fields read from a signing code: an error description, file and seal ids, seal type,
 * signing type, a URL and a code UUID, all kept as strings. Every accessor is a plain getter or
 * setter. Numeric-looking values such as type therefore stay strings and must be compared as text,
 * for example "2" and not 2.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class SignCodeParsing  extends BaseParamObj {
    private String revoSign;//错误描述
    private String fileId;      // 详情文件 ID
    private String sealId;          // 印章 ID
    private String sealType;        // 印章类型 0电子公章 1图片印章
    /**
     * Stored as a String, so an absent value is null rather than 0.
     */
    private String type;        // Integer 类型 1-废标段签章 2-骑缝章
    private String url;
    private String codeUuid;        // 二维码 UUID


    public String getRevoSign() {
        return revoSign;
    }

    public void setRevoSign(String revoSign) {
        this.revoSign = revoSign;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCodeUuid() {
        return codeUuid;
    }

    public void setCodeUuid(String codeUuid) {
        this.codeUuid = codeUuid;
    }
}
