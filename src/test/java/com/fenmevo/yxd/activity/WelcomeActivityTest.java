/*
 * Starts the program as the manifest does and checks WelcomeActivity's first-run privacy dialog,
 * its agreement link, and the jump to WebViewActivity. The dialog's OK only closes it; tapping the
 * begin image records the agreement in the YXD_message preferences and initialises the SDK, and
 * the web shell opens after a 300 ms delay. A stored agreement skips the dialog and hides the
 * begin image.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.register.RegiserAgreement;
import com.fenmevo.yxd.activity.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.AnySignApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.helper.PrefsHelper;

/** The program's start: AnySignApp, then WelcomeActivity, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newUserAgreesAndReachesTheWebShell() {
        // The manifest names AnySignApp as the application class, so the app Robolectric creates
        // must be one.
        assertTrue(app instanceof AnySignApp);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("个人信息保护提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog alone navigates nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The begin tap stores FirstMarkWithAgreement as false and runs the SDK setup, which
        // leaves PrefsHelper.instance set.
        welcome.findViewById(R.id.iv_begin).performClick();
        assertFalse(app.getSharedPreferences("YXD_message", Context.MODE_PRIVATE)
                .getBoolean("FirstMarkWithAgreement", true));
        assertNotNull("initSDK ran", PrefsHelper.instance);

        // The web shell starts after a delay; advancing the looper 300 ms runs it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void userAgreementLinkOpensThePageWithItsText() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        android.text.Spanned text = (android.text.Spanned) message.getText();
        int at = text.toString().indexOf("《用户协议》");
        // The link is a ClickableSpan over the 《用户协议》 text, found at that text's first character
        // and clicked directly.
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(message);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RegiserAgreement.class.getName(), opened.getComponent().getClassName());
        RegiserAgreement page = Robolectric.buildActivity(RegiserAgreement.class, opened).setup().get();
        assertEquals(app.getString(R.string.register_agreement_text),
                ((TextView) page.findViewById(R.id.register_agreement_text)).getText().toString());
    }

    @Test
    public void returningUserSkipsTheDialog() {
        // commit writes synchronously, so the activity built next already reads the stored
        // agreement.
        app.getSharedPreferences("YXD_message", Context.MODE_PRIVATE).edit()
                .putBoolean("FirstMarkWithAgreement", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        // A returning user sees no begin button and is sent on after the same 300 ms.
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_begin).getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
