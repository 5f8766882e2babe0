/*
 * Serializable parameter that holds a scan type and the scanned code content in public fields set
 * by its constructor.
 */
package com.fenmevo.yxd.bridge.param;

public class ScanParamObj extends BaseParamObj {

    //类型
    public String type;
    //码内容
    public String codeContent;

    public  ScanParamObj(String type,String codeContent){
        this.type=type;
        this.codeContent=codeContent;
    }
}
