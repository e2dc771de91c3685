/*
 * Turns key presses into viewer actions. Each press method takes flags named for previous and next
 * page moves, and the arrow and diagonal ones also take a scroll id. Enter is reported as an int,
 * and its event is fetched separately with getEnterKeyEvent.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 表示制御に関するキーイベントを発行するコントローラ (XmdfViewer.getKeyController)
 */
public interface KeyController {

	int checkDirectionKey();

	boolean pressUpKey(boolean prevPageMove, boolean nextPageMove, int scrollId);

	boolean pressDownKey(boolean prevPageMove, boolean nextPageMove, int scrollId);

	/**
	 * Left and right take nextPageMove first and prevPageMove second, the reverse of the other
	 * press methods, and the compiler will not catch the two flags swapped at a call site.
	 */
	boolean pressLeftKey(boolean nextPageMove, boolean prevPageMove, int scrollId);

	boolean pressRightKey(boolean nextPageMove, boolean prevPageMove, int scrollId);

	boolean pressLeftUpKey(boolean prevPageMove, boolean nextPageMove, int scrollId);

	boolean pressLeftDownKey(boolean prevPageMove, boolean nextPageMove, int scrollId);

	boolean pressRightUpKey(boolean prevPageMove, boolean nextPageMove, int scrollId);

	boolean pressRightDownKey(boolean prevPageMove, boolean nextPageMove, int scrollId);

	boolean pressPageUpKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressPageDownKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressLineUpKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressLineDownKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressSlideUpKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressSlideDownKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressPrevIndexKey(boolean prevPageMove, boolean nextPageMove);

	boolean pressNextIndexKey(boolean prevPageMove, boolean nextPageMove);

	int pressEnterKey();

	EventExecInfo getEnterKeyEvent();

	void pressClearKey();
}
