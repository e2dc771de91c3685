package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the Android host (the launcher, the activity manager and the WebView's network
 * side) under Robolectric: it starts each activity and service that the app asks for, binds the
 * services it binds, runs the main looper until the app is quiet, and shows what a user would
 * see (the texts of the visible views, and a PNG of the window). A WebView loads nothing under
 * Robolectric, so for a page that the app opens in one (sign-in) the host fetches it from the
 * server and calls the app's WebViewClient / WebChromeClient as the WebView would.
 * It does nothing the user would do, except what a test or the start asks of it: tap a text,
 * sign in with a user number, go back.
 */
public class Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final String cookieOrigin;
	private int startIds = 1;
	/** What the app asked another app for (a browser for a web page): no activity here takes it. */
	public final List<Intent> outside = new ArrayList<Intent>();

	public Host(String cookieOrigin) {
		this.cookieOrigin = cookieOrigin;
		// What every device has: an auto-rotate setting, and free space on its storage.
		android.provider.Settings.System.putInt(app.getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
		// ... and a browser for web pages, which the host hands over (see outside).
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		// On a device an activity the app starts is up before the answers to the network calls it
		// made just before come in (the stub server answers at once): the host starts it next,
		// ahead of what waits on the main thread, also while Robolectric runs the looper.
		InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				new Handler(Looper.getMainLooper()).postAtFrontOfQueue(Host.this::startRequested);
				return null;
			}
		});
		for (File dir : new File[] {new File("/"), app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null),
				android.os.Environment.getExternalStorageDirectory(), android.os.Environment.getDataDirectory()}) {
			if (dir != null) {
				org.robolectric.shadows.ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
			}
		}
	}

	/** Makes a bound service reachable by bindService before the app asks for it. */
	public <T extends Service> T offerBoundService(Class<T> serviceClass) {
		ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
		services.add(controller);
		IBinder binder = controller.get().onBind(new Intent(app, serviceClass));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
		return controller.get();
	}

	public Activity launch(Intent intent) {
		start(intent);
		settle();
		return current();
	}

	/** Runs the main looper, and what the app starts meanwhile, until nothing is left to do. */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= startRequested();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				startService(next);
				busy = true;
			}
			busy |= loadPages();
			busy |= appThreadsWorking();
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i).get().isFinishing()) {
					ActivityController<? extends Activity> done = activities.remove(i);
					done.pause().stop().destroy();
					if (i > 0 && i == activities.size()) {
						deliverResult(done.get(), activities.get(i - 1));
						activities.get(i - 1).restart().resume();
					}
					busy = true;
				}
			}
			if (busy) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 600) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private final java.util.Map<WebView, String> shownPages = new java.util.WeakHashMap<WebView, String>();
	private final java.util.Map<WebView, String> pageHtml = new java.util.WeakHashMap<WebView, String>();
	private final java.util.Map<WebView, String> handled = new java.util.WeakHashMap<WebView, String>();

	/**
	 * Does for each WebView what it would do with what it was last asked to load: fetches an http
	 * page and tells its client that it loaded, or answers a javascript alert with the page's HTML.
	 */
	private boolean loadPages() {
		if (current() == null) {
			return false;
		}
		boolean loaded = false;
		List<WebView> views = new ArrayList<WebView>();
		webViews(current().getWindow().getDecorView(), views);
		for (WebView view : views) {
			String url = shadowOf(view).getLastLoadedUrl();
			if (url == null || url.equals(handled.get(view))) {
				continue;
			}
			handled.put(view, url);
			loaded = true;
			if (url.startsWith("javascript:alert")) {
				WebChromeClient chrome = shadowOf(view).getWebChromeClient();
				if (chrome != null) {
					chrome.onJsAlert(view, shownPages.get(view), pageHtml.get(view), new JsResult(new JsResult.ResultReceiver() {
						@Override
						public void onJsResultComplete(JsResult result) {
						}
					}));
				}
				continue;
			}
			shownPages.put(view, url);
			try {
				pageHtml.put(view, url.startsWith("http") ? fetch(url, null) : null);
			} catch (IOException e) {
				System.out.println("[host] page not loaded: " + url + " " + e);
			}
			WebViewClient client = shadowOf(view).getWebViewClient();
			if (client != null) {
				client.onPageStarted(view, url, null);
				client.onPageFinished(view, url);
			}
		}
		return loaded;
	}

	private static void webViews(View view, List<WebView> found) {
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				webViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Settles until the condition holds (work on the app's own threads outlasting a quiet main looper), 30 s at most. */
	public void settleUntil(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		settle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			settle();
		}
	}

	/** The app's own worker threads (store calls, decoding, database) still running a task. */
	private static boolean appThreadsWorking() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			Thread.State state = thread.getState();
			if (thread.getName().startsWith("hondana-") && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	private boolean startRequested() {
		boolean started = false;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			start(next);
			started = true;
		}
		return started;
	}

	private void start(Intent intent) {
		Class<? extends Activity> target = activityClass(intent);
		if (target == null) {
			System.out.println("[host] no activity for " + intent);
			outside.add(intent);
			return;
		}
		if (!activities.isEmpty()) {
			activities.get(activities.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(target, intent);
		activities.add(controller);
		controller.setup();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		try {
			ComponentName component = intent.getComponent();
			if (component == null) {
				ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
				if (info == null || info.activityInfo == null) {
					return null;
				}
				return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			}
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// A running service gets the command, as on a device: one instance per service.
			for (ServiceController<? extends Service> running : services) {
				if (running.get().getClass() == type) {
					running.withIntent(intent).startCommand(0, ++startIds);
					return;
				}
			}
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			services.add(controller);
		} catch (ClassNotFoundException | RuntimeException e) {
			System.out.println("[host] service not started: " + intent + " " + e);
		}
	}

	/** Hands the finished activity's result to the one that started it for a result. */
	private void deliverResult(Activity finished, ActivityController<? extends Activity> caller) {
		try {
			shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started with startActivity: nothing to hand back
		}
	}

	public Activity current() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	// ---- what the user does -------------------------------------------------------------------

	/** Taps the visible view (or list row) that shows the text. */
	public void tap(String text) {
		View view = find(root(), text);
		if (view == null) {
			throw new IllegalStateException("nothing visible shows \"" + text + "\"\n" + screen());
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				settle();
				return;
			}
		}
		view.performClick();
		settle();
	}

	public void back() {
		current().onBackPressed();
		settle();
	}

	/**
	 * Signs in on the sign-in page that the app opened in its WebView: fetches the page, sends the
	 * form with the user number, keeps the cookie, and tells the app's clients what the WebView
	 * would. The page is the WebView's of the activity's window that shows the sign-in address (the
	 * shelf's banner is another), under the app's "connecting" dialog if one shows (the store's
	 * own sign-in page, which this one stands for, ends that dialog when it loads).
	 */
	public void signIn(String userNo) throws IOException {
		WebView webView = null;
		List<WebView> views = new ArrayList<WebView>();
		webViews(current().getWindow().getDecorView(), views);
		for (WebView view : views) {
			webView = shownPages.get(view) != null && shownPages.get(view).contains("api/user/login") ? view : webView;
		}
		if (webView == null) {
			throw new IllegalStateException("no sign-in page is open\n" + screen());
		}
		String loginUrl = shownPages.get(webView);
		String endUrl = loginUrl.substring(0, loginUrl.indexOf("api/")) + "api/user/loginresult";
		String page = fetch(endUrl, "user_no=" + URLEncoder.encode(userNo, "UTF-8"));
		shownPages.put(webView, endUrl);
		pageHtml.put(webView, page);
		handled.put(webView, endUrl);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, endUrl, null);
		client.onPageFinished(webView, endUrl);
		settle();
	}

	private String fetch(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		String setCookie = connection.getHeaderField("Set-Cookie");
		try (InputStream in = connection.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (setCookie != null) {
				CookieManager.getInstance().setCookie(cookieOrigin, setCookie.split(";")[0]);
			}
			return body;
		}
	}

	// ---- what the user sees -------------------------------------------------------------------

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/** The texts of the visible views, one a line, the dialog on top if one is showing. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = current();
		out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append('\n');
		if (activity != null) {
			texts(activity.getWindow().getDecorView(), out);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("== dialog\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the window (and a showing dialog over it) into a PNG. */
	public void savePng(File file) throws IOException {
		View decor = current().getWindow().getDecorView();
		int width = Math.max(1, decor.getWidth());
		int height = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getWindow().getDecorView().draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static WebView findWebView(View view) {
		List<WebView> found = new ArrayList<WebView>();
		webViews(view, found);
		return found.isEmpty() ? null : found.get(0);
	}
}
