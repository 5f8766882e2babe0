package com.megvii.meglive_sdk.listener;

/** Stand-in (MegLive SDK, not served): what MegLiveManager.preDetect reports. 1000 = ready. */
public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
