/*
 * Single callback the Chrome client uses to report a proxy maintenance page.
 */
package jp.co.ixvano.ebook.login;

public interface ProxyMaintenanceListener {

    /**
     * Proxyメンテナンスのレスポンスが来た時に呼び出されます。
     */
	public void onProxyMaintenance() ;
	
}
