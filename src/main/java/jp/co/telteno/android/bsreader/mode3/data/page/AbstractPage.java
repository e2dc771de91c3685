package jp.co.telteno.android.bsreader.mode3.data.page;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.List;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.custom.BSView.OnPageMoveListener;
import jp.co.telteno.android.bsreader.mode3.common.PageDataStore;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.telteno.android.bsreader.mode3.data.Const.ScrollDirection;
import jp.co.telteno.android.bsreader.mode3.data.Const.StartPagePosition;
import jp.co.telteno.android.bsreader.mode3.data.IClipping.IPoint;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * ページに共通する処理をまとめた抽象クラス。 主にFrameの管理を行う。
 */
public abstract class AbstractPage implements IPage
{
	/**
	 * ページ状態通知用リスナー
	 */
	protected BSView.OnPageMoveListener mOnPageMoveListener = null;
	
	/** ペア表示されるかどか。trueでペア表示する。falseで単ページ表示する。 */
	protected boolean doublePageFlag = false;
	/** 綴じ方向 */
	protected BoundDirection boundDirection;
	/** セーフティフレーム幅 */
	protected float safetyFrameWidth;
	/** セーフティフレーム高さ */
	protected float safetyFrameHeight;

	/** ページ番号。 */
	protected int no;
	/** ページのコンテントに対する、画面の原点のx座標。 */
	protected float x = 0;
	/** ページのコンテントに対する、画面の原点のy座標。 */
	protected float y = 0;
	/** ペア表示時、始めの半分と後半のどちらを表示しているのかを保持する。 */
	protected ShowDoublePagePart showDoublePagePart;

	/** 表示領域幅。単位はpx。 */
	protected int displayWidth;
	/** 表示領域高さ。単位はpx。 */
	protected int displayHeight;
	/** 単ページ・ペア間わずコンテント全体のページ数。 */
	protected int totalNo;
	/** ページ最大値（１〜) */
	protected int maxPageNo=-1;
	
	/** 先頭ページの表示位置 */
	protected StartPagePosition startPagePosition;
	
	/** 現在のフレーム */
	protected IFrame currentFrame=null;
	
	/** 端末倍率に対する現在の拡縮率 */
	public float currentScale=1f;

	/**
	 * currentFrame is held per page, so each page returns and indexes its own frame; the
	 * instance-level synchronized methods each lock only their own page.
	 */
	protected AbstractPage()
	{
	}

	/** 
	 * セーフティーフレーム幅をセットする
	 * @param width セーフティーフレーム幅
	 */
	public void setSafetyFrameWidth(float width){
		this.safetyFrameWidth=width;
	}
	
	/** 
	 * セーフティーフレーム高さをセットする
	 * @param height セーフティーフレーム高さ
	 */
	public void setSafetyFrameHeight(float height){
		this.safetyFrameHeight=height;
	}
	
	/** 
	 * 表示中の Frame を返す。
	 * @return 表示中の Frame
	 */
	public synchronized IFrame getCurrentFrame()
	{
		return currentFrame;
	}
 
	/** 
	 * 表示中の Frameのページ内のインデクスを返す。
	 * @return 表示中の Frame のページ内のインデクス
	 */
	@Override
	public int getCurrentFrameNo()
	{
		// 自分自身を含むリストで先頭から何番目かを返す。
		int no = getFrameList().indexOf(currentFrame);
		// Gives -1 when currentFrame is null or belongs to a different page's frame list.
		return no;

	}

	/**
	 * 表示中の Frame を setterする。
	 */
	public synchronized void setCurrentFrame(IFrame frame)
	{
		// Writes this page's own current frame.
		this.currentFrame = frame;
	}

	/** 
	 * 次のフレームへ移動する。このクラスでは移動しない。
	 * @return 常に false
	 */
	@Override
	public boolean showNextFrame()
	{
		return false;
	}

	/** 
	 * 前のフレームへ移動する。このクラスでは移動しない。
	 * @return 常に false
	 */
	@Override
	public boolean showPrevFrame()
	{
		return false;
	}

