/*
 * Callback that ConfNotifier.notify invokes with the Conf passed to it.
 */
package jp.co.telteno.android.bsreader.mode3.common;

public interface ConfObserver {
	void update(Conf conf);
}
