/*
 * Builds the SSLSocketFactory and matching X509TrustManager that RetrofitClient passes to OkHttp.
 * createSslConfig can load client keys from a BKS stream and trust anchors from certificate
 * streams. When none are given, as from getSslConfig, it falls back to the platform's default
 * trust managers. The chosen trust manager is returned alongside the factory, because OkHttp needs
 * both.
 */
package com.syrevan.xianka.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    /**
     * Pair of values handed to OkHttpClient.Builder.sslSocketFactory.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig getSslConfig() {
        // The three nulls fill the fixed parameters and the varargs array is empty, so no
        // certificates and no client keys are loaded.
        return createSslConfig(null, null, null);
    }

    private static SslConfig createSslConfig(X509TrustManager trustManager, InputStream clientCertificationPfx, String pfxPassword, InputStream... cers) {
        SslConfig sslParams = new SslConfig();
        try {
            // With a null stream or password this is null, and SSLContext.init then uses its
            // default key managers.
            KeyManager[] keyManagers = loadKeyManagers(clientCertificationPfx, pfxPassword);

            TrustManager[] trustManagers = loadTrustManagers(cers);


            // Precedence: an explicit trust manager, then the first X509 one built from the
            // supplied certificates, then the platform defaults. A failed certificate load returns
            // null and so also lands on the defaults.
            if (trustManager == null) {
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                } else {
                    trustManager = findX509TrustManager(loadDefaultTrustManagers());
                }
            }

            // The null SecureRandom passed to init makes the context use its default source of
            // randomness.
            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManager[] trustManagerArray = {trustManager};
            sslContext.init(keyManagers, trustManagerArray, null);

            sslParams.socketFactory = sslContext.getSocketFactory();

            sslParams.trustManager = trustManager;

        } catch (NoSuchAlgorithmException e) {
            // These checked exceptions are treated as impossible and rethrown unchecked as
            // AssertionError.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
        return sslParams;
    }

    // Platform default trust managers, used when no certificates are supplied
    private static TrustManager[] loadDefaultTrustManagers() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
        return factory.getTrustManagers();
    }

    private static KeyManager[] loadKeyManagers(InputStream clientCertificationBks, String bksPassword) {
        if (clientCertificationBks == null || bksPassword == null) {
            return null;
        }
        KeyManager[] keyManagers = null;
        try {
            // The same password opens the BKS store and its keys. Any failure is logged and
            // returns null.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(clientCertificationBks, bksPassword.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, bksPassword.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();

        } catch (Exception e) {
            Log.e("http", e.getMessage());
        }
        return keyManagers;
    }

    private static TrustManager[] loadTrustManagers(InputStream... cers) {
        if (cers == null || cers.length <= 0) {
            return null;
        }
        TrustManager[] trustManagers = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty store. Certificates are added under aliases "0", "1" and
            // so on, and each stream is closed after it is parsed.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : cers) {
                keyStore.setCertificateEntry(Integer.toString(index++),
                        certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                        Log.e("http", e.toString());
                    }
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            // Any parsing or keystore failure is logged and leaves the result null.
            Log.e("http", e.toString());
        }

        return trustManagers;
    }


    public static X509TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public static HostnameVerifier trustAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        // Returns the first X509TrustManager in the array, or null if there is none.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager)trustManager;
            }
        }
        return null;
    }
}
