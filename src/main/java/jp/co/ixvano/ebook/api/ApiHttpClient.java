package jp.co.ixvano.ebook.api;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;

/**
 * HTTP client for the API calls: plain http, and https over TlsSocketFactory
 * (CertChainTrustManager). One connection per client; callers shut the manager down.
 */
@SuppressWarnings("deprecation")
public class ApiHttpClient extends DefaultHttpClient {

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", new TlsSocketFactory(), 443));
        return new BasicClientConnectionManager(registry);
    }
}
