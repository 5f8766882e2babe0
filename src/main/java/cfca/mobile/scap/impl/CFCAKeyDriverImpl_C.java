/*
 * Adapts the key-device operations to a NativeKeyDeviceDriver built from a device name. Each
 * method forwards its arguments to the matching native call and reads the JniResult it gets back.
 * Calls that can fail compare the error code with SUCCESS. On any other value they throw a
 * CodeException whose code comes from the error number and whose message names the failed step.
 * Otherwise they return the byte, string, list or boolean field of the result.
 * getPasswordCanRetries, getViewImage and isConnected check no error code and return their result
 * field as it is.
 */
package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.JniResult;
import cfca.mobile.keydevice.NJGovPrivateInterface;
import cfca.mobile.keydevice.NativeKeyDeviceDriver;
import cfca.mobile.scap.CFCACertificate;

import com.lorvatix.util.pki.encoders.Base64;

import app.util2.Helpers;

import java.util.ArrayList;
import java.util.List;

public class CFCAKeyDriverImpl_C implements CFCAKeyDriver, NJGovPrivateInterface {
    private static final long serialVersionUID = 1L;
    /**
     * Status the native driver reports on success; every error-code check in this class compares
     * against it.
     */
    private int SUCCESS = 0;
    /**
     * Error code for which getX509Certificates returns an empty list instead of throwing, so a
     * device with no stored certificates does not count as a failure.
     */
    private int FILE_ERR_NO_FILE = -40001;

    private NativeKeyDeviceDriver nativeKeyDeviceDriver = null;

    /**
     * One native driver is built here and reused by every method, so the device name chosen at
     * construction applies to all later calls.
     */
    public CFCAKeyDriverImpl_C(String devName) {
        nativeKeyDeviceDriver = new NativeKeyDeviceDriver(devName);
    }


    @Override
    public void changePassword(byte[] cert, String oldPin, String newPin, Context context) throws CodeException {
        JniResult jniResult = null;

        jniResult = nativeKeyDeviceDriver.changePassword(cert, oldPin, newPin, context);

        // The error code is read as a long; any nonzero value fails the call.
        long changePasswordResult = jniResult.getErrorCode();

        if (changePasswordResult != SUCCESS) {
            // The exception code is built by Helpers.concatLong with an empty prefix and the
            // numeric error code, so callers can tell native failures apart by code.
            throw new CodeException(Helpers.concatLong("", changePasswordResult), "修改口令失败！");
        }
    }

    @Override
    public byte[] createRSAKey(String devId, Context context, int length) throws CodeException {
        JniResult jniResult = null;

        jniResult = nativeKeyDeviceDriver.createRSAKey(devId, context, length);

        if (jniResult.getErrorCode() != SUCCESS) {
            throw new CodeException(Helpers.concatLong("", jniResult.getErrorCode()), "产生公私钥失败！");
        }

        return jniResult.getByteResult();
    }

    @Override
    public byte[] decyptEnvelope(byte[] cert, String pin, Context context, byte[] data) throws CodeException {
        JniResult jniResult = null;

        jniResult = nativeKeyDeviceDriver.decryptEnvelopeData(cert, pin, context, data);

        long decyptyMessageResult = jniResult.getErrorCode();

        if (decyptyMessageResult != SUCCESS) {
            throw new CodeException(Helpers.concatLong("", decyptyMessageResult), "数字信封解密错误！");
        }

        return jniResult.getByteResult();
    }

    @Override
    public void deleteCertificate(Context context, CFCACertificate cfcaCertificate) throws CodeException {
        JniResult jniResult = null;

        // The certificate object holds its encoding as Base64 text, so it is decoded to raw bytes
        // before being handed to the native delete call.
        jniResult = nativeKeyDeviceDriver.deleteCertificate(Base64.decode(cfcaCertificate.getCertEncode()), context);

        long deleteCertResult = jniResult.getErrorCode();

        if (deleteCertResult != SUCCESS) {
            throw new CodeException(Helpers.concatLong("", deleteCertResult), "删除证书失败！");
        }
    }

    @Override
    public String getDeviceSerialNumber(Context context) throws CodeException {
        JniResult jniResult = null;

        jniResult = nativeKeyDeviceDriver.getDeviceSerialNumber(context);

        long errCode = jniResult.getErrorCode();

        if (errCode != SUCCESS) {
            throw new CodeException(Helpers.concatLong("", errCode), "获得证书序列号错误！");
        }

        return jniResult.getStringResult();
    }

    @Override
    public int getPasswordCanRetries(byte[] cert) {
        JniResult jniResult = null;

        jniResult = nativeKeyDeviceDriver.getPasswordCanRetries(cert);

        // The retry count is taken from the integer field of the result with no check of the error
        // code.
        return jniResult.getiResult();
    }

    @Override
    public byte[] getViewImage() {
        JniResult jniResult = nativeKeyDeviceDriver.getVImage();
        return jniResult.getByteResult();
    }

    @Override
    public List<byte[]> getX509Certificates(Context context) throws CodeException {
        JniResult jniResult = null;

        jniResult = nativeKeyDeviceDriver.getX509Certificates(context);

        // The code is narrowed to int so it can be compared with the int constants. There are
        // three outcomes: SUCCESS returns the native list, FILE_ERR_NO_FILE returns a new empty
        // ArrayList, and anything else throws.
        int getX509CertificatesResult = (int) jniResult.getErrorCode();

        if (getX509CertificatesResult == SUCCESS) {
            return jniResult.getListByte();
        }

        if (getX509CertificatesResult == FILE_ERR_NO_FILE) {
            return new ArrayList<>();
        }

        // concatInt is used here because the code has already been narrowed to int.
        throw new CodeException(Helpers.concatInt("", getX509CertificatesResult), "获取证书错误！");
    }

    @Override
    public void importX509Certificate(byte[] cert, Context context) throws CodeException {
        JniResult jniResult = null;
        System.out.println("IMPL_C Cert is: " + new String(Base64.encode(cert)));

        jniResult = nativeKeyDeviceDriver.importX509Certificate(cert, context);
        long importX509CertificateResult = jniResult.getErrorCode();
        if (importX509CertificateResult != SUCCESS) {
            throw new CodeException(Helpers.concatLong("", importX509CertificateResult), "导入证书失败！");
        }
    }

    @Override
    public boolean isConnected() {
        JniResult jniResult = nativeKeyDeviceDriver.isConnected();

        return jniResult.getBoolResult();
    }

    @Override
    public byte[] signMessage(
            byte[] cert, String pin, Context context, byte[] data, String verifyCode, int mode, String sealType
    ) throws CodeException {
        JniResult jniResult = null;

        // mode, verifyCode and sealType go to the native driver unchanged; no view-image check is
        // made on this side before signing.
        jniResult = nativeKeyDeviceDriver.signMessage(cert, pin, context, data, verifyCode, mode, sealType);

        long signMessageResult = jniResult.getErrorCode();

        if (signMessageResult != SUCCESS) {
            throw new CodeException(Helpers.concatLong("", signMessageResult), "签名失败！");
        }

        return jniResult.getByteResult();
    }
}
