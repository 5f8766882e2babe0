package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * Reply of the update check (UpdateUtil.parsingUpdateData): code "0" is a valid reply; version "1"
 * means a newer version exists, described by updateVersion, updateUrl, updateMessage and
 * updateType.
 */
public class UpdateBean implements Serializable {

    public String code;
    public String version;
    public String updateUrl;
    public String updateMessage;
    public String updateVersion;
    public String updateType;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
