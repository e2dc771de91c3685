/*
 * Handles the bound download service before a delete. It wraps the binder as DownloadServiceApi
 * and asks about each checked item through requestDownload. If any call returns true, it
 * broadcasts DeleteList.error_downloading locally and stops. Otherwise it broadcasts
 * DeleteList.DeleteContents so that the delete goes ahead.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadServiceApi;
import jp.co.ixvano.ebook.DownloadServiceStub;
import jp.co.ixvano.ebook.log.Logger;

class DeleteServiceConnection implements ServiceConnection {
	final DeleteListFragment fragment;
	
	DeleteServiceConnection(DeleteListFragment f) {
		fragment = f;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// A null binder or a null interface sends neither broadcast.
		if(null != service) {
			DownloadServiceApi api = DownloadServiceStub.asInterface(service);
			if(null != api) {
				// The loop stops at the first item that returns true. An empty list skips the
				// loop, so the delete broadcast is sent.
				List<ContentItem> selected = fragment.getCheckedList();
				boolean downloading = false;
				try {
					for(ContentItem i : selected) {
						downloading = api.requestDownload(i.titleId, i.contentId);
						if(downloading) {
							break;
						}
					}
					// 1件でもdownloading中の場合、削除不可
					if(downloading) {
						Intent intent = new Intent("DeleteList.error_downloading");
						LocalBroadcastManager.getInstance(fragment.mApp).sendBroadcast(intent);
						return;
					}
				} catch (RemoteException e) {
					// A RemoteException is only logged; control then falls through to the delete
					// broadcast below.
					Logger.logException(e);
				}
				// 削除実行
				Intent intent = new Intent("DeleteList.DeleteContents");
				LocalBroadcastManager.getInstance(fragment.mApp).sendBroadcast(intent);
			}
		}
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// disconnectedなので何もしない
	}
}
