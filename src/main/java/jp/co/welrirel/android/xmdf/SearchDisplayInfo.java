package jp.co.welrirel.android.xmdf;

/**
 * 入力情報表示構造体クラス
 */

public class SearchDisplayInfo {
	private byte inputRegionNum;
	private byte focusIndex;
	private String inputString;
	private short[] inputTypeList;
	private short searchType;
	private long flowID;

	/**
	 * The search types are single bits: 1, 2, 4 and 8.
	 */
	public static final int XE_SEARCH_TYPE_NONE = 0x0000000;
	public static final int XE_SEARCH_TYPE_NORMAL = 0x0000001;
	public static final int XE_SEARCH_TYPE_WILDCARD = 0x0000002;
	public static final int XE_SEARCH_TYPE_BLANKWORD = 0x0000004;
	public static final int XE_SEARCH_TYPE_TAILWORD = 0x0000008;

	/**
	 * 入力情報表示構造体クラスコンストラクタ
	 *
	 * @param inputRegionNum
	 *            入力欄の数(0～3)
	 * @param focusIndex
	 *            フォーカスのある入力欄のインデックス(0～3の範囲) 入力欄がない場合は"7F"
	 * @param inputString
	 *            現在の入力欄の文字列
	 * @param inputTypeList
	 *            入力欄の入力タイプリスト (0:未決定 1:四角形 2:下線)
	 * @param searchType
	 *            XMDF検索方法(0:なし 1:通常検索 2:ワイルドカード検索 4:空白区切り複数語検索)
	 * @param flowid
	 *            フローID
	 * @throws (なし)
	 */
	public SearchDisplayInfo(byte inputRegionNum, byte focusIndex, String inputString, short inputTypeList[], short searchType, long flowid) {
		// Nothing is validated here. The ranges in the parameter list are not enforced, and
		// inputTypeList is kept by reference.
		this.inputRegionNum = inputRegionNum;
		// 0x7F (127, the largest byte value) marks that there is no input field.
		this.focusIndex = focusIndex;
		this.inputString = inputString;
		this.inputTypeList = inputTypeList;
		this.searchType = searchType;
		this.flowID = flowid;

	}

	/**
	 * 入力欄の数(0～3)を取得する。
	 *
	 * @param (なし)
	 * @return inputRegionNum
	 * @throws (なし)
	 */
	public byte getInputRegionNum() {
		return inputRegionNum;
	}

	/**
	 * フォーカスの入力欄インデックスを取得する。
	 *
	 * @param (なし)
	 * @return focusIndex
	 * @throws (なし)
	 */
	public byte getFocusIndex() {
		return focusIndex;
	}

	/**
	 * 入力欄の入力文字列を取得する。
	 *
	 * @param (なし)
	 * @return inputString
	 * @throws (なし)
	 */
	public String getInputString() {
		return inputString;
	}

	/**
	 * 入力欄リスト(最大3)を取得する。
	 *
	 * @param (なし)
	 * @return short inputTypeList
	 * @throws (なし)
	 */
	public short[] getInputTypeList() {
		// This returns the stored array itself, not a copy.
		return inputTypeList;
	}

	/**
	 * XMDF検索タイプを取得する。
	 *
	 * @param (なし)
	 * @return searchType
	 * @throws (なし)
	 */
	public short getSearchType() {
		return searchType;
	}

	/**
	 * フローIDを取得する。
	 *
	 * @param (なし)
	 * @return long flowID
	 * @throws (なし)
	 */
	public long getFlowID() {
		return flowID;
	}

}
