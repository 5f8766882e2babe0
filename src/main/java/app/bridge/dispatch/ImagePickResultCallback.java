package app.bridge.dispatch;

import com.fenmevo.yxd.bridge.callback.FileDataBean;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;

/**
 * The image picked for the page's "documentPhoto": the cropped (else compressed, else original)
 * file goes to the page in Base64 with its name and suffix.
 */
public class ImagePickResultCallback implements OnResultCallbackListener<LocalMedia> {

    private final CameraPermissionCallback2 outer;

    public ImagePickResultCallback(CameraPermissionCallback2 outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        LocalMedia media = result.get(0);
        String path;
        if (media.isCut()) {
            path = media.getCutPath();
        } else if (media.isCompressed()) {
            path = media.getCompressPath();
        } else {
            path = media.getRealPath();
        }
        String fileName = new File(path).getName();
        String suffixName = fileName.substring(fileName.lastIndexOf('.') + 1);
        String file = AppUtils.encodeBase64(AppUtils.readFileBytes(path));
        outer.activity.callBridge(new FileDataBean(suffixName, fileName, file));
    }

    @Override
    public void onCancel() {
        // Closing the picker sends nothing to the page.
    }
}
