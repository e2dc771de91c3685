/*
 * Draws book pages into bitmaps for a ScrollLayout, and acts as its listener. Callers use the
 * drawing methods (characters, pixel images, lines, filled rectangles, block copies) on either the
 * forward canvas or the scroll canvas. completed() then hands the forward bitmap to the layout,
 * either directly or with an animation against a saved copy of the previous screen. Character
 * drawing caches typeface, size, baseline and rotation offsets in fields, and recomputes them only
 * when the size or font state changes. updateScroll records the overscroll amounts and posts a
 * Handler task that builds the enlarged scroll bitmap. The resize methods cancel those tasks
 * before reallocating the forward bitmap.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.ImageUpdateListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout.OnScrollLayoutListener;

/**
 * Also acts as the ScrollLayout listener, supplying the front and back bitmaps and forwarding the
 * scroll end position to the BookView.
 */
public class XmdfDraw implements ImageUpdateListener, OnScrollLayoutListener {

	/**
	 * Printable ASCII range, excluding space, that isHalfChar treats as half-width.
	 */
	private static final char ASCII_START_CODE = '!';
	private static final char ASCII_END_CODE = '~';

	/**
	 * Unicode half-width katakana block, inclusive on both ends.
	 */
	private static final char HALF_KANA_START_CODE = (char)0xff61;
	private static final char HALF_KANA_END_CODE = (char)0xff9f;

	/**
	 * Box-drawing range checked inclusively by isBoxDrawingCode.
	 */
	private static final char BOX_DRAWING_START_CODE = (char)0x2500;
	private static final char BOX_DRAWING_END_CODE = (char)0x254b;

	/**
	 * Reference glyphs measured once per font size to get the x shifts used when half-width or box
	 * characters are rotated 90 degrees.
	 */
	private static final char ROTATE_BASE_HALF_CAHR = 'M';
	private static final char ROTATE_BASE_BOX_CAHR = (char)0x253c;//'┼';

	/**
	 * Brackets and lines that getShiftXY pushes toward one edge, instead of centering them, when
	 * drawing at 90 degrees.
	 */
	private static final char LEFT_CORNER_BRACKET_CODE = (char)0x300c;//'「';
	private static final char RIGHT_CORNER_BRACKET_CODE = (char)0x300d;//'」';
	private static final char LEFT_WHITE_CORNER_BRACKET_CODE = (char)0x300e;//'『';
	private static final char RIGHT_WHITE_CORNER_BRACKET_CODE = (char)0x300f;//'』';
	private static final char OVER_LINE_CODE = (char)0xffe3;//'￣';
	private static final char UNDER_LINE_CODE = (char)0xff3f;//'＿';
	/**
	 * Counted as a half-width character alongside the ASCII and kana ranges.
	 */
	private static final char HALF_YEN_CODE = (char)0xa5;

	private static final int BV_VFC_SHIFT = 16;
	/**
	 * Each of these has bit 0x10 set and must equal the whole iBpat value to select a shift in
	 * getShiftXY. Any other enclosed value gets a zero shift.
	 */
	private static final int BV_VFC_SHIFT1 = 16;
	private static final int BV_VFC_SHIFT2 = 48;
	private static final int BV_VFC_SHIFT3 = 80;
	private static final int BV_VFC_SHIFT4_R180 = 148;

	// Context
	private Context mContext = null;
	// BookView
	BookView mBookView = null;
	// メインの表示に使用するScrollLayout
	ScrollLayout mScrollLayout = null;
	// 前面描画に使用するCanvas
	private Canvas mForwardCanvas = null;
	// 前面描画に使用するBitmap
	private Bitmap mForwardBitmap = null;
	// ScrollにDrawに使用するCanvas
	Canvas mScrollCanvas = null;
	// ScrollにDrawに使用するBitmap
	Bitmap mScrollBitmap = null;

	/**
	 * Scratch bitmap: either points at the forward or scroll bitmap for getBgColor, or holds a
	 * per-call image that is recycled right after drawing.
	 */
	private Bitmap mDrawImageBitmap = null;
	private ShortBuffer shortBuffer = null;
	private IntBuffer intBuffer = null;

	// Painter
	private Paint mPaintChar = new Paint();
	/**
	 * Square of the current font size; its centre is the rotation pivot for non-italic characters.
	 */
	private Rect mRectChar = new Rect();
	// フォント情報取得するもの
	private XmdfFontInfo mXmdfFontInfo = XmdfFontInfo.getInstace();
	// 前回使用したフォント
	private String mPrevFontName = "";
	// 前回使用したフォントサイズ
	private int mPrevFontSize = -1;
	// プロポーショナルフォントかどうか
	private Boolean mIsProportional = true;
	// ベースライン
	private float mBaseLine = 0f;
	// ベースライン(整数)
	private int mIntBaseLine = 0;
	/**
	 * x offsets for 90-degree rotation, precomputed in settingCurrentFontSize from the reference
	 * glyphs.
	 */
	private int mRotateShiftHalfCodeBase = 0;
	private int mRotateShiftBoxCodeBase = 0;
	/**
	 * Last bold state applied. For non-proportional fonts bold is emulated by a second draw one
	 * pixel to the right.
	 */
	private boolean mBoldFlag;
	/**
	 * Last colour set on mPaintChar, so setColor runs only when the colour changes.
	 */
	private int mColorChar = 0;
	private int mReviseFontSize = 0;
	private Typeface mTypeface = null;
	/**
	 * Scratch rectangles overwritten by every getShiftXY and settingCurrentFontSize call.
	 */
	private Rect mTextBounds = new Rect();
	private Rect mFontRect = new Rect();
	/**
	 * One-character buffer. drawCharXY2 fills it before getShiftXY and the isXxx checks read it.
	 */
	private char[] mChar = new char[1];

	/**
	 * Shared by the background, line and rectangle drawing. drawLineXY2 replaces it with a fresh
	 * Paint each call.
	 */
	private Paint mPaintOther = new Paint();

