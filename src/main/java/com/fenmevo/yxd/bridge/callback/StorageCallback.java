package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Reply to the page's "storage": type (1 write, 2 read, 3 app version), key and value, or the version number.
 */
public class StorageCallback extends BaseParamObj {
    private String type;
    private String key;
    private String value;
    private String version_number;

    public StorageCallback() {
    }

    public StorageCallback(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }
}
