/*
 * Lays out and steps a landscape page whose image fills the display width (two widths for a
 * spread), with height taken from the bitmap aspect ratio. Vertical stepping splits the scrollable
 * overflow into equal parts no taller than the screen. Taps and keys use goNextStep/goPrevStep: at
 * scale 1 these change scenes, and when zoomed they fling, with the direction swapped when the
 * view is bounded left. Auto-move distances to neighboring pages add the display width and the
 * gaps reported by PageManager's neighbors.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * ページモード・ページ画面表示時 ページ横長の時
 */
public class OrientationLandscapeAtPageModePage extends PageModePage {

	/**
	 * ページの横幅 (見開きならば、左右ページの幅を合計した横幅) を算出する
	 * @return ページの横幅
	 */
	@Override
	public float getImageWidth() {
		return getImageWidth(
				displayWidth,
				displayHeight);
	}

	/**
	 * ページの縦幅 (見開きならば、左右ページのうち縦幅が高い方を縦幅とする) を算出する
	 * @return ページの縦幅
	 */
	@Override
	public float getImageHeight() {
		return getImageHeight(
				displayWidth,
				displayHeight);
	}

	/**
	 * ページの横幅 (見開きならば、左右ページの幅を合計した横幅) を算出する
	 * @param m 基準となる縦幅・横幅のうち、小さい方
	 * @param h 基準となる縦幅・横幅のうち、大きい方
	 * @return ページの横幅
	 */
	@Override
	public float getImageWidth(int m, int h) {

		// Ignores h; for example, m=800 as a spread at scale 1 gives 1600.
		return		isDoublePage() ?
					m * 2 * currentScale :
					m * currentScale
					;

	}

	/**
	 * ページの縦幅 (見開きならば、左右ページの高い方の縦幅) を算出する
	 * @param m 基準となる縦幅・横幅のうち、小さい方
	 * @param h 基準となる縦幅・横幅のうち、大きい方
	 * @return ページの縦幅
	 */
	@Override
	public float getImageHeight(int m, int h) {

		// Height follows the bitmap aspect ratio from the width.
		return getImageWidth(m, h) * getBitmapHeight() / getBitmapWidth();
	}

	/**
	 * ページの描画開始Y座標を取得する
	 * @param m 基準となる縦幅・横幅のうち、小さい方
	 * @param h 基準となる縦幅・横幅のうち、大きい方
	 * @return ページの描画開始Y座標
	 */
	@Override
	public float getInitialY(int m, int h) {
		// Returns the negative centering offset, or 0 when the image is taller than h. For
		// example, h=800 and height 600 give -100.
		float basisY = (h - getImageHeight(m, h)) / 2;
		basisY = !(basisY < 0) ? basisY : 0f;

		return -basisY;
	}

	@Override
	public float getInitialYReverse(int m, int h) {
		return getImageHeight(m, h) - h;
	}

	@Override
	public float getDiffYFromCenter(int m, int h) {
		return 0;
	}

	/**
	 * シングルタップ確定時の処理
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, BSView v) {
		if(super.onSingleTapConfirmed(e, v)==false){
			goNextStep(v);
		}

		return false;

	}

	/**
	 * キーアップ動作
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent, BSView v) {
		if(super.onKeyUp(keyCode, keyEvent, v)==false){
			switch(keyEvent.getAction())
			{
			case KeyEvent.ACTION_UP:
				// Unlike a tap, key steps also wait until the view is not scrolling.
				if(v.moving() ==false && v.isScolling() == false)
				{
					switch(keyCode)
					{
						case KeyEvent.KEYCODE_DPAD_UP:
							goPrevStep(v);
							break;

						case KeyEvent.KEYCODE_DPAD_DOWN:
							goNextStep(v);
							break;
					}
				}
		        break; // Action UP ---------
	        default:
	        	//何もしない
	        	break;
			}
		}

		return false;

	}

	/**
	 * ページの最後の位置を表示する
	 */
	@Override
	public void showLastStep() {
		DebugLog.debug("BSRM3", "CALL showLastStep");
		y = getImageHeight() - displayHeight;
	}


