/*
 * Only when no list is passed in, builds three rectangles as wide as the viewport and as tall as
 * the page scaled to that width: one at the top, one centred vertically, one at the bottom.
 */
package jp.co.sydatra.ebook.reader;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;

public class OneThirdViewportGenerator implements HBViewportGenerator {

	@Override
	public List generateViewports(List viewports, int viewportWidth, int viewportHeight, int pageWidth, int pageHeight) {
		if (viewports == null) {
			viewports = new ArrayList(3);

			Rect viewport = new Rect();
			viewport.right = viewportWidth;
			viewport.bottom = Math.round((float) viewportWidth * ((float) pageHeight / (float) pageWidth));
			viewports.add(new Rect(viewport));
			Rect viewport2 = new Rect(viewport);
			// With width 1080, page 600x1200 and height 1920, the rect spans 0..2160, so this
			// shift is -120 and the last is -240.
			viewport2.offset(0, viewportHeight / 2 - viewport2.centerY());
			viewports.add(viewport2);
			Rect viewport3 = new Rect(viewport);
			viewport3.offset(0, viewportHeight - viewport3.bottom);
			viewports.add(viewport3);
		}

		return viewports;
	}

}
