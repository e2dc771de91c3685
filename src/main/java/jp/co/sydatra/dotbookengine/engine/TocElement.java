package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * One entry of a book's table of contents: its title and the link it points to.
 */
public class TocElement {

	private final String title;
	private final String href;

	@KeepFromShrinking
	public TocElement(String title, String href) {
		this.title = title;
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public String getHref() {
		return href;
	}
}
