/*
 * Result of parsing a certificate, written through setters and sent to the page. Every value, the
 * times included, is a String, so each field's format is whatever its caller sets.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Reply to the page's "certParsing": the parsed certificate.
 */
public class CertParsingBean extends BaseParamObj {
    private String certNumber;
    private String certIssuer;
    private String certSubject;
    private String certStartTime;
    private String certEndTime;
    /**
     * algorithm is set separately from the certificate fields above it and may be left null.
     */
    private String algorithm;

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public void setCertSubject(String certSubject) {
        this.certSubject = certSubject;
    }

    public void setCertStartTime(String certStartTime) {
        this.certStartTime = certStartTime;
    }

    public void setCertEndTime(String certEndTime) {
        this.certEndTime = certEndTime;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
}
