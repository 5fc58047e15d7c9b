/*
 * Builds an Apache HttpClient whose https scheme, on port 443, runs over a TLS context. That
 * context has one trust manager, which hands server chains to the platform's default trust
 * manager, and a browser-compatible host name check. Everything else is inherited from
 * DefaultHttpClient.
 */
package com.dornemex.mbos.yzj;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An HTTP client that also speaks https, verifying the server's certificate and host name
 * against the platform's trusted authorities.
 */
@SuppressWarnings("deprecation")
public class SSLClient extends DefaultHttpClient {
	public SSLClient() throws Exception {
		super();
		SSLContext ctx = SSLContext.getInstance("TLS");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trusted certificates.
		tmf.init((KeyStore) null);
		final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
		X509TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// A chain the default manager rejects throws CertificateException, which fails the
				// handshake.
				defaultTm.checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		ctx.init(null, new TrustManager[] { tm }, null);
		// The browser-compatible verifier matches the host against the names in the certificate,
		// wildcards included.
		SSLSocketFactory ssf = new SSLSocketFactory(ctx, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, ssf));
	}
}
