package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.graphics.FontManager;

/**
 * The context pages are laid out in: the fonts the engine measures text with.
 */
public class DotBookEngineReflow {

	@KeepFromShrinking
	private final FontManager fontManager;

	public DotBookEngineReflow(FontManager fontManager) {
		this.fontManager = fontManager;
	}

	@KeepFromShrinking
	public FontManager getFontManager() {
		return fontManager;
	}
}
