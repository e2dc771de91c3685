/*
 * Defines what a book renderer provides for paging, drawing, search, hit testing and selection,
 * together with the value types it exchanges: an unchecked exception tagged with an error kind,
 * the result of a tap or touch, and a text selection range. PageHit and HitArea are mutable
 * holders: each PageHit setter also switches the hit kind, and a HitArea is cleared and marked
 * started by begin before its ends are filled in.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import java.util.List;

import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.renderer.b.PageLayer;
import jp.co.sydatra.ebook.core.view.RenderListener;

public abstract interface Renderer
{
  public abstract int pageCount();

  public abstract ViewState getPageInfo(int index);

  /**
   * Lays the pages out for the request and returns the page index to show. Failures surface as
   * Renderer.RendererException.
   */
  public abstract int layoutPages(RenderRequest request)
    throws Renderer.RendererException;

  public abstract void setRenderListener(RenderListener listener);

  public abstract boolean isReadyToRender(int index);

  public abstract void setAnnotations(List annotations);

  public abstract Bitmap createThumbnail(int width, int height);

  public abstract Bitmap renderInto(Bitmap bitmap, RectF dstRect, int index);

  public abstract void drawOverlay(Canvas canvas, RectF dstRect, boolean landscapeOnly, int layoutMode);

  public abstract boolean applyColorFilter(int colorMode);

  public abstract int pageAtCharIndex(long charIndex);

  public abstract PageLayer pageState(int index);

  public abstract long searchText(String query, int charIndex);

  public abstract long nextMatch(String query, int charIndex);

  public abstract long previousMatch(String query, int charIndex);

  public abstract BookSettings getBookInfo();

  public abstract void onPageChanged(int index);

  public abstract Renderer.HitArea hitAreaAt(int index, Point point);

  public abstract Renderer.HitArea hitAreaOf(int index, Point point);

  public abstract Renderer.PageHit hitTest(int index, PointF point, boolean touch);

  public abstract void releaseBitmaps();

  public abstract void release();

  public abstract void clearSearchText();

  public abstract void refresh();
  /**
   * Why a renderer could not open or lay out a book.
   */
  public static class RendererException extends RuntimeException
  {
    /**
     * EpubRenderer raises CONSTRUCTOR_ERROR, LOAD_TIMEOUT_ERROR and PARSE_CONTENT_ERROR; callers
     * can branch on the kind instead of parsing the message.
     */
    public enum ErrorType
    {
      CONSTRUCTOR_ERROR,
      LOAD_TIMEOUT_ERROR,
      PARSE_CONTENT_ERROR,
      VERSION_ERROR,
      XMDF_COMICFLOW_ERROR,
      UNKNOWN
    }

    /**
     * Set once by either constructor; the class extends RuntimeException, so catching it is
     * optional even where a method declares it.
     */
    private final ErrorType errorType;

    public RendererException(ErrorType errorType, String message)
    {
      super(message);
      this.errorType = errorType;
    }

    public RendererException(ErrorType errorType, String message, Throwable cause)
    {
      super(message, cause);
      this.errorType = errorType;
    }

    public ErrorType getErrorType()
    {
      return errorType;
    }
  }

  /**
   * What a touch on a page hit: a link, a position in the book or an annotation.
   */
  public static class PageHit
  {
    public enum HitType
    {
      EMPTY,
      URL,
      MAILTO,
      DIAL,
      INDEX,
      ANNOTATION
    }

    /**
     * A new hit starts EMPTY with index and annotation at -1; each setter stores its value and
     * switches the kind but leaves fields from earlier kinds in place, so setCharIndex after
     * setUrl keeps the url.
     */
    private HitType kind = HitType.EMPTY;
    private String url;
    private long index = -1L;
    private int annotation = -1;

    /**
     * Returns every field to the new-object state so that one instance can be reused.
     */
    public void reset()
    {
      kind = HitType.EMPTY;
      url = null;
      index = -1L;
      annotation = -1;
    }

    public HitType getKind()
    {
      return kind;
    }

    public String getUrl()
    {
      return url;
    }

    public long getIndex()
    {
      return index;
    }

    public int getAnnotation()
    {
      return annotation;
    }

    public boolean isEmpty()
    {
      return kind == HitType.EMPTY;
    }

    /**
     * The caller picks the kind, so the same field holds URL, MAILTO or DIAL targets.
     */
    public void setUrl(String url, HitType kind)
    {
      this.url = url;
      this.kind = kind;
    }

    public void setCharIndex(long index)
    {
      this.index = index;
      this.kind = HitType.INDEX;
    }

    public void setAnnotationIndex(int annotation)
    {
      this.annotation = annotation;
      this.kind = HitType.ANNOTATION;
    }
  }

  /**
   * A text selection: where it starts and ends (page, point and character offset), the boxes it
   * covers and its text.
   */
  public static class HitArea
  {
    private boolean started;
    private int startPage = -1;
    private int endPage = -1;
    private Point startPoint;
    private Point endPoint;
    private long startOffset = -1L;
    private long endOffset = -1L;
    private RectF endRect;
    private String text;
    /**
     * Raw list of RectF boxes; addRect stores copies, so later changes to the caller's rectangle
     * don't reach the list.
     */
    private final ArrayList rects = new ArrayList();

    public HitArea()
    {
    }

    /**
     * Points and the end rectangle are copied, but the rects list shares its RectF objects with
     * the source, so changing a box through one area changes it in both.
     */
    public HitArea(HitArea other)
    {
      started = other.started;
      startPage = other.startPage;
      endPage = other.endPage;
      startPoint = other.startPoint == null ? null : new Point(other.startPoint);
      endPoint = other.endPoint == null ? null : new Point(other.endPoint);
      startOffset = other.startOffset;
      endOffset = other.endOffset;
      endRect = other.endRect == null ? null : new RectF(other.endRect);
      text = other.text;
      rects.addAll(other.rects);
    }

    /**
     * True until begin runs, and true again after clear.
     */
    public boolean needsStart()
    {
      return !started;
    }

    public void begin()
    {
      // Clearing first means a restarted selection keeps none of the old boxes, offsets or text.
      clear();
      started = true;
    }

    public void clear()
    {
      started = false;
      startPage = -1;
      endPage = -1;
      startPoint = null;
      endPoint = null;
      startOffset = -1L;
      endOffset = -1L;
      endRect = null;
      text = null;
      rects.clear();
    }

    public boolean isEmpty()
    {
      // Both offsets must be set; an area with only a start, such as start 10 and end -1, counts
      // as empty.
      return startOffset < 0 || endOffset < 0;
    }

    public void addRect(RectF rect)
    {
      rects.add(new RectF(rect));
    }

    public int getStartPage()
    {
      return startPage;
    }

    public void setStartPage(int startPage)
    {
      this.startPage = startPage;
    }

    public int getEndPage()
    {
      return endPage;
    }

    public void setEndPage(int endPage)
    {
      this.endPage = endPage;
    }

    public Point getStartPoint()
    {
      return startPoint;
    }

    public void setStartPoint(Point point)
    {
      // Stores a copy, so the caller may reuse its Point afterward.
      startPoint = new Point(point);
    }

    public Point getEndPoint()
    {
      return endPoint;
    }

    public void setEndPoint(Point point)
    {
      endPoint = new Point(point);
    }

    public long getStartOffset()
    {
      return startOffset;
    }

    public void setStartOffset(long startOffset)
    {
      this.startOffset = startOffset;
    }

    public long getEndOffset()
    {
      return endOffset;
    }

    public void setEndOffset(long endOffset)
    {
      this.endOffset = endOffset;
    }

    public void setEndRect(RectF endRect)
    {
      // Unlike the point setters, this keeps the caller's object, so later changes to it show
      // through.
      this.endRect = endRect;
    }

    public String getText()
    {
      return text;
    }

    public void setText(String text)
    {
      this.text = text;
    }
  }
}