	/**
	 * y座標を次へ進む際の次のピッチの座標を計算する
	 */
	@Override
	public float restDistanceYToNextPoint(int m, int h) {
		// For example, image height 2000 and h 800 give an overflow of 1200, 2 splits of 600 each.
		// At y=0 the step is 600; at y=100 it is 500; at y=400 it is 800; at y=700 (last split) it
		// is -1, meaning no step.
		float needScrollSize = getImageHeight(m, h) - h;
		float restSize = needScrollSize - y;
		int fullSplitCount = (int) Math.ceil(needScrollSize / h);

		float splitSize = needScrollSize / fullSplitCount;
		int splitNo = (int) Math.floor(y / splitSize);

		float nextY = splitSize;

		// -1 also covers an image no taller than the screen and the case where the bottom is
		// already reached.
		if(needScrollSize <= 0 || restSize == 0) {
			nextY = -1;
		}
		else if(restSize % splitSize != 0) {
			if(y % splitSize < splitSize / 2) {
				nextY = splitSize - y % splitSize;
			}
			else if(y % splitSize > splitSize / 2) {
				//画面の最後部に近づく場合は移動すべき座標なし
				if(splitNo == fullSplitCount - 1) {
					nextY = -1;
				}
				else {
					nextY = splitSize + splitSize - y % splitSize;
				}
			}
		}

		return nextY;
	}

	/**
	 * y座標を前へ戻る際の次のピッチの座標を計算する
	 * @return 前へ戻る際のピッチの座標
	 */
	@Override
	public float restDistanceYToPrevPoint(int m, int h) {
		// Mirrors the next-step logic using the remaining distance. With overflow 1200 and split
		// 600, y=1200 gives -600 and y=1100 gives -500, landing on 600.
		float needScrollSize = getImageHeight(m, h) - h;
		float restSize = needScrollSize - y;
		int fullSplitCount = (int) Math.ceil(needScrollSize / h);

		float splitSize = needScrollSize / fullSplitCount;
		int splitNo = (int) Math.floor(y / splitSize);

		float nextY = -splitSize;

		if(needScrollSize <= 0 || y == 0) {
			nextY = -1;
		}
		else if(y % splitSize != 0) {
			if(restSize % splitSize < splitSize / 2) {
				nextY = -(splitSize - (restSize % splitSize));
			}
			else if(restSize % splitSize > splitSize / 2) {
				//画面の先頭部に近づく場合は移動すべき座標なし
				if(splitNo == 0) {
					nextY = -1;
				}
				else {
					nextY = -(splitSize + splitSize - (restSize % splitSize));
				}
			}
		}

		return nextY;
	}

	/**
	 * シングルタップ・スクロール停止でページを次へ進むときの処理
	 * @param v
	 */
	private void goNextStep(BSView v) {

		// Unzoomed, it advances the scene; zoomed, it flings to a page, with the direction
		// reversed when the view is bounded left.
		if(currentScale == 1.0f) {
			v.goNextSceneAtPageMode();
		}
		else {
			if(v.isBoundedLeft()) {
				v.goPrevPageByFling();
			}
			else {
				v.goNextPageByFling();
			}
		}
	}

