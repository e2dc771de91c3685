/*
 * Renders a paged document on a SurfaceView: the current page or two-page spread, its neighbours
 * during swipes, and, in frame mode, one framed region of a page with the rest masked. A single
 * instance comes from getInstance. Once the surface exists, its own thread repeatedly calls
 * doLoop. Each pass consumes the pending auto-scroll distances (restDistanceXShouldMove and
 * restDistanceYShouldMove) by at most 20 px, then draws with four matrices: totalMatrix, matrix,
 * prevMatrix and nextMatrix. Gesture, key and activity code call revise, the goNext/goPrev scene,
 * page and frame methods and zoomIn/zoomOut, which set offsets on PageManager's pages and rebuild
 * the matrices via update/updateWithoutChangeScale; most of these lock on this view, like the
 * drawing step. surfaceCreated starts or resumes the thread, surfaceDestroyed pauses it, and
 * destroy or initOnCreate ends it, after which run tears down the page manager and the singleton.
 */
package jp.co.telteno.android.bsreader.custom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.common.Arrow;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.ConfObserver;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.constant.ScaleConst;
import jp.co.telteno.android.bsreader.mode3.data.IClipping;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.data.page.IPage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationLandscapeAtDoublePageModePage;
import jp.co.telteno.android.bsreader.mode3.data.page.PageNo;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.telteno.android.bsreader.mode3.util.LogUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * Implements SurfaceHolder.Callback to start and pause drawing, Runnable as the body of the
 * drawing thread, and ConfObserver so configuration changes arrive through update(Conf).
 */
public class BSView extends SurfaceView implements SurfaceHolder.Callback, Runnable, ConfObserver{
    private static final String TAG = "BSView";

    /**
     * The shared instance handed out by getInstance; destroy and the end of run set it back to
     * null, and the static helpers below treat null as a stopped view. It is volatile because the
     * drawing thread and the UI thread both read it.
     */
    private static volatile BSView bsView = null;

    /**
     * Created lazily in surfaceCreated and set back to null when run exits, so a later
     * surfaceCreated makes a fresh Thread instead of restarting a finished one.
     */
    private Thread thread = null;
    /**
     * While true, doLoop only sleeps 15 ms per pass and draws nothing; surfaceDestroyed and
     * setSleep set it, surfaceCreated and clearSleep clear it.
     */
    private volatile boolean sleep = false;
    /**
     * Ends the outer loop of run; destroy and initOnCreate set it, and once run sees it the page
     * manager, gesture listener and singleton are released.
     */
    private volatile boolean breakThread = false;
    private SurfaceHolder holder = null;
    private Paint paint = null;

    private GestureDetector gestureDetector = null;
    private Display display = null;

    /**
     * Replaced by each update call; the drawing thread reads its mode and orientation flags on
     * every pass.
     */
    private Conf conf = null;

    private volatile BSActivity activity = null;

    /**
     * Set true elsewhere while a pinch is in progress. It suppresses the side spreads in landscape
     * double drawing and lets updateWithoutChangeScale record a scale entry; reviseAfterMultitouch
     * clears it.
     */
    public boolean multiTouching = false;

    /**
     * In single page mode the canvas matrix: a translation by the page's X and negated Y,
     * pre-scaled by currentScale. In frame mode and on landscape double pages, move, resize and
     * the zoom methods write to matrix instead.
     */
    public Matrix totalMatrix = null; //コンフィグの状態にあわせて移動行列を効率的に一種類にする
    /**
     * The bitmap matrix of the current page: only the base fit scale in single page mode, but the
     * full placement (scale and translation) in frame mode and in landscape double mode.
     */
    public Matrix matrix = null;

    /**
     * In single page mode it places the previous page's bitmap relative to the current one. In
     * landscape double mode it instead holds the current page's position inside the spread, as
     * built by updateWithoutChangeScale.
     */
    private Matrix prevMatrix = null;
    /**
     * In single page mode it places the next page's bitmap; in landscape double mode it places the
     * partner page that shares the spread with the current one.
     */
    private Matrix nextMatrix = null;

    /**
     * The remaining auto-scroll distance in pixels, consumed step by step in doLoop. A positive X
     * moves the image left, because dx takes the opposite sign; a positive Y (next field) moves it
     * up.
     */
    private float restDistanceXShouldMove = 0;
    private float restDistanceYShouldMove = 0;

    /**
     * Set by revise when a drag should turn the page; the drawing methods perform the switch once
     * the auto scroll has finished and then reset it to CURRENT. Arrows are drawn only while it is
     * CURRENT.
     */
    private PageTarget willDisplayPage = PageTarget.CURRENT;

    /**
     * The largest number of pixels moved per drawing pass on the longer axis of an auto scroll.
     */
    private final float AUTO_MOVE_STEP = 20;

    /**
     * Created in surfaceCreated only when MotionEvent has a getPointerCount method, which is found
     * by reflection.
     */
    static SubMultiTouch smt;
    /**
     * Reused for the frame mask and reset at the start of each frame-mode drawing pass.
     */
    private Path path = new Path();
    private long currentTime = 0;

    /** 画像の拡大率を履歴で保持する */
    public List scaledHistory = new ArrayList();
    /**
     * The zoom factor on top of the base fit, where 1 means fit. setCurrentScale copies it to the
     * current, previous and next pages so they stay consistent.
     */
    private float currentScale = 1;

    Context context = null;

    /** ページのトグルのflg */
    private int counter = -1;

    /**
     * True while an auto scroll or the countdown after one is active. onTouchEvent ignores touches
     * while it is set.
     */
    private boolean isMoving = false;

    Class motionEventClass = MotionEvent.class;

    /**
     * 外部からの値を一度再描画に反映させるためのフラグ
     */
    private boolean reviseFlg = false;

    private boolean changePageByScroll = false;

    /**
     * 見開きの場合、右端か左端でのスクロールでページトグルするときに一度だけ次の左(右)を飛ばすためのフラグ
     */
    private boolean isSkipSecondHalf = false;
    /**
     * Counterpart of isSkipSecondHalf for a PREV switch: while set, drawDispCanvasPageModeSingle
     * goes straight to the previous page instead of first showing the first half, and clears the
     * flag.
     */
    private boolean isSkipFirstHalf = false;

    /**
     * 前のページに戻った時に最終位置を表示するためのフラグ
     */
    private boolean lastStepFlg = false;

    /**
     * Set when updateWithoutChangeScale records a scale entry during a pinch. While set it forces
     * keepTouchHistory on later updates, until clearMultitouchReset is called.
     */
    private volatile boolean multitouchReset = false;

    /** 前シーンへの移動でページを切り替えたか */
    private boolean changedScene = false;

    /**
     * -1 means not yet measured. run measures it as the display height minus the view height once
     * the view spans the full display width, and getDisplayHeight subtracts it.
     */
    private int systemBarHeight = -1;

    /**
     * The pivot of the last button zoom; zoomIn and zoomOut set it to the display centre.
     */
    public float scaleCenterX;
    public float scaleCenterY;
    public PageManager pm = null;

    /**
     * When true, the next updateWithoutChangeScale replaces the page's X with its initial X; the
     * repair routines clear it to keep a dragged position. updateWithoutChangeScale and
     * autoMoveForFrameDoubleTap set it back to true afterwards.
     */
    private boolean needInitX;

    /**
     * The same as needInitX, for the Y position.
     */
    private boolean needInitY;

    /**
     * The horizontal drag distance since touch down. revise passes it to the page's
     * needMoveToNextPage/needMoveToPrevPage and distanceAutoMoveTo… methods.
     */
    private float distanceXFromOnDown;

    /**
     * Where the touch went down; revise passes it with the drag distance to compute the
     * auto-scroll length for a page turn.
     */
    public float onDownX;

    /**
     * Asks goNextPageSingle to open the page it moves to on its first half. Portrait
     * goNextSceneAtPageMode and goPrevSceneAtPageMode set it; goPrevPageSingle clears it along
     * with willShowSecondHalf.
     */
    private boolean willShowFirstHalf;

    /**
     * Asks goPrevPageSingle to open the page it moves to on its second half; goPrevPageSingle
     * clears it after use.
     */
    private boolean willShowSecondHalf;

