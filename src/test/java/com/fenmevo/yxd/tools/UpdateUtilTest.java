/*
 * Builds an update reply by hand and checks that parsingUpdateData1 reads its code, new version,
 * download URL and message.
 */
package com.fenmevo.yxd.tools;

import static org.junit.Assert.assertEquals;

import com.fenmevo.yxd.bean.UpdateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check's reply read by the pull-parser form of the parser. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

    @Test
    public void anInformationReplyKeepsItsCodeUrlAndMessage() {
        // getUpdateInfo runs before UpdateUtil.uuidRand is used below as the encryption key.
        UpdateUtil.getUpdateInfo(RuntimeEnvironment.getApplication());
        String info = "<information><version>1</version><newVersion>1.0.1</newVersion>"
                + "<versionUrl1>http://127.0.0.1/app.apk</versionUrl1><versionMessage>"
                + Xmlread.getFromBASE64ByteEncode("新版本") + "</versionMessage><updateType>0</updateType></information>";
        // The information XML is encrypted with uuidRand inside DETAIL beside CODE 0; the parser
        // must decrypt it and decode versionMessage back to its text.
        UpdateBean up = UpdateUtil.parsingUpdateData1("<CODE>0</CODE><DETAIL>" + AES.enCode(info, UpdateUtil.uuidRand) + "</DETAIL>");
        assertEquals("0", up.code);
        assertEquals("1.0.1", up.updateVersion);
        assertEquals("http://127.0.0.1/app.apk", up.updateUrl);
        assertEquals("新版本", up.updateMessage);
    }
}
