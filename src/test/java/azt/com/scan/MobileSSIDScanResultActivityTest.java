/*
 * Opens MobileSSIDScanResultActivity with a "result" extra and checks which layout it shows and
 * what its text views hold. Payloads inside <Azt> tags are made with SdkCipher.seal, so the screen
 * has to decrypt them before it can split them.
 */
package azt.com.scan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import azt.com.aztmobilesslsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkCipher;

/** The scan result screen: its layout found by the name "scanresult", the code's payload decrypted. */
@RunWith(RobolectricTestRunner.class)
public class MobileSSIDScanResultActivityTest {

    /**
     * setup() runs the full create, start and resume, so the views are filled by the time the test
     * reads them.
     */
    private MobileSSIDScanResultActivity open(String result) {
        return Robolectric.buildActivity(MobileSSIDScanResultActivity.class,
                new Intent().putExtra("result", result)).setup().get();
    }

    private static String text(MobileSSIDScanResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDecryptedSegmentFieldsAndPlainText() throws Exception {
        // The fields are separated by ^. The eighth, "秘密10年", is expected to be split across two
        // views as "秘密" and "10年", and the last field goes to CustomFields.
        String fields = "V1^No.7^Unit A^Title^Doc 1^Sender^Header^秘密10年^Urgent^2026-01-01^Public^Maker^2026-01-02^extra";
        MobileSSIDScanResultActivity seg = open("<Azt><Segment>" + SdkCipher.seal(fields) + "</Segment></Azt>");
        assertEquals(View.VISIBLE, seg.findViewById(R.id.pdf417Layout).getVisibility());
        assertEquals("No.7", text(seg, R.id.CodeNumber));
        assertEquals("秘密", text(seg, R.id.Classified));
        assertEquals("10年", text(seg, R.id.ConfidentialityPeriod));
        assertEquals("extra", text(seg, R.id.CustomFields));

        // Text inside <Ur> fills the unit view, and sealed text outside any inner tag goes to
        // scan_result_info.
        MobileSSIDScanResultActivity unit = open("<Azt><Ur>" + SdkCipher.seal("Issuer Org") + "</Ur>" + SdkCipher.seal("plain note") + "</Azt>");
        assertEquals("Issuer Org", text(unit, R.id.NotSegmentCreateUnit));
        assertEquals("plain note", text(unit, R.id.scan_result_info));

        // Base64 text that SdkCipher did not produce is expected to show otherLayout and hide the
        // result line.
        MobileSSIDScanResultActivity broken = open("<Azt>bm90IGEgY2lwaGVy</Azt>");
        assertEquals(View.VISIBLE, broken.findViewById(R.id.otherLayout).getVisibility());
        assertEquals(View.GONE, broken.findViewById(R.id.scan_result_lin).getVisibility());

        // Text without the <Azt> wrapper is shown unchanged, and the back button finishes the
        // screen.
        MobileSSIDScanResultActivity plain = open("just text");
        assertEquals("just text", text(plain, R.id.scanResult));
        plain.findViewById(R.id.button_back).performClick();
        assertEquals(true, plain.isFinishing());
    }
}
