/*
 * Stacks a fixed "surface" image above a vertical and a horizontal scroll view, and pages between
 * images using a back image view that lives in whichever scroll view matches the current
 * direction. The layout moves between three states: STATE_FORWARD shows the surface only,
 * STATE_SCROLL shows the back image and scrolls it, and STATE_ANIMATION runs a translate
 * animation. Images come from an OnScrollLayoutListener: onDrawFront and onCreateBack supply
 * bitmaps at the current size, onDrawBack runs before scrolling starts, and onScrollEnd gets the
 * offset when scrolling ends. The first size change draws the first images. Package-level methods
 * handle scroll, fling and long-press gestures. Single-image mode and scrolling exclude each
 * other.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

/**
 * ScrollView内で画面のスクロール処理を行う領域を管理するクラス
 *
 */
public class ScrollLayout extends FrameLayout {

    /**
     * 固定状態
     */
    public static final byte STATE_FORWARD = 0;
    /**
     * スクロール状態
     */
    public static final byte STATE_SCROLL = 1;
    /**
     * アニメーション状態
     */
    public static final byte STATE_ANIMATION = 2;

    /**
     * アニメーション（ 右から左 ）
     */
    public static final byte ANIMATION_FROM_RIGHT = 0;
    /**
     * アニメーション（ 左から右 ）
     */
    public static final byte ANIMATION_FROM_LEFT = 1;
    /**
     * アニメーション（ 上から下 ）
     */
    public static final byte ANIMATION_FROM_TOP = 2;
    /**
     * アニメーション（ 下から上 ）
     */
    public static final byte ANIMATION_FROM_BOTTOM = 3;
    /**
     * アニメーション （ なし ）
     */
    public static final byte ANIMATION_NON = 4;

    /**
     * 視点フリック（ 右へ ）
     */
    public static final byte FLING_RIGHT = 2;
    /**
     * 視点フリック（ 左へ ）
     */
    public static final byte FLING_LEFT = 3;

    /**
     * 例外通知リスナー
     */
    OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    /**
     * コミック用フリングスクロール値
     */
    private static final int COMIC_FLING_SCROLL = 256;
    /**
     * デフォルトアニメーション時間
     */
    private static final int DEFAULT_ANIMATION_TIME = 0;
    /**
     * View幅いっぱい
     */
    private static final int FILL_PARENT = LayoutParams.FILL_PARENT;
    /**
     * 子Viewの大きさに設定
     */
    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
    /**
     * 表面イメージと裏面イメージの初期レイアウトパラメータ設定
     */
    private static final FrameLayout.LayoutParams DEFAULT_SURFACE_PARAMS = new FrameLayout.LayoutParams(1, // layout_width
            1); // layout_height
    /**
     * 表面イメージのレイアウトパラメータ設定
     */
    private static final FrameLayout.LayoutParams FORWARD_LAYOUT_PARAM = new FrameLayout.LayoutParams(FILL_PARENT, // layout_width
            FILL_PARENT); // layout_height
    /**
     * スクロールView（縦）のレイアウトパラメータ設定
     */
    private static final FrameLayout.LayoutParams VERTICAL_LAYOUT_PARAM = new FrameLayout.LayoutParams(FILL_PARENT, // layout_width
            WRAP_CONTENT); // layout_height
    /**
     * スクロールView（横）のレイアウトパラメータ設定
     */
    private static final FrameLayout.LayoutParams HORIZON_LAYOUT_PARAM = new FrameLayout.LayoutParams(WRAP_CONTENT, // layout_width
            FILL_PARENT); // layout_height

    /**
     * 表面イメージのView
     */
    ScrollSurface mSurface = null;
    /**
     * 表面イメージ
     */
    Bitmap mForwardBitmap = null;
    /**
     * 1つ前に表示していた表面イメージ
     */
    private Bitmap mLastFowardBitmap = null;
    /**
     * 縦向きのScrollView
     */
    VerticalScroll mScrollView = null;
    /**
     * 横向きのScrollView
     */
    HorizonScroll mHScrollView = null;
    /**
     * 縦向きのScrollView用配置
     */
    private LinearLayout mLinear = null;
    /**
     * 横向きのScrollView用配置
     */
    private LinearLayout mHLinear = null;
    /**
     * 裏面イメージ
     */
    ImageView mBackImage = null;
    /**
     * 裏面イメージ
     */
    private Bitmap mBackBitmap = null;
    /**
     * アニメーション用ハンドラ
     */
    private Handler mHandler = null;
    /**
     * レイアウトの状態が変化した時のリスナー
     */
    private OnScrollLayoutListener mOnScrollLayoutListener = null;
    /**
     * フリックイベントリスナー
     */
    private OnFlingListener mOnFlingListener = null;
    /**
     * TouchListener
     */
    View.OnTouchListener mOnTouchListener = null;
    /**
     * GestureListener
     */
    GestureDetector.OnGestureListener mOnGestrueListener = null;
    /**
     * ダブルタップのリスナ
     */
    GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;
    /**
     * 裏面イメージを変化させる際のアニメーションに使用するtransition
     */
    TranslateAnimation mTranslate = null;
    /**
     * サイズの変化したが際のリスナ
     */
    private ScrollSurface.OnSizeChangedListener mOnSizeChangedListener = null;
    /**
     * スクロールViewの範囲を取得するためのRect
     */
    private Rect mRect = new Rect();
    /**
     * レイアウトの状態
     */
    byte mLayoutStatus = STATE_FORWARD;
    /**
     * translationのアニメーションかかる時間
     */
    private int mAnimationTime = 0;
    /**
     * 裏面イメージの座標
     */
    private int mBackPosition = 0;
    /**
     * 最後にタッチしたアクション
     */
    int mLastAction = MotionEvent.ACTION_UP;
    /**
     * 初期化済みか
     */
    private boolean mIsInitialized = false;
    /**
     * スクロール状態かどうかを判定する際のフラグ
     */
    boolean mIsChangeScrollState = false;
    /**
     * 水平スクロールフラグ
     */
    boolean mIsHorizontal = false;
    /**
     * 前回のリクエスト時のスクロールフラグ
     */
    private boolean mLastRequestDirection = mIsHorizontal;
    /**
     * スクロールが出来る状態か
     */
    private boolean mEnableScroll = false;
    /**
     * 単一イメージモードか (単一イメージモードであるかを調べるためのフラグ)
     *     False:マルチイメージ True:単一イメージ
     */
    boolean mIsEnableSingleImgViewMode = false;

