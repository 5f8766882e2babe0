package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.melrodex.pdfdroid.analysis.Xmlread;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * The device-seal service and the certificate side of the open API:
 * <ul>
 * <li>…/deviceSeal/v1 (MobileSSLRequestTools): body Base64 of {"method":…, "token", "userId",
 * "authAccount", "authPassword", …}, reply plain JSON {"code","message","data"}; code "0" is
 * success, "999" a login that is not valid, anything else an error with its message;</li>
 * <li>…/api/gateway.do (HttpSSLTools): body Base64 of {"method":…, "account", "password",
 * "businessId", "bizContent":{…}}, reply Base64 of {"code","msg","data"};</li>
 * <li>…/uclient/cert-operation (HttpSSLTools): body "&lt;EasysignBegin&gt;" + AES.jiami(json) +
 * "&lt;EasysignEnd&gt;" in the SDK's own cipher ({@link SdkCipher}), reply the same envelope (read as GBK); opEvent "1" applies for a
 * certificate from a PKCS#10 request, "2" fetches it.</li>
 * </ul>
 */
public class MobileSeal {

    static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject parse(String text) {
        try {
            return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The app key and secret sent as authAccount/authPassword or account/password. */
    static boolean appOk(State s, String key, String secret) {
        State.App app = s.app(key);
        return app != null && app.appSecret.equals(secret);
    }

    // ---- /deviceSeal/v1 ----

    public static String deviceSeal(State s, String body) {
        JsonObject in = parse(Xmlread.getFromBASE64StringUtf(body.trim()));
        if (in == null || !in.has("method")) {
            return reply("1", "请求格式错误", null).toString();
        }
        String method = State.str(in, "method");
        StubServer.log("deviceSeal method " + method);
        return deviceSeal(s, method, in).toString();
    }

    private static JsonObject deviceSeal(State s, String method, JsonObject in) {
        switch (method) {
            case "packageList": case "mobileFaceResult_yizhengtong": case "certApply": case "changeDevice":
            case "sealList": case "getCert":
                break;
            default:
                return reply("1", "不支持的方法: " + method, null);
        }
        if (!appOk(s, State.str(in, "authAccount"), State.str(in, "authPassword"))) {
            return reply("2", "应用授权账号或密码错误", null);
        }
        String token = State.str(in, "token");
        State.Account user = s.sessionUser(token);
        if (user == null) {
            user = s.sessionUser(Uums.unAes(token));
        }
        if (user == null) {
            return reply("999", "登录已失效，请重新登录", null);
        }
        String deviceId = State.str(in, "deviceId");
        switch (method) {
            case "packageList": {
                JsonArray list = new JsonArray();
                for (State.Seal seal : s.sealsOf(user.userId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("sealName", seal.sealName);
                    o.addProperty("applyId", seal.applyId);
                    o.addProperty("state", s.deviceCerts.containsKey(seal.applyId) ? "1" : "0");
                    o.addProperty("algorithm", seal.algorithm);
                    list.add(o);
                }
                return reply("0", "成功", list);
            }
            case "mobileFaceResult_yizhengtong": {
                // The image is only checked for being non-empty and its content is never examined;
                // whether the face check passes comes from the state flag faceCheckPasses,
                // together with the name and ID number matching the logged-in user, unlike a real
                // face verification, which judges the face in the image.
                boolean match = user.name.equals(State.str(in, "realname")) && user.idCard.equalsIgnoreCase(State.str(in, "idcard"))
                        && !State.str(in, "image").isEmpty();
                StubServer.log("face check of " + user.loginName + ": " + (s.faceCheckPasses && match ? "passed" : "failed"));
                if (s.faceCheckPasses && match) {
                    user.authState = "1";
                    return reply("0", "人脸核验通过", null);
                }
                return reply("300", "人脸核验未通过", null);
            }
            case "certApply": {
                State.Seal seal = s.sealByApplyId(State.str(in, "applyId"));
                if (seal == null || !seal.userId.equals(user.userId) || seal.cancelled) {
                    return reply("1", "印章申请不存在", null);
                }
                String p10 = State.str(in, "P10");
                String privateHalf = State.str(in, "privateHalf");
                if (p10.isEmpty() || privateHalf.isEmpty() || deviceId.isEmpty()) {
                    return reply("1", "证书申请参数不全", null);
                }
                String cert;
                try {
                    cert = StubServer.ca().issue(p10, "CN=" + user.name + ",O=" + seal.sealName + ",C=CN");
                } catch (Exception e) {
                    return reply("1", "证书请求无效: " + e.getMessage(), null);
                }
                State.DeviceCert dc = new State.DeviceCert();
                dc.applyId = seal.applyId;
                dc.userId = user.userId;
                dc.deviceId = deviceId;
                dc.privateHalf = privateHalf;
                dc.cerData = cert;
                dc.algorithm = State.str(in, "algorithm").isEmpty() ? seal.algorithm : State.str(in, "algorithm");
                s.deviceCerts.put(seal.applyId, dc);
                seal.state = "1";
                StubServer.log("certificate issued for seal " + seal.sealId + " on device " + deviceId);
                return reply("0", "证书申请成功", null);
            }
            case "changeDevice": {
                State.DeviceCert dc = s.deviceCerts.get(State.str(in, "applyId"));
                if (dc == null || !dc.userId.equals(user.userId)) {
                    return reply("1", "该印章尚未申请设备证书", null);
                }
                if (deviceId.isEmpty()) {
                    return reply("1", "设备号为空", null);
                }
                dc.deviceId = deviceId;
                return reply("0", "设备变更成功", null);
            }
            case "sealList": {
                JsonArray list = new JsonArray();
                for (State.Seal seal : s.sealsOf(user.userId)) {
                    State.DeviceCert dc = s.deviceCerts.get(seal.applyId);
                    if (dc == null || !dc.deviceId.equals(deviceId)) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("sealImg", seal.imgData);
                    o.addProperty("sealName", seal.sealName);
                    o.addProperty("sealId", seal.sealId);
                    o.addProperty("applyId", seal.applyId);
                    o.addProperty("sealType", seal.sealType == 1 ? "0" : "1");
                    o.addProperty("userCertType", seal.org ? "1" : "0");
                    o.addProperty("state", seal.state);
                    o.addProperty("sealDataType", seal.sealDataType);
                    list.add(o);
                }
                return reply("0", "成功", list);
            }
            case "getCert": {
                State.DeviceCert dc = s.deviceCerts.get(State.str(in, "applyId"));
                if (dc == null || !dc.userId.equals(user.userId)) {
                    return reply("1", "证书不存在", null);
                }
                if (!dc.deviceId.equals(deviceId)) {
                    return reply("1", "证书不属于当前设备", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("privateHalf", dc.privateHalf);
                d.addProperty("cerData", dc.cerData);
                d.addProperty("algorithm", dc.algorithm);
                return reply("0", "成功", d);
            }
            default:
                return reply("1", "不支持的方法: " + method, null);
        }
    }

    // ---- /api/gateway.do ----

    static JsonObject gatewayReply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    public static String gateway(State s, String body) {
        JsonObject in = parse(Xmlread.getFromBASE64StringUtf(body.trim()));
        JsonObject out;
        if (in == null || !in.has("method")) {
            out = gatewayReply("1", "请求格式错误", null);
        } else if (!appOk(s, State.str(in, "account"), State.str(in, "password"))) {
            out = gatewayReply("500", "应用账号或密码错误", null);
        } else {
            String method = State.str(in, "method");
            StubServer.log("gateway method " + method);
            JsonObject biz = in.has("bizContent") && in.get("bizContent").isJsonObject() ? in.getAsJsonObject("bizContent") : new JsonObject();
            out = gateway(s, method, biz);
        }
        return Xmlread.getFromBASE64ByteEncode(out.toString());
    }

    private static JsonObject gateway(State s, String method, JsonObject biz) {
        switch (method) {
            case "temporary.put.pc.data": {
                String uuid = State.str(biz, "uuid");
                s.temporaryData.put(uuid, State.str(biz, "pcData"));
                return gatewayReply("0", "保存成功", null);
            }
            case "temporary.get.mobile.data": {
                String data = s.temporaryData.get(State.str(biz, "uuid"));
                if (data == null) {
                    return gatewayReply("1", "暂无数据", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("mobileData", data);
                return gatewayReply("0", "成功", d);
            }
            case "user.ud.cert.list.query": {
                String userId = State.str(biz, "clientUserId");
                JsonArray list = new JsonArray();
                for (State.DeviceCert dc : s.deviceCerts.values()) {
                    if (dc.userId.equals(userId)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("applyId", dc.applyId);
                        o.addProperty("deviceId", dc.deviceId);
                        o.addProperty("certAlgm", "3".equals(dc.algorithm) ? "SM2" : "RSA");
                        o.addProperty("signCert", dc.cerData);
                        list.add(o);
                    }
                }
                return gatewayReply("0", "成功", list);
            }
            case "user.ud.cert.revoke": {
                String userId = State.str(biz, "clientUserId");
                String deviceId = State.str(biz, "deviceId");
                int before = s.deviceCerts.size();
                s.deviceCerts.values().removeIf(dc -> dc.userId.equals(userId) && dc.deviceId.equals(deviceId));
                int removed = before - s.deviceCerts.size();
                return removed > 0 ? gatewayReply("0", "证书已撤销", null) : gatewayReply("1", "没有可撤销的证书", null);
            }
            case "user.ukey.cert.authc": {
                String why = StubServer.ca().checkSignedData(State.str(biz, "p7bData"));
                if (why != null) {
                    StubServer.log("authc refused: " + why);
                    return gatewayReply("1", "签名数据无效", null);
                }
                return gatewayReply("0", "授权成功", null);
            }
            default:
                return gatewayReply("1", "不支持的方法: " + method, null);
        }
    }

    // ---- /uclient/cert-operation ----

    public static String certOperation(State s, String body) throws Exception {
        int a = body.indexOf("<EasysignBegin>");
        int b = body.indexOf("<EasysignEnd>");
        JsonObject out;
        JsonObject in = a < 0 || b < a ? null : parse(SdkCipher.open(body.substring(a + 15, b)));
        if (in == null) {
            out = certReply("1", "请求格式错误", null);
        } else if (!appOk(s, State.str(in, "account"), State.str(in, "password"))) {
            out = certReply("1", "应用账号或密码错误", null);
        } else if ("1".equals(State.str(in, "opEvent")) && in.has("certApplyVO")) {
            JsonObject vo = in.getAsJsonObject("certApplyVO");
            String key = State.str(vo, "clientUserId") + "|" + State.str(vo, "deviceId");
            try {
                String cert = StubServer.ca().issue(State.str(vo, "pubkey"), "CN=" + State.str(vo, "userName") + ",C=CN");
                State.DeviceCert dc = new State.DeviceCert();
                dc.applyId = key;
                dc.userId = State.str(vo, "clientUserId");
                dc.deviceId = State.str(vo, "deviceId");
                dc.privateHalf = State.str(vo, "prikeySection");
                dc.cerData = cert;
                dc.algorithm = State.str(vo, "certAlgm");
                s.deviceCerts.put(key, dc);
                out = certReply("0", "证书申请成功", null);
            } catch (Exception e) {
                out = certReply("2", "证书请求无效", null);
            }
        } else if ("2".equals(State.str(in, "opEvent")) && in.has("getSignCertVO")) {
            JsonObject vo = in.getAsJsonObject("getSignCertVO");
            State.DeviceCert dc = s.deviceCerts.get(State.str(vo, "clientUserId") + "|" + State.str(vo, "deviceId"));
            if (dc == null) {
                out = certReply("3", "该设备没有证书", null);
            } else {
                JsonObject d = new JsonObject();
                d.addProperty("prikey", dc.privateHalf);
                d.addProperty("signCert", dc.cerData);
                d.addProperty("certAlgm", dc.algorithm);
                out = certReply("0", "成功", d);
            }
        } else {
            out = certReply("1", "opEvent 有误", null);
        }
        return "<EasysignBegin>" + SdkCipher.seal(out.toString()) + "<EasysignEnd>";
    }

    /** The message is Base64 of its GBK bytes: the app reads it with getFromBASE64gbkString. */
    static JsonObject certReply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", Base64.getEncoder().encodeToString(message.getBytes(Charset.forName("GBK"))));
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }
}