	/**
	 * 画像の Frame のリストを返す。<br>
	 * フレームの数は 0枚以上。
	 * @return ページ内の Frame のリスト
	 */
	@Override
	public List getFrameList()
	{
		return (List)PageDataStore.get(no).getFrameList();
	}

	/**
	 * ページの画像（Bitmap）を返す。
	 * @return ページ画像
	 */
	@Override
	public Bitmap getBitmap()
	{
		return PageDataStore.get(no).getImage().getBitmap();
	}

	/**
	 * ペア表示されるかどかを指定する。
	 * @param flag trueでペア表示、falseで単ページ表示。
	 */
	@Override
	public void setDoublePageFlag(boolean flag)
	{
		doublePageFlag = flag;
	}

	/**
	 * ペア表示されるかどかを返す。
	 * @return trueでペア表示、falseで単ページ表示。
	 */
	public boolean isDoublePage()
	{
		return doublePageFlag;
	}

	/**
	 * Bitmapの高さを返す。
	 * @return Bitmapの高さ。単位はpx。
	 */
	@Override
	public int getBitmapHeight()
	{
		// Returns 1 rather than 0 when no data is stored for this page, so divisions by the bitmap
		// height never divide by zero.
		return PageDataStore.get(no)==null ? 1 : PageDataStore.get(no).getImage().getBitmap().getHeight();
	}
	
	/**
	 * Bitmapの幅を返す。
	 * @return Bitmapの幅。単位はpx。
	 */
	@Override
	public int getBitmapWidth()
	{
		// Returns 1 when no data is stored for this page, for the same reason as the height.
		return PageDataStore.get(no)==null ? 1 : PageDataStore.get(no).getImage().getBitmap().getWidth();
	}
	
	/**
	 * 単ページの幅を返す。
	 * @param width ページ画像の表示領域幅。単位はpx。
	 * @param height ページ画像の表示領域高さ。単位はpx。
	 * @return 単ページの幅。単位はpx。
	 */
	@Override
	public float getSinglePageWidth(int width, int height)
	{
		// In pair display the image spans two pages, so one page is half its width.
		float pageWidth = doublePageFlag ?
				getImageWidth(width,height) / 2 : getImageWidth(width,height);
		return pageWidth;
	}

	/**
	 * 幅に基づいているかどうかを判定する。 <br>
	 * 幅に基づいている場合、画像の幅に合わせて表示する。高さに基づいている場合、画像の高さに合わせて表示する。
	 * @return trueで幅ベース、falseで高さベース。
	 */
	protected boolean basisOfWidth(int viewWidth, int viewHeight)
	{
		// Integer arithmetic, multiplied before dividing: a 1200x1600 bitmap in an 800x1280 view
		// gives 1600*800/1200 = 1066 (truncated), which is under 1280, so the page fits to width.
		// The product must stay within int range.
		int heightByWidth =
			getBitmapHeight() * viewWidth / getBitmapWidth();

		return heightByWidth < viewHeight;
	}

	/**
	 * 引数の座標位置のフレームを返す。<br>
	 * なお、引数の座標位置のフレームが存在しない場合（フレームがない領域をタッチした場合など）は、
	 *  <code>null</code> を返す。
	 */
	@Override
	public IFrame getFrameAt(float x, float y, int width, int height)
	{
		// TODO 実装
		return null;
	}

	/**
	 * 指定座標位置のフレームまでの距離を返す。
	 * @return 距離
	 */
	@Override
	public float getFrameAtLength(float x, float y, int width, int height)
	{
		// TODO 実装
		return 0;
	}

	/**
	 * 現在表示しているフレームのスケーリング後の座標リストを返す。
	 * @return スケーリング後の座標リスト。
	 */
	public synchronized List getCurrentFrameClippingPointList()
	{
		return currentFrame.getClipping().getPointList();
	}

	/**
	 * 現在表示中のフレーム上辺のスケーリング後のY座標（画面上端からの距離）を返す。
	 * @return 上辺のY座標
	 */
	@Override
	public float getTopPointY()
	{
		// With an empty point list this returns Float.MAX_VALUE.
		float y = Float.MAX_VALUE;
		for (IPoint point : (List<IPoint>) getCurrentFrameClippingPointList())
		{
			y = y > point.getY() ? point.getY() : y;
		}
		return y;
	}
	
