package com.aztinterface;

/**
 * Stand-in (vendor scanning SDK, not served): result of a QR scan.
 */
public interface GetBaseScanResult {
    void onResult(boolean isSuccess, String errorMsg, String result);
}