	/**
	 * シングルタップ・スクロール停止でページを前へ戻るときの処理
	 * @param v
	 */
	private void goPrevStep(BSView v) {
		if(currentScale == 1.0f) {
			v.goPrevSceneAtPageMode();
		}
		else {
			if(v.isBoundedLeft()) {
				v.goNextPageByFling();
			}
			else {
				v.goPrevPageByFling();
			}
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.telteno.android.bsreader.mode3.data.PageModePage#goNextByFling(jp.co.telteno.android.bsreader.custom.BSView)
	 */
	@Override
	protected void goNextByFling(BSView v) {

		// Swaps next and previous when the view is bounded left, in the same way as goNextStep.
		if(v.isBoundedLeft()) {
			v.goPrevPageByFling();
		}
		else {
			v.goNextPageByFling();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.telteno.android.bsreader.mode3.data.PageModePage#goPrevByFling(jp.co.telteno.android.bsreader.custom.BSView)
	 */
	@Override
	protected void goPrevByFling(BSView v) {

		if(v.isBoundedLeft()) {
			v.goNextPageByFling();
		}
		else {
			v.goPrevPageByFling();
		}
	}

	/**
	 * ページ自動スクロールに当たる検出プロセス
	 * @param h 距離
	 * @param p ページの横幅
	 * @return スクロール距離
	 */
	@Override
	public float distanceAutoMoveToNextPage(float h, float p) {
		// Returns a negative shift: the display width plus the gap after this page and the gap
		// before the next one, minus p. The shared gap is dropped when there is no next page, and
		// both gaps are dropped when the view is bounded right in the first half.
		return		//右端を起点にしたスクロール
					boundDirection == BoundDirection.RIGHT &&
					isDoublePage() && showingSecondHalf() ?
					-displayWidth -
					getIntervalBetweenNext(displayWidth, displayHeight) -
					(PageManager.getInstance().getNext() == null ? 0 :
					PageManager.getInstance().getNext().getIntervalBetweenPrev(displayWidth, displayHeight))
					- p :
					//まずは次頁が存在するかどうか
					PageManager.getInstance().isBoundedRight() &&
					PageManager.getInstance().getCurrent().showingFirstHalf() &&
					PageManager.getInstance().getNext() == null ?
					-displayWidth - p :
					PageManager.getInstance().getNext() == null ?
					-displayWidth - getIntervalBetweenNext(displayWidth, displayHeight) - p :
					-displayWidth -
					getIntervalBetweenNext(displayWidth, displayHeight) -
					PageManager.getInstance().getNext().getIntervalBetweenPrev(displayWidth, displayHeight)
					- p;
	}

	/**
	 * ページ自動スクロールに当たる検出プロセス
	 * @param m 距離
	 * @param p ページの横幅
	 * @return スクロール距離
	 */
	@Override
	public float distanceAutoMoveToPrevPage(float m, float p) {

		// For a left-bound spread's second half, it adds both of this page's gaps. For another
		// spread's second half, it uses the center offset plus x plus one page width. With no
		// previous page, p is added rather than subtracted.
		return		//見開き時の左端を起点にしたスクロール
					isDoublePage() &&
					boundDirection == BoundDirection.LEFT &&
					showingSecondHalf() ?
					displayWidth +
					getIntervalBetweenPrev(displayWidth, displayHeight) +
					getIntervalBetweenNext(displayWidth, displayHeight)
					- p :
					//右端を起点にしたスクロール
					isDoublePage() && showingSecondHalf() ?
					getDiffXFromCenter(displayWidth, displayHeight) + (x + getSinglePageWidth(displayWidth, displayHeight)) :
					//まずは前ページが存在するかどうか
					PageManager.getInstance().getPrev() == null ?
					displayWidth + getIntervalBetweenPrev(displayWidth, displayHeight) + p :
					displayWidth +
					getIntervalBetweenPrev(displayWidth, displayHeight) +
					PageManager.getInstance().getPrev().getIntervalBetweenNext(displayWidth, displayHeight)
					- p;
	}

	/*
	 * 画像幅を基準に倍率を算出する
	 */
	@Override
	public float getBaseScale(float viewWidth, float viewHeight) {
		// Scales so that one page fills the view width; a spread bitmap holds two pages. For
		// example, view 1200 and bitmap 2400 as a spread give 1.0.
		float bitmapWidth = (float) getBitmap().getWidth();		// 画像幅
		return viewWidth / (isDoublePage() ? bitmapWidth / 2 : bitmapWidth);
	}


}
