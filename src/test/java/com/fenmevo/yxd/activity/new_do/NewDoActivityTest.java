/*
 * Reaches the new-application screen through the app center's business login, then checks its plan
 * list, plan choice and apply button. Before each test the StubServer is started, user1 logs in,
 * and the private getApiToken method of the app-center fragment is invoked by reflection. The
 * intent that call starts is kept in next, and the tests build the screen from it. The server must
 * by then map the app's session id to user 10001. Tests wait for the plan list's adapter, which
 * appears once the plan request returns.
 */
package com.fenmevo.yxd.activity.new_do;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LoginActivityTest;
import com.fenmevo.yxd.activity.homePage.AppCenterFragment;
import com.fenmevo.yxd.activity.homePage.MainActivity;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.DataSourceCache;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import server.StubServer;

/** The plans of the "new application" screen, for the business session of user 10001 that the app's business login gets. */
@RunWith(RobolectricTestRunner.class)
public class NewDoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent the business login started, consumed in signIn and reused by each test.
     */
    private Intent next;

    @Before
    public void signIn() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoginActivityTest.loginAsUser1()).setup().get();
        ShadowLooper.idleMainLooper();
        // the app center's business login (getApiToken, then toBusinessLogin); no tile calls it
        Method businessLogin = AppCenterFragment.class.getDeclaredMethod("getApiToken", int.class);
        businessLogin.setAccessible(true);
        // The target is the fragment in the layFrame container, which is the app center right
        // after login.
        businessLogin.invoke(main.getSupportFragmentManager().findFragmentById(R.id.layFrame), 1);
        // peek waits without consuming; the next line then takes the intent off the queue.
        LoginActivityTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDoActivity.class.getName(), next.getComponent().getClassName());
        // Proves the business login registered the session id the app stored, against user 10001.
        assertEquals("10001", StubServer.state().businessSessions.get(SharedPreferencesTools.getSessionId(app)));
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void yearlyPlansAreListedAndOneIsChosen() throws Exception {
        NewDoActivity screen = Robolectric.buildActivity(NewDoActivity.class, next).setup().get();
        ListView plans = screen.findViewById(R.id.lv_new_do_combo);
        // Polls for up to about 5 s until the plan request has filled the list.
        for (int i = 0; i < 100 && plans.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Only yearly plans are expected in the list: two rows.
        assertEquals("the yearly plans only", 2, plans.getAdapter().getCount());

        // Applying with no plan chosen shows a toast and starts nothing.
        screen.findViewById(R.id.lin_new_do_apply).performClick();
        assertEquals("请选择需要购买套餐", ShadowToast.getTextOfLatestToast());

        // Position 1 is the second row; choosing it shows that plan's term and price.
        plans.performItemClick(null, 1, 1);
        assertEquals("3年", ((TextView) screen.findViewById(R.id.new_do_combo_time)).getText().toString());
        assertEquals("800.0", ((TextView) screen.findViewById(R.id.tv_new_do_combo_price)).getText().toString());
        assertNull("nothing is bought here", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void applyingForAChosenPlanDoesNotCrash() throws Exception {
        NewDoActivity screen = Robolectric.buildActivity(NewDoActivity.class, next).setup().get();
        ListView plans = screen.findViewById(R.id.lv_new_do_combo);
        LoginActivityTest.waitFor(() -> plans.getAdapter() != null);
        plans.performItemClick(null, 1, 1);
        // Makes starting an undeclared activity throw, so the click shows the apply path does not
        // crash.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.lin_new_do_apply).performClick();
        ShadowLooper.idleMainLooper(); // lets the button take clicks again
        // The chosen plan's price is kept in DataSourceCache.payPrice; a delta of 0 demands
        // exactly 800.0.
        assertEquals(800.0, DataSourceCache.payPrice, 0);
    }
}
