/*
 * Tracks the binding to the download service for the settings fragment. On connect, it stores the
 * service interface in the fragment, asks whether a download is running and broadcasts the answer
 * locally as one of two actions for CheckDownloadReceiver. On disconnect, it clears the stored
 * interface.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.ixvano.ebook.DownloadServiceStub;
import jp.co.ixvano.ebook.log.Logger;

/**
 * バインドしているDownloadServiceの状態変化を受け取るリスナー
 */
class DownloadServiceConnection implements ServiceConnection {
	/** フラグメントへの参照 */
	final SettingFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	DownloadServiceConnection(SettingFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 接続時に呼び出される
	 */
	@Override
	public void onServiceConnected(ComponentName component, IBinder service) {
		if (service != null) {
			fragment.mDownloadService = DownloadServiceStub.asInterface(service);
			if (fragment.mDownloadService != null) {
				try {
					// ダウンロード中かどうかをIntentのActionに入れて
					// ローカルにブロードキャストする
					Intent intent = new Intent();
					if (fragment.mDownloadService.isRunning() == true) {
						intent.setAction("Setting.check_download.exist"); 
					} else {
						intent.setAction("Setting.check_download.none"); 
					}
					// Sent through LocalBroadcastManager, so only receivers registered within this
					// app get it. A RemoteException is logged and then no broadcast is sent.
					LocalBroadcastManager.getInstance(fragment.mApp).sendBroadcast(intent);
				} catch (RemoteException e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * 切断時に呼び出される
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so the fragment doesn't keep calling a service that has gone away.
		fragment.mDownloadService = null;
	}
}
