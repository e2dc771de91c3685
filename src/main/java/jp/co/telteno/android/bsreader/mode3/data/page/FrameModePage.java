/*
 * Drives frame-by-frame reading of a page. It tracks the current frame in the page's frame list,
 * picks a scale so that frame fits or scrolls within the safety frame, and computes where the page
 * must start and how far it must still move. scaleRateAtFrameMode feeds overDisplayWidth/Height
 * and the image sizes. Those results choose between edge-aligned and centred starts in
 * getInitialX/Y, and between stepped scrolling and zero in the restDistance methods. Touch and key
 * handlers turn gestures into BSView scene moves. The geometry methods dereference currentFrame,
 * so it must be set before they run.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.common.ConfNotifier;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.Const;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.ixvano.ebook.util.DebugLog;

// コマ送りモード用のページ
public abstract class FrameModePage extends AbstractPage {
	
	
	// コマを次のコマに進める
	@Override
	public synchronized boolean showNextFrame() {
		// A missing or empty list means there is no frame to move to, so false is returned and
		// currentFrame is untouched.
		if(this.getFrameList() == null || this.getFrameList().isEmpty()) return false;
		// 現在のコマの位置を取得
		int currentIndex = this.getFrameList().indexOf(this.currentFrame);
		// 次のコマがある場合
		if(currentIndex + 1 < this.getFrameList().size()){
			// 現在のコマを一つ進める
			this.currentFrame = (IFrame) this.getFrameList().get(currentIndex + 1);
			// If currentFrame is not in the list, indexOf gives -1 and the first frame (index 0)
			// is chosen.
			return true;
		}
		// At the last frame there is no wrap-around; e.g. with 3 frames at index 2, the test 3 < 3
		// fails and the frame stays put.
		return false;
	}
	
	// コマを前のコマに戻す
	@Override
	public synchronized boolean showPrevFrame(){
		// Same guard as showNextFrame: no list or an empty list reports false.
		if(this.getFrameList() == null || this.getFrameList().isEmpty()) return false;
		// 現在のコマの位置を取得
		int currentIndex = this.getFrameList().indexOf(this.currentFrame);
		// 現在のコマが先頭でない場合
		if(currentIndex > 0){
			// 現在のコマを一つ戻す
			this.currentFrame = (IFrame) this.getFrameList().get(currentIndex - 1);
			return true;
		}
		// At index 0, or when currentFrame is not in the list (-1), nothing changes.
		return false;
	}
	
	// 初期コマ位置を取得
	@Override
	public synchronized float getInitialX(int displayWidth, int displayHeight) {
		// Only frames whose scaled width exceeds the safety width are edge-aligned; the scroll
		// direction picks which edge the reading starts from.
		if(this.overDisplayWidth()){
			// 右から左へスクロールする場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.RIGHT_TO_LEFT){
				// Puts the frame's scaled right edge at the display's right edge, so reading
				// starts on the right.
				return displayWidth - this.applyWidthScaleRate(this.currentFrame.getX() + this.currentFrame.getWidth(), displayWidth, displayHeight);
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.LEFT_TO_RIGHT){
				// Shifts the image left by the frame's scaled left edge so the frame starts at x =
				// 0.
				return 0.0f - this.applyWidthScaleRate(this.currentFrame.getX(), displayWidth, displayHeight);
			}
		}
		// Frames that fit, or that overflow with a non-horizontal direction, are centred.
		return this.getCurrentFrameDiffXFromCenter(displayWidth, displayHeight);
	}

	// 初期コマ位置を取得
	@Override
	public synchronized float getInitialY(int displayWidth,int displayHeight) {
		if(this.overDisplayHeight()){
			// 上から下へスクロールする場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.UP_TO_DOWN || this.currentFrame.getFrameExtraScrollCode() == 0){
				// Frames with extra scroll code 0 take this top-aligned branch even when the
				// direction is DOWN_TO_UP, because this test comes first.
				return 0.0f - this.applyHeightScaleRate(this.currentFrame.getY(), displayWidth, displayHeight);
			// 下から上へスクロールする場合
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.DOWN_TO_UP){
				// If applyHeightScaleRate uses the same rate as getImageHeight, this reduces to
				// display height minus the scaled frame bottom, putting the frame's bottom edge at
				// the display's bottom.
				return (-1.0f) * (this.getImageHeight(displayWidth, displayHeight) - (displayHeight + this.applyHeightScaleRate((this.getBitmapHeight() - (this.currentFrame.getY() + this.currentFrame.getHeight())), displayWidth, displayHeight)));
			}
		}
		return this.getCurrentFrameDiffYFromCenter(displayWidth, displayHeight);
	}
	
	// 逆順用
	@Override
	public synchronized float getInitialXReverse(int displayWidth, int displayHeight) {
		// Mirror of getInitialX: each horizontal direction takes the other direction's alignment,
		// so the frame starts at its opposite edge.
		if(this.overDisplayWidth()){
			// 右から左へスクロールする場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.RIGHT_TO_LEFT){
				return 0.0f -  this.applyWidthScaleRate(this.currentFrame.getX(), displayWidth, displayHeight);
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.LEFT_TO_RIGHT){
				return displayWidth - this.applyWidthScaleRate(this.currentFrame.getX() + this.currentFrame.getWidth(), displayWidth, displayHeight);
			}
		}
		return this.getCurrentFrameDiffXFromCenter(displayWidth, displayHeight);
	}
	
	// 逆順用
	@Override
	public synchronized float getInitialYReverse(int displayWidth,int displayHeight) {
		if(this.overDisplayHeight()){
			// 上から下へスクロールする場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.UP_TO_DOWN || this.currentFrame.getFrameExtraScrollCode() == 0){
				// The bottom alignment used for DOWN_TO_UP in getInitialY, applied here to
				// top-to-bottom and code-0 frames.
				return (-1.0f) * (this.getImageHeight(displayWidth, displayHeight) - (displayHeight + this.applyHeightScaleRate((this.getBitmapHeight() - (this.currentFrame.getY() + this.currentFrame.getHeight())), displayWidth, displayHeight)));
			// 下から上へスクロールする場合
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.DOWN_TO_UP){
				return 0.0f - this.applyHeightScaleRate(this.currentFrame.getY(), displayWidth, displayHeight);
			}
		}
		return this.getCurrentFrameDiffYFromCenter(displayWidth, displayHeight);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, BSView view) {
		// Swipes with less than 90 px of horizontal travel do nothing; e.g. x going from 100 to
		// 170 is ignored, and from 100 to 250 turns the scene.
		if(Math.abs(Math.abs(e2.getX()) - Math.abs(e1.getX()))< 90.0f){
			// 動作無し
		// 右開きの場合
		}else if(this.boundDirection == Const.BoundDirection.RIGHT){
			// For right-bound books a rightward swipe (e2 right of e1) advances; the branch below
			// uses the opposite mapping.
			if(e2.getX() > e1.getX()){
				view.goNextSceneAtFrameMode();
			}else{
				view.goPrevSceneAtFrameMode();
			}
		// 左開きの場合
		}else{
			if(e2.getX() > e1.getX()){
				view.goPrevSceneAtFrameMode();
			}else{
				view.goNextSceneAtFrameMode();
			}
		}
		// Always false, whichever action was taken.
		return false;
	}
	
	/**
	 * Toggles the view mode, then either jumps to the spread's partner page or repositions the
	 * view from the old position and scale.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e, BSView view) throws BSException {
		// ビューモードトグル
		view.getConf().toggleViewMode();
		
		// 今のページ状況を取得
		IPage page = view.getCurrentPage();
		
		// Position and scale are read before ConfNotifier is told of the new mode, so they
		// describe the layout that was on screen.
		float oldx = page.getX();
		float oldy = page.getY();
		float h =  page.getsafetyFrameHeight();
		// Ratio of shown image height to bitmap height, with the safety frame height (cast to int)
		// passed as both sizes; e.g. 3000 over 2000 gives 1.5.
		float oldrate =  page.getImageHeight((int)h, (int)h) / page.getBitmapHeight();
		
		// 設定変更
		ConfNotifier.getInstance().notify(view.getConf());
		// 見開きON?
		if(view.getConf().isOrientationLandscape() && ControlSettings.isPageModeLandscapeDouble() ){
			// In landscape spread mode the partner page is looked up; a negative n, or a partner
			// at or after the current page, leaves the page where it is.
			int n = PageManager.getInstance().getDoublePagePairPage(page.getNo());
			if(n>=0 && n< page.getNo()){
				PageManager.getInstance().goAt(n, null);
			}
		}else{
			// y is passed negated, while x is passed as is.
			view.autoMoveForFrameDoubleTap( oldx,	-oldy, oldrate);
		}
		
		// When the current page number is 0, it is saved through saveNotreadPage after the mode
		// change.
		if(PageNo.getCurrent()==0){
			PageManager.getInstance().saveNotreadPage( PageNo.getCurrent() );
		}
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, BSView view) {
		// Any confirmed single tap advances, wherever it lands.
		view.goNextSceneAtFrameMode();
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, BSView view) {
		DebugLog.verbose("BSRM3", "CALL onKeyUp at FrameModePage");
		DebugLog.verbose("BSRM3", "keyCode(FrameModePage):" + keyCode);
		// Only D-pad up (previous) and down (next) act; other keys are only logged, and false is
		// always returned.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				DebugLog.verbose("BSRM3", "Press KEYCODE_DPAD_UP");
				view.goPrevSceneAtFrameMode();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				DebugLog.verbose("BSRM3", "Press KEYCODE_DPAD_DOWN");
				view.goNextSceneAtFrameMode();
				break;
		}
		return false;
	}
	
	// コマモードでの拡大率を取得
	protected synchronized float scaleRateAtFrameMode(){
		
		// Branches test the unscaled frame size against the safety frame in order. If both sides
		// are at least 1.3×, the smaller ratio fits the whole frame. If only one side is, the
		// larger ratio is used, and only if it shrinks, so the other side keeps overflowing and
		// scrolls. A side between 1× and 1.3× takes the smaller ratio. A frame smaller on both
		// sides is fitted only when isFrameModeFit is on; otherwise 1.0 stays.
		float rate = 1.0f;
		
		// 幅と高さ両方にはみ出す場合
		if(this.currentFrame.getWidth() >= this.safetyFrameWidth * 1.3f && this.currentFrame.getHeight() >= this.safetyFrameHeight * 1.3f){
			// 画像の幅と高さのうち、フレームの形に合わせて小さくなる可能性がある方で拡大率を決定する
			if(((this.safetyFrameWidth / this.currentFrame.getWidth())) > (this.safetyFrameHeight / this.currentFrame.getHeight())){
				// 画面サイズ　÷　画像サイズ
				// 高さの場合の拡大率を設定
				rate = this.safetyFrameHeight / this.currentFrame.getHeight();
			}else{
				// Example: safety 1000×1500 and frame 2600×3000 give 0.385 here, below the height
				// ratio 0.5.
				rate = this.safetyFrameWidth / this.currentFrame.getWidth();
			}
		// 幅だけがはみ出る場合
		}else if(this.currentFrame.getWidth() >= this.safetyFrameWidth * 1.3f){
			// 幅の場合の拡大率の方が大きい場合
			if(((this.safetyFrameWidth / this.currentFrame.getWidth())) > (this.safetyFrameHeight / this.currentFrame.getHeight())){
				// 幅の拡大率が1.0f未満の場合
				if((this.safetyFrameWidth / this.currentFrame.getWidth()) < 1.0f){
					// 幅の場合の拡大率を設定
					rate = this.safetyFrameWidth / this.currentFrame.getWidth();
				}
			}else{
				// 高さの場合の拡大率が1.0f未満の場合
				if((this.safetyFrameHeight / this.currentFrame.getHeight()) < 1.0f){
					// 高さの場合の拡大率を設定
					rate = this.safetyFrameHeight / this.currentFrame.getHeight();
				}
			}
		// 高さだけがはみ出る場合
		}else if(this.currentFrame.getHeight() >= this.safetyFrameHeight * 1.3f){
			// 幅の場合の拡大率の方が大きい場合
			if(((this.safetyFrameWidth / this.currentFrame.getWidth())) > (this.safetyFrameHeight / this.currentFrame.getHeight())){
				// 幅の拡大率が1.0f未満の場合
				if((this.safetyFrameWidth / this.currentFrame.getWidth()) < 1.0f){
					// 幅の場合の拡大率を設定
					rate = this.safetyFrameWidth / this.currentFrame.getWidth();
				}
			}else{
				// 高さの場合の拡大率が1.0f未満の場合
				if((this.safetyFrameHeight / this.currentFrame.getHeight()) < 1.0f){
					// 高さの場合の拡大率を設定
					rate = this.safetyFrameHeight / this.currentFrame.getHeight();
				}
			}
			
		// 画像サイズがコマサイズの1.3倍以下の場合
		}else if((this.currentFrame.getWidth() >= this.safetyFrameWidth && this.currentFrame.getWidth() <= this.safetyFrameWidth * 1.3f) || this.currentFrame.getHeight() >= this.safetyFrameHeight && this.currentFrame.getHeight() <= this.safetyFrameHeight * 1.3f){
			// 画像の幅と高さのうち、フレームの形に合わせて小さくなる可能性がある方で拡大率を決定する
			if(((this.safetyFrameWidth / this.currentFrame.getWidth())) > (this.safetyFrameHeight / this.currentFrame.getHeight())){
				// 画面サイズ　÷　画像サイズ
				// 高さの場合の拡大率を設定
				rate = this.safetyFrameHeight / this.currentFrame.getHeight();
			}else{
				// Every frame reaching this branch has a side at least as large as the safety
				// frame, so this smaller ratio is at most 1.0.
				rate = this.safetyFrameWidth / this.currentFrame.getWidth();
			}
		/* 表示設定で全体表示を選択した場合 */
		}else if(ControlSettings.isFrameModeFit()){
			/* 画面幅に合わせる場合 */
			float widthRate = this.safetyFrameWidth / this.currentFrame.getWidth();
			/* 画面高さに合わせる場合 */
			float heightRate = this.safetyFrameHeight / this.currentFrame.getHeight();
			/* 縦長全体表示の場合 */
			if(widthRate < heightRate){
				/* 幅に合わせる */
				rate = widthRate;
			/* 横長全体表示 */
			}else{
				/* 高さに合わせる */
				rate = heightRate;
			}
		}
		
		// One-side overflow example: safety 1000×1800 and frame 2000×2000 give ratios 0.5 and 0.9.
		// The larger, 0.9, is used, so the frame becomes 1800×1800, fits vertically and overflows
		// horizontally by 800.
		return rate;
	}
	
	@Override
	public float getImageWidth() {
		// Uses the page's stored display size; the two-argument forms below ignore their
		// arguments.
		return this.getImageWidth(this.displayWidth, this.displayHeight);
	}

	@Override
	public float getImageHeight() {
		return this.getImageHeight(this.displayWidth, this.displayHeight);
	}	
	
	// 画像サイズを取得
	@Override
	public float getImageWidth(int displayWidth, int displayHeight) {
		// The whole bitmap is scaled by the current frame's rate, so the image size changes
		// whenever the current frame changes.
		return this.getBitmapWidth() * this.scaleRateAtFrameMode();
	}
	
	// 画像サイズを取得
	@Override
	public float getImageHeight(int displayWidth, int displayHeight) {
		return this.getBitmapHeight() * this.scaleRateAtFrameMode();
	}
	
	// コマの横幅のディスプレイ判定
	protected synchronized boolean overDisplayWidth(){
		// コマの横幅が画面からはみ出るかどうかを取得
		return this.currentFrame.getWidth() * this.scaleRateAtFrameMode() > this.safetyFrameWidth;
	}
	
	// コマの縦幅のディスプレイ判定
	protected synchronized boolean overDisplayHeight(){
		// コマの高さが画面からはみ出るかどうかを取得
		return (this.currentFrame.getHeight() * this.scaleRateAtFrameMode()) > this.safetyFrameHeight;
	}
	
	// コマが右から左に動くコマの場合に現在コマから動かす必要がある残数を取得
	protected synchronized float restDistanceXShouldMoveAtCurrentFrameCaseRightToLeft(){
		// 動かす必要のない差分（現在のコマリバウンド時の横座標）
		float moveX = 0.0f;
		// コマの横幅を取得
		float width = this.applyWidthScaleRate(this.currentFrame.getWidth(), (int)this.safetyFrameWidth, (int)this.safetyFrameHeight);
		// 初期コマ位置との差分から残りの距離を求める
		float rest = (float)Math.ceil(-1.0f * (width - ((int)this.safetyFrameWidth + (this.x - this.getInitialX((int)this.safetyFrameWidth, (int)this.safetyFrameHeight)))));
		// rest = ceil(safety width + (x - initial X) - scaled frame width) is negative while part
		// of the frame is still off screen. Example: safety 1000, scaled width 2500, x at initial
		// X gives -1500.
		DebugLog.verbose("BSRM3", "3 rest " + rest + " safetyFrameWidth " + this.safetyFrameWidth);
		// 残りが画面の横幅を上回っている場合は分割して移動する
		if(rest < -this.safetyFrameWidth){
			// 分割数取得
			int	divide = (int)(this.currentFrame.getWidth() / this.safetyFrameWidth);
			// コマの横幅が画面の横幅で分割した場合にあまりが0の場合
			if(this.currentFrame.getWidth() % this.safetyFrameWidth == 0.0f){
				// An exact multiple needs one step fewer: a 3000-wide frame on a 1000-wide safety
				// frame has 2000 left, so 3 becomes 2 steps of 1000.
				divide = divide - 1;
			}
			// コマの横幅が画面の横幅で分割した場合に商が1以上の場合
			if(divide > 0){
				// Divide comes from the unscaled width and the step from the scaled one.
				// Continuing the example: divide 2, step -(2500 - 1000) / 2 = -750. Once x is 750
				// past initial X, rest is -750 and is returned as is; at 1500, rest is 0.
				moveX = (-(width - this.safetyFrameWidth) / divide);
			}
		// 残りが0以下の場合
		}else if(!(rest > 0.0f)){
			// A rest from minus one screen up to 0 is returned as is; a positive rest gives 0.
			moveX = rest;
		}
		return moveX;
	}
	
	// コマが左から右に動くコマの場合に現在コマから動かす必要がある残数を取得
	protected synchronized float restDistanceXShouldMoveAtCurrentFrameCaseLeftToRight(){
		// 動かす必要のない差分（現在のコマリバウンド時の横座標）
		float moveX = 0.0f;
		// コマの横幅を取得
		float width =this.applyWidthScaleRate( this.currentFrame.getWidth(),(int)this.safetyFrameWidth, (int)this.safetyFrameHeight );
		// 初期コマ位置との差分から残りの距離を求める
		float rest = (float)Math.floor(width - ((int)this.safetyFrameWidth - (this.x - this.getInitialX((int)this.safetyFrameWidth, (int)this.safetyFrameHeight))));
		// rest = floor(scaled width - safety width + (x - initial X)) is positive while frame
		// remains. This is the right-to-left case with the sign flipped.
		DebugLog.verbose("BSRM3", "4 rest " + rest + " safetyFrameWidth " + this.safetyFrameWidth);
		// 残りが画面の横幅を上回っている場合は分割して移動する
		if(rest > this.safetyFrameWidth){
			// 分割数取得
			int	divide = (int)(this.currentFrame.getWidth() / this.safetyFrameWidth);
			// コマの横幅が画面の横幅で分割した場合にあまりが0の場合
			if(this.currentFrame.getWidth() % this.safetyFrameWidth == 0.0f){
				divide = divide - 1;
			}
			// コマの横幅が画面の横幅で分割した場合に商が1以上の場合
			if(divide > 0){
				// Positive equal step; divide uses the unscaled width, the step the scaled one.
				moveX = ((width - this.safetyFrameWidth) / divide);
			}
		// 残りが0以上の場合
		}else if(!(rest < 0.0f)){
			// Values from 0 up to one screen pass through; a negative rest gives 0.
			moveX = rest;
		}
		return moveX;
	}
	
	// コマが上から下に動くコマの場合に現在コマから動かす必要がある残数を取得
	protected synchronized float restDistanceYShouldMoveAtCurrentFrameCaseUpToDown(){
		// 動かす必要のない差分（現在のコマリバウンド時の縦座標）
		float moveY = 0.0f;
		// コマの縦幅を取得
		float height = this.applyHeightScaleRate(this.currentFrame.getHeight(), (int)this.safetyFrameWidth, (int)this.safetyFrameHeight);
		// 初期コマ位置との差分から残りの距離を求める
		float rest = (float)Math.floor(height - (int)this.safetyFrameHeight  - this.getInitialY((int)this.safetyFrameWidth, (int)this.safetyFrameHeight) - this.getY());
		// rest = floor(scaled height - safety height - initial Y - y), with the same
		// split-into-equal-steps rule as the horizontal cases.
		DebugLog.verbose("BSRM3", "1 rest " + rest + " safetyFrameHeight " + this.safetyFrameHeight);
		// 残りが画面の縦幅を上回っている場合は分割して移動する
		if(rest > this.safetyFrameHeight){
			// 分割数取得
			int	divide = (int)(this.currentFrame.getHeight() / this.safetyFrameHeight);
			// コマの縦幅が画面の縦幅で分割した場合にあまりが0の場合
			if(this.currentFrame.getHeight() % this.safetyFrameHeight == 0.0f){
				divide = divide - 1;
			}
			// コマの縦幅が画面の縦幅で分割した場合に商が1以上の場合
			if(divide > 0){
				// Positive step of (scaled height - safety height) / divide.
				moveY = ((height - this.safetyFrameHeight) / divide);
			}
		// 残りが0以上の場合
		}else if(!(rest < 0.0f)){
			moveY = rest;
		}
		return moveY;
	}
	
	// コマが下から上に動くコマの場合に現在コマから動かす必要がある残数を取得
	protected synchronized float restDistanceYShouldMoveAtCurrentFrameCaseDownToUp(){
		// 動かす必要のない差分（現在のコマリバウンド時の縦座標）
		float moveY = 0.0f;
		// 現在のコマのy座標との差分から残りの距離を求める
		float rest = (float)Math.ceil(this.applyHeightScaleRate(this.currentFrame.getY(), (int)this.safetyFrameWidth, (int)this.safetyFrameHeight) - this.getY());
		// rest = ceil(scaled frame top - y). Below minus one safety height it is split into equal
		// negative steps; from there up to 0 it is returned as is.
		DebugLog.verbose("BSRM3", "2 rest " + rest + " safetyFrameHeight " + this.safetyFrameHeight);
		// 残りが画面の縦幅を上回っている場合は分割して移動する
		if(rest < -this.safetyFrameHeight){
			// 分割数取得
			int	divide = (int)(this.currentFrame.getHeight() / this.safetyFrameHeight);
			// コマの縦幅が画面の縦幅で分割した場合にあまりが0の場合
			if(this.currentFrame.getHeight() % this.safetyFrameHeight == 0.0f){
				divide = divide - 1;
			}
			// コマの縦幅が画面の縦幅で分割した場合に商が1以上の場合
			if(divide > 0){
				moveY = (-(this.applyHeightScaleRate(this.currentFrame.getHeight(), (int)this.safetyFrameWidth, (int)this.safetyFrameHeight) - this.safetyFrameHeight) / divide);
			}
		// 残りが0以下の場合
		}else if(!(rest > 0.0f)){
			moveY = rest;
		}
		return moveY;
	}
	
	// 現在コマから動かす必要がある残数をX軸で取得する
	@Override
	public synchronized float restDistanceXShouldMoveAtCurrentFrame(int displayWidth, int displayHeight){
		// コマの横幅が画面からはみ出るかどうかを取得
		if(this.overDisplayWidth()){
			// 右から左へスクロールする場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.RIGHT_TO_LEFT){
				// Only overflowing frames with a horizontal direction move. The display arguments
				// are unused; the safety frame size is used instead.
				return restDistanceXShouldMoveAtCurrentFrameCaseRightToLeft();
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.LEFT_TO_RIGHT){
				return this.restDistanceXShouldMoveAtCurrentFrameCaseLeftToRight();
			}
		}
		return 0.0f;
	}
	
	// 現在コマから動かす必要がある残数をY軸で取得する
	public synchronized float restDistanceYShouldMoveAtCurrentFrameExceptConssiderObi(int displayWidth, int displayHeight){
		// コマの高さが画面からはみ出るかどうかを取得
		if(this.overDisplayHeight()){
			// 下から上へスクロールする場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.DOWN_TO_UP){
				// DOWN_TO_UP is tested before the code-0 case here, the reverse of the order in
				// getInitialY.
				return this.restDistanceYShouldMoveAtCurrentFrameCaseDownToUp();
			// 上から下へスクロールする場合
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.UP_TO_DOWN || this.currentFrame.getFrameExtraScrollCode() == 0){
				return this.restDistanceYShouldMoveAtCurrentFrameCaseUpToDown();
			}
		}
		return 0.0f;
	}
	
	// 現在コマから動かす必要がある残数をY軸で取得する
	@Override
	public synchronized float restDistanceYShouldMoveAtCurrentFrame(int displayWidth, int displayHeight){
		// コマの高さが画面の高さの1.3倍以上の場合
		if((this.currentFrame.getHeight()) >= this.safetyFrameHeight * 1.3f){
			// 下から上へスクロールするコマの場合
			if(this.getFrameScrollDirection() == Const.ScrollDirection.DOWN_TO_UP){
				// Every branch of this method delegates to the same call with the same arguments,
				// so the 1.3× height test does not change the result.
				return this.restDistanceYShouldMoveAtCurrentFrameExceptConssiderObi(displayWidth, displayHeight);
			// 上から下へスクロールするコマの場合
			}else if(this.getFrameScrollDirection() == Const.ScrollDirection.UP_TO_DOWN || this.currentFrame.getFrameExtraScrollCode() == 0){
				return this.restDistanceYShouldMoveAtCurrentFrameExceptConssiderObi(displayWidth, displayHeight);
			}
		}else{
			return this.restDistanceYShouldMoveAtCurrentFrameExceptConssiderObi(displayWidth, displayHeight);
		}
		return this.restDistanceYShouldMoveAtCurrentFrameExceptConssiderObi(displayWidth, displayHeight);
	}
	
	// スクロールの向きを入れ替え
	@Override
	public synchronized void toggleScrollDirection(){
		// 高さが画面の3割以上大きく、スクロールコードが0のコマは上から下にする
		if((this.currentFrame.getHeight()) >= this.safetyFrameHeight * 1.3f && this.currentFrame.getFrameExtraScrollCode() == 0){
			// Tall frames with extra scroll code 0 are set to UP_TO_DOWN before the swap below
			// reads the direction.
			this.currentFrame.setScrollDirection(Const.ScrollDirection.UP_TO_DOWN);
		}
		// Swaps left/right and up/down; any other direction value is left as it was.
		if(this.getFrameScrollDirection() == Const.ScrollDirection.LEFT_TO_RIGHT){
			this.currentFrame.setScrollDirection(Const.ScrollDirection.RIGHT_TO_LEFT);
		}else if(this.getFrameScrollDirection() == Const.ScrollDirection.RIGHT_TO_LEFT){
			this.currentFrame.setScrollDirection(Const.ScrollDirection.LEFT_TO_RIGHT);
		}else if(this.getFrameScrollDirection() == Const.ScrollDirection.UP_TO_DOWN){
			this.currentFrame.setScrollDirection(Const.ScrollDirection.DOWN_TO_UP);
		}else if(this.getFrameScrollDirection() == Const.ScrollDirection.DOWN_TO_UP){
			this.currentFrame.setScrollDirection(Const.ScrollDirection.UP_TO_DOWN);
		}
	}
	
}