	/**
	 * 現在表示中のフレーム下辺のY座標（画面上端からの距離）を返す。
	 * @return Y座標
	 */
	@Override
	public float getBottomPointY()
	{
		// Float.MIN_VALUE is the smallest positive float, not the most negative one; an empty
		// point list returns it unchanged.
		float y = Float.MIN_VALUE;
		for (IPoint point : (List<IPoint>) getCurrentFrameClippingPointList())
		{
			y = y < point.getY() ? point.getY() : y;
			
		}
		return y;
	}

	/**
	 * 画面中央の位置（X座標）からの差分を返す。単位はpx。
	 * @param viewWidth 画面表示領域の幅。単位はpx。
	 * @param viewHeight 画面表示領域の幅。単位はpx。
	 * @return 画面中央からのX座標の差（端末毎の原点と画像中央の座標差分）。単位はpx。
	 */
	@Override
	public float getDiffXFromCenter(int viewWidth, int viewHeight)
	{
		// In pair display the view counts as two screens wide: viewWidth 800 and image width 1200
		// give (1600-1200)/2 = 200; single display with image width 600 gives (800-600)/2 = 100.
		return isDoublePage() ?
				( viewWidth*2 - getImageWidth(viewWidth,viewHeight) ) / 2:
				( viewWidth - getImageWidth(viewWidth,viewHeight) ) / 2;
	}

	/**
	 * 画面中央の位置（Y座標）からの差分を返す。単位はpx。
	 * @param viewWidth 画面表示領域の幅。単位はpx。
	 * @param viewHeight 画面表示領域の幅。単位はpx。
	 * @return 画面中央からのY座標の差（端末毎の原点と画像中央の座標差分）。単位はpx。
	 */
	@Override
	public float getDiffYFromCenter(int viewWidth, int viewHeight)
	{
		
		return (viewHeight - getImageHeight(viewWidth,viewHeight)) / 2;
		
	}


	/**
	 * このページのページ番号を取得する。
	 * @return このページのページ番号
	 */
	@Override
	public int getNo(){
		return no;
	}
	
	/**
	 * 現在表示されているフレームを指定する。
	 * フレームの番号が複合ページのフレーム数を超えるなど、不正な場合は false を返す。 
	 * @param no 表示するフレームの、ページを構成するフレームの先頭ページ位置からの相対位置（０がページの先頭フレーム）。
	 * @return trueで正常にフレーム設定、falseで失敗。
	 */
	public synchronized boolean setCurrentFrameAt(int no)
	{
		// フレームが存在しない場合は false を返す。
		if( !hasFrame() )
			return false;
		
		// フレーム数の範囲外は変えられないので false を返す。
		if( no + 1 > (getFrameList()).size() )
			return false;
		
		
		// 負の値
		if( no < 0)
			return false;

		// Inside this method `no` is the frame index, while getFrameList() still looks up the page
		// through the page-number field.
		currentFrame = (IFrame) getFrameList().get(no);
		return true;
		
	}

	/**
	 * 横幅の大きさをスケール率で計算して返す。（表示幅に対してのスケール率）
	 * @param rate スケール率
	 * @param viewWidth 表示幅
	 * @param viewHeight 表示領域高さ
	 */
	protected float applyWidthScaleRate(float rate, int viewWidth, int viewHeight)
	{
		// Converts a bitmap-pixel coordinate to display pixels: image width 1000 for a 2000px
		// bitmap turns 500 into 250.
		float x = getImageWidth(viewWidth,viewHeight) * rate / getBitmapWidth();
		return x;
	}

	/**
	 * 縦幅の大きさをスケール率で計算して返す。（表示幅に対してのスケール率）
	 * @param rate スケール率
	 * @param viewWidth 表示幅
	 * @param viewHeight 表示高さ
	 */
	protected float applyHeightScaleRate(float rate, int viewWidth, int viewHeight)
	{
		return getImageHeight(viewWidth,viewHeight) * rate / getBitmapHeight();
	}

	/**
	 * フレームを持つかどうかを返す。
	 * @return trueでフレームあり、falseでなし。
	 */
	@Override
	public boolean hasFrame()
	{
		return PageDataStore.get(no) != null && PageDataStore.get(no).getFrameList() != null
				&& !PageDataStore.get(no).getFrameList().isEmpty();
	}

