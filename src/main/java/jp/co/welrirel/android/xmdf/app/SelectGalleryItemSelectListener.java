package jp.co.welrirel.android.xmdf.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * SelectGalleryLayout アイテムセレクトリスナ<br>
 * ギャラリーの選択変更時に呼ばれる<br>
 * SelectGalleryLayout item_selected listener <br>
 * Called when the selection in the gallery is changed
 */
class SelectGalleryItemSelectListener implements AdapterView.OnItemSelectedListener {

    final SelectGalleryLayout owner;

    /**
     * コンストラクタ<br>
     * Constructor
     * 
     * @param owner SelectGalleryLayoutインスタンス
     */
    SelectGalleryItemSelectListener(SelectGalleryLayout owner) {
        super();
        this.owner = owner;
    }

    /**
     * ギャラリーの選択アイテムを変更する<br>
     * Changes the selection item in the gallery
     * 
     * @param parent  AdapterViewのインスタンス<br>
     *                AdapterView container     
     * @param view この中で現在選択されているViewはparentのチャイルド<br>
     *             View in polymorphic AdapterView that currently selected.  
     * @param position コンテナ内のviewの位置(0から)<br>
     *                 The position of the view in the adapter.
     * @param id フォーカスしているビューのID<br>
     *           Row id of the view being selected.
     *
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        try {
            // Positions at or beyond the adapter count are ignored.
            if (position < owner.mImageListAdapter.getCount()) {
                owner.mSelectDictText.setText(owner.mImageListAdapter.getImageInfo(position)
                        .getItemName());

                // 選択中のビューを直接選択状態にする
                owner.mGallery.getSelectedView().setSelected(true);
            }
        } catch (Exception e) {
            // The handler may be null when neither constructor received one.
            XmdfUIBase.onXmdfException(e, owner.mOnXmdfExceptionListener);
        }
    }

    /**
     * ギャラリーに表示するアイテムが無い時<br>
     * When no items in the gallery
     * 
     * @param parent AdapterViewのインスタンス(ignores)<br>
     *               AdapterView container (ignores) 
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
        // nothing to do
    }

}
