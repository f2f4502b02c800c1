/*
 * Supplies sockets to the Apache HTTP client from a TLS SSLContext set up with the platform
 * default key managers, trust managers and random source. Both createSocket overrides delegate to
 * that context's factory instead of the parent's. The truststore is passed only to the parent
 * constructor.
 */
package in.parsel.pvr.core;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ParselSSLSocketFactory extends SSLSocketFactory {

	/**
	 * getInstance can throw NoSuchAlgorithmException, so the constructor must declare it because
	 * this field initializer runs within it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public ParselSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Platform default trust managers validate the server certificate chain
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layers TLS over an already connected socket; with autoClose, closing the TLS socket also
		// closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
