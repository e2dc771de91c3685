package jp.co.sydatra.ebook.core.common.config;

/**
 * A font the viewer lays text out with: a file path or an asset path, its family name and
 * whether the file is encrypted.
 */
public class HBFont {

	private String familyName;
	private String path;
	private boolean assets;
	private boolean encrypted;

	public HBFont() {
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isAssets() {
		return assets;
	}

	public void setAssets(boolean assets) {
		this.assets = assets;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * True when the other font names the same file the same way.
	 */
	public boolean contentEquals(HBFont other) {
		if (other == null) {
			return false;
		}
		return assets == other.assets && encrypted == other.encrypted
				&& equal(familyName, other.familyName) && equal(path, other.path);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
