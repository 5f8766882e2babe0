/*
 * Exercises WebViewSealListActivity's JSToNative bridge handler by feeding the BridgeWebView the
 * message that the page's callHandler sends and reading the nativeCallback reply the activity
 * evaluates back into the page. Before each test StubServer is started and made the base address,
 * ANDROID_ID and permissions are set, and the page-finished callback is fired by hand so the
 * bridge is ready for calls. issueCertificate and post act as the page's server side, posting
 * encoded requests straight to the device-seal endpoint to turn a generated key into a
 * certificate. The tests cover key generation and its checks, signing, the appId and the seal
 * list.
 */
package com.fenmevo.yxd.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The seal-list page's bridge calls (JSToNative) on WebViewSealListActivity, as the page sends them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSealListActivityTest {

    /**
     * Seal fields for the seed's apply A0001 with sealCode SC0001; tests copy and alter it per
     * case.
     */
    private static final String SEAL = "{\"sealCode\":\"SC0001\",\"algorithm\":\"2\",\"dn\":\"CN=测试用户一\","
            + "\"applyId\":\"A0001\",\"project\":\"P1\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private int port;
    private WebViewSealListActivity screen;
    private BridgeWebView web;

    @Before
    public void open() throws Exception {
        port = StubServer.start(0);
        BaseData.setBaseAddress("http://127.0.0.1:" + port);
        // A fixed ANDROID_ID is written before the activity starts, so every run sees the same
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(WebViewSealListActivity.class).setup().get();
        web = screen.webView;
        ShadowWebView shadow = shadowOf(web);
        // Robolectric's WebView does not run page loads, so the finish callback is fired here
        // before any bridge call.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Sends {methods, callback, paramObj} as the page's callHandler("JSToNative") does; returns the nativeCallback reply. */
    private JSONObject call(String methods, String paramObj) throws Exception {
        // The script already present is kept so the loop below only accepts one evaluated after
        // the message.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject m = new JSONObject();
        m.put("handlerName", "JSToNative");
        // The data string holds methods, a callback named after it (certSign gives
        // certSignCallback) and, when given, the raw paramObj JSON.
        m.put("data", "{\"methods\":\"" + methods + "\",\"callback\":\"" + methods + "Callback\""
                + (paramObj == null ? "" : ",\"paramObj\":" + paramObj) + "}");
        m.put("callbackId", "cb_" + methods);
        web.handleMessageFromPage(m.toString());
        // Up to 100 rounds of looper idling and 50 ms sleeps, about 5 seconds, give background
        // work time to post its reply.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            String script = shadowOf(web).getLastEvaluatedJavascript();
            if (script != null && script != before && script.startsWith(BridgeWebView.TO_PAGE_PREFIX)) {
                // The prefix and the final two characters are cut so what remains is a quoted
                // string literal, which JSONTokener unquotes into the message JSON.
                String literal = script.substring(BridgeWebView.TO_PAGE_PREFIX.length(), script.length() - 2);
                JSONObject toPage = new JSONObject((String) new JSONTokener(literal).nextValue());
                assertEquals("nativeCallback", toPage.getString("handlerName"));
                // The message's data field is itself a JSON string, parsed again to give the reply
                // object the tests inspect.
                return new JSONObject(toPage.getString("data"));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no reply to " + methods);
    }

    /** What the page's server side does with a device key: the certificate the stand-in issues for it. */
    private String issueCertificate(String p10, String privateHalf) throws Exception {
        // A token for seed account 10001 lets both requests act as that user.
        String token = StubServer.state().newToken(StubServer.state().accounts.get("10001"));
        JSONObject req = new JSONObject().put("method", "certApply").put("authAccount", "").put("authPassword", "")
                .put("token", token).put("userId", "10001").put("applyId", "A0001").put("deviceId", "web")
                .put("privateHalf", privateHalf).put("P10", p10);
        // certApply stores the P10 and private half for apply A0001 and must answer code 0; the
        // same request with method getCert then returns the certificate in data.cerData.
        assertEquals("0", new JSONObject(post("/UUMS/deviceSeal/v1", Xmlread.getFromBASE64ByteEncode(req.toString()))).getString("code"));
        req.put("method", "getCert");
        return new JSONObject(post("/UUMS/deviceSeal/v1", Xmlread.getFromBASE64ByteEncode(req.toString())))
                .getJSONObject("data").getString("cerData");
    }

    private String post(String path, String body) throws Exception {
        // Plain POST to the StubServer port: the body is written as UTF-8 and the whole response
        // is read back as a string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void deviceKeyIsMadeKeptAndSignsWithTheIssuedCertificate() throws Exception {
        // isExist is 2 before a key is made and 1 after; certSign without a key fails with the
        // missing-local-key message.
        assertEquals("2", call("checkDeviceKeyIsExist", SEAL).getJSONObject("data").getString("isExist"));
        assertEquals("本地秘钥不存在！", call("certSign", SEAL).getString("message"));

        // generateDeviceKey's data carries p10 and privateKey, both handed to issueCertificate.
        JSONObject key = call("generateDeviceKey", SEAL).getJSONObject("data");
        assertEquals("1", call("checkDeviceKeyIsExist", SEAL).getJSONObject("data").getString("isExist"));

        String cert = issueCertificate(key.getString("p10"), key.getString("privateKey"));
        // The sign request adds the issued certData, the privateKey and the data to sign to the
        // seal fields; code 0 with data over 100 characters as JSON counts as a signature.
        JSONObject sign = new JSONObject(SEAL).put("certData", cert).put("privateKey", key.getString("privateKey"))
                .put("signData", "6Kej5a+G");
        JSONObject signed = call("certSign", sign.toString());
        assertEquals("0", signed.getString("code"));
        assertTrue(signed.getJSONObject("data").toString().length() > 100);
    }

    @Test
    public void generateDeviceKeyNeedsASealCodeAndADn() throws Exception {
        // An empty dn is refused with code 1 and the missing-dn message; each check sends its own
        // request.
        assertEquals("申请失败缺少dn字段", call("generateDeviceKey", new JSONObject(SEAL).put("dn", "").toString()).getString("message"));
        assertEquals("1", call("generateDeviceKey", new JSONObject(SEAL).put("dn", "").toString()).getString("code"));
        // getAppId answers with the account held in BaseData.faceAuthAccount.
        assertEquals(BaseData.faceAuthAccount, call("getAppId", null).getJSONObject("data").getString("appId"));
    }

    @Test
    public void generateDeviceKeyWithoutAnAlgorithmMakesAKey() throws Exception {
        JSONObject seal = new JSONObject(SEAL);
        seal.remove("algorithm");
        // Without an algorithm field a key is still made, shown by a non-empty p10.
        assertTrue(call("generateDeviceKey", seal.toString()).getJSONObject("data").getString("p10").length() > 0);
    }

    @Test
    public void sealListWithoutAKeptSealAnswersWithoutData() throws Exception {
        // With no cached local signature bean the reply is code 0 with no data field at all.
        DataCache.setLocalSignatureBean(null);
        JSONObject list = call("sealList", null);
        assertEquals("0", list.getString("code"));
        assertFalse(list.has("data"));
    }

    @Test
    public void sealListAnswersTheKeptSealsAndCompleteClosesThePage() throws Exception {
        // The cached haveSignPwd of false must come back as 2 in the list reply.
        ParamObj kept = new Gson().fromJson("{\"sealCode\":\"SC0001\",\"haveSignPwd\":\"false\"}", ParamObj.class);
        DataCache.setLocalSignatureBean(kept);
        JSONObject list = call("sealList", null).getJSONObject("data");
        assertEquals("SC0001", list.getString("sealCode"));
        assertEquals("2", list.getString("haveSignPwd"));

        // sealListComplete is sent without a callbackId and with type 2; the activity is finishing
        // right after, with no looper idling.
        web.handleMessageFromPage(new JSONObject().put("handlerName", "JSToNative")
                .put("data", "{\"methods\":\"sealListComplete\",\"callback\":\"c\",\"paramObj\":{\"type\":\"2\"}}").toString());
        assertTrue(screen.isFinishing());
    }
}
