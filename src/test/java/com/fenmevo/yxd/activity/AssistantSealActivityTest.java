/*
 * AssistantSealActivity is opened with a scanned code's change key, and the tests pick a seal,
 * refresh the list and open the password dialog. Each test starts its own StubServer, points
 * BaseData at it and stores a session for user1 through LoginActivityTest. The outcome is read
 * from StubServer.state(): choosing a seal with the right sign password records a token with its
 * sealId under the change key "scan-k1". waitFor from LoginActivityTest holds each step until the
 * screen has reacted.
 */
package com.fenmevo.yxd.activity;

import static com.fenmevo.yxd.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.view.PayPsdInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import server.StubServer;

/** After a scan login LoginScanActivity opens the seal assistant to pick the seal for the scanned code. */
@RunWith(RobolectricTestRunner.class)
public class AssistantSealActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // The server starts fresh for every test, so a seal cancelled in one test is not cancelled
        // in the next.
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        // The session JSON carries haveSignPwd "1", and the tests rely on the sign-password dialog
        // opening when a seal is picked.
        LoginActivityTest.storeSessionOfUser1("{\"haveSignPwd\":\"1\",\"userType\":1}");
    }

    @After
    public void stop() throws InterruptedException {
        StubServer.stop();
        // The password dialog opens the keyboard from a 300 ms timer; it runs in this test, not in
        // a later test's setup.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
    }

    private static void enterPassword(String password) {
        // No button is clicked: the tests expect that setting the text alone submits the password.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((PayPsdInputView) dialog.getWindow().findViewById(R.id.viewer_password_view)).setText(password);
    }

    /** Opens the seal choice for a scanned code and waits for the user's two seals. */
    private AssistantSealActivity openTheSealChoice() throws InterruptedException {
        // "changeKey" is the key under which the server records the chosen seal.
        Intent intent = new Intent(app, AssistantSealActivity.class).putExtra("sealType", "0").putExtra("changeKey", "scan-k1");
        AssistantSealActivity screen = Robolectric.buildActivity(AssistantSealActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.assistant_lv_seal);
        // The list is filled after a background request, so the test waits until the adapter shows
        // both of the user's seals.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return screen;
    }

    @Test
    public void pickASealForTheScannedCodeWithTheSignPassword() throws Exception {
        AssistantSealActivity screen = openTheSealChoice();
        ListView list = screen.findViewById(R.id.assistant_lv_seal);
        // A null convertView makes the adapter build a new row for position 0 rather than reuse
        // one.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("示例科技有限公司公章", ((TextView) first.findViewById(R.id.seal_item_name_tv)).getText().toString());

        first.findViewById(R.id.seal_item_auth_img).performClick();
        enterPassword("000000");
        // A wrong password must show the error toast and must leave no token stored under
        // "scan-k1".
        waitFor(() -> "签章密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StubServer.state().scanTokens.containsKey("scan-k1"));

        // The same row is used again with the right password: the token then holds sealId "s1" and
        // the screen finishes.
        first.findViewById(R.id.seal_item_auth_img).performClick();
        enterPassword("123456");
        waitFor(() -> "印模选择成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("s1", StubServer.state().scanTokens.get("scan-k1").get("sealId").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefreshThatFindsNoSealsEmptiesTheList() throws Exception {
        AssistantSealActivity screen = openTheSealChoice();
        ListView list = screen.findViewById(R.id.assistant_lv_seal);
        // Every seal is marked cancelled on the server before the refresh, so the refreshed list
        // comes back empty.
        StubServer.state().seals.values().forEach(seal -> seal.cancelled = true);
        screen.onRefresh();
        waitFor(() -> "印模列表为空".equals(ShadowToast.getTextOfLatestToast()));
        // The ListView creates row views only during layout, so it is laid out before its children
        // are counted.
        list.layout(0, 0, 480, 800);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void thePasswordDialogOpensTheKeyboardFromTheMainThread() throws Exception {
        ListView list = openTheSealChoice().findViewById(R.id.assistant_lv_seal);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so that opening the dialog causes a new visibility change
        // for the handler to record.
        keyboard.hideSoftInputFromWindow(list.getWindowToken(), 0);
        Thread[] shownOn = new Thread[1];
        // The handler records the thread the keyboard was shown on; the test expects it to be the
        // main looper's thread.
        shadowOf(keyboard).setSoftInputVisibilityHandler(visible -> shownOn[0] = Thread.currentThread());
        list.getAdapter().getView(0, null, list).findViewById(R.id.seal_item_auth_img).performClick();
        waitFor(() -> shownOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), shownOn[0]);
    }
}
