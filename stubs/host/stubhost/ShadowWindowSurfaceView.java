package stubhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (Robolectric shadow): a SurfaceView's surface as the window system gives it.
 * Robolectric's own holder has no surface and its lockCanvas returns null. Here the host
 * (Host.settle) creates the surface at the view's laid-out size and calls surfaceCreated /
 * surfaceChanged, or surfaceDestroyed when the view leaves the screen; lockCanvas gives a canvas on
 * the surface's buffer (holding the last frame, as a surface does), unlockCanvasAndPost shows it
 * (paced to the display's refresh on a drawing thread), and the window's drawing (the PNG) shows
 * the last posted frame where the view sits. Listed under shadows= in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final WindowSurface holder = new WindowSurface();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** The window shows the surface's last frame under what the view draws over it. */
	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		holder.drawFrame(canvas);
		reflector(SurfaceViewReflector.class, view).dispatchDraw(canvas);
	}

	public WindowSurface surface() {
		return holder;
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void dispatchDraw(Canvas canvas);
	}

	/**
	 * The surface and its holder: two buffers, the one shown and the one drawn, and one drawer at a
	 * time (lockCanvas waits for the one before to post; one that never posts holds it for 2 s).
	 */
	public static final class WindowSurface extends FakeSurfaceHolder {
		private final ReentrantLock drawing = new ReentrantLock();
		private final Surface surface = new ValidSurface(this);
		private Bitmap shown;
		private Bitmap drawn;
		private long posted;

		/**
		 * The window system's part: gives the surface at the view's size (created, then changed),
		 * or takes it away when the view no longer shows. True when it did either.
		 */
		boolean update(boolean showing, int width, int height) {
			if (!showing || width <= 0 || height <= 0) {
				if (!valid()) {
					return false;
				}
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getCallbacks())) {
					callback.surfaceDestroyed(this);
				}
				synchronized (this) {
					shown = drawn = null;
				}
				return true;
			}
			boolean created;
			synchronized (this) {
				if (shown != null && shown.getWidth() == width && shown.getHeight() == height) {
					return false;
				}
				created = shown == null;
				shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getCallbacks())) {
				if (created) {
					callback.surfaceCreated(this);
				}
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
			return true;
		}

		synchronized boolean valid() {
			return shown != null;
		}

		synchronized void drawFrame(Canvas canvas) {
			if (shown != null) {
				canvas.drawBitmap(shown, 0, 0, null);
			}
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			try {
				if (!drawing.tryLock(2, TimeUnit.SECONDS)) {
					return null;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
			synchronized (this) {
				if (drawn == null) {
					drawing.unlock();
					return null;
				}
				try {
					Canvas canvas;
					if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
						// the buffer keeps the last frame, as a surface's does
						canvas = new Canvas(drawn);
						canvas.drawBitmap(shown, 0, 0, null);
					} else {
						// legacy graphics keep no pixels, only a record of what was drawn: one frame's
						drawn = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
						canvas = new Canvas(drawn);
					}
					if (dirty != null) {
						canvas.clipRect(dirty);
					}
					return canvas;
				} catch (RuntimeException e) {
					drawing.unlock();
					throw e;
				}
			}
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			long wait;
			synchronized (this) {
				if (shown != null) {
					Bitmap frame = drawn;
					drawn = shown;
					shown = frame;
				}
				wait = posted + 16 - System.currentTimeMillis();
				posted = System.currentTimeMillis();
			}
			if (drawing.isHeldByCurrentThread()) {
				drawing.unlock();
			}
			// a drawing thread gets its next buffer once the display has shown this one
			if (wait > 0 && Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public synchronized Rect getSurfaceFrame() {
			return shown == null ? new Rect() : new Rect(0, 0, shown.getWidth(), shown.getHeight());
		}
	}

	/** The surface object that the holder hands out: valid while the window gives it. */
	private static final class ValidSurface extends Surface {
		private final WindowSurface holder;

		ValidSurface(WindowSurface holder) {
			this.holder = holder;
		}

		@Override
		public boolean isValid() {
			return holder.valid();
		}
	}
}
