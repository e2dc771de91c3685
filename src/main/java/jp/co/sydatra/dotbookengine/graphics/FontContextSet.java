package jp.co.sydatra.dotbookengine.graphics;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * Fonts tried in order for each character, each with an optional table of {from, to} code pairs
 * that maps the book's codes to the font's.
 */
public class FontContextSet {

	public static class Entry {

		@KeepFromShrinking
		private final FontContext context;
		@KeepFromShrinking
		private final int[][] mapTable;

		public Entry(FontContext context, int[][] mapTable) {
			this.context = context;
			this.mapTable = mapTable;
		}

		public FontContext getContext() {
			return context;
		}

		public int[][] getMapTable() {
			return mapTable;
		}
	}

	@KeepFromShrinking
	private final Entry[] entries;

	private FontContextSet(Entry[] entries) {
		this.entries = entries;
	}

	public static FontContextSet of(Entry[] entries) {
		return new FontContextSet(entries.clone());
	}

	public int size() {
		return entries.length;
	}

	public Entry get(int index) {
		return entries[index];
	}
}
