package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the XQRCode camera scanner (not served). It has no camera: it finishes at once and
 * returns, as the scanner does, the extras "result_type" (1 = decoded, 2 = failed) and
 * "result_data" (the decoded text). The decoded text is what {@link #scanResult} holds (set by a
 * test or a debug build); when it holds nothing the scan fails.
 */
public class CaptureActivity extends Activity {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    /** Text the next scan decodes; null makes it fail. */
    public static volatile String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        String result = scanResult;
        if (result != null) {
            bundle.putInt("result_type", RESULT_SUCCESS);
            bundle.putString("result_data", result);
        } else {
            bundle.putInt("result_type", RESULT_FAILED);
            bundle.putString("result_data", "");
        }
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
