/*
 * Portrait page-mode page that sizes its image to the display and turns D-pad presses and taps
 * into page turns or shifts between the halves of a double-page spread. Image width and height are
 * derived from each other through the bitmap's aspect ratio, with one axis fixed by the display
 * size times currentScale. Turn direction depends on the binding side: when the view is bound
 * left, "next" calls the view's previous-page methods. Auto-move distances add up display width,
 * gaps to PageManager's neighbouring pages and finger speed.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.Const;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 縦向きのページモード用ページ
 */
public class OrientationPortraitAtPageModePage extends PageModePage {
	// ========================================
	// ****************************************
	// パブリックアクセッサ
	// ****************************************
	// ========================================
	@Override
	public float getImageWidth() {
		return getImageWidth(displayWidth, displayHeight);
	}

	@Override
	public float getImageHeight() {
		return getImageHeight(displayWidth, displayHeight);
	}

	@Override
	public float getImageWidth(int width, int height) {
		float imageWidth;
		// When width is the basis, width is display width times currentScale, doubled for a double
		// page (720 at scale 1 gives 1440). Otherwise it comes from the height through the aspect
		// ratio.
		if (basisOfWidth(width, height)) imageWidth = isDoublePage() ? width * 2 * currentScale : width * currentScale;
		else imageWidth = getImageHeight(width, height) * getBitmapWidth() / getBitmapHeight();

		return imageWidth;
	}

	@Override
	public float getImageHeight(int width, int height) {
		float imageHeight;

		// The two getters call each other, and this ends only because each basisOfWidth branch
		// fixes one axis directly. With width 1440 and a 2000x1400 bitmap, height is
		// 1440*1400/2000 = 1008.
		if (basisOfWidth(width, height)) imageHeight = getImageWidth(width, height) * getBitmapHeight() / getBitmapWidth();
		else imageHeight = height * currentScale;

		return imageHeight;
	}

	@Override
	public float getInitialY(int width, int height)
	{
		// Returns the same value as getInitialYReverse, so the page starts at the same vertical
		// offset whichever direction it is entered from.
		return -getDiffYFromCenter(width, height);
	}

	@Override
	public float getInitialYReverse(int width, int height)
	{
		return -getDiffYFromCenter(width, height);
	}

