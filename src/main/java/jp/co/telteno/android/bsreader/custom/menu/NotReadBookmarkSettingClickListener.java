/*
 * Moves to the unread bookmark's page from the bookmark setting screen. In frame mode, when
 * stepping is allowed on that page, it goes to frame 0; otherwise it sets the view mode to PAGE
 * and shows the page, choosing a half only for a double page. It then clears cached pages, closes
 * the screen and broadcasts the activity's intent.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;

import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.page.AbstractPage;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;

/**
 * ブックマーク編集、未読ブックマークボタン押下時のリスナ
 */
class NotReadBookmarkSettingClickListener implements View.OnClickListener {
    /** 親 */
    final CustomBookmarkSettingActivity activity;

    /**
     * コンストラクタ
     * @param activity 親
     */
    NotReadBookmarkSettingClickListener(CustomBookmarkSettingActivity activity){
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // If the unread page is unset or not below the maximum page number, nothing moves, but the
        // cache is still cleared, the screen still closes and the broadcast still goes out.
        try {
            // 未読ブックマークが設定されている場合
            if ((activity.notReadBookmark.getPageNo() != null) &&
                    (activity.notReadBookmark.getPageNo() < PageManager.getInstance().getMaxPageNo())) {

                // フレーム閲覧モードの場合
                if (Conf.getInstance().isFrameMode() &&
                        PageManager.getInstance().getCurrentFaceData().isEnableStep(activity.notReadBookmark.getPageNo())
                        ) {
                    // 未読ブックマークの設定ページへ移動
                    PageManager.getInstance().goAt(activity.notReadBookmark.getPageNo(), 0);

                    // ページ閲覧モードの場合
                } else {
                    // pos stays null for a single page, so goAt receives no half for it.
                    AbstractPage.ShowDoublePagePart pos = null; // 見開きの場合のみ設定

                    // getAt fetches the target page to ask whether it is a double page; for one, a
                    // right binding picks the first half and any other binding the second.
                    if (PageManager.getInstance().getAt(activity.notReadBookmark.getPageNo()).isDoublePage()) { // 見開きの場合
                        if (PageManager.getInstance().isBoundedRight()) {
                            pos = AbstractPage.ShowDoublePagePart.FIRST_HALF;
                        } else {
                            pos = AbstractPage.ShowDoublePagePart.SECOND_HALF;
                        }
                    }
                    // 未読ブックマークの設定ページへ移動
                    Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
                    // Unlike the bookmark item listeners, the mode is set to PAGE here without a
                    // ConfNotifier notify, and setShowBlankNone is not called on this path.
                    PageManager.getInstance().goAt(activity.notReadBookmark.getPageNo(),
                            pos);
                }
            }

            // メモリ開放
            PageManager.getInstance().clearUnnecessaryCache();

            // ブックマーク編集画面を閉じる
            activity.finish();

            // バーGUI側へページ移動を通知
            activity.sendBroadcast(activity.intent);

        } catch (BSException e) {
            // エラーダイアログの表示
            DialogUtil.createErrorDialog(activity,e);
        }
    }

}
