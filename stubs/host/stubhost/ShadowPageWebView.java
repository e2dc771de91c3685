package stubhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.OverScroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (Robolectric shadow): a WebView that takes its place on the screen, with a page as
 * tall as its text. Robolectric's WebView measures itself 0 x 0 and its page has no height, so it
 * never scrolls. Here it measures as a view does (wrapping its page's text where its height
 * wraps), the text of the page that the host loaded (Host.loadPages) is laid out at its width in
 * the WebView's default font size, the scroll range, offset and extent are those of that text, and
 * a finger drags the page and a flick flings it, as a WebView does. Listed under shadows= in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

	@RealObject
	private WebView view;
	private CharSequence text = "";
	private VelocityTracker velocity;
	private float lastY;

	void setPageText(CharSequence text) {
		this.text = text;
		view.requestLayout();
	}

	/** As wide as it may be; as high as it may be, or as its page's text where it wraps it. */
	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = View.getDefaultSize(0, widthSpec);
		int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightSpec)
				: View.resolveSize(textHeight(width), heightSpec);
		ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
				ReflectionHelpers.ClassParameter.from(int.class, width), ReflectionHelpers.ClassParameter.from(int.class, height));
	}

	/** Takes the place it is laid out at (Robolectric's WebView keeps none). */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	@Implementation
	protected int computeVerticalScrollRange() {
		return Math.max(view.getHeight(), textHeight(view.getWidth()));
	}

	private int textHeight(int viewWidth) {
		int width = viewWidth - view.getPaddingLeft() - view.getPaddingRight();
		if (width <= 0 || text.length() == 0) {
			return 0;
		}
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(16 * view.getResources().getDisplayMetrics().density);
		return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build().getHeight() + view.getPaddingTop() + view.getPaddingBottom();
	}

	@Implementation
	protected int computeVerticalScrollExtent() {
		return view.getHeight();
	}

	@Implementation
	protected int computeVerticalScrollOffset() {
		return view.getScrollY();
	}

	/** A finger on the page (WebView.onTouchEvent; ShadowView's own onTouchEvent is another method). */
	@Implementation(methodName = "onTouchEvent")
	protected boolean touch(MotionEvent event) {
		int max = Math.max(0, computeVerticalScrollRange() - view.getHeight());
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			velocity.clear();
			velocity.addMovement(event);
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			view.scrollTo(0, Math.max(0, Math.min(max, view.getScrollY() + Math.round(lastY - event.getY()))));
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			velocity.computeCurrentVelocity(1000);
			OverScroller fling = new OverScroller(view.getContext());
			fling.fling(0, view.getScrollY(), 0, Math.round(-velocity.getYVelocity()), 0, 0, 0, max);
			view.scrollTo(0, fling.getFinalY());
		}
		return true;
	}
}
