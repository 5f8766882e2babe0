/*
 * FaceYZTauthActivity reports through a static callback that setYZTFaceResult sets, so each test
 * installs a recorder before building the screen. Each outcome is decided by the "stub.liveness.*"
 * properties set beforehand. runCheck builds the activity and runs the main looper once so the
 * result is delivered before the assertions. tearDown clears both properties so one test's setting
 * cannot change the next test's outcome.
 */
package com.example.faceaddauth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.example.faceaddauth.face_interface.BrushFaceAuthResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The liveness capture screen with the liveness stand-in set to pass or to fail. */
@RunWith(RobolectricTestRunner.class)
public class FaceYZTauthActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries are added by the callback in the order the screen reports them.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The callback is static, so it is set again before each test, including after the test
        // that sets it to null.
        FaceYZTauthActivity.setYZTFaceResult(new BrushFaceAuthResult() {
            @Override
            public void getResult(boolean isPass, String errorMsg, String base64Result) {
                results.add(new Object[]{isPass, errorMsg, base64Result});
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.liveness.result");
        System.clearProperty("stub.liveness.photo");
    }

    private FaceYZTauthActivity runCheck() {
        // setup() runs create, start and resume, and the check begins as part of that.
        FaceYZTauthActivity activity = Robolectric.buildActivity(FaceYZTauthActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void passingCheckHandsOnTheBestImage() throws Exception {
        File file = tmp.newFile("face.jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 'f', 'a', 'c', 'e'});
        // With no result property set, the check is expected to pass and hand on this file's
        // bytes.
        System.setProperty("stub.liveness.photo", file.getPath());

        FaceYZTauthActivity activity = runCheck();
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
        // The third value must be the NO_WRAP base64 of the exact file bytes, and the screen must
        // finish after reporting.
        assertEquals(Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP), results.get(0)[2]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedOrCancelledCheckReportsWhy() {
        // A timeout result is expected to be reported with its message, and the screen closes.
        System.setProperty("stub.liveness.result", "Error_LivenessTimeout");
        assertTrue(runCheck().isFinishing());
        assertEquals("采集超时，请重试", results.remove(0)[1]);

        // Here "OK" is set but no photo path is, and the test expects the data error message.
        System.setProperty("stub.liveness.result", "OK");
        runCheck();
        assertEquals("活体数据采集异常", results.remove(0)[1]);

        // create() alone stops before the check runs, so a back press is the first report; it is
        // read at index 0 because the earlier entries were removed.
        Robolectric.buildActivity(FaceYZTauthActivity.class).create().get().onBackPressed();
        assertEquals(false, results.get(0)[0]);
        assertEquals("用户取消识别", results.get(0)[1]);
    }

    @Test
    public void withoutACallbackTheScreenStillCloses() {
        // With no callback the screen must still finish, both after a check and after a back
        // press, without throwing.
        FaceYZTauthActivity.setYZTFaceResult(null);
        assertTrue(runCheck().isFinishing());
        FaceYZTauthActivity activity = Robolectric.buildActivity(FaceYZTauthActivity.class).create().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
