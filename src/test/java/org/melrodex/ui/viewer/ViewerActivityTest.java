/*
 * Each test starts the StubServer, points the urlSign preference at it, writes a two-page PDF with
 * iText and encodes a 40 by 40 PNG seal. open() calls JarOpenPDFSignInface from a plain host
 * activity and builds ViewerActivity from the intent that call started. tap() picks a mode button
 * and then touches the page. Saving and verifying complete later than the tap, so the tests poll
 * the main looper for the toast or the started activity. Outcomes are read back from the file with
 * iText and BouncyCastle.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrodex.openApp.service.JarOpenPDFSignInface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.StubServer;

/**
 * The signing viewer as the program opens it: JarOpenPDFSignInface.pdfSingAPPInface (BaseTool's
 * call) from an activity, then ViewerActivity with the intent it started for result. Its server
 * calls go to the stand-in through the "urlSign" setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so every test signs its own
     * file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The caller of the interface; the viewer's launch intent is read from its shadow.
     */
    private Activity host;
    /**
     * Signed in place, so tests reread this same path to see the result.
     */
    private File pdf;
    private byte[] seal;

    @Before
    public void setUp() throws Exception {
        int port = StubServer.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes synchronously, so the address is stored before the interface first runs.
        host.getSharedPreferences("preferenceTest", 0).edit()
                .putString("urlSign", "http://127.0.0.1:" + port + "/APWebPF").commit();
        pdf = tmp.newFile("contract.pdf");
        // Two pages with distinct text: the viewer shows "1 / 2", and the keyword "two" appears
        // only on the second page.
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        doc.add(new Paragraph("page one"));
        doc.newPage();
        doc.add(new Paragraph("page two"));
        doc.close();
        // One red pixel on black. Its width of 40 is checked again in the saved image XObject.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        seal = png.toByteArray();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private ViewerActivity open(String path, String password) {
        return open(path, password, null);
    }

    private ViewerActivity open(String path, String password, String keyWord) {
        new JarOpenPDFSignInface(host).pdfSingAPPInface(path, password, seal, "c1", 1, keyWord);
        // Advances the main looper's clock by 300 ms and runs what falls due, so work queued by
        // the call, the launch included, has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Takes the same launch off host's plain started-activity queue, so a later call does not
        // return it.
        shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ViewerActivity.class, started.intent).setup().get();
    }

    /**
     * Presses a mode button, then sends a down and an up at the page's horizontal middle and a
     * third of its height. A 1080 by 1920 page is touched at (540, 640).
     */
    private void tap(ViewerActivity viewer, int button) {
        viewer.findViewById(button).performClick();
        View page = viewer.findViewById(R.id.viewer_page_view);
        float x = page.getWidth() / 2f, y = page.getHeight() / 3f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void waitForToast(String text) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time so a toast posted from background work gets shown. The final assertion reports the
        // last toast seen.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placesTheSealImageSavesAndReturnsTheResult() throws Exception {
        ViewerActivity viewer = open(pdf.getPath(), null);
        assertEquals("1 / 2", ((TextView) viewer.findViewById(R.id.viewer_page)).getText().toString());
        viewer.findViewById(R.id.viewer_next).performClick();
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.viewer_page)).getText().toString());

        tap(viewer, R.id.viewer_seal);
        waitForToast("签章已保存");

        PdfReader reader = new PdfReader(pdf.getPath());
        // Page 1 must have no annotations array at all, not an empty one.
        assertEquals(null, reader.getPageN(1).getAsArray(PdfName.ANNOTS));
        PdfArray annots = reader.getPageN(2).getAsArray(PdfName.ANNOTS);
        assertEquals(1, annots.size());
        // The annotation's normal appearance stream; its resources should hold the seal image as
        // an XObject.
        PdfDictionary appearance = annots.getAsDict(0).getAsDict(PdfName.AP).getAsStream(PdfName.N);
        PdfDictionary xobjects = appearance.getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        PdfName image = xobjects.getKeys().iterator().next();
        assertEquals(PdfName.IMAGE, xobjects.getAsStream(image).getAsName(PdfName.SUBTYPE));
        assertEquals(40, xobjects.getAsStream(image).getAsNumber(PdfName.WIDTH).intValue());

        // Back finishes with result code 1, the file path and signStatus "1" for the caller.
        viewer.findViewById(R.id.viewer_back).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(1, shadowOf(viewer).getResultCode());
        assertEquals(pdf.getPath(), shadowOf(viewer).getResultIntent().getStringExtra("PdfFilePath"));
        assertEquals("1", shadowOf(viewer).getResultIntent().getStringExtra("signStatus"));
    }

    /**
     * Makes a self-signed RSA 2048 certificate valid from one day ago to a year ahead. It stores
     * the certificate with its key in a PKCS12 store whose key and store share the password. The
     * Base64 of the store goes to setCertificate, which must accept it.
     */
    private void saveCertificate(String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=张三,O=示例科技有限公司");
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(7), new Date(now - 86400000L), new Date(now + 86400000L * 365), name,
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty store; setKeyEntry would fail on an unloaded one.
        store.load(null, null);
        store.setKeyEntry("seal", keys.getPrivate(), password.toCharArray(), new Certificate[] { cert });
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        store.store(pfx, password.toCharArray());
        assertTrue(new JarOpenPDFSignInface(host).setCertificate(Base64.getEncoder().encodeToString(pfx.toByteArray())));
    }

    @Test
    public void signsWithThePfxAndShowsTheVerifiedSignature() throws Exception {
        saveCertificate("123456");
        ViewerActivity viewer = open(pdf.getPath(), "123456");
        tap(viewer, R.id.viewer_sign);
        waitForToast("签章已保存");

        // Expects exactly one signature field. Its Contents bytes are parsed as CMS and carry the
        // certificate made above.
        AcroFields fields = new PdfReader(pdf.getPath()).getAcroFields();
        assertEquals(1, fields.getSignatureNames().size());
        PdfDictionary sig = fields.getSignatureDictionary(fields.getSignatureNames().get(0));
        CMSSignedData cms = new CMSSignedData(sig.getAsString(PdfName.CONTENTS).getOriginalBytes());
        assertEquals("CN=张三,O=示例科技有限公司", cms.getCertificates().getMatches(null).iterator().next().getSubject().toString());

        tap(viewer, R.id.viewer_verify);
        Intent info = null;
        // Verifying also finishes later, so the test polls up to 100 times, 50 ms apart, for the
        // details screen to be started.
        for (int i = 0; i < 100 && info == null; i++) {
            ShadowLooper.idleMainLooper();
            info = shadowOf(viewer).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(info);
        assertEquals(SignInfoActivity.class.getName(), info.getComponent().getClassName());
        SignInfoActivity details = Robolectric.buildActivity(SignInfoActivity.class, info).setup().get();
        // Subject and issuer show the same common name because the certificate is self-signed.
        assertEquals("张三", ((TextView) details.findViewById(R.id.cert_subject_name)).getText().toString());
        assertEquals("张三", ((TextView) details.findViewById(R.id.cert_issuer_name)).getText().toString());
        assertEquals("验签成功，文档未被篡改", ((TextView) details.findViewById(R.id.isverifSucceed)).getText().toString());
        // Only the date text's length is checked, as its value depends on the clock.
        assertEquals(19, ((TextView) details.findViewById(R.id.signDate)).getText().length());
    }

    @Test
    public void aKeywordPlacesTheSealOnThePageThatHasIt() throws Exception {
        // No tap here: with a keyword, the seal goes to the page holding that word, page 2.
        ViewerActivity viewer = open(pdf.getPath(), null, "two");
        viewer.findViewById(R.id.viewer_seal).performClick();
        waitForToast("签章已保存");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(null, reader.getPageN(1).getAsArray(PdfName.ANNOTS));
        assertEquals(1, reader.getPageN(2).getAsArray(PdfName.ANNOTS).size());
    }

    @Test
    public void aSignedFileChangedAfterwardsFailsVerification() throws Exception {
        saveCertificate("123456");
        tap(open(pdf.getPath(), "123456"), R.id.viewer_sign);
        waitForToast("签章已保存");
        byte[] changed = Files.readAllBytes(pdf.toPath());
        // Flips the lowest bit of byte 10 after signing, so the signed bytes no longer match.
        changed[10] ^= 1;
        Files.write(pdf.toPath(), changed);

        ViewerActivity viewer = open(pdf.getPath(), "123456");
        tap(viewer, R.id.viewer_verify);
        waitForToast("验签失败，文档已被篡改");
        // A failed check starts no details screen.
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheFileStaysAsItWas() throws Exception {
        saveCertificate("123456");
        byte[] before = Files.readAllBytes(pdf.toPath());
        ViewerActivity viewer = open(pdf.getPath(), "654321");
        // The refusal is asserted without waiting, so its toast is already shown when the tap
        // returns.
        tap(viewer, R.id.viewer_sign);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The file is byte-for-byte equal to its earlier content, so nothing was written.
        assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(pdf.toPath())));
    }

    @Test
    public void aMissingFileIsReportedToTheCaller() {
        // The interface still starts the viewer for a path that does not exist; the viewer itself
        // reports the failure.
        ViewerActivity viewer = open(new File(tmp.getRoot(), "gone.pdf").getPath(), null);
        assertEquals("文档打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
        assertEquals(1, shadowOf(viewer).getResultCode());
        // signStatus "-1" marks the failure, while the result code stays 1 as on success.
        assertEquals("-1", shadowOf(viewer).getResultIntent().getStringExtra("signStatus"));
    }
}
