/*
 * Holds the pointer status for one point: an object type, two event flags, a character kind and a
 * list index. The constructor passes the type and the character kind to ArgumentCheck.checkflag,
 * each with its own list of allowed constants. It passes listIndex to a range check, and only then
 * stores the five fields. The getters return the stored fields, and no setters exist, so the
 * values never change after construction.
 */
package jp.co.welrirel.android.xmdf;

/**
 * ポインタステータス情報クラス
 */
public class PointerStatusInfo {
	private long objectType;
	private boolean event;
	private boolean eventSelected;
	private short charKind;
	private long listIndex;

	/**
	 * Value 0 is left out of the list that the constructor checks the object type against.
	 */
	public static final int XE_OBJTYPE_UNKNOWN = 		0x0000000;

	public static final int XE_OBJTYPE_CHAR = 			0x0000001;
	public static final int XE_OBJTYPE_MARK = 			0x0000002;
	public static final int XE_OBJTYPE_ONMASK = 		0x0000004;
	public static final int XE_OBJTYPE_OFFMASK = 		0x0000008;
	public static final int XE_OBJTYPE_OTHEREVENT = 	0x0000010;
	/**
	 * XE_OBJTYPE_RUBYBASECHAR and XE_OBJTYPE_WORDWRAPCHAR share the value 0x20, so a stored type
	 * of 0x20 cannot show which of the two was meant.
	 */
	public static final int XE_OBJTYPE_RUBYBASECHAR = 	0x0000020;
	public static final int XE_OBJTYPE_WORDWRAPCHAR = 	0x0000020;
	public static final int XE_OBJTYPE_TATENAKAYOKO = 	0x0000040;
	public static final int XE_OBJTYPE_GAIJI = 			0x0000080;
	public static final int XE_OBJTYPE_INLINE_IMG = 	0x0000100;
	public static final int XE_OBJTYPE_INLINE_ANIM = 	0x0000200;
	public static final int XE_OBJTYPE_ALIGNED_IMG = 	0x0000400;
	public static final int XE_OBJTYPE_ALIGNED_ANIM = 	0x0000800;
	public static final int XE_OBJTYPE_HRLINE = 		0x0001000;
	public static final int XE_OBJTYPE_MARGIN = 		0x0001000;
	public static final int XE_OBJTYPE_TATENAKAYOKO_NOSLT = 0x0001000;
	public static final int XE_OBJTYPE_TELOP = 			0x0001000;
	public static final int XE_OBJTYPE_DIVIDE_RUBY_NOCHAR = 0x0001000;
	public static final int XE_OBJTYPE_CHECKBOX = 		0x0002000;
	public static final int XE_OBJTYPE_COMBOBOX = 		0x0002000;
	public static final int XE_OBJTYPE_EDITBOX = 		0x0002000;
	public static final int XE_OBJTYPE_SEARCHTITLE_IMG =0x0004000;

	/**
	 * Zero means no character kind, and the constructor accepts it without a flag check.
	 */
	public static final int XE_CHARKIND_NON = 			0x0000000;

	public static final int XE_CHARKIND_ENG = 			0x0000001;
	public static final int XE_CHARKIND_ENGWORDS = 		0x0000010;
	public static final int XE_CHARKIND_ENGWORD = 		0x0000020;
	public static final int XE_CHARKIND_JWORDENGWORD = 	0x0000040;

