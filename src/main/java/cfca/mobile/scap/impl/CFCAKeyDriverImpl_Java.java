/*
 * Adapts the key-device operations to a KeyDeviceDriver class loaded by name through reflection,
 * forwarding most calls straight to it without error-code checks. View images go through a
 * separate NativeViewImageDriver built for the fixed name in driverName. getViewImage creates that
 * driver and fetches an image. When signMessage gets a non-null sealType, it asks that same driver
 * to verify the value before signing. So getViewImage must run before any such signMessage call.
 * deleteCertificate does nothing, and getPasswordCanRetries returns 0.
 */
package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.JniResult;
import cfca.mobile.keydevice.KeyDeviceDriver;
import cfca.mobile.keydevice.NJGovPrivateInterface;
import cfca.mobile.keydevice.NativeViewImageDriver;
import cfca.mobile.scap.CFCACertificate;

import app.util2.Helpers;

import java.util.List;

public class CFCAKeyDriverImpl_Java implements CFCAKeyDriver, NJGovPrivateInterface {
    private static final long serialVersionUID = -7126354577618690038L;
    private int SUCCESS = 0;

    public KeyDeviceDriver driver = null;

    private String driverName = "vcode";
    public NativeViewImageDriver nativeViewImageDriver = null;

    /**
     * Loads the class named by path and instantiates it with its no-argument constructor. Any
     * failure, including an unknown class or one that is not a KeyDeviceDriver, becomes a
     * CodeException with S_LIB_INITIALIZATION_FAILED that keeps the cause.
     */
    public CFCAKeyDriverImpl_Java(String path) throws CodeException {
        try {
            driver = (KeyDeviceDriver) Class.forName(path).newInstance();
        } catch (Exception e) {
            throw new CodeException(CodeException.S_LIB_INITIALIZATION_FAILED, Helpers.concatThree("加载驱动类", path, "失败！"), e);
        }
    }


    @Override
    public void changePassword(byte[] cert, String oldPin, String newPin, Context context) {
        driver.changePassword(cert, oldPin, newPin, context);
    }

    @Override
    public byte[] createRSAKey(String devId, Context context, int length) {
        return driver.createRSAKey(devId, context, length);
    }

    @Override
    public byte[] decyptEnvelope(byte[] cert, String pin, Context context, byte[] data) {
        return driver.decryptEnvelopeData(cert, pin, context, data);
    }

    @Override
    public void deleteCertificate(Context context, CFCACertificate cfcaCertificate) {

    }

    @Override
    public String getDeviceSerialNumber(Context context) {
        return driver.getDeviceSerialNumber(context);
    }

    @Override
    public int getPasswordCanRetries(byte[] cert) {
        return 0;
    }

    @Override
    public byte[] getViewImage() {
        // A new view-image driver replaces the previous one on every call, and signMessage uses
        // whichever instance was created last.
        nativeViewImageDriver = new NativeViewImageDriver(driverName);

        JniResult jniResult = nativeViewImageDriver.getVImage();
        return jniResult.getByteResult();
    }

    @Override
    public List<byte[]> getX509Certificates(Context context) {
        return driver.getX509Certificates(context);
    }

    @Override
    public void importX509Certificate(byte[] cert, Context context) {
        driver.importX509Certificate(cert, context);

    }

    @Override
    public boolean isConnected() {
        return driver.isConnected();
    }

    @Override
    public byte[] signMessage(
            byte[] cert, String pin, Context context, byte[] data, String verifyCode, int mode, String sealType
    ) {
        byte[] result = null;
        // The last argument is checked against the view image shown by getViewImage()
        if (sealType != null) {
            JniResult jniResult = nativeViewImageDriver.verifyVImage(sealType);

            // Only an iResult equal to SUCCESS lets signing go ahead; any other value returns null
            // without calling the key driver.
            if (jniResult.getiResult() == SUCCESS) {
                result = driver.signData(cert, pin, context, data, verifyCode);
                return result;
            } else {
                return null;
            }
        } else {
            // With no sealType, no verification is done and the data is signed directly.
            result = driver.signData(cert, pin, context, data, verifyCode);
        }
        return result;
    }

}
