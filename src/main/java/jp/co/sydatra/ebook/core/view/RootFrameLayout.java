/*
 * Public layout that owns one PageViewImpl and forwards the HBPageViewFrameLayout calls to it. The
 * constructor stores the app context in ViewerUtils, builds the page view and adds its view as a
 * child; dispose removes that child, disposes the page view and clears the field. From then on
 * each forwarder does nothing or returns a fallback: -1 for numbers, null for objects and false
 * for flags. showPageCacheOverlay can stack a second view on top that draws the page view's pages
 * again.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;

/**
 * ページビュー実装へ処理を委譲するFrameLayoutの実装クラス。
 */
public final class RootFrameLayout extends HBPageViewFrameLayout
{
	/**
	 * 実際の処理を行うページビュー実装。
	 */
	PageViewImpl pageView;

	/**
	 * Holds the PageCacheOverlay while it is shown and null otherwise; the show and dismiss
	 * methods test this null so the overlay is never added or removed twice.
	 */
	private View pageCacheOverlay;

	/**
	 * コンストラクタ。指定されたコンテキスト、リーダー及び、ページビューリスナでPageViewをインスタンス化します。
	 * @param context コンテキスト。
	 * @param reader レンダラーに渡すリーダー。
	 * @param listener ページビューリスナ。
	 * @param maskTransparency マスキングエリアが透過色であるかのフラグ。
	 */
	public RootFrameLayout (Context context, HBReader reader, HBPageViewListener listener, boolean maskTransparency) {
		super(context);
		ViewerUtils.setAppContext(context);
		// PageViewImpl receives the reader and listener directly, and this layout keeps no copy of
		// them, so getListener reads the listener from the page view.
		pageView = new PageViewImpl(context, reader, listener, maskTransparency);
		// The page view's view is the first child, so an overlay added later is drawn on top of
		// it.
		addView(pageView.getView());
	}

	@Override
	public void cancelSearch () {
		if (pageView != null) {
			pageView.cancelSearch();
		}
	}

	@Override
	public void cancelTextSelection () {
		if (pageView != null) {
			pageView.cancelTextSelection();
		}
	}

	@Override
	public void dismissPageCacheOverlay () {
		// Depends only on the overlay field, so it also works after dispose; a second call finds
		// null and does nothing.
		if (pageCacheOverlay != null) {
			removeView(pageCacheOverlay);
			pageCacheOverlay = null;
		}
	}

	/**
	 * リソースを解放します。
	 */
	@Override
	public void dispose () {
		// The child is removed before the page view is disposed, and the field is cleared outside
		// the guard, so a repeated call, such as the one from finalize, does nothing more.
		if (pageView != null) {
			removeView(pageView.getView());
			pageView.dispose();
		}
		pageView = null;
	}

	@Override
	protected void finalize () throws Throwable {
		// Runs dispose when the object is collected; if dispose already ran, pageView is null and
		// nothing is removed or disposed again.
		dispose();
		super.finalize();
	}

	@Override
	public List getAnnotationList () {
		// null here can mean a disposed layout as well as a null list from the page view.
		return pageView == null ? null : pageView.getAnnotationList();
	}

	@Override
	public int getBinding () {
		// -1 stands for a disposed layout, and the other int and long getters use the same
		// fallback.
		return pageView == null ? -1 : pageView.getBinding();
	}

	@Override
	public HBBookForm getBookForm () {
		return pageView == null ? null : pageView.getBookForm();
	}

	@Override
	public String getBookFormat () {
		return pageView == null ? null : pageView.getBookFormat();
	}

	@Override
	public List getBookIndexList () {
		return pageView == null ? null : pageView.getBookIndexList();
	}

	@Override
	public String getBookTitle () {
		return pageView == null ? null : pageView.getBookTitle();
	}

	@Override
	public int getBookType () {
		return pageView == null ? -1 : pageView.getBookType();
	}

	@Override
	public long getCharacterCount () {
		return pageView == null ? -1 : pageView.getCharacterCount();
	}

