/*
 * Builds one row of the gaiji list as a vertical layout that holds a title row drawn in red and an
 * explanation row drawn in black, both rendered through GaijiListAdapter.setView with settings
 * read from the owning adapter. The constructor either renders the explanation at once or leaves
 * it empty when it is marked pending. refresh() later redraws the title if it was drawn and fills
 * in a pending explanation only once.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * 外字一覧に表示するビューです.<br>
 * View for showing an item in the gaiji list.<br>
 */
class GaijiItemView extends LinearLayout {

    /**
     * Adapter whose shared fields (search view, character size, contents name, bookmark and layout
     * params) supply the rendering settings for this row.
     */
    final GaijiListAdapter owner;

    // 項目名
    private LinearLayout titleLayout;

    // 説明
    private LinearLayout explanationLayout;

    // 本文インデックス値
    private long position = -1;

    // 本文インデックスオフセット
    private int offset = -1;

    // 項目名(本文文字コード)
    private char[] text = null;

    // 項目名を描画したかどうか
    private boolean titleDrawn = false;

    // 説明未処理かどうか
    private boolean explanationPending = false;

    /**
     * コンストラクタ<br>
     * Constructor
     * 
     * @param owner GaijiListAdapterインスタンス
     * @param context context
     * @param text 項目名(本文文字コード)
     * @param position 本文インデックス値
     * @param offset 本文インデックスオフセット
     * @param explanationPending true:説明未処理
     */
    public GaijiItemView(GaijiListAdapter owner, Context context, char[] text, long position,
            int offset, boolean explanationPending) {
        super(context);

        this.owner = owner;

        titleLayout = new LinearLayout(getContext());
        explanationLayout = new LinearLayout(getContext());

        this.text = text;
        this.position = position;
        this.offset = offset;
        this.explanationPending = explanationPending;

        this.setOrientation(VERTICAL);

        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        explanationLayout.setOrientation(LinearLayout.HORIZONTAL);

        if (owner.mViewLayout == null) {
            this.addView(titleLayout);
            this.addView(explanationLayout);
        } else {
            this.addView(titleLayout, owner.mViewLayout);
            this.addView(explanationLayout, owner.mViewLayout);
        }

        // The last argument is true only when the explanation is not pending. The returned flag is
        // kept so that refresh() redraws the title only if this call reported true.
        titleDrawn = GaijiListAdapter.setView(owner.mSearchListView, text, titleLayout, Color.RED, true,
                context, owner.mCharSize, owner.mContentsName, explanationPending ? false : true);

        // A pending explanation gets an empty placeholder now, and refresh() later replaces it
        // with the text from getSimpleExplanation.
        if (explanationPending) {
            GaijiListAdapter.setView(owner.mSearchListView, "".toCharArray(), explanationLayout, Color.BLACK,
                    true, context, 16.0f, owner.mContentsName, false);
        } else {
            GaijiListAdapter.setView(owner.mSearchListView, GaijiListAdapter.getSimpleExplanation(owner.mBookMark,
                    owner.mSearchListView, position, offset, owner.mContentsName),
                    explanationLayout, Color.BLACK, false, context, 16.0f, owner.mContentsName,
                    true);
        }
    }

    /**
     * 再描画する<br>
     * Refresh the view
     */
    public void refresh() {
        // The result of this redraw is stored again, so the next refresh uses the latest outcome.
        if (titleDrawn) {
            titleLayout.removeAllViews();
            titleDrawn = GaijiListAdapter.setView(owner.mSearchListView, text, titleLayout, Color.RED, true,
                    getContext(), owner.mCharSize, owner.mContentsName, true);
        }

        if (explanationPending) {
            // The flag is cleared before drawing, so a later refresh() does not rebuild the
            // explanation a second time.
            explanationPending = false;

            explanationLayout.removeAllViews();

            GaijiListAdapter.setView(owner.mSearchListView, GaijiListAdapter.getSimpleExplanation(owner.mBookMark,
                    owner.mSearchListView, position, offset, owner.mContentsName),
                    explanationLayout, Color.BLACK, false, getContext(), 16.0f, owner.mContentsName,
                    true);
        }
    }

}
