package cn.unitid.liveness;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Stand-in for the liveness SDK's capture screen (a camera SDK that is not served). There is no
 * camera: the screen shows the actions of FaceSDKManager's FaceConfig and, once shown, ends the
 * check with the outcome that a setting holds, calling onLivenessCompletion on the main thread:
 * <ul>
 * <li>system property {@code stub.liveness.result}: "OK" (the default) = passed, or the name of a
 * FaceStatusEnum error, e.g. "Error_Timeout";</li>
 * <li>system property {@code stub.liveness.photo}: a picture file standing for the camera's best
 * frame; a passed check hands its bytes on, Base64, as "bestImage0" of the image map (the map is
 * empty when no readable file is set).</li>
 * </ul>
 * mIsCompletion is true once the check has passed.
 */
public class FaceLivenessActivity extends Activity {

    protected boolean mIsCompletion;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView previewView;
    private boolean checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewView = new TextView(this);
        previewView.setGravity(Gravity.CENTER);
        previewView.setText("活体检测（替身，无相机）\n" + FaceSDKManager.getInstance().getFaceConfig().livenessTypeList);
        setContentView(previewView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checked) {
            return;
        }
        checked = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                FaceStatusEnum status = FaceStatusEnum.valueOf(System.getProperty("stub.liveness.result", "OK"));
                HashMap<String, String> images = new HashMap<>();
                if (status == FaceStatusEnum.OK) {
                    mIsCompletion = true;
                    String path = System.getProperty("stub.liveness.photo");
                    try {
                        if (path != null) {
                            images.put("bestImage0", Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP));
                        }
                    } catch (Exception e) {
                        images.clear();
                    }
                }
                onLivenessCompletion(status, status.name(), images);
            }
        });
    }

    /** Called once when the check ends; subclasses act on the outcome. */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }

    /** Ends the (stand-in) camera preview. */
    public void stopPreview() {
        previewView.setText("");
    }
}