	/**
	 * 表示中のページのX座標位置を返す。
	 * @return X座標位置。
	 */
	@Override
	public float getX()
	{
		return x;
	}

	/**
	 * 表示中のページのX座標位置をセットする。
	 */
	@Override
	public void setX(float x)
	{
		this.x = x;
	}

	/**
	 * 表示中のページのY座標位置を返す。
	 * @return Y座標位置。
	 */
	@Override
	public float getY()
	{
		return y;
	}

	/**
	 * 表示中のページのY座標位置をセットする。
	 */
	@Override
	public void setY(float y)
	{
		this.y = y;
	}

	/**
	 * 表示中のページのX座標位置を加算する。
	 */
	@Override
	public void addX(float x)
	{
		this.x += x;
	}

	/**
	 * 表示中のページのY座標を加算する。
	 */
	@Override
	public void addY(float y)
	{
		this.y += y;
	}

	/**
	 * 単ページを表示する場合、falseを返す。<br>
	 * ダブルページを表示する場合、前半が表示中の場合true、そうでない場合falseを返す。
	 * 表示部分が未指定の場合は、右綴じならtrueを返す。
	 * @return 現在表示しているページが前半ならtrueを返す。
	 */
	public boolean showingFirstHalf()
	{
		// && binds tighter than ||, so the binding direction decides only when no half has been
		// chosen; right binding then counts as the first half.
		return doublePageFlag &&
				(showDoublePagePart == ShowDoublePagePart.FIRST_HALF ||
						showDoublePagePart == null && boundDirection == BoundDirection.RIGHT);
	}

	/**
	 * 単ページを表示する場合、falseを返す。<br>
	 * ダブルページを表示する場合、後半が表示中の場合true、そうでない場合falseを返す。
	 * 表示部分が未指定の場合は、左綴じならtrueを返す。
	 * @return 現在表示しているページが後半ならtrueを返す。
	 */
	public boolean showingSecondHalf()
	{
		// When no half has been chosen, left binding counts as the second half.
		return doublePageFlag &&
				(showDoublePagePart == ShowDoublePagePart.SECOND_HALF ||
						showDoublePagePart == null && boundDirection == BoundDirection.LEFT);
	}

	/**
	 * ダブルページの前半のみを表示する。
	 */
	@Override
	public void showFirstHalf()
	{
		showDoublePagePart = ShowDoublePagePart.FIRST_HALF;
	}

	/**
	 * ダブルページの後半のみを表示する。
	 */
	@Override
	public void showSecondHalf()
	{
		showDoublePagePart = ShowDoublePagePart.SECOND_HALF;
	}

	/**
	 * ページを戻るときに、歩幅に対する調整が必要な場合、調整する空間のピクセル数を返す。
	 * @param width 画面幅（px）
	 * @param height 画面高（px）
	 * @return 歩幅に対する調整が必要な場合、調整に必要なピクセル数（px）。必要ない場合は 0
	 */
	@Override
	public float getIntervalBetweenPrev(int width, int height)
	{
		// 各ページ種別で実装されること
		return 0;
	}

	/**
	 * ページを進むときに、歩幅に対する調整が必要な場合、調整する空間のピクセル数を返す。
	 * @param width 画面幅（px）
	 * @param height 画面高（px）
	 * @return 歩幅に対する調整が必要な場合、調整に必要なピクセル数（px）。必要ない場合は 0
	 */
	public float getIntervalBetweenNext(int width, int height)
	{
		// 各ページ種別で実装されること
		return 0;
	}

	/**
	 * ページの最初のフレームに移動する。
	 * @return 最初のフレームが存在しない場合は<code>false</code>
	 */
	@Override
	public boolean showFirstFrame()
	{
		return setCurrentFrameAt(0);
	}

	/**
	 * ページの最後のフレームに移動する。
	 * @return 最後のフレームが存在しない場合は<code>false</code>
	 */
	@Override
	public boolean showLastFrame()
	{
		// フレームリストが null の場合は false を返す。
		if( PageDataStore.get(no)==null || getFrameList()==null )
			return false;
		
		// An empty list gives -1 here, which setCurrentFrameAt rejects.
		return setCurrentFrameAt(getFrameList().size()-1);
	}

