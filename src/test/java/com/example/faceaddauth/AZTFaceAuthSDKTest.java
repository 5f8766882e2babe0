/*
 * A calling activity runs face checks through AZTFaceAuthSDK.brushFaceAuth and detectionFace
 * against the StubServer under /faceauth. Every outcome reaches the listener, which appends it to
 * `results`, and awaitResult takes them off in arrival order. The server's faceCheckPasses flag
 * and the "stub.*" system properties are global, so setUp puts them back to a passing state before
 * each test. A test that changes them affects only the calls made after the change.
 */
package com.example.faceaddauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.util.Base64;

import com.example.faceaddauth.data.FaceAuthBean;
import com.example.faceaddauth.face_interface.BrushFaceAuthResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** A calling app runs a face check through the SDK's public calls against the face service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AZTFaceAuthSDKTest {

    /**
     * A fresh folder for each test holds the photo file and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int port;
    /**
     * Filled from the listener, which may run on the main looper after a background request.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final BrushFaceAuthResult listener = new BrushFaceAuthResult() {
        @Override
        public void getResult(boolean isPass, String errorMsg, String base64Result) {
            results.add(new Object[]{isPass, errorMsg, base64Result});
        }
    };
    private Activity caller;
    private String photo;

    @BeforeClass
    public static void startServer() throws Exception {
        port = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A previous test may have left the server set to fail or a cancellation in the
        // properties.
        StubServer.state().faceCheckPasses = true;
        System.clearProperty("stub.meglive.result");
        File file = tmp.newFile("face.jpg");
        // The bytes start with the JPEG start-of-image marker FF D8 followed by a few more bytes.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 'f', 'a', 'c', 'e'});
        System.setProperty("stub.liveness.photo", file.getPath());
        // NO_WRAP leaves out line breaks, so the string is the same one detectionFace is handed.
        photo = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the account and password change between tests; the service URL includes the /faceauth
     * prefix.
     */
    private FaceAuthBean bean(String account, String password) {
        FaceAuthBean bean = new FaceAuthBean();
        bean.setServiceUrl("http://127.0.0.1:" + port + "/faceauth");
        bean.setAccount(account);
        bean.setPassword(password);
        bean.setCertName("测试用户一");
        bean.setCertNo("110101199001011237");
        bean.setBizId("order-1");
        return bean;
    }

    private Object[] awaitResult() throws InterruptedException {
        // At most 250 rounds of running the main looper and sleeping 20 ms, which is about 5
        // seconds.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (results.isEmpty()) {
            fail("no result");
        }
        return results.remove(0);
    }

    @Test
    public void passingCheckGivesTheCallerTheServiceRequestId() throws Exception {
        AZTFaceAuthSDK.brushFaceAuth(caller, bean("stubAppKey", "stubAppSecret"), listener);
        Object[] r = awaitResult();
        assertEquals(true, r[0]);
        assertEquals("", r[1]);
        // A passing check has an empty message and a non-empty third value.
        assertFalse(((String) r[2]).isEmpty());

        // detectionFace takes the base64 photo directly, and its answer arrives on the same
        // listener.
        AZTFaceAuthSDK.detectionFace(caller, photo);
        r = awaitResult();
        assertEquals(true, r[0]);
        assertEquals("认证成功", r[1]);
        assertFalse(((String) r[2]).isEmpty());
    }

    @Test
    public void failedChecksReportTheCodesMessages() throws Exception {
        StubServer.state().faceCheckPasses = false;
        AZTFaceAuthSDK.brushFaceAuth(caller, bean("stubAppKey", "stubAppSecret"), listener);
        // With faceCheckPasses false, brushFaceAuth is expected to give this message, and
        // detectionFace a different one with isPass false.
        assertEquals("认证失败,请对本人进行拍摄", awaitResult()[1]);
        AZTFaceAuthSDK.detectionFace(caller, photo);
        Object[] r = awaitResult();
        assertEquals(false, r[0]);
        assertEquals("人脸比对不一致", r[1]);

        StubServer.state().faceCheckPasses = true;
        // The check passes on the server, but the property sets the cancellation result, so the
        // call is expected to fail with the cancel message and a null third value.
        System.setProperty("stub.meglive.result", "4200,USER_CANCELLATION");
        AZTFaceAuthSDK.brushFaceAuth(caller, bean("stubAppKey", "stubAppSecret"), listener);
        r = awaitResult();
        assertEquals(false, r[0]);
        assertEquals("认证失败,用户取消认证", r[1]);
        assertNull(r[2]);
    }

    @Test
    public void missingOrWrongAccountStopsTheCheck() throws Exception {
        AZTFaceAuthSDK.brushFaceAuth(caller, bean(null, "stubAppSecret"), listener);
        // The result is read without awaitResult, so a null account must be refused before any
        // background work or looper turn.
        assertFalse(results.isEmpty());
        assertEquals("传入参数有误", results.remove(0)[1]);

        AZTFaceAuthSDK.brushFaceAuth(caller, bean("stubAppKey", "wrong"), listener);
        assertEquals("账号或密码错误", awaitResult()[1]);
    }
}
