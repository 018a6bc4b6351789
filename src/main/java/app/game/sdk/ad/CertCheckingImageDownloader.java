package app.game.sdk.ad;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A implementation of {@link com.nostra13.universalimageloader.core.download.ImageDownloader} which
 * checks the server certificate with {@link ChainTrustManager} and the host with {@link HostMatchVerifier}.
 *
 */
public class CertCheckingImageDownloader extends BaseImageDownloader {
	/**
	 * Built once in the constructor and shared by every HTTPS connection this downloader opens.
	 */
	public SSLSocketFactory sslSocketFactory;

	public CertCheckingImageDownloader(Context context) {
		super(context);

		SSLContext sc = createSslContext();
		sslSocketFactory = sc.getSocketFactory(); // Create an ssl socket factory with our trust manager
	}


	/**
	 * Opens the image URL and sets our SSL Socket Factory and hostname verifier on HTTPS connections.
	 */
	@Override
	public InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpURLConnection conn;
		URL url = null;
		try {
			url = new URL(imageUri);
		} catch (MalformedURLException e) {
		}
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);

		// Only HTTPS connections get the custom socket factory and hostname verifier; plain HTTP
		// connections are used as opened.
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConn = (HttpsURLConnection)conn;
			httpsConn.setSSLSocketFactory(sslSocketFactory);
			// A new verifier per connection, because it reads the Host header and URL of this
			// particular connection.
			httpsConn.setHostnameVerifier(new HostMatchVerifier(httpsConn));
		}
		// The stream is buffered with BUFFER_SIZE bytes (32 KB).
		return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
	}

	// 结合HostMatchVerifier, 只要是合法的https站点，直接允许
	public class ChainTrustManager implements TrustManager, X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// do nothing
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			//The chain must pass the default X509TrustManager and its last certificate
			//must be signed by one of the default trusted CAs
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the platform's default trust store.
				trustManagerFactory.init((KeyStore) null);
				X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
				X509Certificate[] defaultTrustedCAStore = x509TrustManager.getAcceptedIssuers();

				if (chain == null)
					return;

				// The default manager throws CertificateException when the chain fails its checks,
				// so the CA check below only runs for chains it accepts.
				x509TrustManager.checkServerTrusted(chain, authType);

				// The last certificate in the chain must be signed by the public key of one of the
				// default accepted issuers; the first key that verifies ends the search.
				X509Certificate theCA = chain[chain.length - 1];
				boolean verified = false;

				for (int i = 0; i < defaultTrustedCAStore.length; i++) {
					try {
						// verify throws on a key mismatch; the exception is dropped and the next
						// issuer is tried.
						theCA.verify(defaultTrustedCAStore[i].getPublicKey());
						verified = true;
						break;
					} catch (Exception e) {
					}
				}
				if (!verified) {
					throw new CertificateException("error in validating certificate");
				}
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				e.printStackTrace();
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	//Bind the certificate's host with specific host, if host match the certificate's host, allow for accessing
	public class HostMatchVerifier implements HostnameVerifier {

		public HttpsURLConnection conn;

		public HostMatchVerifier(HttpsURLConnection conn){
			this.conn = conn;
		}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// An explicit Host request header takes precedence over the URL host, so the
			// certificate is matched against the name the request was sent for.
			String peerHost = conn.getRequestProperty("Host"); //Peer's DNS host
			if (peerHost==null)
			    peerHost = conn.getURL().getHost();

			// The default verifier is given this host, not the hostname argument.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(peerHost, session);
		}
	}


	/**
	 * Creates the SSL context that uses {@link ChainTrustManager}
	 */
	public SSLContext createSslContext() {
		// The context uses ChainTrustManager as its only trust manager.
		TrustManager[] trustManagers = {new ChainTrustManager()};
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustManagers, null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sc;
	}
}
