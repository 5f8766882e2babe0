/*
 * Checks the face-check paths of WebViewActivity. A nativeFaceAuth bridge message must leave the
 * page's bizToken in SDKMobileSSLData.signKey. The chrome client must grant a face page's camera
 * request and answer its file chooser with a recorded video. Each test starts the local
 * StubServer, points BaseData at it and builds a fresh activity; tearDown undoes both.
 */
package com.fenmevo.yxd.activity.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;

import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The web page's face check inside the web shell: the bridge call and the page's face video. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityFaceTest {

    private WebViewActivity activity;

    @Before
    public void setUp() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Cleared so no later test class reaches this test's stopped server through BaseData.
        BaseData.setBaseAddress(null);
    }

    @Test
    public void nativeFaceAuthKeepsThePagesBizToken() throws Exception {
        // Built by hand: data is JSON text holding methods and a paramObj with bizToken, and there
        // is no callback field.
        activity.webView.handleMessageFromPage("{\"handlerName\":\"JSToNative\",\"data\":"
                + "\"{\\\"methods\\\":\\\"nativeFaceAuth\\\",\\\"paramObj\\\":{\\\"bizToken\\\":\\\"biz-42\\\"}}\"}");
        // Polls for up to 150 rounds of 20 ms, idling the main looper each time, because signKey
        // may be set after work off the main thread.
        for (int i = 0; i < 150 && !"biz-42".equals(SDKMobileSSLData.signKey); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("biz-42", SDKMobileSSLData.signKey);
    }

    @Test
    public void facePageGetsTheCameraAndARecordedVideo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Puts the face page's address into the WebView's history before the chrome client handles
        // the page's requests.
        shadowOf(activity.webView).pushEntryToHistory("https://kyc.qcloud.com/s/web/h5/#/entry");
        // One-slot arrays let the anonymous classes hand their values back to the test.
        final String[][] granted = new String[1][];
        PermissionRequest request = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("https://kyc.qcloud.com/");
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = resources;
            }

            @Override
            public void deny() {
            }
        };
        activity.chromeClient.onPermissionRequest(request);
        // Exactly video capture is granted, the one resource the request asked for.
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);

        final Uri[][] chosen = new Uri[1][];
        activity.chromeClient.onShowFileChooser(activity.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult recording = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recording.intent.getAction());
        // The chooser starts a video capture for result with request code 17.
        assertEquals(17, recording.requestCode);

        Uri video = Uri.parse("content://media/external/video/media/7");
        // The result carries the video in the Intent's data; the chooser callback must receive
        // exactly that Uri.
        shadowOf(activity).receiveResult(recording.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, chosen[0]);
    }
}
