/*
 * Builds font sources for the renderer. A font description becomes an asset-backed or a
 * file-backed source depending on isAssets. Two bundled raw resources give sources with fixed
 * family names. createDefaultFont probes a fixed list of system font paths and describes the first
 * one that exists.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.annotation.SuppressLint;

import java.io.File;

import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.common.config.HBFont;

@SuppressLint("DefaultLocale")
public class FontFactory {

	/**
	 * Checked in this order, and the first path that is an existing regular file wins.
	 */
	private static final String[] FONT_PATHS = {
			"/system/fonts/DroidSansJapanese.ttf",
			"/system/fonts/DroidSansFallback.ttf",
			"/system/fonts/NotoSansJP-Regular.otf"};

	public static RenderSources.BookSource createFontSource(HBFont font) {
		RenderSources.BookSource source;
		// Both branches pass the same path, family name and encryption flag; only where the bytes
		// come from differs.
		if (font.isAssets()) {
			source = new AssetSource(ViewerUtils.getAppContext(),
					font.getPath(),
					font.getFamilyName(),
					font.isEncrypted());
		} else {
			source = new FileBookSource(font.getPath(),
					font.getFamilyName(),
					font.isEncrypted());
		}
		return source;
	}

	public static RenderSources.BookSource createGaijiFontSource() {
		return new ResourceSource(ViewerUtils.getAppContext(), R.raw.hbcore_yumincho_external, "ICGaiji");
	}

	public static RenderSources.BookSource createHanazonoFontSource() {
		return new ResourceSource(ViewerUtils.getAppContext(), R.raw.hbcore_hanazono_external, "Hanazono");
	}

	public static HBFont createDefaultFont() {
		HBFont font = null;
		// Returns null when none of the paths exists as a file.
		for (String path :  FONT_PATHS) {
			if (new File(path).isFile()) {
				font = new HBFont();
				// The full path doubles as the family name, so
				// "/system/fonts/DroidSansFallback.ttf" is used as both.
				font.setFamilyName(path);
				font.setAssets(false);
				font.setPath(path);
				break;
			}
		}
		return font;
	}

	final static byte[] getKeyA() {
		return new byte[32];
	}

	final static byte[] getKeyB() {
		return new byte[16];
	}
}
