package jp.co.welrirel.android.xmdf;

import android.graphics.Point;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;

/**
 * Xmdfアプリケーションを構築する際に、必要なViewer機能の親クラス。<br>
 * 以下機能毎に継承などを行う<br>
 */
public abstract class XmdfViewer
{
	/* ===========================================================
	 * フィールド定義
	 * =========================================================== */
	/** エンジンが停止している */
	public final static int STATUS_NOT_OPEN = 0;
	/** 作品をオープンしてエンジンが通常読書状態 */
	public final static int STATUS_OPENED = 1;
	/** 検索結果画面をの表示状態 */
	public final static int STATUS_SEARCH_RESULT = 2;
	/** 目次画面の表示状態 */
	public final static int STATUS_INDEX = 3;
	/** 書誌情報画面の表示状態 */
	public final static int STATUS_BOOKINFO = 4;
	/** 動画画面の表示状態 */
	public final static int STATUS_MOVIE = 5;
	/** 文字選択画面の表示状態 */
	public final static int STATUS_CHAR_SELECT = 6;
	/** マーキング検索中状態 */
	public final static int STATUS_MARK_SELECT = 7;
	/** マスク状態 */
	public final static int STATUS_MASK_SELECT = 8;
	/** マーキング解除状態 */
	public final static int STATUS_MARK_CLEAR_SELECT = 9;
	/** マスク解除状態 */
	public final static int STATUS_MASK_CLEAR_SELECT = 10;
	/** 単語帳のコンテンツ部分の検索状態 */
	public final static int STATUS_SEARCH_BODY = 11;
	/** ページビュー独自表示状態 */
	public final static int STATUS_COMIC_PAGEVIEW = 13;
	/** フルテキスト検索状態 */
	public final static int STATUS_SEARCH_ALL = 14;

	/** 通常読書状態 */
	public final static int ACTIVE_STATUS_NOT_ACTIVE = 0;

	/** バイブ動作中 */
	public final static int ACTIVE_STATUS_MEDIA_BUSY = 0x01;
	/**  組み込み画像デコード中 */
	public final static int ACTIVE_STATUS_IMAGE_DECODING = 0x02;
	/**  外部プリフェッチ画像デコード中 */
	public final static int ACTIVE_STATUS_PREFETCH_BUSY = 0x04;

	/** ページ移動中フラグ ページめくりアニメーション */
	public final static int ACTIVE_STATUS_COMIC_EFFECT = 0x10;
	/** ページ移動中フラグ ページスクロール */
	public final static int ACTIVE_STATUS_COMIC_SCROLL = 0x08;
	/** ページ移動中フラグ ページ移動の振動効果 */
	public final static int ACTIVE_STATUS_COMIC_DISPVIB = 0x20;
	/** ページ移動中フラグ ページ移動で外部画像の表示時間待ち */
	public final static int ACTIVE_STATUS_COMIC_WAITDCIMG = 0x40;

	/** 表示中のユーザーフロー種別 解説 */
	public final static int DISPLAY_FLOW_BODY = 0x0001;
	/** 表示中のユーザーフロー種別 フルテキスト検索結果表示中 */
	public final static int DISPLAY_FLOW_SEARCH = 0x0002;
	/** 表示中のユーザーフロー種別 マンガ */
	public final static int DISPLAY_FLOW_COMIC = 0x0004;
	/** 表示中のユーザーフロー種別 単語帳 */
	public final static int DISPLAY_FLOW_WORD = 0x0020;

	/** 指定作品のマンガ作品有無条件  マンガ含む */
	public final static int DISPLAY_BOOK_COMIC_INCLUDED = 0x0010;
	/** 指定作品のマンガ作品有無条件  マンガのみ */
	public final static int DISPLAY_BOOK_COMIC_ONLY = 0x0008;
	/** 指定作品の単語帳有無条件 単語帳あり */
	public final static int DISPLAY_BOOK_WORD_INCLUDED = 0x0040;

	/** 基準線属性 指定なし */
	public final static int XMDF_DEFAULT_ATTRIBUTE_NONE = 0x00000000;
	/** 基準線属性 縦書き */
	public final static int XMDF_DEFAULT_ATTRIBUTE_VERTICAL = 0x00000001;
	/** 基準線属性 横書き */
	public final static int XMDF_DEFAULT_ATTRIBUTE_HORIZONTAL = 0x00000002;

	/** HeapID JVMのHeapポインタ */
	protected int heapPtr = 0;

