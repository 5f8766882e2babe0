package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in's RFC 3161 timestamp authority (openApiUrl + "/timestamp"): takes the JSON the app
 * posts, whose "timestampRequest" is a Base64 TimeStampReq, and answers
 * {"code":"200","data":{"timestampResponse":…}} with a Base64 TimeStampResp granted and signed with
 * its own key, made at start.
 */
class Tsa {

    private final TimeStampResponseGenerator generator;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    Tsa() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair key = rsa.generateKeyPair();
        X500Name name = new X500Name("CN=Stub Test TSA,O=Stub Server,C=CN");
        Date now = new Date();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(now.getTime() - 60000L), new Date(now.getTime() + 3650L * 86400000L), name, key.getPublic());
        b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        X509CertificateHolder cert = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()));
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), cert),
                new JcaDigestCalculatorProviderBuilder().build().get(
                        new org.bouncycastle.asn1.x509.AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
    }

    String respond(String body) throws Exception {
        String req = JsonParser.parseString(body).getAsJsonObject().get("timestampRequest").getAsString();
        TimeStampRequest request = new TimeStampRequest(Base64.getMimeDecoder().decode(req));
        byte[] response = generator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
        StubServer.log("timestamp granted for a " + request.getMessageImprintAlgOID() + " digest");
        JsonObject data = new JsonObject();
        data.addProperty("timestampResponse", Base64.getEncoder().encodeToString(response));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.add("data", data);
        return reply.toString();
    }
}
