/*
 * Trust manager whose check methods return without throwing, so every chain passes, and which
 * lists no accepted issuers.
 */
package com.syrano.homebridge.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class DummyTrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] cert, String str) {
	}

	public void checkServerTrusted(X509Certificate[] cert, String str) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return (new X509Certificate[0]);
	}
}
