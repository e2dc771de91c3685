package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.common.data.HBBookIndex;

/**
 * 書籍インデックス情報を提供します。
 */
class BookIndexImpl implements HBBookIndex {
	/**
	 * Both defaults are overwritten by the only constructor, so title is whatever the caller
	 * passes, including null.
	 */
	private long characterIndex = 0;
	private String title = "";

	/**
	 * タイトルと位置を指定して初期化します。
	 * @param title タイトルを指定します。
	 * @param characterIndex 文字位置を指定します。
	 */
	public BookIndexImpl(String title, long characterIndex) {
		this.title = title;
		this.characterIndex = characterIndex;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.common.data.HBBookIndex#getCharacterIndex()
	 */
	@Override
	public long getCharacterIndex() {
		return characterIndex;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.common.data.HBBookIndex#getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}

}
