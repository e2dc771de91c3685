/*
 * Per-page drawing data parsed from a PGD. For each layer it holds the layer rectangle, its image
 * destination rectangles and their file names, in arrays indexed by layer. getPageRect returns the
 * first layer's rectangle, which the renderer uses as the page size.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Rect;

public final class PageImage {

	private Rect[] pageRects;

	private Rect[][] layerRects;

	private String[][] imageNames;

	public PageImage(int pageCount) {
		pageRects = new Rect[pageCount];
		layerRects = new Rect[pageCount][];
		imageNames = new String[pageCount][];
	}

	public int getLayerRectCount(int i) {
		return layerRects[i].length;
	}

	public Rect getPageRect() {
		return pageRects[0];
	}

	public Rect[] getLayerRects(int i) {
		return layerRects[i];
	}

	public String[] getImageNames(int i) {
		return imageNames[i];
	}

	public Rect[] getPageRects() {
		return pageRects;
	}

	public Rect[][] getAllLayerRects() {
		return layerRects;
	}

	public String[][] getAllImageNames() {
		return imageNames;
	}

	public int getPageCount() {
		return pageRects.length;
	}
}
