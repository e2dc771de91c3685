package jp.co.welrirel.android.xmdf;

/**
 * メディア更新を通知するリスナー。アプリは実装せず、常に null のまま渡される。
 */
public interface MediaUpdateListener {
}
