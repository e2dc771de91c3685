package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * フォント設定情報を保持するシングルトン
 *
 */
public class XmdfFontInfo {
	/**
	 * フォントサイズの変換回数の制限
	 */
	private static final int FONT_REVISE_MAX_CONT = 255;
	/**
	 * フォントサイズリストスタート番号
	 */
	private static final int FONT_SIZE_LIST_INIT = -1;
	/**
	 * フォントサイズリスト数
	 */
	private static final int FONT_SIZE_LIST_NUM = 257;
	/**
	 * フォントサイズ下限値
	 */
	private static final int MIN_FONT_SIZE = 8;
	/**
	 * フォントサイズ上限値
	 */
	private static final int MAX_FONT_SIZE = 256;
	/**
	 * シングルトンインスタンス
	 */
	private static XmdfFontInfo mInstance = new XmdfFontInfo();
	/**
	 * 各フォントファイルのリスト
	 */
	private FontFileSetList mFontFileSetList = new FontFileSetList(this);
	/**
	 * ベースライン情報のリスト
	 */
	private float[] mBaseLineList = new float[FONT_SIZE_LIST_NUM];
	/**
	 * fontSize調整情報リスト
	 */
	private int[] mReviseFontSizeList = new int[FONT_SIZE_LIST_NUM];
	/**
	 * 設定ThemeName
	 */
	private String mSettingFontName = "";
	/**
	 * 使用可能ファイル名
	 */
	private String mUsableFontName = null;
	/**
	 * 設定FontのTypeface
	 */
	private Typeface mSettingTypeface;
	/**
	 * 使用可能フォントはプロポーショナルフォントか
	 */
	private Boolean mIsProportionalFont = true;
	/**
	 *  コンストラクタで作成
	 */
	private Paint mPaint = new Paint();
	/**
	 * フォントのロックフラグ
	 */
	private boolean mFontUpdateFlag = true;
	/**
	 * 調整フォントサイズ
	 */
	private int mFontReviseSize;
	/**
	 * カウンタ
	 */
	private int mConter;
	/**
	 * フォントのメトリクス
	 */
	private Paint.FontMetrics mMetrics;
	/**
	 * ベースラインの計測値
	 */
	private float mBaseLine;
	private String mFontName = null;
	
	private String mPrevFontName = null;

	/**
	 * デフォルトユーザフォント名
	 */
	public static final String DEFAULT_USER_FONTNAME = "UserFont";
	/**
	 * SHMフォント名
	 */
	public static final String SHM_FONTNAME = "SHMFont";

	/**
	 * コンストラクタ
	 */
	private XmdfFontInfo() {
		// 各配列の初期化
		initSizeArray();
		// With no typeface set, the next name update always loads one.
		clearTypeface();
	}
	
	/**
	 * フォント情報の初期化
	 */
	public static void init() {
		// The existing instance is kept; only its caches and font list are cleared.
		if (mInstance == null) {
			mInstance = new XmdfFontInfo();
		} else {
			mInstance.initSizeArray();
			mInstance.clearTypeface();
		}
	}
	
	/**
	 * インスタンスの取得
	 * @return
	 */
	public static XmdfFontInfo getInstace() {
		return mInstance;
	}
	
	/**
	 * フォントの大きさから修正
	 * 渡し値はupDateで最低限の確認をしたうえで適応
	 * @param jfontName フォント名
	 * @param fontSize 本来のフォントサイズ
	 * @return 修正サイズ
	 */
	public int getReviseSize(String jfontName, int fontSize) {
		// 設定フォント情報の更新
		upDate(jfontName, fontSize);
		// This returns the cached value. It stays -1 if a lock prevented upDate from measuring
		// this size.
		return getReviseFontSizeFromList(fontSize);
	}
	
