/*
 * Tests signCodeParsing and scanCodeSign in WebViewActivity. signCodeParsing turns the four QR
 * prefixes into the page's type, uuid and face-auth account; scanCodeSign runs the cloud-document,
 * cloud-contract and PC-relay signings. Each test opens a fresh activity and makes its device key
 * through PageBridge, as the page would. The PC side of the relay is played by calling Uums.handle
 * on the server's state directly. Flows that wait behind a loading dialog are finished by
 * advancing the main looper's clock by 5 s.
 */
package com.fenmevo.yxd.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.provider.Settings;

import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.tools.AESUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.State;
import server.StubServer;
import server.Uums;

/** Scanned signing QR codes (signCodeParsing) and the three scan-to-sign kinds (scanCodeSign). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityScanSignTest {

    /**
     * Shared by the whole class: the server is started once in startServer and stopped in
     * stopServer.
     */
    private static int port;
    private PageBridge page;

    @BeforeClass
    public static void startServer() throws Exception {
        port = StubServer.start(0);
        // Android's platform provider "BC" has the AES/ECB/PKCS7Padding that AESUtil asks for; the JVM's own lack it
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void openShell() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SDKMobileSSLData.signCertInfo = null; // a fresh process: the scan flows keep the first certificate they are given
        page = PageBridge.open(port);
    }

    private static String base() {
        return "http://127.0.0.1:" + port;
    }

    /** An RSA device key made through the page, with its certificate: the key part of a scanCodeSign paramObj. */
    private JSONObject deviceKey(String applyId) throws Exception {
        // userId goes with the key fields. The key is copied for generateDeviceKey, so sealCode,
        // algorithm and dn stay out of the returned object, which gains only certData and
        // privateKey.
        JSONObject key = new JSONObject().put("applyId", applyId).put("project", "P1").put("userId", "u1");
        JSONObject data = page.call("generateDeviceKey", "keyCallback", new JSONObject(key.toString()).put("sealCode", "SEAL-1")
                .put("algorithm", "1").put("dn", "CN=Scan User,O=Test Org,C=CN").toString()).getJSONObject("data");
        return key.put("certData", PageBridge.issue(port, data.getString("p10"), "RSA")).put("privateKey", data.getString("privateKey"));
    }

    private JSONObject parse(String code) throws Exception {
        return page.call("signCodeParsing", "parseCallback", new JSONObject().put("codeContent", code).toString()).getJSONObject("data");
    }

    /** The PC side of the relay: one UUMS call straight into the server stand-in. */
    private static JSONObject relay(String method, String uuid, String receiver, JSONObject signData) throws Exception {
        JSONObject req = new JSONObject().put("uuid", uuid).put("receiverid", receiver);
        if (signData != null) {
            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(signData.toString()));
        }
        String body = Xmlread.getFromBASE64ByteEncode(new JSONObject().put("method", method).put("req", req).toString());
        // Uums.handle runs under the state object's lock, so this direct call does not overlap any
        // other code that locks the same object.
        synchronized (StubServer.state()) {
            return new JSONObject(Xmlread.getFromBASE64StringUtf(Uums.handle(StubServer.state(), body)));
        }
    }

    /**
     * Checks before each wait, so a condition that is already true returns with no idling.
     * Otherwise it gives up after 100 rounds of 50 ms, about 5 s, and fails.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        boolean ok = false;
        for (int i = 0; i < 100 && !(ok = done.call()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    /** Once the sign wait dialog shows, lets its 5 s pass and returns what the page then receives. */
    private JSONObject pollAfterTheWait() throws Exception {
        AlertDialog[] wait = new AlertDialog[1];
        // The reply comes only after the dialog's wait, so the test first waits for loadingDialog
        // to exist and show.
        until(() -> (wait[0] = page.activity.loadingDialog) != null && wait[0].isShowing());
        String before = page.lastScript();
        // Moves the main looper's clock by the 5 s wait, so the delayed work runs without real
        // waiting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return page.awaitReply(before);
    }

    private static String sha256(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
    }

    @Test
    public void eachQrKindIsParsedAndSetsTheFaceAuthKey() throws Exception {
        JSONObject pc = new JSONObject().put("prjAccount", AES.jiami("pcApp")).put("prjPwd", AES.jiami("pcSecret"))
                .put("type", "2").put("authCode", "AUTH-1");
        JSONObject d = parse("<aztYXDPCQrSign>" + pc);
        // The aztYXDPCQrSign prefix gives type 4, sealType 0 and revoSign 1, and the authCode
        // becomes codeUuid. The decrypted prjAccount and prjPwd become the face-auth account.
        assertEquals("4 0 1 AUTH-1", d.get("type") + " " + d.get("sealType") + " " + d.get("revoSign") + " " + d.get("codeUuid"));
        assertEquals("pcApp pcSecret", BaseData.faceAuthAccount + " " + BaseData.faceAuthPwd);

        // A softsign code is AES text "<azt>" followed by uuid, account and secret, separated by
        // semicolons. Its uuid SIGN:PC-7 comes back with type 3.
        d = parse("<softsign>" + AES.jiami("<azt>SIGN:PC-7;softApp;softSecret"));
        assertEquals("3 SIGN:PC-7", d.get("type") + " " + d.get("codeUuid"));
        assertEquals("softApp softSecret", BaseData.faceAuthAccount + " " + BaseData.faceAuthPwd);

        JSONObject yht = new JSONObject().put("account", AESUtil.encrypt("yhtApp")).put("password", AESUtil.encrypt("yhtSecret"))
                .put("key", "DOC0001").put("url", base() + "/cloud").put("sealId", "S-9");
        // An aztQrSignYHT code carries Base64 JSON whose account and password are
        // AESUtil-encrypted. key becomes codeUuid, and the code gives type 2.
        d = parse("<aztQrSignYHT>" + Xmlread.getFromBASE64ByteEncode(yht.toString()));
        assertEquals("2 DOC0001 " + base() + "/cloud S-9", d.get("type") + " " + d.get("codeUuid") + " " + d.get("url") + " " + d.get("sealId"));
        assertEquals("yhtApp yhtSecret", BaseData.faceAuthAccount + " " + BaseData.faceAuthPwd);

        // The credentials go into the URL in URL-safe form, with '+' and '/' swapped for '-' and
        // '_'.
        String url = base() + "/cloud?appId=DOC0001&file=F0001&sealType=1&cloudAccount=" + AES.jiami("docApp").replace('+', '-').replace('/', '_')
                + "&cloudPassword=" + AES.jiami("docSecret").replace('+', '-').replace('/', '_');
        d = parse("<aztQrSign>" + Xmlread.getFromBASE64ByteEncode(url));
        // aztQrSign gives type 1, and appId and file become codeUuid and fileId.
        assertEquals("1 1 " + base() + "/cloud DOC0001 F0001",
                d.get("type") + " " + d.get("sealType") + " " + d.get("url") + " " + d.get("codeUuid") + " " + d.get("fileId"));
        assertEquals("docApp docSecret", BaseData.faceAuthAccount + " " + BaseData.faceAuthPwd);
    }

    @Test
    public void aDeleteCodeWithdrawsTheRecordOnConfirmAndAMalformedCodeIsRefused() throws Exception {
        // The PC side first stores a record under the DELE uuid, so there is something to
        // withdraw; status "0000" is the relay's success.
        assertEquals("0000", relay("saveScanQRSignData", "DELE:PC-8", "pc", new JSONObject().put("operate", "sealHash")).getString("status"));
        page.sendRaw(PageBridge.message("signCodeParsing", "parseCallback",
                new JSONObject().put("codeContent", "<softsign>" + AES.jiami("<azt>DELE:PC-8;delApp;delSecret")).toString()));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The withdrawal runs only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "撤章成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reading the record afterwards gives "0001", so the record has been taken off the relay.
        assertEquals("0001", relay("getScanQRSignData", "DELE:PC-8", "pc", null).getString("status"));
        assertEquals("delApp", BaseData.faceAuthAccount);

        // The Base64 after softsign does not decrypt to a valid code. The page gets no
        // nativeCallback, so call returns null, and a toast is shown instead.
        assertNull(page.call("signCodeParsing", "parseCallback", new JSONObject().put("codeContent", "<softsign>bm90IGEgY29kZQ==").toString()));
        assertEquals("二维码不符合规范", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pcLocalPdfIsSignedThroughTheRelay() throws Exception {
        // Type 3 is the PC local PDF flow. sealData is handed on to the PC through the relay.
        JSONObject p = deviceKey("S3").put("type", "3").put("codeUuid", "PC-1").put("sealName", "公章").put("sealType", "1").put("sealData", "c2VhbA==");
        page.sendRaw(PageBridge.message("scanCodeSign", "scanCallback", p.toString()));
        JSONObject[] got = new JSONObject[1];
        // The activity first posts a record for the PC side. The test polls until a record for the
        // receiver "mobile" reads back with status "0000".
        until(() -> "0000".equals((got[0] = relay("getScanQRSignData", "PC-1", "mobile", null)).getString("status")));
        JSONObject sealData = new JSONObject(Xmlread.getFromBASE64StringUtf(got[0].getJSONObject("data").getString("sign_data")));
        // The posted record tells the PC the operation (sealData), the key algorithm and the
        // certificate.
        assertEquals("sealData RSA " + p.getString("certData"), sealData.get("operate") + " " + sealData.get("algorithm") + " " + sealData.get("certData"));

        byte[] pdf = "%PDF-1.4 PC document".getBytes();
        // The PC answers with the SHA-256 of its PDF; the phone signs that digest after the wait.
        relay("saveScanQRSignData", "PC-1", "pc", new JSONObject().put("operate", "sealHash").put("hashType", "sha256").put("digestData", sha256(pdf)));
        JSONObject reply = pollAfterTheWait();
        assertEquals("0 签名成功 3", reply.get("code") + " " + reply.get("message") + " " + reply.getJSONObject("data").get("type"));
        JSONObject signed = new JSONObject(Xmlread.getFromBASE64StringUtf(relay("getScanQRSignData", "PC-1", "mobile", null).getJSONObject("data").getString("sign_data")));
        // The phone's result comes back through the relay as signData JSON text whose p7Data must
        // verify against the PDF bytes.
        PageBridge.assertVerifies(new JSONObject(signed.getString("signData")).getString("p7Data"), pdf, p.getString("certData"));
    }

    @Test
    public void cloudContractHashIsSignedAndMerged() throws Exception {
        JSONObject p = deviceKey("S2").put("type", "2").put("codeUuid", "DOC0001").put("oldToken", "doctoken1")
                .put("url", base() + "/cloud").put("sealCode", "S-9");
        // The cloud contract flow replies directly, with no wait dialog, so call can collect the
        // reply.
        JSONObject reply = page.call("scanCodeSign", "scanCallback", p.toString());
        assertEquals("0 签名成功 2", reply.get("code") + " " + reply.get("message") + " " + reply.getJSONObject("data").get("type"));
        State.Document doc = StubServer.state().documents.get("DOC0001");
        // The server stores the merged signature with the document, and it must verify against the
        // stored content.
        PageBridge.assertVerifies(doc.signature, doc.content, p.getString("certData"));
    }

    @Test
    public void cloudDocumentIsSealedAfterTheWait() throws Exception {
        JSONObject p = deviceKey("S1").put("type", "1").put("codeUuid", "DOC0001").put("fileId", "F0001").put("url", base() + "/cloud")
                .put("sealData", "c2VhbA==").put("sealType", "1").put("sealName", "公章");
        page.sendRaw(PageBridge.message("scanCodeSign", "scanCallback", p.toString()));
        // The cloud document flow replies only after the wait dialog, with a different success
        // message from the contract flow.
        JSONObject reply = pollAfterTheWait();
        assertEquals("0 签章成功 1", reply.get("code") + " " + reply.get("message") + " " + reply.getJSONObject("data").get("type"));
        State.Document doc = StubServer.state().documents.get("DOC0001");
        PageBridge.assertVerifies(doc.signature, doc.content, p.getString("certData"));
    }
}
