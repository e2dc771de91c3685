/*
 * Three fixed, stateless PaintMode instances, told apart only by identity.
 */
package jp.co.sydatra.ebook.core.renderer.a;

public class PaintMode {
	public static final PaintMode NORMAL = new PaintMode();
	public static final PaintMode HIGHLIGHT = new PaintMode();
	public static final PaintMode SELECTED = new PaintMode();	
}