	/**
	 * BaseLineの取得
	 * @param jfontName フォント名称
	 * @param fontSize フォントサイズ
	 * @return BaseLineの取得
	 */
	public float getBaseLine(String jfontName, int fontSize) {
		// 設定フォント情報の更新
		upDate(jfontName, fontSize);
		return getBaseLineFromList(fontSize);
	}
	
	/**
	 * Typefaceの取得
	 * @param fontNames fontName
	 * @return Typeface
	 */
	public Typeface getTypeface(String fontNames) {
		// 設定フォント情報の更新
		upDateSettingFontName(fontNames);
		return mSettingTypeface;
	}
	
	/**
	 * プロポーショナルフォントの利用の確認
	 * @param fontNames フォント名称
	 * @return プロポーショナルフォントが利用可能かの確認
	 */
	public Boolean isProportionalFont(String fontNames) {
		// 設定フォント情報の更新
		upDateSettingFontName(fontNames);
		return mIsProportionalFont;
	}

	/**
	 * 指定されたフォントが利用可能かの確認
	 * <p>フォント名がカンマで区切られた文字列に対応する
	 * @param fontName
	 * @return String
	 */
	public String getUsableFontName(String fontName) {
		String fonts[] = null;
		// 区切り文字で引数の文字列を配列にする
		if (!TextUtils.isEmpty(fontName)) {
			// Names are tried in order and the first one in the file list wins; for example "A,B"
			// gives B only when A is absent. Empty or null input gives null.
			fonts = fontName.split(",");
		} else {
			return null;
		}
		
		// 配列のフォント名でループ
		for (int i=0; i<fonts.length; i++) {
			// 配列のフォント名がnullでないか
			if (fonts[i] != null && mFontFileSetList.hasFont(fonts[i])) {// 配列のフォント名に該当するフォントがあるか
				return fonts[i];
			}
		}
		
		return null;
	}

	/**
	 * フォントが等幅フォントかの確認
	 * @param fontName フォント名
	 * @return フォントフラグ値
	 */
	public boolean getFontPitchFlag(String fontName) {
		//TODO 等幅フォントであるかの確認
		return true;
	}
	
