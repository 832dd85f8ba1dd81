package com.zaldemex.iautolinkpro.common;

import com.zaldemex.iautolinkpro.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Chooses the TLS setup for Web API requests. The project ships no API certificate and names no
 * place to fetch one from, so every https request keeps the platform's default trust.
 */
public class CertificateManager {

    private static final String TAG = "CertificateManager";

    private static CertificateManager instance = new CertificateManager();

    private CertificateManager() {
    }

    public static CertificateManager getInstance() {
        return instance;
    }

    /**
     * Called at start-up to prepare the API certificate. There is no certificate source, so
     * nothing is fetched and getSSLContext keeps returning null.
     */
    public void asyncDownloadAPICertificate() {
        Logger.getLogger().d(TAG, "no API certificate source, platform default trust is used");
    }

    /**
     * @param url the request url
     * @return the SSLContext for the url, or null for the platform default (always null for http)
     */
    public SSLContext getSSLContext(String url) {
        return null;
    }
}
