/*
 * An Android Paint that also holds a PaintMode, which starts as null and is read through getMode.
 */
package jp.co.sydatra.ebook.core.renderer.a;

import android.graphics.Paint;

public class StyledPaint extends Paint {
	private PaintMode mode = null;
	
	public StyledPaint() {
		super();
	}

	public StyledPaint(int flags) {
		super(flags);
	}

	public PaintMode getMode() {
		return mode;
	}
	
	
}
