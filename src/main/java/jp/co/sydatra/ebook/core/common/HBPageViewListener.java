/*
 * Callbacks a page view makes to its owner. They report changes of size, view mode, viewport and
 * shown pages, and touch gestures, whose handlers answer with a boolean. They also report the
 * stages of a reflow, from its start through provisional ranges and progress to completion with a
 * page count, and going past the ends of the book. The rest cover selection of annotations, links
 * and text, zoom, and errors.
 */
package jp.co.sydatra.ebook.core.common;

import android.graphics.Point;

/**
 * ページビューからの通知を受け取るリスナー。
 */
public interface HBPageViewListener {

	void onPageViewChangeSize(int width, int height);

	void onPageViewChangeViewMode(int mode);

	void onPageViewChangeViewport(int viewportId, int pageIndex);

	/**
	 * Takes an array, so one notice can report every page shown at once.
	 */
	void onPageViewChangePage(int[] pageIndexes, int mode);

	boolean onPageViewTap(int action, float x, float y);

	boolean onPageViewDoubleTap(int action, float x, float y);

	boolean onPageViewLongTap(int action, float x, float y);

	boolean onPageViewPinch(int action, float x, float y);

	boolean onPageViewDrag(int action, int direction, float x, float y);

	void onPageViewReflowStart();

	void onPageViewReflowComplete(int pageCount);

	void onPageViewReflowProvisional(int from, int to);

	void onPageViewReflowUpdate(float progress);

	void onPageViewForwardOver();

	void onPageViewRewindOver();

	void onPageViewLoadingOver();

	void onPageViewScrollEdge(int pageIndex);

	void onPageViewSearchResult(boolean result);

	void onPageViewSelectAnnotation(int id);

	void onPageViewSelectIndexLink(long characterIndex);

	void onPageViewSelectLink(String link);

	void onPageViewSelectText(String text, long start, long end, Point whereMenu);

	void onPageViewZoom(float scale);

	void onPageViewException(HBPageViewException e);
}
