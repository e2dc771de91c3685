/*
 * Holds one page's text and image attributes, collected during rendering, plus cached highlight
 * spans. The draw methods build these spans lazily and fill them onto a Canvas with the manager's
 * blend mode. The search and annotation spans are built on first draw from textAttributes and kept
 * until the manager or clear sets them to null. The cursor span and the two selection marks are
 * set directly by PageLayerManager. clear disposes the collected images, empties the collected
 * lists and drops the cached spans so the page can be filled again.
 */
package jp.co.sydatra.ebook.core.renderer.b;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.sydatra.ebook.core.common.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextBlock;

public class PageLayer {
	final PageLayerManager renderer;
	/**
	 * Text attributes in render order; search, selection and annotation building all walk this
	 * list, so its order decides match order and range order.
	 */
	ArrayList textAttributes;
	private ArrayList textAttributeLog;
	private ArrayList imageAttributes;
	/**
	 * Images waiting for disposal in clear; only addImage adds to it.
	 */
	private ArrayList disposables;
	ArrayList hitRegions;
	private ArrayList annotations;
	private ArrayList textAttributeCopy;
	/**
	 * Cached annotation highlights; null means not built yet, and clear or the manager's
	 * setAnnotations resets it so drawAnnotations rebuilds.
	 */
	HighlightSpan[] annotationSpans;
	/**
	 * Cached search highlight; null forces drawSearchHighlight to rebuild it.
	 */
	HighlightSpan searchSpan;
	/**
	 * Text selection path for this page, set by the manager's selection methods and drawn by
	 * drawCursor.
	 */
	HighlightSpan cursorSpan;
	HighlightSpan selectionStart;			// selected hit region
	HighlightSpan selectionEnd;				// selected annotation
	
	public PageLayer(PageLayerManager renderer) {
		this.renderer = renderer;
		this.disposables = new ArrayList();
		this.textAttributes = new ArrayList();
	    this.textAttributeLog = new ArrayList();
	    this.imageAttributes = new ArrayList();
	    this.hitRegions = new ArrayList();
	    this.annotations = new ArrayList();
	    this.textAttributeCopy = new ArrayList();
	    this.annotationSpans = null;
	    this.searchSpan = null;
	    this.cursorSpan = null;
	    this.selectionStart = null;
	    this.selectionEnd = null;
	}

	/**
	 * disposes the collected images and resets all page data
	 */
	public void clear() {
		// Each collected image is cast to TextBlock and disposed before the lists are emptied.
		for (Iterator iterator = disposables.iterator(); iterator.hasNext();) {
			((TextBlock) iterator.next()).dispose();
		}

		this.disposables.clear();
		this.textAttributes.clear();
		this.textAttributeLog.clear();
	    this.imageAttributes.clear();
	    this.hitRegions.clear();
	    this.annotations.clear();
	    // Dropping the cached spans makes the next draw rebuild them from the new page content.
	    this.annotationSpans = null;
	    this.searchSpan = null;
	    this.cursorSpan = null;
	    this.selectionStart = null;
	    this.selectionEnd = null;
	}	
	
	/**
	 * (re)constructs the search result HighlightSpan if needed and draws it
	 */
	public void drawSearchHighlight(Canvas canvas) {
    	if (this.renderer.searchText != null) {
	    	// Built once per page content and reused until setSearchText, clearSearchText or clear
	    	// sets it back to null.
	    	if (this.searchSpan == null) {	    	
		    	// k counts how many characters of the search text have matched so far; tempPath
		    	// holds the rectangles of the partial match until it completes.
		    	int k = 0;
		    	this.searchSpan = new HighlightSpan();
		    	Path tempPath = new Path();
		    	Path highlightPath = new Path();
		    	RectF lastRect = new RectF();
	    		for (int i = 0; i < this.textAttributes.size(); i++) {
	    			TextAttribute textAttr = ((TextAttribute) this.textAttributes
	    					.get(i));
    				char[] chars = textAttr.getTextChars();
	    			for (int n = 0; n < chars.length; n++) {
	    				char c = chars[n];
	    				// With ignoreCase, both the page char and the search char are lowered, so
	    				// 'A' matches 'a'.
	    				if (this.renderer.ignoreCase) {
	    					c = Character.toLowerCase(c);
	    				}
	    				char search = this.renderer.ignoreCase ? Character
	    						.toLowerCase(this.renderer.searchText.charAt(k))
	    						: this.renderer.searchText.charAt(k);
	    				RectF clipRect = new RectF(textAttr.getClipRect());
	    				if (c == search) {
				            // If this rectangle shares a column (left and right) or a row (top and
				            // bottom) with the previous one, it is stretched to the previous
				            // rectangle's bottom-right corner, so neighboring glyphs leave no gap.
				            if ((clipRect.left == lastRect.left && clipRect.right == lastRect.right)
				                    || (clipRect.top == lastRect.top && clipRect.bottom == lastRect.bottom)) {
				            	clipRect.union(lastRect.right, lastRect.bottom);
				            }
				        	tempPath.addRect(clipRect, Path.Direction.CW);
	    					k++;
	    					// A full match moves the pending rectangles into the final path; e.g.
	    					// searching "ab" in "xab" adds two rectangles and commits when k
	    					// reaches 2.
	    					if (k >= this.renderer.searchText.length()) {
	    				    	highlightPath.addPath(tempPath);
	    						tempPath.reset();
	    						k = 0;
	    					}
	    				} else {
	    					// On a mismatch after a partial match the partial path is dropped;
	    					// e.g. searching "ab" in "aab", the second 'a' fails against 'b',
	    					// resets k, is retried as a new start, and the match then completes
	    					// with 'b'.
	    					if (k > 0) {
	    						tempPath.reset();
	    						k = 0;
	    						// test the same char again as the start of a new match
	    						n--;
	    						continue;
	    					}
	    				}
	    				lastRect = clipRect;
	    			}
	    		}
	    		this.searchSpan.path.set(highlightPath);
	    	}
	    	// The clip limits drawColor to the matched rectangles, and restore removes the clip so
	    	// later drawing is not affected.
	    	canvas.save();
	    	canvas.clipPath(this.searchSpan.path);
	    	canvas.drawColor(0x80ffff00, this.renderer.blendMode);
	    	canvas.restore();
    	}
	}

