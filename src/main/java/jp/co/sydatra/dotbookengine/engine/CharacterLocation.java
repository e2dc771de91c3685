/*
 * Read-only record of one character's place on a page: its Rect2 point, the index of its run, and
 * a long absolute index. DotBookEnginePageCharacterRunElement.getCharacterAt returns it from
 * native code.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public class CharacterLocation {
	@KeepFromShrinking
	public CharacterLocation(Rect2 point, int runIndex, long absoluteIndex) {
		this.point = point;
		this.runIndex = runIndex;
		this.absoluteIndex = absoluteIndex;
	}

	public Rect2 getPoint() {
		return this.point;
	}

	public int getRunIndex() {
		return this.runIndex;
	}

	public long getAbsoluteIndex() {
		return this.absoluteIndex;
	}

	private Rect2 point;
	private int runIndex;
	/**
	 * A long, like the cover, toc and end absolute indices that DotBookEngine returns.
	 */
	private long absoluteIndex;
}
