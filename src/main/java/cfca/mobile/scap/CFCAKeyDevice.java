/*
 * Public contract for a key device as callers see it: list the stored certificates, import or
 * delete one, change a certificate's PIN and create a certificate request. Unlike the others,
 * createCertReq declares no CodeException.
 */
package cfca.mobile.scap;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.exception.CodeException;

import java.io.Serializable;
import java.util.List;

public interface CFCAKeyDevice extends Serializable {
    void changePassword(String oldPin, String newPin, Context context, CFCACertificate certificate) throws CodeException;

    String createCertReq(CFCAPublicConstant.CertificateType certificateType, String pin, Context context);

    void deleteCertificate(Context context, CFCACertificate certificate) throws CodeException;

    List<CFCACertificate> getCertificates();

    void importX509Certificate(String certificate, Context context) throws CodeException;
}
