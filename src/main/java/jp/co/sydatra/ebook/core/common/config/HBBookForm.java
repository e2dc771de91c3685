/*
 * Holds a book's layout settings as plain fields that are set and read one at a time; the copy
 * constructor takes a field-by-field snapshot of another form.
 */
package jp.co.sydatra.ebook.core.common.config;

/**
 * How a book is laid out: layout type, binding, text scale and fonts.
 */
public class HBBookForm {

	private int layoutType;
	private int binding;
	/**
	 * Starts at 1.0, unlike the other numbers, which start at zero.
	 */
	private float textScale = 1.0f;
	private HBFont mainFont;
	private HBFont boldFont;
	private int blankLevel;

	public HBBookForm() {
	}

	public HBBookForm(HBBookForm other) {
		layoutType = other.layoutType;
		binding = other.binding;
		textScale = other.textScale;
		// The fonts are shared, not copied: both forms then refer to the same HBFont objects.
		mainFont = other.mainFont;
		boldFont = other.boldFont;
		blankLevel = other.blankLevel;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	public int getBinding() {
		return binding;
	}

	public void setBinding(int binding) {
		this.binding = binding;
	}

	public float getTextScale() {
		return textScale;
	}

	public void setTextScale(float textScale) {
		this.textScale = textScale;
	}

	public HBFont getMainFont() {
		return mainFont;
	}

	public void setMainFont(HBFont mainFont) {
		this.mainFont = mainFont;
	}

	public HBFont getBoldFont() {
		return boldFont;
	}

	public void setBoldFont(HBFont boldFont) {
		this.boldFont = boldFont;
	}

	public int getBlankLevel() {
		return blankLevel;
	}
}