	/**
	 * ポインタステータス情報クラスコンストラクタ
	 *
	 * @param type
	 *            オブジェクト種別ID
	 * @param eventFlag
	 *            イベントあり or なしフラグ
	 * @param eventSelectFlag
	 *            イベント選択状態フラグ
	 * @param charKind
	 *            文字種別情報 半角あるいは全角
	 * @param listIndex
	 *            選択された対象オブジェクトのリストインデックス
	 * @see .PointerController#getPointerStatus【呼び出し契機】 Activityクラス内で 指定ポイントへのペンによる選択動作された場合
	 *
	 * @see .PointerController#getPointerStatus【取得方法】
	 *      取得するStatusInfoはActivityまたはViewによってインスタンスを生成し、
	 *      以下に各パラメータ取得方法を記載する。 獲得する際の引数はpx,pyはポイントの実座標を上げればよい。
	 *      即ちViewの左上隅が[0,0]のため、これを原点とするポインター座標とする。
	 * @throws IllegalArgumentException
	 *             objectTypeに未定義文字種別情報が指定された
	 *             charKindに未定義文字種別情報が指定された
	 *             listIndexにマイナス値が設定された
	 */
	public PointerStatusInfo(long type, boolean eventFlag, boolean eventSelectFlag, short charKind, long listIndex) {
		try {
			ArgumentCheck argumentCheck = ArgumentCheck.getInstance();

			// The long type is cast to int for the check, so only its low 32 bits are compared,
			// while the field keeps the full long.
			argumentCheck.checkflag((int) type, new int[] {
					XE_OBJTYPE_CHAR,
					XE_OBJTYPE_MARK,
					XE_OBJTYPE_ONMASK,
					XE_OBJTYPE_OFFMASK,
					XE_OBJTYPE_OTHEREVENT,
					XE_OBJTYPE_RUBYBASECHAR,
					XE_OBJTYPE_WORDWRAPCHAR,
					XE_OBJTYPE_TATENAKAYOKO,
					XE_OBJTYPE_GAIJI,
					XE_OBJTYPE_INLINE_IMG,
					XE_OBJTYPE_INLINE_ANIM,
					XE_OBJTYPE_ALIGNED_IMG,
					XE_OBJTYPE_ALIGNED_ANIM,
					XE_OBJTYPE_HRLINE,
					XE_OBJTYPE_MARGIN,
					XE_OBJTYPE_TATENAKAYOKO_NOSLT,
					XE_OBJTYPE_TELOP,
					XE_OBJTYPE_DIVIDE_RUBY_NOCHAR,
					XE_OBJTYPE_CHECKBOX,
					XE_OBJTYPE_COMBOBOX,
					XE_OBJTYPE_EDITBOX,
					XE_OBJTYPE_SEARCHTITLE_IMG
					});
			// 0 のときはチェックしない
			if (charKind != XE_CHARKIND_NON) {
				argumentCheck.checkflag((int) charKind, new int[] {
					XE_CHARKIND_ENG,
					XE_CHARKIND_ENGWORDS,
					XE_CHARKIND_ENGWORD,
					XE_CHARKIND_JWORDENGWORD
					});
			}
			// The accepted range 0 to 0xffffffff is the unsigned 32-bit range, which is why
			// listIndex is a long rather than an int.
			argumentCheck.check(0L, 0xffffffffL, listIndex);

			// The fields are assigned only after all checks return, so a rejected argument leaves
			// no partly filled object.
			this.objectType = type;
			this.event = eventFlag;
			this.eventSelected = eventSelectFlag;
			this.charKind = charKind;
			this.listIndex = listIndex;

		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	/**
	 * 選択されたオブジェクトの種別IDを取得する。
	 *
	 * @return オブジェクト種別ID
	 * @throws なし
	 */
	public long getObjectType() {
		return objectType;
	}

	/**
	 * イベント有りor無しを取得する。
	 *
	 * @return 選択領域にイベント有無状態 true:選択領域にイベントあり false:選択領域にイベント無し
	 * @throws なし
	 */
	public boolean getEvent() {
		return event;
	}

	/**
	 * イベント選択中か否かを取得する。。
	 *
	 * @return イベント選択状態 ture:イベントが選択状態 false:イベントが非選択状態
	 * @throws なし
	 */
	public boolean getEventSelected() {
		return eventSelected;
	}

	/**
	 * 文字種別情報を取得する。
	 *
	 * @return 文字種別情報
	 * @throws なし
	 */
	public short getCharKind() {
		// The value may be XE_CHARKIND_NON (0), because that value bypasses the flag check in the
		// constructor.
		return charKind;
	}

	/**
	 * 選択された対象オブジェクトのリストインデックスを取得する。
	 *
	 * @return リストインデックス
	 * @throws なし
	 */
	public long getListIndex() {
		return listIndex;
	}
}
