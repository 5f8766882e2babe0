/*
 * Robolectric tests of the SDK's certificate download list, which reads its certificates from the
 * static SDKMobileSSLData.downloadMobileList when it is created. Each test fills that list from
 * JSON, builds the activity and lays out the ListView rows to inspect them. The tests cover the
 * apply or update choice for each row, the confirmation dialog, the back button, keeping the list
 * across recreation, and the message shown when the phone permission is refused.
 */
package azt.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.aztmobilesslsdk.R;
import azt.com.bean.DownloadMobileCert;

import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The SDK's certificate download list, opened as deviceCertDownload opens it. */
@RunWith(RobolectricTestRunner.class)
public class MobileDownloadListActivityTest {

    /** Opens the list with one certificate not yet downloaded. */
    private static ActivityController<MobileDownloadListActivity> openOne() {
        // Gson reads the unquoted keys and single quotes leniently; the lone entry has no certid.
        SDKMobileSSLData.downloadMobileList = new Gson().fromJson("[{associaterId:'o1',associaterName:'Org One',certAlgm:'RSA'}]",
                new TypeToken<List<DownloadMobileCert>>() {
        }.getType());
        return Robolectric.buildActivity(MobileDownloadListActivity.class).setup();
    }

    @Test
    public void listsCertificatesAndAsksBeforeDownloading() {
        // The second certificate carries a certid; the first does not.
        SDKMobileSSLData.downloadMobileList = new Gson().fromJson("[{associaterId:'o1',associaterName:'Org One',certAlgm:'RSA'},"
                + "{associaterId:'o2',associaterName:'Org Two',certAlgm:'SM2',certid:'c2'}]", new TypeToken<List<DownloadMobileCert>>() {
        }.getType());
        MobileDownloadListActivity activity = Robolectric.buildActivity(MobileDownloadListActivity.class).setup().get();
        // The activity clears the static list after reading it, so later screens depend on what
        // the activity itself holds.
        assertNull(SDKMobileSSLData.downloadMobileList);

        ListView list = activity.findViewById(R.id.lv_device_mobile_list);
        // Lays out the adapter's rows so getChildAt can return them.
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Org One", ((TextView) first.findViewById(R.id.tv_device_seal_name)).getText().toString());
        // The row without a certid shows the apply area and hides update, while the row with
        // certid "c2" shows update.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lin_device_apply).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.lin_device_update).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.lin_device_update).getVisibility());

        // Pressing update only opens a confirmation dialog with this hint text; nothing is
        // confirmed in this test.
        second.findViewById(R.id.lin_device_update).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确认更新当前设备证书吗？", ((TextView) dialog.getWindow().findViewById(R.id.dialog_hint_text)).getText().toString());

        activity.findViewById(R.id.lin_back_seal_list).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheListWhenTheScreenIsRecreated() {
        // The first creation has already cleared the static list, so the row seen after recreate
        // must come from state the activity carries across recreation.
        ActivityController<MobileDownloadListActivity> screen = openOne();
        screen.recreate();
        ListView list = screen.get().findViewById(R.id.lv_device_mobile_list);
        shadowOf(list).populateItems();
        assertEquals("Org One", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_seal_name)).getText().toString());
    }

    @Test
    public void aRefusedPhonePermissionEndsTheDownloadWithAMessage() {
        MobileDownloadListActivity activity = openOne().get();
        ListView list = activity.findViewById(R.id.lv_device_mobile_list);
        shadowOf(list).populateItems();
        // Pressing apply and then OK starts the download; the denied READ_PHONE_STATE result is
        // then sent straight to EasySignSafetyAPI.initPermission under request code 5, and the
        // expected toast is "设备授权失败".
        list.getChildAt(0).findViewById(R.id.lin_device_apply).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.dialog_btn_ok).performClick();
        EasySignSafetyAPI.initPermission(activity, 5, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("设备授权失败", ShadowToast.getTextOfLatestToast());
    }
}
