package com.fenmevo.yxd.bean;

/**
 * Reply {code, message, data:{bizId}} that opens a face check: the bizId names it in the later
 * face-result and certificate requests.
 */
public class BizIdBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public boolean isCodeSuccess() {
        return isSuccess() && data != null;
    }

    public static class Data {
        private String bizId;

        public String getBizId() {
            return bizId;
        }
    }
}
