package jp.co.sydatra.ebook.core.common.config;

import java.util.List;

/**
 * Splits a page into the viewports shown one after another in viewport mode.
 */
public interface HBViewportGenerator {

	List generateViewports(List viewports, int viewportWidth, int viewportHeight, int pageWidth, int pageHeight);
}
