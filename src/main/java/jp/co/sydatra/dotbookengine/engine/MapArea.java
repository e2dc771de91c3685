/*
 * Read-only pair of a Rect2 region and an href string, returned by
 * DotBookEnginePageImageElement.getMapAreaAt.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public class MapArea {
	@KeepFromShrinking
	public MapArea(Rect2 rect, String href) {
		this.rect = rect;
		this.href = href;
	}

	public Rect2 getRect() {
		return this.rect;
	}

	public String getHref() {
		return this.href;
	}

	private Rect2 rect;
	private String href;
}
