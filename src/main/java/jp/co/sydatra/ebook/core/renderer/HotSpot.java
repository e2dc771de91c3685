/*
 * Mutable record for one hotspot read from an ACD layer: its id (-1 until set), action type, pixel
 * rect, and a raw delay that the renderer multiplies by 100.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Rect;

public final class HotSpot {

	private int id = -1;
	
	private int type = 0;
	
	private Rect area;
	
	private int delay = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setArea(Rect area) {
		this.area = area;
	}

	public Rect getArea() {
		return area;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}
}
