/*
 * Jumps the reader to a bookmark tapped on the jump screen, finding it in the jump activity's
 * bookmarkList by view id. Frame mode is kept only if the current face data allows stepping on the
 * saved page, and a missing frame becomes frame 0. In any other case the mode is forced to PAGE,
 * with listeners told, and the binding side picks which half of a double page shows. A successful
 * move then clears cached pages, ends blank trimming, closes the jump screen and broadcasts the
 * activity's intent.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;

import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.ConfNotifier;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.data.page.AbstractPage;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.exception.BSPageNotFoundException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;

/**
 * ジャンプ画面、各ブックマークボタン押下時のリスナ
 */
class MoveBookmarkItemClickListener implements View.OnClickListener {
    /** 親 */
    final CustomMoveActivity activity;

    /**
     * コンストラクタ.
     * @param activity 親
     */
    MoveBookmarkItemClickListener(CustomMoveActivity activity){
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Button ids must match bookmark positions in the jump activity's bookmarkList.
        BSReaderBookmark bookmark = activity.bookmarkList.get(v.getId());
        int pageNo = bookmark.getPageNo();
        int frameNo = bookmark.getFrameNo();
        try {
            // フレーム閲覧モードの場合
            if ((Conf.getInstance().getViewMode() == Conf.ViewMode.FRAME) &&
                    (PageManager.getInstance().getCurrentFaceData().isEnableStep(pageNo))
                    ){

                // フレーム開始が未設定(自動の場合等)の場合
                if (frameNo == -1) {
                    // A start frame of -1 is not a real frame; for example a bookmark at page 3
                    // with frame -1 opens page 3 at frame 0.
                    frameNo = 0;
                }

                // ページ移動
                PageManager.getInstance().goAt(pageNo, frameNo);

                // フレーム閲覧モード以外の場合
            } else {
                // ページ閲覧モードに切り替え
                if(Conf.getInstance().getViewMode() != Conf.ViewMode.PAGE){
                    // The mode change is followed by a ConfNotifier notify with the same Conf
                    // instance; nothing is sent when PAGE is already set.
                    Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
                    ConfNotifier.getInstance().notify(Conf.getInstance());
                }

                // ページ移動
                if (PageManager.getInstance().isBoundedRight()) {
                    // A right binding selects FIRST_HALF of a double page, and any other binding
                    // SECOND_HALF.
                    PageManager.getInstance().goAt(pageNo, AbstractPage.ShowDoublePagePart.FIRST_HALF);
                } else {
                    PageManager.getInstance().goAt(pageNo, AbstractPage.ShowDoublePagePart.SECOND_HALF);
                }
            }

            // メモリ開放
            PageManager.getInstance().clearUnnecessaryCache();

            // 余白省略をやめる
            PageManager.getInstance().setShowBlankNone();


            // ジャンプ画面を閉じる
            activity.finish();

            // バーGUI側へブックマーク押下によるページ移動を通知
            activity.sendBroadcast(activity.intent);

            // ブックマークが登録されていない場合の未チェックの例外処理
        } catch(NullPointerException e){
            // エラーダイアログ表示
            DialogUtil.createErrorDialog(activity, new BSPageNotFoundException(ErrorCode.ERRCODE_PAGE_NOT_FOUND));
        } catch (BSException e){
            // On either error the dialog is shown while the jump screen stays open and no
            // broadcast goes out, since finish and sendBroadcast sit after the move inside the
            // try.
            DialogUtil.createErrorDialog(activity, e);
        }
    }
}
