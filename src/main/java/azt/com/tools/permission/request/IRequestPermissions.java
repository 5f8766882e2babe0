package azt.com.tools.permission.request;

import android.app.Activity;

/**
 * 请求权限接口
 */
public interface IRequestPermissions {

    /**
     * @return true=权限已全部获得  false=正在请求未获得的权限，结果回到 Activity 的 onRequestPermissionsResult
     */
    boolean requestPermissions(Activity activity, String[] permissions, int resultCode);
}