    /**
     * 単一イメージモード時にイメージを更新するタスク
     */
    private Runnable mForwardImageViewUpdateRunnable = new BackImageUpdateTask(this);


    /**
     * 表面のイメージが変化（サイズが変化）した時のリスナー
     */
    private ScrollSurface.OnSizeChangedListener mOnSurfaceSizeChangedListener = new ScrollSizeChangeListener(this);

    /**
     * タッチリスナー(ScrollView共通)
     */
    private View.OnTouchListener mOnScrollViewOnTouchListener = new ScrollTouchListener(this);

    /**
     * ジェスチャーリスナー（ScrollView共通）
     */
    GestureDetector mScrollViewGestureDetector = new GestureDetector(getContext().getApplicationContext(),
            new ScrollGestureListener(this));

    /**
     * スクロールリスナー（ScrollView共通）
     */
    private VerticalScroll.OnScrollListener mScrollViewScrollListener = new ScrollStateListener(this);

    /**
     * アニメーションリスナ（translation用）
     */
    private Animation.AnimationListener mAnimationListener = new TranslateAnimationListener(this);


    /**
     * コンストラクタ
     * @param context Context
     */
    public ScrollLayout(Context context) {
        super(context);
        // Instance field initializers run after super(context) and before this call, so the shared
        // listener objects and the gesture detector already exist when the children are wired
        // here. That is also why getContext() works inside the gesture detector's initializer.
        initialize();
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * 初期化
     */
    private void initialize() {

        // 初期化
        mScrollView = new VerticalScroll(getContext());
        // Both scroll views are built up front, but mBackImage sits in only one of their linear
        // containers at a time, and updateScrollViewLayout moves it when the direction changes.
        mHScrollView = new HorizonScroll(getContext());
        mLinear = new LinearLayout(getContext());
        mHLinear = new LinearLayout(getContext());
        mSurface = new ScrollSurface(getContext());
        mBackImage = new ImageView(getContext());

        // スクロールの設定
        mScrollView.setVerticalFadingEdgeEnabled(false);
        // Fading edges, scroll bars and focus are switched off on each scroll view through the
        // child's own methods, because this class's setFocusable override forwards to its children
        // rather than to itself.
        mScrollView.setHorizontalFadingEdgeEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFocusable(false);

        mHScrollView.setVerticalFadingEdgeEnabled(false);
        mHScrollView.setHorizontalFadingEdgeEnabled(false);
        mHScrollView.setVerticalScrollBarEnabled(false);
        mHScrollView.setHorizontalScrollBarEnabled(false);
        mHScrollView.setFocusable(false);

        // Both views start at 1x1. The surface's params are replaced by FORWARD_LAYOUT_PARAM when
        // it is added below, and updateBack later resizes the back image from a bitmap's
        // dimensions.
        mSurface.setLayoutParams(DEFAULT_SURFACE_PARAMS);
        mBackImage.setLayoutParams(DEFAULT_SURFACE_PARAMS);

        // A single listener instance handles touches on both scroll views, on the surface, and
        // (below) on this layout itself.
        mScrollView.setOnTouchListener(mOnScrollViewOnTouchListener);
        mHScrollView.setOnTouchListener(mOnScrollViewOnTouchListener);
        mSurface.setOnTouchListener(mOnScrollViewOnTouchListener);

        mSurface.setOnSizeChangedListener(mOnSurfaceSizeChangedListener);

        // super is called directly because the setOnTouchListener override only stores a client
        // listener in mOnTouchListener and never registers it.
        super.setOnTouchListener(mOnScrollViewOnTouchListener);

        // The back image starts in the vertical container, which matches the initial mIsHorizontal
        // of false. The horizontal container stays empty until the direction first changes.
        mLinear.addView(mBackImage);
        mScrollView.addView(mLinear, VERTICAL_LAYOUT_PARAM);
        mHScrollView.addView(mHLinear, HORIZON_LAYOUT_PARAM);

        // Goes through the override below, so false is applied to this view and to both scroll
        // views.
        setScrollContainer(false);

        // 子Viewを設定
        addView(mSurface, FORWARD_LAYOUT_PARAM);
        // FrameLayout draws children in the order they were added, so both scroll views draw over
        // the surface that was added first.
        addView(mScrollView, VERTICAL_LAYOUT_PARAM);
        addView(mHScrollView, HORIZON_LAYOUT_PARAM);
    }

    /**
     * 画像を解放します。
     */
    public void releaseAll() {
        // The image view lets go of its bitmap before any bitmap is recycled, so a recycled bitmap
        // is never drawn. Bitmaps handed in through updateForward or setBack are recycled here
        // too, so callers must not use them after this call.
        if (mBackImage != null) {
            mBackImage.setImageBitmap(null);
        }

        if (mBackBitmap != null) {
            mBackBitmap.recycle();
            mBackBitmap = null;
        }

        if (mForwardBitmap != null) {
            mForwardBitmap.recycle();
            mForwardBitmap = null;
        }

        if (mLastFowardBitmap != null) {
            mLastFowardBitmap.recycle();
            mLastFowardBitmap = null;
        }

        mSurface.releaseAll();

        System.gc();
    }

    /**
     * スクロールが出来るかを設定します。
     * @param isEnable 有効にする場合はtrue、無効にする場合はfalse
     */
    public void setScrollable(boolean isEnable) {

        // Acts only when the value changes. Enabling attaches the shared scroll-state listener to
        // both views and leaves single-image mode. Disabling first stops any active scroll and
        // then detaches the listener.
        if (mEnableScroll != isEnable) {
            mEnableScroll = isEnable;

            if (isEnable) {
                // スクロールが可能になった
                mScrollView.setOnScrollListener(mScrollViewScrollListener);
                mHScrollView.setOnScrollListener(mScrollViewScrollListener);

                // マルチイメージモードに変更
                setIsEnableSingleImageViewMode(false);

            } else {
                // スクロールが不可能になった
                stopScroll();
                mScrollView.setOnScrollListener(null);
                mHScrollView.setOnScrollListener(null);
            }
        }
    }

    /**
     * スクロールの方向を設定します。
     * アニメーション状態の場合は、アニメーション終了後に適用されます。
     * @param isHorizontal 垂直方向でスクロール出来る場合はfalse、水平方向でスクロール出来る場合はtrue
     */
    public void setHorizontal(boolean isHorizontal) {
        // The request is always recorded. During an animation it is applied later, when
        // changeToSingleViewMode leaves STATE_ANIMATION and calls updateScrollViewLayout.
        mLastRequestDirection = isHorizontal;

        if (mLayoutStatus != STATE_ANIMATION) {
            updateScrollViewLayout();
        }
    }

    /**
     * 単一イメージViewモードを設定します。
     * @param enable 単一イメージViewモードを使う場合はtrue、使わない場合はfalse
     */
    public void setIsEnableSingleImageViewMode(boolean enable) {

        // The flag is set before the nested setScrollable call, so the two setters cannot recurse
        // back and forth. Leaving single mode hides the back image and reapplies mBackBitmap,
        // which updateBack now places directly on the image view.
        if (mIsEnableSingleImgViewMode != enable) {
            mIsEnableSingleImgViewMode = enable;

            if (mIsEnableSingleImgViewMode) {
                // マルチから単一への変更
                setScrollable(false);
                mBackImage.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.GONE);

            } else {
                // 単一からマルチへの変更
                mSurface.setVisibility(View.VISIBLE);

                mBackImage.setVisibility(View.INVISIBLE);
                updateBack(mBackBitmap);
            }
        }
    }

