package app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * Records the face video that an H5 face-verification page asks for through its file chooser.
 * The page's callback is kept in singleCallback (old file chooser) or multiCallback
 * (onShowFileChooser); the activity hands the recorded video to it when request 17 returns.
 */
public class FaceVerifyHelper {
    public static final int VIDEO_REQUEST = 17;

    private static final FaceVerifyHelper instance = new FaceVerifyHelper();

    public ValueCallback<Uri> singleCallback;
    public ValueCallback<Uri[]> multiCallback;

    public static FaceVerifyHelper getInstance() {
        return instance;
    }

    /**
     * Opens the camera app to record a video with the front camera; the result comes back to
     * activity.onActivityResult with request code 17.
     */
    public void startRecordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }
}
