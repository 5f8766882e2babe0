/*
 * Low-level key device driver contract covering RSA key creation, signing, envelope decryption,
 * PIN change and X.509 certificate storage. Certificates travel as DER byte arrays, and a
 * certificate's DER bytes select the key to use.
 */
package cfca.mobile.keydevice;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public interface KeyDeviceDriver extends Serializable {
    void changePassword(byte[] derCode, String oldPin, String newPin, Context context);

    byte[] createRSAKey(String pin, Context context, int keyLength);

    byte[] decryptEnvelopeData(byte[] derCode, String pin, Context context, byte[] envelopeData);

    String getDeviceSerialNumber(Context context);

    int getPwdCanRetries(String pin);

    List<byte[]> getX509Certificates(Context context);

    void importX509Certificate(byte[] derCode, Context context);

    boolean isConnected();

    byte[] signData(byte[] derCode, String pin, Context context, byte[] data, String hashAlgorithm);
}