    /**
     * Private so that getInstance is the only way in. It registers the view as its own surface
     * callback, caches the default display used by getDisplayWidth/Height, builds the four
     * matrices and, when arrow buttons are enabled, creates the two arrow instances from drawable
     * resources.
     */
    private BSView(Context context){
        super(context);
        this.context = context;
        DebugLog.info("BSRM3", "CALL BSView Constructor 0x" + Integer.toHexString(hashCode()).toUpperCase() + "  context hashCode : 0x" + Integer.toHexString(context.hashCode()).toUpperCase());
        // Cached once; every size query later goes through this Display rather than the view's own
        // size.
        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        holder = getHolder();
        // Surface lifecycle events come back to surfaceCreated, surfaceChanged and
        // surfaceDestroyed on this object.
        holder.addCallback(this);
        // Needed for key events such as onKeyUp to reach this view.
        setFocusable(true);

        paint = new Paint();

        this.totalMatrix = new Matrix();
        this.matrix = new Matrix();

        this.prevMatrix = new Matrix();
        this.nextMatrix = new Matrix();

        paint.setColor(Color.WHITE);
        // The page manager is a shared instance; run clears it on shutdown and sets this field to
        // null.
        pm = PageManager.getInstance();

        if(ControlSettings.isShowArrowButton){
            Arrow.getRightInstance(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right), context);
            Arrow.getLeftInstance(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left), context);
        }

        // Conf is seeded with the current resource configuration before it is cached, so conf
        // reflects the orientation at construction time.
        Conf.getInstance().setConfiguration(context.getResources().getConfiguration());
        conf = Conf.getInstance();

        // Lets onDraw run, so its scale overlay appears in debug mode.
        if(BSActivity.DEBUG_MODE) setWillNotDraw(false);

    }

    /**
     * Creates the instance lazily. While an instance exists, the context passed on later calls is
     * ignored.
     */
    public static BSView getInstance(Context context){
        if(bsView == null ){
            bsView = new BSView(context);
        }
        return bsView;
    }

    /**
     * Lets callers check for a live view without creating one as a side effect.
     */
    public static boolean isViewInstanceCreate(){
        return bsView != null;
    }

    /**
     * 画像の拡大率を返す
     *
     * @return
     */
    public float getCurrentScale(){
        return currentScale;
    }

    /**
     * 画像の拡大率をセットする
     */
    public synchronized void setCurrentScale(float currentScale){
        // Keeps this view and all three loaded pages at the same scale. The previous and next
        // pages are skipped when they are null at either end.
        this.currentScale = currentScale;

        pm.getCurrent().setCurrentScale(currentScale);
        if(pm.getPrev() != null) pm.getPrev().setCurrentScale(currentScale);
        if(pm.getNext() != null) pm.getNext().setCurrentScale(currentScale);

        // In debug mode only, this refreshes the overlay that onDraw paints.
        if(BSActivity.DEBUG_MODE) this.postInvalidate();
    }

    /**
     * Pushes the usable display size to the current, previous and next pages;
     * updateWithoutChangeScale calls it first, so page geometry follows rotation and the system
     * bar height.
     */
    private synchronized void setDisplaySize(int dw, int dh) {
        pm.getCurrent().setDisplaySize(dw, dh);
        if(pm.getPrev() != null) pm.getPrev().setDisplaySize(dw, dh);
        if(pm.getNext() != null) pm.getNext().setDisplaySize(dw, dh);
    }

    /**
     * Delegates to the gesture listener instance bound to this view.
     */
    public boolean isScolling(){
        return BSGestureListener.getInstance(this).isScrolling();
    }

    public Conf getConf(){
        return conf;
    }

    @Override
    public void run() {
        while (breakThread == false) {

            if (PageManager.isValid()){

                // The height can only be derived once the view is laid out across the full display
                // width; until then the thread polls every 15 ms. For example, a 1080x1920 display
                // with a 1080x1776 view gives 144.
                while (systemBarHeight < 0 && breakThread == false){
                    int vh = getHeight();
                    int vw = getWidth();
                    int dh = display.getHeight();
                    if(vw == display.getWidth()){
                        systemBarHeight = dh - vh;
                        if(systemBarHeight > 0){
                            DebugLog.info("BSRM3", "notify all when systemBarHeight Detection");
                            // A positive bar height changes getDisplayHeight, so the layout is
                            // rebuilt through update. A measured 0 needs no rebuild.
                            this.update(this.conf);
                        }
                    }else{
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            // nothing
                        }
                    }
                }

                this.doLoop();
            }

        }

        // Reached only after breakThread is set. Dropping the thread reference, clearing the page
        // manager and releasing the gesture listener means the next view starts from a clean
        // state.
        thread = null;

        this.pm.clearInstance();
        this.pm = null;

        BSGestureListener.clear();

        // Finishes the activity unless it is already being destroyed, then releases both the
        // activity and the singleton so nothing holds them.
        if(this.activity != null && this.activity.isCallDestroy == false){
            this.activity.finish();
        }
        this.activity = null;
        bsView = null;

    }

    /**
     * One pass of the drawing thread: step the auto scroll, draw the canvas for the current mode,
     * overlay the arrows and refresh isMoving.
     */
    private void doLoop(){
        // In the paused state the thread naps instead of drawing, which keeps it alive for
        // clearSleep or surfaceCreated to resume.
        if (sleep == true) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // nothing
            }

            return;
        }
        // In frame mode with no current frame there is nothing to draw. The check takes the same
        // lock as the synchronized page-changing methods, so the current page cannot change
        // halfway through it.
        synchronized(this){
            if(Conf.getInstance().isFrameMode() && pm.getCurrent() != null && pm.getCurrent().getCurrentFrame() == null){
                return;
            }
        }

        // This one-time adjustment cancels any unfinished movement and, in page mode, snaps the
        // page to a valid position before normal drawing resumes.
        if (reviseFlg) {
            if (this.moving() || this.isScolling()) {
                resetMoveCount();
            }

            if(Conf.getInstance().isPageMode()){
                autoMoveForRepairPositionAfterScroll();
            }

            reviseFlg = false;
        }

        // The drawing thread is a plain Thread. A Looper is prepared on its first pass so that
        // code run here which needs one finds it; after that myLooper is non-null and prepare is
        // not called again.
        if(Looper.myLooper() == null){
            Looper.prepare();
        }

        //各種ループ関係の処理
        float dxRatio = AUTO_MOVE_STEP;
        // The step sizes for this pass. When both axes have distance left, the shorter axis gets a
        // proportional step so both finish in the same pass. For example, rest X 200 and rest Y 50
        // give an X step of 20 and a Y step of 20*50/200 = 5, so both reach zero after 10 passes.
        float dyRatio = AUTO_MOVE_STEP;
        // Marked before drawing, so touches arriving during this pass are already ignored.
        if (restDistanceXShouldMove != 0 || restDistanceYShouldMove != 0 || counter > 0){
            isMoving = true;
        }

        if (restDistanceXShouldMove != 0 && restDistanceYShouldMove != 0) {
            if (Math.abs(restDistanceXShouldMove) > Math
                    .abs(restDistanceYShouldMove)) {
                dyRatio = AUTO_MOVE_STEP * Math.abs(restDistanceYShouldMove)
                        / Math.abs(restDistanceXShouldMove);
            } else if (Math.abs(restDistanceXShouldMove) < Math
                    .abs(restDistanceYShouldMove)) {
                dxRatio = AUTO_MOVE_STEP * Math.abs(restDistanceXShouldMove)
                        / Math.abs(restDistanceYShouldMove);
            }
        }
        float dx = 0;
        float dy = 0;
        // Xの移動ロジック
        if (restDistanceXShouldMove > 0) {
            if (restDistanceXShouldMove - dxRatio < 0) {
                dx = -restDistanceXShouldMove;
                restDistanceXShouldMove = 0;
            } else {
                restDistanceXShouldMove -= dxRatio;
                dx = -dxRatio;
            }
        } else if (restDistanceXShouldMove < 0) {
            if (restDistanceXShouldMove + dxRatio > 0) {
                dx = -restDistanceXShouldMove;
                restDistanceXShouldMove = 0;
            } else {
                restDistanceXShouldMove += dxRatio;
                dx = dxRatio;
            }
        }

        // Yの移動ロジック
        if (restDistanceYShouldMove > 0) {
            if (restDistanceYShouldMove - dyRatio < 0) {
                dy = restDistanceYShouldMove;
                restDistanceYShouldMove = 0;
            } else {
                restDistanceYShouldMove -= dyRatio;
                dy = dyRatio;
            }
        } else if (restDistanceYShouldMove < 0) {
            if (restDistanceYShouldMove + dyRatio > 0) {
                dy = restDistanceYShouldMove;
                restDistanceYShouldMove = 0;
            } else {
                restDistanceYShouldMove += dyRatio;
                dy = -dyRatio;
            }
        }

        // move updates both the page offset and the matrix, so the drawing below shows this pass's
        // step.
        if (dx != 0 || dy != 0) {
            move(dx, -dy);
        }

        // lockCanvas returns null while the surface is not available; in that case the pass draws
        // nothing and there is nothing to unlock.
        Canvas c = null;
        try {
            c = holder.lockCanvas();
            if (c != null) {
                synchronized(this){
                    if (!moving()) {
                    }
                    if(conf.isFrameMode()){
                        this.drawDispCanvasFrameMode(c, dx, dy);

                    }else{
                        if(this.conf.isPageMode()){
                            this.drawDispCanvasPageMode(c);
                        }
                    }
                    // After a page change onto a double page the layout is rebuilt once;
                    // changedPage is then cleared so this happens only once per change.
                    if(pm.changedPage && pm.getCurrent().isDoublePage()){
                        update(this.conf);
                        pm.changedPage = false;
                    }

                    // lastStepFlg is used only by the update that runs during this pass, so it is
                    // cleared once drawing is done.
                    lastStepFlg = false;
                }

                // Arrows are overlaid only when no page switch is pending, so they do not appear
                // during a turn.
                if(willDisplayPage == PageTarget.CURRENT){
                    if(Arrow.getRightArrow() != null && Arrow.getRightArrow().isShow()){
                        rightArrowPositionDraw(c);
                    }
                    if(Arrow.getLeftArrow() != null && Arrow.getLeftArrow().isShow() ){
                        leftArrowPositionDraw(c);
                    }
                }


                // isMoving stays true until both distances are used up and the countdown has
                // dropped below zero.
                if(restDistanceXShouldMove == 0 && restDistanceYShouldMove == 0 && counter < 0){
                    isMoving = false;
                }else{
                    isMoving = true;
                }

            }
        } catch (Exception ex){
            // Drawing errors are only logged, so one bad pass does not stop the thread.
            DebugLog.debug("BSRM3", ex.getClass().getName());
            for (StackTraceElement ste : ex.getStackTrace()){
                DebugLog.debug("BSRM3", ste.toString());
            }
        } finally{
            if (c != null) {
                // Posting in finally releases the surface even when drawing failed; otherwise the
                // next lockCanvas could not get it.
                holder.unlockCanvasAndPost(c);
            }
        }
    }

    private void rightArrowPositionDraw(Canvas c) {
        c.drawBitmap(Arrow.getRightArrow().getBitmap(), Arrow.getRightArrow().getX(), Arrow.getRightArrow().getY(), null);
    }

    private void leftArrowPositionDraw(Canvas c) {
        c.drawBitmap(Arrow.getLeftArrow().getBitmap(), Arrow.getLeftArrow().getX(), Arrow.getLeftArrow().getY(), null);
    }

    /**
     * Draws the whole page fitted into the display, then paints frameMaskColor over everything
     * outside the current frame's clipping polygon.
     */
    private void drawDispCanvasFrameMode(Canvas c, float dx, float dy) {

        if(pm.getCurrent().getCurrentFrame() == null){
            DebugLog.debug("BSRM3", "current frame is null");
            return;
        }

        float binaryImageWidth = pm.getCurrent().getsafetyFrameWidth();
        float binaryImageHeight = pm.getCurrent().getsafetyFrameHeight();

        c.drawColor(Color.WHITE);
        c.save();

        // The page is fitted uniformly, using the smaller of the width and height ratios, so the
        // safety frame fits entirely. Example: display 1080x1776 with frame 800x1000 gives magW
        // 1.35 and magH 1.776, so mag is 1.35; leftMargin is 0 and topMargin is 1776-1350 = 426,
        // so the canvas moves down 213.
        float magW = this.getDisplayWidth()/binaryImageWidth;
        float magH = this.getDisplayHeight()/binaryImageHeight;

        float mag = (magW < magH) ? magW : magH;

        int leftMargin = this.getDisplayWidth() - (int)(binaryImageWidth*mag);
        int topMargin = this.getDisplayHeight() - (int)(binaryImageHeight*mag);

        c.translate(leftMargin/2, topMargin/2);

        c.scale(mag, mag);
        // The bitmap is drawn through matrix, which holds the placement built by
        // adjustImageForFrameMode.
        c.drawBitmap(pm.getCurrent().getBitmap(), matrix, paint);

        // The canvas is also scaled by image size over bitmap size on each axis. The page offset
        // is divided by the same ratios below, so the offset survives that scaling.
        float tmpW = pm.getCurrent().getImageWidth((int)binaryImageWidth, (int)binaryImageHeight)/pm.getCurrent().getBitmapWidth();
        float tmpH = pm.getCurrent().getImageHeight((int)binaryImageWidth, (int)binaryImageHeight)/pm.getCurrent().getBitmapHeight();
        c.scale(tmpW, tmpH);

        path.reset();

        IClipping.IPoint firstPoint = null;
        float offsetX = pm.getCurrent().getX()/tmpW;
        float offsetY = -pm.getCurrent().getY()/tmpH;
        // Builds the clipping polygon from the frame's points, shifted by the page offset. The
        // first point is remembered while the path is still empty, so it can be repeated at the
        // end to close the shape.
        for (IClipping.IPoint point : (List<IClipping.IPoint>) pm.getCurrent().getCurrentFrameClippingPointList()) {
            if (path.isEmpty()) {
                firstPoint = point;
            }

            if(point.getY() == pm.getCurrent().getTopPointY()){
                if(point.getY() < 0){
                    //マイナスの場合は原点から引っ張るように点生成
                    path.lineTo(point.getX()+offsetX, offsetY);
                }else{
                    path.lineTo(point.getX()+offsetX, point.getY()+offsetY);
                }
            }else if (point.getY() == pm.getCurrent().getBottomPointY()){
                //Yのmaxに達しているか確認
                if(point.getY() > pm.getCurrent().getBitmapHeight()){
                    //画像サイズを越えている場合は画像サイズを基準に点生成
                    path.lineTo(point.getX()+offsetX, pm.getCurrent().getBitmapHeight()+offsetY);
                }else{
                    path.lineTo(point.getX()+offsetX, point.getY()+offsetY);
                }
            }else{
                path.lineTo(point.getX()+offsetX, point.getY()+offsetY);
            }

        }

        // Repeats the first point with the same clamping rules as in the loop, which closes the
        // polygon back at its start.
        if(firstPoint.getY() == pm.getCurrent().getTopPointY()){
            if(firstPoint.getY() < 0){
                //マイナスの場合は原点から引っ張るように点生成
                path.lineTo(firstPoint.getX()+offsetX, offsetY);
            }else{
                path.lineTo(offsetX + firstPoint.getX(), firstPoint.getY()+offsetY);
            }
        }else if (firstPoint.getY() == pm.getCurrent().getBottomPointY()){
            //Yのmaxに達しているか確認
            if(firstPoint.getY() > pm.getCurrent().getBitmapHeight()){
                //画像サイズを越えている場合は画像サイズを基準に点生成
                path.lineTo(firstPoint.getX()+offsetX, offsetY + pm.getCurrent().getBitmapHeight());
            }else{
                path.lineTo(offsetX + firstPoint.getX(), firstPoint.getY()+offsetY);
            }
        }else{
            path.lineTo(offsetX + firstPoint.getX(), firstPoint.getY()+offsetY);
        }

        // An inverse fill paints everything outside the polygon, so the frame stays visible and
        // the rest of the page is masked.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        Paint pathPaint = new Paint();
        pathPaint.setColor(ControlSettings.frameMaskColor);

        // A new Paint is created on each pass, taking its colour from
        // ControlSettings.frameMaskColor.
        c.drawPath(path, pathPaint);

        c.restore();

    }

    /**
     * The page-mode entry point: clears to white, updates the countdown, then uses the spread
     * renderer only in landscape with double pages enabled, otherwise the single-page renderer.
     */
    private void drawDispCanvasPageMode(Canvas c){

        c.drawColor(Color.WHITE);

        // Each pass with no X distance left counts down, and any remaining X distance re-arms the
        // countdown at 10. The single-page switch below waits for it to go negative.
        if(this.restDistanceXShouldMove == 0){
            this.counter--;
        }else{
            this.counter = 10;
        }

        if(this.conf.isOrientationLandscape() && ControlSettings.isPageModeLandscapeDouble()){
            drawDispCanvasPageModeLandscapeDouble(c);
        }else{
            drawDispCanvasPageModeSingle(c);
        }

    }

    /**
     * Runs the deferred page switch once the auto scroll and countdown are both over. It then
     * applies a pending double-page setting change, and draws the previous, next and current
     * bitmaps under totalMatrix.
     */
    private void drawDispCanvasPageModeSingle(Canvas c) {

        // 自動横移動終了後にCurrentに移っていたら
        synchronized (this) {
            // A double page is turned in two steps: reaching an edge first flips to the other
            // half, and only a further turn loads the next page. isSkipSecondHalf makes the switch
            // go straight to the next page.
            if (restDistanceXShouldMove == 0
                    && willDisplayPage != PageTarget.CURRENT
                    && counter < 0) {
                if (willDisplayPage == PageTarget.NEXT) {
                    if (!isSkipSecondHalf && isBoundedRight()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingFirstHalf()) {
                        pm.getCurrent().showSecondHalf();
                    } else if (!isSkipSecondHalf && isBoundedLeft()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingFirstHalf()) {
                        pm.getCurrent().showSecondHalf();
                    } else {
                        if (isSkipSecondHalf) {
                            isSkipSecondHalf = false;
                        }
                        try {
                            // The activity is flagged before the page index changes, so the change
                            // of page is recorded there.
                            getMainActivity().mNeedToUpdateUnread = true;
                            pm.goNext();
                        } catch (BSException e) {
                            DialogUtil.createErrorDialog(activity, e);
                        }
                        // After moving forward, a double page opens on its first half.
                        if (pm.getCurrent().isDoublePage()) {
                            if (isBoundedLeft()) {
                                pm.getCurrent().showFirstHalf();
                            } else {
                                pm.getCurrent().showFirstHalf();
                            }
                        }
                    }
                } else if (willDisplayPage == PageTarget.PREV) {
                    if (!isSkipFirstHalf && isBoundedRight()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingSecondHalf()) {
                        pm.getCurrent().showFirstHalf();
                    } else if (!isSkipFirstHalf && isBoundedLeft()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingSecondHalf()) {
                        pm.getCurrent().showFirstHalf();
                    } else {
                        if (isSkipFirstHalf) {
                            isSkipFirstHalf = false;
                        }
                        try {
                            getMainActivity().mNeedToUpdateUnread = true;
                            pm.goPrev();
                        } catch (BSException e) {
                            DialogUtil.createErrorDialog(activity, e);
                        }
                        // After moving back, a double page opens on its second half.
                        if (pm.getCurrent().isDoublePage()) {
                            if (isBoundedRight()) {
                                pm.getCurrent().showSecondHalf();
                            } else {
                                pm.getCurrent().showSecondHalf();
                            }
                        }
                    }
                }

                // Resetting the target before update stops the switch from repeating on the next
                // pass.
                this.willDisplayPage = PageTarget.CURRENT;
                update(conf);
            }
        }

        // 設定変更
        if (this.pm.isChangeDoublePage()) {
            setCurrentScale(1.0f);
            this.needInitX = true;
            this.needInitY = true;
            updateWithoutChangeScale(false);
            this.pm.setChangeDoublePage(false);
        }

        // totalMatrix carries the pan and zoom for all three bitmaps, while each bitmap's own
        // matrix places it relative to the current page.
        synchronized (this) {
            c.save();
            c.setMatrix(this.totalMatrix);
            // A neighbour is drawn only while the current page is dragged past the matching edge,
            // which shows a continuous strip during a swipe.
            if (needDrawPrevPage()) {
                if (pm.getPrev() != null
                        && pm.getPrev().getBitmap() != null) {
                    c.drawBitmap(pm.getPrev().getBitmap(), prevMatrix, paint);
                }
            }
            if (needDrawNextPage()) {
                if (pm.getNext() != null
                        && pm.getNext().getBitmap() != null) {
                    c.drawBitmap(pm.getNext().getBitmap(), nextMatrix, paint);
                }
            }
            // The current page is drawn last, so it stays on top where it overlaps a neighbour.
            c.drawBitmap(pm.getCurrent().getBitmap(), matrix, paint);
            c.restore();

        }
    }

    /**
     * Draws a two-page spread: the current page and its partner under matrix, plus the
     * neighbouring spreads on either side when side page view is enabled and the view is neither
     * zoomed out nor being pinched. It also performs the deferred scene change once an auto scroll
     * toward a side has finished.
     */
    private void drawDispCanvasPageModeLandscapeDouble(Canvas c) {
        boolean isDrawSpreadPage = ControlSettings.isDoublePageModeSidePageView;
        float[] values = new float[9];
        this.matrix.getValues(values);
        // Reads the matrix's horizontal scale; below 1 the spread is smaller than the display and
        // side spreads would overlap it.
        if(values[Matrix.MSCALE_X] < 1 || multiTouching){
            isDrawSpreadPage = false; // 縮小した時は重なりなし
        }
        c.save();
        Matrix tm = new Matrix(this.matrix);
        if(isDrawSpreadPage){
            // While the spread shows a blank half, everything is shifted by one display width
            // times the zoom so the real page lands in its place. The sign depends on
            // isBoundedRight and on whether the blank is at the back or the front.
            if(pm.showBlankBack()){
                if(isBoundedRight()){
                    tm.postTranslate(1*this.getDisplayWidth()*this.currentScale, 0);
                }else{
                    tm.postTranslate(-1*this.getDisplayWidth()*this.currentScale, 0);
                }
            }else if(pm.showBlankFront()){
                if(isBoundedRight()){
                    tm.postTranslate(-1*this.getDisplayWidth()*this.currentScale, 0);
                }else{
                    tm.postTranslate(1*this.getDisplayWidth()*this.currentScale, 0);
                }
            }
        }else{
            // Without side spreads, drawing stops here unless the spread has no blank half,
            // leaving only the white background for this pass.
            if (!pm.showBlankNone()) {
                return;
            }
        }
        c.setMatrix(tm);

        synchronized(this) {
            // In this mode prevMatrix holds the current page's place inside the spread, as built
            // by updateWithoutChangeScale.
            IPage currentPage = pm.getCurrent();
            c.drawBitmap(currentPage.getBitmap(), prevMatrix, paint);

            // The next page belongs to the same spread when its total page number is exactly one
            // higher; it is drawn with nextMatrix only while it is showing its second half.
            int sidePageNo = this.getCurrentFaceData().getTotalPageNo(
                    pm.getCurrent().getNo() + 1);
            if (sidePageNo > 0
                    && sidePageNo - pm.getCurrent().getTotalPageNo() == 1) {
                IPage sidePage = pm.getAt(pm.getCurrent()
                        .getNo() + 1);
                if (sidePage != null && sidePage.showingSecondHalf()
                        && sidePage.getBitmap() != null) {
                    c.drawBitmap(sidePage.getBitmap(), this.nextMatrix, paint);
                }
            }
        }

        // Side spreads are placed relative to a spread of size w×h centred on the display, hence
        // the shift by half of the leftover space. A 1920 px display with a 1600 px spread gives a
        // shift of -160.
        float w = pm.getDoublePageWidth(pm.getCurrent().getNo(),
                this.getDisplayWidth(), this.getDisplayHeight());
        float h = pm.getDoublePageHeight(pm.getCurrent().getNo(),
                this.getDisplayWidth(), this.getDisplayHeight());
        c.translate(-(this.getDisplayWidth() - w)/2, -(this.getDisplayHeight() - h)/2);

        int pageNo = pm.getCurrent().getNo();
        int totalPageNo = pm.getCurrent().getTotalPageNo();

        // Works out the total page number of the previous spread: one back, one more if the
        // current page shows its second half, and two more if a blank is at the front. It is
        // skipped when it maps back to the current page number.
        if (isDrawSpreadPage) {
            synchronized (this) {
                if (pageNo > 0) {
                    if (!pm.showBlankBack()) {
                        int sidePageNo = totalPageNo - 1;
                        if (pm.getCurrent().showingSecondHalf()) {
                            sidePageNo--;
                        }
                        if (pm.showBlankFront()) {
                            sidePageNo -= 2;
                        }
                        if (sidePageNo >= 0) {
                            int sidePageNo2 = pm.getPageNo(sidePageNo);
                            if (sidePageNo2 != pageNo) {
                                Matrix sideMatrix = new Matrix();
                                IPage sidePage = pm.getAt(sidePageNo2);
                                if (sidePage != null && sidePage.getBitmap() != null) {
                                    // The true flag mirrors the offset, so this spread sits on the
                                    // opposite side from the next spread.
                                    getDoublePageModeSidePageMatrix(sidePage, sideMatrix, true);
                                    c.drawBitmap(sidePage.getBitmap(), sideMatrix, paint);
                                    // A single page that has a pair is drawn together with its
                                    // partner, so the side spread appears complete.
                                    if (sidePage.showingFirstHalf()
                                            && !sidePage.isDoublePage()) {
                                        if (pm.getDoublePagePairPage(sidePageNo2) != -1) {
                                            sidePageNo2 = pm
                                                    .getDoublePagePairPage(sidePageNo2);
                                            sidePage = pm.getAt(sidePageNo2);
                                            if (sidePage != null && sidePage.getBitmap() != null) {
                                                getDoublePageModeSidePageMatrix(sidePage, sideMatrix, true);
                                                c.drawBitmap(sidePage.getBitmap(), sideMatrix, paint);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if(isDrawSpreadPage){
            synchronized (this) {
                // Drawn only when a later page number exists and the current spread has no blank
                // half. A following spread whose own blank direction is not NONE is left out.
                if (pageNo < PageNo.max - 1) {
                    if(pm.showBlankNone()){
                        int sidePageNo = totalPageNo + 1;
                        if (pm.getCurrent().showingFirstHalf()) {
                            sidePageNo++;
                        }
                        if (sidePageNo <= PageNo.totalMax - 1 && pm.getShowBlankDirection(sidePageNo) == PageManager.ShowBlankDirection.NONE) {
                            int sidePageNo2 = pm.getPageNo(sidePageNo);
                            if(sidePageNo2 != pageNo){
                                Matrix sideMatrix = new Matrix();
                                IPage sidePage = pm.getAt(sidePageNo2);
                                if (sidePage != null && sidePage.getBitmap() != null) {
                                    getDoublePageModeSidePageMatrix(sidePage, sideMatrix, false);
                                    c.drawBitmap(sidePage.getBitmap(), sideMatrix, paint);
                                    if(sidePage.showingFirstHalf() && !sidePage.isDoublePage()){
                                        if(pm.getDoublePagePairPage(sidePageNo2) != -1){
                                            sidePageNo2 = pm.getDoublePagePairPage(sidePageNo2);
                                            sidePage = pm.getAt(sidePageNo2);
                                            if (sidePage != null && sidePage.getBitmap() != null) {
                                                getDoublePageModeSidePageMatrix(sidePage, sideMatrix, false);
                                                c.drawBitmap(sidePage.getBitmap(), sideMatrix, paint);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        // Undoes both the spread matrix and the translation above, so the canvas is unchanged for
        // later drawing.
        c.restore();

        // After an auto scroll toward a side spread ends, the scene changes. A NEXT target moves
        // to the next scene when bounded right and to the previous scene when bounded left, and
        // PREV does the reverse. The double page cache is cleared before the layout is rebuilt.
        if (isDrawSpreadPage) {
            synchronized (this) {
                if (restDistanceXShouldMove == 0
                        && willDisplayPage != PageTarget.CURRENT) {
                    if (((isBoundedRight() && willDisplayPage == PageTarget.NEXT) || (isBoundedLeft() && willDisplayPage == PageTarget.PREV))) {
                        goNextSceneAtPageMode();
                    } else if (((isBoundedRight() && willDisplayPage == PageTarget.PREV) || (isBoundedLeft() && willDisplayPage == PageTarget.NEXT))) {
                        goPrevSceneAtPageMode();
                    }

                    this.willDisplayPage = PageTarget.CURRENT;
                    pm.doublePageCacheClear();
                    update(conf);
                }
            }
        }
    }

    /**
     * Builds the matrix for a page of a side spread. It fits the page to half the display width
     * (the full width for a double page), shifts it one display width to the side (twice that for
     * the previous side while a blank front is shown), centres it within its half, and moves it to
     * the right half for a right-position page.
     */
    private void getDoublePageModeSidePageMatrix(IPage sidePage, Matrix tm, boolean isReverseDirection) {
        int direction = 1;
        if(isReverseDirection){
            direction = -1;
        }

        int div = 2;
        if(sidePage.isDoublePage()){
            div = 1;
        }
        // The fit scale is computed for the width the page occupies: half the display for a single
        // page, the whole display for a page that is already double.
        float sidePageScale = pm.getBaseImageScale(sidePage, this.getDisplayWidth()/div, this.getDisplayHeight());

        tm.reset();
        tm.postScale(sidePageScale, sidePageScale);

        float baseDiff = 0;
        // The sign follows isBoundedRight and the requested direction, so the previous and next
        // spreads end up on opposite sides.
        if(this.isBoundedRight()){
            baseDiff += this.getDisplayWidth() * -1 * direction;
        } else {
            baseDiff += this.getDisplayWidth() * 1 * direction;
        }
        // 単ページで存在する場合の補正
        if(isReverseDirection && pm.showBlankFront()){
            baseDiff = baseDiff*2;
        }

        // This centres the page in its slot. With a scale of 0.7 on a 1000 px bitmap and a 960 px
        // half, x = baseDiff + (960 - 700)/2 = baseDiff + 130.
        float x = baseDiff + ((float) this.getDisplayWidth()/div - (sidePage.getBitmapWidth()*sidePageScale))/2;
        float y = 0 + (this.getDisplayHeight() - (sidePageScale*sidePage.getBitmapHeight()))/2;

        if(sidePage.isPagePositionRight()){
            x += this.getDisplayWidth()/div;
        }

        tm.postTranslate(x, y);
    }

    /**
     * 次ページを描画するかを返す。
     *
     * @return
     */
    private boolean needDrawNextPage() {
        // 全体ビュー時、フレームモード時は表示しない
        return !scaling()
                && !conf.isFrameMode()
                && !(currentScale < 1)
                && (!pm.getCurrent().isDoublePage() || !pm
                        .getCurrent().showingFirstHalf())
                // 現在表示中のものが見開きでない場合、または
                // 現在表示中のものが右ページである場合
                && pm.getNext() != null && pm.getCurrent().getX() > 0;
    }

    /**
     * The mirror of needDrawNextPage: the previous page is drawn only while the current page is
     * dragged left of 0 (X < 0) and does not sit on its second half, with no zoom-out, no zoom in
     * progress and outside frame mode.
     */
    private boolean needDrawPrevPage() {
        // 全体ビュー時、フレームモード時は表示しない
        return !scaling()
                && !conf.isFrameMode()
                && !(currentScale < 1)
                && (!pm.getCurrent().isDoublePage() || !pm
                        .getCurrent().showingSecondHalf())
                // 現在表示中のものが見開きでない場合、または
                // 現在表示中のものが左ページである場合
                && pm.getPrev() != null && pm.getCurrent().getX() < 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Only logs; the layout reads the display size directly through getDisplayWidth and
        // getDisplayHeight, not from these arguments.
        LogUtil.Logi(BSView.class, "CALL surfaceChanged");
    }

    /**
     * Starts or resumes drawing. It attaches a new gesture detector, creates the thread if there
     * is none and starts it if it is not alive, and sets reviseFlg so the first pass snaps the
     * position.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.requestFocus();
        // getPointerCount exists only on platform versions with multi-touch, so finding it decides
        // whether the multi-touch helper is created.
        if (motionEventClass != null) {
            Method[] methods = motionEventClass.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("getPointerCount")) {
                    smt = new SubMultiTouch();
                    break;
                }
            }
        }
        DebugLog.info("BSRM3", "CALL surfaceCreated");
        // getInstance returns this same view here, so the gesture listener is bound to it.
        gestureDetector = new MultiTouchGestureDetector(this, BSGestureListener.getInstance(getInstance(this.context)));
        // A Thread that has finished cannot be started again; run sets thread to null on exit, so
        // a new one is made here.
        if (thread == null) {
            thread = new Thread(this);
        }
        if (thread.isAlive() == false) {
            thread.start();
        }
        // Both flags change after the thread is running, so its first real pass performs the
        // one-time adjustment.
        reviseFlg = true;

        this.sleep = false;
    }

    public boolean moving(){
        return this.isMoving;
    }

    /**
     * Pauses the loop rather than ending it; the thread keeps running with sleep set until destroy
     * or initOnCreate ends it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.info("BSRM3", "CALL surfaceDestroyed");
        sleep = true;
        // Forces the bar height to be measured again when the surface comes back, for example
        // after rotation, unless it was measured as 0.
        if(this.systemBarHeight != 0)this.systemBarHeight = -1;

        // The activity is told to clear its own record that it put the view to sleep.
        if(activity != null) activity.clearSetSleepFromActivity();

    }

    /**
     * Static so gesture code can cancel a running auto scroll through the singleton. In page mode
     * it also resets the zoom, the target and all four matrices, and puts the page at its starting
     * X: minus one single page width for a double page on its first half (for example -1080),
     * otherwise 0.
     */
    public static void resetMoveCount(){
        BSView bsView = BSView.bsView;
        if(bsView == null) return;

        if(bsView.moving() || bsView.isScolling()){
            bsView.clearRestDistanceShouldMove();

            if(bsView.conf.isPageMode()){
                BSGestureListener.getInstance(bsView).clearScrollStartX();

                bsView.setDistanceXFromOnDown(0);

                bsView.setCurrentScale(1.0f);

                bsView.willDisplayPage = PageTarget.CURRENT;

                bsView.totalMatrix.reset();
                bsView.matrix.reset();
                bsView.prevMatrix.reset();
                bsView.nextMatrix.reset();

                if(bsView.pm != null && bsView.pm.getCurrent() != null){
                    if(bsView.pm.getCurrent().isDoublePage() && bsView.pm.getCurrent().showingFirstHalf()){
                        bsView.pm.getCurrent().setX(-bsView.pm.getCurrent().getSinglePageWidth(bsView.getDisplayWidth(), bsView.getDisplayHeight()));
                    }else{
                        bsView.pm.getCurrent().setX(0);
                    }
                    bsView.pm.getCurrent().setY(0);
                }

            }
        }

    }

    /**
     * Has no effect when no view exists; otherwise the next doLoop pass only naps.
     */
    public static void setSleep(){
        BSView bsView = BSView.bsView;
        if(bsView != null) bsView.sleep = true;
    }

    /**
     * Resuming also sets reviseFlg, so the first pass after a pause snaps the position.
     */
    public static void clearSleep(){
        BSView bsView = BSView.bsView;
        if(bsView != null){
            bsView.sleep = false;
            bsView.reviseFlg = true;
        }
    }

    /**
     * Touches are consumed but ignored during an auto scroll, so a swipe cannot start a second
     * movement halfway through. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if (moving() == false){
            if (this.gestureDetector != null){
                this.gestureDetector.onTouchEvent(event);
            }
        }

        return true;
    }

    /**
     * Acts only when the current page has a current frame. It clears all four matrices, the page
     * offset and the frame clipping's own movement, so resize and move below start from identity.
     */
    public synchronized void reset(){
        if(this.pm.getCurrent() != null && this.pm.getCurrent().getCurrentFrame() != null){
            // 移動量をリセットする
            matrix.reset();
            this.prevMatrix.reset();
            this.nextMatrix.reset();

            totalMatrix.reset();
            this.pm.getCurrent().setX(0);
            this.pm.getCurrent().setY(0);

            this.pm.getCurrent().getCurrentFrame().getClipping()
                    .clearMove();
        }
    }

    /**
     * 指定したサイズにリサイズする。
     *
     * @param width
     * @param height
     */
    public void resize(float width, float height) {

        // 現在の画像サイズを取得して、指定されたサイズになる様に拡大・縮小率を取得する。

        float currentWidth = this.pm.getCurrent().getBitmapWidth();
        float currentHeight = this.pm.getCurrent().getBitmapHeight();

        if(this.conf.isFrameMode() || OrientationLandscapeAtDoublePageModePage.class.equals(this.pm.getCurrent().getClass())){
            matrix.postScale(width / currentWidth, height / currentHeight);
        }else{
            this.totalMatrix.postScale(width / currentWidth, height / currentHeight);
        }

    }

    /**
     * 画像を指定量だけ移動させる。
     *
     * @param x
     * @param y
     */
    public void move(float x, float y) {
        this.pm.getCurrent().addX(x);
        this.pm.getCurrent().addY(-y);

        if(this.conf.isFrameMode() || OrientationLandscapeAtDoublePageModePage.class.equals(this.pm.getCurrent().getClass())){
            matrix.postTranslate(x, y);
        }else{
            this.totalMatrix.postTranslate(x, y);
        }

        if(Arrow.getRightArrow() != null){
            Arrow.getRightArrow().move(this.pm.getCurrent().getRightArrowX(), this.pm.getCurrent().getRightArrowY());
        }
        if(Arrow.getLeftArrow() != null){
            Arrow.getLeftArrow().move(this.pm.getCurrent().getLeftArrowX(), this.pm.getCurrent().getLeftArrowY());
        }

    }

    /**
     * Either arrow may not exist when arrow buttons are disabled, so each is checked first.
     */
    public void hideArrows(){

        if(Arrow.getRightArrow() != null) Arrow.getRightArrow().hide();
        if(Arrow.getLeftArrow() != null) Arrow.getLeftArrow().hide();

    }

    /**
     *
     * @param distanceXFromOnDown
     */
    public void setDistanceXFromOnDown(float distanceXFromOnDown) {

        this.distanceXFromOnDown = distanceXFromOnDown;

    }

    /**
     * 画像の拡大中かを返す。
     *
     * @return
     */
    private boolean scaling() {
        if(scaledHistory != null && scaledHistory.isEmpty() == false){
            return true;

        }else{
            return false;
        }
    }

    /**
     * The order matters. The last recorded scale is applied first, then the position repair reads
     * and empties the history, and only then is the pinch flag dropped.
     */
    public synchronized void reviseAfterMultitouch() {
        DebugLog.verbose("BSRM3", "CALL reviseAfterMultitouch");

        updateCurrentScale();

        this.autoMoveForRepairPositionAfterMultitouch(false);

        this.multiTouching = false;
    }

    /**
     * Called when a drag ends. On a double page that still fills the display width, it only picks
     * the half by position and clamps Y. Otherwise it decides whether to turn the page and starts
     * the auto scroll for it, returning true when a turn was started.
     */
    public synchronized boolean revise() {
        boolean result = false;

        DebugLog.verbose("BSRM3", "CALL revise");

        boolean doRevision = false;
        boolean toNextPage = false;
        boolean toPrevPage = false;

        IPage nowPage = pm.getCurrent();

        if(nowPage.getClass() != OrientationLandscapeAtDoublePageModePage.class && nowPage.isDoublePage()){
            // pageModeかつ見開き時の補正
            boolean cond1 = false;
            boolean cond2 = false;
            if (nowPage.showingFirstHalf()) {
                // cond1 means the left edge is at or left of the display's left edge (X <= 0).
                // cond2 means the right edge reaches the display's right edge, so both together
                // mean the image still fills the width.
                cond1 = ((float) 0 < nowPage.getX()) ? false : true;
                cond2 = (nowPage.getImageWidth(this.getDisplayWidth(),
                        this.getDisplayHeight()) + nowPage.getX() < this
                        .getDisplayWidth()) ? false : true;
            } else if (nowPage.showingSecondHalf()) {
                cond1 = ((float) 0 < nowPage.getX()) ? false : true;
                cond2 = (nowPage.getImageWidth(this.getDisplayWidth(),
                        this.getDisplayHeight()) + nowPage.getX() < this
                        .getDisplayWidth()) ? false : true;
            }

            // The half is chosen by how far the page is shifted: more than a quarter of the image
            // width to the left selects the first half. With an image width of 2160 the limit is
            // -540, so X -600 picks the first half and X -300 the second.
            float imageRange = nowPage.getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()) / 4;

             if (nowPage.getX() < 0 - imageRange) {
             nowPage.showFirstHalf();
             } else {
             nowPage.showSecondHalf();
             }

            // remainder is the vertical space left by the base fit. Y is clamped between
            // -remainHalf and the image height plus both margins minus the display height, then
            // totalMatrix is rebuilt from the clamped position and the current scale.
            if (cond1 && cond2) {
                float remainder = this.getDisplayHeight()
                        - (pm.getCurrent().getBitmapHeight()
                                * pm.getCurrent().getBaseScale(
                                        this.getDisplayWidth(),
                                        this.getDisplayHeight()));
                float remainHalf;
                if (remainder < 0) {
                    // 縦をはみ出していたら余りのスペースは0とする。
                    remainHalf = 0;
                } else {
                    remainHalf = remainder / 2;
                }
                if (this.getDisplayHeight() < (nowPage.getImageHeight(
                        this.getDisplayWidth(), this.getDisplayHeight()) + (remainHalf * 2))) {
                    float h = nowPage.getImageHeight(
                            this.getDisplayWidth(), this.getDisplayHeight());
                    DebugLog.info("BSRM3", "Y" + nowPage.getY() + " IH:" + h + " DH:"
                            + this.getDisplayHeight());
                    if (pm.getCurrent().getY() < -remainHalf) {
                        pm.getCurrent().setY(-remainHalf);
                    } else if (((nowPage.getImageHeight(this.getDisplayWidth(), this.getDisplayHeight())) + (remainHalf * 2)) - (pm.getCurrent().getY()) < this.getDisplayHeight()) {
                        pm.getCurrent().setY( ((nowPage.getImageHeight(this.getDisplayWidth(), this.getDisplayHeight())) + (remainHalf * 2)) - this.getDisplayHeight());
                    }
                    totalMatrix.setTranslate(pm.getCurrent().getX(), -pm.getCurrent().getY());
                    totalMatrix.preScale(currentScale, currentScale);
                }

                Arrow.update(this.getCurrentScale(), this.existsNextPage(), this.existsPrevPage());
                this.updateCurrentScale();

                // No page turn and no auto scroll in this branch, so the caller gets false.
                return false;
            } else {
                doRevision = true;
            }

        } else {
            doRevision = true;
        }

        if(doRevision){

            if(nowPage.getClass() != OrientationLandscapeAtDoublePageModePage.class){
                // For ordinary pages the page object decides from the drag distance. Next is
                // checked first, and previous only when next was not chosen.
                toNextPage = pm.getCurrent().needMoveToNextPage(this.distanceXFromOnDown, pm.getNext() != null);
                if (!toNextPage) {
                    toPrevPage = pm.getCurrent().needMoveToPrevPage(this.distanceXFromOnDown, pm.getPrev() != null);
                }
            } else if(ControlSettings.isDoublePageModeSidePageView){
                {
                    // In a spread, the side toward which a turn is possible depends on
                    // isBoundedRight, and a spread exists only while the computed total page
                    // number is in range.
                    int sidePageNo = nowPage.getTotalPageNo() + 1;
                    if (nowPage.showingFirstHalf()) {
                        sidePageNo++;
                    }
                    if (sidePageNo < PageNo.totalMax) {
                        if (isBoundedRight()) {
                            toNextPage = pm.getCurrent()
                                    .needMoveToNextPage(this.distanceXFromOnDown,
                                            true);
                        } else {
                            toPrevPage = pm.getCurrent()
                                    .needMoveToPrevPage(this.distanceXFromOnDown,
                                            true);
                        }
                    }

                    // A match toward the earlier spread overrides any result from the later one,
                    // so at most one of the two targets ends up true.
                    sidePageNo = nowPage.getTotalPageNo() - 1;
                    if (nowPage.showingSecondHalf()
                    ) {
                        sidePageNo--;
                    }
                    if (sidePageNo >= 0) {
                        if (isBoundedRight()) {
                            if (pm.getCurrent()
                                    .needMoveToPrevPage(this.distanceXFromOnDown,
                                            true)) {
                                toNextPage = false;
                                toPrevPage = true;
                            }
                        } else if (pm.getCurrent()
                                .needMoveToNextPage(this.distanceXFromOnDown,
                                        true)) {
                            toNextPage = true;
                            toPrevPage = false;
                        }
                    }
                }
            }

            if(toNextPage){
                if (pm.getCurrent().isDoublePage()
                        && showingFirstHalf()
                        && pm.getCurrent().getX() > this.getDisplayWidth() / 4) {
                    isSkipSecondHalf = false;
                }
                willDisplayPage = PageTarget.NEXT;
                this.needInitY = false;
                changePageByScroll = true;
                // The page computes the remaining distance from the touch start and the drag
                // distance; doLoop animates it, and the drawing methods switch pages when it
                // reaches zero.
                restDistanceXShouldMove = pm.getCurrent().distanceAutoMoveToNextPage(this.onDownX, this.distanceXFromOnDown);
                // The listener is notified, but revise reports a started turn whether or not a
                // listener is set.
                if(this.mOnPageMoveListener != null){
                    this.mOnPageMoveListener.startMovePage();
                    result = true;
                }else{
                    result = true;
                }
            }else if(toPrevPage){
                if (pm.getCurrent().isDoublePage()
                        && showingSecondHalf()
                        && pm.getCurrent().getX() < -(pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                                this.getDisplayHeight()) + this
                                .getDisplayWidth() / 4)) {
                    isSkipFirstHalf = false;
                }
                willDisplayPage = PageTarget.PREV;
                this.needInitY = false;
                changePageByScroll = true;
                restDistanceXShouldMove = pm.getCurrent().distanceAutoMoveToPrevPage(this.onDownX, this.distanceXFromOnDown);

                if(this.mOnPageMoveListener != null){
                    this.mOnPageMoveListener.startMovePage();
                    result = true;
                }else{
                    result = true;
                }
            }else{
                // No turn: the position is snapped back into range instead.
                this.autoMoveForRepairPositionAfterScroll();
            }

            // A zoom recorded during the drag becomes currentScale.
            this.updateCurrentScale();

        }

        return result;
    }

    /**
     * Clears both init flags, so the repair keeps the dragged position where it is in range;
     * updateWithoutChangeScale then rebuilds the matrices from the adjusted X and Y.
     */
    private void autoMoveForRepairPositionAfterScroll() {
        this.needInitX = false;
        this.needInitY = false;

        if(this.pm.getCurrent().getClass() != OrientationLandscapeAtDoublePageModePage.class){
            this.autoMoveForRepairPositionAfterScrollSingle();
        }else{
            this.autoMoveForRepairPositionAfterScrollDouble();
        }
        this.updateWithoutChangeScale(false);
    }

    /**
     * Snaps X after a drag that did not turn the page. An offset within a quarter display width of
     * an edge snaps back to it, and without a neighbour on that side the page is pinned to the
     * edge.
     */
    private void autoMoveForRepairPositionAfterScrollSingle() {
        float remainder = 0;
        float remainHalf = 0;

        if (pm.getCurrent().isDoublePage()
                && pm.getCurrent().showingFirstHalf()) {
            // On the first half of a double page, a right edge of the first half lying between 0
            // and a quarter display width snaps to the end of the image. With single width 1080, a
            // 1080 display and X -900, 180 < 270, so with an image width of 2160 X becomes -1080.
            if ((pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                    this.getDisplayHeight()) + pm.getCurrent().getX() > 0)
                    && pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                            this.getDisplayHeight()) + pm.getCurrent().getX() < this
                            .getDisplayWidth() / 4.0f || pm.getNext() == null) {
                pm.getCurrent().setX(-(pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()) - this.getDisplayWidth()));
                this.needInitY = false;
            }

            if ((pm.getCurrent().getX() + pm.getCurrent()
                    .getImageWidth(this.getDisplayWidth(),
                            this.getDisplayHeight()) < this.getDisplayWidth())
                    && pm.getCurrent().getX() + pm.getCurrent()
                            .getImageWidth(this.getDisplayWidth(),
                                    this.getDisplayHeight()) > this
                            .getDisplayWidth() * 3 / 4 || pm.getPrev() == null) {
                pm.getCurrent().setX(-(pm.getCurrent().getImageWidth(this.getDisplayWidth(),this.getDisplayHeight()) - this.getDisplayWidth()));
                this.needInitY = false;
            }
        } else if (pm.getCurrent().isDoublePage() && pm.getCurrent().showingSecondHalf()) {
            if ((pm.getCurrent().getX() > 0 && pm
                    .getCurrent().getX() < this.getDisplayWidth() / 4.0f)
                    || pm.getNext() == null) {
                pm.getCurrent().setX(0);
                this.needInitY = false;
            }
            if (pm
                    .getCurrent()
                    .getX()
                    + pm
                            .getCurrent()
                            .getSinglePageWidth(this.getDisplayWidth(),
                                    this.getDisplayHeight()) < this
                    .getDisplayWidth()
                    && pm
                            .getCurrent()
                            .getX()
                            + pm
                                    .getCurrent()
                                    .getSinglePageWidth(this.getDisplayWidth(),
                                            this.getDisplayHeight()) > this
                                    .getDisplayWidth() * 3 / 4 || pm.getPrev() == null) {
                pm.getCurrent().setX(0);
                this.needInitY = false;
            }
        } else {
            if (pm.getCurrent().getX() > 0 && pm.getNext() == null) {
                pm.getCurrent().setX(0);
                this.needInitY = false;
            }

            if (pm
                    .getCurrent()
                    .getX()
                    + pm
                            .getCurrent()
                            .getSinglePageWidth(this.getDisplayWidth(),
                                    this.getDisplayHeight()) < this
                    .getDisplayWidth() && pm.getPrev() == null) {
                pm.getCurrent().setX(-(pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(), this.getDisplayHeight()) - this.getDisplayWidth()));
                this.needInitY = false;
            }
            // For example, on a 1080 px display an X of 200 is below 270 and snaps to 0, while an
            // X of 300 stays.
            if (pm.getCurrent().getX() > 0 && pm.getCurrent().getX() < this.getDisplayWidth() / 4.0f) {
                pm.getCurrent().setX(0);
                this.needInitY = false;
            }
            if (pm
                    .getCurrent()
                    .getX()
                    + pm.getCurrent().getSinglePageWidth( this.getDisplayWidth(), this.getDisplayHeight()) < this.getDisplayWidth()
                    && pm.getCurrent().getX()
                            + pm.getCurrent().getSinglePageWidth( this.getDisplayWidth(), this.getDisplayHeight()) > this
                            .getDisplayWidth() * 3 / 4) {
                pm.getCurrent().setX(-(pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(), this.getDisplayHeight()) - this.getDisplayWidth()));
                this.needInitY = false;
            }
        }

        // A page narrower than the display is centred by its initial X instead.
        if ((pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                this.getDisplayHeight()) < this.getDisplayWidth())) {
            this.needInitX = true;
        }

        // Here remainHalf takes the whole remainder. When the image plus that space is still
        // shorter than the display, Y is re-initialised.
        remainder =this.getDisplayHeight() - (pm.getCurrent().getBitmapHeight() * pm.getCurrent().getBaseScale(this.getDisplayWidth(), this.getDisplayHeight()));
        remainHalf = remainder < 0 ? 0 : remainder;

        if (pm.getCurrent().getImageHeight(this.getDisplayWidth(), this.getDisplayHeight()) + remainHalf < this.getDisplayHeight()) {
            this.needInitY = true;
        }
    }

    /**
     * The same snapping for a landscape spread, using the zoomed spread width w2. An edge is
     * pinned only when no side spread lies beyond it.
     */
    private void autoMoveForRepairPositionAfterScrollDouble() {
        float remainder = 0;
        float remainHalf = 0;

        float w2 = pm.getDoublePageWidth(pm.getCurrent().getNo(), this.getDisplayWidth(),this.getDisplayHeight())*this.currentScale;

        // 左右それぞれの側に移動先のページが存在するか
        boolean existsRightSidePage;
        boolean existsLeftSidePage;
        int nextSidePageNo = pm.getCurrent().getTotalPageNo() + 1;
        // Decides which sides still have a spread. With totalMax 20 and the current total page 18
        // showing its first half, 20 > 19, so only the side chosen by isBoundedRight keeps a
        // following spread.
        if ((pm.getCurrent().showingFirstHalf() ? nextSidePageNo + 1 : nextSidePageNo) > PageNo.totalMax - 1) {
            if (isBoundedRight()) {
                existsRightSidePage = true;
                existsLeftSidePage = false;
            } else {
                existsRightSidePage = false;
                existsLeftSidePage = true;
            }
        } else {
            existsRightSidePage = true;
            existsLeftSidePage = true;
        }
        int prevSidePageNo = pm.getCurrent().getTotalPageNo() - 1;
        if ((pm.getCurrent().showingSecondHalf() ? prevSidePageNo - 1 : prevSidePageNo) < 0) {
            if (isBoundedRight()) {
                existsRightSidePage = false;
            } else {
                existsLeftSidePage = false;
            }
        }

        if (pm.getCurrent().getX() > 0 && !existsLeftSidePage) {
            pm.getCurrent().setX(0);
            this.needInitY = false;
        }
        if (pm.getCurrent().getX() + w2 < this.getDisplayWidth() && !existsRightSidePage) {
            pm.getCurrent().setX(-(w2 - this.getDisplayWidth()));
            this.needInitY = false;
        }
        if (pm.getCurrent().getX() > 0 && pm.getCurrent().getX() < this.getDisplayWidth() / 4.0f) {
            pm.getCurrent().setX(0);
            this.needInitY = false;
        }
        if (pm.getCurrent().getX() + w2 < this.getDisplayWidth() && pm.getCurrent().getX() + w2 > this.getDisplayWidth() * 3 / 4) {
            pm.getCurrent().setX(-(w2 - this.getDisplayWidth()));
            this.needInitY = false;
        }

        // A spread narrower than the display is set to X 0 and, with needInitX, gets its centred X
        // back from updateWithoutChangeScale.
        if ((w2 < this.getDisplayWidth())) {
            this.pm.getCurrent().setX(0);
            this.needInitX = true;
        }

        remainder =this.getDisplayHeight() - (pm.getCurrent().getBitmapHeight() * pm.getCurrent().getBaseScale(this.getDisplayWidth(),this.getDisplayHeight()));
        remainHalf = remainder < 0 ? 0 : remainder;
        if (remainHalf + pm.getCurrent().getImageHeight(this.getDisplayWidth(),this.getDisplayHeight()) < this.getDisplayHeight()) {
            this.needInitY = true;
        }
    }

    /**
     * After a pinch or a button zoom, it reads the translation the gesture left in the matrix and
     * clamps it so the zoomed image still covers the display. Axes on which the image is not
     * larger than the display are re-initialised instead.
     */
    private void autoMoveForRepairPositionAfterMultitouch(boolean autoScroll){

        float x = 0;
        float y = 0;
        float remainder = 0;
        float remainHalf = 0;

        this.needInitX = true;
        this.needInitY = true;

        float[] values = new float[9];
        matrix.getValues(values);

        // 見開きのX軸の補正
        if(this.pm.getCurrent().getClass() == OrientationLandscapeAtDoublePageModePage.class){
            if(values[Matrix.MSCALE_X] > 1){
                // The gesture's translation is used only when there is zoom history or the call
                // comes from a button zoom; otherwise the stored X is kept.
                if(scaledHistory.size() > 0 || autoScroll){
                    x = values[Matrix.MTRANS_X];
                    // Example: a 1920 px spread at scale 2 on a 1920 px display. X 100 becomes 0,
                    // X -2000 becomes 1920 - 3840 = -1920, and X -500 is kept.
                    if(x > 0){
                        this.pm.getCurrent().setX(0);
                    }else if(x + (pm.getDoublePageWidth(pm.getCurrent().getNo(), this.getDisplayWidth(), this.getDisplayHeight())*this.getCurrentScale())< this.getDisplayWidth()){
                        this.pm.getCurrent().setX(this.getDisplayWidth()-pm.getDoublePageWidth(pm.getCurrent().getNo(), this.getDisplayWidth(), this.getDisplayHeight())*this.getCurrentScale());
                    }else{
                        this.pm.getCurrent().setX(x);
                    }
                }
                this.needInitX = false;
            }

            float h = pm.getDoublePageHeight(pm.getCurrent().getNo(),this.getDisplayWidth(),this.getDisplayHeight());

            // The top margin of the unzoomed spread, floored at 0.
            remainder = (this.getDisplayHeight() - h) / 2;
            remainHalf = remainder < 0 ? 0 : remainder;

            // 見開きのY軸の補正
            if(values[Matrix.MSCALE_Y] > 1){
                if(scaledHistory.size() > 0 || autoScroll){
                    y = values[Matrix.MTRANS_Y];

                    // The page's Y is the negated matrix translation. With remainHalf 0, display
                    // 1080, h 1080, scale 2 and translation -1500, 2160 - 1500 = 660 < 1080, so Y
                    // becomes 1080 (the bottom edge).
                    if(y > remainHalf){
                        this.pm.getCurrent().setY(-remainHalf);
                    }else if((h * this.getCurrentScale() + remainHalf + y)  < this.getDisplayHeight()){

                        pm.getCurrent().setY(Math.abs(this.getDisplayHeight() - (remainHalf + h * this.getCurrentScale())));
                    }else{
                        this.pm.getCurrent().setY(-y);
                    }
                }

                this.needInitY = false;
            }
        }else{
            // Single pages keep their pan in totalMatrix, so the translation is read from it
            // instead of matrix.
            this.totalMatrix.getValues(values);

            if(this.pm.getCurrent().getImageWidth(this.getDisplayWidth(),this.getDisplayHeight()) > this.getDisplayWidth()){
                if(scaledHistory.size() > 0 || autoScroll){
                    x = values[Matrix.MTRANS_X];
                    // A double page is clamped against its full image width, a single page against
                    // its single page width.
                    if(this.pm.getCurrent().isDoublePage()){
                        if(x > 0){
                            this.pm.getCurrent().setX(0);
                        }else if( x + this.pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight())< this.getDisplayWidth()){
                            this.pm.getCurrent().setX(this.getDisplayWidth()-this.pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()));
                        }else{
                            this.pm.getCurrent().setX(x);
                        }
                    }else{
                        if(x > 0){
                            this.pm.getCurrent().setX(0);
                        }else if( x + this.pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(), this.getDisplayHeight())< this.getDisplayWidth()){
                            this.pm.getCurrent().setX(this.getDisplayWidth()-this.pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(), this.getDisplayHeight()));
                        }else{
                            this.pm.getCurrent().setX(x);
                        }
                    }
                }
                this.needInitX = false;
            }

            remainder = (this.getDisplayHeight() - (pm.getCurrent().getBitmapHeight() * pm.getCurrent().getBaseScale(this.getDisplayWidth(),this.getDisplayHeight())))/2;
            remainHalf = remainder < 0 ? 0 : remainder;

            // The height with margins is compared with the display; if it fits, Y is left to the
            // initial position.
            if(this.pm.getCurrent().getImageHeight() + remainHalf*2 > this.getDisplayHeight()){ //余白を含めての高さが画面の高さより大きい場合
                if(scaledHistory.size() > 0 || autoScroll){ //マルチタッチを操作したとき　もしくは、拡大・縮小時、正しい見た目へ補正
                    y = values[Matrix.MTRANS_Y];
                    if(y > remainHalf){
                        this.pm.getCurrent().setY(-remainHalf);
                    }else if((this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),this.getDisplayHeight()) + y + remainHalf) < this.getDisplayHeight()){

                        pm.getCurrent().setY(Math.abs(this.getDisplayHeight() - this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),this.getDisplayHeight()) - remainHalf));
                    }else{
                        this.pm.getCurrent().setY(-y);
                    }
                }

                this.needInitY = false;
            }
        }

        // The history is emptied before the rebuild, and skipRevise=true makes
        // updateWithoutChangeScale use the clamped values as they are.
        this.scaledHistory.clear();
        this.updateWithoutChangeScale(true);

    }

    public boolean isMultitouchReset(){
        return this.multitouchReset;
    }

    public void clearMultitouchReset(){
        this.multitouchReset = false;
    }

    /**
     * 拡大率を変えずに表示位置を更新する。
     */
    public void updateWithoutChangeScale(boolean skipRevise){
        this.updateWithoutChangeScale(skipRevise, false);
    }

    /**
     * Rebuilds the matrices for the current mode from the pages' X/Y and currentScale without
     * changing the zoom. skipRevise skips the page-mode clamping, keepTouchHistory records the
     * current scale during a pinch, and the method ends by clearing the orientation-changed flag.
     */
    public void updateWithoutChangeScale(boolean skipRevise, boolean keepTouchHistory){
        float remainder = 0;
        float remainHalf = 0;

        this.setDisplaySize(this.getDisplayWidth(), this.getDisplayHeight());
        // Once a reset has been recorded, later updates keep recording until clearMultitouchReset.
        if(multitouchReset) keepTouchHistory = true;
        // Empties the history so scaling() turns false; an entry may be added again below.
        this.scaledHistory.clear();

        if(pm.getCurrent().getClass() == OrientationLandscapeAtDoublePageModePage.class){
            // After rotation a spread restarts at scale 1 with its matrix reset and the arrows
            // hidden.
            if(conf.isCangedOrientation()){
                setCurrentScale(1.0f);
                this.matrix.reset();
                hideArrows();
            }

            float[] values=new float[9];

            // prevMatrix places the current page in the spread; a right-position page is shifted
            // into the right half.
            updateWithoutChangeScaleDoubleMatrix(pm.getCurrent(),this.prevMatrix);
            this.prevMatrix.getValues(values);

            if(pm.getCurrent().isPagePositionRight()){
                this.prevMatrix.postTranslate(this.getDisplayWidth()/2, 0);
            }

            IPage sideBlank = null;
            // The partner page is the next page number when its total page number is exactly one
            // higher. Otherwise sideBlank stays null and nextMatrix is not rebuilt here.
            int sidePagetMinNo = this.getCurrentFaceData().getTotalPageNo(pm.getCurrent().getNo() + 1);
            if (sidePagetMinNo > 0 && sidePagetMinNo - pm.getCurrent().getTotalPageNo() == 1) {
                sideBlank  = pm.getAt(pm.getCurrent().getNo() + 1);
                if (sideBlank != null && sideBlank.showingSecondHalf() && sideBlank.getBitmap() != null) {
                    updateWithoutChangeScaleDoubleMatrix(sideBlank,this.nextMatrix);
                    if (sideBlank.isPagePositionRight()) {
                        this.nextMatrix.postTranslate(this.getDisplayWidth()/2, 0);
                    }else{
                        this.nextMatrix.getValues(values);
                    }
                }else{
                    sideBlank = null;
                }
            }
            // Both matrices are moved left by the centring offset read into values, so the pair is
            // laid out from the spread's left edge.
            this.nextMatrix.postTranslate(-values[Matrix.MTRANS_X], 0);
            this.prevMatrix.postTranslate(-values[Matrix.MTRANS_X], 0);

            float w = pm.getDoublePageWidth(pm.getCurrent().getNo(),this.getDisplayWidth(),this.getDisplayHeight());
            float h = pm.getDoublePageHeight(pm.getCurrent().getNo(),this.getDisplayWidth(),this.getDisplayHeight());
            remainder = this.getDisplayHeight() - h;
            remainHalf = remainder < 0 ? 0 : remainder;

            float x=this.pm.getCurrent().getX();
            float y=this.pm.getCurrent().getY();
            // A spread that fits is centred. With a 1920 px display and a 1600 px spread at scale
            // 1, x = 160; at scale 2 (3200 > 1920) the stored X is kept.
            if(this.getDisplayWidth() >= this.currentScale * w){
                x = (this.getDisplayWidth() - (w*currentScale))/2;
                this.pm.getCurrent().setX(x);
            }
            // Y is stored negated, so a spread that fits vertically is centred with a negative Y.
            if(this.getDisplayHeight() >= remainHalf + this.currentScale * h){
                y = -(this.getDisplayHeight() - (this.currentScale * h))/2;
                this.pm.getCurrent().setY(y);
            }

            this.matrix.setScale(currentScale, currentScale);
            this.matrix.postTranslate(x,-y);

            // The partner page gets the same offset as the current one, so both halves move
            // together.
            if (sideBlank != null){
                sideBlank.setX(x);
                sideBlank.setY(y);
            }

            if(keepTouchHistory && multiTouching){
                scaledHistory.add(new float[]{currentScale, this.getDisplayWidth()/2, this.getDisplayHeight()/2});
                this.multitouchReset = true;
            }

            // The forward arrow shows while the following spread's total page number is below the
            // maximum. The reverse count steps back one more for page numbers above 1, for a
            // second half and by two for a blank front; the two are swapped when not bounded
            // right.
            int forwardingArrowCounter = pm.getCurrent().getTotalPageNo() + 1;
            if(pm.getCurrent().showingFirstHalf()){
                forwardingArrowCounter++;
            }
            boolean existForwardPageAndShow = (forwardingArrowCounter < pm.getCurrent().getTotalPageMax());
            int reverseArrowCounter = pm.getCurrent().getTotalPageNo() - 1;
            if(pm.getCurrent().getNo() > 1){
                reverseArrowCounter--;
            }
            if(pm.getCurrent().showingSecondHalf()){
                reverseArrowCounter--;
            }
            if(pm.showBlankFront()){
                reverseArrowCounter -= 2;
            }
            boolean existReversePageAndShow = (reverseArrowCounter >= 0 );
            if(pm.isBoundedRight()){
                Arrow.update(this.getCurrentScale(), existForwardPageAndShow, existReversePageAndShow);
            }else{
                Arrow.update(this.getCurrentScale(), existReversePageAndShow, existForwardPageAndShow);
            }

        }else{

            // Page mode rebuilds all three matrices under the lock, so the drawing thread never
            // sees them half updated.
            if(conf.isPageMode()){

                synchronized(this){
                    // 移動量をリセットする
                    this.totalMatrix.reset();

                    // 幅指定サイズになる拡大率を取得して拡大・縮小する
                    float scale = pm.getCurrent().getBaseScale(this.getDisplayWidth(),this.getDisplayHeight());
                    // matrix carries only the fit scale; pan and zoom go into totalMatrix below.
                    this.matrix.setScale(scale, scale);

                    float horizontalRemainder = 0;
                    float verticalRemainder =0;

                    float w = pm.getCurrent().getBitmapWidth();
                     if(pm.getCurrent().isDoublePage()){
                         w = w / 2;
                     }
                    // The space left over after fitting, halved to centre a single page but kept
                    // whole for a double page. On a 1080 px display with a 900 px half at scale 1
                    // that is 180, or 90 for a single page.
                    horizontalRemainder = this.getDisplayWidth() - w * scale;
                    verticalRemainder =this.getDisplayHeight() - (pm.getCurrent().getBitmapHeight() * scale);
                    verticalRemainder = verticalRemainder/2;

                    if(!pm.getCurrent().isDoublePage()){
                        horizontalRemainder = horizontalRemainder /2;
                    }

                    this.matrix.postTranslate(0,0);

                    if (this.pm.getPrev() != null && this.pm.getPrev().getBitmap() != null ){
                        float prevScale = pm.getPrev().getBaseScale(this.getDisplayWidth(),this.getDisplayHeight());

                        prevMatrix.setScale(prevScale, prevScale);

                        w = pm.getPrev().getBitmapWidth();
                        if(pm.getPrev().isDoublePage()){
                            w = w / 2;
                        }

                        remainder = this.getDisplayWidth() - w * prevScale;
                        if(pm.getPrev().isDoublePage() == false) remainder /= 2;
                        float prevVerticalRemainder =this.getDisplayHeight() - (pm.getPrev().getBitmapHeight() * prevScale);
                        prevVerticalRemainder /= 2;

                        // The previous page is aligned relative to the current page's centring, so
                        // its own margins line up with the current one.
                        prevMatrix.postTranslate(remainder - horizontalRemainder,prevVerticalRemainder - verticalRemainder);
                        pm.getPrev().setX(0);
                        pm.getPrev().setY(0);

                        w = this.getDisplayWidth();

                        if(pm.getCurrent().isDoublePage()){
                            w *= 2;
                        }

                        //前のスペースを考慮して前ページの初期ポジションを設定

                        float prevX =(w - (pm.getCurrent().getBitmapWidth() * scale)) +  this.pm.getCurrent().getBitmapWidth()  * scale + Math.abs(this.pm.getPrev().getIntervalBetweenNext(this.getDisplayWidth(),this.getDisplayHeight()) / currentScale) +  Math.abs(pm.getCurrent().getIntervalBetweenPrev(this.getDisplayWidth(),this.getDisplayHeight()) /currentScale);
                        prevMatrix.postTranslate(prevX, 0);
                    } else {
                        prevMatrix.reset();
                    }

                    if (this.pm.getNext() != null  && this.pm.getNext().getBitmap() != null){
                        float nextScale = pm.getNext().getBaseScale(this.getDisplayWidth(),this.getDisplayHeight());

                        nextMatrix.setScale(nextScale, nextScale);

                        w = pm.getNext().getBitmapWidth();
                        if(pm.getNext().isDoublePage()){
                            w = w / 2;
                        }

                        remainder = this.getDisplayWidth() - w * nextScale;
                        if(pm.getNext().isDoublePage() == false) remainder /= 2;

                        float nextVerticalRemainder =this.getDisplayHeight() - (pm.getNext().getBitmapHeight() * nextScale);
                        nextVerticalRemainder /= 2;

                        nextMatrix.postTranslate(remainder - horizontalRemainder,nextVerticalRemainder -verticalRemainder);
                        pm.getNext().setX(0);
                        pm.getNext().setY(0);

                        w = this.getDisplayWidth();

                        if(pm.getNext().isDoublePage()){
                            w *= 2;
                        }

                        //後ろのスペースを考慮して次ページの初期ポジションを設定
                        float nextX = -((w - (pm.getNext().getBitmapWidth() * nextScale)) +  pm.getNext().getBitmapWidth()  * nextScale + Math.abs(pm.getNext().getIntervalBetweenPrev(this.getDisplayWidth(),this.getDisplayHeight()) / currentScale) +  Math.abs(pm.getCurrent().getIntervalBetweenNext(this.getDisplayWidth(),this.getDisplayHeight()) /currentScale));
                        nextMatrix.postTranslate(nextX,0);
                    } else {
                        nextMatrix.reset();
                    }

                    // The clamps below keep the current page's Y inside the image and, for a
                    // double page at scale 1 or below, stop X beyond its first half.
                    if(!skipRevise){
                        IPage nowPage = pm.getCurrent();
                        remainder = this.getDisplayHeight()
                                - (nowPage.getBitmapHeight() * nowPage.getBaseScale(this.getDisplayWidth(),
                                        this.getDisplayHeight()));
                        // Unlike the scroll repair, half of the vertical remainder is used here as
                        // the top margin.
                        remainHalf = remainder < 0 ? 0 : remainder / 2;

                        // With an image 3000 px high, a 1776 px display and remainHalf 0, any Y
                        // above 1224 is limited to 1224.
                        if (nowPage.getY() > nowPage.getImageHeight() + remainHalf
                                - this.getDisplayHeight()) {
                            DebugLog.verbose("BSRM3", "revised Y");

                            nowPage.setY(nowPage.getImageHeight() + remainHalf
                                    - this.getDisplayHeight());
                        }

                        if (nowPage.getY() < -remainHalf) { // 初期位置を上限に
                            // 設定(上にはみ出さないように)
                            DebugLog.verbose("BSRM3", "revised2 Y");

                            nowPage.setY(-remainHalf);
                        }

                        // An image shorter than the display is centred and needInitY is cleared,
                        // so this Y is kept.
                        if (pm.getCurrent().getImageHeight() + remainHalf * 2 < this
                                .getDisplayHeight()) {
                            DebugLog.verbose("BSRM3", "revised3 Y");

                            this.needInitY = false;
                            nowPage.setY(-((this.getDisplayHeight() - nowPage.getImageHeight()) / 2));
                        }

                        if (nowPage.isDoublePage()
                                && nowPage.getX() < -nowPage.getSinglePageWidth(
                                        this.getDisplayWidth(),
                                        this.getDisplayHeight())
                                && getCurrentScale() <= 1f) {
                            DebugLog.verbose("BSRM3", "revised X");
                            nowPage.setX(-nowPage.getSinglePageWidth(
                                    this.getDisplayWidth(), this.getDisplayHeight()));
                        }

                        if (needInitX) {
                            DebugLog.verbose("BSRM3", "initialized X");

                            nowPage.setX(nowPage.getInitialX(this.getDisplayWidth(),
                                            this.getDisplayHeight()));
                        }

                        if (needInitY) {
                            DebugLog.verbose("BSRM3", "initialized Y");

                            nowPage.setY(nowPage.getInitialY(this.getDisplayWidth(),
                                    this.getDisplayHeight()));
                        }

                        // lastStepFlg is set when going back a scene. The page then opens at its
                        // bottom, and a double page shows the half chosen by isBoundedLeft.
                        if (lastStepFlg) {
                            nowPage.setY(nowPage.getImageHeight() - this.getDisplayHeight());

                            if (nowPage.isDoublePage()) {
                                if (pm.isBoundedLeft()) {
                                    nowPage.setX(-nowPage.getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight()));
                                } else {
                                    nowPage.setX(0);
                                }
                            }
                        }

                        // Both flags go back to true, so the next update re-initialises unless a
                        // caller clears them again.
                        this.needInitX = true;
                        this.needInitY = true;
                        this.totalMatrix.setTranslate(nowPage.getX(), -nowPage.getY());
                    }else{
                        if (needInitX) {
                            DebugLog.verbose("BSRM3", "initialized X");
                            this.pm.getCurrent().setX(
                                    this.pm.getCurrent().getInitialX(this.getDisplayWidth(),
                                            this.getDisplayHeight()));

                        }
                        if (needInitY) {
                            DebugLog.verbose("BSRM3", "initialized Y");

                            this.pm.getCurrent().setY(
                                    this.pm.getCurrent().getInitialY(this.getDisplayWidth(),
                                            this.getDisplayHeight()));
                        }
                        this.totalMatrix.setTranslate(this.pm.getCurrent().getX(),
                                -this.pm.getCurrent().getY());
                        this.needInitX = true;
                        this.needInitY = true;
                    }

                    // preScale applies currentScale before the translation, so the page's X and Y
                    // stay in screen pixels.
                    this.totalMatrix.preScale(currentScale, currentScale);
                    if (keepTouchHistory && multiTouching) {
                        scaledHistory.add(new float[] { currentScale,
                                this.getDisplayWidth() / 2, this.getDisplayHeight() / 2 });
                        this.multitouchReset = true;
                    }
                    Arrow.update(this.getCurrentScale(), existsNextPage(),
                            existsPrevPage());
                }

            }else if(conf.isFrameMode()){
                // A page with frames but no frame selected is moved to its first frame and update
                // runs again, which re-enters this method with a frame present.
                if(pm.getCurrent().hasFrame() && pm.getCurrent().getCurrentFrame() == null){
                    DebugLog.warning("BSRM3", "current frame is null at update");
                    pm.getCurrent().showFirstFrame();
                    this.update(this.conf);

                }else{

                    hideArrows();
                    this.adjustImageForFrameMode();

                }

            }

        }
        // The orientation change has been applied at this point, so the flag is cleared for the
        // next update.
        conf.setChangedOrientation(false);

    }

    /**
     * Fits a page into half the display width (the full width if the page is itself double) at the
     * spread's height and centres it in that slot. With scale s and bitmap size bw×bh, x =
     * (width/div - bw*s)/2 and y = (h - bh*s)/2.
     */
    private void updateWithoutChangeScaleDoubleMatrix(IPage page,Matrix matrix){
        float h = pm.getDoublePageHeight(page.getNo(),this.getDisplayWidth(),this.getDisplayHeight());

        int div = 2;
        if(page.isDoublePage()){
            div = 1;
        }
        float pageScale = pm.getBaseImageScale(page,this.getDisplayWidth()/div, this.getDisplayHeight());
        matrix.reset();
        matrix.postScale(pageScale, pageScale);

        float x = 0;
        float y = 0;
        float remainder = ((float) this.getDisplayWidth()/div) - page.getBitmapWidth() * pageScale;
        x += remainder / 2;
        remainder =  h - (page.getBitmapHeight() * pageScale);
        y += remainder /2;

        matrix.postTranslate(x, y);
    }

    /**
     * The ConfObserver entry point, also used for a general re-layout. It cancels the auto scroll;
     * on a rotation it flags the gesture listener and picks a double page's half by
     * isBoundedRight. It then resets the zoom to 1 and both positions to their initial values.
     */
    @Override
    public void update(Conf conf){

        this.conf = conf;
        this.clearRestDistanceShouldMove();

        if(this.conf.isCangedOrientation()){
            BSGestureListener.getInstance(this).changedOrientation = true;
            if(pm.getCurrent().isDoublePage()){
                if(isBoundedRight()){
                    pm.getCurrent().showFirstHalf();
                }else{
                    pm.getCurrent().showSecondHalf();
                }
            }
        }
        setCurrentScale(1.0f);
        this.needInitX = true;
        this.needInitY = true;
        updateWithoutChangeScale(false);

    }

    /**
     * ダブルタップ位置に合わせて画像を移動させる。
     *
     * @param xRatio
     * @param yRatio
     * @param maskScale
     */
    public void autoMoveForFrameDoubleTap(float xRatio, float yRatio, float maskScale) {

        float x = 0;
        float y = 0;

        this.needInitX = true;
        this.needInitY = true;

        // 横方向
        x = this.pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight())
                / this.pm.getCurrent().getBitmapWidth() / maskScale * xRatio;

        // 画像サイズが画面サイズ以下のところへはスクロールしないようにする
        if (this.pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()) > this
                .getDisplayWidth()) {
            if (x > 0) {
                this.pm.getCurrent().setX(0);
            } else if (x + this.pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()) < this
                    .getDisplayWidth()) {
                this.pm.getCurrent().setX(
                        this.getDisplayWidth() - this.pm.getCurrent()
                                .getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()));
            } else {
                this.pm.getCurrent().setX(x);
            }

            this.needInitX = false; // スクロールさせるのでリセットを無効に
        }

        // 縦方向
        y = this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),
                this.getDisplayHeight())
                / this.pm.getCurrent().getBitmapHeight() / maskScale * yRatio;
        // Y is stored as a positive offset. With an image 2500 px high, a 1776 px display and y
        // -500, 2500 - 500 = 2000 ≥ 1776, so Y = 500.
        if (this.pm.getCurrent().getImageHeight() > this.getDisplayHeight()) {
            if(y > 0){
                y = 0;
            }else if(this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),
                    this.getDisplayHeight()) + y < this.getDisplayHeight()){
                y = Math.abs(this.getDisplayHeight() - this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),
                        this.getDisplayHeight()));
            }else{
                y = Math.abs(y);
            }
            this.pm.getCurrent().setY(y);

            this.needInitY = false; // スクロールさせるのでリセットを無効に
        }

        if (this.needInitX) {
            this.pm.getCurrent().setX(
                    this.pm.getCurrent().getInitialX(this.getDisplayWidth(),
                            this.getDisplayHeight()));
        }
        if (this.needInitY) {
            this.pm.getCurrent().setY(
                    this.pm.getCurrent().getInitialY(this.getDisplayWidth(),
                            this.getDisplayHeight()));
        }

        // Reset to true, so the next update re-initialises by default.
        needInitX = true;
        needInitY = true;

        // A spread's matrix is built in bitmap space and then scaled by image size over bitmap
        // size; single pages only translate totalMatrix.
        if(OrientationLandscapeAtDoublePageModePage.class.equals(this.pm.getCurrent().getClass())){
            this.matrix.setTranslate(this.pm.getCurrent().getX()*this.pm.getCurrent().getBitmapWidth()/this.pm.getCurrent().getImageWidth(this.getDisplayWidth(),this.getDisplayHeight()),-this.pm.getCurrent().getY()*this.pm.getCurrent().getBitmapHeight()/this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),this.getDisplayHeight()));
            this.matrix.postScale(this.pm.getCurrent().getImageWidth(this.getDisplayWidth(),this.getDisplayHeight())/this.pm.getCurrent().getBitmapWidth(),this.pm.getCurrent().getImageHeight(this.getDisplayWidth(),this.getDisplayHeight())/this.pm.getCurrent().getBitmapHeight());
        }else{
            this.totalMatrix.setTranslate(this.pm.getCurrent().getX(),-this.pm.getCurrent().getY());
        }

    }

    /**
     * 次のページを表示する。
     */
    public synchronized void goNextPageByFling() {
        try {
            if (this.pm.goNext() != null) {
                if(pm.getCurrent().isDoublePage()){
                    if(isBoundedRight()){
                        pm.getCurrent().showFirstHalf();
                    }else{
                        pm.getCurrent().showSecondHalf();
                    }
                }
                this.update(conf);
            }else{
                if(isBoundedRight()){
                    activity.reachLast();
                }
            }
        } catch (BSException e) {
            DialogUtil.createErrorDialog(activity, e);
        }
    }

    /**
     * The backward counterpart of goNextPageByFling. At the start of the document it calls
     * reachLast only when bounded left.
     */
    public synchronized void goPrevPageByFling() {
        try {
            if (this.pm.goPrev() != null) {
                if(pm.getCurrent().isDoublePage()){
                    if(isBoundedRight()){
                        pm.getCurrent().showFirstHalf();
                    }else{
                        pm.getCurrent().showSecondHalf();
                    }
                }
                this.update(conf);
            }else{
                if(isBoundedLeft()){
                    activity.reachLast();
                }
            }
        } catch (BSException e) {
            DialogUtil.createErrorDialog(activity, e);
        }
    }

    /**
     * 次シーンを表示させる。この時ページを跨いでいる場合にはページを切り替える。
     */
    public synchronized void goNextSceneAtPageMode() {
        // Portrait moves to the next page on its first half. Landscape spread mode first removes a
        // blank front or reports the end at a blank back. Otherwise the page is scrolled down one
        // step and, when there is no further step, changes half or page.
        if (this.conf.isOrientationPortrait()) {
            // 縦表示

            this.willShowFirstHalf = true;
            this.goNextPage();


        } else {
            // 横表示

            if(ControlSettings.isPageModeLandscapeDouble()){
                if(pm.showBlankFront()){
                   pm.setShowBlankNone();
                   update(conf);
                }else if(pm.showBlankBack()){
                    activity.reachLast();
                }else{
                    this.goNextPage();
                }
            }else{

                // Asks the page how far down the next stop is; -1 is handled below.
                this.restDistanceYShouldMove = pm.getCurrent().restDistanceYToNextPoint(this.getDisplayWidth(),this.getDisplayHeight());

                // On the first half, restX = single width + X. With width 1080 and X -1080 this
                // gives 0, keeping X where it is.
                if (pm.getCurrent().showingFirstHalf()) {
                    this.restDistanceXShouldMove = pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                            this.getDisplayHeight()) + pm.getCurrent().getX();
                } else if (pm.getCurrent().showingSecondHalf()) {
                    this.restDistanceXShouldMove = -pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                            this.getDisplayHeight());
                    // The expression reduces to the current X, so the auto scroll brings X back to
                    // 0.
                    this.restDistanceXShouldMove += (0 - (this.restDistanceXShouldMove - pm.getCurrent().getX()));
                }

                // 次シーンを表示させ、必要ならば次ページへ
                if (this.restDistanceYShouldMove == -1) {
                    this.restDistanceYShouldMove = 0;

                    if (pm.isBoundedRight()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingFirstHalf()) {
                        // Scrolls to the second half, corrected by the page's offset from the
                        // centre, and sets Y to its initial value; the half flag changes at once
                        // while the image animates.
                        this.restDistanceXShouldMove = -pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight());
                        this.restDistanceXShouldMove -= (-pm.getCurrent().getX() - pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(), this.getDisplayHeight()));
                        this.restDistanceXShouldMove -= pm.getCurrent().getDiffXFromCenter(this.getDisplayWidth(), this.getDisplayHeight());
                        this.restDistanceYShouldMove = pm.getCurrent().getInitialY(this.getDisplayWidth(),this.getDisplayHeight()) - pm.getCurrent().getY();
                        pm.getCurrent().showSecondHalf();

                    } else if (pm.isBoundedLeft()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingSecondHalf()) {

                        this.restDistanceXShouldMove = pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight());
                        this.restDistanceXShouldMove += pm.getCurrent().getDiffXFromCenter(this.getDisplayWidth(), this.getDisplayHeight());

                        this.restDistanceXShouldMove -= (0 - pm.getCurrent().getX());

                        this.restDistanceYShouldMove = pm.getCurrent().getInitialY(this.getDisplayWidth(),this.getDisplayHeight())- pm.getCurrent().getY();
                        pm.getCurrent().showFirstHalf();
                    } else if (pm.isBoundedLeft()) {

                        this.goPrevPage();
                    } else {
                        this.goNextPage();
                    }
                }
            }
        }
    }

    /**
     * 前のページを開く。
     */
    public synchronized void goPrevPage() {
        if(this.mOnPageMoveListener != null){
            boolean ret = this.mOnPageMoveListener.startMovePage();
            if(ret){
                return;
            }
        }

        if(conf.isOrientationLandscape() && ControlSettings.isPageModeLandscapeDouble()){
            goPrevPageLandscapeDouble();
        }else{
            goPrevPageSingle();
        }


    }

    /**
     * At the start of the document it calls reachLast. When bounded right on a second half it
     * flips to the first half; otherwise it goes to the previous page and opens it on the half
     * requested by the flags or chosen by direction.
     */
    private void goPrevPageSingle(){

        try {
            if(pm.isBoundedLeft() && pm.getPrev() == null) {
                activity.reachLast();

            }else if (pm.isBoundedRight()
                    && pm.getCurrent().isDoublePage()
                    && pm.getCurrent().showingSecondHalf()) {

                pm.getCurrent().showFirstHalf();
                // After goPrevSceneAtPageMode, the half change is animated to the bottom of the
                // first half rather than jumped to; the flag is used up here.
                if(changedScene){
                    this.restDistanceXShouldMove = pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight())
                            - pm.getCurrent().getX()
                            - pm.getCurrent().getDiffXFromCenter(this.getDisplayWidth(), this.getDisplayHeight());

                    this.restDistanceYShouldMove = pm.getCurrent().getImageHeight() - this.getDisplayHeight()
                            - pm.getCurrent().getY();

                    pm.getCurrent().showFirstHalf();
                    changedScene = false;
                }else{
                    this.update(conf);
                }

            } else {
                pm.goPrev();
                // willShowSecondHalf takes priority, then the lastStepFlg choice, then the default
                // for double pages.
                if (this.willShowSecondHalf) {
                    pm.getCurrent().showSecondHalf();
                }else if(lastStepFlg && pm.getCurrent().isDoublePage()){
                    if (this.isBoundedRight()) {
                        pm.getCurrent().showSecondHalf();
                    }else{
                        pm.getCurrent().showFirstHalf();
                    }
                } else if (pm.getCurrent().isDoublePage()) {

                    if (this.isBoundedRight()) {
                        pm.getCurrent().showFirstHalf();
                    }else{
                        pm.getCurrent().showSecondHalf();
                    }
                }
                this.willShowSecondHalf = false;
                this.willShowFirstHalf = false;
                this.update(conf);
            }

        } catch (BSException e) {
            DialogUtil.createErrorDialog(activity, e);
        }
    }

    /**
     * Steps back one spread. With total page 10 at page number 5 showing its second half, 10-1-1-1
     * = 7, or 5 with a blank front. If that maps back to the current page, the blank front is
     * shown instead; below 0 nothing happens.
     */
    private void goPrevPageLandscapeDouble(){
        int sidePageNo = pm.getCurrent().getTotalPageNo() - 1;
        if(pm.getCurrent().getNo() > 1){
            sidePageNo--;
        }
        if(pm.getCurrent().showingSecondHalf()){
            sidePageNo--;
        }
        if(pm.showBlankFront()){
            sidePageNo -= 2;
        }
        if(sidePageNo >= 0) {
            int sidePageNo2 = pm.getPageNo(sidePageNo);
            if (sidePageNo2 == pm.getCurrent().getNo()) {
                pm.setShowBlankFront();
            } else {
                try {
                    pm.goAt(sidePageNo2, null);
                    pm.setShowBlankNone();
                } catch (BSException e) {
                    DialogUtil.createErrorDialog(activity, e);
                }
            }

            this.update(conf);

        }
    }

    /**
     * A listener returning true takes over the move, and nothing else happens here.
     */
    public synchronized void goNextPage() {

        if(this.mOnPageMoveListener != null){
            boolean ret = this.mOnPageMoveListener.startMovePage();
            if(ret){
                return;
            }
        }

        if(conf.isOrientationLandscape() && ControlSettings.isPageModeLandscapeDouble()){
            goNextPageLandscapeDouble();
        }else{
            goNextPageSingle();
        }

    }
    
    /**
     * When bounded left on a first half it flips to the second half. At the last page when bounded
     * right it calls reachLast; otherwise it goes to the next page and opens it on the half
     * requested by the flags or chosen by direction.
     */
    private void goNextPageSingle(){

        try {
            if (pm.isBoundedLeft()
                    && pm.getCurrent().isDoublePage()
                    && pm.getCurrent().showingFirstHalf()) {
                pm.getCurrent().showSecondHalf();
                if(changedScene){
                    // After a scene change, the half change is animated rather than jumped to; the
                    // flag is used up here.
                    this.restDistanceXShouldMove = -pm.getCurrent().getImageWidth(this.getDisplayWidth(),this.getDisplayHeight()) - pm.getCurrent().getX() - pm.getCurrent().getDiffXFromCenter(this.getDisplayWidth(), this.getDisplayHeight());
                    this.restDistanceYShouldMove = pm.getCurrent().getImageHeight() - this.getDisplayHeight()
                            - pm.getCurrent().getY();
                    pm.getCurrent().showSecondHalf();
                    changedScene = false;
                }else{
                    this.update(conf);
                }
            } else if (pm.getNext() == null
                    && pm.isBoundedRight()) {
                // 最後のページ

                activity.reachLast();
            } else {

                // goNext may throw; the error is shown as a dialog and no layout update follows.
                pm.goNext();

                if (this.willShowFirstHalf) {
                    pm.getCurrent().showFirstHalf();
                }else if(lastStepFlg && pm.getCurrent().isDoublePage()){
                    if (this.isBoundedRight()) {
                        pm.getCurrent().showSecondHalf();
                    }else{
                        pm.getCurrent().showFirstHalf();
                    }
                } else if (pm.getCurrent().isDoublePage()) {

                    if (this.isBoundedRight()) {
                        pm.getCurrent().showFirstHalf();
                    }else{
                        pm.getCurrent().showSecondHalf();
                    }
                }

                this.update(conf);
            }

        } catch (BSException e) {
            DialogUtil.createErrorDialog(activity, e);
        }
    }

    /**
     * Steps forward one spread. With total page 10 showing its first half the target is 12; while
     * below the maximum it moves to that page number and passes it to saveNotreadPage, otherwise
     * it calls reachLast.
     */
    private void goNextPageLandscapeDouble(){
        int sidePageNo = pm.getCurrent().getTotalPageNo() + 1;
        if(pm.getCurrent().showingFirstHalf()){
            sidePageNo++;
        }
        if(sidePageNo < pm.getCurrent().getTotalPageMax()){
            if(pm.showBlankBack() == false){
                int sidePageNo2 = pm.getPageNo(sidePageNo);
                try {
                    pm.goAt(sidePageNo2,null);
                    pm.saveNotreadPage(sidePageNo2);
                } catch (BSException e) {
                    DialogUtil.createErrorDialog(activity, e);
                }
            }
            // The blank direction is recalculated for the target even when a blank back kept the
            // page unchanged.
            pm.setShowBlankDirection(sidePageNo);
            update(conf);
        }else{
            activity.reachLast();
        }
    }

    /**
     * Declared to throw BSException, although the body only stores the activity.
     */
    public void setMainActivity(BSActivity activity) throws BSException {
        this.activity = activity;
    }

    public BSActivity getMainActivity() {
        return activity;
    }

    /**
     * 前シーンを表示させる。この時ページを跨いでいる場合にはページを切り替える。
     */
    public synchronized void goPrevSceneAtPageMode() {
        DebugLog.info("BSRM3", "goPrevSceneAtPageMode");
        if (this.conf.isOrientationPortrait()) {// 縦表示

            this.willShowSecondHalf = true;
            this.goPrevPage();

        } else {
            // 横表示

            if(ControlSettings.isPageModeLandscapeDouble()){
                if(pm.showBlankBack()){
                   pm.setShowBlankNone();
                   update(conf);
                }else{
                    goPrevPage();
                }
            }else{

                // 前シーンを表示させ、必要ならば前ページへ
                this.restDistanceYShouldMove = pm.getCurrent().restDistanceYToPrevPoint(this.getDisplayWidth(),this.getDisplayHeight());

                if (pm.getCurrent().showingFirstHalf()) {
                    this.restDistanceXShouldMove = pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(), this.getDisplayHeight())
                            + pm.getCurrent().getX();
                } else if (pm.getCurrent().showingSecondHalf()) {
                    this.restDistanceXShouldMove = -pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                            this.getDisplayHeight());
                    // As in goNextSceneAtPageMode, this reduces to the current X, so the auto
                    // scroll returns X to 0.
                    this.restDistanceXShouldMove +=  (0 - (this.restDistanceXShouldMove - pm.getCurrent().getX()));
                }

                if (this.restDistanceYShouldMove == -1) {
                    this.restDistanceYShouldMove = 0;

                    // Records which half the next page change should open, for the cases where it
                    // leaves this page.
                    if (this.isBoundedRight()
                            && pm.getCurrent()
                                    .showingSecondHalf() == false) {
                        this.willShowFirstHalf = true;
                    }

                    if (this.isBoundedLeft()
                            && pm.getCurrent()
                                    .showingFirstHalf() == false) {
                        this.willShowSecondHalf = true;
                    }

                    if (pm.isBoundedLeft()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingFirstHalf()) {

                        this.restDistanceXShouldMove = -pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight());
                        this.restDistanceXShouldMove -= (-pm.getCurrent().getX() - pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight()));
                        this.restDistanceXShouldMove -= pm.getCurrent().getDiffXFromCenter(this.getDisplayWidth(), this.getDisplayHeight());
                        // The target Y is the bottom of the other half: image height minus display
                        // height, less the current Y.
                        this.restDistanceYShouldMove = 0 - (this.getDisplayHeight() - pm.getCurrent().getImageHeight())
                                - pm.getCurrent().getY();
                        pm.getCurrent().showSecondHalf();

                    } else if (pm.isBoundedRight()
                            && pm.getCurrent().isDoublePage()
                            && pm.getCurrent().showingSecondHalf()) {

                        this.restDistanceXShouldMove = pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),this.getDisplayHeight());
                        this.restDistanceXShouldMove += pm.getCurrent().getDiffXFromCenter(this.getDisplayWidth(),this.getDisplayHeight());
                        this.restDistanceXShouldMove -= (0 - pm.getCurrent().getX());
                        this.restDistanceYShouldMove = 0 - (this.getDisplayHeight() - pm.getCurrent().getImageHeight()) - pm.getCurrent().getY();
                        pm.getCurrent().showFirstHalf();
                    } else {
                        // changedScene and lastStepFlg make the page change land at the bottom of
                        // the target page, as read by goPrevPageSingle, goNextPageSingle and
                        // updateWithoutChangeScale.
                        this.changedScene = true;

                        if (this.isBoundedRight() && pm.getPrev() != null
                                || (pm.isBoundedLeft() && pm.getNext() != null)) {
                            this.lastStepFlg = true;
                        }
                        // When bounded left, the previous scene lies in the next-page direction,
                        // so goNextPage is used.
                        if (pm.isBoundedLeft()) {
                            this.goNextPage();
                        } else {
                            this.goPrevPage();
                        }
                    }

                }
            }
        }
    }

    /**
     * 次のシーンを表示させる。この時フレームを跨いでいる場合にはフレームを切り替える。
     */
    public synchronized void goNextSceneAtFrameMode() {

        // 残り移動量が存在する＝フレームを切り替えてはいけない状態。
        if (this.isExistRestDistance()) {
            // フレームを切り替えない。

            this.restDistanceXShouldMove = pm.getCurrent()
                    .restDistanceXShouldMoveAtCurrentFrame(this.getDisplayWidth(),
                            this.getDisplayHeight());
            // The distances still left inside the current frame become the auto scroll, so the
            // frame is panned before any frame change.
            this.restDistanceYShouldMove = pm.getCurrent()
                    .restDistanceYShouldMoveAtCurrentFrame(this.getDisplayWidth(),
                            this.getDisplayHeight());

        } else {
            // フレームの切り替えを行う。
            this.goNextFrame();

        }

    }

    /**
     * 現在のフレームを移動、または前のフレームに向ける
     */
    public synchronized void goPrevSceneAtFrameMode() {
        // Toggling the scroll direction before measuring gives the distance back toward the
        // frame's start. Both paths toggle a second time, so the frame keeps its original
        // direction.
        pm.getCurrent().toggleScrollDirection();
        if (this.isExistRestDistance()) {

            this.restDistanceXShouldMove = pm.getCurrent()
                    .restDistanceXShouldMoveAtCurrentFrame(this.getDisplayWidth(),
                            this.getDisplayHeight());
            this.restDistanceYShouldMove = pm.getCurrent()
                    .restDistanceYShouldMoveAtCurrentFrame(this.getDisplayWidth(),
                            this.getDisplayHeight());


            pm.getCurrent().toggleScrollDirection();

        } else {

            pm.getCurrent().toggleScrollDirection();
            this.goPrevFrameLastStep();

        }
    }

    /**
     * 指定位置のフレームを表示する。
     *
     * @param xRatio
     * @param yRatio
     * @return true:フレームが表示された
     */
    public synchronized boolean showFrameAt(float xRatio, float yRatio) {
        // For a spread, a frame at the tap is searched on both pages. When both hit, the nearer
        // one (smaller getFrameAtLength) wins. Choosing the partner's frame moves PageNo to the
        // partner and updates the activity's bookmarks.
        IFrame frame = this.pm.getCurrent().getFrameAt(xRatio, yRatio,this.getDisplayWidth() , this.getDisplayHeight());

        // ペアとなるページからもフレームを探す
        if (this.pm.getCurrent().getClass() == OrientationLandscapeAtDoublePageModePage.class) {
            IPage page;
            int paiNo = this.pm.getDoublePagePairPage(this.pm.getCurrent().getNo());
            if(paiNo >= 0){
                page = this.pm.getAt(paiNo);
                if(page != null && page.getBitmap() != null){
                    page.setCurrentScale(this.currentScale);

                    IFrame pairFrame = page.getFrameAt(xRatio, yRatio,
                            this.getDisplayWidth(), this.getDisplayHeight());

                    // Both pages get their candidate frame, so the distances below are measured
                    // against those frames.
                    if(frame != null && pairFrame != null) {
                        this.pm.getCurrent().setCurrentFrame(frame);
                        float length = this.pm.getCurrent().getFrameAtLength(xRatio, yRatio, this.getDisplayWidth(), this.getDisplayHeight());
                        page.setCurrentFrame(pairFrame);
                        if(length > page.getFrameAtLength(xRatio, yRatio, this.getDisplayWidth(), this.getDisplayHeight())){
                            frame = null;
                        }
                    }
                    if(frame == null && pairFrame != null) {
                        PageNo.setCurrent(page.getNo());
                        ((BSActivity)context).updateUnreadBookmark();
                        ((BSActivity)context).updateAutoBookmark();
                        frame = pairFrame;
                    }
                }
            }
        }

        // Returns false with nothing changed when no frame was found at the tap.
        if (frame != null) {
            this.pm.getCurrent().setCurrentFrame(frame);
            this.adjustImageForFrameMode();

            return true;

        } else {

            return false;

        }
    }

    /**
     * 次のフレームを表示させる。
     */
    public void goNextFrame() {
        // Shows the next frame on this page or, failing that, the first frame of the next page
        // that has frames. -1 means there is none, and reachLast is called.
        try {
            // 次フレームを表示させ、無ければフレームのある次ページへ移す。
            if (this.pm.getCurrent().showNextFrame()) {
                this.adjustImageForFrameMode();

                // After landing on the last frame of a page, that page number is passed to
                // saveNotreadPage.
                if(pm.isLastFrameAtPage()){
                    pm.saveNotreadPage(pm.getCurrent().getNo());
                }

            } else {
                int nextPageNo = pm.hasFramePageNoAfterCurrentPage();
                if(nextPageNo == -1){
                    activity.reachLast();
                } else {
                    Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
                    // Before moving, it calls pm.clear with the page number two before the target.
                    pm.clear(nextPageNo -2);

                    this.pm.goAt(nextPageNo, null);

                    if (this.pm.getCurrent().showFirstFrame())
                        this.adjustImageForFrameMode();

                    if(pm.isLastFrameAtPage()){
                        pm.saveNotreadPage(pm.getCurrent().getNo());
                    }

                }
            }

        } catch (BSException e) {
            DialogUtil.createErrorDialog(activity, e);
        }
    }

    /**
     * Jumps to page 0 and advances it to its next frame. If page 0 has none, the first later page
     * with frames is used; with no framed pages it stays on page 0.
     */
    public void goFirstFrame(){
        try {
            this.pm.goAt(0, null);
            if (this.pm.getCurrent().showNextFrame()) {
                this.adjustImageForFrameMode();
            } else {
                int nextPageNo = pm.hasFramePageNoAfterCurrentPage();
                if(nextPageNo != -1){
                    Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
                    this.pm.goAt(nextPageNo, null);

                    if (this.pm.getCurrent().showFirstFrame())
                        this.adjustImageForFrameMode();
                }
            }
        } catch (BSException e) {
            DialogUtil.createErrorDialog(activity, e);
        }

    }

    /**
     * 前のフレームを表示させる。
     */
    public void goPrevFrame() {

        // 前フレームを表示させ、無ければ前ページへ移す。
        if (this.pm.getCurrent().showPrevFrame()) {
            // The previous frame opens at its start position, through adjustImageForFrameModePrev.
            this.adjustImageForFrameModePrev();
        } else {

            // -1 means no earlier page has frames, and nothing happens; unlike goNextFrame,
            // reachLast is not called.
            int prevPageNo = pm.hasFramePageNoBeforeCurrentPage();

            if(prevPageNo != -1){
                try {
                    Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
                    // Before moving, it calls pm.clear with the page number two after the target.
                    pm.clear(prevPageNo + 2);

                    this.pm.goAt(prevPageNo, null);
                    if (this.pm.getCurrent().showLastFrame())
                        this.adjustImageForFrameModePrev();
                } catch (BSException e) {
                    DialogUtil.createErrorDialog(activity, e);
                }
            }
        }
    }

    /**
     * 前のフレームを末尾の位置から表示させる。
     */
    public void goPrevFrameLastStep() {

        // 前フレームを表示させ、無ければ前ページへ移す。
        if (this.pm.getCurrent().showPrevFrame()) {
            // Like goPrevFrame, but the frame opens at its end position, using the reverse initial
            // X and Y.
            this.adjustImageForFrameModePrevLastStep();
        } else {

            int prevPageNo = pm.hasFramePageNoBeforeCurrentPage();
            if(prevPageNo != -1){
                try {
                    Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
                    pm.clear(prevPageNo + 2);

                    this.pm.goAt(prevPageNo, null);
                    if (this.pm.getCurrent().showLastFrame())
                        this.adjustImageForFrameModePrevLastStep();
                } catch (BSException e) {
                    DialogUtil.createErrorDialog(activity, e);
                }
            }
        }
    }

    /**
     * 残り移動量が存在するかを返す。
     *
     * @return 残り移動量が存在するのであれば。
     */
    public boolean existsRestDistanceShouldMove() {
        // True while either axis still has auto-scroll distance left.
        return (this.restDistanceXShouldMove != 0 || this.restDistanceYShouldMove != 0);
    }

    /**
     * The display's size as it is now (getWidth and getHeight give one kept for 20 ms, which the
     * drawing thread reads every frame, so after a turn they still gave the size before it).
     *
     * @return
     */
    public int getDisplayWidth() {
        // A new Point is filled on each call, so the value follows the display's current size.
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Once measured (>= 0), the system bar height is subtracted; before measurement (-1) the raw
     * height is returned. A height of 1920 with a 144 px bar gives 1776.
     */
    public int getDisplayHeight() {
        Point size = new Point();
        display.getSize(size);
        int h = size.y;
        if(this.systemBarHeight >= 0){
            h -= this.systemBarHeight;
            return h;
        }else{
            return h;
        }

    }

    /**
     * 現在のフェイスデータを返す。
     *
     * @return
     */
    public synchronized IFaceData getCurrentFaceData() {
        return this.pm.getCurrentFaceData();
    }

    /**
     * @return
     */
    public synchronized IPage getCurrentPage() {
        return this.pm.getCurrent();
    }

    /**
     * @return
     */
    public synchronized String getCurrentContentsName() {
        return this.pm.getCurrentContentsName();
    }

    /**
     * 次の左半分のページシーンを表示する。
     */
    public synchronized void shiftSecondHalf() {
        this.restDistanceXShouldMove = -pm.getCurrent().getSinglePageWidth(this.getDisplayWidth(),
                this.getDisplayHeight());
        this.restDistanceXShouldMove += (0 - (this.restDistanceXShouldMove - pm.getCurrent().getX()));
        pm.getCurrent().showSecondHalf();
    }

    /**
     * 次の右半分のページシーンを表示する。
     */
    public synchronized void shiftFirstHalf() {
        this.restDistanceXShouldMove = pm.getCurrent().getSinglePageWidth(
                this.getDisplayWidth(), this.getDisplayHeight())
                + pm.getCurrent().getX();
        pm.getCurrent().showFirstHalf();
    }

    /**
     * 左半分が表示中かを返す。
     *
     * @return 左半分が表示中であれば。
     */
    public synchronized boolean showingFirstHalf() {
        // Both of these read the current page under the view's lock.
        return this.pm.getCurrent().showingFirstHalf();
    }

    /**
     * 右半分が表示中かを返す。
     *
     * @return 右半分が表示中であれば。
     */
    public synchronized boolean showingSecondHalf() {
        return this.pm.getCurrent().showingSecondHalf();
    }

    /**
     * 現在の表示方向が画面方向を返す。
     *
     * @return 画面方向。
     */
    public int getOrientation() {
        return this.conf.getOrientation();
    }

    /**
     * 次ページが存在するかを返す。
     *
     * @return 次ページが存在すれば。
     */
    public synchronized boolean existsNextPage() {
        // Used with existsPrevPage to decide which arrows Arrow.update shows.
        return pm.getNext() != null;
    }

    /**
     * 前ページが存在するかを返す。
     *
     * @return 前ページが存在すれば。
     */
    public synchronized boolean existsPrevPage() {
        return pm.getPrev() != null;
    }

    /**
     * フレーム画像の更新 フレーム用画像に切り替える為、スケールと初期位置指定を行う
     */
    private void adjustImageForFrameMode() {

        this.reset();

        int w = (int) this.pm.getCurrent().getsafetyFrameWidth();
        int h = (int) this.pm.getCurrent().getsafetyFrameHeight();

        this.resize(
                this.pm.getCurrent().getImageWidth(w, h),
                this.pm.getCurrent().getImageHeight(w, h));
        this.move(
                this.pm.getCurrent().getInitialX(w, h),
                this.pm.getCurrent().getInitialY(w, h));

        if (this.isExistRestDistance()) {

            // toggleしてからrestDistanceだけ求めたらまたもどす
            this.pm.getCurrent().toggleScrollDirection();
            this.restDistanceXShouldMove = this.pm.getCurrent()
                    .restDistanceXShouldMoveAtCurrentFrame(w, h);
            this.restDistanceYShouldMove = this.pm.getCurrent()
                    .restDistanceYShouldMoveAtCurrentFrame(w, h);

            this.pm.getCurrent().toggleScrollDirection();

        }
    }

    /**
     * フレーム画像の更新 フレーム用画像に切り替える為、スケールと初期位置指定を行う
     */
    private void adjustImageForFrameModePrev() {

        this.reset();

        int w = (int) this.pm.getCurrent().getsafetyFrameWidth();
        int h = (int) this.pm.getCurrent().getsafetyFrameHeight();

        this.resize(
                this.pm.getCurrent().getImageWidth(w, h),
                this.pm.getCurrent().getImageHeight(w, h));
        this.move(
                this.pm.getCurrent().getInitialX(w, h),
                this.pm.getCurrent().getInitialY(w, h));
    }

    /**
     * フレーム画像の更新
     *
     * フレーム用画像に切り替える為、スケールと末尾側の初期位置指定を行う
     */
    private void adjustImageForFrameModePrevLastStep() {

        this.reset();

        int w = (int) this.pm.getCurrent().getsafetyFrameWidth();
        int h = (int) this.pm.getCurrent().getsafetyFrameHeight();

        this.resize(
                this.pm.getCurrent().getImageWidth(w, h),
                this.pm.getCurrent().getImageHeight(w, h));
        this.move(
                this.pm.getCurrent().getInitialXReverse(w, h),
                this.pm.getCurrent().getInitialYReverse(w, h));
    }

    /**
     * 残り座標移動量が存在するかを返す。
     *
     * @return 残り座標移動量が存在するなら。
     */
    private boolean isExistRestDistance() {
        // Frame distances are measured against the safety frame size, not the display.
        int w = (int) this.pm.getCurrent().getsafetyFrameWidth();
        int h = (int) this.pm.getCurrent().getsafetyFrameHeight();

        return this.pm.getCurrent().restDistanceXShouldMoveAtCurrentFrame(w, h) != 0
                || this.pm.getCurrent().restDistanceYShouldMoveAtCurrentFrame(w, h) != 0;
    }

    /**
     * Both arrow getters read the arrow singletons, which may be null when arrow buttons are
     * disabled.
     */
    public synchronized Arrow getLeftArrow() {
        return Arrow.getLeftArrow();
    }

    public synchronized Arrow getRightArrow() {
        return Arrow.getRightArrow();
    }

    /**
     * Both side queries delegate to the page manager under the view's lock.
     */
    public synchronized boolean isBoundedLeft() {
        return this.pm.isBoundedLeft();
    }

    public synchronized boolean isBoundedRight() {
        return this.pm.isBoundedRight();
    }

    /**
     * Applies the most recent scale entry (element 0 of the last array) when history exists;
     * otherwise currentScale is left unchanged.
     */
    private void updateCurrentScale() {
        DebugLog.verbose("BSRM3", "CALL updateCurrentScale" + ":" + this.scaling());
        if (this.scaling()){
            int size = scaledHistory.size() - 1;
            float[] scaleInfo = (float[]) scaledHistory.get(size);
            this.setCurrentScale(scaleInfo[0]);
        }
    }

    /**
     * Only sets flags, and the real teardown runs at the end of run on the drawing thread.
     * Clearing bsView at once lets getInstance create a new view while the old thread finishes.
     */
    public void destroy(){
        this.breakThread = true;
        bsView = null;
    }

    /**
     * A missing view counts as stopped, so callers can skip work when nothing is drawing.
     */
    public static boolean isBreakOrSleepThread() {
        BSView bsView = BSView.bsView;
        return bsView == null || bsView.breakThread || bsView.sleep ;
    }

    public static boolean isBreakThread() {
        // With no view this reports a stopped thread; isSleepThread below likewise reports
        // sleeping.
        BSView bsView = BSView.bsView;
        if(bsView != null){
            return bsView.breakThread;
        }else{
            return true;
        }
    }

    public static boolean isSleepThread() {
        BSView bsView = BSView.bsView;
        if(bsView != null){
            return bsView.sleep;
        }else{
            return true;
        }
    }

    /**
     * The debug overlay, reached because of setWillNotDraw(false) in debug mode. It shows the
     * image-to-bitmap width ratio as a percentage and a vertical line at the display centre; a
     * 1620 px image of a 1080 px bitmap shows 150%.
     */
    @Override
    public void onDraw(Canvas c){

        if(c != null){

            super.onDraw(c);

            if(pm != null){

                Paint rpaint = new Paint();
                rpaint.setColor(Color.RED);
                rpaint.setTextSize(30);
                c.drawText("Scale:" + (int)((pm.getCurrent().getImageWidth(this.getDisplayWidth(), this.getDisplayHeight()) / pm.getCurrent().getBitmapWidth()) * 100) + "%" , 0,50, rpaint);
                c.drawLine(this.getDisplayWidth()/2,0,this.getDisplayWidth()/2,this.getDisplayHeight(), rpaint);

            }

        }

    }

    /**
     * Stops any auto scroll where it is, without moving the page back.
     */
    public void clearRestDistanceShouldMove(){
        this.restDistanceXShouldMove = 0;
        this.restDistanceYShouldMove = 0;
    }

    /**
     * Key handling is passed to the current page, which receives this view. Returning false
     * reports the event as unhandled, so it can still be handled elsewhere.
     */
    @Override
    public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {

        DebugLog.verbose("BSRM3", "CALL onKeyUp");

        DebugLog.verbose("BSRM3", "keyCode:" + keyCode);

        this.pm.getCurrent().onKeyUp(keyCode, event, this);
        return false;
    }

    public boolean isSetZoom() {
        return false;
    }

    /**
     * Steps to the first ZOOM_SCALE entry, in array order, that is greater than currentScale. If
     * ZOOM_SCALE were {1, 1.5, 2} with current 1, the scale becomes 1.5 and the matrix is scaled
     * 1.5× about the display centre, then the repair clamps the position. Past every entry the
     * ratio stays 1.
     */
    public void zoomIn() {
        float currentScale = this.getCurrentScale();
        float ratio = 1;
        for (float scaleConst : ScaleConst.ZOOM_SCALE) {
            if (currentScale < scaleConst) {
                this.setCurrentScale(scaleConst);
                ratio = scaleConst / currentScale;
                DebugLog.verbose("BSRM3", "ZoomScale:" + scaleConst);
                break;
            }
        }
        if(this.conf.isFrameMode() || OrientationLandscapeAtDoublePageModePage.class.equals(this.pm.getCurrent().getClass())){
            this.matrix.postScale(ratio, ratio, this.getDisplayWidth() / 2,
                    this.getDisplayHeight() / 2);
        }else{
            this.totalMatrix.postScale(ratio, ratio, this.getDisplayWidth() / 2,
                    this.getDisplayHeight() / 2);
        }
        scaleCenterX = this.getDisplayWidth() / 2;
        scaleCenterY = this.getDisplayHeight() / 2;
        this.autoMoveForRepairPositionAfterMultitouch(true);
    }

    /**
     * Scans ZOOM_SCALE from the end for the first entry below currentScale. With {1, 1.5, 2} and
     * current 2 that gives 1.5 and a ratio of 0.75; below every entry the ratio stays 1.
     */
    public void zoomOut() {
        float currentScale = this.getCurrentScale();
        float ratio = 1;
        for (int i = ScaleConst.ZOOM_SCALE.length - 1; i >= 0; i--) {
            if (currentScale > ScaleConst.ZOOM_SCALE[i]) {
                this.setCurrentScale(ScaleConst.ZOOM_SCALE[i]);
                ratio = ScaleConst.ZOOM_SCALE[i] / currentScale;
                DebugLog.verbose("BSRM3", "ZoomScale:" + ScaleConst.ZOOM_SCALE[i]);
                break;
            }
        }
        if(this.conf.isFrameMode() || OrientationLandscapeAtDoublePageModePage.class.equals(this.pm.getCurrent().getClass())){
            this.matrix.postScale(ratio, ratio, this.getDisplayWidth() / 2,
                    this.getDisplayHeight() / 2);
        }else{
            this.totalMatrix.postScale(ratio, ratio, this.getDisplayWidth() / 2,
                    this.getDisplayHeight() / 2);
        }
        scaleCenterX = this.getDisplayWidth() / 2;
        scaleCenterY = this.getDisplayHeight() / 2;
        this.autoMoveForRepairPositionAfterMultitouch(true);
    }

    /**
     * Lets code without a view reference reach the activity; returns null when no view exists.
     */
    public static BSActivity getBSActivity() {
        BSView bsView = BSView.bsView;
        if(bsView != null){
            return bsView.activity;
        }else{
            return null;
        }
    }

    /**
     * Stops the thread of a view left over from an earlier creation; run then tears that view
     * down.
     */
    public static void initOnCreate() {
        BSView bsView = BSView.bsView;
        if(bsView != null){
            bsView.breakThread = true;
        }
    }

    /**
     * Passes the start of a scroll to the gesture listener bound to this view.
     */
    public void setScrollStartX(float distanceX) {
        BSGestureListener.getInstance(this).setScrollStartX(distanceX);
    }

    /**
     * Asked before each goNextPage/goPrevPage; null means pages always move internally.
     */
    public OnPageMoveListener mOnPageMoveListener = null;

    /**
     * ページ遷移開始時にコールバックを受け取るためのリスナインタフェースです。
     * Returning true from startMovePage makes goNextPage and goPrevPage return without moving.
     */
    public interface OnPageMoveListener{

        /**
         * ページ遷移開始時にコールバックされます。
         * @return 処理を行う場合はtrue
         *         false の場合は内部の処理を続けます
         */
        public boolean startMovePage();
    }

    public void setOnPageMoveListener(OnPageMoveListener listener){
        this.mOnPageMoveListener = listener;
    }
}
