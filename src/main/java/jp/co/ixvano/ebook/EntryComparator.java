/*
 * Orders shelf titles by the adapter's current sortOrder, which compareEntries reads on every
 * call. The adapter's recentItem is pinned first when all of these hold: the recent setting is on,
 * the adapter is selectable, a recent item exists, the sort is by date and new-only display is
 * off. Title and author sorts break ties with each other, then put the newest latestDate first.
 */
package jp.co.ixvano.ebook;

import java.text.Collator;
import java.util.Comparator;

/**
 * 本棚表示向けターゲットコンパレータです。
 */
public class EntryComparator implements Comparator {
	/** 本棚一覧をもつ本棚アイテムアダプタークラスのインスタンス */
	final BookshelfItemAdapter adapter;

	/**
	 * コンストラクタです。
	 *
	 * @param bookshelfItemAdapter 本棚一覧をもつ本棚アイテムアダプタークラスのインスタンス
	 */
	public EntryComparator(BookshelfItemAdapter bookshelfItemAdapter) {
		adapter = bookshelfItemAdapter;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see java.util.Comparator#compare(java.lang.Object,
	 * java.lang.Object)
	 */
	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((TitleInfo) object1, (TitleInfo) object2);
	}

	/**
	 * 本棚表示コンパレータです。
	 */
	public int compareEntries(TitleInfo entry1, TitleInfo entry2) {

		int compareResult = 0;
		boolean isShowNewEntry = PreferenceStore.getBoolean(
				ExtraKeys.NEW_ITEM_ONLY, false);
		// The recent item is matched by reference, not equals, and both preferences are read again
		// on each comparison.
		if (PreferenceStore.getBoolean("setting.recent", true)
				&& adapter.selectable && adapter.recentItem != null
				&& adapter.sortOrder == R.string.sort_date
				&& (isShowNewEntry == false)) {
			if (entry1 == adapter.recentItem) {
				return -1;
			} else if (entry2 == adapter.recentItem) {
				return 1;
			}
		}

		Collator collator = Collator.getInstance();

		switch (adapter.sortOrder) {
		case R.string.sort_title:
			compareResult = collator.compare(entry1.titleKana, entry2.titleKana);
			if (compareResult == 0) {
				compareResult = collator.compare(entry1.authorKana,
						entry2.authorKana);
			}
			if (compareResult == 0) {
				compareResult = entry2.latestDate.compareTo(entry1.latestDate);
			}
			break;

		case R.string.sort_author:
			compareResult = collator.compare(entry1.authorKana,
					entry2.authorKana);
			if (compareResult == 0) {
				compareResult = collator.compare(entry1.titleKana,
						entry2.titleKana);
			}
			if (compareResult == 0) {
				compareResult = entry2.latestDate.compareTo(entry1.latestDate);
			}
			break;
		case R.string.sort_read:
			// Read and date sorts put later dates first by swapping the operands. A sortOrder not
			// listed here leaves every pair equal.
			compareResult = entry2.newestDate.compareTo(entry1.newestDate);
			break;
		case R.string.sort_date:
			compareResult = entry2.latestDate.compareTo(entry1.latestDate);
			break;
		}

		return compareResult;
	}
}
