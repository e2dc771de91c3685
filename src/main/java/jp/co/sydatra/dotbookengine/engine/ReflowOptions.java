/*
 * Plain settings object passed to DotBookEngine.reflow: page direction, writing mode, orientation
 * lock, four margins, page size, and character and line spacing. Fields are public and unchecked,
 * and start at Java defaults, null for the enums and 0 for the floats, unless a caller sets them.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public class ReflowOptions {
	@KeepFromShrinking
	public PageSide direction;

	@KeepFromShrinking
	public WritingMode writingMode;

	@KeepFromShrinking
	public OrientationLock orientation;

	@KeepFromShrinking
	public float marginTop;

	@KeepFromShrinking
	public float marginRight;

	@KeepFromShrinking
	public float marginBottom;

	@KeepFromShrinking
	public float marginLeft;

	@KeepFromShrinking
	public float pageWidth;

	@KeepFromShrinking
	public float pageHeight;

	@KeepFromShrinking
	public float charSpacing;

	@KeepFromShrinking
	public float lineSpacing;
}
