/*
 * With no scan bean cached, setScanSignCertInfo must leave SDKMobileSSLData.signCertInfo at null.
 */
package com.fenmevo.yxd.common;

import static org.junit.Assert.assertNull;

import com.fenmevo.yxd.data.SDKMobileSSLData;

import org.junit.Test;

public class DataCacheTest {

    @Test
    public void scanSignCertInfoWithoutAScanKeepsTheCertificate() {
        DataCache.setScanBean(null);
        SDKMobileSSLData.signCertInfo = null;
        DataCache.setScanSignCertInfo("RSA");
        assertNull(SDKMobileSSLData.signCertInfo);
    }
}
