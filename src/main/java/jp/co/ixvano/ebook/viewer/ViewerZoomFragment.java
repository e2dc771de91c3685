/*
 * Custom FrameLayout for a stepwise zoom panel that shows one of two layouts depending on the book
 * type. For book type 10 it hides the novel layout and shows or hides the previous and next page
 * buttons from flags. For any other type it hides the comic layout and shows cancel and apply
 * buttons with a text-size percentage label. setBookType must be called before changeState, which
 * reads the Bundle and then calls init. Every wired button reports clicks to the one
 * ZoomButtonClickListener.
 */
package jp.co.ixvano.ebook.viewer;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

/**
 * 拡大設定を行う画面を表示するフラグメントです.
 * 
 */
public class ViewerZoomFragment extends FrameLayout {

    /** ログに吐き出すタグ名. */
    private static final String TAG = "ViewerZoomFragment";
    /** 最大拡大率. */
    private static final int MAX_ZOOM = 150;
    /** 最小拡大率. */
    private static final int MIN_ZOOM = 50;

    /** コンテキスト. */
    Context mContext;
    /** 現在の拡大率. */
    int mScale;
    /** ブックの種別. */
    private long mBookType;
    /** 次ページがあるか. */
    private boolean mIsNext;
    /** 前ページがあるか. */
    private boolean mIsPrev;

    /** ボタンタップ時に呼ばれるリスナ. */
    private OnClickListener mClickListener = new ZoomButtonClickListener(this);

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     */
    public ViewerZoomFragment(final Context context) {
        // Chains to the three-argument constructor with null attributes and default style 0.
        this(context, null);
    }

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     * @param attrs
     *            アトリビュート
     */
    public ViewerZoomFragment(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     * @param attrs
     *            アトリビュート
     * @param defStyle
     *            スタイルID
     */
    public ViewerZoomFragment(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Nothing else is set up until changeState runs.
        mContext = context;
    }

    /**
     * 初期化処理.
     */
    private void init() {
        // Looks up child views by id, so the panel layout must already be inflated into this view.
        // In the shown code, only changeState calls this.
        if (mBookType == 10L) {
            findViewById(R.id.novel_layout).setVisibility(View.GONE);
            View vButtonPrev = findViewById(R.id.button_prev_page);
            View vButtonNext = findViewById(R.id.button_next_page);
            vButtonPrev.setOnClickListener(mClickListener);
            vButtonNext.setOnClickListener(mClickListener);
            // Each button is visible only when its flag is true. Both flags read false when the
            // Bundle lacks the keys, which hides both buttons.
            if (mIsNext) {
                vButtonNext.setVisibility(View.VISIBLE);
            } else {
                vButtonNext.setVisibility(View.GONE);
            }
            if (mIsPrev) {
                vButtonPrev.setVisibility(View.VISIBLE);
            } else {
                vButtonPrev.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.comic_layout).setVisibility(View.GONE);
            View vButtonCanncel = findViewById(R.id.button_cancel);
            View vButtonApply = findViewById(R.id.button_apply);
            vButtonCanncel.setOnClickListener(mClickListener);
            vButtonApply.setOnClickListener(mClickListener);
            TextView vText = (TextView) findViewById(R.id.text_sacle);
            // %3d pads to width 3, so a scale of 80 gives "  :  80", and the label becomes the
            // text-size string followed by "  :  80%".
            String plus = "  : %3d";
            plus = String.format(plus, mScale);
            plus = getResources().getText(R.string.setting_header_category_contents_text_size)
                    + plus + "%";
            vText.setText(plus);
        }
    }

    /**
     * ブックのタイプを設定します.
     * 
     * @param bookType
     *            ブックのタイプ
     */
    public void setBookType(final long bookType) {
        // Must be set before changeState, which branches on this value.
        mBookType = bookType;
    }

    /**
     * 状態を変更します.
     * 
     * @param args
     *            段階拡大UIの状態を保持している{@link Bundle}
     */
    public void changeState(final Bundle args) {
        // Only the fields for the current type are updated, and fields for the other type keep
        // their old values.
        if (mBookType == 10L) {
            mIsNext = args.getBoolean(ExtraKeys.ZOOM_NEXT);
            mIsPrev = args.getBoolean(ExtraKeys.ZOOM_PREV);
        } else {
            // Converts the scale to a truncated percent, then clamps it to 50..150. For example,
            // 1.25f gives 125, 2.0f gives 200 then 150, and 0.3f gives 30 then 50. A missing key
            // reads 0.0f and ends at 50.
            mScale = (int) (args.getFloat(ExtraKeys.ZOOM_SCALE) * 100);
            if (mScale > MAX_ZOOM) {
                mScale = MAX_ZOOM;
            } else if (mScale < MIN_ZOOM) {
                mScale = MIN_ZOOM;
            }
        }
        // init runs after every state change, so it wires the buttons again and refreshes the
        // visibility and label each time.
        init();
    }

}
