/*
 * Holds two strings, DOCSIGNINFO and DOCSTATUS, behind plain getters and setters; it is
 * Serializable and stores any value given, null included.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * 批量验签回调
 */
public class BatchValidationBean implements Serializable {

    private String DOCSIGNINFO;
    private String DOCSTATUS;

    public String getDOCSIGNINFO() {
        return DOCSIGNINFO;
    }

    public String getDOCSTATUS() {
        return DOCSTATUS;
    }

    public void setDOCSIGNINFO(String DOCSIGNINFO) {
        this.DOCSIGNINFO = DOCSIGNINFO;
    }

    public void setDOCSTATUS(String DOCSTATUS) {
        this.DOCSTATUS = DOCSTATUS;
    }
}