	@Override
	public long getCharacterIndex () {
		return pageView == null ? -1 : pageView.getCharacterIndex();
	}

	@Override
	public long getCharacterIndexAtPageIndex (int pageIndex) {
		// pageIndex is passed on without a range check here; -1 after dispose.
		return pageView == null ? -1 : pageView.getCharacterIndexAtPageIndex(pageIndex);
	}

	@Override
	public int getFilterType () {
		return pageView == null ? -1 : pageView.getFilterType();
	}

	@Override
	public HBPageViewListener getListener () {
		return pageView == null ? null : pageView.getListener();
	}

	@Override
	public Rect getScreenPageRect()
	{
		return pageView == null ? null : pageView.getScreenPageRect();
	}

	@Override
	public int getPageIndexAtCharacterIndex (long charIndex) {
		// charIndex is passed on as given; the result is -1 after dispose, so a caller cannot use
		// it as an index without checking it.
		return pageView == null ? -1 : pageView.getPageIndexAtCharacterIndex(charIndex);
	}

	@Override
	public int[] getPageIndexes () {
		// After dispose the result is null, not an empty array.
		return pageView == null ? null : pageView.getPageIndexes();
	}

	@Override
	public Point getPageSize (int pageIndex) {
		return pageView == null ? null : pageView.getPageSize(pageIndex);
	}

	@Override
	public SurfaceView getPageSurfaceView () {
		// The cast throws ClassCastException if the page view's getView returns anything other
		// than a SurfaceView.
		return pageView == null ? null : (SurfaceView)pageView.getView();
	}

	@Override
	public HBPageThumbnail getPageThumbnail (int pageIndex, int width, int height) {
		// width and height go through unchanged; null after dispose.
		return pageView == null ? null : pageView.getPageThumbnail(pageIndex, width, height);
	}

	@Override
	public int getShadowMode () {
		return pageView == null ? -1 : pageView.getShadowMode();
	}

	@Override
	public int getSupportedFunction () {
		return pageView == null ? -1 : pageView.getSupportedFunction();
	}

	@Override
	public int getTotalPageCount () {
		return pageView == null ? -1 : pageView.getTotalPageCount();
	}

	@Override
	public int getViewMode () {
		return pageView == null ? -1 : pageView.getViewMode();
	}

	@Override
	public HBViewportGenerator getViewportGenerator () {
		return pageView == null ? null : pageView.getViewportGenerator();
	}

	@Override
	public int getViewportIndex () {
		return pageView == null ? -1 : pageView.getViewportIndex();
	}

	@Override
	public boolean isBounceAndMomentumEnabled () {
		// After dispose false is returned, which reads the same as disabled.
		return pageView == null ? false : pageView.isBounceAndMomentumEnabled();
	}

	@Override
	public boolean isMaskTransparency () {
		return pageView == null ? false : pageView.isMaskTransparency();
	}

	@Override
	public boolean isNombreEnabled () {
		return pageView == null ? false : pageView.isNombreEnabled();
	}

	@Override
	public void navigatePageIndex (int pageIndex) {
		if (pageView != null) {
			// Navigation requests made after dispose are dropped silently, with no listener call.
			pageView.navigatePageIndex(pageIndex);
		}
	}

	@Override
	public void nextPage () {
		if (pageView != null) {
			pageView.nextPage();
		}
	}

	@Override
	public void nextViewport () {
		if (pageView != null) {
			pageView.nextViewport();
		}
	}

	@Override
	public void prevPage () {
		if (pageView != null) {
			pageView.prevPage();
		}
	}

	@Override
	public void prevViewport () {
		if (pageView != null) {
			pageView.prevViewport();
		}
	}

	/**
	 * ページの再描画を行います。(pageView.redrawPagesを実行)
	 */
	@Override
	public void redrawPages () {
		if (pageView != null) {
			pageView.redrawPages();
		}
	}

