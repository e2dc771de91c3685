package jp.co.welrirel.android.xmdf;

/**
 * 現在のページ情報 (XmdfViewer.getScrollBarInfo)。ライブラリが作り、アプリはそのまま受け渡す。
 */
public class ScrollBarInfo {
}
