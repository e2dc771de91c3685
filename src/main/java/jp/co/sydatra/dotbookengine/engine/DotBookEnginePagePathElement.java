package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * A ruled line or box the engine draws on a page, given by its bounds.
 */
public class DotBookEnginePagePathElement {

	private final Rect2 bounds;

	@KeepFromShrinking
	public DotBookEnginePagePathElement(Rect2 bounds) {
		this.bounds = bounds;
	}

	public Rect2 getBounds() {
		return bounds;
	}
}
