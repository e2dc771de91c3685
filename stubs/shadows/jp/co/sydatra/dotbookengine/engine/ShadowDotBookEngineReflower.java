package jp.co.sydatra.dotbookengine.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native DotBook reflower (see ShadowDotBookEngine). A page holds as many
 * character positions as plain lines of the requested font size fit in the requested page size
 * inside its margins; the next page starts where the previous one ends, and a null page ends the
 * book.
 */
@Implements(DotBookEngineReflower.class)
public class ShadowDotBookEngineReflower {

	private ShadowDotBookEngine engine;
	private float pageWidth;
	private float pageHeight;
	private int perPage = 1;

	void setUp(ShadowDotBookEngine engine, ReflowOptions options) {
		this.engine = engine;
		// marginTop and marginRight carry the rendering width and height; marginBottom and
		// marginLeft the horizontal and vertical margins; charSpacing the font size.
		pageWidth = Math.max(1f, options.marginTop);
		pageHeight = Math.max(1f, options.marginRight);
		float font = Math.max(1f, options.charSpacing);
		int cols = Math.max(1, (int) ((pageWidth - 2 * options.marginBottom) / font));
		int rows = Math.max(1, (int) ((pageHeight - 2 * options.marginLeft) / (font * 1.5f)));
		perPage = cols * rows;
	}

	@Implementation
	protected void nativeInitialize() {
	}

	@Implementation
	protected void nativeFinalize() {
	}

	@Implementation
	protected long nativeFragmentAbsoluteIndex(String href) {
		// The stand-in knows no fragment names inside the book.
		return -1L;
	}

	@Implementation
	protected Object[] nativeNext(DotBookEngineReflow reflow, DotBookEnginePage restore,
			Class entityClass, Class pageClass, Class ret) {
		int length = engine.length();
		long start = 0L;
		if (restore != null) {
			start = ((ShadowDotBookEnginePage) Shadow.extract(restore)).end;
			if (start >= length) {
				return new Object[] {null, null};
			}
		}
		DotBookEnginePage page = new DotBookEnginePage();
		ShadowDotBookEnginePage shadow = Shadow.extract(page);
		shadow.start = start;
		shadow.end = Math.min(length, start + perPage);
		shadow.number = (int) (start / perPage) + 1;
		shadow.count = Math.max(1, (length + perPage - 1) / perPage);
		shadow.width = pageWidth;
		shadow.height = pageHeight;
		DotBookEnginePageEntity entity = entityClass != null ? shadow.entitize() : null;
		return new Object[] {entity, pageClass != null ? page : null};
	}
}
