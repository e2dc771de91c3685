package jp.co.telteno.android.bsreader.custom;

/**
 * ページ遷移開始時にコールバックを受け取るためのリスナインタフェースです。
 */
public interface BSView$OnPageMoveListener {

	/**
	 * ページ遷移開始時にコールバックされます。
	 * @return 処理を行う場合はtrue
	 *         false の場合は内部の処理を続けます
	 */
	public boolean startMovePage();
}
