/*
 * Runs after a permission request. When permission is granted, it opens the PictureSelector
 * gallery for images only and limits selection to one picture, using the compress, crop and Glide
 * image engines. The picked result goes to an ImagePickResultCallback built around this object. A
 * denial only shows a toast.
 */
package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;

import app.helper.GlideImageEngine;
import app.picker.ImageCompressEngine;
import app.picker.ImageCropEngine;
import app.util.AppUtils;
import rx.functions.Action1;

//相机权限
public class CameraPermissionCallback2 implements Action1<Boolean> {
    /**
     * This field is public, unlike the fields of the other callbacks, so code that holds this
     * callback can reach the activity.
     */
    public final WebViewActivity activity;

    public CameraPermissionCallback2(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        // The Boolean is unboxed here, so a null value would throw NullPointerException.
        if (granted) {//用户允许
            PictureSelector.create(activity)
                    .openGallery(SelectMimeType.ofImage())
                    .setCompressEngine(new ImageCompressEngine())
                    .setCropEngine(new ImageCropEngine())
                    .setMaxSelectNum(1)
                    .setMaxSelectNum(1)
                    .setImageEngine(GlideImageEngine.getInstance())
                    .forResult(new ImagePickResultCallback(this));
        } else {
            AppUtils.showToast(activity, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
        }
    }
}
