package jp.co.welrirel.android.xmdf;

/**
 * 画面の再描画リクエストを受け取るリスナー。描画の前に start、描画の後に completed が呼ばれる。
 */
public interface ImageUpdateListener {

	int start();

	int completed();
}
