/*
 * Builds an Apache HttpClient SSL socket factory whose TLS context checks servers with an
 * SsX509TrustManager made from the given certificate stream and password, and then sets strict
 * host name checking.
 */
package com.ralbetec.ads.network;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

@SuppressWarnings("deprecation")
class SslSocketFactory extends SSLSocketFactory {
	public SslSocketFactory(InputStream cert, String pass)
			throws GeneralSecurityException {
		// The context is built in a static helper because the super call must come first; the null
		// key managers mean no client certificate is offered.
		super(createSSLContext(cert, pass).getSocketFactory());
		setHostnameVerifier(STRICT_HOSTNAME_VERIFIER);
	}

	private static SSLContext createSSLContext(InputStream cert, String pass)
			throws GeneralSecurityException {
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");

			sslcontext
					.init(null,
							new TrustManager[] { new SsX509TrustManager(cert,
									pass) }, null);

			return sslcontext;

		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(
					"Failure initializing default SSL context", e);

		} catch (KeyManagementException e) {

			throw new IllegalStateException(
					"Failure initializing default SSL context", e);

		}
	}
}
