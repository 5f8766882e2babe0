package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the MegLive liveness SDK's manager (a camera SDK that is not served). No camera and
 * no network: preDetect takes the biz token the face service issued and is ready when there is one;
 * startDetect then reports, on the main thread, the outcome that a setting holds:
 * <ul>
 * <li>system property {@code stub.meglive.result}: "1000" (the default) = passed, or
 * "code,message" = failed with that SDK error code and reason, e.g. "4200,USER_CANCELLATION";</li>
 * <li>system property {@code stub.liveness.photo}: a picture file standing for what the camera
 * captured; a passed check hands its bytes on (Base64) as the liveness data, and hands on ""
 * when no readable file is set.</li>
 * </ul>
 */
public class MegLiveManager {

    private static final MegLiveManager instance = new MegLiveManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String bizToken;
    private int verticalDetectionType;

    public static MegLiveManager getInstance() {
        return instance;
    }

    public void preDetect(Context context, final String bizToken, String language, String host, final PreCallback callback) {
        callback.onPreStart();
        this.bizToken = bizToken;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bizToken == null || bizToken.isEmpty()) {
                    callback.onPreFinish(bizToken, 1001, "biz_token is empty");
                } else {
                    callback.onPreFinish(bizToken, 1000, "");
                }
            }
        });
    }

    public void setVerticalDetectionType(int type) {
        this.verticalDetectionType = type;
    }

    public void startDetect(final DetectCallback callback) {
        final String token = bizToken;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String result = System.getProperty("stub.meglive.result", "1000");
                int comma = result.indexOf(',');
                int code = Integer.parseInt((comma < 0 ? result : result.substring(0, comma)).trim());
                String message = comma < 0 ? "" : result.substring(comma + 1).trim();
                callback.onDetectFinish(token, code, message, code == 1000 ? capturedData() : "");
            }
        });
    }

    private static String capturedData() {
        String path = System.getProperty("stub.liveness.photo");
        try {
            return path == null ? "" : Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
