/*
 * Provides a hostname verifier and one X509TrustManager, which is also wrapped in a one-element
 * array. The trust manager's checks all forward to the platform's default X509 trust manager. Each
 * check looks that manager up again through systemTrustManager, which builds a TrustManagerFactory
 * with the default algorithm and the default key store. If the lookup fails, the caller gets a
 * CertificateException.
 */
package app.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class TrustAllCerts {


    public static final X509HostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();
    public static X509TrustManager trustManager;
    /**
     * The assignment inside the array initializer makes trustManager and trustManagers[0] the same
     * object. Both static fields are set once this initializer has run.
     */
    public static X509TrustManager[] trustManagers = new X509TrustManager[]{trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return systemTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // getAcceptedIssuers cannot throw a checked exception, so a failed lookup yields
                // an empty issuer list instead.
                return new X509Certificate[0];
            }
        }
    }};

    // 使用系统默认的证书校验
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default CA certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping the security error lets callers handle a single exception type.
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager at all.
        throw new CertificateException("No default X509TrustManager");
    }

}
