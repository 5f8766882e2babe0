/*
 * Drives the device-key bridge calls of WebViewActivity end to end: each test opens a fresh
 * activity through PageBridge, sends JSToNative messages the way the page does and checks the
 * nativeCallback replies. A key is made with generateDeviceKey, and its PKCS#10 is taken to the
 * local StubServer for a certificate. The tests then hand the certificate and the returned
 * privateKey envelope back with each signing, parsing, existence and deletion call. Signatures are
 * checked with BouncyCastle against the certificate. The server and the "BC" provider are set up
 * once per class and shared by every test.
 */
package com.fenmevo.yxd.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.tsp.TimeStampToken;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import server.StubServer;

/** The device-key bridge methods of the web shell, sent as the page sends them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityCertTest {

    /**
     * Set once in startServer and read by every test, both for PageBridge.open and for the
     * certificate requests in PageBridge.issue.
     */
    private static int port;
    private PageBridge page;

    @BeforeClass
    public static void startServer() throws Exception {
        port = StubServer.start(0);
        // Registered only if absent, because a JVM keeps providers between classes; the P10 check,
        // assertVerifies and the SM3 digest all name "BC".
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void openShell() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before PageBridge.open builds the activity, so the permissions are already in
        // place at its first lifecycle step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A fixed ANDROID_ID, so any device identity the activity reads is the same in every test
        // and every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        page = PageBridge.open(port);
    }

    /** Sends one bridge call as the page does and returns the reply the page receives. */
    private JSONObject call(String method, JSONObject param) throws Exception {
        // The callback name is always the method name plus "Callback", and the paramObj goes as
        // JSON text. A call that gets no reply returns null, so the next line fails with a
        // NullPointerException instead of passing.
        JSONObject reply = page.call(method, method + "Callback", param.toString());
        assertEquals(method + "Callback", reply.getString("callback"));
        return reply;
    }

    /**
     * applyId and project together name the stored key. Each call gets a new object, so puts made
     * for one call never reach another.
     */
    private static JSONObject key(String applyId) throws Exception {
        return new JSONObject().put("applyId", applyId).put("project", "P1");
    }

    /**
     * Returns the Base64 certificate the server issues for the new key and writes the key's
     * privateKey envelope into envelope[0], which the later sign calls must send back.
     */
    private String generate(String applyId, String algorithm, String[] envelope) throws Exception {
        JSONObject reply = call("generateDeviceKey", key(applyId).put("sealCode", "SEAL-1").put("algorithm", algorithm)
                .put("dn", "CN=Web User,O=Test Org,C=CN"));
        assertEquals(reply.toString(), "0", reply.getString("code"));
        String p10 = reply.getJSONObject("data").getString("p10");
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getDecoder().decode(p10));
        // Proves the P10 is signed by the key whose public part it carries.
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(req.getSubjectPublicKeyInfo())));
        assertEquals(new X500Name("CN=Web User,O=Test Org,C=CN"), req.getSubject());
        envelope[0] = reply.getJSONObject("data").getString("privateKey");
        // Algorithm "1" is issued as RSA and anything else as SM2; the same text also serves as
        // the deviceId in PageBridge.issue.
        return PageBridge.issue(port, p10, algorithm.equals("1") ? "RSA" : "SM2");
    }

    @Test
    public void rsaKeySignsAndIsDeleted() throws Exception {
        String[] envelope = new String[1];
        String cert = generate("A1", "1", envelope);
        // Each call below copies withKey through toString, so the fields it adds (signData,
        // hashData, docHashList) stay out of later calls.
        JSONObject withKey = key("A1").put("certData", cert).put("privateKey", envelope[0]);

        JSONObject parsed = call("certParsing", new JSONObject(withKey.toString())).getJSONObject("data");
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
        assertEquals("RSA", parsed.getString("algorithm"));
        // certNumber is the serial in hex; for example, "1f" parses back to serial 31.
        assertEquals(holder.getSerialNumber(), new java.math.BigInteger(parsed.getString("certNumber"), 16));
        assertTrue(parsed.getString("certSubject").contains("Web User"));
        // Only the first RDN value of the issuer is required to appear in certIssuer.
        assertTrue(parsed.getString("certIssuer").contains(holder.getIssuer().getRDNs()[0].getFirst().getValue().toString()));

        JSONObject signed = call("certSign", new JSONObject(withKey.toString()).put("signData", "page text"));
        assertEquals("page text", signed.getJSONObject("data").getString("signedData"));
        // signedData echoes the page text, and the PKCS#7 is checked against the bytes of
        // "123456".
        PageBridge.assertVerifies(signed.getJSONObject("data").getString("signData"), "123456".getBytes(), cert);

        byte[] doc = "document to seal".getBytes(StandardCharsets.UTF_8);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(doc));
        // hashType "3" goes with a SHA-256 digest. The returned PKCS#7 verifies against the
        // document itself, so the signature covers the content whose digest was sent.
        JSONObject hashSigned = call("certHashSign", new JSONObject(withKey.toString()).put("hashData", hash).put("hashType", "3"));
        assertEquals(hash, hashSigned.getJSONObject("data").getString("signedData"));
        PageBridge.assertVerifies(hashSigned.getJSONObject("data").getString("signData"), doc, cert);

        JSONArray docs = new JSONArray().put(new JSONObject().put("fileKey", "f1").put("docHash", hash))
                .put(new JSONObject().put("fileKey", "f2").put("docHash", "bm90IGEgaGFzaA=="));
        // docHashList is passed as JSON text, not as a nested array.
        JSONObject batch = call("certBatchHashSign", new JSONObject(withKey.toString()).put("docHashList", docs.toString()).put("hashType", "3"));
        JSONArray list = batch.getJSONObject("data").getJSONArray("signedDataList");
        assertEquals("f1", list.getJSONObject(0).getString("fileKey"));
        PageBridge.assertVerifies(list.getJSONObject(0).getString("signedData"), doc, cert);
        // The second entry's docHash is not the digest of this document. That entry stays in the
        // list with state "0" rather than failing the whole batch.
        assertEquals("0", list.getJSONObject(1).getString("state"));

        // isExist is "1" while the key is stored and "2" once deleteDeviceKey has removed it.
        assertEquals("1", call("checkDeviceKeyIsExist", key("A1")).getJSONObject("data").getString("isExist"));
        assertEquals("0", call("deleteDeviceKey", key("A1")).getString("code"));
        assertEquals("2", call("checkDeviceKeyIsExist", key("A1")).getJSONObject("data").getString("isExist"));
        // The same certificate and envelope are now refused with code "1", because the local key
        // behind applyId A1 is gone.
        JSONObject missing = call("certSign", new JSONObject(withKey.toString()));
        assertEquals("1", missing.getString("code"));
        assertEquals("本地秘钥不存在！", missing.getString("message"));
    }

    @Test
    public void aKeyCheckWithoutParametersAnswersThatNoKeyIsStored() throws Exception {
        // With null, PageBridge.message leaves paramObj out entirely. The check still answers,
        // with isExist "2".
        JSONObject reply = page.call("checkDeviceKeyIsExist", "checkDeviceKeyIsExistCallback", null);
        assertEquals("2", reply.getJSONObject("data").getString("isExist"));
    }

    @Test
    public void sm2KeyHashSignsAndAWrongDevicePasswordIsRefused() throws Exception {
        String[] envelope = new String[1];
        String cert = generate("B1", "2", envelope);
        JSONObject withKey = key("B1").put("certData", cert).put("privateKey", envelope[0]);
        assertEquals("SM2", call("certParsing", new JSONObject(withKey.toString())).getJSONObject("data").getString("algorithm"));

        byte[] doc = "sm2 document".getBytes(StandardCharsets.UTF_8);
        // SM3 comes from the BouncyCastle provider, and hashType "4" goes with it, as "3" goes
        // with SHA-256.
        MessageDigest sm3 = MessageDigest.getInstance("SM3", "BC");
        String hash = Base64.getEncoder().encodeToString(sm3.digest(doc));
        JSONObject hashSigned = call("certHashSign", new JSONObject(withKey.toString()).put("hashData", hash).put("hashType", "4"));
        PageBridge.assertVerifies(hashSigned.getJSONObject("data").getString("signData"), doc, cert);

        // a second key under another seal: its device password does not open the first envelope
        generate("B2", "2", new String[1]);
        // B1's certificate and envelope are sent under applyId B2. The envelope does not open with
        // B2's key data, so the reply is code "1" with the verification-failure message.
        JSONObject wrong = call("certSign", key("B2").put("certData", cert).put("privateKey", envelope[0]));
        assertEquals("1", wrong.getString("code"));
        assertEquals("秘钥验证失败", wrong.getString("message"));
    }

    @Test
    public void hashSignatureCarriesATimestampWhenTheSwitchIsOn() throws Exception {
        String[] envelope = new String[1];
        String cert = generate("T1", "1", envelope);
        // Switches on the timestamp setting in shared preferences before the hash signature is
        // made.
        SharedPreferencesTools.setTimeTemp(RuntimeEnvironment.getApplication(), true);
        // Points BaseData at the local server again right before the stamped call.
        BaseData.setBaseAddress("http://127.0.0.1:" + port);
        byte[] doc = "stamped document".getBytes(StandardCharsets.UTF_8);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(doc));
        String p7 = call("certHashSign", key("T1").put("certData", cert).put("privateKey", envelope[0])
                .put("hashData", hash).put("hashType", "3")).getJSONObject("data").getString("signData");
        PageBridge.assertVerifies(p7, doc, cert);
        // The PKCS#7 is parsed without content here, only to reach the signer's unsigned
        // attributes.
        SignerInformation signer = new CMSSignedData(Base64.getMimeDecoder().decode(p7)).getSignerInfos().getSigners().iterator().next();
        // The timestamp token sits in the signer's id_aa_signatureTimeStampToken unsigned
        // attribute. Its first value is re-encoded and parsed as a CMS SignedData to form the
        // token.
        TimeStampToken token = new TimeStampToken(new CMSSignedData(signer.getUnsignedAttributes()
                .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
        assertTrue(token.getTimeStampInfo().getGenTime() != null);
    }

    @Test
    public void batchHashSignatureWithTimestampsKeepsEveryFile() throws Exception {
        String[] envelope = new String[1];
        String cert = generate("T2", "1", envelope);
        SharedPreferencesTools.setTimeTemp(RuntimeEnvironment.getApplication(), true);
        BaseData.setBaseAddress("http://127.0.0.1:" + port);
        byte[] doc = "stamped batch document".getBytes(StandardCharsets.UTF_8);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(doc));
        JSONArray docs = new JSONArray().put(new JSONObject().put("fileKey", "f1").put("docHash", hash));
        JSONArray list = call("certBatchHashSign", key("T2").put("certData", cert).put("privateKey", envelope[0])
                .put("docHashList", docs.toString()).put("hashType", "3")).getJSONObject("data").getJSONArray("signedDataList");
        // With timestamps on, the single sent file comes back as exactly one entry and keeps its
        // fileKey.
        assertEquals(1, list.length());
        assertEquals("f1", list.getJSONObject(0).getString("fileKey"));
        PageBridge.assertVerifies(list.getJSONObject(0).getString("signedData"), doc, cert);
    }

    @Test
    public void aesAndParameterEncryptionRoundTrip() throws Exception {
        String plain = "页面数据 page data";
        // encData is the Base64 of the text's GBK bytes. decData comes back as the plain string,
        // so the Chinese characters must survive the round trip.
        JSONObject enc = call("cusAesEncryption", new JSONObject().put("encData",
                Base64.getEncoder().encodeToString(plain.getBytes("GBK"))));
        String cipher = enc.getJSONObject("data").getString("encryptedData");
        JSONObject dec = call("cusAesDecryption", new JSONObject().put("encryptedData", cipher));
        assertEquals(plain, dec.getJSONObject("data").getString("decData"));

        JSONObject param = new JSONObject().put("b", "2").put("a", "1");
        // sign is the lowercase 32-digit hex MD5 of faceAuthPwd and the parameter values, sorted
        // as strings and joined. The key order b, a plays no part: "1" and "2" are sorted with the
        // password whatever keys they came under.
        String sign = call("paramEncryption", param).getJSONObject("data").getString("sign");
        ArrayList<String> parts = new ArrayList<>(Collections.singletonList(com.fenmevo.yxd.data.BaseData.faceAuthPwd));
        parts.add("1");
        parts.add("2");
        Collections.sort(parts);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as unsigned, and %032x keeps leading zero digits, so
        // a digest starting with 0x0a still gives a 32-character string.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)), sign);
    }
}
