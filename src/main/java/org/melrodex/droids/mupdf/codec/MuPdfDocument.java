package org.melrodex.droids.mupdf.codec;

import android.util.Base64;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * The document codec's RFC 3161 helpers: a timestamp request for a digest, and the token out of
 * the timestamp server's response. Both texts are Base64 of the DER structures.
 */
public class MuPdfDocument {

    /**
     * @param hash Base64 of the SHA-1 digest to be timestamped
     * @return Base64 of the TimeStampReq, or null when the digest can't be read
     */
    public static String getTimeStampReq(String hash) {
        try {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(true);
            byte[] request = generator.generate(OIWObjectIdentifiers.idSHA1, Base64.decode(hash, Base64.DEFAULT)).getEncoded();
            return Base64.encodeToString(request, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param resp Base64 of the TimeStampResp
     * @return Base64 of the TimeStampToken it grants, or null when it grants none
     */
    public static String getTokenByTimeStampResq(String resp) {
        try {
            TimeStampResponse response = new TimeStampResponse(Base64.decode(resp, Base64.DEFAULT));
            TimeStampToken token = response.getTimeStampToken();
            return token == null ? null : Base64.encodeToString(token.getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