	/**
	 * 現在フレームの中央を、画面中央に合わせる場合のX座標差分を返す。
	 * 
	 * @param viewWidth 画面の幅
	 * @param viewHeight 画面の高さ
	 * @return 現在フレームを画面中央に合わせるためのX座標差分
	 */
	public float getCurrentFrameDiffXFromCenter(int viewWidth, int viewHeight)
	{
		// viewWidth / 2 is integer division (801 gives 400). With frame center 1200 on a 2000px
		// bitmap drawn 1000 wide, the result is 400 - 600 = -200.
		return viewWidth / 2 - applyWidthScaleRate(
				getCurrentFrameCenterX(),viewWidth,viewHeight);
	}

	/**
	 * 現在フレームの中央を、画面中央に合わせる場合のY座標差分を返す。
	 * 
	 * @param viewWidth 画面の幅
	 * @param viewHeight 画面の高さ
	 * @return 現在フレームを画面中央に合わせるためのY座標差分
	 */
	public float getCurrentFrameDiffYFromCenter(int viewWidth, int viewHeight)
	{
		// viewHeight / 2 is integer division; the frame center is scaled from bitmap pixels the
		// same way as for X.
		return viewHeight / 2 - applyHeightScaleRate(
				getCurrentFrameCenterY(),viewWidth,viewHeight);
	}

	/**
	 * 現在のフレームのX座標を中心を返す。
	 * 
	 */
	public synchronized float getCurrentFrameCenterX()
	{
		// With no current frame the center counts as 0, so the X difference becomes half the view
		// width.
		if(currentFrame == null){
			DebugLog.debug("BSRM3", "getCurrentFrameCenterXNULL ");
			return 0F;
		}else{
			return currentFrame.getX() + currentFrame.getWidth()/2f;
		}
	}

	/**
	 * 現在のフレームのY座標を中心を返す。
	 * 
	 * @return 中心座標
	 */
	public synchronized float getCurrentFrameCenterY()
	{
		// With no current frame the center counts as 0, so the Y difference becomes half the view
		// height.
		if(currentFrame == null){
			DebugLog.debug("BSRM3", "getCurrentFrameCenterYNULL ");
			return 0F;
		}else{
			return currentFrame.getY() + currentFrame.getHeight()/2f;
		}
	}

	/**
	 * ページをめくる方向が左か右かセットする。<br>
	 * 表示用座標の計算に利用する。
	 * @param direction
	 */
	@Override
	public void setBoundDirection(BoundDirection direction)
	{
		this.boundDirection = direction;
	}

	/**
	 * 前のフレームに移動する際に、現在フレームに移動が必要なX残量を返す。<br>
	 * このクラスでは常に0を返す。
	 */
	@Override
	public float restDistanceXShouldMoveAtCurrentFrame(int viewWidth, int viewHeight)
	{
		return 0;
		
	}

	/**
	 * 前のフレームに移動する際に、現在フレームに移動が必要なY残量を返す。<br>
	 * このクラスでは常に0を返す。
	 */
	@Override
	public float restDistanceYShouldMoveAtCurrentFrame(int viewWidth, int viewHeight)
	{
		return 0;
	}

	/**
	 * フレームの移動方向を返す。<br>
	 * 綴じ方向を元に計算して返す。
	 * @return 現在フレームのスクロール方向
	 */
	protected synchronized  ScrollDirection getFrameScrollDirection()
	{
		// Needs a current frame; the direction depends on the binding direction set through
		// setBoundDirection.
		return currentFrame.getScrollDirection(boundDirection);
	}
	
	/** 
	 * ページ最大値を保持する
	 * @param no ページ最大値
	 */
	@Override
	public void setMaxPageNo(int no){
		// maxPageNo stays -1 until this is called.
		this.maxPageNo = no;
	}

	/** ページ番号をセット */
	@Override
	public void setNo(int no){
		this.no = no;
	}

	@Override
	public void setOnPageMoveListener(OnPageMoveListener listener) {
		
		mOnPageMoveListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
			BSView view) {
		
		return false;
	}

