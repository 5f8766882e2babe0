/*
 * Reports the status of one document as a file key, its hash, and a state code.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class DocHashList extends BaseParamObj {
    private String fileKey;// 文件id
    private String docHash;// 文档hash
    private String state;// 状态码 0 文件处理中 1 文件加载完成 2 文件无法处理，网关无法处理该文件类型 3 参数异常，无法处理此文件

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getDocHash() {
        return docHash;
    }

    public void setDocHash(String docHash) {
        this.docHash = docHash;
    }

    /**
     * Returns the raw string, so it must be compared with the codes in the field comment as text,
     * for example "1" and not the int 1.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
