/*
 * A HighlightSpan plus a label string, which a hit region reports when it is hit.
 */
package jp.co.sydatra.ebook.core.renderer.b;

public class LabeledSpan extends HighlightSpan {
	String label = null;
}