    /**
     * 自身とスクロールViewをスクロールコンテナとして扱うかを設定します。
     * @param scrollContainer スクロールコンテナとして扱う場合はtrue。
     */
    @Override
    public void setScrollContainer(boolean scrollContainer) {
        // Keeps this view and both scroll views consistent as scroll containers.
        super.setScrollContainer(scrollContainer);
        mHScrollView.setScrollContainer(scrollContainer);
        mScrollView.setScrollContainer(scrollContainer);
    }

    /**
     * スクロールを停止します。
     * STATE_SCROLL でない場合は無効
     */
    public void stopScroll() {
        // Issues a zero-length smooth scroll on whichever view is active as the stop request. It
        // does nothing outside STATE_SCROLL.
        if (mLayoutStatus == STATE_SCROLL) {

            if (mIsHorizontal) {
                mHScrollView.smoothScrollBy(0, 0);

            } else {
                mScrollView.smoothScrollBy(0, 0);
            }
        }
    }

    /**
     * 裏面イメージの座標を設定します。
     * @param position 設定座標
     */
    public void setBackPosition(int position) {

        // The stored offset is also the reference that changeToScrollMode reuses and that
        // changeToSingleViewMode subtracts when it computes the reported scroll amount. The
        // vertical view jumps on y and the horizontal view jumps on x.
        mBackPosition = position;

        // 表示切替
        if (!mIsHorizontal) {
            mScrollView.scrollTo(0, mBackPosition);

        } else {
            mHScrollView.scrollTo(mBackPosition, 0);
        }
    }


