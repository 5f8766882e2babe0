package server;

import com.google.gson.JsonObject;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The PDF view service a sign QR code names (EasySignSafetyAPI.sweepCodeSigning): the code holds
 * "…/H5PDF/pdfShow/pdfHash/&lt;viewId&gt;".
 * <ul>
 * <li>…/pdfHash: body Base64 of {"viewId","aztStamp"}; reply Base64 of {"CODE","MSG","viewId",
 * "returnUrl","pdfHash"}, pdfHash being the JSON text {"HASH256","HASHSM3"} of the view's document
 * (Base64 digests);</li>
 * <li>…/signReturn (the returnUrl): body Base64 of {"signData","viewId","type","aztStamp"}; the
 * PKCS#7 must come from a certificate of this server's CA and verify over the view's document;
 * reply Base64 of {"CODE","MSG"}.</li>
 * </ul>
 * The documents of the views are registered with {@link #putDocument}; accepted signatures are kept.
 */
public class ScanSign {

    private static final Map<String, byte[]> documents = new ConcurrentHashMap<>();
    private static final Map<String, String> signatures = new ConcurrentHashMap<>();

    public static void putDocument(String viewId, byte[] pdf) {
        documents.put(viewId, pdf);
    }

    /** The signature accepted for a view, or null. */
    public static String signatureOf(String viewId) {
        return signatures.get(viewId);
    }

    static String handle(String path, String body, String base) throws Exception {
        JsonObject in = MobileSeal.parse(new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8));
        JsonObject out = new JsonObject();
        byte[] doc = in == null ? null : documents.get(State.str(in, "viewId"));
        if (doc == null) {
            out.addProperty("CODE", "1");
            out.addProperty("MSG", "文档不存在");
        } else if (path.equals("/pdfHash")) {
            JsonObject hash = new JsonObject();
            hash.addProperty("HASH256", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(doc)));
            hash.addProperty("HASHSM3", Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SM3", BouncyCastleProvider.PROVIDER_NAME).digest(doc)));
            out.addProperty("CODE", "0");
            out.addProperty("MSG", "成功");
            out.addProperty("viewId", State.str(in, "viewId"));
            out.addProperty("returnUrl", base + "/H5PDF/pdfShow/signReturn");
            out.addProperty("pdfHash", hash.toString());
        } else if (path.equals("/signReturn")) {
            String p7 = State.str(in, "signData");
            String why = StubServer.ca().checkSignedData(p7);
            if (why == null && !verifies(p7, doc)) {
                why = "signature does not verify over the document";
            }
            StubServer.log("scan sign of view " + State.str(in, "viewId") + ": " + (why == null ? "accepted" : why));
            if (why == null) {
                signatures.put(State.str(in, "viewId"), p7);
            }
            out.addProperty("CODE", why == null ? "0" : "1");
            out.addProperty("MSG", why == null ? "签名成功" : "签名无效");
        } else {
            return null;
        }
        return Base64.getEncoder().encodeToString(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean verifies(String p7, byte[] doc) throws Exception {
        CMSSignedData sd = new CMSSignedData(new CMSProcessableByteArray(doc), Base64.getMimeDecoder().decode(p7));
        for (SignerInformation signer : sd.getSignerInfos().getSigners()) {
            @SuppressWarnings("unchecked")
            X509CertificateHolder cert = (X509CertificateHolder) sd.getCertificates().getMatches(signer.getSID()).iterator().next();
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(cert))) {
                return false;
            }
        }
        return true;
    }
}
