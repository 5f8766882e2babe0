package app.seal.util;

/**
 * Receives the JSON string built for the JS bridge.
 */
public interface StringCallback {
    void onCallBack(String jsonData);
}
