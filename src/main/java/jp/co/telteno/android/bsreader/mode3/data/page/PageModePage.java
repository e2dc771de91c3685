/*
 * Abstract base for pages shown one at a time (or as a two-page spread), turning touch, fling,
 * pinch and key input into moves, zooms and page changes against a BSView. Layout queries (initial
 * x, remaining width on each side, gaps to neighbours, auto-move distances) are read back by the
 * gesture handlers and by PageManager's neighbour pages to decide when and how far to slide.
 * Subclasses supply the actual page change through goNextByFling and goPrevByFling. onFling,
 * onSingleTapConfirmed and onDoubleTap map boundDirection to "next" or "previous". Pinch state is
 * shared with the view: onMultiTouch updates currentScale, scaledHistory and a matrix and sets
 * multitouching. The next onUp reads multitouching, runs the matching revise step and copies
 * currentScale back from the view.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.common.Arrow;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.ConfNotifier;
import jp.co.telteno.android.bsreader.mode3.common.PageDataStore;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.constant.ScaleConst;
import jp.co.telteno.android.bsreader.mode3.data.Const;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * Adds paged-mode gesture and layout rules on top of AbstractPage. When boundDirection is RIGHT, a
 * rightward swipe or the left arrow means "next"; when it is LEFT, the mapping is reversed.
 */
public abstract class PageModePage extends AbstractPage{

    /**
     * Set by onMultiTouch whenever a pinch step changes the scale. onUp reads it to choose
     * reviseAfterMultitouch over revise, then resets it.
     */
    boolean multitouching;
    protected float baseScale = 1.0f;
    /**
     * Pinch limits are read from ControlSettings once, when the instance is created. onMultiTouch
     * keeps currentScale inside them.
     */
    float MAX_SCALE = ControlSettings.pinchMaxScale;
    float MIN_SCALE = ControlSettings.pinchMinScale;

    /**
     * Hooks that perform the page change. Callers have already turned the swipe or arrow direction
     * into next or previous using boundDirection.
     */
    abstract protected void goNextByFling(BSView view);
    abstract protected void goPrevByFling(BSView view);

    @Override
    public float distanceAutoMoveToNextPage(float prevX,float prevWidth) {
        // A positive centring offset means the page is narrower than the screen, so no gaps are
        // added.
        if(getDiffXFromCenter(displayWidth, displayHeight)>0){
            // 誌面が画面内にある場合は左端から画面外に出る
            return -displayWidth - prevWidth;
        }else if(boundDirection == Const.BoundDirection.RIGHT
                && isDoublePage()
                && showingSecondHalf() ){
            // The next page may be null here, so its gap counts as 0.
            return -displayWidth
                    -getIntervalBetweenNext(displayWidth, displayHeight)
                    -(PageManager.getInstance().getNext()==null ? 0 : PageManager.getInstance().getNext().getIntervalBetweenPrev(displayWidth, displayHeight))
                    -prevWidth;
        }else if( PageManager.getInstance().isBoundedRight() && PageManager.getInstance().getCurrent().showingFirstHalf() && PageManager.getInstance().getNext()==null ){
            // Right-bound book at its last page showing the first half: there is no following
            // page, so no gap is included.
            return -displayWidth - prevWidth;
        }else if(PageManager.getInstance().getNext()==null){
            return -displayWidth
                    -getIntervalBetweenNext(displayWidth, displayHeight)
                    -prevWidth;
        }else{
            return -displayWidth
                    -getIntervalBetweenNext(displayWidth, displayHeight)
                    -PageManager.getInstance().getNext().getIntervalBetweenPrev(displayWidth, displayHeight)
                    -prevWidth;
        }
    }

    @Override
    public float distanceAutoMoveToPrevPage(float nextX,float nextWidth) {
        // Mirror of distanceAutoMoveToNextPage: returns the positive offset needed to slide toward
        // the previous page, adding this page's previous-gap and the previous page's next-gap
        // where they apply.
        if(getDiffXFromCenter(displayWidth, displayHeight)>0){
            return displayWidth - nextWidth;
        }else if(isDoublePage() && boundDirection == Const.BoundDirection.LEFT && showingSecondHalf() ){
            return displayWidth
                    +getIntervalBetweenPrev(displayWidth, displayHeight)
                    +getIntervalBetweenNext(displayWidth, displayHeight)
                    -nextWidth;
        }else if(isDoublePage() && showingSecondHalf()){
            // For a spread showing its second half (when the left-bound case above did not match),
            // the distance is taken from the current x plus one page width, not from the screen
            // width.
            return  getDiffXFromCenter(displayWidth, displayHeight)
                    + (x + getSinglePageWidth(displayWidth, displayHeight));
        } else if (PageManager.getInstance().getPrev() == null){
            return displayWidth
                    +getIntervalBetweenPrev(displayWidth, displayHeight)
                    +nextWidth;
        }else{
            return displayWidth
                    +getIntervalBetweenPrev(displayWidth, displayHeight)
                    +PageManager.getInstance().getPrev().getIntervalBetweenNext(displayWidth, displayHeight)
                    -nextWidth;
        }
    }

