package jp.co.sydatra.dotbookengine.graphics;

import jp.co.sydatra.annotation.proguard.KeepFromObfuscation;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * Hands the engine the font sets it lays text out with; the engine asks for them by name.
 */
public abstract class FontManager {

	@KeepFromShrinking
	@KeepFromObfuscation
	public abstract FontContextSet getPrimaryFontSet();

	@KeepFromShrinking
	@KeepFromObfuscation
	public abstract FontContextSet getSecondaryFontSet();

	@KeepFromShrinking
	@KeepFromObfuscation
	public abstract FontContextSet getMappedFontSet();

	@KeepFromShrinking
	@KeepFromObfuscation
	public abstract FontContextSet getAlternateMappedFontSet();
}
