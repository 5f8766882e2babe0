package com.fenmevo.yxd.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;

import com.fenmevo.yxd.data.BaseData;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test side of the page: opens WebViewActivity against the server stand-in, sends messages the way
 * the page's bridge sends them and reads back what the page receives.
 */
public final class PageBridge {

    public final ActivityController<WebViewActivity> controller;
    public final WebViewActivity activity;
    public final BridgeWebView webView;
    private int seq;

    private PageBridge(ActivityController<WebViewActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.webView;
    }

    /** Opens the screen as the start does and lets its page finish loading. */
    public static PageBridge open(int serverPort) {
        BaseData.setBaseAddress("http://127.0.0.1:" + serverPort);
        PageBridge page = new PageBridge(Robolectric.buildActivity(WebViewActivity.class).setup());
        ShadowWebView web = shadowOf(page.webView);
        web.getWebViewClient().onPageFinished(page.webView, web.getLastLoadedUrl());
        return page;
    }

    /** The page's JSToNative call: methods, its callback name and the paramObj JSON (or null). */
    public static String message(String methods, String callback, String paramObj) {
        return "{\"methods\":\"" + methods + "\",\"callback\":\"" + callback + "\""
                + (paramObj == null ? "" : ",\"paramObj\":" + paramObj) + "}";
    }

    /** Sends data as the page's callHandler("JSToNative", data, cb) delivers it to native. */
    public void sendRaw(String data) throws Exception {
        JSONObject m = new JSONObject();
        m.put("handlerName", "JSToNative");
        m.put("data", data);
        m.put("callbackId", "cb_" + (++seq));
        webView.handleMessageFromPage(m.toString());
    }

    /** Sends a call and returns the reply the page's nativeCallback handler gets, null if none. */
    public JSONObject call(String methods, String callback, String paramObj) throws Exception {
        String before = lastScript();
        sendRaw(message(methods, callback, paramObj));
        return awaitReply(before);
    }

    public String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Waits (max 5 s) for a new message to the page; returns the data of its nativeCallback call. */
    public JSONObject awaitReply(String before) throws Exception {
        JSONObject m = awaitMessage(before);
        if (m == null || !"nativeCallback".equals(m.optString("handlerName"))) {
            return null;
        }
        return new JSONObject(m.getString("data"));
    }

    /** Waits (max 5 s) for a new message to the page and returns it, null if none came. */
    public JSONObject awaitMessage(String before) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            String script = lastScript();
            if (script != null && script != before && script.startsWith(BridgeWebView.TO_PAGE_PREFIX)) {
                String literal = script.substring(BridgeWebView.TO_PAGE_PREFIX.length(), script.length() - 2);
                return new JSONObject((String) new JSONTokener(literal).nextValue());
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lets millis pass, on the main looper's clock and in real time for background work. */
    public static void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Gives the device an external storage (under the test's temporary folder). */
    public static void externalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard").toPath());
    }

    /** Grants or withholds the all-files access that Android 11 and later ask for. */
    public static void allFilesAccess(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The page's part of a device key: hand the PKCS#10 to the server and fetch the certificate it issues. */
    public static String issue(int port, String p10, String alg) throws Exception {
        JSONObject apply = new JSONObject().put("opEvent", "1").put("account", "stubAppKey").put("password", "stubAppSecret")
                .put("certApplyVO", new JSONObject().put("clientUserId", "web").put("deviceId", alg)
                        .put("userName", "Web User").put("pubkey", p10).put("prikeySection", "-").put("certAlgm", alg));
        assertEquals("0", certOperation(port, apply).getString("code"));
        JSONObject get = new JSONObject().put("opEvent", "2").put("account", "stubAppKey").put("password", "stubAppSecret")
                .put("getSignCertVO", new JSONObject().put("clientUserId", "web").put("deviceId", alg));
        return certOperation(port, get).getJSONObject("data").getString("signCert");
    }

    private static JSONObject certOperation(int port, JSONObject in) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/uclient/cert-operation").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("<EasysignBegin>" + azt.com.scan.decryption.AES.jiami(in.toString()) + "<EasysignEnd>").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = c.getInputStream()) {
            is.transferTo(out);
        }
        String s = out.toString("GBK");
        return new JSONObject(azt.com.scan.decryption.AES.jiemi(s.substring(s.indexOf("<EasysignBegin>") + 15, s.indexOf("<EasysignEnd>"))));
    }

    /** A PKCS#7 signature checked with BouncyCastle (provider "BC" registered) against the certificate and the content. */
    public static void assertVerifies(String p7, byte[] content, String cert) throws Exception {
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), Base64.getMimeDecoder().decode(p7));
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder)));
    }
}
