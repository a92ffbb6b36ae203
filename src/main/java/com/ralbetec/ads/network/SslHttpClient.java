/*
 * Configures an Apache HttpClient so that plain http uses port 80 and https uses the given port,
 * with a socket factory built from one key store.
 */
package com.ralbetec.ads.network;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * HttpClient whose https connections trust only the certificates of the given key store.
 */
@SuppressWarnings("deprecation")
public class SslHttpClient extends DefaultHttpClient {
	private KeyStore keyStore;
	private String keyStorePassword;
	private int httpsPort;

	public SslHttpClient(KeyStore keyStore, String keyStorePassword, int httpsPort) {
		this.keyStore = keyStore;
		this.keyStorePassword = keyStorePassword;
		this.httpsPort = httpsPort;
	}

	/**
	 * The base client calls this when it first needs its connection manager, by which time the
	 * constructor has set the fields.
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			// The same store serves as both the client key store and the trust store; security
			// exceptions from building the factory are rethrown unchecked.
			registry.register(new Scheme("https", new SSLSocketFactory(keyStore, keyStorePassword, keyStore), httpsPort));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// A thread-safe manager lets several threads send requests through one client.
		return new ThreadSafeClientConnManager(getParams(), registry);
	}
}
