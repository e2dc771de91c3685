/*
 * Pairs a layer's rectangle with its hotspots, keyed by id in the order they were read; the
 * constructor only sets the map's initial capacity.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Rect;

import java.util.LinkedHashMap;

public final class LayerArea {

	private Rect area;

	private LinkedHashMap hotspots;

	public LayerArea(int hotspotCount) {
		hotspots = new LinkedHashMap(hotspotCount);
	}

	public Rect getArea() {
		return area;
	}

	public void setArea(Rect area) {
		this.area = area;
	}

	public LinkedHashMap getHotspots() {
		return hotspots;
	}
	
}