	@Override
	public boolean onScroll(float e1X,float e1Y,float e2X,float e2Y,BSView view) {
		return false;
	}
	
	@Override
	public void showLastStep(){
		DebugLog.debug("BSRM3", "CALL showLastStep at AbstractPage");
	}

	@Override
	public float diffTop(){
		return 0;
	}

	@Override
	public float diffBottom(){
		return 0;
	}
	
	@Override
	public float getLeftArrowX() {
		return 0;
	}
	
	@Override
	public float getLeftArrowY() {
		return 0;
	}
	
	@Override
	public float getRightArrowX() {
		return 0;
	}
	
	@Override
	public float getRightArrowY() {
		return 0;
	}
	
	@Override
	public float restDistanceYToPrevPoint(int viewWidth, int viewHeight)
	{
		return 0;
	}
	
	@Override
	public float restDistanceYToNextPoint(int viewWidth, int viewHeight)
	{
		return 0;
	}
	
	@Override
	public void setCurrentScale(float scale)
	{
		currentScale = scale;
	}
	
	/**
	 * 表示領域幅と高さをセットする。
	 * @param displayWidth 画面幅。単位はpx。
	 * @param displayHeight 画面高さ。単位はpx。
	 */
	@Override
	public void setDisplaySize(int displayWidth,int displayHeight)
	{
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
	}

	@Override
	public boolean onMultiTouch(MotionEvent event, SubMultiTouch sub,
			BSView view) {
		return false;
	}

	@Override
	public void toggleScrollDirection() {
		
	}

	@Override
	public void setTotalPageNo(int totalNo, IFaceData data) {
		// The face data argument is not kept; only the count is stored.
		this.totalNo = totalNo;
	}

	@Override
	public int getTotalPageNo() {
		return totalNo;
	}

	@Override
	public int getTotalPageMax() {
		// Reads a static value shared by all pages, not the totalNo stored by setTotalPageNo.
		return PageNo.max;
	}
	@Override
	public void setStartPagePosition(StartPagePosition position) {
		this.startPagePosition = position;
	}
	
	@Override
	public boolean onUp(MotionEvent event, BSView view)
	{
		return false;
	}

	@Override
	public float movedXByScale(List points) {
		return 0;
	}

	@Override
	public float movedYByScale(List points) {
		return 0;
	}
	
	@Override
	public boolean needMoveToNextPage(float y, boolean xy) {
		
		return false;
	}
	@Override
	public boolean needMoveToPrevPage(float y, boolean xy) {

		return false;
	}
	@Override
	public float distanceAutoMoveToPrevPage(float startX, float startY) {
		return 0;
	}
	@Override
	public float distanceAutoMoveToNextPage(float startX, float startY) {
		return 0;
	}

	@Override
	public float restRightWidth() {
		return 0;
	}

	@Override
	public float restLeftWidth() {
		return 0;
	}

	@Override
	public float getImageCenterY() {
		return 0;
	}

	@Override
	public float getImageCenterX() {
		return 0;
	}

	@Override
	public float getsafetyFrameWidth() {
		return this.safetyFrameWidth;
	}

	@Override
	public float getsafetyFrameHeight() {
		return this.safetyFrameHeight;

	}
	@Override
	public boolean isPagePositionLeft() {
		// In this class the page is always treated as placed on the left; isPagePositionRight
		// returns the opposite.
		return true;

	}
	@Override
	public boolean isPagePositionRight() {
		return false;

	}
	@Override
	public float getBaseScale(float widthScale, float heightScale) {
		
		// The base scale here is always 1, whatever the width and height scales are.
		return 1f;
	}

	@Override
	public abstract float getImageHeight(int width, int height);

	@Override
	public abstract float getImageWidth(int width, int height);

	@Override
	public abstract float getInitialX(int width, int height);

	@Override
	public abstract float getInitialY(int width, int height);

	/**
	 * ダブルページ表示している場合の、前半か後半かを表す列挙型。
	 */
	public enum ShowDoublePagePart
	{
		/** 現在のページの前半を表示 */
		FIRST_HALF,
		/** 現在のページの後半を表示 */
		SECOND_HALF
	}
}
