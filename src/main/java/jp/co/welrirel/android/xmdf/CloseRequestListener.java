package jp.co.welrirel.android.xmdf;

/**
 * ビューアのクローズリクエストをUI側に通知するリスナー。アプリは実装せず、常に null のまま渡される。
 */
public interface CloseRequestListener {
}
