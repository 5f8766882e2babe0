/*
 * Drives the home activity under Robolectric against a local StubServer HTTP server, whose address
 * each test installs in BaseData before it runs and clears after. The session comes from
 * LoginActivityTest helpers, which either hand back the intent the login started or leave a stored
 * session behind. The activity is then built from that intent or from a bare relaunch intent.
 * Checks idle the main looper so posted fragment transactions and server replies land before the
 * fragment in the layFrame container or the started intent is inspected.
 */
package com.fenmevo.yxd.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LoginActivityTest;
import com.fenmevo.yxd.activity.MobileDeviceSealActivity;
import com.fenmevo.yxd.data.BaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The home screen reached by logging in, switching its tabs, and its session dialog on a relaunch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // start(0) lets the server pick a free port and returns it, so the base address carries
        // whatever port was chosen and no fixed port is needed.
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The next setUp installs the address of its own freshly started server.
        BaseData.setBaseAddress(null);
    }

    @Test
    public void loginThenSwitchTabs() throws Exception {
        Intent intent = LoginActivityTest.loginAsUser1();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Fragment commits are posted to the main looper; without idling, findFragmentById would
        // not yet see the app-center fragment.
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof AppCenterFragment);

        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // Index 1 is the second tab; the texts checked after it are those of user1's account,
        // shown by that tab's fragment.
        bar.selectTab(1);
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof MyFragment);
        assertEquals("实名认证成功", ((TextView) main.findViewById(R.id.authenti_person)).getText().toString());
        assertEquals("测试用户一", ((TextView) main.findViewById(R.id.personal_name)).getText().toString());

        bar.selectTab(0);
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof AppCenterFragment);
    }

    @Test
    public void tappingTheNameRowOfTheMyTabDoesNotCrash() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoginActivityTest.loginAsUser1()).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        ShadowLooper.idleMainLooper();
        // From here on, starting an activity that is not declared in the manifest throws, so the
        // click fails the test instead of only recording an intent.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.personal_center_lin_auth_user).performClick();
        // Passing means the click neither threw nor replaced the tab's fragment.
        assertTrue(current(main) instanceof MyFragment);
    }

    @Test
    public void aTileRespondsRightAfterLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoginActivityTest.loginAsUser1()).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.layout_qi).performClick();
        // The tile's start may follow a server round trip, so waitFor polls; peek leaves the
        // intent queued for the next line to consume.
        LoginActivityTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MobileDeviceSealActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relaunchAsksToLogInAgainAndDoesSo() throws Exception {
        // The returned intent is ignored: only the session the login leaves behind matters, and
        // the activity gets a bare intent carrying just the fragment id, as on a relaunch.
        LoginActivityTest.loginAsUser1();
        Intent relaunch = new Intent().putExtra("frgId", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button logs in again: the screen finishes and starts a fresh home activity
        // that keeps frgId.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LoginActivityTest.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("frgId"));
    }

    @Test
    public void theHomeScreenOpenedByLoggingInAgainDoesNotAskAgain() throws Exception {
        LoginActivityTest.loginAsUser1();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frgId", "1")).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LoginActivityTest.waitFor(main::isFinishing);
        Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // getLatestAlertDialog still returns the first screen's dialog, now dismissed; a dialog
        // shown by the new screen would be the latest and showing, failing this.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static Fragment current(MainActivity main) {
        // The visible tab's fragment is whatever the activity placed in the layFrame container.
        return main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
    }
}
