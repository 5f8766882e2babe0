/*
 * Hosts one QR scan. On first creation it launches the library's CaptureActivity for a result,
 * then turns that result into an app-local broadcast and closes itself. A scan counts as found
 * only when the result is OK, extras are present and result_type equals 1.
 */
package azt.com.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xuexiang.xqrcode.ui.CaptureActivity;

/**
 * 扫码签名的扫码界面：扫码后以广播 "MipcaActivityCapture_function" 回传结果
 * （Flag=是否扫到，MipcaActivityCapture_result=扫码内容），由 EasySignSafetyAPI.ScanReceiver 接收
 */
public class MobileSSIDMipcaActivityCapture extends Activity {

    private static final int REQUEST_CODE_SCAN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, such as after rotation, so a second scanner is
        // not launched while the first request is still pending.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SCAN) {
            return;
        }
        Intent intent = new Intent("MipcaActivityCapture_function");
        // Limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        Bundle bundle = data == null ? null : data.getExtras();
        if (resultCode == RESULT_OK && bundle != null && bundle.getInt("result_type") == 1) {
            intent.putExtra("Flag", true);
            intent.putExtra("MipcaActivityCapture_result", bundle.getString("result_data"));
        } else {
            intent.putExtra("Flag", false);
        }
        sendBroadcast(intent);
        finish();
    }
}
