/*
 * Describes one entry of the renderer's page list: its episode, the names of its PGD data file and
 * ACD anchor file, anchor point, flags, format version, and its split and spread settings. The
 * copy constructor builds the second entry of a split spread from the first.
 */
package jp.co.sydatra.ebook.core.renderer;

public final class PageInfo {
	/**
	 * Split mode whose pages the renderer shows as two entries, each using half the stored width.
	 */
	public final static int SPLIT_SPREAD	 = 1;

	/**
	 * The renderer forces the first half of a split page to SPREAD_TO_NEXT and gives the added
	 * copy SPREAD_FROM_PREV.
	 */
	public final static int SPREAD_TO_NEXT	 = 1;
	public final static int SPREAD_FROM_PREV = 2;

	private Episode episode;

    private int splitMode;

    private int spreadDirection;

	private String dataFileName;

	private int anchorX;

	private int anchorY;

	private String imageFileName;

	private int flags;

	/**
	 * Package-private so that hasLayerSet can read it directly; values above 0x5c make the
	 * renderer load an ACD layer set.
	 */
	int formatVersion;

	public PageInfo() {
		// suppress initialization
	}

    public PageInfo(PageInfo base) {
        episode = base.getEpisode();
        dataFileName = new String(base.getDataFileName());
        anchorX = base.getAnchorX();
        anchorY = base.getAnchorY();
        imageFileName = new String(base.getImageFileName());
        flags = base.getFlags();
        formatVersion = base.getFormatVersion();
        splitMode = base.getSplitMode();
        spreadDirection = base.getSpreadDirection();
    }

    public Episode getEpisode() {
        return episode;
    }

	public String getDataFileName() {
		return dataFileName;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public int getAnchorX() {
		return anchorX;
	}

	public int getAnchorY() {
		return anchorY;
	}

	public int getFlags() {
		return flags;
	}

	public int getFormatVersion() {
		return formatVersion;
	}

	public int getSplitMode() {
		return splitMode;
	}

	public int getSpreadDirection() {
		return spreadDirection;
	}

	public void setEpisode(Episode episode) {
		this.episode = episode;
	}

	public void setDataFileName(String fname) {
		dataFileName = fname;
	}

	public void setImageFileName(String fname) {
		imageFileName = fname;
	}

	public void setAnchorX(int x) {
		anchorX = x;
	}

	public void setAnchorY(int y) {
		anchorY = y;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFormatVersion(int formatver) {
		this.formatVersion = formatver;
	}

	public void setSplitMode(int splitMode) {
		this.splitMode = splitMode;
	}

	public void setSpreadDirection(int spreadDirection) {
		this.spreadDirection = spreadDirection;
	}
}
