/*
 * Single callback for an enter-key event, given its EventExecInfo; it returns an int.
 */
package jp.co.welrirel.android.xmdf;

/**
 * キーイベント制御ファイルからの操作指示 (リンク等のイベント) を受け取るリスナー
 */
public interface KeyControlListener {

	int enterKeyPressed(EventExecInfo info);
}
