/*
 * Starts the local StubServer, points BaseData at it and logs in as user 1 through the login form,
 * then opens the company info screen. The screen's fields fill in only after the server replies,
 * so the test polls up to 100 rounds of 50 ms until the phone field has text, then compares four
 * fields with the server's company data. The server is stopped after each test.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.data.BaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The company page of a signed-in member of the seed's authenticated company. */
@RunWith(RobolectricTestRunner.class)
public class InfoCompanyActivityTest {

    @Before
    public void signIn() throws Exception {
        // The value start returns becomes the port of the base address every request uses.
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        LoginActivityTest.loginAsUser1();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void showsTheCompanyDataFromTheServer() throws Exception {
        InfoCompanyActivity screen = Robolectric.buildActivity(InfoCompanyActivity.class).setup().get();
        TextView phone = screen.findViewById(R.id.company_text_phone);
        // The phone field stays empty until the response is applied; the loop exits as soon as
        // text appears.
        for (int i = 0; i < 100 && phone.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("010-12345678", phone.getText().toString());
        assertEquals("北京市示例区示例路1号", ((TextView) screen.findViewById(R.id.company_text_local)).getText().toString());
        assertEquals("示例科技有限公司", ((TextView) screen.findViewById(R.id.company_text_name)).getText().toString());
        assertEquals("已认证", ((TextView) screen.findViewById(R.id.company_text_authe_state)).getText().toString());
    }
}
