/*
 * Builds TLS sockets from an SSLContext whose only trust manager is DummyTrustManager, and passes
 * every SSLSocketFactory call on to that context's factory. getDefault returns a new instance on
 * each call, so each instance initialises its own context. The overload taking host, port and
 * timeout is the one Pop3Conversation uses to connect with a bounded wait.
 */
package com.syrano.homebridge.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class DummySSLSocketFactory extends SSLSocketFactory {
	private SSLSocketFactory factory;

	private DummySSLSocketFactory() {
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			// Null key managers and a null random source let the context fall back to its
			// defaults.
			sslcontext.init(null, new TrustManager[] { new DummyTrustManager() }, null);
			factory = sslcontext.getSocketFactory();
		} catch (Exception ex) {
		}
	}

	public static DummySSLSocketFactory getDefault() {
		return new DummySSLSocketFactory();
	}

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket createSocket(InetAddress address, int port) throws IOException {
		return factory.createSocket(address, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}

	/**
	 * Creates an unconnected socket first so that connect can take a timeout. A host that does not
	 * answer within timeout milliseconds raises a SocketTimeoutException. The cast holds because
	 * the factory comes from a TLS context.
	 */
	public SSLSocket createSocket(String host, int port, int timeout) throws IOException {
		SSLSocket socket = (SSLSocket) factory.createSocket();
		SocketAddress sockaddr = new InetSocketAddress(host, port);
		socket.connect(sockaddr, timeout);
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(host, port, localAddress, localPort);
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}
}