	/** 自身のViewer状態を制御するコントローラ */
	private KeyController keyController = null;
	/**
	 * Inside this class, the simple name PointerController in an expression refers to this field,
	 * not to the type.
	 */
	private PointerController PointerController = null;
	private PageController pageController = null;

	private SoundController soundController = null;
	
	/**
	 * These four listeners are only held here until setActiveObject passes them to the native
	 * side.
	 */
	private KeyControlListener cKeyControl = null;
	private CloseRequestListener cCloseListener = null;
	private IndicatorEventListener cIndicatorEventListener = null;
	private ImageUpdateListener cImageUpdate = null;

	/** 描画関連の制御リスナ */
	protected XmdfDraw cDraw = null;

	/** 画像変換関連のリスナ */
	private XmdfImageDecoder cXmdfUtil = null;

	/** タイマー関連のリスナ */
	private XmdfTimer cXmdfTimer = null;

	/* ===========================================================
	 * クラスロード定義
	 * =========================================================== */
	static {
			// Loads the same library as XmdfApp and SoundControllerImpl, at class initialization
			// and before any native method below is called.
			System.loadLibrary("xmdf_CA");
	}

	/* ===========================================================
	 * コンストラクタ
	 * =========================================================== */
	/**
	 * サブクラスからのみ初期化ができる<br>
	 * 　<br>
	 */
	protected XmdfViewer() {}

	/* ===========================================================
	 * 公開メソッド
	 * =========================================================== */
	/**
	 * Viewerのページを制御するコントローラを返す<br>
	 *  <br>
	 *  @return PageControllerインタフェースを実装したインスタンス<br>
	 *  @exception RuntimeException RuntimeException 修復不可能な例外が発生した<br> 
	 * 	<br>
	 */
	public PageController getPageController() {
		try {
			if (pageController == null) {
				// Created on the first request and reused afterwards. It receives heapPtr as it is
				// at that moment, so a controller created before a subclass sets heapPtr gets 0
				// and keeps it.
				pageController = new PageControllerImpl(heapPtr);
			}
		} catch (RuntimeException e) {
			throw e;
		}
		return pageController;
	}

	/**
	 * Viewerのキーイベントを発行するコントローラを返す<br>
	 *  <br>
	 *  @return KeyControllerインタフェースを実装したインスタンス<br>
	 *  @exception RuntimeException RuntimeException 修復不可能な例外が発生した<br> 
	 * 	<br>
	 */
	public KeyController getKeyController() {
		try {
			if (keyController == null) {
				// Same lazy creation as getPageController; the first call fixes the heapPtr the
				// controller holds.
				keyController = new KeyControllerImpl(heapPtr);
			}
		} catch (RuntimeException e) {
			throw e;
		}
		return keyController;
	}

	/**
	 * Viewerのタッチイベントを発行するコントローラを返す<br>
	 *  <br>
	 *  @return PointerControllerインタフェースを実装したインスタンス<br>
	 *  @exception RuntimeException RuntimeException 修復不可能な例外が発生した<br> 
	 * 	<br>
	 */
	public PointerController getPoinerController() {
		try {
			if (PointerController == null) {
				// Same lazy creation as getPageController; the first call fixes the heapPtr the
				// controller holds.
				PointerController = new PointerControllerImpl(heapPtr);
			}
		} catch (RuntimeException e) {
			throw e;
		}
		return PointerController;
	}
	
	/**
	 * Viewerのサウンド出力を設定するコントローラを返す<br>
	 *  <br>
	 *  @return SoundControllerインタフェースを実装したインスタンス<br>
	 *  @exception RuntimeException RuntimeException 修復不可能な例外が発生した<br>
	 *   <br>
	 */
	public SoundController getSoundController() {
		try {
			if (soundController == null) {
				// Same lazy creation as getPageController; the first call fixes the heapPtr given
				// to SoundControllerImpl.
				soundController = new SoundControllerImpl(heapPtr);
			}
		} catch (RuntimeException e) {
			throw e;
		}
		return soundController;
	}

	/**
	 * キーイベント制御ファイルからの操作指示を受け取るlistenerを設定する<br>
	 * ※再設定する場合は、差し替わる<br>
	 *  <br>
	 *  @param cKeyControl キーイベント制御ファイルからの操作指示コールバック<br>
	 */
	public void setKeyControlListener(KeyControlListener cKeyControl) {
		// Only stores the reference. It reaches the native side only when setActiveObject runs
		// after this call.
		this.cKeyControl = cKeyControl;
	}