	// ========================================
	// ****************************************
	// パブリックメソッド
	// ****************************************
	// ========================================
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, BSView view)
	{
		// A tap not consumed by the superclass advances the page. The method returns false either
		// way.
		if ( !super.onSingleTapConfirmed(e, view) )
			goNext(view);

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, BSView view) {
		// Keys handled by the superclass are not processed again. Only ACTION_UP events reach the
		// switch, and keys other than up and down are ignored.
		if( super.onKeyUp(keyCode, event, view) )
			return false;
		if( event.getAction() != KeyEvent.ACTION_UP )
			return false;

		switch( keyCode ) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				DebugLog.verbose( "BSRM3", "Press KEYCODE_DPAD_DOWN" );

				goNext( view );
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				DebugLog.verbose( "BSRM3", "Press KEYCODE_DPAD_UP" );

				goPrev( view );
				break;
		}

		return false;
	}

	// ========================================
	// ****************************************
	// プライベートメソッド
	// ****************************************
	// ========================================
	private void goNext(BSView view)
	{
		// Exact comparison: only the unzoomed scale can shift between halves. Any zoom turns pages
		// by fling.
		if( currentScale == 1.0 )
		{
			// On a right-bound double page showing its first half, "next" moves to the second half
			// instead of turning the page.
			if( view.getCurrentPage().isDoublePage()	&&
				view.isBoundedRight()					&&
				view.showingFirstHalf() )
			{
				view.shiftSecondHalf();
			}
			else if( view.getCurrentPage().isDoublePage()	&&
					view.isBoundedLeft()					&&
					view.showingSecondHalf() )
			{
				view.shiftFirstHalf();
			}
			else if( view.isBoundedLeft() )
				view.goPrevPage();
			else
				view.goNextPage();
		}
		else
		{
			if( view.isBoundedLeft() )
				view.goPrevPageByFling();
			else
				view.goNextPageByFling();
		}
	}

	private void goPrev(BSView view)
	{
		// Mirrors goNext, but at scale 1 it falls back to the scene-based page-mode methods rather
		// than plain page turns.
		if( currentScale == 1.0 )
		{
			if( view.getCurrentPage().isDoublePage()	&&
				view.isBoundedRight()					&&
				view.showingSecondHalf() )
			{
				view.shiftFirstHalf();
			}
			else if( view.getCurrentPage().isDoublePage()	&&
					view.isBoundedLeft()					&&
					view.showingFirstHalf() )
			{
				view.shiftSecondHalf();
			}
			else if( view.isBoundedLeft() )
				view.goNextSceneAtPageMode();
			else
				view.goPrevSceneAtPageMode();
		}
		else
		{
			if( view.isBoundedLeft() )
				view.goNextPageByFling();
			else
				view.goPrevPageByFling();
		}
	}

	/**
	 * Fling turns skip the half-shift checks and only apply the binding-side direction swap.
	 */
	@Override protected void goNextByFling(BSView view)
	{
		if( view.isBoundedLeft() )
			view.goPrevPageByFling();
		else
			view.goNextPageByFling();
	}

	@Override protected void goPrevByFling(BSView view)
	{
		if( view.isBoundedLeft() )
			view.goNextPageByFling();
		else
			view.goPrevPageByFling();
	}

	@Override
	public float getBaseScale(float viewWidth, float viewHeight)
	{
		float scale = 0.0f;
		float bitmapWidth = getBitmap().getWidth();
		float bitmapHeight = getBitmap().getHeight();

		// For a double page, each half must fit the width, so the bitmap width is halved. For a
		// 720x1280 view and a 2000x1400 double page, scaleW = 0.72 and scaleH ≈ 0.914.
		float scaleW = isDoublePage() ? (viewWidth / (((float)bitmapWidth) / 2) ) : (viewWidth / bitmapWidth);
		float scaleH = viewHeight / bitmapHeight;
		// The smaller factor is taken so the whole image fits, giving 0.72 in the example above.
		scale = ( scaleW > scaleH ) ? scaleH : scaleW;

		return scale;
	}

	@Override
	public float distanceAutoMoveToNextPage(float distanceX, float speedX)
	{
		float distance = 0;

		// Distances here are negative (leftward). The second half of a right-bound spread also
		// adds the next page's gap when a next page exists.
		if( boundDirection == Const.BoundDirection.RIGHT && isDoublePage() && showingSecondHalf() )
		{
			distance =	-displayWidth 									- //自身の画像の幅
						getIntervalBetweenNext(displayWidth, displayHeight)		- //自身の画像のRに表示される画像との間の幅
						( PageManager.getInstance().getNext() == null ? 0 : PageManager.getInstance().getNext().getIntervalBetweenPrev(displayWidth, displayHeight) ) -	//左に表示される画像との間の幅
						speedX;													//指の自動移動距離
		}
		else
		{
			// On the last page, bound right and showing its first half, only the display width
			// plus speed is moved, with no gaps.
			if( PageManager.getInstance().isBoundedRight() &&
				PageManager.getInstance().getCurrent().showingFirstHalf() &&
				PageManager.getInstance().getNext() == null )
			{
				distance =	-displayWidth - speedX;
			}
			else if( PageManager.getInstance().getNext() == null )
			{
				distance =	-displayWidth 										- //自身の画像の幅
							getIntervalBetweenNext(	displayWidth,
													displayHeight)			- //自身の画像のRに表示される画像との間の幅
							speedX;													//指の自動移動距離
			}
			else
			{
				distance =	-displayWidth 										- //自身の画像の幅
							getIntervalBetweenNext(	displayWidth,
													displayHeight)			- //自身の画像のRに表示される画像との間の幅
							PageManager.getInstance().getNext().getIntervalBetweenPrev(
													displayWidth,
													displayHeight)			- //左に表示される画像との間の幅
							speedX;													//指の自動移動距離
			}
		}

		return distance;
	}

	@Override
	public float distanceAutoMoveToPrevPage(float distanceX, float speedX)
	{
		float distance = 0;
		// Distances here are positive. The second branch is measured from the page's current x
		// instead of from the gaps.
		if( isDoublePage() && boundDirection == Const.BoundDirection.LEFT && showingSecondHalf() )
		{
			distance =	displayWidth 										+ //自身の画像の幅
						getIntervalBetweenPrev(	displayWidth,
												displayHeight)				+ //自身の画像のLに表示される画像との間の幅
						getIntervalBetweenNext(	displayWidth,
												displayHeight)				- //右に表示される画像との間の幅
						speedX;
		}
		else if( isDoublePage() && showingSecondHalf() )
		{
			// x はページの現在位置（フィールド）
			distance =	getDiffXFromCenter(displayWidth, displayHeight) 								+
						(x + getSinglePageWidth(	displayWidth,
												displayHeight));
		}
		else if( PageManager.getInstance().getPrev() == null )
		{
			distance =	displayWidth 										+ //自身の画像の幅
						getIntervalBetweenPrev(	displayWidth,
												displayHeight)				+ //自身の画像のLに表示される画像との間の幅
						speedX;													  //指の自動移動距離
		}
		else
		{
			distance =	displayWidth 										+ //自身の画像の幅
						getIntervalBetweenPrev(	displayWidth,
												displayHeight)				+ //自身の画像のLに表示される画像との間の幅
						PageManager.getInstance().getPrev().
							getIntervalBetweenNext(
												displayWidth,
												displayHeight)				- //右に表示される画像との間の幅
						speedX;
		}

		return distance;
	}

	@Override
	public float diffTop()
	{
		// Top slack is the current y plus the blank band above the image.
		return getY() + getBaseMarginHeight();
	}

	@Override
	public float diffBottom()
	{
		// Bottom slack is the image height beyond the display, less y, plus the blank band below.
		return -getY() + getImageHeight() - displayHeight + getBaseMarginHeight();
	}

	private float getBaseMarginHeight()
	{
		float val;

		// The margin is half of the vertical space left unused at base scale, for example (1280 -
		// 1400*0.72)/2 = 136. It is clamped at 0 when the image is taller than the display.
		val = (displayHeight - getBitmapHeight() * getBaseScale(displayWidth, displayHeight)) / 2.0f;

		if( val < 0 )
			val = 0;

		return val;
	}

}
