package com.megvii.meglive_sdk.listener;

/**
 * Stand-in (MegLive SDK, not served): the end of a liveness check. 1000 = passed, and data is the
 * captured liveness data for the face service's verify call.
 */
public interface DetectCallback {
    void onDetectFinish(String bizToken, int errorCode, String errorMessage, String data);
}
