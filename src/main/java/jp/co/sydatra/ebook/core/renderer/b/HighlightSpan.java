/*
 * Holds one highlight: a Path to fill, the source rectangles used for hit testing, a color, an
 * optional annotation and the Paint that draws it.
 */
package jp.co.sydatra.ebook.core.renderer.b;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import jp.co.sydatra.ebook.core.common.data.HBAnnotation;

public class HighlightSpan {
	final Path path = new Path();
	final ArrayList rects = new ArrayList();
	int color = 0x40ffff00;
	HBAnnotation annotation = null;
	Paint paint = new Paint();
}