	/**
	 * インジケータ表示からの戻り情報を受け取るlistenerを設定する<br>
	 * ※再設定する場合は、差し替わる<br>
	 *  <br>
	 *  @param cIndicatorEventListener インジケータ表示からの戻り情報を受け取るlistener<br>
	 */
	public void setIndicatorEventListener(IndicatorEventListener cIndicatorEventListener) {
		// Only stores the reference; it is passed on by a later setActiveObject.
		this.cIndicatorEventListener = cIndicatorEventListener;
	}

	/**
	 * 画面の再描画リクエストを受け取るlistenerを設定する<br>
	 * ※再設定する場合は、差し替わる<br>
	 *  <br>
	 *  @param cImageUpdate 画面の再描画リクエストを受け取るlistener<br>
	 */
	public void setImageUpdateListener(ImageUpdateListener cImageUpdate) {
		// Only stores the reference; it is passed on by a later setActiveObject.
		this.cImageUpdate = cImageUpdate;
	}

	/**
	 * ビューアのクローズリクエストをUI側に通知するlistenerを設定する<br>
	 * ※再設定する場合は、差し替わる<br>
	 *  <br>
	 *  @param cCloseListener ビューアのクローズリクエストをUI側に通知するlistener<br>
	 */
	public void setCloseRequestListener(CloseRequestListener cCloseListener) {
		// Only stores the reference; it is passed on by a later setActiveObject.
		this.cCloseListener = cCloseListener;
	}

