package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The face service that the embedded face SDK (com.example.faceaddauth.AZTFaceAuthSDK) calls at the
 * caller's service URL; it may stand under any path prefix. The SDK's account and password are an
 * app key and secret of the seed's "apps". The person checked must be a seeded account (name and ID
 * number), whose face passes or fails by the state's faceCheckPasses.
 * <ul>
 * <li>…/getChannelName: body Base64 of {account, password, productNo}; reply Base64 of
 * {code, message, data:{channelName}};</li>
 * <li>…/face-raw/getBizTokenSDK: JSON {account, password, biz_no, idcard_name, idcard_number, …};
 * reply Base64 of {code, message, data:{biz_token, error, request_id, time_used}};</li>
 * <li>…/face-raw/verifySDK: JSON {account, password, biz_token, meglive_data (Base64)}; reply Base64
 * of {code, message[, data:{result_code, result_message}]}: "0" passed, "1" refused (account or
 * token), other codes carry the liveness service's result code and reason;</li>
 * <li>…/face/detectionFace: JSON {account, password, realname, idcard, image (Base64)}; reply plain
 * JSON {code, message, requestId[, data:{incorrect, message, scoreMsg, score}]}: "0" same person,
 * "1" not the same person, other codes refused.</li>
 * </ul>
 */
public class Face {

    /** Biz tokens issued by getBizTokenSDK and not used yet: token -> the request that got it. */
    private static final Map<String, JsonObject> bizTokens = new HashMap<>();

    static boolean handles(String path) {
        return path.endsWith("/getChannelName") || path.endsWith("/face-raw/getBizTokenSDK")
                || path.endsWith("/face-raw/verifySDK") || path.endsWith("/face/detectionFace");
    }

    static String handle(State s, String path, String body) {
        if (path.endsWith("/getChannelName")) {
            JsonObject in = JsonParser.parseString(unB64(body)).getAsJsonObject();
            if (!accountOk(s, in)) {
                return b64(reply("1", "账号或密码错误", null));
            }
            if (!"sdkFace".equals(State.str(in, "productNo"))) {
                return b64(reply("1", "未开通此产品", null));
            }
            JsonObject data = new JsonObject();
            data.addProperty("channelName", "faceID");
            return b64(reply("0", "成功", data));
        }
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        if (path.endsWith("/face-raw/getBizTokenSDK")) {
            long start = System.currentTimeMillis();
            if (!accountOk(s, in)) {
                return b64(reply("1", "账号或密码错误", null));
            }
            if (State.str(in, "idcard_name").isEmpty() || State.str(in, "idcard_number").isEmpty()) {
                return b64(reply("1", "姓名或身份证号为空", null));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String requestId = System.currentTimeMillis() + "," + UUID.randomUUID();
            in.addProperty("request_id", requestId);
            bizTokens.put(token, in);
            JsonObject data = new JsonObject();
            data.addProperty("biz_token", token);
            data.addProperty("error", "");
            data.addProperty("request_id", requestId);
            data.addProperty("time_used", String.valueOf(System.currentTimeMillis() - start));
            return b64(reply("0", "成功", data));
        }
        if (path.endsWith("/face-raw/verifySDK")) {
            JsonObject issued = bizTokens.get(State.str(in, "biz_token"));
            if (!accountOk(s, in) || issued == null || !State.str(issued, "account").equals(State.str(in, "account"))) {
                return b64(reply("1", "账号或 biz_token 无效", null));
            }
            bizTokens.remove(State.str(in, "biz_token"));
            String liveness = unB64(State.str(in, "meglive_data"));
            if (liveness.isEmpty()) {
                return b64(result("4100", "VIDEO_LACK_FRAMES"));
            }
            if (!knownPerson(s, State.str(issued, "idcard_name"), State.str(issued, "idcard_number"))) {
                return b64(result("3000", "ID_NUMBER_NAME_NOT_MATCH"));
            }
            StubServer.log("face verify of " + State.str(issued, "idcard_name") + ": " + (s.faceCheckPasses ? "passed" : "failed"));
            return s.faceCheckPasses ? b64(reply("0", "成功", null)) : b64(result("2000", "NOT_THE_SAME_PERSON"));
        }
        // /face/detectionFace
        if (!accountOk(s, in)) {
            return reply("2", "账号或密码错误", null).toString();
        }
        String requestId = UUID.randomUUID().toString();
        boolean image = !unB64(State.str(in, "image")).isEmpty();
        boolean same = image && knownPerson(s, State.str(in, "realname"), State.str(in, "idcard")) && s.faceCheckPasses;
        StubServer.log("face detection of " + State.str(in, "realname") + ": " + (same ? "same person" : "not the same person"));
        JsonObject out = reply(same ? "0" : "1", same ? "认证成功" : "认证失败", null);
        out.addProperty("requestId", requestId);
        if (!same) {
            JsonObject data = new JsonObject();
            data.addProperty("incorrect", "1");
            data.addProperty("message", image ? "人脸比对不一致" : "未收到人脸图像");
            data.addProperty("scoreMsg", "低于阈值");
            data.addProperty("score", "0");
            out.add("data", data);
        }
        return out.toString();
    }

    private static boolean accountOk(State s, JsonObject in) {
        State.App app = s.app(State.str(in, "account"));
        return app != null && !app.appKey.isEmpty() && app.appSecret.equals(State.str(in, "password"));
    }

    private static boolean knownPerson(State s, String name, String idCard) {
        for (State.Account a : s.accounts.values()) {
            if (a.name.equals(name) && a.idCard.equalsIgnoreCase(idCard)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** A verify result that is neither passed nor refused: the liveness service's code and reason. */
    private static JsonObject result(String resultCode, String resultMessage) {
        JsonObject data = new JsonObject();
        data.addProperty("result_code", Integer.parseInt(resultCode));
        data.addProperty("result_message", resultMessage);
        return reply("2", resultMessage, data);
    }

    private static String b64(JsonObject o) {
        return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String unB64(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
