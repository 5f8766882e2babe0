/*
 * Extends BaseBean with a list of SealData records and narrows its success check, so a successful
 * response with no seals counts as a failure.
 */
package com.fenmevo.yxd.bean;

import java.util.ArrayList;

public class SealBaseBean extends BaseBean {

    private ArrayList<SealData> data;

    public ArrayList<SealData> getData() {
        return data;
    }

    public void setData(ArrayList<SealData> data) {
        this.data = data;
    }

    // 仅当请求成功且印章列表非空时视为成功
    @Override
    public boolean isSuccess() {
        // The base check runs first, and the list is looked at only when that check has passed.
        boolean res= super.isSuccess();
        if(res){
            if(getData()!=null&&getData().size()>0)
                res= true;
            else
                res=false;
        }
        return res;
    }
}
