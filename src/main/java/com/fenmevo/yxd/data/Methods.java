/*
 * Holds string method names and builds the JSON reply envelope. Each constant's value is identical
 * to its field name. toJSON packs a numeric code, a message and an optional payload into a
 * BaseNativeCallback before serializing it to a string.
 */
package com.fenmevo.yxd.data;

import com.fenmevo.yxd.bridge.BaseNativeCallback;
import app.helper.GsonHelper2;
import app.log.Logger;

public class Methods {

    /**
     * Each value repeats its field name exactly; for example, getCamera holds "getCamera". Only
     * the value exists at runtime, so renaming a field alone leaves its string unchanged.
     */
    public static final String storage = "storage";
    public static final String documentPhoto = "documentPhoto";
    public static final String viewFile = "viewFile";
    public static final String getCamera = "getCamera";
    public static final String getFile = "getFile";
    public static final String scan = "scan";
    public static final String appInitInfo = "appInitInfo";
    public static final String serviceConfig = "serviceConfig";
    public static final String updateLatestApp = "updateLatestApp";
    public static final String appVersionCheck = "appVersionCheck";
    public static final String storeLoginAccountPwd = "storeLoginAccountPwd";
    public static final String storeLoginToken = "storeLoginToken";

    public static final String getDeviceId = "getDeviceId";
    public static final String getTimestampSwitch = "getTimestampSwitch";
    public static final String setTimestampSwitch = "setTimestampSwitch";
    public static final String reload = "reload";
    public static final String nativeFaceAuth = "nativeFaceAuth";

    public static final String getAppId = "getAppId";
    public static final String generateDeviceKey = "generateDeviceKey";
    public static final String deleteDeviceKey = "deleteDeviceKey";
    public static final String checkDeviceKeyIsExist = "checkDeviceKeyIsExist";
    public static final String certSign = "certSign";
    public static final String certParsing = "certParsing";
    public static final String certHashSign = "certHashSign";
    public static final String certBatchHashSign = "certBatchHashSign";
    public static final String paramEncryption = "paramEncryption";
    public static final String cusAesEncryption = "cusAesEncryption";
    public static final String cusAesDecryption = "cusAesDecryption";
    public static final String signCodeParsing = "signCodeParsing";
    public static final String sealList = "sealList";
    public static final String sealListComplete = "sealListComplete";
    public static final String scanCodeSign = "scanCodeSign";
    public static final String codeSignComplete = "codeSignComplete";
    public static final String localSignature = "localSignature";

    /**
     * Wraps code, msg and data in a BaseNativeCallback and serializes it through GsonHelper2. The
     * code is stored as a string, so 0 becomes "0". On any exception the error is logged and an
     * empty string is returned, so callers must handle "" as well as JSON.
     */
    public static <T> String toJSON(int code, String msg, T data) {
        String jsonResult = "";
        try {
            BaseNativeCallback<T> jsNativeStruct = new BaseNativeCallback<>();
            jsNativeStruct.setCode(code + "");
            jsNativeStruct.setMessage(msg);
            // A null payload leaves the data field unset instead of calling setData(null). How
            // that appears in the JSON depends on the serializer settings of GsonHelper2.
            if (data != null) {
                jsNativeStruct.setData(data);
            }
            // Serialization uses the single shared instance from GsonHelper2.GsonHolder, not a new
            // serializer per call. Any exception from building or serializing lands in the catch
            // below.
            jsonResult = GsonHelper2.GsonHolder.INSTANCE.toJson(jsNativeStruct);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is only logged and not rethrown, so jsonResult keeps its initial empty
            // value and that is what gets returned.
            Logger.d("toJSON Exception:" + e.getMessage());
        }
        return jsonResult;
    }


}
