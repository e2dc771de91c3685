package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * What the engine reads about a book as a whole.
 */
public class ContentMetadata {

	private final String title;

	@KeepFromShrinking
	public ContentMetadata(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
