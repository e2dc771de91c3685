package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android host (the launcher, the activity manager, the window manager and the
 * WebView's network side) under Robolectric: it starts each activity and service that the app asks
 * for and keeps the back stack a device keeps for the intent flags and finish() calls, binds the
 * services it binds, lets time pass on the main looper's clock while the app waits, gives the top
 * window the focus and each SurfaceView its surface, and shows what a user would see (the texts of
 * the visible windows, the text of a WebView's page, and a PNG of the screen). A WebView loads
 * nothing under Robolectric, so the host fetches the page (or reads the asset) and calls the app's
 * WebViewClient / WebChromeClient as the WebView would.
 * It does nothing the user would do, except what a test or the start asks of it: tap a text, touch,
 * swipe, press a key, go back, sign in with a user number. Touches and keys go the way Android
 * delivers them: through the top window's input stages, into touch mode and out of it.
 */
public class Host {

	/** How long at most the app's delayed work may take to come due in one step (looper clock). */
	private static final long STEP_WAIT_MS = 5000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Task> activities = new ArrayList<Task>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final Map<Intent, Activity> callers = Collections.synchronizedMap(new IdentityHashMap<Intent, Activity>());
	private final Map<SurfaceView, Boolean> surfaceViews = new WeakHashMap<SurfaceView, Boolean>();
	private final String cookieOrigin;
	private ViewRootImpl focused;
	private boolean closed;
	private int startIds = 1;
	/** What the app asked another app for (a browser for a web page): no activity here takes it. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** An activity in the back stack, with who started it for which result. */
	private static final class Task {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;
		boolean stopped;
		/** Results for this activity that wait until it comes back to the top, as on a device. */
		final List<Runnable> results = new ArrayList<Runnable>();

		Task(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	public Host(String cookieOrigin) {
		this.cookieOrigin = cookieOrigin;
		// The window manager places a window that wraps its content by its gravity, as a device does.
		System.setProperty("robolectric.windowManager.useRequestedSize", "true");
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
				callers.put(intent, current());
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
		start(intent, -1, null);
		settle();
		return current();
	}

	/**
	 * Lets the app do what it does until it is quiet: runs the main looper, starts what the app asks
	 * for meanwhile, and lets the looper's clock move on to the app's delayed work (as time passes
	 * on a device while the user waits), at most STEP_WAIT_MS in one step.
	 */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long waitUntil = SystemClock.uptimeMillis() + STEP_WAIT_MS;
		long quiet = 0;
		long checked = System.currentTimeMillis();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			boolean busy = !looper.isIdle();
			looper.idle();
			busy |= startRequested();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				startService(next);
				busy = true;
			}
			busy |= loadPages();
			busy |= closeFinished();
			busy |= windows();
			boolean working = appThreadsWorking(false);
			if (!busy && !working) {
				long due = looper.getNextScheduledTaskTime().toMillis();
				if (due > 0 && due <= waitUntil) {
					looper.idleFor(Math.max(0, due - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
					busy = true;
				}
			}
			// quiet time is what the host saw pass between checks: a pause of the whole JVM (a GC) in
			// the middle of a store call doesn't count, as the call is still on its way
			long now = System.currentTimeMillis();
			quiet = busy || working ? 0 : quiet + Math.min(now - checked, 100);
			checked = now;
			if (quiet > 600 && (quiet > 1500 || !appThreadsWorking(true))) {
				// the app is quiet (a while longer when one of its threads pauses)
				return;
			}
			if (!busy) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * The user waits and does nothing for the given time: the app runs while it passes on the
	 * looper's clock (delayed work that comes due meanwhile runs).
	 */
	public void idle(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		settle();
		while (SystemClock.uptimeMillis() < end) {
			long due = looper.getNextScheduledTaskTime().toMillis();
			long next = due > 0 && due < end ? due : end;
			looper.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
			settle();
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

	private static final Map<String, Boolean> drawingLoops = new java.util.HashMap<String, Boolean>();

	/**
	 * Work the user waits for on the app's own threads (store calls, decoding, rendering pages, the
	 * database, the stub server's answers): a thread running the app's code, not one waiting for
	 * input, nor a SurfaceView's drawing loop (which draws all the time, as the display refreshes).
	 * With sleeping true, a thread of the app that sleeps (a pause it takes, or a loop polling for
	 * input) counts too.
	 */
	private static boolean appThreadsWorking(boolean sleeping) {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = entry.getKey().getState();
			StackTraceElement[] stack = entry.getValue();
			boolean asleep = sleeping && state == Thread.State.TIMED_WAITING && stack.length > 0
					&& stack[0].getMethodName().equals("sleep") && stack[0].getClassName().equals("java.lang.Thread");
			if (entry.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED && !asleep)
					|| stack.length == 0 || waitsForInput(stack[0])) {
				continue;
			}
			boolean app = false;
			boolean drawing = false;
			for (StackTraceElement frame : stack) {
				String name = frame.getClassName();
				app |= name.startsWith("jp.co.") || name.startsWith("stubserver.");
				drawing |= frame.getMethodName().equals("run") && drawingLoop(name);
			}
			if (app && !drawing) {
				return true;
			}
		}
		return false;
	}

	/** A call of the app to a server that waits for the answer (the server is still up and answers). */
	private static boolean appCallsWaiting() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = entry.getValue();
			if (entry.getKey().getState() == Thread.State.RUNNABLE && stack.length > 0 && waitsForInput(stack[0])) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().startsWith("jp.co.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean waitsForInput(StackTraceElement top) {
		String name = top.getClassName();
		return top.isNativeMethod() && (name.startsWith("java.net.") || name.startsWith("sun.nio.") || name.startsWith("sun.net.")
				|| name.startsWith("java.io."));
	}

	private static boolean drawingLoop(String className) {
		synchronized (drawingLoops) {
			Boolean loop = drawingLoops.get(className);
			if (loop == null) {
				try {
					loop = SurfaceView.class.isAssignableFrom(Class.forName(className, false, Host.class.getClassLoader()));
				} catch (ClassNotFoundException | LinkageError e) {
					loop = false;
				}
				drawingLoops.put(className, loop);
			}
			return loop;
		}
	}

	// ---- the activity manager ------------------------------------------------------------------

	private boolean startRequested() {
		if (closed) {
			return false; // an activity of a closed run asked: the next run's host starts what its own activities ask for
		}
		List<ShadowActivity.IntentForResult> requested = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			requested.add(0, next);
			shadowOf(app).getNextStartedActivity();
		}
		for (ShadowActivity.IntentForResult request : requested) {
			Activity caller = callers.remove(request.intent);
			start(request.intent, request.requestCode, caller == null ? current() : caller);
		}
		return !requested.isEmpty();
	}

	/**
	 * Starts the activity the intent names, as the activity manager does: with
	 * FLAG_ACTIVITY_CLEAR_TOP the activities above an instance of it finish (and it too, unless
	 * FLAG_ACTIVITY_SINGLE_TOP or its manifest's launchMode singleTop hands it the intent), with
	 * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK all of them finish; a result
	 * asked for across FLAG_ACTIVITY_NEW_TASK comes back cancelled at once. The one below pauses, the new one comes up, then the one below
	 * stops and the cleared ones are destroyed.
	 */
	private void start(Intent intent, int requestCode, Activity caller) {
		Class<? extends Activity> target = activityClass(intent);
		if (target == null) {
			System.out.println("[host] no activity for " + intent);
			outside.add(intent);
			return;
		}
		if (requestCode >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			result(caller, requestCode, Activity.RESULT_CANCELED, null);
			requestCode = -1;
		}
		List<Task> cleared = new ArrayList<Task>();
		if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
			cleared.addAll(activities);
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = activities.size() - 1; i >= 0; i--) {
				Task task = activities.get(i);
				if (task.activity().getClass() == target && !task.activity().isFinishing()) {
					cleared.addAll(activities.subList(i + 1, activities.size()));
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(target) == ActivityInfo.LAUNCH_SINGLE_TOP) {
						finishAll(cleared);
						if (task.stopped) {
							task.controller.restart();
							task.stopped = false;
						}
						task.controller.newIntent(intent).resume();
						return;
					}
					cleared.add(task);
					break;
				}
			}
		}
		Task below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		for (Task task : cleared) {
			task.activity().finish();
		}
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		Task started = new Task(Robolectric.buildActivity(target, intent), caller, requestCode);
		activities.add(started);
		started.controller.setup();
		// a start that the app asked for while this one came up may have closed the one below, or
		// brought it back on top
		if (below != null && !below.stopped && !cleared.contains(below) && activities.contains(below) && current() != below.activity()) {
			below.controller.stop();
			below.stopped = true;
		}
		finishAll(cleared);
	}

	/** Destroys the activities that were cleared off the stack, top first. */
	private void finishAll(List<Task> cleared) {
		for (int i = cleared.size() - 1; i >= 0; i--) {
			Task task = cleared.get(i);
			if (!activities.remove(task)) {
				continue; // closed already by a start that the app asked for meanwhile
			}
			task.activity().finish();
			if (!task.stopped) {
				task.controller.pause().stop();
			}
			task.controller.destroy();
		}
	}

	/**
	 * Takes the activities that called finish() off the stack. A result waits until the activity
	 * that asked for it is on top: when the top one goes, the one under it comes back with the
	 * results that wait for it before the finished one is destroyed.
	 */
	private boolean closeFinished() {
		boolean closed = false;
		for (int i = activities.size() - 1; i >= 0; i--) {
			Task task = activities.get(i);
			if (!task.activity().isFinishing()) {
				continue;
			}
			closed = true;
			activities.remove(i);
			if (task.requestCode >= 0) {
				ShadowActivity finished = shadowOf(task.activity());
				int resultCode = finished.getResultCode();
				Intent data = finished.getResultIntent();
				for (Task caller : activities) {
					if (caller.activity() == task.caller) {
						caller.results.add(() -> result(task.caller, task.requestCode, resultCode, data));
					}
				}
			}
			if (i == activities.size() && !task.stopped) {
				task.controller.pause();
				Task below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
				if (below != null && below.stopped) {
					below.controller.restart();
					below.stopped = false;
				}
				if (below != null) {
					results(below);
					below.controller.resume();
				}
			} else if (!task.stopped) {
				task.controller.pause();
			}
			if (!task.stopped) {
				task.controller.stop();
			}
			task.controller.destroy();
		}
		Task top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		return (top != null && !top.stopped && results(top)) || closed;
	}

	/** Hands the activity the results that wait for it, in the order they came. */
	private boolean results(Task task) {
		List<Runnable> waiting = new ArrayList<Runnable>(task.results);
		task.results.clear();
		waiting.forEach(Runnable::run);
		return !waiting.isEmpty();
	}

	/** Hands a result to the activity that asked for it, as onActivityResult. */
	private void result(Activity caller, int requestCode, int resultCode, Intent data) {
		if (caller == null || caller.isDestroyed()) {
			return;
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, caller, "dispatchActivityResult",
				ReflectionHelpers.ClassParameter.from(String.class, null),
				ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data),
				ReflectionHelpers.ClassParameter.from(String.class, "host"));
	}

	private int launchMode(Class<? extends Activity> target) {
		try {
			return app.getPackageManager().getActivityInfo(new ComponentName(app, target), 0).launchMode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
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

	/**
	 * The end of the app's process (the end of a start or a test): its activities are finished and
	 * destroyed, top first, its services stopped, and the work on its threads let end, so nothing of
	 * it runs on.
	 */
	public void close() {
		closed = true;
		for (int i = activities.size() - 1; i >= 0; i--) {
			Task task = activities.get(i);
			try {
				task.activity().finish();
				if (!task.stopped) {
					task.controller.pause().stop();
				}
				task.controller.destroy();
			} catch (RuntimeException e) {
				System.out.println("[host] " + task.activity().getClass().getSimpleName() + " did not close: " + e);
			}
		}
		activities.clear();
		for (ServiceController<? extends Service> service : services) {
			try {
				service.destroy();
			} catch (RuntimeException e) {
				System.out.println("[host] " + service.get().getClass().getSimpleName() + " did not stop: " + e);
			}
		}
		services.clear();
		// what the app's own threads were doing (the shelf's sync, a download, a call still waiting
		// for the server's answer) ends with the process too: the app's task threads and their queues
		// outlive the test here (they are no loopers, which Robolectric empties), and a task of this
		// run would write into the next run's store
		long quiet = 0;
		long checked = System.currentTimeMillis();
		long end = checked + 20000;
		while (quiet <= 600 && System.currentTimeMillis() < end) {
			boolean working = appThreadsWorking(false) || appCallsWaiting();
			long now = System.currentTimeMillis();
			quiet = working ? 0 : quiet + Math.min(now - checked, 100);
			checked = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public Activity current() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).activity();
	}

	// ---- the window manager --------------------------------------------------------------------

	/**
	 * The windows of the current activity as the window manager stacks them, bottom first: its own,
	 * then its dialogs (windows with its token), then the popups and panels over those.
	 */
	private List<View> windowsShown() {
		List<View> shown = new ArrayList<View>();
		Activity activity = current();
		View decor = activity == null || activity.getWindow() == null ? null : activity.getWindow().peekDecorView();
		if (decor == null || !decor.isAttachedToWindow() || decor.getVisibility() != View.VISIBLE) {
			return shown;
		}
		shown.add(decor);
		Object global = android.view.WindowManagerGlobal.getInstance();
		List<View> views = new ArrayList<View>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
		List<WindowManager.LayoutParams> params = new ArrayList<WindowManager.LayoutParams>(
				ReflectionHelpers.<List<WindowManager.LayoutParams>>getField(global, "mParams"));
		IBinder token = activity.getWindow().getAttributes().token;
		for (boolean sub : new boolean[] {false, true}) {
			for (int i = 0; i < views.size() && i < params.size(); i++) {
				View view = views.get(i);
				WindowManager.LayoutParams param = params.get(i);
				boolean subWindow = param.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
						&& param.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
				boolean ours = sub ? subWindow && param.token != null && tokenOf(shown, param.token)
						: !subWindow && param.token != null && param.token == token;
				if (ours && view != decor && !shown.contains(view) && view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
					shown.add(view);
				}
			}
		}
		return shown;
	}

	private static boolean tokenOf(List<View> windows, IBinder token) {
		for (View window : windows) {
			if (window.getWindowToken() == token) {
				return true;
			}
		}
		return false;
	}

	private View topWindow() {
		List<View> shown = windowsShown();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	/**
	 * Gives the top window the input focus and each SurfaceView on the screen its surface, and
	 * draws the windows that changed, as the display's next frame does (views that wait for onDraw
	 * go on then).
	 */
	private boolean windows() {
		boolean changed = false;
		View top = topWindow();
		ViewRootImpl root = top == null ? null : top.getViewRootImpl();
		if (root != focused) {
			if (focused != null && focused.getView() != null) {
				focused.windowFocusChanged(false);
			}
			focused = root;
			if (root != null) {
				root.windowFocusChanged(true);
			}
			shadowOf(Looper.getMainLooper()).idle();
			changed = true;
		}
		List<SurfaceView> showing = new ArrayList<SurfaceView>();
		for (View window : windowsShown()) {
			collect(window, SurfaceView.class, showing);
		}
		for (SurfaceView view : showing) {
			surfaceViews.put(view, Boolean.TRUE);
		}
		for (SurfaceView view : new ArrayList<SurfaceView>(surfaceViews.keySet())) {
			ShadowWindowSurfaceView.WindowSurface surface = ((ShadowWindowSurfaceView) Shadow.extract(view)).surface();
			changed |= surface.update(showing.contains(view) && view.isShown(), view.getWidth(), view.getHeight());
		}
		for (View window : windowsShown()) {
			endedDisappearing(window);
			if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
				window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
		return changed;
	}

	/**
	 * A removed view that stays drawn while its exit animation runs goes once that animation has
	 * ended, as a device's drawing pass lets it go (here the animation is run and ended off the
	 * drawing pass, which left it drawn for ever).
	 */
	private static void endedDisappearing(View view) {
		if (!(view instanceof ViewGroup)) {
			return;
		}
		List<View> disappearing = ReflectionHelpers.getField(view, "mDisappearingChildren");
		List<View> transitioning = ReflectionHelpers.getField(view, "mTransitioningViews");
		for (View child : disappearing == null ? new ArrayList<View>() : new ArrayList<View>(disappearing)) {
			if (child.getAnimation() == null && (transitioning == null || !transitioning.contains(child))) {
				ReflectionHelpers.callInstanceMethod(ViewGroup.class, view, "finishAnimatingView",
						ReflectionHelpers.ClassParameter.from(View.class, child),
						ReflectionHelpers.ClassParameter.from(android.view.animation.Animation.class, null));
			}
		}
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			endedDisappearing(((ViewGroup) view).getChildAt(i));
		}
	}

	static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	private static int[] onScreen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at;
	}

	// ---- what the user does -------------------------------------------------------------------

	/**
	 * Taps the view (or list row) that shows the text in the top window, at its centre, as a finger
	 * does: where two show it, the one that takes a tap and lies on top. A list row or a view below
	 * the screen is first scrolled into view, as a user scrolls.
	 */
	public void tap(String text) {
		View window = topWindow();
		View view = window == null ? null : visible(window, text);
		if (view == null && window != null) {
			view = scrollTo(window, text);
		}
		if (view == null) {
			throw new IllegalStateException("nothing visible shows \"" + text + "\"\n" + screen());
		}
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		int[] origin = onScreen(window);
		touch(origin[0] + shown.centerX(), origin[1] + shown.centerY());
	}

	/** Taps the view where it lies on the screen, at its centre (what lies on top there takes it). */
	public void tap(View view) {
		Rect shown = new Rect();
		if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
			throw new IllegalStateException("not on the screen: " + view + "\n" + screen());
		}
		int[] origin = onScreen(view.getRootView());
		touch(origin[0] + shown.centerX(), origin[1] + shown.centerY());
	}

	/** A tap at a point of the screen. */
	public void touch(int x, int y) {
		long down = SystemClock.uptimeMillis();
		View window = topWindow();
		if (window == null) {
			throw new IllegalStateException("no window shows\n" + screen());
		}
		pointer(window, down, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		pointer(window, down, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/** Two taps at a point in quick succession. */
	public void doubleTouch(int x, int y) {
		View window = topWindow();
		for (int i = 0; i < 2; i++) {
			long down = SystemClock.uptimeMillis();
			pointer(window, down, MotionEvent.ACTION_DOWN, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			pointer(window, down, MotionEvent.ACTION_UP, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		settle();
	}

	/** A flick from one point of the screen to another (a finger moving over 80 ms). */
	public void swipe(int x1, int y1, int x2, int y2) {
		drag(topWindow(), x1, y1, x2, y2, 5, 16, 0);
		settle();
	}

	/**
	 * A finger put down, moved in steps of the given time and, after holding still for the given
	 * time, lifted (a slow drag with a pause ends without a fling).
	 */
	private void drag(View window, int x1, int y1, int x2, int y2, int steps, long stepMs, long holdMs) {
		long down = SystemClock.uptimeMillis();
		pointer(window, down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
			pointer(window, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		if (holdMs > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(holdMs, TimeUnit.MILLISECONDS);
			pointer(window, down, MotionEvent.ACTION_MOVE, x2, y2);
		}
		pointer(window, down, MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * Two fingers: put down at the first points, moved to the second ones in four steps, lifted
	 * (xy: x1, y1, x2, y2 of the first finger, then of the second).
	 */
	public void pinch(int... xy) {
		View window = topWindow();
		int[] origin = onScreen(window);
		long down = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		inject(window, pointers(down, MotionEvent.ACTION_DOWN, origin, xy[0], xy[1]));
		inject(window, pointers(down, MotionEvent.ACTION_POINTER_DOWN | second, origin, xy[0], xy[1], xy[4], xy[5]));
		for (int i = 1; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			inject(window, pointers(down, MotionEvent.ACTION_MOVE, origin, xy[0] + (xy[2] - xy[0]) * i / 4, xy[1] + (xy[3] - xy[1]) * i / 4,
					xy[4] + (xy[6] - xy[4]) * i / 4, xy[5] + (xy[7] - xy[5]) * i / 4));
		}
		inject(window, pointers(down, MotionEvent.ACTION_POINTER_UP | second, origin, xy[2], xy[3], xy[6], xy[7]));
		inject(window, pointers(down, MotionEvent.ACTION_UP, origin, xy[2], xy[3]));
		settle();
	}

	public static MotionEvent pointers(long down, int action, int[] origin, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2] - origin[0];
			coords[i].y = xy[i * 2 + 1] - origin[1];
			coords[i].pressure = 1.0f;
			coords[i].size = 0.1f;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1.0f, 1.0f,
				0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One touch event at a point of the screen, to the window (which lies at its place on the screen). */
	private void pointer(View window, long down, int action, int x, int y) {
		inject(window, pointers(down, action, onScreen(window), x, y));
	}

	/** Hands an input event to the window's input stages, as the input dispatcher does. */
	private static void inject(View window, InputEvent event) {
		ViewRootImpl root = window.getViewRootImpl();
		if (root == null) {
			return;
		}
		root.dispatchInputEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A key pressed and released (NAME as in KeyEvent.KEYCODE_NAME: MENU, BACK, DPAD_DOWN, ENTER),
	 * to the focused top window. A navigation or typing key takes the window out of touch mode; a
	 * navigation key that only gave a view the focus goes no further, as on a device.
	 */
	public void key(String name) {
		int code = ReflectionHelpers.getStaticField(KeyEvent.class, "KEYCODE_" + name);
		windows();
		View window = topWindow();
		if (window == null) {
			throw new IllegalStateException("no window shows\n" + screen());
		}
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0,
					KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
			ViewRootImpl root = window.getViewRootImpl();
			if (root != null) {
				root.dispatchKeyFromIme(event);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		settle();
	}

	/**
	 * The user turns the device (portrait to landscape and back): the screen swaps its sides, and
	 * the top activity takes the new configuration, made again unless its manifest says it takes it.
	 */
	public void turn() {
		boolean land = app.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		Task top = activities.get(activities.size() - 1);
		top.controller.configurationChange();
		if (top.activity().getWindow().getDecorView().getWindowToken() == null) {
			top.controller.visible();
		}
		settle();
	}

	/** The back key: to a showing dialog first, else to the activity. */
	public void back() {
		key("BACK");
	}

	/**
	 * The view showing the text in the window that a user sees and would tap: the first of those
	 * that lie on top and take a tap (themselves, or their button or list row), else the first
	 * that lies on top; none if each lies under another view or off the screen.
	 */
	private static View visible(View window, String text) {
		List<View> found = new ArrayList<View>();
		find(window, text, found);
		View best = null;
		for (View view : found) {
			if (!covered(window, view) && (best == null || (takesTap(view) && !takesTap(best)))) {
				best = view;
			}
		}
		return best;
	}

	private static boolean takesTap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.getParent() instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	private static void find(View view, String text, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			Rect shown = new Rect();
			if (view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty()) {
				found.add(view);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), text, found);
			}
		}
	}

	/** Whether something drawn after the view (not its own row or children) hides its centre. */
	private static boolean covered(View window, View view) {
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		View[] top = new View[1];
		paintedAt(window, shown.centerX(), shown.centerY(), top);
		for (View v = top[0]; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == view) {
				return false;
			}
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == top[0]) {
				return false;
			}
		}
		return true;
	}

	/** The last drawn view that paints something (or takes touches) at the point of the window. */
	private static void paintedAt(View view, int x, int y, View[] top) {
		Rect shown = new Rect();
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
			return;
		}
		boolean paints = view.isClickable()
				|| (view.getBackground() != null && view.getBackground().getOpacity() != PixelFormat.TRANSPARENT)
				|| (view instanceof TextView && ((TextView) view).getText().length() > 0)
				|| (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
		if (paints) {
			top[0] = view;
		}
		if (view instanceof ViewGroup) {
			// children draw in the order of their elevation (Z), then of the group
			List<View> children = new ArrayList<View>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				children.add(((ViewGroup) view).getChildAt(i));
			}
			children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
			for (View child : children) {
				paintedAt(child, x, y, top);
			}
		}
	}

	/**
	 * Scrolls each list or scroll view of the window that can scroll, by slow drags as a finger
	 * does, down and then up, until the text shows; null if it never does.
	 */
	private View scrollTo(View window, String text) {
		List<View> lists = new ArrayList<View>();
		collect(window, View.class, lists);
		for (View list : lists) {
			if (!(list instanceof AbsListView || list instanceof ScrollView) || !list.isShown()) {
				continue;
			}
			for (int direction : new int[] {1, -1}) {
				for (int i = 0; i < 40 && list.canScrollVertically(direction); i++) {
					Rect shown = new Rect();
					if (!list.getGlobalVisibleRect(shown) || shown.height() < 8) {
						break;
					}
					int[] origin = onScreen(window);
					int x = origin[0] + shown.centerX();
					int from = origin[1] + shown.top + shown.height() * (direction > 0 ? 3 : 1) / 4;
					int to = origin[1] + shown.top + shown.height() * (direction > 0 ? 1 : 3) / 4;
					drag(window, x, from, x, to, 10, 30, 100);
					settle();
					window = topWindow();
					View view = visible(window, text);
					if (view != null) {
						return view;
					}
				}
			}
		}
		return null;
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
		collect(current().getWindow().getDecorView(), WebView.class, views);
		for (WebView view : views) {
			webView = pageHtml.get(view) != null && pageHtml.get(view).contains("name=\"user_no\" value=\"\"") ? view : webView;
		}
		if (webView == null) {
			throw new IllegalStateException("no sign-in page is open\n" + screen());
		}
		java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(pageHtml.get(webView));
		String endUrl = action.find() ? action.group(1) : shownPages.get(webView);
		String page = fetch(endUrl, "user_no=" + URLEncoder.encode(userNo, "UTF-8"));
		// the page that the form's answer ends on (the form again when it refuses the number)
		endUrl = fetchedUrl;
		shownPages.put(webView, endUrl);
		showPage(webView, page);
		// what the app loads next on the page is a new load, even when it is the same javascript call
		ReflectionHelpers.setField(shadowOf(webView), "lastUrl", null);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, endUrl, null);
		client.onPageFinished(webView, endUrl);
		settle();
	}

	// ---- the WebView's network side -------------------------------------------------------------

	private final Map<WebView, String> shownPages = new WeakHashMap<WebView, String>();
	private final Map<WebView, String> pageHtml = new WeakHashMap<WebView, String>();
	private final Map<WebView, String> handled = new WeakHashMap<WebView, String>();
	private final Map<WebView, Object> dataLoaded = new WeakHashMap<WebView, Object>();

	/**
	 * Does for each WebView what it would do with what it was last asked to load: fetches an http
	 * page (or reads an asset or file) and tells its client that it loaded, or answers a javascript
	 * alert with the page's HTML; HTML handed over as data is the page.
	 */
	private boolean loadPages() {
		if (current() == null) {
			return false;
		}
		boolean loaded = false;
		List<WebView> views = new ArrayList<WebView>();
		for (View window : windowsShown()) {
			collect(window, WebView.class, views);
		}
		for (WebView view : views) {
			ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
			if (data != null && dataLoaded.get(view) != data) {
				dataLoaded.put(view, data);
				showPage(view, data.data);
			}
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
			if (data != null && url.equals(data.baseUrl)) {
				continue;
			}
			try {
				showPage(view, read(url));
				url = url.startsWith("http") ? fetchedUrl : url;
			} catch (IOException e) {
				showPage(view, null);
				System.out.println("[host] page not loaded: " + url + " " + e);
			}
			shownPages.put(view, url);
			WebViewClient client = shadowOf(view).getWebViewClient();
			if (client != null) {
				client.onPageStarted(view, url, null);
				client.onPageFinished(view, url);
			}
		}
		return loaded;
	}

	/** The page that the WebView shows (null for none): its HTML, and its text as what it lays out. */
	private void showPage(WebView view, String html) {
		pageHtml.put(view, html);
		((ShadowPageWebView) Shadow.extract(view)).setPageText(pageText(view));
	}

	private String pageText(WebView view) {
		if (pageHtml.get(view) == null) {
			return "";
		}
		String html = pageHtml.get(view).replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", "");
		return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replaceAll("[\\s\\uFFFC]*\\n[\\s\\uFFFC]*", "\n").trim();
	}

	private String read(String url) throws IOException {
		if (url.startsWith("http")) {
			return fetch(url, null);
		}
		String asset = "file:///android_asset/";
		try (InputStream in = url.startsWith(asset) ? app.getAssets().open(url.substring(asset.length()).split("[?#]")[0])
				: new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The address that the last fetch ended on, after the redirects it followed. */
	private String fetchedUrl;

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
			fetchedUrl = connection.getURL().toString();
			return body;
		}
	}

	// ---- what the user sees -------------------------------------------------------------------

	/**
	 * The texts of the visible views, one a line, window by window from the bottom: the activity's,
	 * then each dialog or popup over it; a WebView shows the text of the page it loaded.
	 */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = current();
		out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append('\n');
		List<View> windows = windowsShown();
		for (int i = 0; i < windows.size(); i++) {
			if (i > 0) {
				Window.Callback owner = windowOwner(windows.get(i));
				out.append(owner instanceof Dialog ? "== dialog\n" : "== popup\n");
			}
			texts(windows.get(i), out);
		}
		return out.toString();
	}

	private static Window.Callback windowOwner(View window) {
		try {
			Window phoneWindow = ReflectionHelpers.getField(window, "mWindow");
			return phoneWindow == null ? null : phoneWindow.getCallback();
		} catch (RuntimeException notADecor) {
			return null;
		}
	}

	private void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof WebView) {
			String text = pageText((WebView) view);
			if (!text.isEmpty()) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * Draws the screen into a PNG: the activity's window, and each dialog or popup where it sits on
	 * the screen (with the dimming behind a dialog); a SurfaceView shows the last frame the app
	 * posted on its surface.
	 */
	public void savePng(File file) throws IOException {
		android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
		View decor = current() == null ? null : current().getWindow().getDecorView();
		int width = decor == null ? display.widthPixels : Math.max(1, decor.getWidth());
		int height = decor == null ? display.heightPixels : Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windowsShown()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if (window != decor && params != null && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
			}
			int[] at = onScreen(window);
			canvas.save();
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
