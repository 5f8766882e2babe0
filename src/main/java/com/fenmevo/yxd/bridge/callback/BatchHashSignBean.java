/*
 * Returns the results of a batch hash signing as a list of SignedDataBean entries, held in one
 * field with a getter and setter and no null or empty check.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

import java.util.ArrayList;

public class BatchHashSignBean extends BaseParamObj {
    //批量HASH签名 返回数据
    private ArrayList<SignedDataBean> signedDataList;

    public ArrayList<SignedDataBean> getSignedDataList() {
        return signedDataList;
    }

    public void setSignedDataList(ArrayList<SignedDataBean> signedDataList) {
        this.signedDataList = signedDataList;
    }
}