	private Rect mRect = new Rect();
	/**
	 * Overscroll in the next and previous directions, kept so the no-argument updateScroll can
	 * retry.
	 */
	int mNextDots;
	int mPrevDots;
	/**
	 * Size of the scroll bitmap to build: the layout size plus both overscrolls along the scroll
	 * axis.
	 */
	int mScrollHeight;
	int mScrollWidth;
	/**
	 * Copy buffer for BitBlt2, allocated once at the layout's width times height and never
	 * resized.
	 */
	private int[] mBltColor = null;

	Handler mHandler = null;
	// スクロール用ビットマップを生成する処理
	private final Runnable mCreateScrollRunnable = new ScrollBitmapSetupTask(this);
    /**
     * スクロールビットマップ描画を行う.<br>
     */
    final Runnable mDrawScrollRunnable = new ScrollDrawTask(this);
    // 画面アニメーション
	private byte mAnimation = 4;

	OnXmdfExceptionListener mXmdfExceptionListener = null;

	boolean mIsHorizontal = false;

	int mDrawCounter = 0;

	int mCurrentDots = 0;

	/**
	 * Recycled and cleared in releaseBitmap.
	 */
	Bitmap mRecycleBitMap = null;

	/**
	 * Set when there is overscroll but the layout has no size yet, so the no-argument updateScroll
	 * can build the scroll bitmap later.
	 */
	private boolean mRequestUpdateScroll = false;

	/**
	 * Copy of the previous forward bitmap, taken by setAnimation for modes 0 and 3 and recycled
	 * after the animation starts.
	 */
	private Bitmap mLastForwardBitmap = null;
	
	/**
	 * Binding direction, passed to ScrollLayout.setHorizontal on each updateScroll.
	 */
	private boolean mbookBind = false;

	public XmdfDraw(Context context, BookView bookView,
					ScrollLayout scrLayout,
					Handler handler,OnXmdfExceptionListener exception) {
		// Stores the collaborators, registers a user font found on external storage and any cached
		// font, then initialises XmdfLayout.
		this.mContext = context;
		this.mBookView = bookView;
		this.mScrollLayout = scrLayout;
		this.mHandler = handler;
		this.mXmdfExceptionListener = exception;
		// Registers this object so the layout calls onCreateBack, onDrawFront and onScrollEnd.
		mScrollLayout.setOnScrollLayoutListener(this);

		// ユーザーフォントを登録する
		mXmdfFontInfo.addFontFileSetList("UserFont", this.getFontPath() );
		// キャッシュ済みのフォントがあれば登録する
		Typeface tpFace = FontCache.get(mContext);
		// The cached typeface is registered only when FontCache returns one.
		if (tpFace != null) {
			mXmdfFontInfo.addFontFileSetList("SHMFont", tpFace);
		}

		XmdfLayout.init();
	}

    /**
     * 文字を描画する.<br>
     * @param iXs		指定x座標.
     * @param iYs		指定y座標.
     * @param iSl		基準サイズ.
     * @param iSg		拡大倍率.
     * @param iSlgLeft		隣接矩形left.
     * @param iSlgTop		隣接矩形top.
     * @param iSlgRight		隣接矩形right.
     * @param iSlgBottom	隣接矩形bottom.
     * @param iCode		外字コード.
     * @param iTcolor	文字色.
     * @param iBcolor	背景色.
     * @param iRotate	回転角度.
     * @param iBpat		タイプ.
     * @param iB		ボールド.
     * @param iFgbg		背景を描画しない場合true.
     */
    public void drawCharXY2(
			int iXs,
			int iYs,
			int iSl,
			int iSg,
			int iSlgLeft,
			int iSlgTop,
			int iSlgRight,
			int iSlgBottom,
			char iCode,
			int iTcolor,
			int iBcolor,
			int iRotate,
			int iBpat,
			boolean iB,
			boolean iFgbg,
			boolean iItalic,
			boolean iFgExist,
			String iFontName,
			Canvas forwardCanvas) {
		// 背景描画
		if(!iFgbg){
			// The background is painted first, in its own save/restore, so its clip and rotation
			// do not affect the glyph.
			drawBGColorCharXY2(iSl, iSg, iXs, iYs, iBcolor, iRotate,
					iSlgLeft, iSlgTop, iSlgRight,
					iSlgBottom, forwardCanvas);
		}

		// 描画する文字を代入する
		forwardCanvas.save();
		// Later steps read this buffer: the shift calculation, bounds measurement and drawing.
		mChar[0] = iCode;
		// 描画サイズを指定
		if (mPrevFontSize != iSg || iFontName == null || mXmdfFontInfo.isFontChanged()) {
			// Font settings are rebuilt on a size change, a null font name, or a change reported
			// by the font info. A different name at the same size relies on that report.
			settingCurrentFontSize(iFontName, iSg);
		}
		// ボールドチェック
		if (mBoldFlag != iB) {
			// Fake bold is set on the Paint only for proportional fonts. Monospaced bold is done
			// by the double draw below.
			if (mIsProportional) {
				mPaintChar.setFakeBoldText(iB);
			}
			// The cached flag is updated even when the Paint is unchanged, because the monospaced
			// path reads it.
			this.mBoldFlag = iB;
		}
		// 色をチェック
		if (mColorChar != iTcolor) {
			// Caching the colour avoids a setColor call on every character.
			mPaintChar.setColor(iTcolor);
			this.mColorChar = iTcolor;
		}

		// 外字は自キャンバスに、描画する場合クリッピングする
		// 外字の表示サイズ、Fontサイズが異な場合、クリッピングする
		if (this.IsNecessaryCharClipping(iSlgRight - iSlgLeft, iSlgBottom - iSlgTop, iSl, iSg, iRotate, iFgExist)) {
			// The clip is applied after save(), so restore() at the end removes it.
			this.ExecuteClipping(forwardCanvas, iSlgLeft, iSlgTop, iSlgRight, iSlgBottom);
		}

		// 囲み文字の場合は隣接矩形の左端から描画する
		if ((iBpat & 0x10) != 0) {
			// Bit 0x10 marks an enclosed character, which starts at the left edge of the adjacent
			// rectangle.
			iXs = iSlgLeft;
		}

		// Only enclosed characters or 90-degree rotation get an extra shift; other angles draw at
		// the given position.
		if (((iBpat & 0x10) != 0) || iRotate == 90) {
			int[] xy = getShiftXY(iSl, iSg, iSlgLeft, iSlgRight, iRotate,
					iBpat, iItalic);
			iXs += xy[0];
			iYs += xy[1];
		}
		// イタリックであれば
		if (iItalic) {
			// 反転
			Matrix mx = new Matrix();
			// Italic replaces the whole canvas matrix: rotate, mirror horizontally, then move to
			// (iXs, iYs). The mirroring is why italic centring in getShiftXY swaps its arguments.
			mx.postRotate(iRotate);
			mx.postScale(-1,1);
			mx.postTranslate(iXs, iYs );
			forwardCanvas.setMatrix(mx);
		} else {
			// Otherwise the canvas is translated, then rotated about the centre of the font-size
			// square, so the glyph turns in place.
			forwardCanvas.translate(iXs, iYs);
			if(0 != iRotate) {
				forwardCanvas.rotate(iRotate, mRectChar.exactCenterX(), mRectChar.exactCenterY() );
			}
		}

		// Monospaced glyphs are drawn at an explicit position (0, baseline). Bold draws again at x
		// = 1.
		if (!mIsProportional) {
			float[] pos = {0, mBaseLine};
			forwardCanvas.drawPosText(mChar, 0, 1, pos, mPaintChar);
			if (mBoldFlag) {
				pos[0]++;
				forwardCanvas.drawPosText(mChar, 0, 1, pos, mPaintChar);
			}
		} else {
			// The baseline was made positive in settingCurrentFontSize, so y = mBaseLine places
			// the glyph top near the origin.
			forwardCanvas.drawText(mChar, 0, 1, 0, mBaseLine, mPaintChar);
		}
		// Undoes the clip, translation, rotation or italic matrix applied since save().
		forwardCanvas.restore();
    }