    /**
     * 表面イメージを更新します。
     * レイアウトの状態遷移は行いません。
     * @param forward 表面イメージ
     */
    public void updateForward(Bitmap forward) {
        // The reference is stored even during an animation, and changeToSingleViewMode draws it
        // once the animation ends. In single-image mode the update also goes through updateBack,
        // which posts the image-view update task.
        mForwardBitmap = forward;

        if (mIsEnableSingleImgViewMode) {
            // 単一イメージビューなら、updateBack()内のForwardのUpdateを行う
           updateBack(forward);

        }

        // アニメーション状態以外の場合のみ
        if (mLayoutStatus != STATE_ANIMATION) {
            mSurface.draw(forward);
        }
    }

    /**
     * 表面イメージを更新アニメーション付きで行います。
     * この場合の更新とは、表面と裏面のイメージを変更し、
     * アニメーション状態への遷移も行います。
     * @param forward 表面イメージ
     * @param direction 表面イメージのアニメーション方向
     * @param back 裏面イメージ
     */
    public void updateForwardAnimation(Bitmap forward, byte direction, Bitmap back) {

        // In single-image mode the change is applied with no animation. Otherwise a new animation
        // starts only from STATE_FORWARD; in the other states only the forward reference is
        // updated.
        if (mIsEnableSingleImgViewMode) {
            updateForward(forward);

        } else {

            // 表面イメージの更新
            mForwardBitmap = forward;

            // 固定状態の時のみ有効
            if (mLayoutStatus == STATE_FORWARD) {

                // アニメーション開始
                mLayoutStatus = STATE_ANIMATION;

                // For bottom and right, the back image shows a private copy of back, kept in
                // mLastFowardBitmap so that releaseAll and the next call can recycle it. For top
                // and left, the new forward bitmap itself becomes the back image.
                if (direction == ANIMATION_FROM_BOTTOM || direction == ANIMATION_FROM_RIGHT) {

                    // 渡された裏面イメージの複製を裏面に設定
                    if (mLastFowardBitmap != null) {
                        mLastFowardBitmap.recycle();
                        mLastFowardBitmap = null;
                    }

                    mLastFowardBitmap = Bitmap.createBitmap(back);
                    updateBack(mLastFowardBitmap);

                } else {
                    // 表面イメージを裏面に設定
                    updateBack(mForwardBitmap);
                }

                // translationオブジェクトの設定
                if (mTranslate == null || mTranslationDirection != direction) {
                    // The animation is rebuilt only when the direction changes or mTranslate has
                    // been cleared, which onSizeChanged does. Distances use the current size: at
                    // width 720, FROM_RIGHT slides x from 0 to -720.
                    mTranslationDirection = direction;

                    switch (mTranslationDirection) {

                    case ANIMATION_FROM_RIGHT:
                        // Right and bottom slide the view from its place out by minus the width or
                        // height. Left, top and the default case slide it in from one full width
                        // or height away to 0. The default starts at +height, below the view.
                        mTranslate = new TranslateAnimation(0, -this.getWidth(), 0, 0);
                        break;

                    case ANIMATION_FROM_LEFT:
                        mTranslate = new TranslateAnimation(-this.getWidth(), 0, 0, 0);
                        break;

                    case ANIMATION_FROM_TOP:
                        mTranslate = new TranslateAnimation(0, 0, -this.getHeight(), 0);
                        break;

                    case ANIMATION_FROM_BOTTOM:
                        mTranslate = new TranslateAnimation(0, 0, 0, -this.getHeight());
                        break;

                    // ANIMATION_NON およびその他の値
                    default:
                        mTranslate = new TranslateAnimation(0, 0, this.getHeight(), 0);
                        break;
                    }

                    // The listener is attached once for each TranslateAnimation that is built.
                    mTranslate.setAnimationListener(mAnimationListener);
                }

                // The duration is set on every start, so a new setForwardAnimationTime value also
                // applies to a reused animation. The default time is 0 ms.
                mTranslate.setDuration(mAnimationTime);

                // 左・上からのアニメーション
                if (direction == ANIMATION_FROM_TOP || direction == ANIMATION_FROM_LEFT) {

                    // アニメーションの開始
                    if (mIsHorizontal) {
                        // Top and left animate whichever scroll view currently holds the back
                        // image, and the back image is made visible right after the start.
                        mHScrollView.startAnimation(mTranslate);

                    } else {
                        mScrollView.startAnimation(mTranslate);
                    }

                    mBackImage.setVisibility(View.VISIBLE);

                } else {

                    // それ以外のアニメーション
                    mBackImage.setVisibility(View.VISIBLE);

                    // The Handler is created on first use, here or in updateBack, and is shared
                    // afterwards. A ScrollDrawTask for this layout is posted instead of an
                    // animation being started directly.
                    if (mHandler == null) {
                        mHandler = new Handler();
                    }

                    mHandler.post(new ScrollDrawTask(this));
                }
            }
        }
    }

    /** translationアニメーションの方向 */
    private byte mTranslationDirection;

    /**
     * アニメーションの動作にかかる時間 (単位：ms) を設定します。
     */
    public void setForwardAnimationTime(int duration) {
        // Read only when an animation starts, so the new value takes effect from the next
        // updateForwardAnimation call.
        mAnimationTime = duration;
    }

