/*
 * Feeds scanned strings to the scan-result screen through its result extra and checks which of two
 * paths it takes. A PC login code shows a confirm panel whose button posts to the StubServer. A
 * softsign code carrying an AES payload starts the seal assistant instead. Before each test the
 * server is started and a user1 session with user type 1 is stored, so the confirm call runs as
 * user 10001.
 */
package com.fenmevo.yxd.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LoginActivityTest;
import com.fenmevo.yxd.activity.AssistantSealActivity;
import com.fenmevo.yxd.data.BaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.pdfdroid.analysis.AES;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A scanned code: a PC login code is confirmed to the server, a soft-seal code opens the seal assistant. */
@RunWith(RobolectricTestRunner.class)
public class LoginScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        LoginActivityTest.storeSessionOfUser1("{\"userType\":1}");
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private LoginScanActivity scan(String result) {
        // The whole scanned text goes in one extra; the screen picks its mode during setup from
        // that text.
        Intent intent = new Intent(app, LoginScanActivity.class).putExtra("result", result);
        return Robolectric.buildActivity(LoginScanActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingAPcLoginCodeLogsThePcIn() throws Exception {
        LoginScanActivity screen = scan("QRCodeLogin?uuid=pc-1");
        // A QRCodeLogin code shows the login panel and hides the other layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_login_lin).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.otherLayout).getVisibility());

        screen.findViewById(R.id.scan_login_btn).performClick();
        // Polls up to 100 times at 50 ms, about 5 s, idling the looper so the server reply posted
        // to the main thread is handled.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(screen.isFinishing());
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        // The server records which user confirmed each uuid, here the stored user 10001.
        assertEquals("10001", StubServer.state().scanLogins.get("pc-1"));
    }

    @Test
    public void aSoftSealCodeOpensTheSealAssistant() {
        // The payload is encrypted with AES.jiami; the part after <azt>, k1, comes back as the
        // changeKey extra.
        LoginScanActivity screen = scan("<softsign>" + AES.jiami("doc<azt>k1"));
        // The intent is read from the application-wide record of started activities, and the scan
        // screen finishes once it has started the assistant.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistantSealActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("sealType"));
        assertEquals("k1", next.getStringExtra("changeKey"));
        assertTrue(screen.isFinishing());
    }
}
