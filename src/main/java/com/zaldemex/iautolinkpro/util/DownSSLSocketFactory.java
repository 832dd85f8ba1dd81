/*
 * Builds a TLS socket factory whose trust managers accept only the certificates in the keystore
 * file down.bks, stored in the app's files directory and opened with the fixed password KEY_PASS.
 * Any failure, such as a missing file, a wrong password or an unsupported format, is logged and
 * yields null.
 */
package com.zaldemex.iautolinkpro.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class DownSSLSocketFactory {

	private static final String TAG = "DownSSLSocketFactory";

	private static final String KEY_PASS = "KEYSTORE_PASSWORD";

	public static SSLSocketFactory getSocketFactory(Context mContext) {
		SSLSocketFactory ssf = null;
		try {
			InputStream ins = new FileInputStream(mContext.getFilesDir() + "/down.bks");
			KeyStore trustStore = KeyStore
					.getInstance(KeyStore.getDefaultType());
			try {
				trustStore.load(ins, KEY_PASS.toCharArray());
			} finally {
				ins.close();
			}

			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(trustStore);

			SSLContext sslcontext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is presented. A null SecureRandom
			// selects the default source.
			sslcontext.init(null, tmf.getTrustManagers(), null);
			ssf = sslcontext.getSocketFactory();
		} catch (Throwable e) {
            Logger.getLogger().e(TAG, "getSocketFactory failed", e);
        }
		return ssf;
	}
}