    /**
     * 裏面のイメージを設定します。
     * 裏面イメージ
     */
    public void setBack(Bitmap back) {
        // The bitmap is always stored. While animating, the image view is left unchanged, and
        // changeToSingleViewMode reapplies mBackBitmap when the animation ends.
        mBackBitmap = back;

        // アニメーション状態時以外
        if (mLayoutStatus != STATE_ANIMATION) {
            updateBack(mBackBitmap);
        }
    }

    /**
     * スクロールを行います。
     * @param amount 縦スクロールの場合は縦方向の移動量
     * 横スクロールの場合は横方向の移動量
     */
    public void smoothScroll(int amount) {
        // Tries to enter scroll mode first. Without a back bitmap the state stays STATE_FORWARD,
        // but the scroll request still goes to the active view.
        changeToScrollMode();

        if (mIsHorizontal) {
            mHScrollView.smoothScrollBy(amount, 0);

        } else {
            mScrollView.smoothScrollBy(0, amount);
        }
    }

    /**
     * 次ページにスクロールします。
     */
    public void pageDown() {
        // The standard ScrollView and HorizontalScrollView page scroll is used on the active axis,
        // after entering scroll mode in the same way as smoothScroll.
        changeToScrollMode();

        if (mIsHorizontal) {
            mHScrollView.pageScroll(View.FOCUS_RIGHT);

        } else {
            mScrollView.pageScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * 前ページにスクロールします。
     */
    public void pageUp() {
        changeToScrollMode();

        if (mIsHorizontal) {
            mHScrollView.pageScroll(View.FOCUS_LEFT);

        } else {
            mScrollView.pageScroll(View.FOCUS_UP);
        }
    }

    /**
     * 垂直方向のスクロール有無を取得します。
     * @return 垂直方向にスクロールさせる場合はfalse、水平方向にスクロールさせる場合はtrueが返る。
     */
    public boolean isHorizontal() {
        return mIsHorizontal;
    }

    /**
     * レイアウトの状態を取得します。
     * @return レイアウトの状態
     */
    public int getLayoutStatus() {
        return mLayoutStatus;
    }

    /**
     * コンテキストメニューを開きます。
     */
    public void openContextMenu() {
        // A long click on the surface uses the context-menu listener, which
        // setOnCreateContextMenuListener registers on the surface.
        mSurface.performLongClick();
    }

    /**
     * OnScrollLayoutListenerの設定を行います。
     * @param listener OnScrollLayoutListener, 解除を行う場合はnullを入れてください。
     */
    public void setOnScrollLayoutListener(
            OnScrollLayoutListener listener) {
        mOnScrollLayoutListener = listener;
    }

    /**
     * OnFlingListenerの設定を行います。
     * @param listener OnFlingListener, 解除を行う場合はnullを入れてください。
     */
    public void setOnFlingListener(OnFlingListener listener) {
        mOnFlingListener = listener;
    }

    /**
     * OnXmdfExceptionListenerの設定を行います。
     * @param listener OnXmdfExceptionListener, 解除を行う場合はnullを入れてください。
     */
    public void setXmdfExceptionListener(OnXmdfExceptionListener listener) {
        mOnXmdfExceptionListener = listener;
    }

    /**
     * OnGestureListenerの設定を行います。
     * @param listener OnGestureListener, 解除を行う場合はnullを入れてください。
     */
    public void setOnGestureListener(final GestureDetector.OnGestureListener listener) {
        // The double-tap listener is reset each time and is taken from the same object only when
        // it also implements OnDoubleTapListener, so a listener from an earlier call is not kept.
        mOnGestrueListener = listener;
        mOnDoubleTapListener = null;
        if (mOnGestrueListener instanceof GestureDetector.OnDoubleTapListener) {
            mOnDoubleTapListener = (GestureDetector.OnDoubleTapListener) mOnGestrueListener;
        }
    }

    /**
     * OnSizeChangedListenerの設定を行います。
     * @param listener OnSizeChangedListener, 解除を行う場合はnullを入れてください。
     */
    public void setOnSizeChangedListener(ScrollSurface.OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    /**
     * フォーカスを設定します
     * @param focusable フォーカス有無
     */
    @Override
    public void setFocusable(boolean focusable) {
        // super is never called, so only the four children change focusability; this layout's own
        // flag is untouched.
        mScrollView.setFocusable(focusable);
        mHScrollView.setFocusable(focusable);
        mSurface.setFocusable(focusable);
        mBackImage.setFocusable(focusable);
    }

    /**
     * フォーカスを設定します。
     * @param focusableInTouchMode タッチモードフォーカス有無
     */
    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        mScrollView.setFocusableInTouchMode(focusableInTouchMode);
        mHScrollView.setFocusableInTouchMode(focusableInTouchMode);
        mSurface.setFocusableInTouchMode(focusableInTouchMode);
        mBackImage.setFocusableInTouchMode(focusableInTouchMode);
    }

    /**
     * KeyListenerを登録します。
     * @param l リスナー
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Keys reach the client listener only through the surface.
        mSurface.setOnKeyListener(l);
    }

    /**
     * TouchListenerを登録します。
     * @param l リスナー
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Only stored. The internal shared listener registered in initialize stays attached to
        // this view.
        mOnTouchListener = l;
    }

    /**
     * ContextMenuを登録します。
     * @param l リスナー
     */
    @Override
    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l) {
        mSurface.setOnCreateContextMenuListener(l);
    }

    /**
     * キーイベント
     * @param event KeyEvent
     * @return 処理済みならtrue
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only STATE_FORWARD dispatches keys to the children. In STATE_SCROLL a key stops
        // scrolling and returns to the fixed state. In STATE_ANIMATION the key is dropped. Both of
        // these report the event as handled.
        boolean processed = true;
        if (mLayoutStatus == STATE_FORWARD) {
            processed = super.dispatchKeyEvent(event);
        } else if (mLayoutStatus == STATE_SCROLL) {
            stopScroll();
            changeToSingleViewMode();
        }
        return processed;
    }

    /**
     * 表面のイメージの幅を取得します。
     * @return Surfaceの幅
     */
    public int getSurfaceWidth() {
        // Sizes come from the surface view, not from this layout.
        return mSurface.getWidth();
    }

    /**
     * 表面のイメージの高さを取得します。
     * @return Surfaceの高さ
     */
    public int getSurfaceHeight() {
        return mSurface.getHeight();
    }

    /**
     * スクロールViewを表面のイメージだけ、つまり固定状態にします。
     */
    final void changeToSingleViewMode() {
        // 固定状態の時は処理しない
        if (mLayoutStatus != STATE_FORWARD) {
            // Leaving STATE_SCROLL reports the offset (when a listener is set) and then
            // regenerates the front and back images through drawForward.
            if (mLayoutStatus == STATE_SCROLL) {

                int backPos = 0;
                if (mOnScrollLayoutListener != null) {
                    Rect vr = new Rect();
                    if (mIsHorizontal) {
                        mBackImage.getLocalVisibleRect(vr);
                        // The offset is computed differently on each axis. Horizontal is
                        // mBackPosition minus the visible left, for example 1440 - 720 = 720.
                        // Vertical is the visible top minus mBackPosition, for example 900 - 600 =
                        // 300.
                        backPos = mBackPosition - vr.left;
                    } else {
                        mBackImage.getLocalVisibleRect(vr);
                        backPos = vr.top - mBackPosition;
                    }
                    mOnScrollLayoutListener.onScrollEnd(backPos);
                }
                drawForward();
            } else if (mLayoutStatus == STATE_ANIMATION) { // アニメーション状態
                // Draws the forward bitmap that was stored while the animation ran.
                mSurface.draw(mForwardBitmap);
            }

            // In single-image mode the back image is the displayed view, so it stays visible.
            if(!mIsEnableSingleImgViewMode) {
                mBackImage.setVisibility(View.INVISIBLE);
            }

            mBackImage.invalidate();
            if (mLayoutStatus == STATE_ANIMATION) {
                // After an animation, any deferred direction change is applied and mBackBitmap,
                // possibly replaced during the animation, is reapplied. The state is set to
                // STATE_FORWARD only after these steps.
                updateScrollViewLayout();
                updateBack(mBackBitmap);
            }
            mLayoutStatus = STATE_FORWARD;
        }
    }

    /**
     * スクロールが必要な状態にします。
     */
    private void changeToScrollMode() {
        // スクロール中以外
        if (mLayoutStatus != STATE_SCROLL) {

            // The listener is told the current size before mBackBitmap is checked. The mode
            // switches only when a back bitmap exists; otherwise the state stays STATE_FORWARD and
            // the next attempt calls onDrawBack again.
            if (mOnScrollLayoutListener != null) {
                mOnScrollLayoutListener.onDrawBack(getWidth(), getHeight());
            }

            if (mBackBitmap != null) {
                // The active view is re-synced to the stored offset before the back image is shown
                // over the surface.
                setBackPosition(mBackPosition);
                mBackImage.setVisibility(View.VISIBLE);
                mLayoutStatus = STATE_SCROLL;
            }
        }
    }

    /**
     * スクロールViewの向きを更新します
     */
    private void updateScrollViewLayout() {
        // リクエストされたもの異なる場合は
        if (mIsHorizontal != mLastRequestDirection) {
            // This only acts when the requested direction differs. The view for the old direction
            // is stopped, then the new direction is stored so that drawForward builds images for it.
            // まず停止
            stopScroll();

            mIsHorizontal = mLastRequestDirection;

            // Runs after mIsHorizontal changes, so updateBack sizes the back image along the new
            // axis before the image is moved into the other container.
            drawForward();

            if (mIsHorizontal) {
                mLinear.removeView(mBackImage);
                mHLinear.addView(mBackImage);

            } else {
                mHLinear.removeView(mBackImage);
                mLinear.addView(mBackImage);
            }
        }
    }

    /**
     * 表面を更新します
     */
    private void drawForward() {
        // Does nothing when no listener is set. mBackBitmap is replaced by the listener's image.
        // In single-image mode it is only stored, because the back image view shows the forward
        // image there.
        if (mOnScrollLayoutListener != null) {
            mSurface.draw(mOnScrollLayoutListener.onDrawFront(getWidth(), getHeight()));
            mBackBitmap = mOnScrollLayoutListener.onCreateBack(getWidth(), getHeight());

            if(!mIsEnableSingleImgViewMode) {
                setBack(mBackBitmap);
            }
        }
    }

    /**
     * 裏面のイメージを設定します。
     */
    private void updateBack(Bitmap back) {

        // BackImageを更新する
        if (back != null) {
            // The image is sized along the scroll axis from the bitmap. For a vertical 720x3000
            // bitmap in a 1200-pixel-tall view, the image height is 3000, so the scroll range is
            // 3000 - 1200 = 1800.
            if (mIsHorizontal) {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        back.getWidth(), FILL_PARENT);
                mBackImage.setLayoutParams(layout);

            } else {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        FILL_PARENT, back.getHeight());
                mBackImage.setLayoutParams(layout);
            }

        } else {
            // Null時のスクロール状態フラグを止める
            mIsChangeScrollState = false;
        }

