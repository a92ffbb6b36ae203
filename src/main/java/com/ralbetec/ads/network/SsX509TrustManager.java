/*
 * The constructor builds a trust store holding one certificate, and every X509TrustManager call is
 * then handed to the platform trust manager made from that store, so chains are checked against
 * that certificate alone.
 */
package com.ralbetec.ads.network;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the servers whose chain leads to the certificate read from the stream (PEM or DER).
 */
public class SsX509TrustManager implements X509TrustManager {
	private X509TrustManager trustManager;

	/**
	 * The constructor reads the stream but does not close it, so the caller still owns it.
	 */
	public SsX509TrustManager(InputStream cert, String pass) throws GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			// Loading with a null stream yields an empty store; an IOException is rewrapped as
			// KeyStoreException, so the constructor throws only GeneralSecurityException.
			keyStore.load(null, pass.toCharArray());
		} catch (IOException e) {
			throw new KeyStoreException(e);
		}
		keyStore.setCertificateEntry("cert", CertificateFactory.getInstance("X.509").generateCertificate(cert));
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		// If the factory offers several X509 managers, the last one in the array is kept.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager)
				trustManager = (X509TrustManager) manager;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
