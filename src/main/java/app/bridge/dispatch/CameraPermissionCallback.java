package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import app.util.AppUtils;
import rx.functions.Action1;

/**
 * Permission result for the page's file chooser: on a grant one image is picked from the album,
 * and onActivityResult hands it to the chooser's filePathCallback; a picker closed without a
 * pick answers the chooser with nothing in onResume.
 */
public class CameraPermissionCallback implements Action1<Boolean> {

    private final WebViewActivity activity;

    public CameraPermissionCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            activity.waitingForResult = true;
            Matisse.from(activity)
                    .choose(MimeType.ofImage(), false)
                    .maxSelectable(1)
                    .forResult(activity.albumRequestCode);
        } else {
            // The chooser must always be answered, or the page cannot open it again.
            if (activity.filePathCallback != null) {
                activity.filePathCallback.onReceiveValue(null);
                activity.filePathCallback = null;
            }
            AppUtils.showToast(activity, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
        }
    }
}
