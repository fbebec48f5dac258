/*
 * Builds a TLS socket factory together with the X509 trust manager it uses, for HTTPS clients.
 * create loads any bundled certificates into an in-memory trust store and wraps the resulting
 * manager in ChainedTrustManager. With no certificates, or when loading them fails, the system
 * trust manager is used alone. An optional BKS keystore supplies client key managers. Both results
 * are returned together in SslConfig, so a caller can pass the same trust manager that the socket
 * factory checks with.
 */
package com.jalnelia.aclass.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslFactory {

    /**
     * Each stream becomes one certificate entry in an empty keystore of the platform default type,
     * aliased by its position as "0", "1" and so on, and is closed after parsing. A null or empty
     * array yields null. Any failure, such as an unparseable certificate, is printed and also
     * yields null, and create then falls back to the system store.
     */
    private static TrustManager[] createTrustManagers(InputStream... certStreams) {
        if (certStreams != null && certStreams.length > 0) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) initialises an empty store; a keystore must be loaded before entries
                // can be set.
                keyStore.load(null);
                int i = 0;
                for (InputStream s : certStreams) {
                    keyStore.setCertificateEntry(Integer.toString(i++), cf.generateCertificate(s));
                    if (s != null) {
                        s.close();
                    }
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                return tmf.getTrustManagers();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Algorithm and keystore errors are rethrown as AssertionError, so callers face no checked
     * exception. Certificate and keystore-file problems never reach this catch, because the
     * helpers turn them into null.
     */
    public static SslConfig create(InputStream[] certStreams, InputStream ks, String password) {
        SslConfig sa = new SslConfig();
        try {
            TrustManager[] trustManagers = createTrustManagers(certStreams);
            X509TrustManager x509TrustManager;
            if (trustManagers != null) {
                x509TrustManager = new ChainedTrustManager(findX509Manager(trustManagers));
            } else {
                // Without bundled certificates only the system trust store is used
                TrustManagerFactory systemFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                systemFactory.init((KeyStore) null);
                x509TrustManager = findX509Manager(systemFactory.getTrustManagers());
            }
            // Null when ks or password is null or the keystore fails to load; SSLContext.init then
            // leaves key managers to the provider's defaults.
            KeyManager[] keyManagers = createKeyManagers(ks, password);
            SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("TLS");
            // Only the chosen trust manager is installed, so the factory and the returned
            // trustManager field judge chains the same way. The null SecureRandom lets the
            // provider pick one.
            sslContext.init(keyManagers, new TrustManager[]{x509TrustManager}, null);
            sa.socketFactory = sslContext.getSocketFactory();
            sa.trustManager = x509TrustManager;
            return sa;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pairs the socket factory with the trust manager it was built from. create sets both, and a
     * fresh instance holds nulls.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Reads a BKS keystore, using the same password to open the store and to recover its keys.
     * Returns null when either argument is null or any step fails, after printing the exception.
     */
    private static KeyManager[] createKeyManagers(InputStream ks, String password) {
        if (ks != null && password != null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(ks, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, password.toCharArray());
                return keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509Manager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Looks up HttpsURLConnection's default verifier on every call, so a default replaced later is
     * still honoured.
     */
    public static class SystemHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    /**
     * Checks server chains against the system trust store first and falls back
     * to the bundled certificates when the system rejects them.
     */
    private static class ChainedTrustManager implements X509TrustManager {

        private X509TrustManager systemManager;
        private X509TrustManager customManager;

        /**
         * init((KeyStore) null) loads the platform default trust store, which supplies the manager
         * tried first. customManager is the manager built from the bundled certificates.
         */
        public ChainedTrustManager(X509TrustManager customManager) throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            systemManager = findX509Manager(trustManagers);
            this.customManager = customManager;
        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
        }

        /**
         * Only a CertificateException from the system check triggers the bundled check. If that
         * check also fails, its exception propagates and the chain is rejected.
         */
        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                customManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
