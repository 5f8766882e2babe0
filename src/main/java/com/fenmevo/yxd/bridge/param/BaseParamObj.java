/*
 * Empty serializable base class that parameter objects such as ScanParamObj extend.
 */
package com.fenmevo.yxd.bridge.param;

import java.io.Serializable;

public class BaseParamObj implements Serializable {

    public  BaseParamObj(){

    }
}
