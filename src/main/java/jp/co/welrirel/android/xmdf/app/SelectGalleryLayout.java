package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ギャラリーにセレクト用の辞書名を表示するためのテキストビューを追加したレイアウト。<br>
 * A TextView is added for selecting dictionary name to a gallery.<br>
 */
public class SelectGalleryLayout extends LinearLayout {
	
	/**
	 * Fixed width in pixels, shared by the gallery and the name text.
	 */
	private static final int WIDTH = 400;

    /**
     * Same value as ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    private static final int WRAP_CONTENT = -2;

    private static final int TEXT_PADDING = 3;

    private static final int TEXT_SIZE = 25;

    // ギャラリーのスペース数
    private static final int GALLERY_SPACING = 10;

    // 辞書名を表示するテキストビュー
    TextView mSelectDictText = null;

    // イメージリストアダプタ
    ImageListAdapter mImageListAdapter = null;

    /**
     * Alt+left/right jumping is on unless turned off through setEnableAltLRJump.
     */
    private boolean mIsEnableAltLRJump = true;

    // ギャラリ
    Gallery mGallery = null;

    /**
     * ItemSelectListenerのインスタンス<br>
     * Instance of ItemSelectListener
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new SelectGalleryItemSelectListener(
            this);

    /**
     * FocusChangeListenerのインスタンス<br>
     * Instance of FocusChangeListener
     */
    private View.OnFocusChangeListener mOnFocusChangedListener = new SelectGalleryFocusListener(this);

    /**
     * 例外ハンドラ<br>
     * Exception handler
     */
    XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;	
	
    /**
     * コンストラクタ<br>
     * Constructor
     * @param context コンテキスト
     * @param adapter イメージリストアダプタ
     */
	public SelectGalleryLayout(Context context,ImageListAdapter adapter) {
        // The delegated constructor sets the handler to null first. The context replaces it only
        // if it implements the listener interface.
        this(context, adapter, null);
        if (context instanceof XmdfUIBase.OnXmdfExceptionListener) {
            mOnXmdfExceptionListener = (XmdfUIBase.OnXmdfExceptionListener) context;
        }
	}
	
    /**
     * コンストラクタ<br>
     * Constructor
     * 
     * @param context コンテキスト
     * @param adapter イメージリストアダプタ
     * @param listener 例外ハンドラ
     */
	public SelectGalleryLayout(Context context,ImageListAdapter adapter,XmdfUIBase.OnXmdfExceptionListener listener) {
		// Built on the application context, and the child views use getContext(), so they share
		// it.
		super(context.getApplicationContext());
		
        // The adapter is required. Every later method uses it without a null check.
        if (adapter == null) {
            throw new NullPointerException();
        }
		mImageListAdapter = adapter;
		mOnXmdfExceptionListener = listener;
		initialize();
	}
	
    /**
     * 初期化処理<br>
     * Initialize
     */
    private void initialize() {
        mSelectDictText = new TextView(getContext());
        mGallery = new Gallery(getContext());

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams gLayoutParams = 
            new LinearLayout.LayoutParams(WIDTH, WRAP_CONTENT);
        mGallery.setSpacing(GALLERY_SPACING);

        LinearLayout.LayoutParams tLayoutParams = 
            new LinearLayout.LayoutParams(WIDTH, WRAP_CONTENT);
        mSelectDictText.setPadding(TEXT_PADDING, TEXT_PADDING, TEXT_PADDING, TEXT_PADDING);
        mSelectDictText.setGravity(Gravity.CENTER_HORIZONTAL);
        mSelectDictText.setTextColor(Color.WHITE);
        mSelectDictText.setTextSize(TEXT_SIZE);

        mGallery.setOnItemSelectedListener(mOnItemSelectedListener);
        mGallery.setOnFocusChangeListener(mOnFocusChangedListener);

        mGallery.setAdapter(mImageListAdapter);

        // The gallery is added first, so the name text shows below it.
        this.addView(mGallery, gLayoutParams);
        this.addView(mSelectDictText, tLayoutParams);
	}
	
    /**
     * Alt＋方向キーの左右でギャラリーの先頭末尾にジャンプできる機能の有効無効を決定<br>
     * Decides availability of function to jump to the top-most or last one 
     * of gallery by pressing Alt+arrow-key
     * @param ena 有効化(有効->true 無効->false) (default:true)
     */
	public void setEnableAltLRJump(boolean ena) {
		mIsEnableAltLRJump = ena;
	}
	
    /**
     * ファイル名に対応するアイテムをセレクト<br>
     * Selects the item for the file name
     * @param fileName ファイル名
     */
    public void setSelection(String fileName) {
        // The adapter's position is passed on unchanged.
        setSelection(mImageListAdapter.getPositionFromFileName(fileName));    	
    }	
	
    /**
     * セレクトするアイテムのインデックスを設定<br>
     * Sets the index of item to select
     * @param idx アイテムのインデックス 
     */
	public void setSelection(int idx) {
        // The gallery is only called when the index actually changes.
        if (mGallery.getSelectedItemPosition() != idx) {
            mGallery.setSelection(idx);
        }
	}
	
    /**
     * (ギャラリー内の)アイテムのクリックリスナー設定<br>
     * Sets a listener for items in Gallery
     * @param listener アイテムクリックリスナ(OnItemClickListener) 
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGallery.setOnItemClickListener(listener);		
	}
	
    /**
     * リソース解放<br>
     * Release a resource
     */
    public void release() {
        mImageListAdapter.release();
	}
	
    /**
     * アイテム数を返す<br>
     * Return the number of items
     * @return アイテム数 
     */
    public int getCount() {
        return mImageListAdapter.getCount();
	}
	
    /**
     * Android標準onKeyUp,onKeyDown呼び出し前にALT+方向キー左右を
     * キャッチするためオーバーライド<br>
     * Overrides to catch the KEYCODE_ALT + KEYCODE_DPAD_LEFT or 
     * KEYCODE_ALT + KEYCODE_DPAD_RIGHT events.
     * This will be called before onKeyUp or onKeyDown are called by 
     * the Android system, making it possible for us to capture particular
     * keys before Android system captures them.
     * @param event キーイベント 
     * @return イベントを消費完了したかどうか 
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mIsEnableAltLRJump) {
            return super.dispatchKeyEvent(event);
        }
        
        boolean isAltLOrR = false;

        // With an empty gallery, Alt+left/right falls through to normal dispatch.
        if (event.isAltPressed()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // ALT+左ボタンでギャラリー先頭に
                if (mImageListAdapter.getCount() > 0) {
                    isAltLOrR = true;
                    setSelection(0);
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // ALT+右ボタンでギャラリー最後尾に
                if (mImageListAdapter.getCount() > 0) {
                    isAltLOrR = true;
                    setSelection(mImageListAdapter.getCount() - 1);
                }
            }

        }

        // isAltLOrRがtrueの場合、キーがギャラリーに渡るのを防止
        if (isAltLOrR) {
            // No action check is made, so both the key-down and the key-up events select and are
            // consumed.
            return true;
        }
        
        return super.dispatchKeyEvent(event);
    }	
}
