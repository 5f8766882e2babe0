package server;

import com.google.gson.JsonObject;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The cloud document and cloud contract services that a scanned QR code names by its URL
 * (ParamObj.getUrl()); the stand-in serves them under /cloud, so a QR code for this server carries
 * "http://127.0.0.1:PORT/cloud" and a document key from seed.json "documents".
 * <ul>
 * <li>POST /cloud (WebViewActivity.scanIClouds, multipart form: charset, method "mobile.seal",
 * app_id, biz_content): type 1 submits the seal, 2 asks for the summary (the document hash) to
 * sign, 3 submits the signature, 0 cancels. Reply {"response":{"code","sub_code","sub_msg"[,
 * "summary"]}};</li>
 * <li>POST /cloud/countMobilePdfHash {token, key, userId}: {"code":"0","message","data":{"HASH256",
 * "HASHSM3"}} (Base64 digests of the document, which the app decodes and signs);</li>
 * <li>POST /cloud/startMobilePdfMerge {token, key, userId, sealId, signResult}: the PKCS#7 is
 * checked against this server's CA, reply {"code":0,"message"}.</li>
 * </ul>
 */
public class Cloud {

    static String sha256(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
    }

    static String sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return Base64.getEncoder().encodeToString(out);
    }

    static JsonObject response(String code, String subCode, String subMsg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("sub_code", subCode);
        r.addProperty("sub_msg", subMsg);
        return r;
    }

    static String wrap(JsonObject response) {
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o.toString();
    }

    public static String handle(State s, String path, String contentType, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.equals("/countMobilePdfHash") || path.equals("/startMobilePdfMerge")) {
            JsonObject in = MobileSeal.parse(text);
            State.Document doc = in == null ? null : s.documents.get(State.str(in, "key"));
            JsonObject out = new JsonObject();
            if (doc == null || !doc.token.equals(State.str(in, "token"))) {
                out.addProperty("code", "1");
                out.addProperty("message", "文档不存在或令牌无效");
                return out.toString();
            }
            if (path.equals("/countMobilePdfHash")) {
                JsonObject d = new JsonObject();
                d.addProperty("HASH256", sha256(doc.content));
                d.addProperty("HASHSM3", sm3(doc.content));
                out.addProperty("code", "0");
                out.addProperty("message", "成功");
                out.add("data", d);
                return out.toString();
            }
            String why = StubServer.ca().checkSignedData(State.str(in, "signResult"));
            if (why != null) {
                StubServer.log("contract " + doc.key + " signature refused: " + why);
                out.addProperty("code", 2);
                out.addProperty("message", "签名值无效");
                return out.toString();
            }
            doc.signature = State.str(in, "signResult");
            doc.signedBy = State.str(in, "userId");
            StubServer.log("contract " + doc.key + " signed by " + doc.signedBy);
            out.addProperty("code", 0);
            out.addProperty("message", "签署成功");
            return out.toString();
        }
        if (!path.isEmpty() && !path.equals("/")) {
            return null;
        }
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/form-data")
                ? multipart(body, contentType) : urlEncoded(text);
        if (!"mobile.seal".equals(form.get("method"))) {
            return wrap(response("11200", "100", "不支持的方法"));
        }
        JsonObject biz = MobileSeal.parse(form.get("biz_content"));
        State.Document doc = biz == null ? null : s.documentByFileId(State.str(biz, "file_id"));
        if (doc == null || !doc.key.equals(form.get("app_id"))) {
            return wrap(response("11200", "100", "文档不存在"));
        }
        String type = State.str(biz, "type");
        StubServer.log("cloud document " + doc.fileId + " type " + type);
        switch (type) {
            case "1":
                doc.sealData = State.str(biz, "seal_data");
                doc.arithmetic = State.str(biz, "arithmetic");
                return wrap(response("0", "0", "印章已提交"));
            case "2": {
                if (doc.sealData == null) {
                    return wrap(response("11100", "200", "尚未提交印章"));
                }
                String arithmetic = State.str(biz, "arithmetic").isEmpty() ? doc.arithmetic : State.str(biz, "arithmetic");
                JsonObject r = response("0", "0", "成功");
                r.addProperty("summary", "HASHSM3".equals(arithmetic) ? sm3(doc.content) : sha256(doc.content));
                return wrap(r);
            }
            case "3": {
                String why = doc.sealData == null ? "no seal submitted" : StubServer.ca().checkSignedData(State.str(biz, "sign_data"));
                if (why != null) {
                    StubServer.log("cloud document " + doc.fileId + " signature refused: " + why);
                    return wrap(response("11200", "100", "签名值无效"));
                }
                doc.signature = State.str(biz, "sign_data");
                return wrap(response("0", "0", "签章成功"));
            }
            case "0":
                doc.sealData = null;
                doc.arithmetic = null;
                return wrap(response("0", "0", "已取消"));
            default:
                return wrap(response("11200", "100", "type 有误"));
        }
    }

    static Map<String, String> urlEncoded(String text) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** The text fields of a multipart/form-data body. */
    static Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> m = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return m;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            m.put(name, value);
        }
        return m;
    }
}
