/*
 * Runnable that marks a book's download notification as DONE and asks the owning DownloadTask to
 * broadcast the download-finished intent for that book.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookUtil;

class DownloadFinishedTask implements Runnable {

	final DownloadTask owner;
	final Context context;
	final ContentItem book;

	DownloadFinishedTask(DownloadTask _owner, Context _context, ContentItem _book) {
		owner = _owner;
		context = _context;
		book = _book;
	}

	@Override
	public void run() {
		EbookUtil.updateDownloadNotification(context, book, DownloadState.DONE, 0);
		owner.sendDownloadIntent(book, "jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED");
	}
}
