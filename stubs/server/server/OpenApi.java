package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The open API (/openapi/…), the authorised login (/UUMS/yunauth/api/authLogin) and the update
 * check (/UUMS/update). Open API bodies are plain JSON signed the app's way (DownloadUtils.createSign,
 * SignUtil.getSign): every value except "sign" plus the app secret, sorted, joined and hashed with
 * MD5. Replies are plain JSON {"code","message","data"}; "200" is success.
 */
public class OpenApi {

    static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** The app's request signature over the values of the body (the "sign" entry left out). */
    static String sign(JsonObject in, String secret) throws Exception {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isJsonNull()) {
                values.add(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        values.add(secret);
        Collections.sort(values);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    /** The app whose secret makes the body's sign: named by appId/appKey, else any seeded app. */
    static State.App signedBy(State s, JsonObject in) throws Exception {
        String given = State.str(in, "sign");
        for (String k : new String[]{"appId", "appKey", "app_id"}) {
            if (in.has(k)) {
                State.App app = s.app(State.str(in, k));
                return app != null && sign(in, app.appSecret).equalsIgnoreCase(given) ? app : null;
            }
        }
        for (State.App app : s.apps.values()) {
            if (sign(in, app.appSecret).equalsIgnoreCase(given)) {
                return app;
            }
        }
        return null;
    }

    /** The user a body speaks for: by login token (plain or AES-wrapped), else by user id or login name. */
    static State.Account userOf(State s, JsonObject in) {
        for (String k : new String[]{"token", "accessToken"}) {
            if (in.has(k)) {
                State.Account a = s.sessionUser(State.str(in, k));
                if (a == null) {
                    a = s.sessionUser(Uums.unAes(State.str(in, k)));
                }
                if (a != null) {
                    return a;
                }
            }
        }
        for (String k : new String[]{"userId", "loginName", "account"}) {
            if (in.has(k)) {
                State.Account a = Uums.account(s, State.str(in, k));
                if (a != null && !a.cancelled) {
                    return a;
                }
            }
        }
        return null;
    }

    static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- /UUMS/yunauth/api/authLogin ----

    public static String authLogin(State s, String body) throws Exception {
        JsonObject in = parse(body);
        if (in == null) {
            return reply("400", "请求格式错误", null).toString();
        }
        if (signedBy(s, in) == null) {
            return reply("401", "签名校验失败", null).toString();
        }
        State.Account a = Uums.account(s, State.str(in, "loginName"));
        if (a == null || !a.password.equals(Uums.unAes(State.str(in, "password")))) {
            return reply("402", "用户名或密码错误", null).toString();
        }
        JsonObject d = new JsonObject();
        d.addProperty("userId", a.userId);
        d.addProperty("name", a.name);
        d.addProperty("idCard", Base64.getEncoder().encodeToString(a.idCard.getBytes(Charset.forName("GBK"))));
        d.addProperty("authorizeId", a.authorizeId);
        d.addProperty("notifyUrl", State.str(in, "notifyUrl"));
        return reply("200", "授权登录成功", d).toString();
    }

    // ---- /UUMS/update ----

    public static String update(State s, String body) {
        int a = body.indexOf("<EasysignBegin>");
        int b = body.indexOf("<EasysignEnd>");
        String info = a < 0 || b < a ? null : AES.jiemi(body.substring(a + 15, b));
        if (info == null || !info.contains("<versionNo>") || !info.contains("<randCode>")) {
            return "<CODE>1</CODE><DETAIL></DETAIL>";
        }
        String current = between(info, "versionNo");
        String rand = between(info, "randCode");
        String latest = State.str(s.update, "versionName");
        boolean newer = compareVersions(latest, current) > 0;
        StringBuilder x = new StringBuilder("<information>");
        x.append("<version>").append(newer ? "1" : "0").append("</version>");
        x.append("<newVersion>").append(latest).append("</newVersion>");
        x.append("<versionUrl1>").append(State.str(s.update, "url")).append("</versionUrl1>");
        x.append("<versionMessage>").append(Xmlread.getFromBASE64ByteEncode(State.str(s.update, "description")))
                .append("</versionMessage>");
        x.append("<updateType>0</updateType></information>");
        return "<CODE>0</CODE><DETAIL>" + AES.enCode(x.toString(), rand) + "</DETAIL>";
    }

    private static String between(String text, String tag) {
        int a = text.indexOf("<" + tag + ">");
        int b = text.indexOf("</" + tag + ">");
        return a < 0 || b < a ? "" : text.substring(a + tag.length() + 2, b);
    }

    static int compareVersions(String x, String y) {
        String[] a = x.split("\\.");
        String[] b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length ? Uums.parse(a[i], 0) : 0;
            int q = i < b.length ? Uums.parse(b[i], 0) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ---- /openapi/… ----

    public static String openApi(State s, String path, String body) throws Exception {
        JsonObject in = parse(body);
        if (in == null) {
            return reply("400", "请求格式错误", null).toString();
        }
        switch (path) {
            case "/seal/setSignPwd": case "/seal/modifySignPwd": case "/seal/veritySignPwd":
            case "/product/subAvailableNum": case "/sign/authCode": case "/seal/verify": case "/sign/push":
            case "/seal/list": case "/face/bizId": case "/face/result": case "/cert/apply": case "/cert/download":
                break;
            default:
                return null;
        }
        StubServer.log("open API " + path);
        State.App app = signedBy(s, in);
        if (app == null) {
            return reply("401", "签名校验失败", null).toString();
        }
        switch (path) {
            case "/product/subAvailableNum": {
                if (State.str(in, "signAuthCode").isEmpty()) {
                    return reply("400", "缺少签署授权码", null).toString();
                }
                if (app.availableNum <= 0) {
                    return reply("403", "套餐可用次数不足", null).toString();
                }
                app.availableNum--;
                StubServer.log("plan of app '" + app.appKey + "' charged: " + app.availableNum + " left");
                JsonObject d = new JsonObject();
                d.addProperty("availableNum", app.availableNum);
                d.addProperty("serviceNum", State.str(in, "serviceNum"));
                return reply("200", "扣减成功", d).toString();
            }
            case "/sign/authCode": {
                String code = UUID.randomUUID().toString().replace("-", "");
                JsonObject rec = new JsonObject();
                rec.addProperty("appKey", app.appKey);
                rec.addProperty("signId", State.str(in, "signId"));
                rec.addProperty("sealCode", State.str(in, "sealCode"));
                rec.addProperty("hashType", State.str(in, "hashType"));
                rec.addProperty("docHash", State.str(in, "docHash"));
                rec.addProperty("pushed", false);
                s.signAuthCodes.put(code, rec);
                JsonObject d = new JsonObject();
                d.addProperty("signAuthCode", code);
                return reply("200", "成功", d).toString();
            }
            case "/seal/verify": {
                JsonObject rec = s.signAuthCodes.get(State.str(in, "signAuthCode"));
                return rec == null ? reply("404", "签署授权码无效", null).toString() : reply("200", "成功", rec).toString();
            }
            case "/sign/push": {
                JsonObject rec = s.signAuthCodes.get(State.str(in, "signAuthCode"));
                if (rec == null) {
                    return reply("404", "签署授权码无效", null).toString();
                }
                if (State.str(in, "docSign").isEmpty()) {
                    return reply("400", "缺少签名值", null).toString();
                }
                rec.addProperty("pushed", true);
                rec.addProperty("docSign", State.str(in, "docSign"));
                return reply("200", "推送成功", null).toString();
            }
            default:
                break;
        }
        if (path.equals("/seal/list")) {
            return sealList(s, app, in).toString();
        }
        State.Account user = userOf(s, in);
        if (user == null) {
            return reply("999", "登录已失效，请重新登录", null).toString();
        }
        switch (path) {
            case "/face/bizId":
            case "/face/result":
            case "/cert/apply":
            case "/cert/download":
                return deviceSeal(s, app, user, path, in).toString();
            default:
                break;
        }
        String pwd = Uums.unAes(State.str(in, "signPwd"));
        switch (path) {
            case "/seal/setSignPwd": {
                if (!user.signPwd.isEmpty()) {
                    return reply("400", "签章密码已设置", null).toString();
                }
                if (pwd == null || !pwd.matches("\\d{6}") || !pwd.equals(Uums.unAes(State.str(in, "confirmPwd")))) {
                    return reply("400", "两次输入的签章密码不一致或不是6位数字", null).toString();
                }
                user.signPwd = pwd;
                return reply("200", "签章密码设置成功", null).toString();
            }
            case "/seal/modifySignPwd": {
                if (!user.signPwd.equals(Uums.unAes(State.str(in, "oldSignPwd")))) {
                    return reply("400", "原签章密码错误", null).toString();
                }
                if (pwd == null || !pwd.matches("\\d{6}")) {
                    return reply("400", "签章密码须为6位数字", null).toString();
                }
                user.signPwd = pwd;
                return reply("200", "签章密码修改成功", null).toString();
            }
            case "/seal/veritySignPwd": {
                if (user.signPwd.isEmpty()) {
                    return reply("1000", "尚未设置签章密码，请先设置", null).toString();
                }
                if (!user.signPwd.equals(pwd)) {
                    return reply("400", "签章密码错误", null).toString();
                }
                JsonObject d = new JsonObject();
                d.addProperty("token", s.newToken(user));
                return reply("200", "签章密码正确", d.get("token")).toString();
            }
            default:
                return null;
        }
    }

    // ---- device seals of the native seal list (HttpManager): code "0" is success ----

    /** bizId of a face check -> user id, and the bizIds whose face check passed. */
    static final Map<String, String> faceChecks = new java.util.HashMap<>();
    static final java.util.Set<String> facePassed = new java.util.HashSet<>();

    /** The seals of the user named by the id card, with their state on the asking device and the plan's remaining count. */
    static JsonObject sealList(State s, State.App app, JsonObject in) {
        String idCard = State.str(in, "idCard");
        State.Account user = null;
        for (State.Account a : s.accounts.values()) {
            if (a.idCard.equalsIgnoreCase(idCard) && !a.cancelled) {
                user = a;
            }
        }
        if (user == null) {
            user = userOf(s, in);
        }
        if (user == null) {
            return MobileSeal.reply("1", "用户不存在", null);
        }
        String deviceId = State.str(in, "deviceId");
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (State.Seal seal : s.sealsOf(user.userId)) {
            State.DeviceCert dc = s.deviceCerts.get(seal.applyId);
            JsonObject o = new JsonObject();
            o.addProperty("sealCode", seal.sealCode);
            o.addProperty("sealName", seal.sealName);
            o.addProperty("sealType", String.valueOf(seal.sealType));
            o.addProperty("sealImg", seal.imgData);
            o.addProperty("moulageData", seal.imgData);
            o.addProperty("state", dc != null && dc.deviceId.equals(deviceId) ? "2" : "1");
            o.addProperty("certType", "5");
            o.addProperty("availableNum", String.valueOf(app.availableNum));
            o.addProperty("algorithm", seal.algorithm);
            list.add(o);
        }
        return MobileSeal.reply("0", "成功", list);
    }

    static State.Seal sealOf(State s, State.Account user, String sealCode) {
        for (State.Seal seal : s.sealsOf(user.userId)) {
            if (seal.sealCode.equals(sealCode)) {
                return seal;
            }
        }
        return null;
    }

    static JsonObject deviceSeal(State s, State.App app, State.Account user, String path, JsonObject in) {
        switch (path) {
            case "/face/bizId": {
                String bizId = UUID.randomUUID().toString().replace("-", "");
                faceChecks.put(bizId, user.userId);
                JsonObject d = new JsonObject();
                d.addProperty("bizId", bizId);
                return MobileSeal.reply("0", "成功", d);
            }
            case "/face/result": {
                String bizId = State.str(in, "bizId");
                // The faceToken is only checked for being non-empty, and the outcome comes from
                // the state flag faceCheckPasses plus the bizId having been issued to this user by
                // /face/bizId, unlike a real face check, which judges the captured face.
                if (!user.userId.equals(faceChecks.get(bizId)) || State.str(in, "faceToken").isEmpty() || !s.faceCheckPasses) {
                    return MobileSeal.reply("300", "人脸核验未通过", null);
                }
                facePassed.add(bizId);
                return MobileSeal.reply("0", "人脸核验通过", null);
            }
            case "/cert/apply": {
                if (!facePassed.contains(State.str(in, "bizId"))) {
                    return MobileSeal.reply("300", "请先完成人脸核验", null);
                }
                State.Seal seal = sealOf(s, user, State.str(in, "sealCode"));
                String deviceId = State.str(in, "deviceId");
                if (seal == null) {
                    return MobileSeal.reply("1", "印章不存在", null);
                }
                if (app.availableNum <= 0) {
                    return MobileSeal.reply("403", "您的剩余套餐次数不足", null);
                }
                String cert;
                try {
                    cert = StubServer.ca().issue(State.str(in, "P10"), "CN=" + user.name + ",O=" + seal.sealName + ",C=CN");
                } catch (Exception e) {
                    return MobileSeal.reply("1", "证书请求无效: " + e.getMessage(), null);
                }
                State.DeviceCert dc = new State.DeviceCert();
                dc.applyId = seal.applyId;
                dc.userId = user.userId;
                dc.deviceId = deviceId;
                dc.privateHalf = State.str(in, "privateHalf");
                dc.cerData = cert;
                dc.algorithm = "2".equals(State.str(in, "hashType")) ? "SM2" : "RSA";
                s.deviceCerts.put(seal.applyId, dc);
                app.availableNum--;
                StubServer.log("device certificate for seal " + seal.sealId + "; plan of app '" + app.appKey + "': " + app.availableNum + " left");
                return MobileSeal.reply("0", "设备印章申请成功", null);
            }
            case "/cert/download": {
                State.Seal seal = sealOf(s, user, State.str(in, "sealCode"));
                State.DeviceCert dc = seal == null ? null : s.deviceCerts.get(seal.applyId);
                if (s.sessionUser(State.str(in, "signToken")) != user) {
                    return MobileSeal.reply("1", "签章密码校验已失效", null);
                }
                if (dc == null || !dc.deviceId.equals(State.str(in, "deviceId"))) {
                    return MobileSeal.reply("1", "该设备没有此印章的证书", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("privateKey", dc.privateHalf);
                d.addProperty("certData", dc.cerData);
                d.addProperty("algorithm", dc.algorithm);
                return MobileSeal.reply("0", "成功", d);
            }
            default:
                return MobileSeal.reply("1", "不支持的方法", null);
        }
    }
}
