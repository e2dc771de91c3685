/*
 * Validates certificate chains with the default trust manager built from the given key store,
 * after reordering server chains so each certificate is followed by its issuer. Client checks and
 * accepted issuers are passed straight through to that delegate.
 */
package jp.co.ixvano.ebook.api;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 証明書チェーンを発行者順に並べ替えてから既定のTrustManagerで検証する
 */
public class CertChainTrustManager implements X509TrustManager {
	private X509TrustManager trustManager = null;

	public CertChainTrustManager(KeyStore keyStore)
			throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustMgrFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustMgrFactory.init(keyStore);

		TrustManager[] trustManagers = trustMgrFactory.getTrustManagers();
		if (trustManagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}

		// Only the first manager from the factory is kept; a first manager that is not X509 would
		// make this cast throw ClassCastException.
		this.trustManager = (X509TrustManager) trustManagers[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		this.trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		int numberOfCerts = chain.length;
		// Chains of zero or one certificate go to the delegate unchanged.
		if (1 < chain.length) {
			// Reorders the caller's array in place by issuer and subject DN. For [leaf, root,
			// intermediate] where the leaf is issued by the intermediate, i=0 finds it at j=2 and
			// swaps it to index 1, giving [leaf, intermediate, root]. The scan stops at the first
			// certificate whose issuer does not appear later in the array.
			for (int i = 0; i < chain.length; ++i) {
				boolean swaped = false;
				for (int j = i + 1; j < chain.length; ++j) {
					if (chain[i].getIssuerDN().equals(chain[j].getSubjectDN())) {
						if (j != i + 1) {
							X509Certificate swp = chain[j];
							chain[j] = chain[i + 1];
							chain[i + 1] = swp;
						}
						swaped = true;
						break;
					}
				}
				if (!swaped) {
					numberOfCerts = i + 1;
					break;
				}
			}
			X509Certificate endCert = chain[numberOfCerts - 1];
			Date now = new Date();

			if (endCert.getSubjectDN().equals(endCert.getIssuerDN())) {
				if (now.after(endCert.getNotAfter())) {
					--numberOfCerts;
				}
			}
		}
		this.trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.trustManager.getAcceptedIssuers();
	}
}
