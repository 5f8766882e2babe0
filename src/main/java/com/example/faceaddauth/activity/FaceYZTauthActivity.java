/*
 * Shows the liveness-detection screen in full screen with no title bar, and turns its outcome into
 * one call on a callback held in a static field. The callback must be registered with
 * setYZTFaceResult before the check finishes for the result to arrive. The field is shared by
 * every instance and is not cleared when the activity finishes. A passed check delivers the best
 * image's base64 text. A missing image, any of three timeout statuses, or a back press delivers
 * false with a message.
 */
package com.example.faceaddauth.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.unitid.liveness.FaceLivenessActivity;
import cn.unitid.liveness.FaceStatusEnum;

import com.example.faceaddauth.face_interface.BrushFaceAuthResult;

import java.util.HashMap;

public class FaceYZTauthActivity extends FaceLivenessActivity {

    /**
     * When this is null, every outcome is dropped silently, but the activity still stops and
     * finishes as usual.
     */
    private static BrushFaceAuthResult mResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both window settings are made before super.onCreate, because requestWindowFeature must
        // run before any content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    public static void setYZTFaceResult(BrushFaceAuthResult nresult) {
        mResult = nresult;
    }

    /**
     * 活体检测结果
     *
     * @param status 活体检测回调code码，
     *               <p>
     *               FaceLivenessActivity.mIsCompletion，
     *               为true代表检测通过。
     */
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        // A pass needs both an OK status and the parent's mIsCompletion flag. Statuses that are
        // neither this nor one of the three timeouts make no callback and leave the activity open.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            stopPreview();
            // Only the "bestImage0" entry is used. If it is absent, the result is reported as a
            // failure even though detection passed.
            String value = base64ImageMap.get("bestImage0");
            if (value != null) {
                if (mResult != null) {
                    mResult.getResult(true, "", value);
                }
                finish();
            } else {
                if (mResult != null) {
                    mResult.getResult(false, "活体数据采集异常", null);
                }
                finish();
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout || status == FaceStatusEnum.Error_LivenessTimeout || status == FaceStatusEnum.Error_Timeout) {
            if (mResult != null) {
                mResult.getResult(false, "采集超时，请重试", null);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mResult != null) {
            mResult.getResult(false, "用户取消识别", null);
        }
        super.onBackPressed();
    }
}