    @Override
    public float getIntervalBetweenPrev(int displayWidth, int displayHeight){
        if(isDoublePage() && showingSecondHalf()){
            return -30*currentScale;
        }else{
            float diff = getDiffXFromCenter(displayWidth, displayHeight);
            if(diff>0){
                return diff * currentScale;
            }else{
                return 30*currentScale;
            }
        }
    }

    @Override
    public float getIntervalBetweenNext(int displayWidth, int displayHeight){
        if(isDoublePage() && showingFirstHalf()){
            return -30*currentScale;
        }else{
            float diff = getDiffXFromCenter(displayWidth, displayHeight);
            if(diff>0){
                return diff * currentScale;
            }else{
                return 30*currentScale;
            }
        }
    }

    @Override
    public IFrame getFrameAt(float xonscreen,float yonscreen, int displayWidth, int displayHeight){
        // Example: getX -200, xonscreen 300, bitmap width 2000, image width 1000 give
        // (300+200)*2000/1000 = 1000.
        float x = (xonscreen-getX()) * getBitmapWidth() / getImageWidth(displayWidth, displayHeight);
        // y adds getY rather than subtracting it, matching the -getY() convention used for the
        // screen top elsewhere in this class.
        float y = (getY()+yonscreen) * getBitmapHeight() / getImageHeight(displayWidth, displayHeight);
        DebugLog.info("BSRM3", "searchFrameAt X " + x + " Y " + y);
        if(PageDataStore.get(no).getFrameList()==null){
            return null;
        }else{
            //Frame見つかれば返却
            for (IFrame frame : PageDataStore.get(no).getFrameList()) {
                // TODO これで枠内であることがわかるけど、点を含む枠が複数あるときは先に見つかったものが選ばれることに
                if (x >= frame.getX()
                        && x <= frame.getX()+frame.getWidth()
                        && y >= frame.getY()
                        && y <= frame.getY()+frame.getHeight()){
                    // When several frames contain the point, the first one in list order wins.
                    return frame;
                }
            }

            /*
             * Frame見つからなければ探索範囲を広げて再探索
             * */
            Square square = new Square(x,y);
            // The search grows by ENLARGE_STEP per side each pass, so after 1000 passes the square
            // spans 2000 bitmap units around the point.
            for (int i = 0; i < Square.ENLARGE_LIMIT; i++) {
                square.enlarge();
                for (IFrame frame : PageDataStore.get(no).getFrameList()) {
                    // Zero offsets mean frame coordinates are compared unshifted, in the same
                    // bitmap space as the square.
                    if(square.collisionDetection(frame,0,0)){
                        return frame;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Search area for getFrameAt. It starts as a zero-sized box at the touch point, and each
     * enlarge pushes every edge out by ENLARGE_STEP. Example: from (10,10), three calls give x=7,
     * y=7, width=6, height=6, which covers 7..13 on both axes.
     */
    public class Square{
        public static final int ENLARGE_STEP = 1;

        public static final int ENLARGE_LIMIT = 1000;

        public float x;
        public float y;
        public int width;
        public int height;

        public Square(float x,float y){
            this.x = x;
            this.y = y;
        }

        public void enlarge(){
            this.x = this.x - ENLARGE_STEP;
            this.y = this.y - ENLARGE_STEP;
            this.width = this.width + 2 * ENLARGE_STEP;
            this.height = this.height + 2 * ENLARGE_STEP;
        }

        /**
         * Overlap test with the frame shifted by left/top. The comparisons are strict, so a frame
         * that only shares an edge with the square does not count.
         */
        public boolean collisionDetection(IFrame rect,float left,float top) {
            return (rect.getX() + left < x+width)
                    && (rect.getY() + top < y+height)
                    && (x < rect.getX() + left + rect.getWidth())
                    && (y < rect.getY() + top + rect.getHeight());
        }
    }

    @Override
    public float getInitialX(int displayWidth, int displayHeight){
        if(isDoublePage()){
            if(showingFirstHalf()){
                return -getSinglePageWidth(displayWidth, displayHeight) + getDiffXFromCenter(displayWidth, displayHeight);
            }else if(showingSecondHalf()){
                return 0;
            }
        }
        return getDiffXFromCenter(displayWidth, displayHeight); // 1ページ時と回転時はこうなる
    }

    @Override
    public float getInitialXReverse(int displayWidth, int displayHeight){
        if(isDoublePage()){
            if(showingFirstHalf()){
                return 0;
            }else if(showingSecondHalf()){
                return -getSinglePageWidth(displayWidth, displayHeight) + getDiffXFromCenter(displayWidth, displayHeight);
            }
        }
        return getDiffXFromCenter(displayWidth, displayHeight); // 1ページ時と回転時はこうなる
    }

    @Override
    public float restLeftWidth(){
        if(isDoublePage()
            && showingFirstHalf()){
            // 画像の左端が画面の右端に出てくる
            return -getX() - getSinglePageWidth(displayWidth, displayHeight) ;
        }else{
            return -getX();
        }
    }
    @Override
    public float restRightWidth(){
        if(isDoublePage()
            && showingFirstHalf()){
            return getImageWidth(displayWidth, displayHeight) - displayWidth + getX();
        }else{
            return getSinglePageWidth(displayWidth, displayHeight) - displayWidth + getX(); // 誌面が画面よりも大きくて移動前のまま -XX の状態のときも値がマイナスになるが、それは移動処理を前で止めるのでここは問題ない
        }
    }

    @Override
    public boolean needMoveToNextPage(float distanceX,boolean isFling) {
        boolean result = false;
        if ((isFling
                || !isDoublePage()
                || (isDoublePage() && !showingSecondHalf()))
                && (isFling || isDoublePage())
                && !(currentScale < 1.0f)) {

            if (isDoublePage() && showingFirstHalf() && x > displayWidth / 4) {
                result = true;
            } else if (currentScale >= 1.0f && restLeftWidth() <= -(float) displayWidth / 4) {
                result = true;
            } else if (currentScale < 1.0f && distanceX <= -(float) displayWidth / 4) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean needMoveToPrevPage(float distanceX,boolean isFling) {
        boolean result = false;
        DebugLog.warning("BSRM3","XX2 " + x);
        if ((isFling
                || !isDoublePage()
                || (isDoublePage() && !showingFirstHalf()))
                && (isFling || isDoublePage())
                && !(currentScale < 1.0f)) {
            if (currentScale >= 1.0f && restRightWidth() <= -(float) displayWidth / 4) {
                result = true;
            } else if (currentScale < 1.0f && distanceX >= (float) displayWidth / 4) {
                result = true;
            }

        }
        return result;
    }


    /**
     * Bitmap Scale 変更時の X 移動量を算出します
     * @param multiPoints 拡大倍率と中心座標の履歴
     * @return
     */
    @Override
    public float movedXByScale(List multiPoints) {
        float added = 0;
        float orgCurrentScale = currentScale;

        float ratex = getRateFromLeft(0,multiPoints, 0, currentScale, orgCurrentScale);

        for (int i = 0; i < multiPoints.size(); i++) {

            float scale = ((float[]) multiPoints.get(i))[0];
            // Running product of scale factors, passed on as the scale after this step.
            orgCurrentScale = orgCurrentScale * scale;

            float bitmapWidth = getWidthScaleAmount(orgCurrentScale, i, multiPoints, currentScale);
            float xA = bitmapWidth * ratex;
            added = added + xA;
        }
        float result = -added;
        return result;
    }

    /**
     * 2点マルチタッチの中間点から左端への距離の割合を計算します
     * @param i
     * @param multiTouch
     * @param added
     * @param currentScale
     * @param leftCurrentscale
     * @return
     */
    private float getRateFromLeft(int i,List multiTouch , float added , float currentScale , float leftCurrentscale){
        // For the right-bound first half or the left-bound second half of a spread, the two
        // page-width terms cancel, giving (centre x - x) / image width. Otherwise the centre x is
        // divided by the left edge plus the image width rescaled from currentScale to
        // leftCurrentscale, minus added.
        float ratex = 0;
        if (isDoublePage()
                && ((boundDirection == Const.BoundDirection.RIGHT
                        && showingFirstHalf())
                || (boundDirection == Const.BoundDirection.LEFT
                        && showingSecondHalf()))) {

            // 画面右端からの距離から割合を計算します
            float leftdistance = getSinglePageWidth(displayWidth, displayHeight) + ((float[]) multiTouch.get(i))[1];
            float rightdistance = getSinglePageWidth(displayWidth, displayHeight) + getX();

            ratex = (leftdistance - rightdistance) / getImageWidth(displayWidth, displayHeight);
        } else {
            // ピンチ時の指の位置の左からの距離が幅に対してどのくらいかを計算
            ratex = ((float[]) multiTouch.get(i))[1] / (getX() - added + getImageWidth(displayWidth, displayHeight) / currentScale * leftCurrentscale);
        }
        return ratex;
    }

    /**
     * Bitmap Scale 変更時の Y 移動量を算出します
     * @param multiPoints 拡大倍率と中心座標の履歴
     * @return
     */
    @Override
    public float movedYByScale(List multiPoints) {
        float added = 0;
        float orgCurrentScale = currentScale;
        for (int i = 0; i < multiPoints.size(); i++) {
            float scale = ((float[]) multiPoints.get(i))[0];

            orgCurrentScale = orgCurrentScale * scale;
            // 現在Bitmap
            float bitmapHeight = getHeightScaleAmount(orgCurrentScale, i, multiPoints, currentScale);
            float rate = getRateFromTop(i,multiPoints, added, currentScale, orgCurrentScale);

            float xB = bitmapHeight * rate;
            added = added + xB;
        }
        return added;
    }

    /**
     * 2点マルチタッチの中間点から上端への距離の割合を計算します
     * @param i
     * @param multitouchPoints
     * @param added
     * @param currentScale
     * @param topcurrentScale
     * @return
     */
    private float getRateFromTop(int i, List multitouchPoints, float added, float currentScale, float topcurrentScale){
        // The denominator is negative for a page at y 0, so the final negation yields a positive
        // fraction. Example: 250 / (0 - 1000) = -0.25, which becomes 0.25.
        float distanceFromTop = ((float[]) multitouchPoints.get(i))[2] / (getY() + added - getImageHeight(displayWidth, displayHeight) / currentScale * topcurrentScale);
        return distanceFromTop * -1f;
    }

    /**
     * 拡大縮小による新しい画像幅 - 以前の画像幅 を計算します
     * @return
     */
    private float getWidthScaleAmount(float afterScale , int i , List multiPoints , float currenntScale){
        // The extra width produced by this step's factor, taken from the unscaled width and then
        // multiplied by the cumulative scale. Example: factor 1.5, width 1000 at scale 1,
        // afterScale 1.5 give 750.
        float scalePixels = (((float[]) multiPoints.get(i))[0] - 1) * getImageWidth(displayWidth, displayHeight)/ currenntScale;
        return scalePixels * afterScale;
    }

    /**
     * 拡大縮小による新しい画像高さ - 以前の画像高さ を計算します
     * @return
     */
    private float getHeightScaleAmount(float afterScale , int i , List multiPoints , float currenntScale){
        // Height counterpart of getWidthScaleAmount, with the same formula.
        float scalePixels = (((float[]) multiPoints.get(i))[0] - 1) * getImageHeight(displayWidth, displayHeight) / currenntScale;
        return scalePixels * afterScale;
    }

    /**
     * 現在の移動量から X 移動量を打ち消すかを決定します
     * @param distanceX
     * @param view
     */
    private boolean needClearScrollDistanceX(float distanceX , BSView view){
        boolean clearX = false;
        if (boundDirection == Const.BoundDirection.RIGHT
                && isDoublePage()
                && showingFirstHalf()
                && distanceX < 0) {
            // 見開き最初画面で右端のときは進まない
        } else if (boundDirection == Const.BoundDirection.LEFT
                && isDoublePage()
                && showingSecondHalf()
                && distanceX > 0) {
            // 見開き端のときは進まない
        } else if (distanceX < 0
                && (isDoublePage() && showingSecondHalf() || !isDoublePage())
                && restLeftWidth() <= 0
                && (!view.existsNextPage() || currentScale < 1)) {
            // ひとつ先がない or 画面倍率小ならば移動しない
            clearX = true;
        } else if (distanceX > 0
                && (isDoublePage() && showingFirstHalf() || !isDoublePage())
                && (!view.existsPrevPage() ||  currentScale < 1)
                && restRightWidth() <= 0) {
            // ひとつ前がない or 画面倍率小ならば移動しない
            clearX = true;
        } else if (isDoublePage()) {
            // Zoomed-out spread: the smaller of the two remaining widths is compared with one page
            // width. If that much is already exhausted, dragging further toward that side is
            // cleared.
            if (currentScale < 1) {
                float singlePageWidth = getSinglePageWidth(view.getDisplayWidth(), view.getDisplayHeight());

                float restWidth;
                // 残り移動量
                if (restLeftWidth() < restRightWidth()) {
                    restWidth = restLeftWidth();
                } else {
                    restWidth = restRightWidth();
                }
                // 残り移動量があれば
                if (singlePageWidth <= 0 - restWidth) {
                    if ((restLeftWidth() < restRightWidth()
                            && distanceX < 0)
                            ||
                        (restLeftWidth() >= restRightWidth()
                            && 0 < distanceX)) {
                        clearX = true;
                    }
                }
            }
        }
        return clearX;
    }

    @Override
    public float diffTop(){
        return getY() + getInitialY(displayWidth, displayHeight);
    }

    @Override
    public float diffBottom(){

        return - getY() - getInitialY(displayWidth, displayHeight) + getImageHeight() - (displayHeight - (2 * getInitialY(displayWidth, displayHeight)));
    }

    /**
     * 現在の移動量から Y 移動量を打ち消すかを決定します
     * @param distanceY
     * @param view
     */
    private boolean needClearScrollDistanceY(float distanceY , BSView view){
        // The whole step is dropped rather than clamped. Example: diffTop 20 and distanceY -30
        // give a cleared step, so the last 20 px are not scrolled by this event.
        boolean clearY = false;
        if(distanceY < 0 && (diffTop() + distanceY < 0)){
            // 画面より大きい場合上に行くのを止める
            clearY = true;
        }else if( distanceY > 0 && ( diffBottom() - distanceY < 0 ) ){
            // 画面より大きい場合下に行くのを止める
            clearY = true;
        }
        return clearY;
    }

    @Override
    public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY,BSView view) {
        // Swipes whose horizontal travel (between absolute x values) is under 90 px are ignored.
        if(Math.abs(Math.abs(e2.getX())-Math.abs(e1.getX()))<90){
          return false;
        }
        // For a right-bound book a rightward swipe goes to the next page; for a left-bound book it
        // is the reverse. The listener is told after the hook runs, and its return value is
        // ignored here.
        if(boundDirection == Const.BoundDirection.RIGHT){
            if(e2.getX() > e1.getX()){
                // 右移動の場合
                goNextByFling(view);
                if(mOnPageMoveListener!=null){
                    mOnPageMoveListener.startMovePage();
                }
            }else{
                goPrevByFling(view);
                if(mOnPageMoveListener!=null){
                    mOnPageMoveListener.startMovePage();
                }
            }
        }else{
            if(e2.getX() > e1.getX()){
                goPrevByFling(view);
                if(mOnPageMoveListener!=null){
                    mOnPageMoveListener.startMovePage();
                }
            }else{
                goNextByFling(view);
                if(mOnPageMoveListener!=null){
                    mOnPageMoveListener.startMovePage();
                }
            }
        }

        // Returns false even after a page change.
        return false;
    }

    @Override
    public boolean onScroll(float e1,
            float e2, float distanceX, float distanceY, BSView view){
        // マルチタッチ中は動かさない
        if(view.existsRestDistanceShouldMove() || view.multiTouching){
            return false;
        }
        // Total horizontal drag since touch-down, handed to the view for later page-change
        // decisions.
        float distanceXFromOnDown = e1 - e2;

        // x軸が0ならば、次へ移動していないのでスクロール開始のｘ座標を格納
        if(needClearScrollDistanceX(distanceX,view)){
            // When the horizontal step is dropped, the start point is moved to the current x so
            // that the accumulated drag restarts from zero.
            view.setScrollStartX(e2);
            distanceXFromOnDown = 0;
            distanceX = 0;
        }
        if(needClearScrollDistanceY(distanceY,view)){
            distanceY = 0;
        }

        // TODO重力制御
        if(distanceX!=0
            && currentScale < 1
            && isDoublePage()){
            // Zoomed-out spread: clamps the step so an edge lands flush instead of passing the
            // screen edge. Example: x -50, step -80 become -50, so x ends at 0.
            float pageX = getX();
            float pageWidth = getImageWidth(displayWidth, displayHeight);
            if( distanceX < 0 && 0 < -distanceX + pageX ){
                distanceX += -distanceX + pageX;
            }
            if( 0 < distanceX && pageWidth - (0 - pageX) - distanceX < displayWidth ){
                // Example: width 2000, x -900, display 1000, step 200: 900 would remain, which is
                // less than 1000, so the step becomes 100 and the right edge lands at the screen's
                // right edge.
                distanceX -= displayWidth - (pageWidth - (0 - pageX) - distanceX);
            }
        }

        view.setDistanceXFromOnDown(distanceXFromOnDown);
        // The view moves content opposite to the gesture distance.
        view.move(-distanceX, -distanceY);

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e,BSView view) throws BSException {
        // The toggle only happens when the view finds a frame to show at the tap point. Listeners
        // are notified with the updated configuration.
        if(view.showFrameAt(e.getX(), e.getY())){
            view.getConf().toggleViewMode();
            ConfNotifier.getInstance().notify(view.getConf());
            // Page 0 with the last frame reached records the page as not yet read when switching
            // into view mode.
            if(PageNo.getCurrent() == 0 && PageManager.getInstance().isLastFrameAtPage()){
                // viewmodeに切り替えたタイミングで最終ページの移動はnotreadPageに保存する
                PageManager.getInstance().saveNotreadPage(PageNo.getCurrent());
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e,BSView view) {
        // ズームボタンを出すonTouchのタッチ条件
        if (view.isSetZoom()) {
            Drawable zoomInB = view.getResources().getDrawable(R.drawable.scale_up_on);
            Drawable zoomOutB = view.getResources().getDrawable(R.drawable.scale_down_on);
            float touch_x = e.getX();
            float touch_y = e.getY();
            float vergin = 10;

            // ボタン描画座標算出
            float down_x = view.getDisplayWidth() - (zoomInB.getIntrinsicWidth() + vergin);
            float down_y = view.getDisplayHeight() - (zoomInB.getIntrinsicHeight() + vergin);
            float up_x = view.getDisplayWidth() - (zoomInB.getIntrinsicWidth() + zoomOutB.getIntrinsicWidth() + vergin * 2);

            if (down_x <= touch_x && touch_x <= down_x + zoomInB.getIntrinsicWidth() && down_y <= touch_y && touch_y <= down_y + zoomInB.getIntrinsicHeight()) {
                DebugLog.verbose("BSRM3", "touch zoomIn");
                if (view.getCurrentScale() < ScaleConst.ZOOM_SCALE[ScaleConst.ZOOM_SCALE.length - 1]) {
                    view.zoomIn();
                }
                return true;
            } else if (up_x <= touch_x  && touch_x <= up_x + zoomOutB.getIntrinsicWidth() && down_y <= touch_y && touch_y <= down_y + zoomOutB.getIntrinsicHeight()) {
                DebugLog.verbose("BSRM3", "touch zoomOut");
                if (view.getCurrentScale() > ScaleConst.ZOOM_SCALE[0]) {
                    view.zoomOut();
                }
                return true;
            }
        }
        // With a listener, startMovePage is asked first on every tap that missed the zoom buttons.
        // If it returns true, the tap is consumed and the arrows are not checked.
        if(mOnPageMoveListener!=null){
            if(!mOnPageMoveListener.startMovePage()){
                // 1ページ移動するという機能が立っていれば、矢印処理は呼ばない
                if (view.getLeftArrow() != null
                        && view.getLeftArrow().touched(e)) {
                    // The left arrow means next for a right-bound book and previous for a
                    // left-bound one; the right arrow below is the opposite.
                    if(boundDirection == Const.BoundDirection.RIGHT){
                        goNextByFling(view);
                    }else{
                        goPrevByFling(view);
                    }
                    // After an arrow move the view is refreshed from the shared Conf and the
                    // arrows are hidden. A tap that hits neither arrow returns false.
                    view.update(Conf.getInstance());
                    view.hideArrows();
                } else if (view.getRightArrow() != null
                        && view.getRightArrow().touched(e)) {
                    if(boundDirection == Const.BoundDirection.RIGHT){
                        goPrevByFling(view);
                    }else{
                        goNextByFling(view);
                    }
                    view.update(Conf.getInstance());
                    view.hideArrows();
                }else{
                    return false;
                }
            }else{
                return true;// 1ページ戻る・進むを優先
            }
        } else{
            // シングルタップ時の左右の矢印処理

            if (view.getLeftArrow() != null
                    && view.getLeftArrow().touched(e)) {
                if(boundDirection == Const.BoundDirection.RIGHT){
                    goNextByFling(view);
                }else{
                    goPrevByFling(view);
                }
                view.update(Conf.getInstance());
                view.hideArrows();
            } else if (view.getRightArrow() != null
                    && view.getRightArrow().touched(e)) {
                if(boundDirection == Const.BoundDirection.RIGHT){
                    goPrevByFling(view);
                }else{
                    goNextByFling(view);
                }
                view.update(Conf.getInstance());
                view.hideArrows();
            }else{
                return false;
            }
        }
        return true;
    }

    @Override
    public float getImageCenterX(){
        // Centre in screen terms: x is added, while y is subtracted because y is stored as the
        // negative of the screen offset.
        return getImageWidth(displayWidth, displayHeight) / 2 + getX();
    }

    @Override
    public float getImageCenterY(){
        return getImageHeight(displayWidth, displayHeight) / 2 - getY();
    }


    @Override
    public float getRightArrowX() {
        if(ControlSettings.isFixedArrowButton){
            return displayWidth - Arrow.WIDTH;
        }else{
            return getX() + getImageWidth(displayWidth, displayHeight) - Arrow.WIDTH;
        }
    }

    @Override
    public float getRightArrowY() {
        if(ControlSettings.isFixedArrowButton){
            if(boundDirection == Const.BoundDirection.LEFT){
                return displayHeight - Arrow.HEIGHT;
            } else {
                return 0;
            }
        }else{
            if(boundDirection == Const.BoundDirection.RIGHT){
                return -getY();
            } else {
                return -getY() + getImageHeight(displayWidth, displayHeight) - Arrow.HEIGHT;
            }
        }
    }

    @Override
    public float getLeftArrowX() {
        if(ControlSettings.isFixedArrowButton){
            return 0;
        }else{
            return getX();
        }
    }

    @Override
    public float getLeftArrowY() {
        if(ControlSettings.isFixedArrowButton){
            if(boundDirection == Const.BoundDirection.RIGHT){
                return displayHeight - Arrow.HEIGHT;
            } else {
                return 0;
            }
        }else{
            if(boundDirection == Const.BoundDirection.LEFT){
                return -getY();
            } else {
                return -getY() + getImageHeight(displayWidth, displayHeight) - Arrow.HEIGHT;
            }
        }
    }

    /*
     * マルチタッチ処理
     */
    @Override
    public boolean onMultiTouch(MotionEvent e, SubMultiTouch multiTouch,BSView view){

        float moveScale = multiTouch.getMultiMoveScale(e);

        DebugLog.info("BSRM3", "currentScale:" + String.valueOf(currentScale));

        DebugLog.info("BSRM3", "moveScale:" + String.valueOf(moveScale));

        // The range test uses the product before any reset is considered.
        if ((currentScale*moveScale) <= MAX_SCALE
                &&
                (currentScale*moveScale) >= MIN_SCALE
                ){

            multitouching = true;

            // After a reset the factor is 1, so this event only re-records the centre and does not
            // change the zoom.
            if (view.isMultitouchReset()) {
                moveScale = 1.0f;
            }

            // currentScaleにmoveScaleをかけた後の値保持
            float xtop = currentScale * moveScale;

            currentScale = xtop;

            // 2点タッチ時の中点の算出
            float value[] = {currentScale,multiTouch.getCenterPoint()[0],multiTouch.getCenterPoint()[1]}; // todo 処理軽減
            DebugLog.info("BSRM3", "X " + value[1] + " Y " + value[2]);

            // View.setting中の拡大縮小の場合は記録している mode の 0 番が最後の拡大縮小の位置情報
            if (view.scaledHistory.size() > 0) {
                value[1] = (((float[]) view.scaledHistory.get(0))[1]);
                value[2] = (((float[]) view.scaledHistory.get(0))[2]);
            }
            view.scaleCenterX = value[1];
            view.scaleCenterY = value[2];

            view.scaledHistory.add(value);

            // The landscape spread subclass scales view.matrix; every other class scales
            // view.totalMatrix.
            if(OrientationLandscapeAtDoublePageModePage.class.equals(getClass())){
                view.matrix.postScale(moveScale, moveScale, value[1],value[2]);
            }else{
                view.totalMatrix.postScale(moveScale, moveScale, value[1],value[2]);
            }
        }else if (((currentScale*moveScale) > MAX_SCALE) && (currentScale != MAX_SCALE)){

            multitouching = true;

            float xtop;
            if (view.isMultitouchReset()) {
                moveScale = 1.0f;
                // On reset currentScale is left unchanged, and the history records the current
                // value.
                xtop = MAX_SCALE;
            }else {
                //currentScale + moveScale が オーバーしたので、
                //moveScale を 上限値と現在の拡縮率の割から算出
                moveScale = MAX_SCALE / currentScale;
                xtop = MAX_SCALE;

                currentScale = xtop;
            }

            float xtop2 = currentScale;

            // 2点タッチ時の中点の算出
            float value[] = {xtop2, multiTouch.getCenterPoint()[0],
                multiTouch.getCenterPoint()[1]};
            DebugLog.info("BSRM3", "X " + value[1] + " Y " + value[2]);

            // View.setting中の拡大縮小の場合は記録している mode の 0 番が最後の拡大縮小の位置情報
            if (view.scaledHistory.size() > 0){
                value[1] = (((float[]) view.scaledHistory.get(0))[1]);
                value[2] = (((float[]) view.scaledHistory.get(0))[2]);
            }
            view.scaleCenterX = value[1];
            view.scaleCenterY = value[2];

            view.scaledHistory.add(value);

            if(OrientationLandscapeAtDoublePageModePage.class.equals(getClass())){
                view.matrix.postScale(moveScale, moveScale,value[1],value[2]);
            }else{
                view.totalMatrix.postScale(moveScale, moveScale,value[1],value[2]);
            }
        }else if ((moveScale*currentScale < MIN_SCALE) && currentScale != MIN_SCALE){

            multitouching = true;

            float xtop;
            if (view.isMultitouchReset()) {
                moveScale = 1.0f;
                xtop = MIN_SCALE;
            }else{
                moveScale = MIN_SCALE / currentScale;
                xtop = MIN_SCALE;

                // 下限値を代入
                currentScale = xtop;
            }

            float xtop2 = currentScale;

            // 2点タッチ時の中点の算出
            float value[] = { xtop2, multiTouch.getCenterPoint()[0],
                    multiTouch.getCenterPoint()[1]};
            DebugLog.info("BSRM3", "X " + value[1] + " Y " + value[2]);

            // View.setting中の拡大縮小の場合は記録している mode の 0 番が最後の拡大縮小の位置情報
            if (view.scaledHistory.size() > 0){
                value[1] = (((float[]) view.scaledHistory.get(0))[1]);
                value[2] = (((float[]) view.scaledHistory.get(0))[2]);
            }
            view.scaleCenterX = value[1];
            view.scaleCenterY = value[2];

            view.scaledHistory.add(value);

            if(OrientationLandscapeAtDoublePageModePage.class.equals(getClass())){
                view.matrix.postScale(moveScale, moveScale,value[1],value[2]);
            }else{
                view.totalMatrix.postScale(moveScale, moveScale,value[1],value[2]);
            }
        }

        // Runs even when no branch applied. The matrix is clamped, arrows hidden, the reset flag
        // cleared, and the pointer positions stored as the base for the next step's factor.
        reviseDuringMultitouch(view);
        view.hideArrows(); // 拡縮中は矢印を消す
        view.clearMultitouchReset();
        multiTouch.setMultiPointPressed(e);
        return true;
    }




    /**
     * Converts a screen coordinate into a fraction of the display size. Example: x 540 on a 1080
     * display gives 0.5.
     */
    protected float getMultiTouchXRateAtDisplay(float x){
        return x/ displayWidth;
    }
    protected float getMultiTouchYRateAtDisplay(float y){
        return y/ displayHeight;
    }


    protected float getMarginHeight(BSView view){
        // Half the vertical space left when the bitmap is drawn at base scale, clamped to 0.
        // Example: display 1920, bitmap 1000, base scale 1.08 give 420.
        float devidePadding = (view.getDisplayHeight() - getBitmapHeight() * getBaseScale(view.getDisplayWidth() , view.getDisplayHeight()))/2;
        if(devidePadding<0){
            return 0;
        }
        return devidePadding;
    }
    /**
     * Overridable hook choosing which matrix reviseDuringMultitouch reads and writes.
     */
    protected Matrix getMainMatrix(BSView view){
        return view.totalMatrix;
    }
    protected float getPageWidth(BSView view){
        return getImageWidth(view.getDisplayWidth(), view.getDisplayHeight());
    }
    protected float getPageHeight(BSView view){
        return getImageHeight(view.getDisplayWidth(), view.getDisplayHeight());
    }

    /**
     * Clamps the translation entries of the matrix (index 2 is x, index 5 is y). A page wider than
     * the screen may not leave a gap at either side; a narrower one is centred. Example: display
     * 1080 and page 800 give x 140. Vertically, the limits include the margin from
     * getMarginHeight.
     */
    protected void reviseDuringMultitouch(BSView target){
        // 移動量を画像(ページ)全体から計算したバージョン
        float values[] = new float[9];
        getMainMatrix(target).getValues(values);

        // 画像サイズ

        float pageSpace = getMarginHeight(target);
        //画像サイズ ＝　ページサイズ*倍率
        float animageW = getPageWidth(target);
        float animageH = getPageHeight(target);

        if (animageW > target.getDisplayWidth()) {
            if(values[2] > 0){
                values[2] = 0;
            }else if(values[2] + animageW < target.getDisplayWidth()){
                values[2] = target.getDisplayWidth()-animageW;
            }
        } else {
            values[2] = (target.getDisplayWidth() - animageW)/2;
        }

        // 現在の仕様上マージンがある場合は オーバー時に中央に合わせて表示される
        if (((pageSpace)*2+animageH) > target.getDisplayHeight()) {

            // Keeps the top no lower than the margin and the bottom, including the margin, no
            // higher than the screen's bottom.
            if(values[5] > pageSpace){
                values[5] = pageSpace;
            }else if((animageH +pageSpace+ values[5]) < target.getDisplayHeight()){
                values[5] = target.getDisplayHeight()-(animageH +pageSpace);
            }
        } else {
            values[5] = (target.getDisplayHeight() - animageH)/2;
        }

        getMainMatrix(target).setValues(values);
    }


    @Override
    public boolean onUp(MotionEvent event,BSView view){
        boolean result = false;
        if(multitouching){
            // After a pinch the view's pinch-specific correction runs and the event is consumed.
            // Otherwise the result of the ordinary revise is returned.
            view.reviseAfterMultitouch();
            multitouching = false;
            result =  true;
        }else{
            result = view.revise();
        }
        // The scale is copied back from the view, which may have adjusted it during revision.
        currentScale = view.getCurrentScale();

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event,BSView view){

        if(view.isSetZoom()) {
            // keyUp
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (view.getCurrentScale() > ScaleConst.ZOOM_SCALE[0]){
                            view.zoomOut();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (view.getCurrentScale() < ScaleConst.ZOOM_SCALE[ScaleConst.ZOOM_SCALE.length - 1]) {
                            view.zoomIn();
                        }
                        return true;
                }
            }
        }
        return false;
    }

}
