package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The business platform behind the "new application" screen: /openapi/apiToken gives an API
 * token and an AES key, /openapi/login logs in with the password wrapped by AES.enCode under that
 * key (headers "Authorization: Bearer <apiToken>"), and /business/mobile/apply/products and
 * /business/mobile/apply/user/apply-info list the plans for the session given as umspSessionId
 * (all three take form fields of a multipart POST). Replies are {"code": number, "message", "data"}; 0 is
 * success, 1001 an unknown API token, 666 a session that is not valid.
 */
public class Business {

    static String reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o.toString();
    }

    public static String apiToken(State s) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String aesKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        s.apiTokens.put(token, aesKey);
        JsonObject d = new JsonObject();
        d.addProperty("apiToken", token);
        d.addProperty("aesKey", aesKey);
        return reply(0, "成功", d);
    }

    public static String login(State s, String authorization, Map<String, String> form) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        String aesKey = token == null ? null : s.apiTokens.get(token);
        if (aesKey == null) {
            return reply(1001, "apiToken 无效", null);
        }
        State.Account a = s.findAccount(form.get("username"));
        String password = decrypt(form.getOrDefault("password", ""), aesKey);
        if (a == null || a.cancelled || !a.password.equals(password)) {
            return reply(1, "用户名或密码错误", null);
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String session = UUID.randomUUID().toString().replace("-", "");
        s.businessSessions.put(access, a.userId);
        s.businessSessions.put(session, a.userId);
        JsonObject d = new JsonObject();
        d.addProperty("token", access);
        d.addProperty("sessionId", session);
        d.addProperty("userId", a.userId);
        d.addProperty("userName", a.name);
        return reply(0, "登录成功", d);
    }

    /** The inverse of the app's AES.enCode(text, key). */
    static String decrypt(String cipherText, String keyText) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("utf-8"));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(digest, 16), "AES"));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(cipherText)), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String apply(State s, String path, Map<String, String> form) {
        String userId = s.businessSessions.get(form.getOrDefault("umspSessionId", ""));
        if (userId == null) {
            return reply(666, "会话已失效，请重新登录", null);
        }
        JsonArray list = new JsonArray();
        if (path.equals("/mobile/apply/products")) {
            String sealType = form.getOrDefault("sealType", "");
            for (JsonObject p : s.products) {
                if (State.str(p, "sealType").equals(sealType)) {
                    list.add(p);
                }
            }
            JsonObject d = new JsonObject();
            d.add("products", list);
            return reply(0, "成功", d);
        }
        String productType = form.getOrDefault("productType", "");
        for (JsonObject p : s.products) {
            if (State.str(p, "productType").equals(productType)) {
                list.add(p);
            }
        }
        State.Account a = s.accounts.get(userId);
        JsonObject d = new JsonObject();
        d.addProperty("productType", productType);
        d.addProperty("userName", a.name);
        d.addProperty("userCardType", "1");
        d.addProperty("userCardNum", a.idCard);
        d.addProperty("userPhone", a.loginName);
        d.addProperty("userEmail", a.email);
        d.add("productpackageList", list);
        return reply(0, "成功", d);
    }
}
