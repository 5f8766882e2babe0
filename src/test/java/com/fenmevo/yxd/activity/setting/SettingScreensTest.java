/*
 * Runs each account-security flow on its real screen against the StubServer after user1 has logged
 * in: logging out, changing the login password, changing phone or email with sent codes, changing
 * or resetting the sign password, and cancelling the account. Screens are driven by typing into
 * fields and tapping buttons. tap sleeps past the screens' repeated-tap guard, and waitFor polls
 * for toasts, finishing or server state. Verification codes are read back from the server's log of
 * sent codes, and each result is checked both on screen and in the server's account state.
 */
package com.fenmevo.yxd.activity.setting;

import static com.fenmevo.yxd.activity.LoginActivityTest.loginAsUser1;
import static com.fenmevo.yxd.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LoginActivity;
import com.fenmevo.yxd.activity.LoginActivityTest;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.UpdateCountTime;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import java.util.Arrays;

import server.StubServer;

/** The account-security jobs, each on its screen against the stand-in, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        // Every test starts logged in as user1 on a fresh server; only the organisation test logs
        // in again as another account.
        loginAsUser1();
    }

    @After
    public void tearDown() throws InterruptedException {
        StubServer.stop();
        BaseData.setBaseAddress(null);
        // A code countdown ticks on its own thread for 60 s. Each test stops the ones it starts, and
        // their last ticks are shown here, not on the screens of a later test.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
                .anyMatch(frame -> frame.getClassName().startsWith(UpdateCountTime.class.getName()))));
        // Runs the last ticks those threads posted to the main looper before they ended.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a view after the screens' repeated-tap guard (1 s of real time) has passed. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // A real sleep is needed because idling the looper does not advance the guard's clock;
        // 1100 ms leaves a 100 ms margin over the guard's 1 s.
        Thread.sleep(1100);
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that a later one has replaced is
        // missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code to address, types the code the stand-in logged and taps button. */
    private static void enterSentCode(Activity a, String address, int button) throws InterruptedException {
        // The code button asks the server to send a code; the wait holds until the server has
        // logged one for that address.
        tap(a, R.id.change_info_verifi_tv_btn);
        waitFor(() -> StubServer.lastSentCode(address) != null);
        // The code typed is the last one logged for the address, read again after the wait.
        type(a, R.id.change_info_verifi_edit, StubServer.lastSentCode(address));
        tap(a, button);
    }

    private void assertLoginStarted() {
        // Consumes the next started intent, so it must be called once for each expected login
        // start.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The exit button only opens a confirm dialog; the click on its positive button also has
        // to wait out the tap guard.
        setting.findViewById(R.id.setting_exit_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Thread.sleep(1100);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(setting::isFinishing);
        assertLoginStarted();
        // Logging out clears the stored token and ends every server session.
        assertEquals("", SharedPreferencesTools.getToken(app));
        assertTrue(StubServer.state().sessions.isEmpty());
    }

    @Test
    public void changeLoginPassword() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        tap(change, R.id.change_password_button_save);
        // An empty old password is refused on the screen before any request is sent.
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());

        type(change, R.id.change_password_edit_old, "Bad@12345");
        type(change, R.id.change_password_edit_new, "New@12345");
        type(change, R.id.change_password_edit_new_true, "New@12345");
        // A wrong old password with a matching new pair reaches the server, which rejects it.
        tap(change, R.id.change_password_button_save);
        waitForToast("原密码错误");

        // Only the old field changes here; the new pair typed before stays in place.
        type(change, R.id.change_password_edit_old, "Test@1234");
        tap(change, R.id.change_password_button_save);
        waitForToast("密码修改成功");
        // Success sends the user back to login, and the server keeps the new password.
        assertLoginStarted();
        assertEquals("New@12345", StubServer.state().findAccount("13800000001").password);
    }

    @Test
    public void changePhoneWithTheSentCodes() throws Exception {
        // change_type false opens the screen for the phone number, prefilled with user1's phone.
        Intent intent = new Intent(app, ChangePhoneOrEmail.class).putExtra("change_type", false);
        ChangePhoneOrEmail change = Robolectric.buildActivity(ChangePhoneOrEmail.class, intent).setup().get();
        assertEquals("13800000001", ((TextView) change.findViewById(R.id.change_old_info_edit)).getText().toString());
        tap(change, R.id.change_next_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        tap(change, R.id.change_info_verifi_tv_btn);
        waitFor(() -> StubServer.lastSentCode("13800000001") != null);
        // Types a code sure to differ from the one sent: 111111 if the sent code is 000000, and
        // 000000 otherwise.
        type(change, R.id.change_info_verifi_edit, "000000".equals(StubServer.lastSentCode("13800000001")) ? "111111" : "000000");
        tap(change, R.id.change_next_btn);
        waitForToast("验证码错误或已过期");

        type(change, R.id.change_info_verifi_edit, StubServer.lastSentCode("13800000001"));
        tap(change, R.id.change_next_btn);
        // A correct code moves the screen to the second step, where the save button shows.
        waitFor(() -> change.findViewById(R.id.change_save_btn).isShown());

        type(change, R.id.change_new_info_edit, "13900000009");
        enterSentCode(change, "13900000009", R.id.change_save_btn);
        waitForToast("账号修改成功");
        assertTrue(change.isFinishing());
        // Stops the countdown started by the second code request, so its thread ends before
        // tearDown waits on it.
        change.updateCountTime.setStopTime(true);
        // The stored login name is Base64 text; decoding it must give the new number.
        assertEquals("13900000009", Xmlread.getFromBASE64StringUtf(SharedPreferencesTools.getsaveLoginnameinfo(app)));
        // The server finds the account by its new phone number, with the same user id.
        assertEquals("10001", StubServer.state().findAccount("13900000009").userId);
    }

    @Test
    public void organisationChangesItsEmailWithTheMailedCodes() throws Exception {
        // the organisation account (user type 2, a phone number as login name) logs in instead
        LoginActivity login = LoginActivityTest.logInThroughTheForm("13800000003", "Test@9012");
        // Logging in again replaces user1's session with the organisation's.
        waitFor(login::isFinishing);
        // Drops the intent the login started, so the next read gets the one started by the setting
        // screen.
        shadowOf(app).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The email row is shown for this account type.
        assertTrue(setting.findViewById(R.id.setting_change_email).isShown());
        setting.findViewById(R.id.setting_change_email).performClick();
        ChangePhoneOrEmail change = Robolectric.buildActivity(ChangePhoneOrEmail.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The first code goes to the current email and unlocks the second step.
        enterSentCode(change, "org3@example.com", R.id.change_next_btn);
        waitFor(() -> change.findViewById(R.id.change_save_btn).isShown());

        type(change, R.id.change_new_info_edit, "org4@example.com");
        enterSentCode(change, "org4@example.com", R.id.change_save_btn);
        waitForToast("账号修改成功");
        change.updateCountTime.setStopTime(true);
        // The account is still found by its phone login name, now holding the new email.
        assertEquals("org4@example.com", StubServer.state().findAccount("13800000003").email);
    }

    @Test
    public void changeSignPassword() throws Exception {
        ChangeSignPasswordActivity change = Robolectric.buildActivity(ChangeSignPasswordActivity.class).setup().get();
        tap(change, R.id.change_password_sign_button_save);
        // Three refusals come in order: an empty old password, a mismatched new pair, then the
        // server's wrong-old reply, which leaves the screen open.
        assertEquals("原始密码不能为空", ShadowToast.getTextOfLatestToast());

        type(change, R.id.change_sign_ps_old, "654321");
        type(change, R.id.change_sign_ps_new, "112233");
        type(change, R.id.change_sign_ps_new_true, "112234");
        tap(change, R.id.change_password_sign_button_save);
        assertEquals("设置密码与确认密码需一致", ShadowToast.getTextOfLatestToast());

        type(change, R.id.change_sign_ps_new_true, "112233");
        tap(change, R.id.change_password_sign_button_save);
        waitForToast("原签章密码错误");
        assertTrue(!change.isFinishing());

        type(change, R.id.change_sign_ps_old, "123456");
        tap(change, R.id.change_password_sign_button_save);
        waitForToast("签章密码修改成功");
        waitFor(change::isFinishing);   // once the login info is refreshed
        assertEquals("112233", StubServer.state().findAccount("13800000001").signPwd);
    }

    @Test
    public void resetAForgottenSignPassword() throws Exception {
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        // The sign-password row opens a judge screen first; its no button leads to the reset form.
        manager.findViewById(R.id.setting_relative_change_password_sign).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ChangeSignPasswordJudgeActivity judge = Robolectric.buildActivity(ChangeSignPasswordJudgeActivity.class, next).setup().get();
        judge.findViewById(R.id.sign_ps_judge_no).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeSignPasswordActivity.class.getName(), next.getComponent().getClassName());

        ChangeSignPasswordActivity reset = Robolectric.buildActivity(ChangeSignPasswordActivity.class, next).setup().get();
        // Only the new pair is typed on the reset form; no old password is given.
        type(reset, R.id.change_sign_ps_new, "246810");
        type(reset, R.id.change_sign_ps_new_true, "246810");
        tap(reset, R.id.change_password_sign_button_save);
        waitForToast("签章密码重置成功");
        assertEquals("246810", StubServer.state().findAccount("13800000001").signPwd);
    }

    @Test
    public void cancelTheAccount() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The cancel row must be visible for this account before it is tapped.
        assertTrue("注销账户 is offered", setting.findViewById(R.id.setting_account_out).isShown());
        setting.findViewById(R.id.setting_account_out).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountOutActivity.class.getName(), next.getComponent().getClassName());
        AccountOutActivity out = Robolectric.buildActivity(AccountOutActivity.class, next).setup().get();
        out.findViewById(R.id.login_btn).performClick();
        // Submitting without the agreement box checked is refused with a toast and starts nothing.
        assertEquals("请认真阅读并同意账号注销协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) out.findViewById(R.id.checkbox_agreement)).setChecked(true);
        out.findViewById(R.id.login_btn).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(YZMActivity.class.getName(), next.getComponent().getClassName());

        // The controller is kept so the screen can be paused and stopped after it finishes.
        ActivityController<YZMActivity> yzmScreen = Robolectric.buildActivity(YZMActivity.class, next).setup();
        YZMActivity yzm = yzmScreen.get();
        assertEquals("13800000001", ((TextView) yzm.findViewById(R.id.register_phone_edittext)).getText().toString());
        // Submitting with no code typed is refused.
        tap(yzm, R.id.register_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The code button is clicked directly; once its toast appears, the server has logged the
        // code read below.
        yzm.findViewById(R.id.register_code_text_btn).performClick();
        waitForToast("已发送验证码");
        type(yzm, R.id.register_code_edittext, StubServer.lastSentCode("13800000001"));
        tap(yzm, R.id.register_btn);
        waitFor(yzm::isFinishing);
        // Moves the finished screen through pause and stop before the started login intent is
        // checked.
        yzmScreen.pause().stop();
        assertLoginStarted();
        // The server marks the account cancelled rather than removing it, so findAccount still
        // finds it.
        assertTrue(StubServer.state().findAccount("13800000001").cancelled);
    }
}
