package stubhost;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookActivity;
import jp.co.ixvano.ebook.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import stubserver.StoreServer;

/**
 * The app's start as a user goes through it, for the start and the tests: the stub store server,
 * the host, a launch from the home screen or a store link, the terms, the sign-in page.
 */
public final class AppStart {

	public final StoreServer server;
	public final Host host;

	private AppStart(StoreServer server) {
		this.server = server;
		this.host = new Host(server.baseUrl());
	}

	/**
	 * Starts the stub server and the host. PreferenceStore keeps its preferences in a static field
	 * for the whole JVM, so each start begins with the app's own, fresh ones.
	 */
	public static AppStart begin() throws Exception {
		freshPreferences();
		// A new process has no local-broadcast receivers of earlier tests' screens either.
		java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		AppStart start = new AppStart(StoreServer.startForApp(new File("stubs/server/data")));
		start.host.offerBoundService(DownloadService.class);
		return start;
	}

	/** The app's own preferences, as on a device where the app was just installed. */
	public static void freshPreferences() throws ReflectiveOperationException {
		java.lang.reflect.Field preferences = PreferenceStore.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
		PreferenceStore.init(RuntimeEnvironment.getApplication());
	}

	/** Launches the app from the home screen, or with a store link (null for none). */
	public void launch(String link) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		host.launch(launch.setClass(app, EbookActivity.class));
	}

	/** First run to the bookshelf: launch, agree to the terms, sign in, close the welcome. */
	public void toShelf(String userNo) throws Exception {
		launch(null);
		readTerms();
		host.tap("Agree");
		host.signIn(userNo);
		// the user waits for the shelf's welcome, which comes after the store's answers
		host.settleUntil(() -> host.screen().contains("== dialog"));
		if (host.screen().contains("== dialog") && host.screen().contains("Start")) {
			host.tap("Start");
		}
	}

	/** The user reads the terms page to its end (Agree is enabled then): flicks it up until it ends. */
	public void readTerms() {
		List<WebView> pages = new ArrayList<WebView>();
		Host.collect(host.current().getWindow().getDecorView(), WebView.class, pages);
		WebView page = pages.get(0);
		int[] at = new int[2];
		page.getLocationOnScreen(at);
		int x = at[0] + page.getWidth() / 2;
		for (int i = 0; i < 10 && page.canScrollVertically(1); i++) {
			host.swipe(x, at[1] + page.getHeight() * 7 / 8, x, at[1] + page.getHeight() / 8);
		}
	}

	public void stop() {
		host.close();
		server.stop();
	}
}
