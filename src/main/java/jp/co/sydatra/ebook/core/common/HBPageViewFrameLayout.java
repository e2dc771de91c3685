/*
 * An abstract FrameLayout that carries the page view API, so one object can be added to a layout
 * and also driven as a reader. HBPageViewFactory returns one with a RootFrameLayout behind it. Its
 * abstract methods match HBPageView's apart from redrawPdfPages and refreshPdfPages. The class
 * does not implement HBPageView, so an instance cannot be passed where that interface is expected.
 */
package jp.co.sydatra.ebook.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

import java.util.List;

import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import android.widget.FrameLayout;

/**
 * アプリに渡すページビュー。HBPageViewFactory が実装を作ります。
 */
public abstract class HBPageViewFrameLayout extends FrameLayout {

	/**
	 * The only constructor takes just a Context, so the view is built in code; inflating from XML
	 * would need a constructor that also takes an AttributeSet.
	 */
	public HBPageViewFrameLayout(Context context) {
		super(context);
	}

	public abstract void cancelSearch();

	public abstract void cancelTextSelection();

	public abstract void dismissPageCacheOverlay();

	public abstract void dispose();

	public abstract List getAnnotationList();

	public abstract int getBinding();

	public abstract HBBookForm getBookForm();

	public abstract String getBookFormat();

	public abstract List getBookIndexList();

	public abstract String getBookTitle();

	public abstract int getBookType();

	public abstract long getCharacterCount();

	public abstract long getCharacterIndex();

	/**
	 * Page and character indexes are separate coordinates: this method and
	 * getPageIndexAtCharacterIndex convert between them.
	 */
	public abstract long getCharacterIndexAtPageIndex(int pageIndex);

	public abstract int getFilterType();

	public abstract HBPageViewListener getListener();

	public abstract Rect getScreenPageRect();

	public abstract int getPageIndexAtCharacterIndex(long charIndex);

	public abstract int[] getPageIndexes();

	public abstract Point getPageSize(int pageIndex);

	public abstract SurfaceView getPageSurfaceView();

	public abstract HBPageThumbnail getPageThumbnail(int pageIndex, int width, int height);

	public abstract int getShadowMode();

	public abstract int getSupportedFunction();

	public abstract int getTotalPageCount();

	public abstract int getViewMode();

	public abstract HBViewportGenerator getViewportGenerator();

	public abstract int getViewportIndex();

	public abstract boolean isBounceAndMomentumEnabled();

	public abstract boolean isMaskTransparency();

	public abstract boolean isNombreEnabled();

	public abstract void navigatePageIndex(int pageIndex);

	public abstract void nextPage();

	public abstract void nextViewport();

	public abstract void prevPage();

	public abstract void prevViewport();

	public abstract void redrawPages();

	public abstract void searchNext();

	public abstract void searchPrev();

	public abstract void searchText(String text);

	public abstract void setAnnotationList(List list);

	/**
	 * The cover, back-cover, edge image and page animation setters are deprecated but still
	 * abstract, so every subclass must still implement them.
	 */
	@Deprecated
	public abstract void setBackCoverImage(Bitmap bitmap);

	/**
	 * Redeclares View's concrete setBackgroundDrawable as abstract, so each subclass has to decide
	 * how a background reaches the page area.
	 */
	public abstract void setBackgroundDrawable(Drawable background);

	/**
	 * Returns a boolean, unlike the other setters, and takes a character index to focus and an
	 * animation duration along with the new form.
	 */
	public abstract boolean setBookForm(HBBookForm bookForm, long focusCharIndex, int animDuration);

	public abstract void setBounceAndMomentumEnabled(boolean enabled);

	@Deprecated
	public abstract void setCoverImage(Bitmap bitmap);

	@Deprecated
	public abstract void setEdgeImage(Bitmap bitmap);

	public abstract void setFilterType(int filterType);

	public abstract void setListener(HBPageViewListener listener);

	public abstract void setMaskTransparency(boolean flag);

	public abstract void setMinZoomScale(float scale);

	public abstract void setNombreEnabled(boolean enabled);

	@Deprecated
	public abstract void setPageAnimationType(int type);

	public abstract void setShadowMode(int mode);

	public abstract void setViewportGenerator(HBViewportGenerator generator);

	public abstract void showPageCacheOverlay();

	public abstract boolean startViewport();

	/**
	 * The overload of startViewport that names an orientation and a viewport index; the
	 * no-argument form leaves both choices to the subclass.
	 */
	public abstract boolean startViewport(int orientation, int viewportIndex);

	public abstract void zoomToDefault();
}
