/*
 * Runs a bookmark round trip against a local stub store server. The test signs a user in, stores
 * that user's encrypted ids and session cookie as the app would, and inserts one bookmark. It
 * sends the bookmark with BookmarkShare, wipes the device's bookmarks, then receives with
 * BookmarkSyncTask and saves what came back. The assertions check that exactly one bookmark
 * returns with its content id, page, page count and character index unchanged.
 */
package jp.co.ixvano.ebook.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StoreServer;

/**
 * Bookmarks sent to the store server (send) come back from it (receive) in place of the ones on
 * the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class BookmarkServerTest {

	/**
	 * Started inside the test itself and stopped after it by stopServer.
	 */
	private StoreServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs a server task off the main thread, as the app does, with empty parameters, and waits at
	 * most 30 seconds for it; the main looper is then idled so anything the task posted back runs
	 * before the result is read.
	 */
	private static ServerResult runInBackground(ServerTask task) throws InterruptedException {
		task.setParams(new HashMap<String, String>());
		Thread worker = new Thread(task);
		worker.start();
		worker.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
		return task.getResultValue();
	}

	@Test
	public void sentBookmarksComeBack() throws Exception {
		server = StoreServer.startForApp(new File("stubs/server/data"));
		Context context = RuntimeEnvironment.getApplication();
		String sessionId = server.signIn("u100");
		PreferenceStore.putString("UserID", SessionCrypto.encryptToken(context, "u100"));
		PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(context, sessionId));
		// as the launcher does at its start (setSessionCookie)
		CookieManager.getInstance().setCookie(server.baseUrl(), RequestHelper.sessionCookiePrefix + sessionId);

		Bookmark2 mark = new Bookmark2();
		mark.userNo = "u100";
		mark.contentId = "B10000000010001";
		mark.contentFormat = 10;
		mark.bookmarkPage = 12;
		mark.bookmarkAllPages = 120;
		mark.charIndex = 345;
		mark.bookmarkedDate = new Date();
		BookmarkManager.insertBookmark(context, mark);

		assertFalse(runInBackground(new BookmarkShare(context)).isError());
		// Clears the device side for u100, so the bookmark loaded at the end can only have come
		// from the server.
		BookmarkManager.deleteAllBookmarks(context, "u100");

		BookmarkSyncTask receive = new BookmarkSyncTask(context);
		assertFalse(runInBackground(receive).isError());
		receive.saveBookmarks();

		List<?> marks = BookmarkManager.loadAllBookmarks(context, "u100");
		assertEquals(1, marks.size());
		Bookmark2 back = (Bookmark2) marks.get(0);
		assertEquals("B10000000010001", back.contentId);
		assertEquals(12, back.bookmarkPage);
		assertEquals(120, back.bookmarkAllPages);
		assertEquals(345, back.charIndex);
	}
}
