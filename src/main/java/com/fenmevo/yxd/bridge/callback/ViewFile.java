/*
 * Passes a file and its name back over the bridge through public fields that the constructor sets,
 * file first and then name.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class ViewFile extends BaseParamObj {
    //文件
    public String file;
    //文件名
    public String fileName;

    public ViewFile(String file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }
}
