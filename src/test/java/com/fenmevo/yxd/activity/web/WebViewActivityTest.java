/*
 * Drives WebViewActivity under Robolectric through a PageBridge opened against a StubServer that
 * is started before each test and stopped after it. The tests cover the back and volume keys, the
 * file chooser's round trip through the picture picker, the loading and confirm dialogs, a failed
 * QR scan, the error page for a failed load, and live events posted to eventLiveData. A reply to
 * the page is found by comparing against the script that lastScript returned just before the
 * action, so each await needs a fresh lastScript taken first. settle calls and main-looper idling
 * let posted and background work finish before each assertion.
 */
package com.fenmevo.yxd.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.LiveEvent;
import com.xuexiang.xqrcode.ui.CaptureActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import com.google.gson.Gson;
import server.StubServer;

/** WebViewActivity's own parts and the live events its base class carries to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Application whose permissions the chooser tests grant through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Handle for the current test: its activity, web view and lifecycle controller are what the
     * tests drive.
     */
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        // StubServer.start is given 0 and the port it returns is handed to PageBridge.open, so the
        // page in every test talks to the server started here.
        page = PageBridge.open(StubServer.start(0));
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next setUp can start its own.
        StubServer.stop();
    }

    /**
     * Shadow of the activity under test, used to read activities it started for a result and to
     * deliver their results back to it.
     */
    private ShadowActivity screen() {
        return shadowOf(page.activity);
    }

    @Test
    public void backGoesBackInThePageThenExitsOnTheSecondPress() {
        // One ACTION_DOWN back event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With web history available, the first press must call goBack exactly once and leave the
        // activity open.
        shadowOf(page.webView).setCanGoBack(true);
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        // Without history the exit-twice rule applies: the next press only shows the exit prompt
        // toast, and the press after it finishes the activity.
        shadowOf(page.webView).setCanGoBack(false);

        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void volumeKeysPressedTwiceLeaveThePageOpen() {
        // Volume-down is not the back key, so two presses in a row must not trigger the exit-twice
        // rule.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        page.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        page.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        assertFalse(page.activity.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedPictureToThePage() throws Exception {
        // Permissions are granted first so the chooser reaches the picker start asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // One-element array so the anonymous callback can store the URIs the test reads
        // afterwards.
        final Uri[][] received = new Uri[1][];
        page.activity.chromeClient.onShowFileChooser(page.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        }, null);
        // The picker intent must name MatisseActivity, and the same intent is used to route the
        // result back.
        ShadowActivity.IntentForResult picker = screen().getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
        screen().receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "extra_result_selection_path", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"))));
        assertEquals(Uri.parse("file:///sdcard/DCIM/a.jpg"), received[0][0]);
        // The callback is answered once and then released: filePathCallback must be null
        // afterwards.
        assertNull(page.activity.filePathCallback);
    }

    @Test
    public void aCancelledChooserIsAnsweredWithNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set only if the callback is answered with null, the answer for a cancelled pick.
        final boolean[] answered = new boolean[1];
        page.activity.chromeClient.onShowFileChooser(page.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answered[0] = value == null;
            }
        }, null);
        ShadowActivity.IntentForResult picker = screen().getNextStartedActivityForResult();
        // The cancel result is delivered while the activity is paused, as when returning from the
        // picker; the callback must still receive null after resume.
        page.controller.pause();
        screen().receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        page.controller.resume();
        assertTrue(answered[0]);
    }

    @Test
    public void loadingDialogAsksBeforeItStopsWaiting() {
        page.activity.showSignWaitDialog();
        AlertDialog loading = page.activity.loadingDialog;
        assertTrue(loading.isShowing());

        // Cancel in the loading dialog hides it and opens secondDialog; the negative button there
        // brings the loading dialog back.
        loading.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(loading.isShowing());
        AlertDialog confirm = page.activity.secondDialog;
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any dismissal or re-show posted by the button handlers run
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(loading.isShowing());

        // A second cancel followed by the positive button must leave both dialogs closed.
        loading.findViewById(R.id.dialog_cancel).performClick();
        page.activity.secondDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());
        assertFalse(page.activity.secondDialog.isShowing());
    }

    @Test
    public void aFailedScanOnlyTellsTheUser() throws Exception {
        // scanQrCode starts the scanner for a result; the test builds CaptureActivity from that
        // same intent so its own result code and intent are what the activity receives.
        page.activity.scanQrCode();
        Intent scan = screen().getNextStartedActivityForResult().intent;
        // scanResult is cleared so the scanner has nothing to return.
        CaptureActivity.scanResult = null;
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get());
        // Taken before the result so awaitMessage can tell whether any new message went to the
        // page; null means none did.
        String before = page.lastScript();
        screen().receiveResult(scan, scanner.getResultCode(), scanner.getResultIntent());
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        assertNull(page.awaitMessage(before));
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorPage() {
        // Minimal request for the main frame at the base address, the case that must swap in the
        // error page.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(BaseData.getBaseAddress()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, request, error);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/main/", shown.baseUrl);
        assertTrue(shown.data.contains("<html"));
    }

    @Test
    public void liveEventsReachThePageOrCloseTheScreens() throws Exception {
        // A local signature bean with sealCode S-1 is cached so getCertList has something to send
        // back.
        DataCache.setLocalSignatureBean(new Gson().fromJson("{\"sealCode\":\"S-1\"}", ParamObj.class));
        String before = page.lastScript();
        page.activity.eventLiveData.postValue(new LiveEvent("getCertList", ""));
        // getCertList is answered as a reply whose callback is sealListCallback and whose data is
        // the cached bean.
        JSONObject certs = page.awaitReply(before);
        assertEquals("sealListCallback", certs.getString("callback"));
        assertEquals("S-1", certs.getJSONObject("data").getString("sealCode"));

        // A second activity shows that louOut closes other screens too, not only this one.
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        before = page.lastScript();
        page.activity.eventLiveData.postValue(new LiveEvent("louOut", ""));
        // louOut sends the page a message whose data names logOutCallback and which carries a
        // callbackId.
        JSONObject logout = page.awaitMessage(before);
        assertEquals("logOutCallback", new JSONObject(logout.getString("data")).getString("callback"));
        // The test answers that message by its callbackId, as the page's bridge would, before
        // checking that the other activity finished.
        page.webView.handleMessageFromPage(new JSONObject().put("responseId", logout.getString("callbackId"))
                .put("responseData", "ok").toString());
        // settle lets the response handling run before the check.
        PageBridge.settle(200);
        assertTrue(other.isFinishing());

        // exit finishes this activity itself.
        page.activity.eventLiveData.postValue(new LiveEvent("exit", ""));
        PageBridge.settle(50);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void subAvailableNumChargesTheAppsPlan() throws Exception {
        // Key and secret are set to the stubAppKey app that StubServer.state() tracks, and
        // signAuthCode AUTH-1 is cached for the charge request.
        BaseData.faceAuthAccount = "stubAppKey";
        BaseData.faceAuthPwd = "stubAppSecret";
        DataCache.setCertSelBean(new Gson().fromJson("{\"signAuthCode\":\"AUTH-1\"}", ParamObj.class));
        int before = StubServer.state().app("stubAppKey").availableNum;
        page.activity.eventLiveData.postValue(new LiveEvent("subAvailableNum", ""));
        // Polls up to 100 times at 50 ms, about 5 seconds, until the server's availableNum
        // changes; the assertion then demands it fell by exactly one.
        for (int i = 0; i < 100 && StubServer.state().app("stubAppKey").availableNum == before; i++) {
            PageBridge.settle(50);
        }
        assertEquals(before - 1, StubServer.state().app("stubAppKey").availableNum);
    }
}
