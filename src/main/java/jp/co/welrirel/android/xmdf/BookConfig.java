/*
 * Plain holder of flags for the operations a book allows. The fields are public and written
 * directly, and only directionAvailable also has a getter.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 表示中の作品で使える操作 (BookView.getBookConfig)。ライブラリが作って値を入れる。
 */
public class BookConfig {

	public boolean topOfBookAvailable;

	public boolean endOfBookAvailable;

	public boolean fontSizeAvailable;

	public boolean historyBackwardAvailable;

	public boolean directionAvailable;

	public boolean isDirectionAvailable() {
		return directionAvailable;
	}
}
