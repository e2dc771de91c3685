/*
 * Checks volume downloads against a local stub store server. Before each test, user 1001 is signed
 * in and the encrypted ids and session cookie are stored. Free space is given to the files
 * directory, the shelf is refreshed, and a one-title sync brings title 1000000001 and its item
 * into the model. download then runs DownloadTask for that item and returns where the finished
 * file is expected. One test checks a fresh download, the other a resumed one.
 */
package jp.co.ixvano.ebook.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StoreServer;

/**
 * Downloading a bought volume from the store server as the app does: the title comes onto the
 * shelf by a one-title sync, the volume is fetched with the download credentials into the
 * download folder, and a broken-off download resumes with a Range request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class DownloadTaskTest {

	private static final long TITLE = 1000000001L;
	private static final String ITEM = "B10000000010001";

	private StoreServer server;
	private Context context;
	private EbookModel model;

	@Before
	public void signInAndSyncTitle() throws Exception {
		server = StoreServer.startForApp(new File("stubs/server/data"));
		context = RuntimeEnvironment.getApplication();
		String sessionId = server.signIn("1001");
		PreferenceStore.putString("UserID", SessionCrypto.encryptToken(context, "1001"));
		PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(context, sessionId));
		// as the launcher does at its start (setSessionCookie)
		CookieManager.getInstance().setCookie(server.baseUrl(), RequestHelper.sessionCookiePrefix + sessionId);
		// the device's free space (100 MB)
		ShadowStatFs.registerStats(context.getFilesDir(), 100000, 25600, 25600);
		// Kept so the tests can look up the synced item and its downloaded flag afterwards.
		model = ((EbookApplication) context).getCache();
		model.refreshTitleData(false);

		Map<String, String> params = new HashMap<String, String>();
		params.put("title_id", EbookUtil.formatTitleId(TITLE));
		params.put("item_id", ITEM);
		params.put("move_to_state", SyncMode.NONE.name());
		OneBookSyncTask sync = new OneBookSyncTask(context);
		sync.setParams(params);
		runInBackground(sync);
		assertNotNull(model.findContentById(TITLE, ITEM));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the task on a fresh thread and waits up to 30 seconds, then idles the main looper so
	 * posted callbacks finish before the assertions.
	 */
	private static void runInBackground(Runnable task) throws InterruptedException {
		Thread worker = new Thread(task);
		worker.start();
		worker.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null resumeLength starts with no partial length; otherwise it is passed under
	 * CONTENTS_CURRENT_LENGTH, as a resumed download is started. The returned path is download
	 * folder 1 plus the item id and FILE_EXTENSION, and the file need not exist if the task
	 * failed.
	 */
	private File download(String resumeLength) throws Exception {
		DownloadTask task = new DownloadTask(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("title_id", String.valueOf(TITLE));
		params.put("item_id", ITEM);
		if (resumeLength != null) {
			params.put(ExtraKeys.CONTENTS_CURRENT_LENGTH, resumeLength);
		}
		task.setParams(params);
		runInBackground(task);
		return new File(EbookUtil.getDownloadDir(context, 1), ITEM + AppConstants.FILE_EXTENSION);
	}

	@Test
	public void boughtVolumeIsSavedWithTheBuyersKey() throws Exception {
		File saved = download(null);

		assertTrue(saved.isFile());
		byte[] bytes = Files.readAllBytes(saved.toPath());
		byte[] book = Files.readAllBytes(new File("stubs/server/data/books/stories1.epub").toPath());
		// The saved file is the buyer's 64-byte ASCII key followed by the unchanged book bytes, so
		// a book of N bytes gives a file of 64 + N.
		String key = new String(bytes, 0, 64, StandardCharsets.US_ASCII);
		assertEquals(StoreServer.fileKey("1001"), key);
		assertEquals(64 + book.length, bytes.length);
		ContentItem content = model.findContentById(TITLE, ITEM);
		assertTrue(content.downloaded);
	}

	@Test
	public void brokenOffDownloadResumesWhereItStopped() throws Exception {
		byte[] book = Files.readAllBytes(new File("stubs/server/data/books/stories1.epub").toPath());
		// The expected finished file, laid out as in the first test: key in bytes 0 to 63, book
		// from byte 64.
		byte[] whole = new byte[64 + book.length];
		System.arraycopy(StoreServer.fileKey("1001").getBytes(StandardCharsets.US_ASCII), 0, whole, 0, 64);
		System.arraycopy(book, 0, whole, 64, book.length);
		File dir = new File(EbookUtil.getDownloadDir(context, 1));
		dir.mkdirs();
		// what the first attempt had written when it broke off (marked, to tell it from a restart)
		byte[] partial = Arrays.copyOf(whole, 1000);
		// Inverting byte 999 makes these 1000 bytes differ from a fresh download, so finding them
		// intact shows the task appended rather than starting over.
		partial[999] = (byte) ~partial[999];
		Files.write(new File(dir, ITEM + AppConstants.TEMP_EXTENSION).toPath(), partial);

		File saved = download(String.valueOf(whole.length - 1));

		byte[] bytes = Files.readAllBytes(saved.toPath());
		assertEquals(whole.length, bytes.length);
		// Bytes 0 to 999 must be the marked partial, and bytes 1000 onward must be the server's
		// bytes from the same offset.
		assertArrayEquals(partial, Arrays.copyOf(bytes, 1000));
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length),
				Arrays.copyOfRange(bytes, 1000, bytes.length));
	}
}
