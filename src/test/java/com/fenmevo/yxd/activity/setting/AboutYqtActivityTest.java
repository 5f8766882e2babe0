/*
 * Builds the about screen against the StubServer and checks the update reply it fetches, then the
 * two agreement links. The reply is read from the screen's private up field by reflection, polling
 * while the main looper handles the response. Each link's started intent is consumed and built
 * into its screen to check the title shown.
 */
package com.fenmevo.yxd.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.register.AgreementActivity;
import com.fenmevo.yxd.activity.register.RegiserAgreement;
import com.fenmevo.yxd.bean.UpdateBean;
import com.fenmevo.yxd.data.BaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The about screen: its update check against the stand-in, and the agreements it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutYqtActivityTest {

    @Before
    public void setUp() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
    }

    @After
    public void tearDown() {
        StubServer.stop();
        BaseData.setBaseAddress(null);
    }

    @Test
    public void resumeChecksForAnUpdateAndLinksOpenTheAgreements() throws Exception {
        AboutYqtActivity about = Robolectric.buildActivity(AboutYqtActivity.class).setup().get();
        UpdateBean up = null;
        // Polls up to 100 times at 50 ms; up stays null until the reply has been parsed on the
        // main thread.
        for (int i = 0; i < 100 && up == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // The field is looked up by its name as a string, so renaming it breaks only this
            // test.
            up = ReflectionHelpers.getField(about, "up");
        }
        assertNotNull("update reply parsed", up);
        // Every field of the parsed reply is compared, so a change to the server's update record
        // or to the parsing shows up here.
        assertEquals("0", up.code);
        assertEquals("1", up.version);
        assertEquals("1.0.1", up.updateVersion);
        assertEquals("stand-in update record", up.updateMessage);

        Application app = RuntimeEnvironment.getApplication();
        // Each click starts an activity, and getNextStartedActivity consumes it, so the privacy
        // check below reads its own intent.
        about.findViewById(R.id.register_agreement_tv).performClick();
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals(RegiserAgreement.class.getName(), user.getComponent().getClassName());
        // Building the screen from the started intent shows the title the user-agreement screen
        // sets.
        RegiserAgreement agreement = Robolectric.buildActivity(RegiserAgreement.class, user).setup().get();
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.app_title)).getText().toString());

        about.findViewById(R.id.register_privacy_tv).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), privacy.getComponent().getClassName());
        AgreementActivity policy = Robolectric.buildActivity(AgreementActivity.class, privacy).setup().get();
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.app_title)).getText().toString());
    }
}
