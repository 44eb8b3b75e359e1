package com.dradevo.rtws.commons.net.ssl;

import com.dradevo.rtws.commons.exception.InitializationException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A TLS context built from a key store (this side's key and certificate) and a trust store (the
 * certificates this side trusts). Both stores are files of the JVM's default key store type
 * (PKCS12; JKS files are read as well).
 */
public class SslContext {

	private final String keyStore;
	private final String keyStorePwd;
	private final String trustStore;
	private final String trustStorePwd;

	/**
	 * Null until initialize() succeeds; getSslContext() hands it out as is.
	 */
	private SSLContext sslContext;

	public SslContext(String keyStore, String keyStorePwd, String trustStore, String trustStorePwd) {
		this.keyStore = keyStore;
		this.keyStorePwd = keyStorePwd;
		this.trustStore = trustStore;
		this.trustStorePwd = trustStorePwd;
	}

	/**
	 * Loads both stores; a store that cannot be read fails with InitializationException.
	 */
	public void initialize() {
		// Any exception here, including a null file name or password, is rewrapped as
		// InitializationException.
		try {
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The key store password also unlocks the private keys, so the store and key passwords
			// must be the same.
			keyManagers.init(load(keyStore, keyStorePwd), keyStorePwd.toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(load(trustStore, trustStorePwd));
			sslContext = SSLContext.getInstance("TLS");
			// A null SecureRandom lets the provider choose its default source.
			sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		} catch (Exception e) {
			throw new InitializationException("Cannot load key store " + keyStore + " and trust store " + trustStore, e);
		}
	}

	private static KeyStore load(String file, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(file);
		try {
			store.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	/**
	 * @return the context made by initialize()
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}
}
