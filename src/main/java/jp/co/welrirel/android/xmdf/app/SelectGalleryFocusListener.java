package jp.co.welrirel.android.xmdf.app;

import android.view.View;

/**
 * SelectGalleryLayout フォーカスリスナ<br>
 * ギャラリーがフォーカスを得たときに呼ばれる<br>
 * SelectGalleryLayout focus listener <br>
 * Called when gallery gets focus
 */
class SelectGalleryFocusListener implements View.OnFocusChangeListener {

    final SelectGalleryLayout owner;

    /**
     * コンストラクタ<br>
     * Constructor
     * 
     * @param owner SelectGalleryLayoutインスタンス
     */
    SelectGalleryFocusListener(SelectGalleryLayout owner) {
        super();
        this.owner = owner;
    }

    /**
     * ギャラリーの選択/非選択状態を変える<br>
     * 選択状態なら選択アイテムにフォーカスを取らせる<br>
     * Changes the selection / non-selection state of the gallery <br>
     * If the state is selected, gives the focus to the selected item<br>
     * 
     * @param v フォーカスを得たViewのインスタンス(ignores)<br>
     *          View instance which gets focus (ignores)
     * @param hasFocus フォーカスを得ているか(フォーカスを得た->true フォーカスを失った->false)<br>
     *                 Whether the view gets focus<br>
     *                 (true when the view gets focus, false if focus is lost)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing.
        if (hasFocus) {
            // Null when the gallery has no items.
            View selectedView = owner.mGallery.getSelectedView();
            if (selectedView != null) {
                // Focus moves from the gallery itself to the selected item view.
                selectedView.requestFocus();
                selectedView.setSelected(true);
                selectedView.setFocusableInTouchMode(true);
                // The view ends up not focusable in touch mode.
                selectedView.setFocusableInTouchMode(false);
            }
        }
    }

}
