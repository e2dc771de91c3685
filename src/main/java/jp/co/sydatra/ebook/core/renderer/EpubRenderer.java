/*
 * Adapts a native EPUB engine to the Renderer interface: layout, paging, search, hit testing and
 * drawing go to native methods, and the public add* methods and finishPageCount feed results back
 * into Java state. The constructor runs init, and layoutPages then reloads changed fonts and calls
 * parse. If parse returns a command id of zero, layoutPages finishes at once; otherwise it waits
 * for a finishPageCount call carrying that id. The chapter lists, the page cache, the page table
 * and currentHit are shared by these paths. release calls the native close only if init completed.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.SpreadMode;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.DebugLog;

public class EpubRenderer extends BaseRenderer {

	static {
		// Loads the native libraries in the order given when the class is initialized; a failed
		// load throws from class initialization, so no instance can be created.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("skialocal");
		System.loadLibrary("epub");
	}

	/**
	 * Chapter labels and their character offsets, kept as parallel lists; only addEpisode appends
	 * to them, and layoutPages and finishPageCount clear them before refilling.
	 */
	private List episodeNames = new ArrayList();
	private List episodeOffsets = new ArrayList();
	/**
	 * Fonts last sent to the native side; they are compared with the request's fonts so that
	 * loadFont runs only on a change, and release nulls them so the next layout reloads both.
	 */
	private HBFont font = null;
	private HBFont secondaryFont = null;
	private boolean omf = false;
	/**
	 * Hit built by hitTest and filled in by addAnchorResultIndex and addAnchorResultUrl; null
	 * after a touch that found nothing.
	 */
	private Renderer.PageHit currentHit = null;
	/**
	 * Page of the last hitTest; addAnchorRect files its highlight rectangles under this page.
	 */
	private int currentPage = -1;
	private Point viewSize = new Point();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint clipPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean initialized = false;
	/**
	 * Id returned by the latest parse; zero means layout finished synchronously, and
	 * finishPageCount ignores any other id, so results of superseded layouts are dropped.
	 */
	private int asyncCmdId = 0;
	private long mNativeRendererObject = 0;
	private static native boolean canInit(HBReader reader);
	private native int parse(int width, int height, float scale, int binding, long cfi, int rotation, boolean landscapeOnly);
	private native void close();
	private native void init(HBReader reader, float dpi);
	private native int getPageCount();
	private native int[] getPageSize(int index);
	private native int[] getOriginalSize(int index);
	private native int getInitialBinding();
	private native int getBinding();
	private native boolean isForceBinding();
	private native String getBookTitle();
	private native String getBookAuthor();
	private native int[] getBaseSize();
	private native boolean isOMF();
	private native boolean isComic();
	private native int getPageAtCharIndex(long charIndex);
	private native int getPageAtUrl(String url);
	private native long getMainCharacterCount();
	private native String getSpineProperties(int pageIndex);
	private native void renderThumbnail(Bitmap bitmap, int[] actualSize);
	private native boolean touchToPage(int pageIndex, int x, int y);
	private native boolean tapToPage(int pageIndex, int x, int y);
	private native void getIndexList();
	private native void render(Bitmap bitmap, int pageIndex);
	private native void loadFontFromFontStream(ResettableInputStream in, String name, boolean second);
	private native int getSpread(int page);
	private native long search(String query, int charIndex);
	private native long next(String query, int charIndex);
	private native long prev(String query, int charIndex);
	private native boolean readyToRender(int pageIndex);
	
	@Override
	public int pageAtCharIndex(long charIndex) {
		int page = getPageAtCharIndex(charIndex);
		// A negative native result falls back to the first page, so callers always get an index of
		// zero or more.
		if (page < 0) {
			page = 0;
		}
		return page;
	}
	
	@Override
	public int layoutPages(RenderRequest req) throws Renderer.RendererException {
		// Cached ViewState objects describe the old layout, so they are dropped first.
		pageCache.clear();
		
		// bookInfoの初期化
		Rect bounds = req.getRect();
		int w = bounds.width();
		int h = bounds.height();
		bookInfo.setSize(w, h);
		
		viewSize = new Point(w, h);
		clearSearchText();

		HBFont primaryFont = req.getFont();
		if (font == null || !font.contentEquals(primaryFont)) {
			// A null requested font is replaced by the default font, and whatever was loaded is
			// remembered for the next comparison.
			if (primaryFont == null) {
				primaryFont = FontFactory.createDefaultFont();
			}
			loadFont(FontFactory.createFontSource(primaryFont), false);
			font = primaryFont;
		}
		HBFont secondFont = req.getSecondaryFont();
		// Same check for the secondary font, which is loaded with the second flag set.
		if (secondaryFont == null || !secondaryFont.contentEquals(secondFont)) {
			if (secondFont == null) {
				secondFont = FontFactory.createDefaultFont();
			}
			loadFont(FontFactory.createFontSource(secondFont), true);
			secondaryFont = secondFont;
		}
		// Cleared before parse and read back after it returns.
		episodeNames.clear();
		episodeOffsets.clear();
		int binding = req.getBinding();
		// Binding zero means none was requested, so the book's own initial binding is used.
		if (binding == 0) {
			binding = getInitialBinding();
		}
		int scaledWidth = viewSize.x;
		int scaledHeight = viewSize.y;
		// Comics are parsed at the book's base size instead of the view size.
		if (isComic()) {
			int[] dim = getBaseSize();
			scaledWidth = dim[0];
			scaledHeight = dim[1];
		}
		// For a requested scale of 1.0 in layout mode 1 without landscapeOnly, scaleFor gives
		// 1.32.
		float scale = scaleFor(req.getScale(), req.isFixedLayout(), req.getLayoutMode());
		long charIndex = req.getCharIndex();
		asyncCmdId = parse(scaledWidth, scaledHeight, scale, binding, charIndex,
				req.getDirection(), req.isFixedLayout());
		// A non-zero id means reflow continues in the background and finishPageCount is expected
		// later with that id.
		boolean backgroundReflow = asyncCmdId != 0;
		int resultPage = pageAtCharIndex(charIndex);
			
		// BookInfoの設定
		String[] labels = (String[])episodeNames.toArray(new String[episodeNames.size()]);
		long[] offsets = new long[episodeOffsets.size()];
		for (int i = 0; i < episodeOffsets.size(); i++) {
			offsets[i] = (Long)episodeOffsets.get(i);
		}
		bookInfo.setPageCount(1);
		bookInfo.setTitle(getBookTitle());
		bookInfo.setSubtitle(getBookAuthor());
		bookInfo.setChapters(labels, offsets);
		bookInfo.setScale(req.getScale());
		bookInfo.setColumnCount(getBinding());
		// Selected index 1 marks a layout still in progress; finishPageCount resets it to 0, and
		// setNombreEnabled refuses to enable pages while it is not 0.
		bookInfo.setSelectedIndex(backgroundReflow ? 1 : 0);
		if (backgroundReflow) {
			DebugLog.log("backgroundReflow - asyncCmdId=" + asyncCmdId);
		}

		bookInfo.setTimestamp(getMainCharacterCount());
			
		// for comic.
		boolean comic = isComic();
		if (comic) {
			int[] size = getBaseSize();
			viewSize.set(size[0], size[1]);
			bookInfo.setSize(size[0], size[1]);
			
			bookInfo.setPagingEnabled(true);
			bookInfo.setZoomEnabled(true);
			bookInfo.setPageIndex(0);
			bookInfo.setPosition(0);
			bookInfo.setOffline(false);
		} else {
			bookInfo.setZoomEnabled(false);
			bookInfo.setPageIndex(1);
			bookInfo.setPosition(2);
			bookInfo.setOffline(true);
		}
		bookInfo.setPagingEnabled(isForceBinding());
		
		// When parse finished synchronously, finishing now with the same id fetches the chapter
		// index and notifies the listener.
		if (!backgroundReflow) {
			finishPageCount(0, asyncCmdId);
		}
		
		return resultPage;
	}

	/**
	 * Negative infinity means no scale was given and yields 1.0; layout modes 1 and 2 multiply by
	 * 1.32 unless landscape-only, and every other case by 1.1, so 2.0 in mode 0 becomes 2.2.
	 */
	private float scaleFor(float scale, boolean landscapeOnly, int layoutMode) {
		if (scale == Float.NEGATIVE_INFINITY) {
			scale = 1.0f;
		} else if (layoutMode == 1
				|| layoutMode == 2) {
			if (!landscapeOnly) {
				scale *= 1.32f;
			} else {
				scale *= 1.1f;
			}
		} else {
			scale *= 1.1f;
		}
		return scale;
	}
	
	/**
	 * An IOException from opening the source or wrapping its stream is logged and rethrown as
	 * PARSE_CONTENT_ERROR.
	 */
	private void loadFont(RenderSources.BookSource source, boolean second) throws Renderer.RendererException {
		try {
			EpubResettableStream in = new EpubResettableStream(this, source.open());
			loadFontFromFontStream(in, source.getName(), second);
		} catch (IOException e) {
			DebugLog.log(e);
			throw new Renderer.RendererException(Renderer.RendererException.ErrorType.PARSE_CONTENT_ERROR, "Failed to load font.", e);
		}
	}
	
	public static boolean canOpen(HBReader reader) {
		return canInit(reader);
	}
	
	/**
	 * A progressive reader whose data cannot be opened yet fails with LOAD_TIMEOUT_ERROR;
	 * RendererExceptions are logged and rethrown unchanged, and any other exception becomes
	 * CONSTRUCTOR_ERROR. init receives the display density, and initialized is set only after it
	 * returns, so release skips close if init threw.
	 */
	public EpubRenderer(HBReader reader, boolean lazyPaging) throws Renderer.RendererException {
		super(reader, lazyPaging);
		try {
			if (reader.isProgressive() && !canOpen(reader)) {
				// ロード中なのに読み込み可能なデータが無いとき
				throw new Renderer.RendererException(Renderer.RendererException.ErrorType.LOAD_TIMEOUT_ERROR, "Timeout");
			}
			// 初期化
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			init(reader, ViewerUtils.getAppContext().getResources().getDisplayMetrics().density);
			initialized = true;

			omf = isOMF();
			if (omf) {
			}
			bookInfo.setColumnCount(getInitialBinding());
			bookInfo.setPagingEnabled(isForceBinding());
			bookInfo.setPosition(0);
			bookInfo.setPageCount(0);
			bookInfo.setLabel(isOMF() ? "OMF" : "EPUB");
			bookInfo.setPageIndex(isComic() ? 0 : 1);
		} catch (Renderer.RendererException e) {
			DebugLog.log(e);
			throw e;
		} catch (Exception e) {
			DebugLog.log(e);
			throw new Renderer.RendererException(Renderer.RendererException.ErrorType.CONSTRUCTOR_ERROR, "", e);
		}
	}
	
	@Override
	public long searchText(String query, int charIndex) {
		// The query is stored in the page table before the native search runs; the native result
		// is returned as is.
		pageTable.setSearchText(query);
		return search(query, charIndex);
	}
	
	@Override
	public Bitmap createThumbnail(int width, int height) {
		// Renders into a full-size scratch bitmap, crops it to the width and height the native
		// side writes into size, then recycles the scratch bitmap.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int[] size = new int[2];
		renderThumbnail(bitmap, size);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, size[0], size[1]);
		bitmap.recycle();
		return scaled;
	}
	
	@Override
	public Bitmap renderInto(Bitmap bitmap, RectF dstRect, int index) {
		// The page table's current page is updated even when the bitmap is unusable and null is
		// returned.
		pageTable.setCurrentPage(index);
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		render(bitmap, index);
		Canvas canvas = new Canvas(bitmap);
		// Scale factors map the bitmap onto dstRect: a 1000-pixel-wide bitmap for a 500-wide rect
		// gives 0.5.
		float scaleX = dstRect.width() / bitmap.getWidth();
		float scaleY = dstRect.height() / bitmap.getHeight();
		// Rotation 0 keeps the native output; 1 redraws it scaled through paint, which carries the
		// color filter; any other value draws the page's image bounds through clipPaint and the
		// rest through paint, so images skip the color filter.
		switch (rotation) {
		case 0:
			break;
		case 1: {
			canvas.save();
			canvas.scale(scaleX, scaleY);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.restore();
			break;
		}
		default:
			Path path = pageTable.getPageLayer(index).getImageBounds();
			canvas.save();
			canvas.scale(scaleX, scaleY);
			canvas.clipPath(path);
			canvas.drawBitmap(bitmap, 0, 0, clipPaint);
			canvas.restore();
			canvas.save();
			canvas.scale(scaleX, scaleY);
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.restore();
		}
		return bitmap;
	}

	@Override
	public Renderer.PageHit hitTest(int page, PointF point, boolean touch) {
		// Returns null for a page the table lacks or a null point. currentHit is replaced before
		// the native call; a touch the native side rejects sets it to null, while a tap keeps it
		// whatever tapToPage returns.
		Renderer.PageHit hit = null;
		if (pageTable.hasPage(page)) {
			currentPage = page;
			// Hit regions left from an earlier test are cleared first.
			pageTable.clearHitRegions();
			currentHit = new Renderer.PageHit();
			if (point != null) {
				if (touch) {
					if (!touchToPage(page, (int) point.x, (int) point.y)) {
						currentHit = null;
					}
				} else {
					tapToPage(page, (int) point.x, (int) point.y);
				}
				hit = pageTable.findHit(page, point, touch);
				// annotations found by the page table win over the native anchor result
				if (hit == null || hit.getKind() != Renderer.PageHit.HitType.ANNOTATION) {
					hit = currentHit;
				}
			}
		}
		return hit;
	}

	@Override
	public void release() {
		font = null;
		secondaryFont = null;
		// Native close runs only if init succeeded and the base renderer is not already closed;
		// super.release runs last.
		if (!closed && initialized) {
			close();
		}
		super.release();
	}
	
	@Override
	public void drawOverlay(Canvas canvas, RectF dstRect, boolean landscapeOnly, int layoutMode) {
	}
	
	public void addAnchorRect(int left, int top, int right, int bottom) {
		// Ignored once closed; rectangles are added for the page of the last hitTest.
		boolean valid = !closed;
		if (!valid) {
			return;
		}
		pageTable.addHighlightRect(currentPage, left, top, right, bottom);
		DebugLog.log("addAnchorRect: %d %d %d %d", left, top, right, bottom);
	}
	
	public void addAnchorResultIndex(long charIndex) {
		boolean valid = !closed;
		if (!valid) {
			return;
		}
		currentHit.setCharIndex(charIndex);
	}

	public void addAnchorResultUrl(String url) {
		boolean valid = !closed;
		// Values containing "://" become URL hits; anything else is resolved as a target inside
		// the book whose page start offset becomes an INDEX hit, and an unresolved target (page
		// -1) leaves the hit unchanged.
		if (!valid || url == null) {
			return;
		}
		if (url.contains("://")) {
			currentHit.setUrl(url, Renderer.PageHit.HitType.URL);
		} else {
			int page = getPageAtUrl(url);
			if (page != -1) {
				long charIndex = getCharIndexAtPage(page);
				currentHit.setCharIndex(charIndex);
			}
		}
	}

	public void addEpisode(String name, long charIndex) {
		boolean valid = !closed;
		if (valid) {
			episodeNames.add(name);
			episodeOffsets.add(charIndex);
		}
	}
	
	public void addImage(int left, int top, int right, int bottom) {
		boolean valid = !closed;
		if (valid) {
			Rect region = new Rect(left, top, right, bottom);
			ImageAttribute image = new ImageAttribute(region);
			pageTable.addImage(image);
		}
	}
	
	/**
	 * Adds one character with its box to the page table; the 64-bit character index is rebuilt
	 * from two ints, so hi 1 and lo 5 give 1<<32 | 5 = 4294967301.
	 */
	public void addText(int code, int charOffsetHi, int charOffsetLo,
			int left, int top, int right, int bottom, boolean rubi)
	{
		boolean valid = !closed;
		if (valid) {
			char[] ch = new char[] { (char)code };
			Rect region = new Rect(left, top, right, bottom);
			long charIndex = ((long)charOffsetHi << 32) | charOffsetLo;
			TextAttribute text = new TextAttribute(ch, region, charIndex);
			pageTable.addText(text);
		}
	}

	/**
	 * Acts only on the current command id. It drops cached page states, refetches the chapter
	 * index through getIndexList, publishes it, marks layout done and, when a progress listener is
	 * set, posts an EpubPageTask with position to the main thread.
	 */
	public void finishPageCount(int position, int cmdId) {
		boolean valid = !closed;
		if (valid) {
			DebugLog.log("finishPageCount asyncCmdId=" + cmdId);
			if (cmdId == asyncCmdId) {
				pageCache.clear();
				// 索引を再取得する。
				episodeNames.clear();
				episodeOffsets.clear();
				getIndexList();
				// bookInfoに設定する。
				String[] labels = (String[])episodeNames.toArray(new String[episodeNames.size()]);
				long[] offsets = new long[episodeOffsets.size()];
				for (int i = 0; i < episodeOffsets.size(); i++) {
					offsets[i] = (Long)episodeOffsets.get(i);
				}
				bookInfo.setChapters(labels, offsets);
				
				bookInfo.setSelectedIndex(0);
				
				if (progressListener != null) {
					ViewerUtils.getMainHandler().post(new EpubPageTask(this, position));
				}
			}
		}
	}

	@Override
	public long nextMatch(String query, int charIndex) {
		pageTable.setSearchText(query);
		return next(query, charIndex);
	}

	@Override
	public boolean isReadyToRender(int index) {
		// Non-progressive books are fully loaded, so only progressive readers ask the native side.
		return reader.isProgressive() ? readyToRender(index) : true;
	}

	@Override
	public boolean applyColorFilter(int colorMode) {
		// Comics keep their colors: the filter is refused and false is returned.
		if (isComic())
			return false;
		super.applyColorFilter(colorMode);
		paint.setColorFilter(ColorFilters.create(colorMode));
		return true;
	}
	
	public void setNombreEnabled(boolean enabled, int index) {
		// Enabling takes effect only once layout has finished (selected index 0); disabling always
		// reaches a cached state if one exists.
		if (!closed && index <= pageCache.size()) {
			enabled &= bookInfo.getSelectedIndex() == 0;
			ViewState ps = (ViewState) pageCache.get(index);
			if (ps != null) {
				ps.setLoaded(enabled);
			}
		}
	}

	@Override
	public int pageCount() {
		return getPageCount();
	}

	@Override
	public ViewState getPageInfo(int index) {
		// Builds a ViewState on the first request for a page and caches it. prev is index - 1 and
		// next is -1 on the last page, so with 10 pages index 9 gives prev 8 and next -1. Native
		// spread codes 1, 2 and 3 map to spread modes, and any other code maps to NONE.
		int numPages = pageCount();
		if (index >= numPages) {
			return null;
		}
		ViewState pageState = (ViewState) pageCache.get(index);
		if (pageState == null) {
			int prev = index - 1;
			int next = index < numPages - 1 ? index + 1: -1;
			long charOffset = getCharIndexAtPage(index);
			pageState = new ViewState();
			pageState.setMargins(index, prev, next);
			pageState.setTimestamp(charOffset);
			pageState.setZoom(index);
			pageState.setPage(bookInfo.getColumnCount());
			SpreadMode spread = SpreadMode.NONE;
			switch (getSpread(index)) {
			case 1:
				spread = SpreadMode.SPREAD_TO_NEXT;
				break;
			case 2:
				spread = SpreadMode.SPREAD_FROM_PREV;
				break;
			case 3:
				spread = SpreadMode.SPREAD_CENTER;
			}
			pageState.setLayoutType(spread);
			int[] viewSize = getPageSize(index);
			pageState.setViewSize(viewSize[0], viewSize[1]);
			int[] size = getOriginalSize(index);
			pageState.setContentSize(size[0], size[1]);
			String scrollMode = getSpineProperties(index);
			pageState.setScrollMode(scrollMode);
			pageCache.put(index, pageState);
		}
		return pageState;
	}
	
	@Override
	public void releaseBitmaps() {
		// do nothing.
	}

	@Override
	public void onPageChanged(int index) {
		// do nothing.
	}

	@Override
	public long previousMatch(String query, int charIndex) {
		pageTable.setSearchText(query);
		return prev(query, charIndex);
	}
	public native long getCharIndexAtPage(int page);
}
