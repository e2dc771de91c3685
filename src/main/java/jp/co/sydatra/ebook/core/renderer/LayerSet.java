/*
 * Fixed-size array of layer areas for one page. Slots start null and are filled by setLayer, and a
 * set built with count 0 holds no layers.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Rect;

import java.util.LinkedHashMap;

public final class LayerSet {

	private LayerArea[] layers;

	public LayerSet(int layerCount) {
		layers = new LayerArea[layerCount];
	}

	public int getLayerCount() {
		return layers.length;
	}

	public Rect getLayerArea(int i) {
		return layers[i].getArea();
	}

	public void setLayer(int i, LayerArea layer) {
		layers[i] = layer;
	}

	public LinkedHashMap getLayerHotspots(int i) {
		return layers[i].getHotspots();
	}
}
