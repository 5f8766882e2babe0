package com.aztinterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the vendor scanning SDK (not served). The SDK delivers a scan's outcome as a
 * broadcast ({@link #ACTION_SCAN_RESULT}) to the receiver the caller registered with
 * {@link #registerScanCallback}; the receiver hands it to the callback given to
 * {@link #AZTQRScanWithNavCtr}. This stand-in has no camera: the scan "decodes" the text held in
 * {@link #scanResult} (set by a test or a debug build), and fails when it holds nothing.
 */
public class AZTScanningInterface {

    public static final String ACTION_SCAN_RESULT = "com.aztinterface.SCAN_RESULT";

    /** Text the next scan decodes; null makes it fail. */
    public static volatile String scanResult;

    private static GetBaseScanResult pendingCallback;

    public static class AztScanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetBaseScanResult callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onResult(intent.getBooleanExtra("isSuccess", false),
                        intent.getStringExtra("errorMsg"), intent.getStringExtra("result"));
            }
        }
    }

    public static AztScanBroadcastReceiver registerScanCallback(Activity activity) {
        AztScanBroadcastReceiver receiver = new AztScanBroadcastReceiver();
        activity.registerReceiver(receiver, new IntentFilter(ACTION_SCAN_RESULT));
        return receiver;
    }

    public static void scanCallbackDestory(Activity activity, AztScanBroadcastReceiver receiver) {
        activity.unregisterReceiver(receiver);
    }

    public static void AZTQRScanWithNavCtr(Activity activity, GetBaseScanResult callback) {
        pendingCallback = callback;
        String text = scanResult;
        Intent intent = new Intent(ACTION_SCAN_RESULT);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("isSuccess", text != null);
        intent.putExtra("errorMsg", text != null ? "" : "未识别到二维码");
        intent.putExtra("result", text != null ? text : "");
        activity.sendBroadcast(intent);
    }
}
