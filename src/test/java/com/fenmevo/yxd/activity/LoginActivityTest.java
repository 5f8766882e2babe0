/*
 * Tests the login screen against StubServer, whose address is set in BaseData before each test and
 * cleared after it. Static helpers are shared with other tests: logInThroughTheForm fills and
 * submits the form, waitFor polls the main looper, storeSessionOfUser1 writes a session for
 * account 10001 into shared preferences, and loginAsUser1 combines the form login with waiting for
 * the screen to finish. Tests cover a successful login, the server's error message, the form's
 * checks in the order agreement, empty fields, phone number, the register and forgot-password
 * texts, and the network-state receiver.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.homePage.MainActivity;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Logging in against the stand-in server, the login form's own checks and its network-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Cleared so later tests do not keep the address of a stopped server.
        BaseData.setBaseAddress(null);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; the assertion after the loop fails with its
        // message if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("condition reached", condition.getAsBoolean());
    }

    /** Logs in through the login form (agreement ticked, login button) with the given account. */
    public static LoginActivity logInThroughTheForm(String account, String password) throws InterruptedException {
        // Storage permissions are granted before the screen is built;
        // formChecksAgreementEmptyFieldsAndPhoneNumber builds it without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
        Thread.sleep(1100); // the button's repeated-tap guard counts real time
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** A session of user 10001 kept as a login keeps it, with the given login record. */
    public static void storeSessionOfUser1(String loginInfo) {
        Application app = RuntimeEnvironment.getApplication();
        // The token is issued from the server's own state for the account keyed "10001", and the
        // user id is saved to match.
        SharedPreferencesTools.saveToken(app, StubServer.state().newToken(StubServer.state().accounts.get("10001")));
        SharedPreferencesTools.saveUserId(app, "10001");
        SharedPreferencesTools.saveLogininfo(app, loginInfo);
    }

    /** Logs in as the stand-in's first user and returns the started MainActivity intent. */
    public static Intent loginAsUser1() throws InterruptedException {
        // This phone and password are the pair rightPasswordReachesTheHomeScreen expects to reach
        // MainActivity as user 10001.
        LoginActivity login = logInThroughTheForm("13800000001", "Test@1234");
        // A successful login finishes the login screen, which is the signal to stop waiting.
        waitFor(login::isFinishing);
        Thread.sleep(1000); // lets the login tap's repeated-tap guard pass before the next screen's taps
        // Reads the next started activity from the application, where the login screen's start of
        // MainActivity is recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rightPasswordReachesTheHomeScreen() throws Exception {
        Intent next = loginAsUser1();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logincome", false));
        assertTrue(BaseData.isLogin);
        assertFalse(SharedPreferencesTools.getToken(app).isEmpty());
        assertEquals("10001", SharedPreferencesTools.getUserId(app));
        assertNotNull("authorised login stored", org.melrodex.AnySignApp.getInstance().getUserBean());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
        LoginActivity login = logInThroughTheForm("13800000001", "Wrong@1234");
        // The toast is the server's message, so waitFor spans the request round trip before the
        // screen is checked.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void formChecksAgreementEmptyFieldsAndPhoneNumber() throws Exception {
        // no storage permission granted
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Advances 2 s of looper time so delayed startup work runs before the first tap.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EditText account = login.findViewById(R.id.login_account_edittext);
        EditText password = login.findViewById(R.id.login_password_edittext);

        Thread.sleep(1100);
        // The first tap is made with the agreement unticked, so the agreement check comes before
        // any field check.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请认真阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
        // With the agreement ticked, an empty password gets the empty-field message.
        password.setText("");
        Thread.sleep(1100); // the button's repeated-tap guard counts real time
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        // A 5-digit account fails the phone-number check even with a valid password.
        account.setText("12345");
        password.setText("Test@1234");
        Thread.sleep(1100); // the button's repeated-tap guard counts real time
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入已注册的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theRegisterAndForgotPasswordTextsOpenNothingAndDoNotCrash() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Starting an activity that cannot be resolved now throws, so the two taps would fail the
        // test if they tried to open anything.
        shadowOf(app).checkActivities(true);
        login.findViewById(R.id.register_tv).performClick();
        login.findViewById(R.id.find_pwd_tv).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void networkReceiverToastsWhenConnectivityGoesAndNotWhenItComesBack() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowCm = shadowOf(cm);

        // With every network removed, the connectivity broadcast makes the receiver show the
        // disconnected toast.
        shadowCm.clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("似乎已断开与互联网的连接", ShadowToast.getTextOfLatestToast());

        // The toast count is reset so the assertion below sees only toasts from the reconnect
        // broadcast.
        ShadowToast.reset();
        shadowCm.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
