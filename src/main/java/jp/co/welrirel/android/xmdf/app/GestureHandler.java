/*
 * Routes touch gestures on the book view. Each callback first offers the event to the owner's
 * optional gesture, double-tap or down listener, and acts itself only if that listener does not
 * consume it. onDown and onSingleTapUp work as a pair through the owner's mIsTouchDown flag:
 * onDown sets it in view status 6, and onSingleTapUp releases the pointer and clears it. In comic
 * flows, onScroll turns a horizontal drag of 96 or more into one page step. It then sets
 * mDisableMove and clears mIsEnableFling, so later scroll calls and the next fling do nothing
 * more. Confirmed single taps go through handleTap and dispatchTap.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.PointerStatusInfo;

/**
 * ジェスチャー制御を行う画面制御クラスです。
 */
class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    /** 画面制御インスタンス上位 */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     *
     * @param xmdfUIBase 画面制御インスタンス
     */
    GestureHandler(final XmdfUIBase xmdfUIBase) {
        uiBase = xmdfUIBase;
    }

    /**
     * タッチイベント
     */
    @Override
    public boolean onDown(final MotionEvent event) {
        if (uiBase.mBookView == null) {
            return false;
        }

        // A listener that returns true consumes the event, and all handling below is skipped.
        if (uiBase.mOnGestrueListener != null
                && uiBase.mOnGestrueListener.onDown(event)) {
            return true;
        }

        Point point = new Point((int) event.getX(), (int) event.getY());

        // The comic page check comes first, and it does not set mIsTouchDown. As a result,
        // onSingleTapUp releases no pointer after a comic-page press.
        if(uiBase.isShowingComicPage()){
            //漫画本文時
            uiBase.mBookView.getPoinerController().pressPointer(point);
        }else if (uiBase.getBookViewStatus() == 6) {
            // 本文時

            // 操作ペン使用中のためペンアイコンを非表示にする
            if (uiBase.mBookView.getPoinerController().getPenKeyStatus()) {
                uiBase.mBookView.getPoinerController()
                        .changePenKeyStatus(false);
            }
            // Set before the press so that onSingleTapUp knows a pointer press is waiting to be
            // released.
            uiBase.mIsTouchDown = true;
            uiBase.mBookView.getPoinerController().pressPointer(point);

            // 画面変化確認
            uiBase.callCoreStateChangeListener();
        }
        // Returns true whenever a book view exists, even if neither branch ran.
        return true;
    }

    /**
     * タッチ状態保持イベント
     */
    @Override
    public void onShowPress(final MotionEvent event) {
        if (uiBase.mOnGestrueListener != null) {
            uiBase.mOnGestrueListener.onShowPress(event);
        }
    }

    /**
     * シングルタップイベント
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        if (uiBase.mBookView == null) {
            return false;
        }

        if (uiBase.mOnGestrueListener != null
                && uiBase.mOnGestrueListener.onSingleTapUp(event)) {
            return true;
        }

        // Only a press that onDown started in status 6 is released here. Clearing the flag makes a
        // second tap-up do nothing.
        if (uiBase.mIsTouchDown) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            uiBase.releasePointer(point);
            uiBase.mIsTouchDown = false;
            return true;
        }
        return false;
    }

    /**
     * スクロールイベント
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        if (uiBase.mBookView == null) {
            return false;
        }
        if ((uiBase.isShowingBook() && uiBase.isDisplayFlowBodyOrWord())
                || uiBase.isDisplayFlowComic()) {
            // Distances are passed on only while a body/word flow of a shown book or a comic flow
            // is displayed. Otherwise both owner distances are zeroed.
            uiBase.updateDistance(distanceX, distanceY, 1000);
        } else {
            uiBase.mDistanceX = 0.0f;
            uiBase.mDistanceY = 0.0f;
        }

        // The down listener is told about every scroll before the mDisableMove check, and its
        // return value is ignored here.
        if (uiBase.mOnDownListener != null) {
            uiBase.mOnDownListener.onDown();
        }
        // After a comic page turn sets mDisableMove, the remaining scroll events are consumed
        // without moving anything.
        if (uiBase.mDisableMove) {
            return true;
        }
        if (uiBase.mOnGestrueListener != null
                && uiBase.mOnGestrueListener.onScroll(e1, e2, distanceX,
                        distanceY)) {
            return true;
        }

        if (uiBase.getBookViewStatus() == 6) {
            uiBase.mIsScroll = true;
            uiBase.startScroll(e2);
            // 画面変化確認
            uiBase.callCoreStateChangeListener();
            return true;
        }
        if (uiBase.isPressKeyScrollable()) {
            // キースクロールを設定
            if (Math.abs(distanceX) <= Math.abs(distanceY) * 1000) {
                if (distanceY < -16) {
                    // 上スクロール
                    uiBase.mBookView.getKeyController().pressUpKey(false, true,
                            16);
                    return true;
                } else if (distanceY > 16) {
                    // 下スクロール
                    uiBase.setUpdateUnreadBookmark(true);
                    uiBase.mBookView.getKeyController().pressDownKey(false,
                            true, 16);
                    return true;
                }
            }
        } else {
            if (uiBase.isDisplayFlowComic()) {
                // Example: mDistanceX 130 and mDistanceY 40 give one page step and leave 34. A
                // positive distance presses up when bound and down when not; a negative one does
                // the opposite. Each call takes at most one step, even above 192.
                if (Math.abs(uiBase.mDistanceX) >= 96
                        && Math.abs(uiBase.mDistanceX) > Math
                                .abs(uiBase.mDistanceY)) {
                    // フリング処理を一度無効化
                    uiBase.mIsEnableFling = false;
                    if (uiBase.mDistanceX > 0) {
                        uiBase.mDistanceX -= 96;
                        if (uiBase.getContentBind()) {
                            uiBase.mBookView.getKeyController().pressUpKey(
                                    false, true, 0);
                        } else {
                            uiBase.setUpdateUnreadBookmark(true);
                            uiBase.mBookView.getKeyController().pressDownKey(false, true, 0);
                        }
                    } else {
                        uiBase.mDistanceX += 96;
                        if (uiBase.getContentBind()) {
                            uiBase.setUpdateUnreadBookmark(true);
                            uiBase.mBookView.getKeyController().pressDownKey(
                                    false, true, 0);
                        } else {
                            uiBase.mBookView.getKeyController().pressUpKey(false, true, 0);
                        }
                    }
                    // Because this is set after a turn, later onScroll calls return early at the
                    // mDisableMove check.
                    uiBase.mDisableMove = true;
                }
                // A comic flow consumes the scroll whether or not a page moved, so startScroll
                // below is not reached.
                return true;
            } else if (uiBase.isShowingBook()
                    && uiBase.isDisplayFlowBodyOrWord()) {
                // In a body/word flow, the content binding is passed to the ScrollLayout as its
                // horizontal setting, and the event is consumed.
                uiBase.mScrollLayout.setHorizontal(uiBase.getContentBind());
                return true;
            }
        }
        // Every other case starts a scroll from the latest event and reports the event as not
        // handled.
        uiBase.startScroll(e2);
        return false;
    }

    /**
     * ロングタッチイベント
     */
    @Override
    public void onLongPress(final MotionEvent event) {
        if (uiBase.mBookView == null) {
            return;
        }
        if (uiBase.mOnGestrueListener != null) {
            uiBase.mOnGestrueListener.onLongPress(event);
        }
        // The custom listener's onLongPress is called, but its result cannot stop the context menu
        // (layout status 0) or the long-touch flag (view status 6).
        if (uiBase.mScrollLayout.getLayoutStatus() == 0) {
            uiBase.mScrollLayout.openContextMenu();
        }
        if (uiBase.getBookViewStatus() == 6) {
            // 本文表示時のみtrue
            uiBase.mIsLongToutch = true;
        }
    }

    /**
     * フリックイベント
     */
    @Override
    public boolean onFling(final MotionEvent event, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        if (uiBase.mBookView == null) {
            return false;
        }
        if (uiBase.mOnGestrueListener != null
                && uiBase.mOnGestrueListener.onFling(event, e2, velocityX,
                        velocityY)) {
            return true;
        }
        if (uiBase.mOnDownListener != null) {
            uiBase.mOnDownListener.onDown();
        }

        if (uiBase.isPressKeyScrollable()) {
            // The press count is |velocityY / 100|, rounded up by the loop. For example, 250 gives
            // 2.5 and three presses. A positive velocity presses up; zero or negative presses
            // down, and a velocity of 0 makes no presses.
            float scrollY = Math.abs(velocityY / 100);

            // キースクロールを設定
            if (Math.abs(velocityX) <= Math.abs(velocityY) * 1000) {
                if (0.0f < velocityY) {
                    for (int i = 0; i < scrollY; ++i) {
                        uiBase.mBookView.getKeyController().pressUpKey(false,
                                true, 16);
                    }
                    return true;
                } else {
                    for (int i = 0; i < scrollY; ++i) {
                        uiBase.mBookView.getKeyController().pressDownKey(false,
                                true, 16);
                    }
                }
            }
            // In key-scroll mode the fling is reported as handled, even when the direction test
            // above fails.
            return true;
        }
        return false;
    }

    /**
     * シングルタップ確定イベント
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
        if (uiBase.mBookView == null) {
            return false;
        }

        if (uiBase.mOnDoubleTapListener != null
                && uiBase.mOnDoubleTapListener
                        .onSingleTapConfirmed(event)) {
            return true;
        }
        // A down listener that returns true leaves the confirmed tap unhandled and skips
        // handleTap.
        if (uiBase.mOnDownListener != null && uiBase.mOnDownListener.onDown()) {
            return false;
        }
        return handleTap(event);
    }

    /**
     * A double tap is only offered to the owner's double-tap listener; nothing else acts on it.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent event) {
        if (uiBase.mBookView == null) {
            return false;
        }

        if (uiBase.mOnDoubleTapListener != null
                && uiBase.mOnDoubleTapListener.onDoubleTap(event)) {
            return true;
        }
        return false;
    }

    /**
     * タップ処理
     * 
     * @param event タッチイベント
     * @return 処理した場合true
     */
    private boolean handleTap(final MotionEvent event) {
        if (uiBase.mBookView == null) {
            return false;
        }
        // In book status 1, the tap is dispatched with flag 1 only for body/word, search or comic
        // flows of the active contents. Statuses 2 and 3 use flag 0, which acts only on pointer
        // areas. Every other status returns false.
        switch (uiBase.mBookView.getStatus()) {
        case 1:
            int contentInfo = uiBase.getActiveContentsInfo();
            if (uiBase.isDisplayFlowBodyOrWord(contentInfo)
                    || uiBase.isDisplayFlowSearch(contentInfo)) {
                dispatchTap(event, 1);
            } else if (uiBase.isDisplayFlowComic(contentInfo)) {
                dispatchTap(event, 1);
            } else {
                return false;
            }
            break;
        case 2:
        case 3:
            dispatchTap(event, 0);
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * タップ処理の振り分け
     * 
     * @param event TouchEvent
     * @param flag 更新フラグ
     */
    private void dispatchTap(final MotionEvent event, final int flag) {
        Point point = new Point((int) event.getX(), (int) event.getY());

        PointerController poinerController = uiBase.mBookView
                .getPoinerController();
        PointerStatusInfo pointerStatus = poinerController
                .getPointerStatus(point);
        // Inside an event area, an unselected area first gets focus. In both cases the pointer is
        // then released and a paused book view is resumed.
        if (pointerStatus.getEvent()) {
            // XMDFポインタの選択エリアの場合、
            // そのエリアで選択中か判定
            if (!pointerStatus.getEventSelected()) {
                // 選択中でないなら「選択」状態にして
                // 合わせて画面更新
                poinerController.setFocus(point);
                uiBase.releasePointer(point);
                if (uiBase.mBookView.pauseCheck()) {
                    uiBase.mBookView.resume();
                }
            } else {
                uiBase.releasePointer(point);
                if (uiBase.mBookView.pauseCheck()) {
                    uiBase.mBookView.resume();
                }
            }
        } else {
            // Outside any area, flag 0 does nothing. With flag 1, a comic page or koma presses
            // down. Otherwise, a true font direction presses down with animation 1, and any other
            // direction presses right with animation 3.
            if (flag != 0) {
                if (uiBase.isShowingComicPage()
                        || uiBase.isShowingComicKoma()) {
                    uiBase.setUpdateUnreadBookmark(true);
                    uiBase.mBookView.getKeyController().pressDownKey(false,
                            true,16);
                } else if (uiBase
                        .getFontInfo().getDirection()
                        && flag == 1) {
                    // タップ有効エリア以外をタッチした場合、
                    // 指定画面更新方法にしたがって処理
                    uiBase.setUpdateUnreadBookmark(true);
                    // アニメーション設定
                    uiBase.mXmdfSurfaceView.setAnimation((byte) 1);
                    uiBase.mBookView.getKeyController().pressDownKey(false,
                            true, 16);
                } else {
                    // アニメーション設定
                    uiBase.mXmdfSurfaceView
                            .setAnimation((byte) 3);
                    uiBase.mBookView.getKeyController().pressRightKey(false,true,16);
                }
            }
        }
    }

}
