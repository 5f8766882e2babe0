/*
 * Runs MobileSSLRequestTools.mobileSealApply and then checkKey against StubServer for seed user
 * 10001 and apply A0001, with the base address pointed at the server. Both calls answer through
 * callbacks, so the test polls result with waitFor and resets it to null between the calls. After
 * the test the seal data is cleared and the server stopped.
 */
package com.fenmevo.yxd.tools;

import static com.fenmevo.yxd.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;

import com.fenmevo.yxd.bean.SealData;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealBeanS;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.SDKMobileSSLData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The device-seal requests against the stand-in, for user 10001 of the seed and the seal of apply A0001. */
@RunWith(RobolectricTestRunner.class)
public class MobileSSLRequestToolsTest {

    /**
     * Set by each callback to ok and message joined by a space; null means no answer yet.
     */
    private String result;

    @After
    public void stopServer() {
        SDKMobileSSLData.setSealData(null);
        StubServer.stop();
    }

    @Test
    public void keyCheckFindsTheKeyTheApplyStored() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID and the phone-state and storage permissions are set before either
        // request runs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MobileInfoBean bean = new MobileInfoBean();
        bean.setServerUrl(BaseData.mobile_URL);
        // A token for account 10001 from the server state authorises the requests.
        bean.setToken(StubServer.state().newToken(StubServer.state().accounts.get("10001")));
        bean.setUserId("10001");
        bean.setIdcard("110101199001011237");
        MobileSealBeanS.MobileSealBean seal = new MobileSealBeanS.MobileSealBean();
        seal.setApplyId("A0001");
        seal.setAlgorithm("2");
        bean.setMobileSealBean(seal);
        SealData sealData = new SealData();
        sealData.setSealCode("SC0001");
        SDKMobileSSLData.setSealData(sealData);
        // The face-auth account and password are switched to the mobile-cert credentials for these
        // requests.
        BaseData.faceAuthAccount = BaseData.mobileCertAccount;
        BaseData.faceAuthPwd = BaseData.mobileCertPwd;

        MobileSSLRequestTools.mobileSealApply(activity, bean, 0, (ok, message) -> result = ok + " " + message);
        waitFor(() -> result != null);
        assertEquals("true 设备印章申请成功", result);
        result = null;
        // keyFault is ignored; success with an empty message gives exactly "true ".
        MobileSSLRequestTools.checkKey(activity, bean, (ok, keyFault, message) -> result = ok + " " + message);
        waitFor(() -> result != null);
        assertEquals("true ", result);
    }
}
