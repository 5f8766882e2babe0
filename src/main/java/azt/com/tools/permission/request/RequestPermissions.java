/*
 * Holds one shared instance. Its method narrows the requested permissions to those not yet
 * granted, asks only for those, and returns true at once when none remain.
 */
package azt.com.tools.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求权限：只请求尚未获得的权限
 */
public class RequestPermissions implements IRequestPermissions {

    private static final RequestPermissions requestPermissions = new RequestPermissions();

    public static RequestPermissions getInstance() {
        return requestPermissions;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int resultCode) {
        List<String> needList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needList.add(permission);
            }
        }
        // An empty permissions array also ends here, returning true with no system request.
        if (needList.isEmpty()) {
            return true;
        }
        // Only the filtered names are requested: asking for camera and storage when camera is
        // already granted requests storage alone.
        ActivityCompat.requestPermissions(activity, needList.toArray(new String[0]), resultCode);
        return false;
    }
}
