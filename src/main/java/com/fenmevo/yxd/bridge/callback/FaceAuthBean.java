/*
 * Carries the face verification result string back over the bridge; it is set once through the
 * constructor.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class FaceAuthBean extends BaseParamObj {
    //人脸验证 返回数据
    private String megLiveData;

    public FaceAuthBean(String megLiveData) {
        this.megLiveData = megLiveData;
    }
}