	/**
	 * collects an image of the page
	 */
	public void addImage(ImageAttribute img) {
    	// Images go to both lists: imageAttributes for getImageBounds, disposables for release in
    	// clear.
    	disposables.add(img);
    	imageAttributes.add(img);
	}

	/**
	 * collects a text snippet of the page
	 */
	public void addText(TextAttribute text) {
	    this.textAttributes.add(text);
	    this.textAttributeLog.add(text);
	}	
	
	/**
	 * returns flat image bounds ignoring order of images
	 */
	public Path getImageBounds() {
		// Rectangles are only added, not combined, so overlapping images give overlapping contours
		// in one Path.
		Path clip = new Path();
	    for (Iterator iterator = imageAttributes.iterator(); iterator.hasNext(); ) {
	    	ImageAttribute a = (ImageAttribute) iterator.next();
	    	RectF r = new RectF(a.getRect());
	    	clip.addRect(r, Path.Direction.CW);
	    }
	    return clip;		
	}

	/**
	 * draws the selected hit region and the selected annotation
	 */
	public void drawSelection(Canvas canvas)
	{
	    if (selectionStart != null) {
	    	canvas.save();
	    	canvas.clipPath(selectionStart.path);
	    	canvas.drawColor(0x800000ff, renderer.blendMode);
	    	canvas.restore();
	    }
	    if (selectionEnd != null) {
	    	canvas.save();
	    	canvas.clipPath(selectionEnd.path);
	    	canvas.drawColor(0x800000ff, renderer.blendMode);
	    	canvas.restore();
	    }
	}
	
	/**
	 * draws the text selection path unless the selection is empty
	 */
	public void drawCursor(Canvas canvas)
	{
	    // Nothing is drawn while the manager's selection is empty, even if a cursorSpan remains.
	    if (!renderer.selection.isEmpty()) {
			if (cursorSpan != null && cursorSpan.path != null) {
				canvas.save();
				canvas.clipPath(cursorSpan.path);
				canvas.drawColor(0x4034aadc, renderer.blendMode);
				canvas.restore();
			}
	    }
	}

	/**
	 * use this method to render annotations as Paths 
	 */
	public void drawAnnotations(Canvas canvas) {
		if (renderer.annotations != null) {
			// Spans are built once and cached; setAnnotations sets annotationSpans to null on
			// every layer to force a rebuild.
			if (annotationSpans == null) {
				ArrayList annotationSpanList = new ArrayList();
				
				// Snapshot the manager's annotations and this page's text so the build works on
				// stable copies.
				this.annotations.clear();
				this.annotations.addAll(renderer.annotations);
				
				this.textAttributeCopy.clear();
				this.textAttributeCopy.addAll(this.textAttributes);
				
				for (Iterator iterator = this.annotations.iterator(); iterator
						.hasNext();) {
					HBAnnotation a = (HBAnnotation) iterator.next();
					HighlightSpan s = renderer.buildHighlight(
							this.textAttributeCopy, a.getStartIndex(), a
									.getEndIndex(), a.isUnderLine());
					// Underlines are drawn opaque (alpha 255), fill highlights at half alpha
					// (128), both combined with the manager's blend mode.
					s.color = a.getDrawColor();
					s.annotation = a;
					s.paint.setColor(a.getDrawColor());
					s.paint.setAlpha(a.isUnderLine() ? 255 : 128);
					s.paint.setXfermode(new PorterDuffXfermode(renderer.blendMode));
					annotationSpanList.add(s);
				}
				annotationSpans = (HighlightSpan[]) annotationSpanList
					.toArray(new HighlightSpan[annotationSpanList.size()]);
			}
			// A null canvas only builds the spans, which findHit needs for annotation hit testing.
			if (canvas != null) {
				for (int i = 0; i < annotationSpans.length; i++) {
					HighlightSpan s = annotationSpans[i];
					canvas.drawPath(s.path, s.paint);
				}
			}
		}
	}
}