    /**
     * 囲み文字時、文字の移動ポジションを変更する.
     * @param fontSizeSl フォントサイズ
	 * @param fontSizeSlpG フォントサイズ(拡大率付き)
	 * @param clipLeft クリッピング領域(開始)
	 * @param clipRight クリッピング領域(終了)
     * @param iRotate 回転角度
     * @param location 移動ポジション
     * @param isItalic 斜体Flag
     * @return x,yの移動量
     */
    private int[] getShiftXY(int fontSizeSl, int fontSizeSlpG,
                             int clipLeft, int clipRight,
                             int iRotate, int location,
                             boolean isItalic) {
    	 // Returns {dx, dy}. It is {0, 0} unless the character is enclosed or rotated 90 degrees.
    	 int[] xy = new int[2];
         int _iXs=0,_iYs=0;
         // Enclosed case: glyph bounds are turned into gaps inside a box fontSizeSlpG tall and
         // clipRight-clipLeft wide.
         if ((location & 0x10) != 0) {
             mPaintChar.getTextBounds(mChar, 0,1, mTextBounds);
             mFontRect.set(0, fontSizeSlpG, clipRight - clipLeft, 0);
             // Turns the glyph top and bottom into distances from the box bottom. Example: height
             // 24, baseline 20, glyph top -18 and bottom 2 give top 22 and bottom 2. That leaves a
             // gap of 24-22=2 above and 2 below.
             mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.top);
             mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.bottom);
             switch (location) {
             case BV_VFC_SHIFT1:
                         // Example: box width 24, glyph left 4, right 20 gives a right gap of 4;
                         // dx = 4-((4+4)>>2) = 2. With gaps of 6 above and 2 below, dy = -(6-4) =
                         // -2, which lifts the glyph to centre it vertically.
                         _iXs = ( (mFontRect.right - mTextBounds.right ) - ( ( (mFontRect.right - mTextBounds.right ) + mTextBounds.left ) >> (2) ) ) + _iXs;
                         _iYs = _iYs - ( (mFontRect.top - mTextBounds.top ) - ( (mFontRect.top - mTextBounds.top ) + mTextBounds.bottom) / 2 );
                         break;
             case BV_VFC_SHIFT2:
          		// Same form as SHIFT1 but dividing by 8, which moves the glyph toward the upper
          		// right of the box.
          		_iXs = ( (mFontRect.right - mTextBounds.right ) - ( ( (mFontRect.right - mTextBounds.right ) + mTextBounds.left ) >> (3) ) ) + _iXs;
          		_iYs = _iYs - ( (mFontRect.top - mTextBounds.top ) - ( ( (mFontRect.top - mTextBounds.top ) + mTextBounds.bottom) >> (3) ) );
                 break;
             case BV_VFC_SHIFT3:
          		// dy is the bottom gap minus an eighth of the total gap, which moves the glyph
          		// downward.
          		_iXs = ( (mFontRect.right - mTextBounds.right ) - ( ( (mFontRect.right - mTextBounds.right ) + mTextBounds.left ) >> (3) ) ) + _iXs;
          		_iYs = ( mTextBounds.bottom - ( ( ( mFontRect.top - mTextBounds.top ) + mTextBounds.bottom ) >> (3) ) ) + _iYs;
                 break;
             case BV_VFC_SHIFT4_R180:
          		// Negates the SHIFT3 offsets for a glyph drawn upside down.
          		_iXs = -1 * (( (mFontRect.right - mTextBounds.right ) - ( ( (mFontRect.right - mTextBounds.right ) + mTextBounds.left ) >> (3) ) ) + _iXs );
          		_iYs = -1 * ( mTextBounds.bottom - ( ( ( mFontRect.top - mTextBounds.top ) + mTextBounds.bottom ) >> (3) ) ) - _iYs;
                 break;
             }
         }else {
             // Without the enclosed bit, only a 90-degree rotation shifts, and only along x.
             if(iRotate == 90) {
            	// Half-width and box characters reuse the offsets precomputed for the whole font
            	// size.
            	if(isHalfChar(mChar,1)) {
            		_iXs = mRotateShiftHalfCodeBase + _iXs;
            	}else if(isBoxDrawingCode(mChar,1)) {
            		_iXs = mRotateShiftBoxCodeBase + _iXs;
            	}else {
            		mPaintChar.getTextBounds(mChar, 0, 1, mTextBounds);
            		// Here the box height is the clip width and the box width is fontSizeSl,
            		// because the glyph is turned sideways.
            		mFontRect.set(0, clipRight - clipLeft, fontSizeSl, 0);
            		mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.top);
    	            mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.bottom);
                	// Opening brackets and the overline move by the top gap minus an eighth of
                	// both gaps.
                	if(isAlignRightCode(mChar,1)) {
	      		    		_iXs = ( ( mFontRect.top - mTextBounds.top ) - ( ( (mFontRect.top - mTextBounds.top ) + mTextBounds.bottom) >> (3) ) ) + _iXs;
 	                 }else if(isAlignLeftCode(mChar,1)) {
	           			// Closing brackets and the underscore move the opposite way by the bottom
	           			// gap minus an eighth.
	           			_iXs = -1 * ( mTextBounds.bottom - ( ( ( mFontRect.top - mTextBounds.top ) + mTextBounds.bottom ) >> (3) ) ) + _iXs;
                	 }else {
                		 // Other glyphs are centred between the two gaps. Swapping the arguments
                		 // for italic flips the sign, matching the mirrored matrix.
                		 if(isItalic) {
                 			_iXs = getCenteringDots((mFontRect.top - mTextBounds.top ), mTextBounds.bottom ) + _iXs;
                		 }else {
                			_iXs = getCenteringDots(mTextBounds.bottom, (mFontRect.top - mTextBounds.top )) + _iXs;                			 
                		 }
                	 }
            	}
             }
         }
 		xy[0] = _iXs;
		xy[1] = _iYs;
         
 		return xy;
    }

	/**
     * 初めて表示する文字の表示設定.
     * @param fontname フォント名
     * @param fontSize フォントサイズ
     */
    private void settingCurrentFontSize(String fontname, int fontSize) {
	    // フォントの種類と文字サイズより文字幅を取得する FontLock
    	mXmdfFontInfo.fontLockStart(fontname, fontSize);
	    // All font queries run between fontLockStart and fontLockEnd.
	    mTypeface = mXmdfFontInfo.getTypeface(fontname);
	    mReviseFontSize = mXmdfFontInfo.getReviseSize(fontname, fontSize);
	    mIsProportional = mXmdfFontInfo.isProportionalFont(fontname);
	    mBaseLine = mXmdfFontInfo.getBaseLine(fontname, fontSize);
	    // The baseline is stored as a positive distance whatever sign the font info returns.
	    mBaseLine = (mBaseLine < 0)? -mBaseLine : mBaseLine;
    	mXmdfFontInfo.fontLockEnd();

    	// Paintの設定
	    mPaintChar.setTypeface(mTypeface);
	    // The Paint uses the revised size from the font info, while geometry below uses the
	    // requested fontSize.
	    mPaintChar.setTextSize(mReviseFontSize);
	    mPaintChar.setAntiAlias(true);
	    mIntBaseLine = Math.round(mBaseLine);

	    // 回転Matirx計算用
	    char[] baseChar = new char[1];
	    // 'M' and the box cross are measured once here, instead of for each half-width or box
	    // character drawn at 90 degrees.
	    baseChar[0] = ROTATE_BASE_HALF_CAHR;
	    mPaintChar.getTextBounds(baseChar, 0, 1, mTextBounds);
	    // Same gap conversion as getShiftXY, but with fontSize as the box height.
	    mTextBounds.top = Math.abs(fontSize - mIntBaseLine - mTextBounds.top);
	    mTextBounds.bottom = Math.abs(fontSize - mIntBaseLine - mTextBounds.bottom);
	    mRotateShiftHalfCodeBase = getCenteringDots(mTextBounds.bottom, ( fontSize - mTextBounds.top ) );
	    baseChar[0] = ROTATE_BASE_BOX_CAHR;
	    mPaintChar.getTextBounds(baseChar, 0, 1, mTextBounds);
	    mTextBounds.top = Math.abs(fontSize - mIntBaseLine - mTextBounds.top);
	    mTextBounds.bottom = Math.abs(fontSize - mIntBaseLine - mTextBounds.bottom);
	    mRotateShiftBoxCodeBase = getCenteringDots(mTextBounds.bottom, ( fontSize - mTextBounds.top ) );
	    // Rotation pivot square used by drawCharXY2.
	    mRectChar.set(0, 0, fontSize, fontSize );
	    mPrevFontName = fontname;
	    // Caching the size lets drawCharXY2 skip this method until the size changes.
	    mPrevFontSize = fontSize;
	    mXmdfFontInfo.setmPrevFontName(fontname);
    }

    /**
     * BoxDrawing文字かどうかを判定する.
     * @param code 文字
     * @param length 文字数
     * @return 一致：true.
     */
    private boolean isBoxDrawingCode(char[] code, int length) {
	    // True only for a single character inside the inclusive box-drawing range.
	    if(length == 1 && code[0] >= BOX_DRAWING_START_CODE && code[0] <= BOX_DRAWING_END_CODE ) {
	    	return true;
	    }else {
	    	return false;
	    }
    }

    private boolean isAlignLeftCode(char[] code, int length) {
	    // Closing corner brackets and the full-width low line.
	    if(length == 1 && ( code[0] == RIGHT_CORNER_BRACKET_CODE
	    					|| code[0] == RIGHT_WHITE_CORNER_BRACKET_CODE
	    					|| code[0] == UNDER_LINE_CODE ) ) {
	    	return true;
	    }else {
	    	return false;
	    }
    }

    private boolean isAlignRightCode(char[] code, int length) {
	    // Opening corner brackets and the full-width overline.
	    if(length == 1 && (code[0] == LEFT_CORNER_BRACKET_CODE
	    					|| code[0] == LEFT_WHITE_CORNER_BRACKET_CODE
	    					|| code[0] == OVER_LINE_CODE ) ) {
	    	return true;
	    }else {
	    	return false;
	    }
    }

    private boolean isHalfChar(char[] code, int length) {
	    // '!' to '~', the yen sign, or half-width kana. Space is not included.
	    if(length == 1
	    		&& (
	    			(ASCII_START_CODE <= code[0] && code[0] <= ASCII_END_CODE)
	    			|| HALF_YEN_CODE == code[0]
	    			|| (HALF_KANA_START_CODE <= code[0] && code[0] <= HALF_KANA_END_CODE)
    				) ) {
	    	return true;
	    }else {
	    	return false;
	    }
    }

	/**
	 * Returns the shift that evens out two gaps; it is 0 when they differ by at most one. Example:
	 * dest 10, base 4 gives (14)/2=7, dots -(10-7) = -3. dest 4, base 10 gives 10-7 = 3.
	 */
	private int getCenteringDots(int dest, int base) {
        int dots = 0;
        if(dest == base) {
        	return 0;
        }
        if(( dest + 1) == base || (dest == base + 1) ) {
        	return 0;
        }
        if(dest > base) {
            dots = (dest - ( ( dest + base ) / 2 ) )* (-1);
        }
        else {
        	dots = base - ( ( dest + base ) / 2 );
        }

        return dots;
    }

	/**
	 * 背景の着色文字描画のため背景の色を取得する.
	 * @param iXs	x座標.
	 * @param iYs	y座標.
	 * @param iSg	描画サイズ.
	 * @param iSlpg	描画サイズｘ拡大率.
	 * @param colors 色
	 * @param forwardCanvas キャンバス.
	 */
	public void getBgColor(int iXs, int iYs, int iSg, int iSlpg, int[] colors, Canvas forwardCanvas){
		// カラーを取得するBitmapを指定
		if(forwardCanvas == mForwardCanvas) {
			// The bitmap is chosen by canvas identity; any canvas other than the forward one reads
			// the scroll bitmap.
			mDrawImageBitmap = mForwardBitmap;
		}else {
			mDrawImageBitmap = mScrollBitmap;
		}
		// Reads an iSlpg-wide, iSg-tall block with stride iSlpg. colors must hold iSlpg*iSg
		// entries, and the block must lie inside the bitmap or getPixels throws.
		mDrawImageBitmap.getPixels(colors, 0, iSlpg, iXs, iYs, iSlpg, iSg);
	}

	/**
	 * 画像の転送を行う.
	 * @param iFgArea 前景色配列.
	 * @param iFgCpl 画像幅(拡大率付き).
	 * @param iFgBpl 画像高さ(拡大率付き).
	 * @param iXs x座標.
	 * @param iYs y座標.
	 * @param iRcX 転送元x座標.
	 * @param iRcY 転送元y座標.
	 * @param iImSlpI 転送幅.
	 * @param iImSgI 転送高さ.
	 * @param iScale 拡大率.
	 * @param forwardCanvas キャンバス.
	 */
    public void drawImageXY2(
    		int[] iFgArea,
    		int iFgCpl,
    		int iFgBpl,
    		int iXs,
    		int iYs,
    		int iRcX,
    		int iRcY,
    		int iImSlpI,
    		int iImSgI,
    		int iScale,
    		Canvas forwardCanvas){
        // The pixel array is at unscaled size. Example: iFgCpl 100 and iScale 2 give a
        // 50-pixel-wide bitmap.
        mDrawImageBitmap = Bitmap.createBitmap(iFgArea, iFgCpl/iScale, iFgBpl/iScale, Bitmap.Config.ARGB_8888);
        // 転送元は拡大率で割った位置から幅、高さ分を取る
        Rect start =
        	new Rect(	(iRcX/iScale),(iRcY/iScale),
        			((iRcX+iImSlpI)/iScale), ((iRcY+iImSgI)/iScale));

        // Example: iRcX 10, iImSlpI 20, scale 2. Source x runs 5..15 and destination x runs
        // iXs+10..iXs+30, so 10 source pixels stretch to 20.
        Rect dest =
    		new Rect(	(iXs+iRcX), (iYs+iRcY),
    			(iXs+iRcX+iImSlpI), (iYs+iRcY+iImSgI));
        forwardCanvas.drawBitmap(mDrawImageBitmap, start, dest, null);
        // The temporary bitmap is recycled after every call, so none survives between calls.
        if (mDrawImageBitmap != null) {
        	mDrawImageBitmap.recycle();
        	mDrawImageBitmap = null;
        }
    }

    /**
     * ピクセル配列から生成したイメージを描画する.
     * @param iFgArea 前景色配列.
     * @param iCplamt 幅.
     * @param ibplamt 高さ.
     * @param iXs x座標.
     * @param iYs y座標.
     * @param iDxa X軸ドット幅.
     * @param iSl 基準サイズ.
     * @param iSg 拡大倍率.
     * @param iSlg 隣接矩形幅.
     * @param forwardCanvas キャンバス.
     */
    public void drawGCharXY2(
    		int[] iFgArea,
    		int iCplamt,
    		int ibplamt,
    		int iXs,
    		int iYs,
    		int iDxa,
    		int iSl,
    		int iSg,
    		int iSlg,
    		Canvas forwardCanvas){
    	// Builds a bitmap of iCplamt by ibplamt from the pixel array and draws it unscaled at
    	// (iXs, iYs).
    	mDrawImageBitmap
    		= Bitmap.createBitmap(iFgArea, iCplamt, ibplamt, Bitmap.Config.ARGB_8888);
    	internalDraw(forwardCanvas, iXs, iYs);
    }

    /**
     * Draws the scratch bitmap, then recycles and clears it.
     */
    private void internalDraw(Canvas forwardCanvas, int iXs, int iYs) {
        forwardCanvas.drawBitmap(mDrawImageBitmap, iXs, iYs, null);
        if (mDrawImageBitmap != null) {
        	mDrawImageBitmap.recycle();
        	mDrawImageBitmap = null;
        }
    }

	/**
     * 文字の背景色を描画する.
     * @param Sl 基準サイズ
     * @param Sg 拡大率
     * @param Xs x座標
     * @param Ys y座標
     */
    private void drawBGColorCharXY2(int Sl, int Sg, int Xs, int Ys, int bcolor,
                                int iRotate,
			                	int left, int top, int right, int bottom, Canvas forwardCanvas
    					){
    	// save() keeps this method's clip, translation and rotation from leaking into the glyph
    	// draw.
    	forwardCanvas.save();
   		this.ExecuteClipping(forwardCanvas, left, top, right, bottom);
		forwardCanvas.translate(Xs, Ys);

		// 大きい方のサイズで正方形を設定
		if(Sl > Sg) {
			mRect.set(0, 0, Sl, Sl);
		} else {
			mRect.set(0, 0, Sg, Sg);
		}
		// 回転の為に本来の位置を計算
		forwardCanvas.rotate(iRotate, mRect.exactCenterX(), mRect.exactCenterY());
		mPaintOther.setStrokeCap(Paint.Cap.ROUND);
		mPaintOther.setColor(bcolor);
		forwardCanvas.drawRect(mRect, mPaintOther);
		forwardCanvas.restore();
    }

    /**
     * 指定されたクリッピングを実行する.
     * 描画実行時の引数の （0,0）-(0,0)の場合、クリッピングしてはいけないのでチェックする.
     * @param left 左上の x座標
     * @param top 左上の y座標
     * @param right 右下の x座標
     * @param bottom 右下の y座標
     */
	private void ExecuteClipping(Canvas forwardCanvas, int left, int top, int right, int bottom) {
		// クリッピング
        if(right != 0 || bottom != 0){
    		// Skipped only when right and bottom are both 0. INTERSECT narrows whatever clip is
    		// already active.
    		forwardCanvas.clipRect(
    				left,
    				top,
    				right,
    				bottom,
    				Region.Op.INTERSECT);
		}
	}

	/**
	 * 外字を描画するときに表示サイズより、外字データ上のサイズと比較しクリッピングを実施する必要があるかをチェックする.
	 * @param right 隣接矩形の幅
	 * @param bottom 隣接矩形の高さ
	 * @param iSl 基準サイズ
	 * @param iSg 拡大倍率
	 * @param iRotate 回転角度
	 * @param forceClip 強制的にクリッピングする場合true
	 * @return クリッピングが必要な場合true
	 */
    private boolean IsNecessaryCharClipping(int right, int bottom, int iSl, int iSg, int iRotate, boolean forceClip) {
    	// A forced clip always wins. At 0 or 180 degrees the rect is compared as iSl wide by iSg
    	// tall; at other angles the comparison is swapped. Example: at 90 degrees, a rect 32 wide
    	// and 24 tall with iSl 24, iSg 32 needs no clip.
    	boolean bRet = false;
    	if(forceClip) {
    		bRet = true;
    	}
    	else if(iRotate == 0 || iRotate == 180) {
    		if(right != iSl || bottom != iSg) {
    			bRet = true;
    		}
    	}
    	else {
    		if(right != iSg || bottom != iSl) {
    			bRet = true;
    		}
    	}
    	return bRet;
    }
	/**
	 * 矩形の転送を行う.
	 * @param iRcxDstArea コピー先X座標.
	 * @param iRcYDstArea コピー先Y座標.
	 * @param iRcxSrcAreaWidth コピー幅.
	 * @param iRcySrcAreaHeight コピー高さ.
	 * @param iRcxSrcArea コピー元X座標.
	 * @param iRcySrcAreaTop コピー元Y座標.
	 * @param forwardCanvas キャンバス.
	 */
	public void BitBlt2(
			int iRcxDstArea,
			int iRcYDstArea,
			int iRcxSrcAreaWidth,
			int iRcySrcAreaHeight,
			int iRcxSrcArea,
			int iRcySrcAreaTop,
			Canvas forwardCanvas
			){
		// Copies a block within one bitmap through mBltColor. All pixels are read before any are
		// written, so overlapping areas copy correctly.
		int _top = iRcySrcAreaTop;
		int _left = iRcxSrcArea;
		int _width = iRcxSrcAreaWidth;
		// Allocated lazily at the layout's current size, once.
		if(mBltColor == null){
			mBltColor = new int[mScrollLayout.getWidth() * mScrollLayout.getHeight()];
		}
		int _x = iRcxDstArea;
		int _y = iRcYDstArea;
		int _height = iRcySrcAreaHeight;
		// A negative destination y trims the height and reads from below the top. Example: y -10,
		// height 100, source top 0 gives height 90, read from y 10, written at y 0.
		if (iRcYDstArea < 0) {
			_height =  _height + iRcYDstArea;
			_top = Math.abs(iRcYDstArea);
			_y = iRcySrcAreaTop;
		}else {
			_y = iRcYDstArea;
		}
		if (iRcxDstArea < 0) {
			_width =  _width + iRcxDstArea;
			_left = Math.abs(iRcxDstArea);
			_x = iRcxSrcArea;
		}else {
			_x = iRcxDstArea;
		}
		// 最大値計算.
		if(_x + _width > mScrollLayout.getWidth()) {
			_width = mScrollLayout.getWidth() - _x;
		}
		if(_y + _height > mScrollLayout.getHeight() ) {
			_height = mScrollLayout.getHeight() - _y;
		}
		if(_width < 0) {
			_width = 0;
		}
		if(_height < 0) {
			_height = 0;
		}
		// Chooses the bitmap by canvas identity, as getBgColor does.
		if(forwardCanvas == mForwardCanvas) {
			mForwardBitmap.getPixels(mBltColor, 0, _width,
					_left, _top, _width, _height);
			mForwardBitmap.setPixels(mBltColor, 0, _width,
					_x, _y, _width, _height);
		}else {
			mScrollBitmap.getPixels(mBltColor, 0, _width,
					_left, _top, _width, _height);
			mScrollBitmap.setPixels(mBltColor, 0, _width,
					_x, _y, _width, _height);
		}
	}

	/**
	 * 線の描画を行う.
	 * @param iDotLeft 左上のX座標
	 * @param iDotTop 左上のY座標
	 * @param iDotRight 右下のX座標
	 * @param iDotBottom 右下のY座標
	 * @param iColor	色
	 * @param forwardCanvas キャンバス.
	 */
	public void drawLineXY2(
			int iDotLeft,
			int iDotTop,
			int iDotRight,
			int iDotBottom,
			int iColor,
			Canvas forwardCanvas){

		// Replaces the shared Paint, so later background and rectangle fills start from this fresh
		// Paint.
		mPaintOther = new Paint();
		forwardCanvas.save();
		mPaintOther.setColor(iColor);
		// 大きい方の座標を1ドット延ばす
		if (iDotLeft > iDotRight) {
			iDotLeft++;
		} else if (iDotLeft <= iDotRight) {
			iDotRight++;
		}
		if (iDotTop > iDotBottom) {
			iDotTop++;
		} else if (iDotTop <= iDotBottom) {
			iDotBottom++;
		}

		forwardCanvas.drawLine(iDotLeft, iDotTop, iDotRight, iDotBottom, mPaintOther);
		forwardCanvas.restore();
	}

	/**
	 * 矩形の描画を行う.
	 * @param left 左上のX座標
	 * @param top 左上のY座標
	 * @param right 矩形の高さ
	 * @param bottom 矩形の幅
	 * @param color	色
	 * @param forwardCanvas キャンバス.
	 */
    public void drawFillRectXY2(
    		int left, int top, int right, int bottom, int color,
    		Canvas forwardCanvas){
			// right and bottom are sizes, not corners: the width comes from bottom and the height
			// from right. Example: (10,20,5,30) fills x 10..40, y 20..25.
			mRect.set(0, 0, bottom, right);
    		forwardCanvas.save();
    		forwardCanvas.translate(left, top);
    		mPaintOther.setColor(color);
    		forwardCanvas.drawRect(mRect, mPaintOther);
    		forwardCanvas.restore();
    }

	@Override
	public int completed() {
		// Mode 4 hands over the bitmap directly. Other modes animate from the saved previous
		// screen, whose copy is then recycled.
		if (mAnimation == 4) {
			mScrollLayout.updateForward(mForwardBitmap);
		}else {
			mScrollLayout.updateForwardAnimation(mForwardBitmap, mAnimation, mLastForwardBitmap);
			if (mLastForwardBitmap != null) {
				mLastForwardBitmap.recycle();
				mLastForwardBitmap = null;
			}
		}
		// Reset so the next hand-off is plain unless setAnimation is called again.
		mAnimation = 4;
		return 0;
	}


	@Override
	public int start(){
		return 0;
	}

	@Override
	public Bitmap onCreateBack(int width, int height) {
		// Returns the current scroll bitmap whatever size is requested; it may be null before the
		// setup task runs.
		return mScrollBitmap;
	}

	@Override
	public void onDrawBack(int dx, int dy) {
	}


	@Override
	public Bitmap onDrawFront(int dx, int dy) {
		// The layout always receives the shared forward bitmap, not a copy.
		return mForwardBitmap;
	}

	@Override
	public void onScrollEnd(int dots) {
		// The scroll end position is passed to the BookView as a dot offset.
		mBookView.jumpDots(dots);
	}

	/**
	 * メモリ解放.
	 */
	public void releaseBitmap(){
		// Canvases are cleared with their bitmaps, so getForwardCanvas will create a new pair.
		if(mForwardBitmap != null){
			mForwardBitmap.recycle();
			mForwardBitmap = null;
			mForwardCanvas = null;
		}
		if (mScrollBitmap != null) {
			mScrollBitmap.recycle();
			mScrollBitmap = null;
			mScrollCanvas = null;
		}
		if (mLastForwardBitmap != null) {
			mLastForwardBitmap.recycle();
			mLastForwardBitmap = null;
		}
		if(mRecycleBitMap != null) {
			mRecycleBitMap.recycle();
			mRecycleBitMap = null;
		}
		mScrollLayout.releaseAll();
	}

	/**
	 * 綴じ方向の設定
	 * @param bookBind 綴じ方向
	 */
	public void setContentBind(boolean bookBind) {
		// Takes effect on the next updateScroll call.
		this.mbookBind = bookBind;
	}
	

	/**
	 * スクロール量を設定する。
	 * @param nextDotOver 次方向のスクロール量
	 * @param PrevdotOver 前方向のスクロール量
	 * @param isHorizontal 横方向にスクロールする場合true
	 */
	public void updateScroll(int nextDotOver, int PrevdotOver, boolean isHorizontal,
							 boolean isGoFirst, boolean isGoLast,
							 int animationIn,int animationOut) {
		this.mNextDots = nextDotOver;
    	this.mPrevDots = PrevdotOver;

    	this.mIsHorizontal = isHorizontal;

    	// Cancels pending setup and draw tasks and drops the old back bitmap before the new scroll
    	// size is decided.
    	mHandler.removeCallbacks(mCreateScrollRunnable);
    	mHandler.removeCallbacks(mDrawScrollRunnable);
    	mScrollLayout.setBack(null);
    	// The layout orientation comes from the binding flag, not from isHorizontal.
    	mScrollLayout.setHorizontal(mbookBind);
		mRequestUpdateScroll  = false;
    	// Scrolling is disabled when there is no overscroll or the layout is not measured yet. If
    	// there was overscroll, a retry is recorded.
    	if((nextDotOver == 0 && PrevdotOver == 0)
    		|| mScrollLayout.getWidth() == 0
    		|| mScrollLayout.getHeight() == 0) {
    		mScrollLayout.setScrollable(false);
    		if(nextDotOver != 0 || PrevdotOver != 0) {
    			mRequestUpdateScroll  = true;
    		}
    	} else {
    		mScrollLayout.setScrollable(true);

        	mScrollWidth = mScrollLayout.getWidth();
        	mScrollHeight = mScrollLayout.getHeight();
        	// Vertical scrolling extends the height by both overscrolls. Example: a 480x800 layout
        	// with 200 next and 100 previous gives 480x1100.
        	if(isHorizontal == false) {
        		mScrollHeight += nextDotOver + PrevdotOver;
        	}else {
        		mScrollWidth += nextDotOver + PrevdotOver;
        	}
        	// The scroll bitmap is built later on the Handler's thread.
        	mHandler.post(mCreateScrollRunnable);
        }

	}

	public void updateScroll() {
		// Does anything only after a call that found the layout unmeasured while overscroll was
		// set; it then repeats that sizing with the saved values.
		if(mRequestUpdateScroll) {
			if(mScrollLayout != null) {
		        	if((mNextDots == 0 && mPrevDots == 0)
		        		|| mScrollLayout.getWidth() == 0
		        		|| mScrollLayout.getHeight() == 0) {
		        		mScrollLayout.setScrollable(false);
		        	} else {
			        	mScrollLayout.setScrollable(true);

		            	mScrollWidth = mScrollLayout.getWidth();
		            	mScrollHeight = mScrollLayout.getHeight();
		            	if(mIsHorizontal == false) {
		            		mScrollHeight += mNextDots + mPrevDots;
		            	}else {
		            		mScrollWidth += mNextDots + mPrevDots;
		            	}
		            	mHandler.post(mCreateScrollRunnable);			        	
			        }
			}
		}
	}

	/**
	 * Canvasを取得.
	 * @return Canvasインスタンス
	 */
	public Canvas getForwardCanvas(int width, int height, boolean isReset) {
		// Created lazily at the layout size. The given width and height are used only when the
		// layout is unmeasured and isReset is true; otherwise null may be returned. After creation
		// the arguments are ignored.
		if(mForwardBitmap == null) {
			if(mScrollLayout.getWidth() != 0 && mScrollLayout.getHeight() != 0) {
				mForwardBitmap = Bitmap.createBitmap(
						mScrollLayout.getWidth(),
						mScrollLayout.getHeight(),
						Bitmap.Config.RGB_565);
				mForwardCanvas = new Canvas(mForwardBitmap);
			}else if(isReset) {
				mForwardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				mForwardCanvas = new Canvas(mForwardBitmap);
			}
		}
		return mForwardCanvas;
	}

	public void setAnimation(byte animation){
		// Modes 3 and 0 snapshot the current forward bitmap, so mForwardBitmap must already exist.
		if(animation == 3
				|| animation == 0){
			// 直前の画面を保持する
			if (mLastForwardBitmap == null) {
				mLastForwardBitmap = Bitmap.createBitmap(mForwardBitmap);
			} else {
				// The old snapshot is recycled before a new copy is taken, so only one is held.
				mLastForwardBitmap.recycle();
				mLastForwardBitmap = Bitmap.createBitmap(mForwardBitmap);
			}

		}
		this.mAnimation = animation;
}

	public void reloadCanvasSize() {
		// Reallocates only when the layout is measured, a canvas exists, and its size differs from
		// the layout.
		if(mScrollLayout.getWidth() != 0 && mScrollLayout.getHeight() != 0) {
			// Forwardあるなら描画領域のサイズを再設定するために、
			// 再度生成する
			if(mForwardCanvas != null) {
				if( (mForwardCanvas.getWidth() != mScrollLayout.getWidth()) ||
						( mForwardCanvas.getHeight() != mScrollLayout.getHeight()) ) {
					// Pending scroll tasks and the back bitmap are dropped before the forward
					// bitmap is replaced.
					mHandler.removeCallbacks(mCreateScrollRunnable);
			   		mHandler.removeCallbacks(mDrawScrollRunnable);
			   		mScrollLayout.setBack(null);
					if(mForwardBitmap != null) {
						mForwardBitmap.recycle();
						mForwardBitmap = null;
					}
					// Asks for a collection before the large allocation that follows.
					System.gc();
					mForwardBitmap =
							Bitmap.createBitmap(mScrollLayout.getWidth(), mScrollLayout.getHeight(), Bitmap.Config.RGB_565);
					// Rebinds the existing canvas, so references already handed out keep drawing
					// into the new bitmap.
					mForwardCanvas .setBitmap(mForwardBitmap);
				}
			}
		}
	}
	/**
	 * Canvasをサイズ指定にて生成しなおす.
	 * @param wh ビュワー幅
	 * @param big ビュワー高さ
	 */
	public void reloadCanvasSizeBySize(int wh, int big) {
		// Unlike reloadCanvasSize, this reallocates at the given size whenever a canvas exists,
		// with no size check.
		if(mForwardCanvas != null) {
				mHandler.removeCallbacks(mCreateScrollRunnable);
				mHandler.removeCallbacks(mDrawScrollRunnable);
				mScrollLayout.setBack(null);
				if(mForwardBitmap != null) {
					mForwardBitmap.recycle();
					mForwardBitmap = null;
				}
				System.gc();
				mForwardBitmap = Bitmap.createBitmap(wh, big, Bitmap.Config.RGB_565);
				mForwardCanvas .setBitmap(mForwardBitmap);
			}
	}

	/**
	 * メモリ解放
	 */
	public void releaseMemory() {
		// Releases the display bitmaps and layout first, then the scratch bitmap and both buffers.
		this.releaseBitmap();
		if(mDrawImageBitmap != null){
			mDrawImageBitmap.recycle();
		}
		mDrawImageBitmap = null;
		if(shortBuffer != null) {
			shortBuffer.clear();
		}
		shortBuffer = null;
		if(intBuffer != null) {
			intBuffer.clear();
		}
		intBuffer = null;
	}
	
    /**
     * Returns the first .ttf or .otf name found in the xmdffont folder on mounted external
     * storage. File.list gives no order, so the choice among several fonts is not fixed.
     */
    private String getFontPath(){
        boolean sdCardExits = Environment.MEDIA_MOUNTED.equals(
                        Environment.getExternalStorageState());
        if(sdCardExits){
                File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/xmdffont");
                if(dir.exists()){
                    String[] filenames = dir.list();
                    // File.list returns null on an I/O error, which ends the loop.
                    for(int i=0; filenames != null && i<filenames.length; i++){
                            File file = new File(dir.getPath()+"/"+filenames[i]);
                            if(file.getName().endsWith("ttf") || file.getName().endsWith("otf")){
                                    return dir.getPath()+"/"+filenames[i];
                            }
                    }
                }
        }
       // An empty path is returned when storage is not mounted or no font file is found.
       return "";
    }
	
}
