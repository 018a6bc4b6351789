/*
 * An Apache HttpClient SSL socket factory whose TLS context checks server chains against the
 * platform's default trust store. Each layered socket it creates is then checked against the host
 * name with the inherited verifier. The constructor builds the trust manager and initialises
 * sslContext, which both createSocket methods depend on.
 */
package app.account.server;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustingSocketFactory extends SSLSocketFactory {
    public SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(KeyStore.getInstance(KeyStore.getDefaultType()));
        X509TrustManager tm = new X509TrustManager(){
            @Override
            public void checkClientTrusted(X509Certificate[] chain,  String authType) throws CertificateException {  
            } 
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // A fresh default factory is built on every handshake; init with a null key
                    // store selects the system's installed CAs, and its first trust manager
                    // performs the chain and validity checks.
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
                    trustManagerFactory.init((KeyStore) null);  
                  
                    X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];  

                    if (chain == null || chain.length == 0)
                    	throw new CertificateException("Empty certificate chain");
                    
                    // Validate the whole chain against the system trust store
                    trustManager.checkServerTrusted(chain, authType);
                } catch (NoSuchAlgorithmException e) {
                    throw new CertificateException(e);
                } catch (KeyStoreException e) {
                    throw new CertificateException(e);
                }
            }
            @Override
            public X509Certificate[] getAcceptedIssuers(){
                return null;
            }
        };
        // No key managers means no client certificate is offered; a null SecureRandom uses the
        // default source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A host name that does not match the certificate makes verify throw an IOException, so
        // the socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException  {
        // The socket is unconnected and no host is known yet, so no host name check happens here.
        return sslContext.getSocketFactory().createSocket();
    }
}
