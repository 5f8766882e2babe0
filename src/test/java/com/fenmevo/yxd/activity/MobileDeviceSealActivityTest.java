/*
 * Drives the company seal list screen against StubServer, which each test starts in signIn and
 * stops in stop. signIn points BaseData at the server, fixes the device id, grants permissions,
 * records a session and a user bean for user 10001, then resets the static SDKMobileSSLData fields
 * so no cert password, biz id or signing certificate carries over between tests. openList builds
 * the screen and lays out its RecyclerView so row can reach view holders, and reply turns an
 * HttpManager callback into a blocking call. Tests change the plan count through
 * StubServer.state() and check both the screen's toasts and the server's counters.
 */
package com.fenmevo.yxd.activity;

import static com.fenmevo.yxd.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.HttpManager;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.yxd.activity.setting.PasswordManagerActivity;
import com.fenmevo.yxd.bean.NewLoginBean;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.view.PayPsdInputView;
import com.fenmevo.yxd.yxd_interface.HttpResListener;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

import server.StubServer;

/**
 * The company seal list (as AppCenterFragment opens it) against the stand-in, signed in as user
 * 10001 of the seed, whose plan (the app's default key) has 3 uses.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDeviceSealActivityTest {

    /**
     * Used twice: in plain form in the stored session and in openList's bean, and as Base64 of its
     * GBK bytes in the user bean signIn sets.
     */
    private static final String ID_CARD = "110101199001011237";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // The value StubServer.start returns becomes the port of the base address, so every
        // request of the screens goes to this test's server.
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        // A fixed ANDROID_ID means the device identifier the app reads is the same in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // Granted up front so no runtime permission request interrupts the seal screens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "1" records a login whose user already has a sign password; only the password test
        // stores "0".
        storeSession("1");
        // The user bean carries the ID card as Base64 of its GBK bytes, so the same number is
        // encoded here rather than written out.
        String idCard = java.util.Base64.getEncoder().encodeToString(ID_CARD.getBytes(Charset.forName("GBK")));
        AnySignApp.getInstance().setUserBean(new Gson().fromJson("{\"data\":{\"idCard\":\"" + idCard
                + "\",\"authorizeId\":\"auth-10001\"}}", NewLoginBean.class));
        // SDKMobileSSLData is static and outlives a test; clearing the password, biz id and
        // certificate lets the assertNull checks below see only this test's work.
        SDKMobileSSLData.setCertPwd("");
        SDKMobileSSLData.setBizId(null);
        SDKMobileSSLData.signCertInfo = null;
    }

    /** A login of user 10001 as the login reply records it, with or without a sign password. */
    private static void storeSession(String haveSignPwd) {
        // Builds the user's login reply with haveSignPwd as given and the name passed through
        // Xmlread.getFromBASE64ByteEncode, then lets LoginActivityTest store it as the session.
        LoginActivityTest.storeSessionOfUser1("{\"haveSignPwd\":\"" + haveSignPwd + "\",\"idCard\":\"" + ID_CARD
                + "\",\"name\":\"" + Xmlread.getFromBASE64ByteEncode("测试用户一") + "\"}");
    }

    @After
    public void stop() throws InterruptedException {
        // The server is stopped first, so anything still pending in the 400 ms below cannot reach
        // it.
        StubServer.stop();
        // The password dialog opens the keyboard from a 300 ms timer; it runs in this test, not in
        // a later test's setup.
        Thread.sleep(400);
        // Runs whatever the sleep left queued on the main looper, including the keyboard timer's
        // task.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the list as AppCenterFragment.showMobileDeviceSealActivity does and waits for its rows. */
    private MobileDeviceSealActivity openList() throws Exception {
        // The bean is the screen's only source of server address, token and user identity; its
        // token is read from the session signIn stored, so storeSession must run before this.
        MobileInfoBean bean = new MobileInfoBean();
        bean.setServerUrl(BaseData.mobile_URL);
        bean.setToken(SharedPreferencesTools.getToken(app));
        bean.setUserId("10001");
        bean.setName("测试用户一");
        bean.setIdcard(ID_CARD);
        // The face check signs in with the mobile certificate account and password, copied here
        // before the screen opens.
        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
        BaseData.faceAuthPwd = BaseData.mobileCertPwd;
        // The bean travels as a Serializable extra, which is how the password test later reads it
        // back with getSerializableExtra.
        Intent intent = new Intent(app, MobileDeviceSealActivity.class).putExtra("MobileInfoBean", bean).putExtra("isDetail", true);
        MobileDeviceSealActivity screen = Robolectric.buildActivity(MobileDeviceSealActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.lv_device_mobile_list);
        // Polls until the screen has attached an adapter to the list, which it does only after its
        // request returns.
        waitFor(() -> list.getAdapter() != null);
        // Robolectric lays nothing out by itself; measuring and laying the list out at 1080 by
        // 1920 makes it bind view holders, which row needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    private static View row(MobileDeviceSealActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.lv_device_mobile_list);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // this needs openList's layout and a position inside the first screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs an HttpManager request of the screen and returns its reply. */
    private static JSONObject reply(java.util.function.Consumer<HttpResListener> request) throws Exception {
        // A one-element array lets the anonymous listener hand its result out; waitFor then polls
        // it from the test thread.
        final String[] out = new String[1];
        request.accept(new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                out[0] = result;
            }

            @Override
            public void onError(String msg) {
                // An error is wrapped as JSON with code "error", so callers read code and message
                // the same way for both outcomes.
                out[0] = "{\"code\":\"error\",\"message\":\"" + msg + "\"}";
            }
        });
        waitFor(() -> out[0] != null);
        return new JSONObject(out[0]);
    }

    @Test
    public void listShowsTheSealsAndThePlanCheckRefusesAtZero() throws Exception {
        // With the default plan at 0 uses, the seal's enable button must stop at the plan check.
        StubServer.state().app("").availableNum = 0;
        MobileDeviceSealActivity screen = openList();
        // The seed holds two seals for this company.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.lv_device_mobile_list)).getAdapter().getItemCount());
        View first = row(screen, 0);
        assertEquals("示例科技有限公司公章", text(first, R.id.seal_item_name_tv));
        assertEquals("未启用", text(first, R.id.tv_status));

        // The first seal shows 未启用, so its button starts enabling, which first checks the plan
        // count.
        first.findViewById(R.id.seal_item_auth_img).performClick();
        assertEquals("您的剩余套餐次数不足", ShadowToast.getTextOfLatestToast());
        // signIn cleared the biz id, so it staying null shows the face check never started.
        assertNull("no face check opened", SDKMobileSSLData.getBizId());
    }

    @Test
    public void enablingASealWithPlanLeftRunsTheFaceCheckAndGetsItsCertificate() throws Exception {
        // A shadow external directory plus an allowed MANAGE_EXTERNAL_STORAGE op give the flow
        // somewhere to write its files.
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard").toPath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A three-byte temp file is the face photo; its path goes into the stub.liveness.photo
        // property, cleared in finally so no later test sees it.
        java.io.File photo = java.io.File.createTempFile("face", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        System.setProperty("stub.liveness.photo", photo.getPath());
        try {
            MobileDeviceSealActivity screen = openList();
            row(screen, 0).findViewById(R.id.seal_item_auth_img).performClick();
            // The whole chain runs on background requests, so the test waits for the success toast
            // rather than checking right after the click.
            waitFor(() -> "设备印章申请成功".equals(ShadowToast.getTextOfLatestToast()));
            // One certificate costs one use: the seed's 3 uses become 2.
            assertEquals(2, StubServer.state().app("").availableNum);
        } finally {
            System.clearProperty("stub.liveness.photo");
        }
    }

    @Test
    public void certificateApplyCountsThePlanDownAndIsRefusedAtZero() throws Exception {
        // Walks the enabling steps by hand in their required order: getToken issues the bizId that
        // getFaceResult and certApply then take.
        MobileDeviceSealActivity screen = openList();
        // certApply and saveCert work on the seal chosen in SDKMobileSSLData, so it is set before
        // them.
        SDKMobileSSLData.setSealData(SDKMobileSSLData.getSealBeans().get(0));   // the row the user chose
        String bizId = reply(l -> HttpManager.getToken(screen, "测试用户一", l)).getJSONObject("data").getString("bizId");
        assertEquals("0", reply(l -> HttpManager.getFaceResult(screen, "face-token", bizId, l)).getString("code"));

        assertEquals("0", reply(l -> HttpManager.certApply(screen, bizId, "SC0001", 0, 2, l)).getString("code"));
        assertTrue(HttpManager.saveCert(screen, (MobileInfoBean) screen.getIntent().getSerializableExtra("MobileInfoBean")));
        // The successful apply took one use, 3 to 2.
        assertEquals(2, StubServer.state().app("").availableNum);

        // With the plan at 0 the same apply is refused, and the count stays at 0 instead of going
        // below it.
        StubServer.state().app("").availableNum = 0;
        JSONObject refused = reply(l -> HttpManager.certApply(screen, bizId, "SC0001", 0, 2, l));
        assertEquals("您的剩余套餐次数不足", refused.getString("message"));
        assertEquals(0, StubServer.state().app("").availableNum);
    }

    @Test
    public void signPasswordSetFromTheListIsAskedByTheEnabledSealThatDownloadsItsCertificate() throws Exception {
        // Clears the sign password on the server and records a login without one, so the enabled
        // seal must ask for a password to be set.
        StubServer.state().accounts.get("10001").signPwd = "";
        storeSession("0");
        // Enables the first seal with the same direct calls as the test above, so the list opened
        // next shows it enabled.
        MobileDeviceSealActivity first = openList();
        SDKMobileSSLData.setSealData(SDKMobileSSLData.getSealBeans().get(0));
        String bizId = reply(l -> HttpManager.getToken(first, "测试用户一", l)).getJSONObject("data").getString("bizId");
        reply(l -> HttpManager.getFaceResult(first, "face-token", bizId, l));
        reply(l -> HttpManager.certApply(first, bizId, "SC0001", 0, 2, l));
        HttpManager.saveCert(first, (MobileInfoBean) first.getIntent().getSerializableExtra("MobileInfoBean"));

        // A fresh list reads the seal's new state from the server.
        MobileDeviceSealActivity screen = openList();
        View seal = row(screen, 0);
        assertEquals("已启用", text(seal, R.id.tv_status));
        assertEquals("详情", text(seal, R.id.seal_item_auth_img));
        seal.findViewById(R.id.seal_item_auth_img).performClick();
        // Without a sign password the button only toasts and starts ChangeSignPasswordActivity,
        // whose intent is taken from the shadow to build that screen.
        assertEquals("请先设置签章密码", ShadowToast.getTextOfLatestToast());
        ChangeSignPasswordActivity set = Robolectric.buildActivity(ChangeSignPasswordActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.change_sign_ps_new)).setText("123456");
        ((EditText) set.findViewById(R.id.change_sign_ps_new_true)).setText("123456");
        // Sleeps past the save button's repeated-tap guard so the click below is not dropped.
        Thread.sleep(1100);   // the save button's repeated-tap guard
        set.findViewById(R.id.change_password_sign_button_save).performClick();
        waitFor(set::isFinishing);
        // The server now holds the new password, and the settings screen shows the change label
        // rather than the set-password one.
        assertEquals("123456", StubServer.state().accounts.get("10001").signPwd);
        assertEquals("修改签章密码", ((TextView) Robolectric.buildActivity(PasswordManagerActivity.class).setup().get()
                .findViewById(R.id.setting_tv_sign_pw)).getText().toString());

        screen = openList();
        seal = row(screen, 0);
        seal.findViewById(R.id.seal_item_auth_img).performClick();
        // With a password set, the enabled seal's button opens a password dialog; entering a wrong
        // one gives an error toast and leaves the certificate unset.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((PayPsdInputView) dialog.getWindow().findViewById(R.id.viewer_password_view)).setText("654321");
        waitFor(() -> "签章密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SDKMobileSSLData.signCertInfo);

        // A second try with the right password downloads the SM2 certificate and keeps the entered
        // password in SDKMobileSSLData.
        seal.findViewById(R.id.seal_item_auth_img).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((PayPsdInputView) dialog.getWindow().findViewById(R.id.viewer_password_view)).setText("123456");
        waitFor(() -> SDKMobileSSLData.signCertInfo != null);
        assertEquals("SM2", SDKMobileSSLData.signCertInfo.getAlgorithm());
        assertEquals("123456", SDKMobileSSLData.getCertPwd());

        // the certificate screen, as gotoCertActivity opens it for this seal
        Intent cert = new Intent(app, MobileCertActivity.class).putExtra("MobileInfoBean", first.getIntent().getSerializableExtra("MobileInfoBean"))
                .putExtra("appid", "SC0001").putExtra("sealImg", SDKMobileSSLData.getSealData().getMoulageData());
        // The certificate screen reads issuer and type from the downloaded certificate and shows
        // the seal image passed as sealImg.
        MobileCertActivity certScreen = Robolectric.buildActivity(MobileCertActivity.class, cert).setup().get();
        assertEquals("Stub Test SM2 CA", ((TextView) certScreen.findViewById(R.id.cert_issued)).getText().toString());
        assertEquals("SM2", ((TextView) certScreen.findViewById(R.id.cert_type)).getText().toString());
        assertNotNull(((android.widget.ImageView) certScreen.findViewById(R.id.seal_item_sealimg_img)).getDrawable());
    }
}
