package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.renderer.b.PageLayer;
import jp.co.sydatra.ebook.core.view.RenderListener;

/**
 * Operations the viewer calls on a book renderer. Pages are addressed by int index and text
 * positions by long character index; pageAtCharIndex converts from the latter to the former.
 */
public abstract interface Renderer
{
  public abstract int getBitmapConfig();

  public abstract ViewState getPageInfo(int index);

  /**
   * Lays the pages out for the request and returns the page index to show. Failures surface as
   * Renderer$RendererException.
   */
  public abstract int layoutPages(RenderRequest request)
    throws Renderer$RendererException;

  public abstract void setRenderListener(RenderListener listener);

  public abstract boolean isReadyToRender(int index);

  public abstract void setBookmarks(List bookmarks);

  public abstract Bitmap createThumbnail(int width, int height);

  /**
   * Draws the page into the given bitmap for the target rect and may return null.
   */
  public abstract Bitmap renderInto(Bitmap bitmap, RectF dstRect, int index);

  public abstract void drawOverlay(Canvas canvas, RectF dstRect, boolean landscapeOnly, int layoutMode);

  public abstract boolean applyColorFilter(int colorMode);

  public abstract int pageAtCharIndex(long charIndex);

  public abstract PageLayer pageState(int index);

  public abstract long searchText(String query, int charIndex);

  public abstract long nextMatch(String query, int charIndex);

  public abstract long previousMatch(String query, int charIndex);

  public abstract BookSettings getResources2();

  public abstract void onPageChanged(int index);

  public abstract Renderer$HitArea hitAreaAt(int index, Point point);

  public abstract Renderer$HitArea hitAreaOf(int index, Point point);

  public abstract Renderer$PageHit hitTest(int index, PointF point, boolean touch);

  public abstract void getDensity();

  public abstract void release();

  public abstract void resetLayout();

  public abstract void refresh();
}
