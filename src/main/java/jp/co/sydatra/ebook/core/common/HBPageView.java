/*
 * Declares what an app does with a page view: navigation by page, viewport and character index,
 * search, text selection, annotations, display settings and disposal. Page and character indexes
 * are separate coordinates, converted with getCharacterIndexAtPageIndex and
 * getPageIndexAtCharacterIndex. HBPageViewFrameLayout declares the same methods as abstract
 * members, except the two PDF calls, but it does not implement this interface.
 */
package jp.co.sydatra.ebook.core.common;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

import java.util.List;

import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;

/**
 * ページビューの操作。
 */
public interface HBPageView {

	void cancelSearch();

	void cancelTextSelection();

	void dismissPageCacheOverlay();

	void dispose();

	List getAnnotationList();

	int getBinding();

	HBBookForm getBookForm();

	String getBookFormat();

	List getBookIndexList();

	String getBookTitle();

	int getBookType();

	long getCharacterCount();

	long getCharacterIndex();

	/**
	 * Page index to character index; getPageIndexAtCharacterIndex goes the other way.
	 */
	long getCharacterIndexAtPageIndex(int pageIndex);

	int getFilterType();

	HBPageViewListener getListener();

	Rect getScreenPageRect();

	int getPageIndexAtCharacterIndex(long charIndex);

	int[] getPageIndexes();

	Point getPageSize(int pageIndex);

	SurfaceView getPageSurfaceView();

	HBPageThumbnail getPageThumbnail(int pageIndex, int width, int height);

	int getShadowMode();

	int getSupportedFunction();

	int getTotalPageCount();

	int getViewMode();

	HBViewportGenerator getViewportGenerator();

	int getViewportIndex();

	boolean isBounceAndMomentumEnabled();

	boolean isMaskTransparency();

	boolean isNombreEnabled();

	void navigatePageIndex(int pageIndex);

	void nextPage();

	void nextViewport();

	void prevPage();

	void prevViewport();

	void redrawPages();

	void searchNext();

	void searchPrev();

	void searchText(String text);

	void setAnnotationList(List list);

	/**
	 * Deprecated methods are still members of the interface, so every implementation must still
	 * provide them.
	 */
	@Deprecated
	void setBackCoverImage(Bitmap bitmap);

	void setBackgroundDrawable(Drawable background);

	/**
	 * Unlike the other setters, this returns a boolean, and it takes a character index and an
	 * animation duration along with the form.
	 */
	boolean setBookForm(HBBookForm bookForm, long focusCharIndex, int animDuration);

	void setBounceAndMomentumEnabled(boolean enabled);

	@Deprecated
	void setCoverImage(Bitmap bitmap);

	@Deprecated
	void setEdgeImage(Bitmap bitmap);

	void setFilterType(int filterType);

	void setListener(HBPageViewListener listener);

	void setMaskTransparency(boolean flag);

	void setMinZoomScale(float scale);

	void setNombreEnabled(boolean enabled);

	@Deprecated
	void setPageAnimationType(int type);

	void setShadowMode(int mode);

	void setViewportGenerator(HBViewportGenerator generator);

	void showPageCacheOverlay();

	boolean startViewport();

	/**
	 * A second form of startViewport that takes an orientation and a viewport index; both forms
	 * report through their boolean result.
	 */
	boolean startViewport(int orientation, int viewportIndex);

	void zoomToDefault();

	/**
	 * These two PDF calls have no counterpart in HBPageViewFrameLayout, so code holding only that
	 * type cannot reach them.
	 */
	void redrawPdfPages();

	void refreshPdfPages();
}