	/**
	 * 指定フォントがすでに設定済みかの確認
	 * @return 指定フォントがすでに設定済みか
	 */
	public boolean isAlreadySet() {
		// This is true as soon as any font has been added.
		if (mFontFileSetList.size() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * フォントファイルリストにTypefaceを追加
	 * @param fontName fontName
	 * @param filePath filePath
	 */
	public void addFontFileSetList(String fontName, String filePath) {
		mFontFileSetList.putFontFile(fontName, filePath);
	}
	
	/**
	 * フォントファイルリストにTypefaceを追加
	 * @param fontName fontName
	 * @param tf Typeface
	 */
	public void addFontFileSetList(String fontName, Typeface tf) {
		mFontFileSetList.putFontFile(fontName, tf);
	}

	/**
	 * 設定フォント情報を更新した後、フォント情報の更新をロックする。
	 * @param fontName フォント名
	 * @param fontSize フォントサイズ
	 */
	public void fontLockStart(String fontName, int fontSize) {
		// 設定フォント情報の更新
		upDate(fontName, fontSize);
		// While locked, upDate and upDateSettingFontName change nothing, so the cached sizes and
		// the typeface stay fixed until fontLockEnd.
		mFontUpdateFlag = false;
	}
	/**
	 * 設定フォント名を更新した後、フォント情報の更新をロックする。
	 * @param fontName フォント名
	 */
	public void fontLockStart(String fontName) {
		// 設定フォント情報の更新
		upDateSettingFontName(fontName);
		mFontUpdateFlag = false;
	}
	/**
	 * フォント調整処理を終了する。
	 */
	public void fontLockEnd() {
		mFontUpdateFlag = true;
	}

	/**
	 * 設定フォント情報の更新
	 * @param jfontName フォント名
	 * @param fontSize 本来のフォントサイズ
	 */
	private void upDate(String jfontName, int fontSize) {
		// フォントの更新譲許可を確認
		if (mFontUpdateFlag) {
			upDateSettingFontName(jfontName);
	
			// フォントサイズから各値を取得
			if(getReviseFontSizeFromList(fontSize) == FONT_SIZE_LIST_INIT) {
				
			} else if(getBaseLineFromList(fontSize) == FONT_SIZE_LIST_INIT) {
				
			} else {
				// Both values are already cached for this size, so no measurement is needed.
				return;
			}
			
			// Paintに現在Typefaceにセットされているものと違う場合のみセットする
			if (mPaint.getTypeface() != mSettingTypeface) {
				// Paint is compared by reference, so it is set again only when a different
				// Typeface object is in use.
				mPaint.setTypeface(mSettingTypeface);
			}
			// Antialias処理使用
			mPaint.setAntiAlias(true);
	
			// 使用するフォントサイズを本来のフォントサイズで初期化
			mFontReviseSize = fontSize;
	
			// 無限ループの回避
			for (mConter = 0; mConter < FONT_REVISE_MAX_CONT; mConter++) {

				// サイズを設定して、実際のサイズを確認してみる
				mPaint.setTextSize(mFontReviseSize);
				mMetrics = mPaint.getFontMetrics();

				// The text size shrinks by one until descent minus ascent minus leading fits.
				// Ascent is negative, so ascent -20, descent 5 and leading 0 give 25; for fontSize
				// 24 the next try is 23.
				if (mMetrics.descent - mMetrics.ascent - mMetrics.leading <= fontSize) {
					break;
				}
	
				// 調整用サイズデクリメント
				mFontReviseSize--;
	
				// フォントサイズの下限を確認
				if (mFontReviseSize <= 0) {
					// The size never goes below 1, and FONT_REVISE_MAX_CONT caps the loop at 255
					// steps even if the font never fits.
					mFontReviseSize = 1;
					break;
				}
			}
	
			// 取得したフォントメトリクスからベースラインを算出
			if (mMetrics.ascent < mMetrics.top) {
				// Both values are negative, so the smaller one is kept, which is the one reaching
				// farther above the baseline.
				mBaseLine = mMetrics.top;
			} else {
				mBaseLine = mMetrics.ascent;
			}
	
			// 調整後のフォントサイズとベースラインを保存
			setReviseFontSizeToList(fontSize, mFontReviseSize);
			setBaseLineToList(fontSize, mBaseLine);
		}
	}
	
	/**
	 * 設定フォント名の変更
	 * @param jfontName フォント名称
	 */
	private void upDateSettingFontName(String jfontName) {
		// The name is refreshed when the argument is null, differs from the set name, or no
		// typeface is loaded. The name actually used comes from mFontName, not from the argument.
		if (mFontUpdateFlag && (jfontName == null || 
				!jfontName.equals(mSettingFontName) || mSettingTypeface == null)) {
			// 使用フォント名を更新
			mUsableFontName = mFontName;
			
			// 前回からフォントが変更されている場合は、フォントサイズリストの各項目の初期化を行う
			if (!mUsableFontName.equals(mSettingFontName)) {
				mSettingFontName = mUsableFontName;
				// Cached sizes and baselines belong to the old font, so a font change resets them
				// to -1.
				initSizeArray();
			}
	
			// Typefaceの取得
			mSettingTypeface = mFontFileSetList.getTypeface(mSettingFontName);
			
			// プロポーショナルフォントかの確認
			if ("SHMFont".equals(mSettingFontName)) {
				// Only SHMFont is treated as non-proportional.
				mIsProportionalFont = false;
			} else {
				mIsProportionalFont = true;
			}
		}
	}
	
	/**
	 * fontSize調査リストの各項目の初期化
	 */
	private void initSizeArray() {
		for (int i=0; i<FONT_SIZE_LIST_NUM; i++) {
			mReviseFontSizeList[i] = FONT_SIZE_LIST_INIT;
			mBaseLineList[i] = FONT_SIZE_LIST_INIT;
		}
	}

	/**
	 * フォントファイルリストの初期化
	 */
	private void clearTypeface() {
		mSettingTypeface = null;
		// Fonts registered earlier are dropped and must be added again.
		mFontFileSetList = new FontFileSetList(this);
	}
	
	/**
	 * fontSize調査リストの設定
	 * 指定の位置（fontSizeから算出）に変更される文字サイズを追加
	 * @param beforeSize 変換前のフォントサイズ
	 * @param afterSize 変換後のフォントサイズ
	 */
	private void setReviseFontSizeToList(int beforeSize, int afterSize) {
		int index = checkFontIdxBounds(beforeSize);
		mReviseFontSizeList[index] = afterSize;
	}
	
	/**
	 * fontSize調査リストから、対象文字サイズの変換情報を取得
	 * @param fontSize 変換前のフォントサイズ
	 * @return 変換後のフォントサイズ
	 */
	private int getReviseFontSizeFromList(int fontSize) {
		int index = checkFontIdxBounds(fontSize);
		return mReviseFontSizeList[index];
	}
	
	/**
	 * ベースライン情報リストの設定
	 * 指定の位置（fontSizeから算出）に対応する文字サイズのベースライン値を追加
	 * @param beforeSize 変換前のフォントサイズ
	 * @param baseLine ベースライン
	 */
	private void setBaseLineToList(int beforeSize, float baseLine) {
		int index = checkFontIdxBounds(beforeSize);
		mBaseLineList[index] = baseLine;
	}
	
	/**
	 * ベースライン情報リストから、指定した文字サイズのベースライン値を取得
	 * @param fontSize 変換前の文字サイズ
	 * @return ベースライン値
	 */
	private float getBaseLineFromList(int fontSize) {
		int index = checkFontIdxBounds(fontSize);
		return mBaseLineList[index];
	}

	/**
	 * 配列外参照を防ぐため、フォントサイズを範囲内に収める
	 * 不正なフォントサイズが渡された場合に対応
	 * @param fontSize
	 * @return
	 */
	private int checkFontIdxBounds(int fontSize) {
		// 指定フォントサイズの決定
		int dstFontSize = fontSize;
		// Sizes are clamped to 8..256, so every index fits the 257-entry arrays; for example 300
		// uses slot 256 and 3 uses slot 8. Sizes that clamp to the same slot share one cached
		// result.
		if (fontSize > MAX_FONT_SIZE) {
			// 次元リストの最大値を超えている
			dstFontSize = MAX_FONT_SIZE;
		} else if (fontSize < MIN_FONT_SIZE) {
			// 次元リストの最小値を下回っている
			dstFontSize = MIN_FONT_SIZE;
		}

		return dstFontSize;
	}

	/**
	 * 現在使用しているフォント名称を取得
	 * @return mFontName
	 */
	public String getmFontName() {
		return mFontName;
	}

	/**
	 * フォント名称を設定
	 * @param mFontName フォント名称
	 */
	public void setmFontName(String mFontName) {
		this.mFontName = mFontName;
	}

	/**
	 * １つ前に使用していたフォント名称を取得
	 * @return mPrevFontName
	 */
	public String getmPrevFontName() {
		return mPrevFontName;
	}

	/**
	 * １つ前に使用していたフォント名称を設定
	 * @param mPrevFontName フォント名称
	 */
	public void setmPrevFontName(String mPrevFontName) {
		this.mPrevFontName = mPrevFontName;
	}
	
	/**
	 * フォント名称が変更されているかの確認
	 * @return
	 */
	public boolean isFontChanged() {
		// A null on either side counts as a change.
		return mPrevFontName == null 
			|| mFontName == null
			|| !mPrevFontName.equals(mFontName);
	}
}
