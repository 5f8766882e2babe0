package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * A file picked for the page: its name, its type (the text after the first dot of the name) and its content in Base64.
 */
public class FileCallback extends BaseParamObj {
    private String fileName;
    private String fileType;
    private String file;

    public FileCallback(String fileName, String fileType, String file) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.file = file;
    }
}
