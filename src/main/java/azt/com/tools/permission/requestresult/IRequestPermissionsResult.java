package azt.com.tools.permission.requestresult;

import android.app.Activity;

/**
 * 权限请求结果处理接口
 */
public interface IRequestPermissionsResult {

    /**
     * @return true=请求的权限全部获得
     */
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
