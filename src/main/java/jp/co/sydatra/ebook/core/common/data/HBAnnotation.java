/*
 * Annotations are fixed once built: the constructor stores the two character indexes, the
 * underline flag and the colour, and the getters only read them back.
 */
package jp.co.sydatra.ebook.core.common.data;

/**
 * A highlighted or underlined range of text, between two character indexes.
 */
public class HBAnnotation {

	private final long startIndex;
	private final long endIndex;
	private final boolean underLine;
	private final int drawColor;

	public HBAnnotation(long startIndex, long endIndex, boolean underLine, int drawColor) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.underLine = underLine;
		this.drawColor = drawColor;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public long getEndIndex() {
		return endIndex;
	}

	public boolean isUnderLine() {
		return underLine;
	}

	public int getDrawColor() {
		return drawColor;
	}
}
