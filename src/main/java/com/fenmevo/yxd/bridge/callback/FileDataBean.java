/*
 * Returns a file over the bridge as its suffix, name and content strings. All three are set by the
 * constructor in that order, with no accessors.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class FileDataBean extends BaseParamObj {
    /*后缀名*/
    private String suffixName;
    /*文件名*/
    private String fileName;
    /*文件*/
    private String file;

    public FileDataBean(String suffixName, String fileName, String file) {
        this.suffixName = suffixName;
        this.fileName = fileName;
        this.file = file;
    }
}
