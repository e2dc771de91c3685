/*
 * Handles the zoom dialog's common buttons by forwarding each one to the main viewer fragment,
 * found under the tag frag_viewer_main in the activity's support fragment manager. Cancel returns
 * to page view, apply sets the font size to the dialog's mScale, and the page buttons move back or
 * forward.
 */
package jp.co.ixvano.ebook.viewer;

import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.ViewerActivity;

/**
 * ZoomButtonClickListener ズームダイアログ共通ボタンリスナ
 * 
 */
class ZoomButtonClickListener implements View.OnClickListener {

    /**
     * outerの参照
     */
    final ViewerZoomFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param frag outerインスタンス
     */
    ZoomButtonClickListener(final ViewerZoomFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // mContext must be a ViewerActivity for this cast to succeed.
        FragmentManager fm = ((ViewerActivity) this.fragment.mContext).getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        // 本文を表示しているFragmentのインスタンスを取得
        HyBookMainFragment frag = (HyBookMainFragment) fm
                .findFragmentByTag("frag_viewer_main");
        // If the main fragment is not found, every button does nothing; unknown ids are ignored as
        // well.
        switch (id) {
        case R.id.button_cancel:
            // 本文表示に戻る処理
            if (frag != null) {
                frag.changePageView();
            }
            break;
        case R.id.button_apply:
            if (frag != null) {
                frag.changeFontSize(this.fragment.mScale);
            }
            break;
        case R.id.button_prev_page:
            if (frag != null) {
                frag.moveToPrevPage();
            }
            break;
        case R.id.button_next_page:
            if (frag != null) {
                frag.moveToNextPage();
            }
            break;
        default:
        }
    }
}
