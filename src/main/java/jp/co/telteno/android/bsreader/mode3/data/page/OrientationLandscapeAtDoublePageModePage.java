/*
 * Lays out and drives a landscape page that is shown as a spread or as one half of one. Image size
 * comes from the display dimensions (m, h), the bitmap aspect ratio and currentScale. Taps and
 * D-pad keys step through scenes via goNext/goPrev, which also clear the PageManager double-page
 * cache. onScroll clamps drags using diffLeft/diffRight/diffTop/diffBottom, which measure the
 * PageManager spread size against the inherited x/y offsets. getFrameAt maps screen taps into
 * bitmap coordinates to find frames. The left/right arrows and the half-page tests all share
 * totalNo, boundDirection and startPagePosition.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.common.Arrow;
import jp.co.telteno.android.bsreader.mode3.common.PageDataStore;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.telteno.android.bsreader.mode3.data.Const.StartPagePosition;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * ページモード・ページ画面表示時 ページ縦長の時
 */
public class OrientationLandscapeAtDoublePageModePage extends PageModePage {

	/**
	 * ページの横幅 (見開きならば、左右ページの幅を合計した横幅) を算出する
	 * @return ページの横幅
	 */
	@Override
	public float getImageWidth() {
		// Uses the current display size as the basis, so the result follows the inherited
		// displayWidth/displayHeight fields.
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
	 * ページ単体の横幅を算出する
	 * @return ページ単体の横幅
	 */
	@Override
	public float getSinglePageWidth(int m, int h) {
		return	doublePageFlag ?
				getImageWidth(m, h) / 2 :
				getImageWidth(m, h);
	}

	/**
	 * ページの横幅 (見開きならば、左右ページの幅を合計した横幅) を算出する
	 * @param m 基準となる縦幅・横幅のうち、小さい方
	 * @param h 基準となる縦幅・横幅のうち、大きい方
	 * @return ページの横幅
	 */
	@Override
	public float getImageWidth(int m, int h) {
		// When this is not a spread, the width basis is halved so a single page fills half the
		// screen; for example, m=1200 gives a 600 basis.
		int data = isDoublePage() ? 1 : 2;

		// This and getImageHeight(m, h) call each other only on opposite outcomes of the same
		// basisOfWidth test, so each call recurses at most one level. For example, a spread with
		// m=1200, width basis and scale 1 gives 1200.
		return	basisOfWidth(m / data, h) ?
				((m / data) * currentScale) :
				(getImageHeight(m, h) * getBitmapWidth() / getBitmapHeight());
	}
	
	/**
	 * ページの縦幅 (見開きならば、左右ページの高い方の縦幅) を算出する
	 * @param m 基準となる縦幅・横幅のうち、小さい方
	 * @param h 基準となる縦幅・横幅のうち、大きい方
	 * @return ページの縦幅
	 */
	@Override
	public float getImageHeight(int m, int h) {
		int data = isDoublePage() ? 1 : 2;

		return	basisOfWidth(m / data, h) ?
				(getImageWidth(m, h) * getBitmapHeight() / getBitmapWidth()) :
				(h * currentScale);
	}

	/**
	 * ページの描画開始X座標を取得する
	 * @return ページの描画開始X座標
	 */
	@Override
	public float getInitialX(int m, int h) {
		// Centers the image horizontally: a spread is centered within m, a single page within m/2.
		// For example, m=1200, single page, width 500 gives (600-500)/2 = 50.
		return	isDoublePage() ?
				(m - getImageWidth(m, h)) / 2 :
				(m / 2 - getImageWidth(m, h)) / 2;
	}

	/**
	 * ページの描画開始Y座標を取得する
	 * @param m 基準となる縦幅・横幅のうち、小さい方
	 * @param h 基準となる縦幅・横幅のうち、大きい方
	 * @return ページの描画開始Y座標
	 */
	@Override
	public float getInitialY(int m, int h) {
		// Centers the image vertically when it is shorter than h, and pins it to the top
		// otherwise. For example, h=800 and height 600 give 100.
		return getImageHeight(m, h) > h ? 0 : (float)(h - getImageHeight(m, h)) / 2;
	}


	@Override
	public float getInitialYReverse(int m, int h) {
		// Offset that puts the image bottom at the screen bottom; it is negative when the image is
		// shorter than h.
		return getImageHeight(m, h) - h;
	}

	@Override
	public float getDiffYFromCenter(int m, int h) {
		return 0;
	}

	/**
	 * 画面タップ動作
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, BSView v) {
		// Advances only if the superclass did not handle the tap; the method returns false in
		// every case.
		if(super.onSingleTapConfirmed(e, v)==false) {
			goNext(v);
		}
		return false;
	}

	/*
	 * キーアップ動作
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent, BSView v) {
		// Handles only ACTION_UP and ignores keys while the view is moving: D-pad up goes to the
		// previous scene, down to the next, and other keys do nothing.
		if(super.onKeyUp(keyCode, keyEvent, v)==false) {
			switch(keyEvent.getAction())
			{
			case KeyEvent.ACTION_UP:
				if(v.moving() ==false)
				{
					switch(keyCode)
					{
						case KeyEvent.KEYCODE_DPAD_UP:
							goPrev(v);
							break;

						case KeyEvent.KEYCODE_DPAD_DOWN:
							goNext(v);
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
		// Aligns the image bottom with the display bottom, the same value getInitialYReverse gives
		// for the display size.
		y = getImageHeight() - displayHeight;
	}
	
	
	/**
	 * y座標を次へ進む際の次のピッチの座標を計算する
	 * @return 次のピッチの座標
	 */
	@Override
	public float restDistanceYToNextPoint(int m, int h) {
		// Steps the viewport bottom (h + y) to 3/4 of the image height, then to the bottom, and
		// returns -1 once past 5/6. For example, height 1200 and h 600: y=0 returns 300, y=300
		// returns 300, and y=600 returns -1.
		if(h + y < (float)getImageHeight(m, h) * 4 / 6) {
			return -(h + y - (float)getImageHeight(m, h) * 3 / 4);
		}
		else if(h + y < (float)getImageHeight(m, h) * 5 / 6) {
			return -(h + y - (float)getImageHeight(m, h) * 4 / 4);
		}
		else {
			return -1;
		}
	}

	/**
	 * y座標を前へ戻る際の次のピッチの座標を計算する
	 * @return 前へ戻る際のピッチの座標
	 */
	@Override
	public float restDistanceYToPrevPoint(int m, int h) {
		// Mixes getImageHeight() with getImageHeight(m, h) in the thresholds. Near the top it
		// returns -1. When the bottom sits exactly at 3/4, or y is under 2/6, it returns -y to go
		// back to the top. Otherwise it returns the distance that brings the bottom back to 3/4.
		// For example, height 1200, h 600, y=600 returns -300, and then y=300 returns -300.
		if(y < getImageHeight() * 1/6) {
			//先頭では何もしない
			return -1;
		} else if(h + y == (float)getImageHeight(m, h) * 3 / 4){
			//NOP
		} else if(y < getImageHeight() * 2/6){
			//NOP
		} else {
			return -(h + y - (float)getImageHeight(m, h) * 3 / 4);
		}
		return -y;
	}

	/**
	 * needAutoMoveIfMovingByLine 呼び出し時に移動方向をさらに制限するメソッド。
	 * @return 自動ページ移動が必要かどうかの判定値
	 */

	@Override
	public boolean needMoveToNextPage(float distanceX, boolean sideEdge) {
		// Allows a page change only at a side edge, at scale 1 or more, and with x at least a
		// quarter of the display width.
		if(sideEdge == false || currentScale < 1.0f) {
			return false;
		}
		if(getX() < displayWidth / 4.0f) {
			return false;
		}
		return true;
	}
	
	/**
	 * needAutoMoveIfMovingByLine 呼び出し時に移動方向をさらに制限するメソッド。
	 * @return 自動ページ移動が必要かどうかの判定値
	 */
	@Override
	public boolean needMoveToPrevPage(float distanceX, boolean sideEdge){
		if(sideEdge == false || currentScale < 1.0f) {
			return false;
		}
		// Uses the scaled spread width; the page changes only when the spread's right edge lies
		// within 3/4 of the display width. For example, width 1200, scale 1, x=-400 gives 800 ≤
		// 900, so true.
		float width = PageManager.getInstance().getDoublePageWidth(getNo(), displayWidth, displayHeight);
		float pageX = getX();
		if(width * currentScale + pageX > displayWidth * 3 / 4) {
			return false;
		}
		return true;
	}

	/**
	 * このページに対応するコマ進行のための全コマ数をセットする
	 * @param basisVScroll
	 * @param data
	 */
	@Override
	public void setTotalPageNo(int basisVScroll, IFaceData data)
	{
		// The frame count depends on the vertical-scroll basis passed in, as IFaceData reports it.
		totalNo = data.getTotalPageNo(basisVScroll);

	}
	
	/**
	 * ページの上限番号を取得する
	 * @return
	 */
	@Override
	public int getTotalPageMax() {
		return PageNo.totalMax;
	}

	/**
	 * 画面上の表示及びを左ページとして表示しているかどうか
	 * @return 左ページとして表示する場合 true
	 */
	@Override
	public boolean showingFirstHalf() {
		// Decides the half from the parity of totalNo. Left binding with left start, or right
		// binding with right start, treats an even totalNo as the first half; other combinations
		// treat an odd one as the first half. For example, totalNo 4 with LEFT/LEFT gives true.
		return		(boundDirection == BoundDirection.LEFT &&
					startPagePosition == StartPagePosition.LEFT) ||
					(boundDirection == BoundDirection.RIGHT &&
					startPagePosition == StartPagePosition.RIGHT) ?
					//左綴じ かつ 左スタート  または 右綴じ かつ 右スタートの場合
					totalNo % 2 == 0 :
					//上記以外の場合
					totalNo % 2 == 1
					;
	}
	
	/**
	 * 画面上の表示及びを右ページとして表示しているかどうか
	 * @return 右ページとして表示する場合 true
	 */
	@Override
	public boolean showingSecondHalf() {
		// Exact complement of showingFirstHalf, so exactly one of the two is true.
		return !showingFirstHalf();
	}


	/**
	 * 右矢印X座標（ページ右端で固定の場合）
	 */
	@Override
	public float getRightArrowX() {

		//右矢印X座標（ページ右端で固定の場合）
		if(ControlSettings.isFixedArrowButton) {
			// Unless arrows are fixed, the arrow sits at the right edge of the current spread
			// (from PageManager.getCurrent) minus Arrow.WIDTH.
			return super.getRightArrowX();
		}

		//右矢印さんX座標（見開きの場合）
		return	getX() +
				PageManager.getInstance().getDoublePageWidth(
						PageManager.getInstance().getCurrent().getNo(),
						displayWidth,
						displayHeight) * currentScale -
				Arrow.WIDTH;

	}
	
	/**
	 * 右矢印Y座標（ページ右端で固定の場合）
	 */
	@Override
	public float getRightArrowY() {

		//右矢印Y座標（ページ右端で固定の場合）
		if(ControlSettings.isFixedArrowButton) {
			// With right binding the arrow is at the spread top; otherwise it is at the scaled
			// spread bottom minus Arrow.HEIGHT. getLeftArrowY mirrors this for left binding.
			return super.getRightArrowY();
		}

		//右矢印Y座標（見開きの場合）
		return	boundDirection == BoundDirection.RIGHT ? //右綴じの場合
				-getY() :
				-getY() + PageManager.getInstance().getDoublePageHeight(
						getNo(),
						displayWidth,
						displayHeight) * currentScale - Arrow.HEIGHT;
	}
	
	/**
	 * 左矢印Y座標（ページ左端で固定の場合）
	 */
	@Override
	public float getLeftArrowY() {

		//左矢印Y座標（ページ左端で固定の場合）
		if(ControlSettings.isFixedArrowButton) {
			return super.getLeftArrowY();
		}

		//左矢印Y座標（見開きの場合）
		return	boundDirection == BoundDirection.LEFT ? //左綴じの場合
				-getY() :
				-getY() + PageManager.getInstance().getDoublePageHeight(
						getNo(),
						displayWidth,
						displayHeight) * currentScale - Arrow.HEIGHT;
	}

	/**
	 * このページが左側かどうか
	 * @return 左側の場合 true
	 */
	@Override
	public boolean isPagePositionLeft() {
		// A spread counts as left. A single page is left when its half matches the binding: first
		// half for left binding, second half for right binding.
		return		doublePageFlag ?
					//見開きの場合
					true :
					//片ページの場合
					boundDirection == BoundDirection.LEFT ?
					//左綴じの場合
					showingFirstHalf() :
					//右綴じの場合
					showingSecondHalf();
	}

	/**
	 * このページが右側かどうか
	 * @return 右側の場合 true
	 */
	@Override
	public boolean isPagePositionRight() {
		return		!isPagePositionLeft();
	}



	/**
	 * スクロール動作に応じて画像をスクロール表示させる
	 * @param currentX
	 * @param startX
	 * @param distanceX
	 * @param distanceY
	 * @param v
	 * @return
	 */
	@Override
	public boolean onScroll(float currentX, float startX, float distanceX, float distanceY, BSView v) {

		// Drops drags while an auto-move distance is pending or during multi-touch, so the two do
		// not fight over the position.
		if(v.existsRestDistanceShouldMove() || v.multiTouching)
		{
			return false;
		}

		//計算用一時変数
		float fDistanceY = distanceY;

		//タッチXY座標からスクロール開始座標を差し引いてスクロールX座標を求める
		float fDistanceX = currentX - startX;

		//指をビューの端よりも奥に持って来た場合は、スクロールを停止する
		if(needClearScrollDistanceX(distanceX, v)) {
			//スクロールX座標を“0”に、そしてスクロールX座標と現在のX座標が
			//同じ位置になるようにする
			v.setScrollStartX(startX);

			// Zeroes both the offset stored from the down point and the incremental move, so the
			// image stays still against the blocked edge.
			fDistanceX = 0;
			distanceX = 0;
		}

		//上下端を越える場合はY軸移動量を0にする
		if(needClearScrollDistanceY(distanceY, v)) {
			// Only the applied Y delta is cleared; distanceY itself is not used after the check.
			fDistanceY = 0;
		}

		//各座標のセット処理を呼び出し
		v.setDistanceXFromOnDown(fDistanceX);

		//画面をスクロールさせる
		v.move(-distanceX, -fDistanceY);

		return false;
	}

	/**
	 * マルチタッチ時の処理
	 * @param motion
	 * @param sub
	 * @param v
	 * @return
	 */
	@Override
	public boolean onMultiTouch(MotionEvent motion, SubMultiTouch sub, BSView v) {
		// Consumes multi-touch (returns true) without zooming unless PageManager reports
		// showBlankNone.
		if(PageManager.getInstance().showBlankNone() == false)
		{
			return true;
		}
		return super.onMultiTouch(motion, sub, v);
	}
	
	/**
	 * onScrollでスクロールX座標などをクリアする判定プロセス (見開きページで使用)
	 * @param distanceX X軸移動量
	 * @param e ビュー
	 * @return true:スクロールXYをクリアする
	 */
	private boolean needClearScrollDistanceX(float distanceX, BSView e) {

		// In side-page-view mode, these flags block scrolling toward past-the-end pages; which
		// flag is cleared depends on the binding direction.
		boolean prev = true;
		boolean next = true;

		if(ControlSettings.isDoublePageModeSidePageView) {

			if(currentScale < 1.0f) {
				// In side-page-view mode, any scale below 1 blocks all horizontal drags.
				return true;
			}

			if(showingFirstHalf()) {

				// In the first half the following spread begins at totalNo+2; in the second half
				// it begins at totalNo+1. For example, totalMax 10 and totalNo 8 in the first half
				// gives 10 > 9, so that direction is blocked.
				if(totalNo + 2 > PageNo.totalMax - 1) {
					//最後のページ以後は次方向のスクロールを許可しない
					if(boundDirection == BoundDirection.RIGHT) {
						next = false;
					}
					else {
						prev = false;
					}
				}
			}
			else {

				if(totalNo + 1 > PageNo.totalMax - 1) {
					//最後のページ以後は次方向のスクロールを許可しない
					if(boundDirection == BoundDirection.RIGHT) {
						next = false;
					}
					else {
						prev = false;
					}
				}
			}

			if(showingSecondHalf()) {
				// Mirrors the end-of-book check for the start: the earlier spread would begin at
				// totalNo-2 (second half) or totalNo-1 (first half).
				if(totalNo - 2 < 0) {
					//最初のページ以前は前方向のスクロールを許可しない
					if(boundDirection == BoundDirection.RIGHT) {
						prev = false;
					}
					else {
						next = false;
					}

				}
			}
			else {
				if(totalNo - 1 < 0) {
					//最初のページ以前は前方向のスクロールを許可しない
					if(boundDirection == BoundDirection.RIGHT) {
						prev = false;
					}
					else {
						next = false;
					}

				}
			}

			// When both directions are blocked, both sides are tested.
			if(next == false) {
				// Each blocked flag stops only the drag that would move the image edge past the
				// screen edge; if both are blocked, both edges are tested.
				if(distanceX < 0f) {
					if(diffLeft() - distanceX > 0f) {
						return true;
					}
				}
			}
			if(prev == false) {
				if(distanceX > 0f) {
					if(diffRight() - distanceX < 0f) {
						return true;
					}
				}
			}

			return false;
		}

		// Outside side-page-view mode, both edges are clamped regardless of book position.
		if(distanceX < 0f) {
			if(diffLeft() - distanceX > 0f) {
				return true;
			}
		}
		else if(distanceX > 0f) {
			if(diffRight() - distanceX < 0f) {
				return true;
			}
		}

		return false;
	}


	/**
	 * onScrollでスクロールY座標などをクリアする判定プロセス
	 * @param distanceY Y軸移動量
	 * @param e ビュー
	 * @return true:スクロールXYをクリアする
	 */
	private boolean needClearScrollDistanceY(float distanceY, BSView e) {
		// Negative distanceY is rejected if it would pull the top past the margin; positive
		// distanceY is rejected if it would overrun the bottom.
		if(distanceY < 0f) {
			if(diffTop() + distanceY < 0f) {
				return true;
			}
		}
		else if(distanceY > 0f) {
			if(diffBottom() - distanceY < 0f) {
				return true;
			}
		}

		return false;

	}

	/**
	 * 画像が表示領域の上端より上にあるときは正値を返す
	 * @return
	 * @invoke
	 */
	@Override
	public float diffTop() {
		//画像がビューの上端よりも上にあるました
		//ビューの開始位置を減算しています
		return getY() + getBaseMarginHeight();
	}

	/**
	 * 画像が表示領域の下端より下にあるときは正値を返す
	 * @return
	 * @invoke
	 */
	@Override
	public float diffBottom() {

		// For example, height 1000, scale 1, getY 0, display 800 and margin 0 give 200 px still
		// below the screen.
		float height = PageManager.getInstance().getDoublePageHeight(
				no,
				displayWidth,
				displayHeight);

		//画像がビューの下端よりも下にあります
		//ビューの開始位置足カビュー縦幅を減算しています
		return
		height * currentScale + -getY() - displayHeight + getBaseMarginHeight();
	}

	/**
	 * 画像が表示領域の左端より左にあるときは正値を返す
	 * @return
	 * @invoke
	 */
	public float diffLeft() {

		//画像がビューの左端よりも左にあります
		//ビューの開始位置を減算しています
		return	getX();
	}

	/**
	 * 画像が表示領域の右端より右にあるときは正値を返す
	 * @return
	 * @invoke
	 */
	public float diffRight() {
		//画像がビューの右端よりも右にあります
		//ビューの開始位置足カビュー横幅を減算しています

		float width = PageManager.getInstance().getDoublePageWidth(
				no,
				displayWidth,
				displayHeight);

		// For example, width 1200, scale 1.5, x -300 and display 1200 give 300 px past the right
		// edge.
		return
				width * currentScale + getX() - displayWidth;
	}

	
	

	/**
	 * 次頁に進む
	 */
	private void goNext(BSView v) {
		// The cache is cleared after the scene change so the next spread is built fresh; the fling
		// variants below do the same.
		v.goNextSceneAtPageMode();
		PageManager.getInstance().doublePageCacheClear();
	}

	/**
	 * 前頁に戻る
	 */
	private void goPrev(BSView v) {
		v.goPrevSceneAtPageMode();
		PageManager.getInstance().doublePageCacheClear();
	}


	/**
	 * 指定座標にあるコマを取得します。
	 * @param x
	 * @param y
	 * @return
	 * @invoke
	 */
	@Override
	public IFrame getFrameAt(
			float x,
			float y,
			int w, int h) {

		// タップ座標からコマ探し
		float searchFrameAtX = (x - getX()) * getBitmapWidth() / getImageWidth(w, h);
		// Converts screen coordinates to bitmap coordinates by removing the x offset, adding the y
		// offset, and scaling by bitmap size over image size.
		float searchFrameAtY = (y + (getY())) * getBitmapHeight() / getImageHeight(w, h);
		
		float offsetX = 0;

		DebugLog.info("BSRM3","currentFrameAt X " + getX() + " Y " + getY());
		DebugLog.info("BSRM3","searchFrameAt X " + searchFrameAtX + " Y " + searchFrameAtY);

		
		// A page without frames has no hit.
		if (PageDataStore.get(no).getFrameList() == null) {
			return null;
		}

		//右開き右頁の場合
		if(isPagePositionRight()) {
			// A right-positioned page adds half the screen width, converted to bitmap units, to
			// the frame X values; w / 2 is integer division.
			offsetX = w / 2 * getBitmapWidth() / getImageWidth(w, h) * currentScale;
		}

		//コマと比較する
		for (IFrame frame : PageDataStore.get(no).getFrameList()) {

			// First pass takes any frame containing the point, with inclusive bounds.
			if (searchFrameAtX >= frame.getX() + offsetX &&
				searchFrameAtX <= frame.getX() + offsetX + frame.getWidth() &&
				searchFrameAtY >= frame.getY() && searchFrameAtY <= frame.getY() + frame.getHeight()) {

				return frame;
			}
		}

		// With no direct hit, a Square around the point grows up to 1000 times, and the first
		// frame it collides with is returned; otherwise the result is null.
		Square square = new Square(searchFrameAtX, searchFrameAtY);
		int repeat = 1000;

		//コマと比較する
		for(int i = 0; i < repeat; ++i) {
			square.enlarge();
			for (IFrame frame : PageDataStore.get(no).getFrameList()) {
				if(square.collisionDetection(frame, offsetX, 0f)) {
					return frame;
				}
			}
		}

		return null;
	}


	/**
	 * 指定座標からコマ中心へ向けての距離を測定します。
	 * 現在見ているコマからのみの短さをはかります
	 * @param x
	 * @param y
	 * @return
	 * @invoke
	 */
	@Override
	public float getFrameAtLength(float x, float y, int w, int h) {

		float length = 0;
		
		// With no current frame, 0 is returned instead of a distance.
		if (getCurrentFrame() == null) {
			return 0f;
		}

		// タップ座標からコマ探し
		float currentFrameAtX = (x - (getX())) * getBitmapWidth() / getImageWidth(w, h);
		float currentFrameAtY = (y + (getY())) * getBitmapHeight() / getImageHeight(w, h);
		
		float offsetX = 0;

		
		if(isPagePositionRight()) {
			offsetX = w / 2 * getBitmapWidth() / getImageWidth(w, h) * currentScale;
		}
		
		float frameCX = offsetX + getCurrentFrame().getX() + (getCurrentFrame().getWidth() / 2.0f);
		float frameCY = getCurrentFrame().getY() + (getCurrentFrame().getHeight() / 2.0f);

		
		// Squared distance in bitmap units with no square root; it is suitable only for
		// comparisons.
		length = ((currentFrameAtX-frameCX)*(currentFrameAtX-frameCX) + (currentFrameAtY-frameCY)*(currentFrameAtY-frameCY));

		return length;
	}
	
	
	
	@Override
	protected void goNextByFling(BSView v) {
		v.goNextSceneAtPageMode();
		PageManager.getInstance().doublePageCacheClear();
	}

	@Override
	protected void goPrevByFling(BSView v) {
		v.goPrevSceneAtPageMode();
		PageManager.getInstance().doublePageCacheClear();
	}

	/**
	 * ページの画面表示時の上下の空きを設定する
	 */
	@Override
	protected float getMarginHeight(BSView v) {
		// Half the unused display height, clamped at 0 when the scaled spread is taller than the
		// display.
		float marginHeight = (v.getDisplayHeight() - getPageHeight(v)) / 2;
		return marginHeight < 0 ?
			   0 :
			   marginHeight;
	}

	@Override
	protected Matrix getMainMatrix(BSView v) {
		// Draws with the view's own matrix.
		return v.matrix;
	}
	
	/**
	 * ページ横幅を取得する(見開きページ用)
	 * @param v
	 * @return
	 */
	@Override
	protected float getPageWidth(BSView v) {
		// Spread width from PageManager, scaled by currentScale; getPageHeight does the same for
		// height.
		return v.pm.getDoublePageWidth(
				getNo(),
				v.getDisplayWidth(),
				v.getDisplayHeight()) * currentScale;
	}

	/**
	 * ページ縦幅を取得する(見開きページ用)
	 * @param v
	 * @return
	 */
	@Override
	protected float getPageHeight(BSView v) {
		return v.pm.getDoublePageHeight(
				getNo(),
				v.getDisplayWidth(),
				v.getDisplayHeight()) * currentScale;
	}

	/**
	 * 上下の空き領域を取得する
	 */
	private float getBaseMarginHeight() {
		// Uses the unscaled spread height, so this margin does not change with zoom; diffTop and
		// diffBottom depend on it.
		float marginHeight = (displayHeight - PageManager.getInstance().getDoublePageHeight(
				no,
				displayWidth,
				displayHeight)) / 2;


		return marginHeight < 0 ?
			   0 :
			   marginHeight;
	}
}
