/*
 * Keeps one left and one right page-turn arrow image as lazily built shared instances, each with a
 * position and a shown flag. Both getLeftInstance and getRightInstance must have run before update
 * does anything. update then sets visibility from the fade alpha, the alive flags and
 * PageManager's binding and blank settings, and moves each arrow to the current page's arrow
 * coordinates. touched tests a touch against a shown arrow's bitmap rectangle, and clear drops
 * both arrows so the next getter builds new ones.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 矢印画像です。
 *
 */
public class Arrow {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	private static Arrow leftArrow = null;
	private static Arrow rightArrow = null;

	/**
	 * Each constructor overwrites these, so they hold the size of whichever arrow bitmap was built
	 * last.
	 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;

	private float x = 0;
	private float y = 0;

	private boolean isShow;

	Bitmap bitmap = null;
	private static Context context;

	private Arrow(Bitmap bitmap, int side) {
		this.bitmap = bitmap;
		WIDTH = bitmap.getWidth();
		HEIGHT = bitmap.getHeight();
	}

	/**
	 * The bitmap is used only on the first call after start or after clear; later calls return the
	 * existing arrow and ignore the argument. The first non-null context is kept, even across
	 * clear.
	 */
	public static Arrow getRightInstance(Bitmap bitmap, Context context) {
		if(Arrow.context == null) {
			Arrow.context = context;
		}
		if(rightArrow == null) {
			rightArrow = new Arrow(bitmap, RIGHT);
		}
		return rightArrow;
	}

	public static Arrow getLeftInstance(Bitmap bitmap, Context context) {
		if(Arrow.context == null) {
			Arrow.context = context;
		}
		if(leftArrow == null) {
			leftArrow = new Arrow(bitmap, LEFT);
		}
		return leftArrow;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}


	/**
	 * The bounds are exclusive: with x at 100 and a 40-pixel-wide bitmap, a touch at 100 or 140
	 * misses and one at 101 hits.
	 */
	public boolean touched(MotionEvent motionEvent) {
		if(this.isShow()) {
			return (motionEvent.getX() > this.getX() && motionEvent.getX() < this.getX() + bitmap.getWidth() &&
					motionEvent.getY() > this.getY() && motionEvent.getY() < this.getY() + bitmap.getHeight());
		} else {
			return false;
		}
	}


	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}

	public boolean isShow() {
		return this.isShow;
	};

	public void show() {
		this.isShow = true;
	}

	public void hide() {
		this.isShow = false;
	}

	public static synchronized void update(float alpha, boolean isLeftAlive, boolean isRightAlive) {

		if(Arrow.getRightArrow() == null || Arrow.getLeftArrow() == null) {
			DebugLog.warning("BSRM3", "ARROW is NULL");
			return;
		}

		// A fully opaque alpha hides both arrows and skips the move below.
		if(alpha == 1.0f) {
			if(Arrow.getRightArrow() != null)
				Arrow.getRightArrow().hide();
			if(Arrow.getLeftArrow() != null)
				Arrow.getLeftArrow().hide();

		} else {
			if(PageManager.getInstance().isBoundedLeft()) {
				if(isRightAlive) {
					Arrow.getRightArrow().show();
				} else {
					Arrow.getRightArrow().hide();
				}
				if(isLeftAlive) {
					Arrow.getLeftArrow().show();
				} else {
					Arrow.getLeftArrow().hide();
				}
			} else {
				if(isLeftAlive) {
					Arrow.getLeftArrow().show();
				} else {
					Arrow.getLeftArrow().hide();
				}
				if(isRightAlive) {
					Arrow.getRightArrow().show();
				} else {
					Arrow.getRightArrow().hide();
				}

				// This overrides the alive flags: when showBlankNone is false, neither arrow shows
				// on a page that is not bounded left.
				if(!PageManager.getInstance().showBlankNone()) {
					Arrow.getLeftArrow().hide();
					Arrow.getRightArrow().hide();
				}
			}
			Arrow.getRightArrow().move(
					PageManager.getInstance().getCurrent().getRightArrowX(),
					PageManager.getInstance().getCurrent().getRightArrowY()
			);
			Arrow.getLeftArrow().move(
					PageManager.getInstance().getCurrent().getLeftArrowX(),
					PageManager.getInstance().getCurrent().getLeftArrowY()
			);
		}
	}


	public void move(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static synchronized void clear() {
		leftArrow = null;
		rightArrow = null;
	}

	public static synchronized Arrow getLeftArrow() {
		return leftArrow;
	}

	public static synchronized Arrow getRightArrow() {
		return rightArrow;
	}
}
