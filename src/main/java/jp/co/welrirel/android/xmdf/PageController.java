package jp.co.welrirel.android.xmdf;

/**
 * ページコントローラインターフェイス
 */
public interface PageController {

	/**
	 * 前のページに戻す。
	 * このメソッドはhasBackwardPageで前ページへの切り替えが可能と判断されたときのみ呼ぶことができます。
	 * @return なし
	 * @throws なし
	 */
	void prevHistory();

	/**
	* 次のページに戻す。
	* このメソッドはhasForwardPageで次ページへの切り替えが可能と判断されたときのみ呼ぶことができます。
	* @return なし
	* @throws なし
	*/
	void nextHistory();

	/**
	 * 最終ページへジャンプする。
	 * @return なし
	 * @throws なし
	 */
	void jumpToEnd();

	/**
	 * 先頭ページへジャンプする。
	 * @return なし
	 * @throws なし
	 */
	void jumpToTop();

	/**
	 * 指定した割合でのページへジャンプする。
	 * あらかじめブロック番号の割合から計算した値でブロック番号、文字オフセットを指定しジャンプする。
	 * @param perSize
	 *            0～100の割合[%][in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             perSizeに負数、ブロック数に対して大きすぎる値が指定された
	 */
	void jumpByRate(int perSize);

	/**
	 * 指定したセルPTRへジャンプする。
	 * @param cellIndex
	 *            セルPTR(文字オフセット)[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             cellIndexに負数、ブロックあたりのセル数に対して大きすぎる値が指定された
	 */
	void jumpByCell(int cellIndex);

	/**
	 * 指定したブロック番号へジャンプする。
	 * @param blockNumber
	 *            ブロック番号[in]
	 * @param cellIndex
	 *            セルPTR(文字オフセット)[in]
	 * @param isDightSide
	 *            true:右に整列する。false:左に整列する。[in]
	 * @param isOffset
	 *            true:オフセット値で判断する。false:パーセントで判断する。[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             blockNumberにマイナス値を指定した
	 *             cellIndexにマイナス値を指定した
	 */
	void jumpByIndex(int blockNumber, int cellIndex, boolean isDightSide, boolean isOffset);

	/**
	 * しおりジャンプ処理。
	 * @param bookmarkinfo
	 *            しおり情報[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             bookMarkInfoにnullが指定された
	 *             bookmarkinfoにマイナス値を指定した
	 */
	void jumpToBookMark(BookMark bookmarkinfo);

	/**
	 * 次のページが存在するかチェックする。
	 * @return 次のページがある場合はtrue ない場合はfalse
	 * @throws なし
	 */
	boolean hasForwardPage();

	/**
	 * 前のページが存在するかチェックする。
	 * @return 前のページがある場合はtrue ない場合はfalse
	 * @throws なし
	 */
	boolean hasBackwardPage();

	/**
	 * 最終ページかチェックする。
	 * ファイル中の最終ページかどうかをチェックする。
	 * @return 最終ページの場合は true, 最終ページではない場合は false
	 * @throws なし
	 */
	boolean isLastPage();

	/**
	 * 目次情報を取得する。
	 * @return 目次リスト配列を返却 なしの場合は nullを返却
	 * @throws なし
	 */
	Object[] getBookMokujiList();

	/**
	 * 目次数を取得する。
	 * @return 目次数を返却: なしの場合は0を返却する。(マイナス相当の場合は、エラーとする。)
	 * @throws なし
	 */
	int getBookMokujiCount();

	/**
	 * 指定した目次情報を取得する。
	 * @param index
	 *            インデックス[in]
	 * @return 目次リスト配列からインデックス指定された値を返却
	 * @throws なし
	 */
	Object getBookMokuji(int index);
}