	/**
	 * 現在のフォントに関する情報を取得する<br>
	 *  <br>
	 *  @return フォント設定内容<br>
	 *  @exception IllegalStateException 不正な状態で本メソッドが呼び出された場合<br>
     *  @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 * 	<br>
	 */
	public FontInfo getFontInfo() {
		try {
			// IllegalStateException is caught before RuntimeException, its superclass, as the
			// compiler requires.
			return JNI_getFontInfo();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}			

	/**
	 * フォントに関する情報を設定する<br>
	 *  <br>
	 *  @param fontInfo 設定するフォント情報<br>
	 *  @exception IllegalStateException 不正な状態で本メソッドが呼び出された場合<br>
	 *  @exception IllegalArgumentException 引数の範囲が規定外<br>
     *  @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 *  <br>
	 */				
	public void setFontInfo(FontInfo fontInfo) {
		try {
			JNI_setFontInfo(fontInfo);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}			


	/**
	 * ビューア画面の境界線に関する情報を取得<br>
	 *  <br>
	 *  @return ビューア画面の境界線に関する情報（left,right,top,bottom）<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で本メソッドが呼び出された場合<br>
     *  @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 * 	<br>
	 */			
	public Rect getWindowRect() {
		try {
			return JNI_getWindowRect();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}			

	/**
	 * ビューア画面の境界線に関する情報を設定<br>
	 *  <br>
	 *  @param rect ビューア画面の境界線に関する情報（left,right,top,bottom）<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で本メソッドが呼び出された場合<br>
	 *  @exception IllegalArgumentException 引数の範囲が規定外<br>
     *  @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 *  <br>
	 */			
	public void setWindowRect(Rect rect) {
		try {
			JNI_setWindowRect(rect);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}


	/**
	 * 指定Path先のXMDFファイルの簡易な書誌情報を取得する<br>
	 * </br>
	 * 参照先ファイルの形式はXMDF単一ファイル、又はDRM付きファイルに対応する</br>
	 * なお、解析には高い処理が必要のため、処理の時間がかかる可能性がある</br>
	 * </br>
	 * @return 簡易的な書誌情報を返す。<br>
	 * </br>
	 * @exception IllegalArgumentException 引数の値が範囲外の場合<br>
	 * @exception FileBrokenException ファイルが壊れている場合 or 描画不能の場合
	 * </br>
	 */			
	public SimpleBookInfo getSimpleBookInfo(String path) {
		try {
			// IllegalArgumentException passes through unchanged. Any other RuntimeException,
			// including IllegalStateException and NullPointerException, is replaced by a new
			// FileBrokenException that does not carry the original. IllegalArgumentException must
			// be caught first, because it is a RuntimeException. FileBrokenException is thrown
			// without a throws clause, so it is unchecked.
			return JNI_getSimpleBookInfo(path);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new FileBrokenException();
		}
	}
	
	/** 
	 * Viewerの状態を取得する<br>
	 * <br>
	 * @return 現在のViewer状態<br> 
	 * 		STATUS_NOT_OPEN:エンジンが停止している  		<br>
	 * 		STATUS_OPENED:作品をオープンしてエンジンが通常読書状態にある  <br>
	 * 		STATUS_SEARCH_RESULT:検索結果画面をの表示状態<br> 
	 * 		STATUS_INDEX:目次画面の表示状態<br> 
	 * 		STATUS_BOOKINFO:書誌情報画面の表示状態 <br>
	 * 		STATUS_MOVIE:動画画面の表示状態<br> 
	 * 		STATUS_CHAR_SELECT:文字選択画面の表示状態<br> 
	 * 		STATUS_MARK_SELECT:マーキング検索中状態 <br>
	 * 		STATUS_MASK_SELECT:マスク状態 <br>
	 * 		STATUS_MARK_CLEAR_SELECT:マーキング解除状態  <br>
	 * 		STATUS_MASK_CLEAR_SELECT:マスク解除状態 <br>
	 * 		STATUS_SEARCH_BODY:単語帳のコンテンツ部分の検索状態<br> 
     *      STATUS_COMIC_PAGEVIEW:ページビュー独自表示状態<br>
     *      STATUS_SEARCH_ALL:フルテキスト検索状態<br>
	 *   <br>
	 *  @exception RuntimeException RuntimeException 修復不可能な例外が発生した場合<br> 
	 * 	<br>
	 */
	public int getStatus() {
		try {
			// The result is one of the STATUS constants from 0 to 14; no constant is defined for
			// 12.
			return JNI_getStatus();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/** 
	 * テキストビューアの用途種別、プラットホーム種別などの情報を取得する<br>
	 * <br>
	 * @return テキストビューアの用途種別、プラットホーム種別などの情報<br>
	 * <br>
     * @exception RuntimeException 修復不可能な例外が発生した場合<br>
     * <br>
	 *
	 */	
	public int getActiveContentsInfo() {
		try {
			return JNI_getActiveContentsInfo();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/** 
	 * テキストビューアの現在の動作状態を取得する<br>
	 * <br>
	 * @return 現在の状態<br> 
	 * 		ACTIVE_STATUS_NOT_ACTIVE:通常状態<br>
	 * 		ACTIVE_STATUS_MEDIA_BUSY:たたき振動が実行中の場合<br>
	 * 		ACTIVE_STATUS_IMAGE_DECODING:Java側の画像デコード中（振動に対するぶ時間稼ぎ）ページ下部に表示される。<br>
	 * 		ACTIVE_STATUS_PREFETCH_BUSY:外部画像プリフェッチを実行中<br> 
	 *	ACTIVE_STATUS_COMIC_EFFECT:ページめくりアニメーション中<br>
	 *	ACTIVE_STATUS_COMIC_SCROLL:ページスクロール中<br>
	 *	ACTIVE_STATUS_COMIC_DISPVIB:ページ移動の振動効果中<br>
	 *	ACTIVE_STATUS_COMIC_WAITDCIMG:ページ移動で外部画像の表示時間待ち<br>
	 *   <br>
	 *  @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 * 	<br>
	 */
	public int getActiveStatus() {
		try {
			// Each ACTIVE_STATUS constant is a separate bit, from 0x01 to 0x40, while
			// ACTIVE_STATUS_NOT_ACTIVE is 0, with no bit set.
			return JNI_getActiveStatus();
		} catch (RuntimeException e) {
			throw e;
		}
	}	

	/**
	 * 現在の基準線属性を取得<br>
	 * <br>
	 * @return	現在の基準線属性<br>
	 * @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 */
	public int getBaseLineAttribute() {
		try {
			// The XMDF_DEFAULT_ATTRIBUTE constants define 0 for none, 1 for vertical and 2 for
			// horizontal.
			return JNI_getBaselineAttribute();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 前のページに戻れるかどうかを確認する<br>
	 * 　<br>
	 * @return		true:前のページに戻れる<br>
	 * 　			false:前のページに戻れない<br>
	 * @exception IllegalStateException 不正な状態で本メソッドが呼び出された場合<br>
     * @exception RuntimeException 修復不可能な例外が発生した場合<br>
     * <br>
	 */
	public boolean checkTurnForward() {
    	try {
    		return JNI_checkTurnForward();
    	} catch (IllegalStateException e) {
    		throw e;
    	} catch (RuntimeException e) {
    		throw e;
    	}
	}

	/**
	 * 次のページに進めるかどうかを確認する<br>
	 * 　<br>
	 * @return		true:次のページに進める<br>
	 * 　			false:次のページに進めない<br>
	 * @exception IllegalStateException 不正な状態で本メソッドが呼び出された場合<br>
     * @exception RuntimeException 修復不可能な例外が発生した場合<br>
     * <br>
	 */
	public boolean checkTurnBackward() {
    	try {
    		return JNI_checkTurnBackward();
    	} catch (IllegalStateException e) {
    		throw e;
    	} catch (RuntimeException e) {
    		throw e;
    	}
	}

	/**
	 * 現在のページ情報を取得する<br>
	 * ファイルおよびファイル内のページ数、現在のページ位置を取得する<br>
 	 * <br>
	 * @return	ページ情報
	 * @exception RuntimeException 修復不可能な例外が発生した場合<br> 
	 *  <br>
	 */
	public ScrollBarInfo getScrollBarInfo() {
		try {
			return JNI_getScrollBarInfo();
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * 現在の画面を再描画する<br>
	 * 　<br>
	 * @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
 	 * @exception RuntimeException 修復不可能な例外が発生した<br>
 	 * <br>
	*/
	public void redraw() {
	
		try {
			JNI_redraw();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}
					
	/**
	 * Viewerのコンテンツの一時中断を行う<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
	 *  @exception RuntimeException 修復不可能な例外が発生した<br>
	 *  <br>
	 */
	public void pause() {
		try {
			JNI_pause();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}

	/**
	 * Viewerのコンテンツの再開を行う<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
	 *  @exception RuntimeException 修復不可能な例外が発生した<br>
	 *  <br>
	 */
	public void resume() {
		try {
			JNI_resume();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}				
	
	/**
	 * 文字入力などのpause処理有無の判定処理<br>
	 *  <br>
	 *  @return true:文字入力などpause処理中 <br>
	 *  		false:通常状態<br>
	 *  @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
	 *  @exception RuntimeException 修復不可能な例外が発生した<br>
	 *  <br>
	 */
	public boolean pauseCheck() {
		try {
			return JNI_pauseCheck();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}	

	/**
	 * アプリ終了時に呼ぶ<br>
	 * 本リソース内部のスレッド処理を強制停止する<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
	 *  @exception RuntimeException 修復不可能な例外が発生した<br>
	 *  <br>
	 */
	public void interrupt() {
		try {
			JNI_interrupt();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}

	/**
	 * 表示中の作品の画像のオンデマンドデコードを中断させる。<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
	 *  @exception RuntimeException 修復不可能な例外が発生した<br>
	 *  <br>
	 */
	public void stopDecodeImage() {
		try {
			JNI_stopDecodeImage();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}			
	}

	/**
	 * Viewer描画コントローラーを設定する<br>
	 *  <br>
	 *  @param cDraw Viewer描画コントローラー<br>
	 *  <br>
	 */
	public void setDrawClass(XmdfDraw cDraw) {
		// cDraw is protected so subclasses can read it. Like the listeners, it is handed to the
		// native side only in setActiveObject.
		this.cDraw = cDraw;
	}

	/**
	 * 画像デコーダーを設定する<br>
	 *  <br>
	 *  @param cXmdfUtil 画像デコーダー<br>
	 *  <br>
	 */
	public void setXmdfImageDecoder(XmdfImageDecoder cXmdfUtil) {
		this.cXmdfUtil = cXmdfUtil;
	}

	/**
	 * タイマーを設定する<br>
	 *  <br>
	 *  @param cXmdfTimer タイマー<br>
	 *  <br>
	 */
	public void setXmdfTimer(XmdfTimer cXmdfTimer) {
		this.cXmdfTimer = cXmdfTimer;
	}

	/**
	 * 各種リスナーを登録して稼動状態にする<br>
	 *  <br>
	 *  @param vibrationRequestListener バイブ実行リクエストインタフェース<br>
	 *  @param mediaUpdateListener メディア更新を通知するインタフェース<br>
	 *  @param backLightRequestListener バックライト制御を行うインタフェース<br>
	 *  @param mediaControlCommandListener メディア制御を行うインタフェース<br>
	 *  @param scrollUpdateListener 文字選択領域のスクロールを行うインタフェース<br>
	 *  @param Key ソフトキー、デバイスキーの説明文字列<br>
	 *  <br>
	 */
	protected void setActiveObject(VibrationRequestListener vibrationRequestListener , MediaUpdateListener mediaUpdateListener, BackLightRequestListener backLightRequestListener, MediaControlCommandListener mediaControlCommandListener, ScrollUpdateListener scrollUpdateListener , String Key) {
		
		try {
			// Every field set through the setters is read at this moment. Any not set by then are
			// passed as null, and a setter called afterwards changes only the Java field. The
			// native method is static, so it receives no reference to this viewer and no heapPtr.
			JNI_setActiveObject(cDraw,cXmdfUtil,cXmdfTimer,cImageUpdate, vibrationRequestListener , mediaUpdateListener , cKeyControl, cIndicatorEventListener, cCloseListener, backLightRequestListener, mediaControlCommandListener, scrollUpdateListener, Key);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}				
	}


	/**
	 * ネイティブ側のViewerを解放する<br>
	 */
	public abstract void destroy();

	/**
	 * Java側で生成したviewerインスタンスのHeapIDを返す<br>
	 *  <br>
	 *  @return　固有の管理HeapID<br>
	 *  <br>
	 */
	public int getHeapPtr() {
		// Stays 0 unless a subclass assigns it. It is the same value given to each controller when
		// that controller is created.
		return heapPtr;
	}
	
	/**
	 * 指定した座標から画像情報が取得できる場合、画像の種別情報とデコード後の画像サイズを返す<br>
	 *  <br>
	 *  @param position 判定を行う座標<br>
	 *  <br>
	 *  @return 座標上に存在する画像の情報<br>
	 *  <br>
	 *  @exception IllegalStateException 不正な状態で該当メソッドが呼び出された場合<br>
	 *  @exception RuntimeException 修復不可能な例外が発生した場合<br>
	 *  <br>
	 */
	public byte[] getImageInfo(Point position) {
	
		try {
			// A null position throws NullPointerException here, before the native call, and the
			// RuntimeException catch rethrows it.
			return JNI_getImageInfo(position.x , position.y);				
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}				
	}
						

	/* ===========================================================
	 * プライベートメソッド
	 * =========================================================== */
	private native byte[] JNI_getImageInfo(int x, int y);
	
	private native FontInfo JNI_getFontInfo();	
	
	private native void JNI_setFontInfo(FontInfo fontInfo);
	
	private native Rect JNI_getWindowRect();	
	
	private native void JNI_setWindowRect(Rect windowRect);

	/** 作品単純書誌情報取得*/
	private native SimpleBookInfo JNI_getSimpleBookInfo(String path);

	/** Viewerの状態取得*/
	private native int JNI_getStatus();

	/** テキストビューアの用途種別、プラットホーム種別などの情報の取得 */
    private native int JNI_getActiveContentsInfo();

	/**　画面再描画*/
	private native void JNI_redraw();	
	
	/**　コンテンツの中断*/
	private native void JNI_pause();	
	
	/**　コンテンツの再開*/
	private native void JNI_resume();	
	
	/**　文字入力などの中間処理チェック*/
	private native boolean JNI_pauseCheck();
	
	/** アプリ終了を通知*/
	private native void JNI_interrupt();

	/** 画像デコードの中断*/
	private native void JNI_stopDecodeImage();
	
	/** 機能の駆動開始*/
	private native static void JNI_setActiveObject(XmdfDraw cDraw, XmdfImageDecoder cXmdfUtil, XmdfTimer cXmdfTimer , ImageUpdateListener cImageUpdate,VibrationRequestListener listener, MediaUpdateListener playSound, KeyControlListener cKeyControl,
				IndicatorEventListener cIndicatorEventListener, CloseRequestListener cCloseListener, BackLightRequestListener cBackLightRequestListener , MediaControlCommandListener cMediaControlCommandListener,
				ScrollUpdateListener cScroller , String Key);
	
	/** テキストビューアの現在の動作状態の取得 */
    private native int JNI_getActiveStatus();

    /** 基準線属性の取得 */
    private native int JNI_getBaselineAttribute();

    /** スクロールバー情報の取得 */
    private native ScrollBarInfo JNI_getScrollBarInfo();

    /** 前のページに戻れるかの取得 */
    private native boolean JNI_checkTurnForward();

    /** 次のページに進めるかの取得 */
    private native boolean JNI_checkTurnBackward();
	
}