        // 単一イメージViewか、マルチイメージViewかによってBackImageの扱いを変える
        if (mIsEnableSingleImgViewMode) {       // 単一イメージモード時
            // In single-image mode the shared runnable is posted and the back argument is not
            // used. In multi mode the bitmap is set directly, and null leaves the previous image
            // in place.
            if (mHandler == null) {
                mHandler = new Handler();
            }

            mHandler.post(mForwardImageViewUpdateRunnable);

        } else {                                // マルチイメージモード時
            if (back != null) {
                mBackImage.setImageBitmap(back);
            }
        }

    }

    /**
     * 指定速度に対して移動可能な範囲があるかを取得します。
     * @param velocityX ｘ軸速度
     * @param velocityY Ｙ軸速度
     * @return 移動可能なら真
     */
    private boolean isMovableVelocity(float velocityX, float velocityY) {
        // GestureDetector reports fling velocity with the opposite sign to onScroll distance: a
        // finger moving right gives positive velocity and negative distance. Negating lets the
        // distance check be reused.
        return isMovableDistance(-velocityX, -velocityY);
    }

    /**
     * 指定距離に対して移動可能な範囲があるかを取得します。
     * @param distanceX 水平方向の距離
     * @param distanceY 垂直方向の距離
     * @return 移動可能なら真
     */
    private boolean isMovableDistance(float distanceX, float distanceY) {
        boolean result = false;
        // getLocalVisibleRect gives the visible part of the back image in its own coordinates.
        // Horizontally, with width 2000 and visible 500..1300, content is hidden on both sides, so
        // either sign is movable. The result is false when there is no back bitmap.
        mRect = new Rect();
        mBackImage.getLocalVisibleRect(mRect);
        if (mBackBitmap != null) {
            if (mIsHorizontal) {
                if (((mRect.left > 0) && (distanceX < 0))
                        || (((mBackImage.getWidth() - mRect.right) > 0) && (0 < distanceX))) {
                    result = true;
                }
            } else {
                if (((mRect.top > 0) && (distanceY < 0))
                        || (((mBackImage.getHeight() - mRect.bottom) > 0) && (0 < distanceY))) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This acts only when the surface size differs from the new layout size. Exceptions are
        // passed to the exception listener instead of escaping from layout.
        // The slide distances depend on the layout size, so the animation is rebuilt on next use.
        mTranslate = null;
        try {
            if ((mSurface.getWidth() != w) || (mSurface.getHeight() != h)) {
                callSizeChangeListener(w, h, oldw, oldh);
            }
        } catch (Exception e) {
            jp.co.welrirel.android.xmdf.app.XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }
    }

    final void callSizeChangeListener(int w, int h, int oldw, int oldh) {
        // The first images are drawn only on the first call, once a real size exists, and the back
        // image's visibility is set for the current mode.
        if (!mIsInitialized) {
            if (mIsEnableSingleImgViewMode) {
                mBackImage.setVisibility(View.VISIBLE);
            } else {
                mBackImage.setVisibility(View.INVISIBLE);
            }
            drawForward();
            mIsInitialized = true;
        }
        // Every call stops scrolling before the client listener hears about the new size.
        stopScroll();
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }


    /**
     * GestureListenerからの呼び出し用
     */
    final boolean isEnableTouchListener() {
        // Allows touch handling only in STATE_FORWARD.
        return (mLayoutStatus == STATE_FORWARD);
    }

    /**
     * タッチしてから画面が動いた状態で、一定以上の速度があった場合に呼び出されます。
     *
     * @param e1 The first down motion event that started the fling.（別に使用しないためスルー）
     * @param e2 The move motion event that triggered the current onFling.（別に使用しないためスルー）
     * @param velocityX x軸の速度。
     * @param velocityY y軸の速度。
     * @return 常にtrue
     */
    final boolean onScrollviewFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        int direction = -1;
        int directiony = -1;
        // Only flings where the horizontal speed is greater count. For example vx=1200 and vy=300
        // give FLING_LEFT (3), and vx=-800 and vy=100 give FLING_RIGHT (2). A vertical-leading
        // fling or vx=0 leaves -1, and nothing happens.
        if (Math.abs(velocityX) > Math.abs(velocityY) * 1) {
            if (Math.abs(velocityX) * 1000 >= Math.abs(velocityY)) {
                if (0 < velocityX) {
                    direction = FLING_LEFT;
                    directiony = FLING_LEFT;
                } else if (velocityX < 0) {
                    direction = FLING_RIGHT;
                    directiony = FLING_RIGHT;
                }
            }
        }

        if (direction != -1 && directiony != -1) {
            // movable comes from the back image's visible area, and hasNextPage is true only when
            // a back bitmap exists. The listener is told even when scrolling is disabled, and
            // mEnableScroll is passed along so it can decide.
            boolean movable = isMovableVelocity(velocityX, velocityY);
            boolean hasNextPage = mBackBitmap != null;
            if (mOnFlingListener != null) {
                mOnFlingListener.onFling(movable, hasNextPage, mEnableScroll, (byte)direction ,(byte)directiony);
            }

            // The active view is flung only in STATE_SCROLL with scrolling enabled. The velocity
            // is negated because a finger moving up gives negative velocity, while fling needs
            // positive values to move the content down.
            if (mLayoutStatus == STATE_SCROLL) {
                if (mEnableScroll) {
                    if (mIsHorizontal) {
                        mHScrollView.fling((int)-velocityX);

                    }else{
                        mScrollView.fling((int)-velocityY);

                    }
                }
            }
        }

        return true;
    }

    /**
     * スクロールViewのスクロールリスナーの処理
     * @param e1 The first down motion event that started the fling.（別に使用しないためスルー）
     * @param e2 The move motion event that triggered the current onFling.（別に使用しないためスルー）
     * @param distanceX The distance to scroll along the x-axis.
     * @param distanceY The distance to scroll along the y-axis.
     * @return true/false
     */
    final boolean onScrollViewScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // スクロールが可能な場合のみスクロールイベントを処理
        if (mEnableScroll) {
            // In the fixed state the view is re-synced to the stored offset, and scroll mode
            // starts only when the back image has room in the drag direction.
            if (mLayoutStatus == STATE_FORWARD) {
                // 背面Viewの位置に応じてレイアウトモードを切替
                setBackPosition(mBackPosition);
                if (isMovableDistance(distanceX, distanceY)) {
                    // スクロール状態に変更する。
                    changeToScrollMode();
                }
            }
            else if (mLayoutStatus == STATE_SCROLL) {
                // A set flag swallows exactly one scroll event and clears itself. Otherwise the
                // active view scrolls by the distance cast to int, so 3.7 becomes 3.
                if (mIsChangeScrollState == true) { // ScrollChangeの処理を行わない
                    mIsChangeScrollState = false;
                } else {
                    if (mIsHorizontal) {
                        // 背面Viewをスクロール
                        mHScrollView.scrollBy((int)distanceX, 0);
                    } else {
                        // 背面Viewをスクロール
                        mScrollView.scrollBy(0, (int)distanceY);
                    }
                }
            }
        }

        return true;
    }

    /**
     * タッチ状態が一定時間続いた時に呼び出されます。
     * @param motionEvent The initial on down motion event that started the longpress.
     */
    final void onScrollViewLongPress(MotionEvent motionEvent) {
        // The long click is made only in the fixed state and while this window has focus.
        if (mLayoutStatus == STATE_FORWARD) {
            if( hasWindowFocus() ){
                mSurface.performLongClick();
            }
        }
    }


    /**
     * Viewの描画
     */
    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
        // An exception while drawing a child goes to the exception listener instead of leaving the
        // draw pass, and true is returned in that case.
        boolean result = true;
        try {
            result = super.drawChild(canvas, view, drawingTime);
        } catch (Exception e) {
            jp.co.welrirel.android.xmdf.app.XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }
        return result;
    }

    /**
     * フリックイベント。<br>
     * 画面が動いている状態で、直線的に一定以上の速度があった場合に呼び出されます。
     */
    public interface OnFlingListener {
        /**
         * フリック時のイベント。<br>
         * @param isMovable スクロール可能か
         * @param hasNextBitmap 裏面イメージがあるか
         * @param isEnableScroll スクロールが設定されているか
         * @param direction 視点移動の方向
         * @param oppDirection 画面の方向
         */
        public void onFling(boolean isMovable, boolean hasNextBitmap, boolean isEnableScroll,
                            byte direction, byte oppDirection);
    }

    /**
     * スクロールレイアウトを操作するためのリスナ
     */
    public interface OnScrollLayoutListener {

        /**
         * 固定状態の画面イメージを生成する際に呼び出されます。
         * @param width 生成するイメージのサイズ(幅)
         * @param height 生成するイメージのサイズ(高さ)
         * @return 生成したイメージ
         */
        public Bitmap onDrawFront(int width, int height);

        /**
         * スクロール状態に変更する前に呼び出されます。
         * @param width 生成するイメージのサイズ(幅)
         * @param height 生成するイメージのサイズ(高さ)
         */
        public void onDrawBack(int width, int height);

        /**
         * スクロールイメージを生成します。
         * @param width 生成するイメージのサイズ(幅)
         * @param height 生成するイメージのサイズ(高さ)
         * @return 生成したイメージ
         */
        public Bitmap onCreateBack(int width, int height);

        /**
         * スクロール状態が終了した場合に呼び出されます。
         * スクロール量の取得等の処理を行ってください。
         * @param pos 開始地点からの位置
         */
        public void onScrollEnd(int pos);
    }
}
