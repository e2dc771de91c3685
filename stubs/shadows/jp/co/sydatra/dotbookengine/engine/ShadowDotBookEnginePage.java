package jp.co.sydatra.dotbookengine.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for a native DotBook page (see ShadowDotBookEngine): its range of character
 * positions, its number and the page size it was laid out for.
 */
@Implements(DotBookEnginePage.class)
public class ShadowDotBookEnginePage {

	long start;
	long end;
	int number;
	int count;
	float width;
	float height;

	@Implementation
	protected void nativeInitialize() {
	}

	@Implementation
	protected void nativeFinalize() {
	}

	DotBookEnginePageEntity entitize() {
		DotBookEnginePageEntity entity = new DotBookEnginePageEntity();
		((ShadowDotBookEnginePageEntity) Shadow.extract(entity)).setPage(this);
		return entity;
	}

	@Implementation
	protected DotBookEnginePageEntity nativeEntitize(DotBookEngineReflow reflow, Class entityClass) {
		return entitize();
	}

	@Implementation
	protected long nativeCharacterIndex() {
		return start;
	}
}
