/*
 * Opens the device seal list that scan-to-sign shows, with one seal in
 * SDKMobileSSLData.mobileSealSignBeans and a stored private key for that seal, and checks it is
 * listed.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The device seal list a scan-to-sign opens, for a user with one seal whose key is on this device. */
@RunWith(RobolectricTestRunner.class)
public class MobileSealListActivityTest {

    @After
    public void clearSeals() {
        // The seal list is static, so it is cleared after the test to keep it from later tests.
        SDKMobileSSLData.mobileSealSignBeans = null;
    }

    @Test
    public void scanSigningListsTheSealsWithAKeyHere() {
        MobileSealSignBean seal = new MobileSealSignBean();
        seal.setSealName("测试印章");
        seal.setApplyId("apply-1");
        seal.setSealImg("AA==");
        SDKMobileSSLData.mobileSealSignBeans = Collections.singletonList(seal);
        // The key is stored under user id plus apply id, "10001" + "apply-1", matching the bean's
        // user and the seal's applyId, which is what makes the seal count as having a key on this
        // device.
        SharedPreferencesTools.saveFirstPrivateKey(RuntimeEnvironment.getApplication(), "10001apply-1", "key-half");
        MobileInfoBean info = new MobileInfoBean();
        info.setUserId("10001");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileSealListActivity.class)
                .putExtra("mobileInfoBean", info);
        MobileSealListActivity activity = Robolectric.buildActivity(MobileSealListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.assistant_lv_seal);
        // One seal with a matching key gives one row.
        assertEquals(1, list.getCount());
    }
}