	@Override
	public void searchNext () {
		if (pageView != null) {
			pageView.searchNext();
		}
	}

	@Override
	public void searchPrev () {
		if (pageView != null) {
			pageView.searchPrev();
		}
	}

	@Override
	public void searchText (String text) {
		if (pageView != null) {
			pageView.searchText(text);
		}
	}

	@Override
	public void setAnnotationList (List list) {
		if (pageView != null) {
			pageView.setAnnotationList(list);
		}
	}

	@Deprecated
	@Override
	public void setBackCoverImage (Bitmap bitmap) {
		// Deprecated setters are still forwarded like the others while the page view exists.
		if (pageView != null) {
			pageView.setBackCoverImage(bitmap);
		}
	}

	@Override
	public void setBackgroundDrawable (Drawable background) {
		if (pageView != null) {
			pageView.setBackgroundDrawable(background);
		}
	}

	@Override
	public boolean setBookForm (HBBookForm bookForm, long focusCharIndex, int animDuration) {
		// Returns false after dispose without applying the form; otherwise the page view's own
		// boolean is passed back.
		return pageView == null ? false : pageView.setBookForm(bookForm, focusCharIndex, animDuration);
	}

	@Override
	public void setBounceAndMomentumEnabled (boolean enabled) {
		if (pageView != null) {
			pageView.setBounceAndMomentumEnabled(enabled);
		}
	}

	@Deprecated
	@Override
	public void setCoverImage (Bitmap bitmap) {
		if (pageView != null) {
			pageView.setCoverImage(bitmap);
		}
	}

	@Deprecated
	@Override
	public void setEdgeImage (Bitmap bitmap) {
		if (pageView != null) {
			pageView.setEdgeImage(bitmap);
		}
	}

	@Override
	public void setFilterType (int filterType) {
		if (pageView != null) {
			pageView.setFilterType(filterType);
		}
	}

	@Override
	public void setListener (HBPageViewListener listener) {
		if (pageView != null) {
			// After dispose a new listener is dropped, and getListener returns null.
			pageView.setListener(listener);
		}
	}

	@Override
	public void setMaskTransparency (boolean flag) {
		if (pageView != null) {
			pageView.setMaskTransparency(flag);
		}
	}

	@Override
	public void setMinZoomScale (float scale) {
		if (pageView != null) {
			pageView.setMinZoomScale(scale);
		}
	}

	@Override
	public void setNombreEnabled (boolean enabled) {
		if (pageView != null) {
			pageView.setNombreEnabled(enabled);
		}
	}

	@Deprecated
	@Override
	public void setPageAnimationType (int type) {
		if (pageView != null) {
			pageView.setPageAnimationType(type);
		}
	}

	@Override
	public void setShadowMode(int mode)
	{
		if (pageView != null) {
			pageView.setShadowMode(mode);
		}
	}

	@Override
	public void setViewportGenerator (HBViewportGenerator generator) {
		if (pageView != null) {
			pageView.setViewportGenerator(generator);
		}
	}

	@Override
	public void showPageCacheOverlay () {
		// PageCacheOverlay draws through layout.pageView, so it is only created while the page
		// view exists; a second call while it is shown does nothing.
		if (pageView != null && pageCacheOverlay == null) {
			// ページビューの描画内容を描画するViewを重ねる
			pageCacheOverlay = new PageCacheOverlay(this, getContext());
			// Added after the page view's view, so it covers that view in drawing order until
			// dismissPageCacheOverlay removes it.
			addView(pageCacheOverlay);
		}
	}

	@Override
	public boolean startViewport () {
		return pageView == null ? false : pageView.startViewport();
	}

	@Override
	public boolean startViewport (int orientation, int viewportIndex) {
		// orientation and viewportIndex are passed on unchecked; false after dispose.
		return pageView == null ? false : pageView.startViewport(orientation, viewportIndex);
	}

	@Override
	public void zoomToDefault () {
		if (pageView != null) {
			pageView.zoomToDefault();
		}
	}
}
