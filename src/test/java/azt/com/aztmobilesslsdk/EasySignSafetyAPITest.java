/*
 * Runs EasySignSafetyAPI's public calls on a Robolectric Activity against a StubServer on a local
 * port, and checks the codes, messages and data that come back. Each call answers through a
 * three-string callback that stores into `result`. await() pumps the main looper until that field
 * is set, then clears it, so a test can only make one call at a time and read its answer before
 * the next. Steps within a test depend on order: a user's certificate must be applied for before
 * it is downloaded, used to sign or encrypt, listed and revoked. The server and the BouncyCastle
 * provider are shared by every test in the class.
 */
package azt.com.aztmobilesslsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import azt.com.bean.EasySignSafetyObject;
import azt.com.scan.MobileSSIDMipcaActivityCapture;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jcajce.provider.digest.SM3;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;

import server.ScanSign;
import server.StubServer;

/** The SDK's public calls, with its certificate requests going to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EasySignSafetyAPITest {

    private static int port;
    private Activity activity;
    /** The last result a callback gave: code, message, data. */
    private String[] result;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port that start returns is the one all request URLs in this class point at.
        port = StubServer.start(0);
        // assertVerifies and the PKCS#10 checks ask for the provider by the name "BC", so it must
        // be registered. The check avoids adding it a second time when another test class has
        // already added it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // SDK's context, start activities and request permissions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID lets the userCertList and currentDeviceID answers be compared with
        // this exact string.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        // These permissions are granted up front so the SDK calls go straight to work instead of
        // asking first; the denied-permission test takes one of them away again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private EasySignSafetyObject object(String userId, String extra) {
        JsonObject o = JsonParser.parseString(extra).getAsJsonObject();
        o.addProperty("serviceUrl", "http://127.0.0.1:" + port);
        o.addProperty("userId", userId);
        o.addProperty("accout", "stubAppKey");
        o.addProperty("password", "stubAppSecret");
        o.addProperty("version", "1.0");
        o.addProperty("userName", "Sdk User " + userId);
        return new Gson().fromJson(o, EasySignSafetyObject.class);
    }

    /**
     * Its signature matches the SDK's three-string callback, so tests pass it as this::take.
     */
    private void take(String code, String message, String data) {
        result = new String[]{code, message, data};
    }

    /** Waits (bounded) for the SDK's background request to answer on the main looper. */
    private String[] await() throws InterruptedException {
        // At most 300 rounds, each running what is queued on the main looper and then sleeping 20
        // ms. That allows about 6 seconds for the SDK's background request to post its answer.
        for (int i = 0; i < 300 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer", result);
        // The field is cleared before returning, so a stale answer cannot satisfy the next await.
        String[] r = result;
        result = null;
        return r;
    }

    /**
     * p7 is the base64 of a detached CMS signature, so the signed content is supplied separately.
     * Only the first signer is checked, against the public key of the base64 DER certificate.
     * Verification recomputes the content digest, so content that differs by even one byte fails.
     */
    private static void assertVerifies(String p7, byte[] content, String cert) throws Exception {
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), Base64.getDecoder().decode(p7));
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder)));
    }

    /**
     * Gson's get returns null for a missing member, so a missing name ends in a
     * NullPointerException rather than a failed assertion.
     */
    private static String field(String json, String name) {
        return JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
    }

    @Test
    public void appliedCertificateSignsEncryptsAndIsRevoked() throws Exception {
        EasySignSafetyAPI.applyCert(activity, object("u1", "{certAlgm:1}"), this::take);
        assertEquals("0000", await()[0]);
        // A second apply for the same user is expected to be answered with 3004 instead of 0000.
        EasySignSafetyAPI.applyCert(activity, object("u1", "{certAlgm:1}"), this::take);
        assertEquals("3004", await()[0]);

        EasySignSafetyAPI.downloadCert(activity, object("u1", "{}"), this::take);
        String[] downloaded = await();
        // The download's data is a JSON object; its certData is the base64 certificate that
        // assertVerifies reads.
        String cert = field(downloaded[2], "certData");
        // The test expects an apply with certAlgm 1 to produce a certificate that is reported as
        // RSA.
        assertEquals("RSA", field(downloaded[2], "certAlgm"));

        byte[] content = "business data".getBytes(StandardCharsets.UTF_8);
        EasySignSafetyObject sign = object("u1", "{signType:1}");
        sign.setContent(content);
        sign.setContentLength(content.length);
        EasySignSafetyAPI.certSigning(activity, sign, this::take);
        // The signature is checked against the plain content and the downloaded certificate.
        String p7 = field(await()[2], "p7Data");
        assertVerifies(p7, content, cert);

        EasySignSafetyObject hash = object("u1", "{hashType:3}");
        // The content is hashed here and only the SHA-256 digest is sent with hashType 3. The
        // result still verifies against the original content, because assertVerifies digests the
        // content itself.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
        hash.setContent(digest);
        hash.setContentLength(digest.length);
        EasySignSafetyAPI.certHashSigning(activity, hash, this::take);
        assertVerifies(field(await()[2], "p7Data"), content, cert);

        // This object is built without object(), so it has no service or account fields, and
        // signatureVerify takes no activity.
        EasySignSafetyObject verify = new EasySignSafetyObject();
        verify.setSignedValue(p7);
        verify.setContent(content);
        verify.setContentLength(content.length);
        EasySignSafetyAPI.signatureVerify(verify, this::take);
        assertEquals("0000", await()[0]);
        // "business date" differs from the signed "business data" in one letter; the test expects
        // 4020 for it.
        verify.setContent("business date".getBytes());
        EasySignSafetyAPI.signatureVerify(verify, this::take);
        assertEquals("4020", await()[0]);

        EasySignSafetyObject enc = object("u1", "{certAlgm:1}");
        // certBaseStr is set through a Gson tree round trip, the same way object() sets its
        // fields, and the tree keeps every field already on enc.
        JsonObject encJson = new Gson().toJsonTree(enc).getAsJsonObject();
        encJson.addProperty("certBaseStr", cert);
        enc = new Gson().fromJson(encJson, EasySignSafetyObject.class);
        enc.setContent(content);
        enc.setContentLength(content.length);
        EasySignSafetyAPI.certEncryption(activity, enc, this::take);
        String[] encrypted = await();
        assertEquals("0000", encrypted[0]);
        // The ciphertext from the encryption callback is placed into the JSON literal as is. The
        // decryption answer is expected to be the base64 of the original content.
        EasySignSafetyObject dec = object("u1", "{encryptionValue:\"" + encrypted[2] + "\"}");
        EasySignSafetyAPI.certDecryption(activity, dec, this::take);
        assertArrayEquals(content, Base64.getDecoder().decode(await()[2]));

        // The list callback packs the count, the first entry's device ID and its signing
        // certificate into one string, so one assertEquals checks all three.
        EasySignSafetyAPI.userCertList(activity, object("u1", "{}"), (c, m, list) -> take(c, m, list.size() + " "
                + list.get(0).getDeviceId() + " " + list.get(0).getSignCert()));
        assertEquals("1 0a1b2c3d4e5f6071 " + cert, await()[2]);
        // The certificate is revoked by the device ID that setUp set as ANDROID_ID.
        EasySignSafetyAPI.revokeCert(activity, object("u1", "{deviceId:\"0a1b2c3d4e5f6071\"}"), this::take);
        assertEquals("0000", await()[0]);
        // The sign object from before the revocation is reused, and signing with it is now
        // expected to give 3002.
        EasySignSafetyAPI.certSigning(activity, sign, this::take);
        assertEquals("3002", await()[0]);
    }

    @Test
    public void deviceKeyAndLocalCalls() throws Exception {
        // When ok is true, keys[2] holds a base64 PKCS#10 request. Its signature is checked with
        // the public key the request itself carries.
        EasySignSafetyAPI.applyMobileSealEx(activity, 0, "CN=Sdk Seal,C=CN", (ok, msg, keys) -> take(String.valueOf(ok), msg, ok ? keys[2] : null));
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getDecoder().decode(await()[2]));
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(req.getSubjectPublicKeyInfo())));
        EasySignSafetyAPI.applyMobileSeal(activity, 1, (ok, msg, keys) -> take(String.valueOf(ok), msg, ok ? keys[2] : null));
        req = new PKCS10CertificationRequest(Base64.getDecoder().decode(await()[2]));
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(req.getSubjectPublicKeyInfo())));
        // An empty subject name is expected to make the call report false.
        EasySignSafetyAPI.applyMobileSealEx(activity, 0, "", (ok, msg, keys) -> take(String.valueOf(ok), msg, null));
        assertEquals("false", await()[0]);

        byte[] data = "hash me".getBytes(StandardCharsets.UTF_8);
        EasySignSafetyObject h = object("u2", "{hashType:4}");
        h.setContent(data);
        h.setContentLength(data.length);
        EasySignSafetyAPI.hashData(activity, h, this::take);
        // The expected value is BouncyCastle's SM3 digest of the same bytes, so the test expects
        // hashType 4 to produce SM3.
        assertArrayEquals(new SM3.Digest().digest(data), Base64.getDecoder().decode(await()[2]));

        // Runs one round trip for each of encryptType 1 and 2, both with the same key1 and iv
        // values. Each decryption must give back the original bytes.
        for (int type = 1; type <= 2; type++) {
            EasySignSafetyObject s = object("u2", "{encryptType:" + type + ",key1:\"k\",iv:\"i\"}");
            s.setContent(data);
            s.setContentLength(data.length);
            EasySignSafetyAPI.symmetricEncryption(activity, s, this::take);
            String cipher = await()[2];
            EasySignSafetyAPI.symmetricDecryption(activity, object("u2", "{encryptType:" + type + ",key1:\"k\",iv:\"i\",encryptionValue:\"" + cipher + "\"}"), this::take);
            assertArrayEquals(data, Base64.getDecoder().decode(await()[2]));
        }

        EasySignSafetyAPI.currentDeviceID(activity, this::take);
        assertEquals("0a1b2c3d4e5f6071", await()[2]);
        assertFalse(EasySignSafetyAPI.getSDKVersion().isEmpty());
    }

    @Test
    public void withoutLicenceTheDeviceCallsRefuse() throws Exception {
        // "u3" never applied for anything in this class, and both device calls are expected to
        // report false.
        EasySignSafetyAPI.deviceCertDownload(activity, "u3", "1", (ok, msg, data) -> take(String.valueOf(ok), msg, data));
        assertEquals("false", await()[0]);
        EasySignSafetyAPI.deviceCertSign(activity, "u3", "biz-1", (ok, msg) -> take(String.valueOf(ok), msg, null));
        assertEquals("false", await()[0]);
    }

    @Test
    public void serverErrorsAndDeniedPermissionTakeTheirBranches() throws Exception {
        EasySignSafetyObject wrongApp = object("u4", "{certAlgm:1}");
        JsonObject json = new Gson().toJsonTree(wrongApp).getAsJsonObject();
        // Only the password differs from a good request; the server's refusal is expected as 1010
        // with a non-empty message.
        json.addProperty("password", "wrong");
        EasySignSafetyAPI.applyCert(activity, new Gson().fromJson(json, EasySignSafetyObject.class), this::take);
        String[] refused = await();
        assertEquals("1010", refused[0]);
        assertFalse(refused[1].isEmpty());

        int closed;
        // The socket is opened to get a free port and closed before use. The request is then sent
        // to a port where nothing is expected to listen, which gives 1001.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        json.addProperty("password", "stubAppSecret");
        json.addProperty("serviceUrl", "http://127.0.0.1:" + closed);
        EasySignSafetyAPI.applyCert(activity, new Gson().fromJson(json, EasySignSafetyObject.class), this::take);
        assertEquals("1001", await()[0]);

        // With READ_PHONE_STATE denied, userCertList asks for the permission instead of answering.
        // After the looper has run, `result` is still null.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        EasySignSafetyAPI.userCertList(activity, object("u4", "{}"), (c, m, list) -> take(c, m, null));
        ShadowLooper.idleMainLooper();
        assertEquals(null, result);
        // The permissions the SDK just asked for are fed back through initPermission with request
        // code 3, as the system's permission answer would be. A denial gives 1020; a grant lets
        // the pending call go on and answer 0000.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        EasySignSafetyAPI.initPermission(activity, 3, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1020", await()[0]);
        EasySignSafetyAPI.initPermission(activity, 3, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("0000", await()[0]);
    }

    @Test
    public void sweepCodeSigningSignsTheScannedDocument() throws Exception {
        // Granting the camera lets sweepCodeSigning open the scanner without asking first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        EasySignSafetyAPI.applyCert(activity, object("u5", "{certAlgm:0}"), this::take);
        assertEquals("0000", await()[0]);
        EasySignSafetyAPI.downloadCert(activity, object("u5", "{}"), this::take);
        String cert = field(await()[2], "certData");
        byte[] pdf = "%PDF-1.4 scanned document".getBytes(StandardCharsets.UTF_8);
        // The PDF bytes are registered with the server under "view-1", the last segment of the URL
        // the scan delivers.
        ScanSign.putDocument("view-1", pdf);

        EasySignSafetyAPI.sweepCodeSigning(activity, object("u5", "{}"), this::take);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileSSIDMipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // The scanner activity is built from the intent the SDK started, and it starts a camera
        // activity for a result. That result is answered with result_type 1 and a URL on the same
        // host and port as serviceUrl.
        MobileSSIDMipcaActivityCapture capture = Robolectric.buildActivity(MobileSSIDMipcaActivityCapture.class, scan).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_data", "http://127.0.0.1:" + port + "/H5PDF/pdfShow/pdfHash/view-1"));
        assertEquals("0000", await()[0]);
        // The signature the SDK sent back for "view-1" must verify against the PDF bytes and this
        // user's certificate.
        assertVerifies(ScanSign.signatureOf("view-1"), pdf, cert);
    }

    @Test
    public void sweepCodeSigningRefusesACodeOfAnotherHost() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        EasySignSafetyAPI.applyCert(activity, object("u7", "{certAlgm:1}"), this::take);
        assertEquals("0000", await()[0]);
        ScanSign.putDocument("view-2", "%PDF-1.4 other document".getBytes(StandardCharsets.UTF_8));

        EasySignSafetyAPI.sweepCodeSigning(activity, object("u7", "{}"), this::take);
        activity.sendBroadcast(new Intent("MipcaActivityCapture_function").putExtra("Flag", true)
                .putExtra("MipcaActivityCapture_result", "http://localhost:" + port + "/H5PDF/pdfShow/pdfHash/view-2"));
        assertEquals("0001", await()[0]);
        assertEquals(null, ScanSign.signatureOf("view-2"));
    }

    @Test
    public void scanSigningAfterTheCameraPromptGetsItsResult() throws Exception {
        // the user allows the camera in the prompt, then closes the scanner without a code
        EasySignSafetyAPI.sweepCodeSigning(activity, object("u6", "{}"), this::take);
        // setUp does not grant CAMERA, so sweepCodeSigning first asks for it.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission asked
        // for counts as allowed. The Flag false broadcast then stands for closing the scanner
        // without a code.
        EasySignSafetyAPI.initPermission(activity, 6, asked, new int[asked.length]);
        activity.sendBroadcast(new Intent("MipcaActivityCapture_function").putExtra("Flag", false));
        assertEquals("用户取消扫码", await()[1]);

        // the next time the user refuses the camera
        EasySignSafetyAPI.sweepCodeSigning(activity, object("u6", "{}"), this::take);
        // Request code 6 with a denial is expected to end the pending scan with 1020.
        EasySignSafetyAPI.initPermission(activity, 6, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1020", await()[0]);
    }
}
