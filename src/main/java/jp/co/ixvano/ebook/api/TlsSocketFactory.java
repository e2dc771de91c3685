/*
 * Socket factory for the Apache HTTP client that makes TLS sockets from one SSLContext, built on
 * first use with a CertChainTrustManager as its only trust manager. connectSocket either uses the
 * socket it is given or creates one, binds it locally if asked, then connects with the connection
 * timeout from the HttpParams and applies the read timeout. All instances compare equal and share
 * one hash code.
 */
package jp.co.ixvano.ebook.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

	public TlsSocketFactory() {
		super();
	}

	private SSLContext sslContext = null;

	/**
	 * Any failure to get or initialise the TLS context is logged and rethrown as an IOException
	 * carrying only the message.
	 */
	private static SSLContext createSslContext() throws IOException {
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] {new CertChainTrustManager(null)}, null);
			return sslContext;
		} catch (Exception e) {
			Logger.logException(e);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The context is created on the first socket request and reused by later calls on this
	 * instance.
	 */
	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock,
			String host,
			int port,
			InetAddress localAddress,
			int localPort,
			HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, or this cast throws ClassCastException.
		SSLSocket sslsock = (SSLSocket)((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// A negative port with a local address is turned into 0, which lets the system pick
			// the port.
			if (localPort < 0) {
				localPort = 0;
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);

		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket socket) {
		return true;
	}

	@Override
	public Socket createSocket(Socket socket,
			String host,
			int port,
			boolean autoClose) throws IOException {
		// Layers TLS over an existing connected socket for the given host and port. autoClose
		// decides whether closing the TLS socket also closes the underlying one.
		return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on the exact class, which agrees with hashCode using the class's
		// hash.
		return  (o != null) &&
				(o.getClass().equals(TlsSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}
}
