/*
 * Keeps one PageLayer per page index and routes text and images from rendering into the current
 * one. setCurrentPage chooses that layer and evicts the least recently used page beyond 50 cached
 * layers. Text offsets pack a page in the high 32 bits and an index in the low 32 bits.
 * buildHighlight, buildPathSegments and extractText each walk a page's text attributes in order to
 * pick those between two such offsets. selectAtPoint fixes the start and then moves the end of the
 * HitArea selection, rebuilding each page's cursor path, and selectText then collects the selected
 * text. findHit tests hit regions and cached annotation spans, while setSearchText, setAnnotations
 * and the clear methods drop cached spans that the layers rebuild on their next draw.
 */
package jp.co.sydatra.ebook.core.renderer.b;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.renderer.Renderer.HitArea;
import jp.co.sydatra.ebook.core.renderer.Renderer.PageHit;
import jp.co.sydatra.ebook.core.renderer.Renderer.PageHit.HitType;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

/**
 * Keeps text and image layout per page for hit testing, text selection,
 * search highlighting and annotation highlighting.
 */
public class PageLayerManager {
	/**
	 * Page index to layer in insertion order; setCurrentPage reinserts a page, so the first key is
	 * the least recently made current.
	 */
	private LinkedHashMap pageLayers;
	/**
	 * Cap on cached layers, checked by setCurrentPage before it adds a new layer.
	 */
	private int maxCachedPages;
	private int layoutMode;
	/**
	 * Supplies the width used for the selection search box and the label that switches PDF range
	 * handling, so it must be set before any selection or highlight is built.
	 */
	private BookSettings document;
	
	protected int highlightMargin = 5;
	
	/**
	 * findHit resets and returns this one object, so callers must read it before the next call.
	 */
	protected final PageHit result = new PageHit();
	protected PageLayer currentLayer;
	
	// current text selection
	HitArea selection;
	
	/**
	 * Blend mode for every highlight fill; setLayoutMode switches it.
	 */
	PorterDuff.Mode blendMode = PorterDuff.Mode.DARKEN;
	String searchText = null;
	boolean ignoreCase = false;
	/**
	 * Annotations in caller order; findHit reports an annotation's position in this list.
	 */
	List annotations;
	
	public PageLayerManager() {
		this.pageLayers = new LinkedHashMap();
	    this.maxCachedPages = 50;
	    this.layoutMode = 0;
	    this.highlightMargin = 5;
	    // The margin becomes 5 dp in pixels; e.g. at density 2.0 it is 10 px, with the cast
	    // truncating any fraction.
	    this.highlightMargin = (int) TypedValue.applyDimension(
	    		TypedValue.COMPLEX_UNIT_DIP,
	    		this.highlightMargin,
	    		ViewerUtils.getAppContext().getResources().getDisplayMetrics());
	    this.selection = new HitArea();
	}	
	
	/**
	 * builds Path(s) and text selection rectangles and attaches result to HighlightSpan
	 */
	final HighlightSpan buildHighlight(List list, long start, long end, boolean underline) {
        // Page in the high 32 bits, index in the low 32 bits; e.g. (3L << 32) | 17 decodes to page
        // 3, index 17.
        long startIndex = start & 0xFFFFFFFFL;
        long startPage = start >>> 0x20;
        long endIndex = end & 0xFFFFFFFFL;
        long endPage = end >>> 0x20;
        HighlightSpan s = new HighlightSpan();
    	List highlightRectList = new ArrayList();
        RectF lastRect = new RectF();
        int startCounting = 0;
        int endCounting = 0;
        // Counting starts at the first attribute on the start page whose index is at or past
        // startIndex, and stops before the first attribute on the end page whose index passes
        // endIndex.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        	TextAttribute a = (TextAttribute) iterator.next();
            long offset = a.getOffset();
            long offsetPage = offset >>> 0x20;
            // For PDF-labeled documents the first attribute on the start page starts counting
            // whatever its index; once counting, reaching the end page marks that attribute as the
            // last one to add.
            if (document.getLabel() == "PDF") {
                if (startCounting != 0) {
                    if(offsetPage == endPage) {
                        endCounting = 1;
                    }
                } else if(offsetPage == startPage) {
                    startCounting = 1;
                }
            }
            long offsetIndex = offset & 0xFFFFFFFFL;

            if(startCounting == 0 && offsetPage == startPage) {
                if((offsetIndex >= startIndex)) {
                    startCounting = 1;
                }
            }
            if((startCounting != 0) && offsetPage == endPage && offsetIndex > endIndex) {
                break;
            }

            if (startCounting != 0) {
                // Each counted rectangle is kept for hit testing, while lastRect grows over a run
                // of rectangles that share a column or a row.
                RectF clipRect = new RectF(a.getClipRect());
                highlightRectList.add(clipRect);
                // A rectangle in the same column or the same row extends the run to its
                // bottom-right corner; e.g. a run (0,0,10,20) followed by (0,20,10,40) becomes
                // (0,0,10,40).
                if(lastRect.isEmpty()) {
                	lastRect = new RectF(clipRect);
                } else if ((clipRect.left == lastRect.left && clipRect.right == lastRect.right)) { 
                 lastRect.union(clipRect.right, clipRect.bottom);
                } else if ((clipRect.top == lastRect.top && clipRect.bottom == lastRect.bottom)) { 
                 lastRect.union(clipRect.right, clipRect.bottom);
                } else if(!lastRect.isEmpty()) {
                    // For underlines the run becomes a 5-unit strip, to its right when it is
                    // taller than wide and below it otherwise; e.g. (0,0,10,40) becomes
                    // (10,0,15,40).
                    if(underline) {
                        if(lastRect.width() < lastRect.height()) {
                            lastRect.left = lastRect.right;
                            lastRect.right += 5;
                        } else {
                            lastRect.top = lastRect.bottom;
                            lastRect.bottom += 5;
                        }
                    }
                    // A rectangle off the run ends it: the run goes into the path, and a new run
                    // starts at this rectangle.
                    s.path.addRect(lastRect, Path.Direction.CW);
                    lastRect = new RectF(clipRect);
                }
                // Breaking here leaves the current run in lastRect; the flush after the loop adds
                // it.
                if (endCounting != 0) {
                    break;
                }
            } else if(!lastRect.isEmpty()) {
                if(underline) {
                    if(lastRect.width() < lastRect.height()) {
                        lastRect.left = lastRect.right;
                        lastRect.right += 5;
                    } else {
                        lastRect.top = lastRect.bottom;
                        lastRect.bottom += 5;
                    }
                }
                s.path.addRect(lastRect, Path.Direction.CW);
            	lastRect = new RectF();
            }
        }

        // Flush the last open run, with the same underline rule.
        if (!lastRect.isEmpty()) {
            if(underline) {
                if(lastRect.width() < lastRect.height()) {
                    lastRect.left = lastRect.right;
                    lastRect.right += 5;
                } else {
                    lastRect.top = lastRect.bottom;
                    lastRect.bottom += 5;
                }
            }
            s.path.addRect(lastRect, Path.Direction.CW);
       }
        // The per-attribute rectangles, not the merged runs, serve annotation hit testing in
        // findHit.
        s.rects.addAll(highlightRectList);
        return s;
	}
	
    /**
     * builds selection Path between the given offsets and adds each rectangle to the selection
     */
	private HighlightSpan buildPathSegments(List list, long start, long end, boolean openFromStart, boolean openToEnd) {
        HighlightSpan span = new HighlightSpan();
        long startIndex = start & 0xFFFFFFFFL;
        long startPage = start >>> 0x20;
        long endIndex = end & 0xFFFFFFFFL;
        long endPage = end >>> 0x20;
        Path pathSegments = new Path();
        RectF lastRect = new RectF();
        // openFromStart counts from the first attribute, for pages after the first of a multi-page
        // selection; openToEnd drops the end bound, for pages before the last.
        boolean startCounting = openFromStart;
        boolean endCounting = false;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        	TextAttribute a = (TextAttribute) iterator.next();
            long offset = a.getOffset();
            long offsetPage = offset >>> 0x20;
            // For PDF-labeled documents only page numbers decide the range, and the first
            // attribute on the end page reached while counting is the last one added.
            if (document.getLabel() == "PDF") {
                if(startCounting) {
                    if(offsetPage == endPage) {
                        endCounting = true;
                    }
                } else if((openFromStart) || (offsetPage == startPage)) {
                    startCounting = true;
                }
            } else {
                long offsetIndex = offset & 0xFFFFFFFFL;

                if(!startCounting && offsetPage == startPage) {
                    if((offsetIndex >= startIndex)) {
                        startCounting = true;
                    }
                }
                if(!openToEnd && startCounting && offsetPage == endPage && offsetIndex > endIndex) {
                    break;
                }
            }
            if (startCounting) {
                RectF clipRect = new RectF(a.getClipRect());
    			// A rectangle sharing a column or row with the previous one is stretched to that
    			// one's bottom-right corner, so neighbors overlap without a gap in the path.
    			if ((clipRect.left == lastRect.left && clipRect.right == lastRect.right)
    					|| (clipRect.top == lastRect.top && clipRect.bottom == lastRect.bottom)) {
    				clipRect.union(lastRect.right, lastRect.bottom);
    			}
                pathSegments.addRect(clipRect, Path.Direction.CW);
                // Every counted rectangle is also added to the current selection's HitArea.
                selection.addRect(clipRect);
                if (endCounting)
                	break;
                lastRect = clipRect;
            } else {
            	lastRect = new RectF();
            }
        }
        span.path.set(pathSegments);
        return span;
	}	

    /**
     * collects the text between the given offsets
     */
	private String extractText(List list, long start, long end, boolean openFromStart, boolean openToEnd) {
        long startIndex = start & 0xFFFFFFFFL;
        long startPage = start >>> 0x20;
        long endIndex = end & 0xFFFFFFFFL;
        long endPage = end >>> 0x20;
		StringBuilder builder = new StringBuilder();
		boolean startCounting = openFromStart;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        	TextAttribute a = (TextAttribute) iterator.next();
            long offset = a.getOffset();
            long offsetPage = offset >>> 0x20;
            // For PDF-labeled documents, the first attribute on the end page reached while
            // counting is appended and ends the scan.
            if (document.getLabel() == "PDF") {
                if(startCounting) {
                    if(offsetPage == endPage) {
                        builder.append(a.getTextChars());
                        break;
                    }
                } else if((openFromStart) || (offsetPage == startPage)) {
                    startCounting = true;
                }
            } else {
                long offsetIndex = offset & 0xFFFFFFFFL;

                if(!startCounting && offsetPage == startPage) {
                    if((offsetIndex >= startIndex)) {
                        startCounting = true;
                    }
                }
                if(!openToEnd && startCounting && offsetPage == endPage && offsetIndex > endIndex) {
                    break;
                }
            }
            if(startCounting) {
                builder.append(a.getTextChars());
            }
        }

        // An empty result becomes null so selectText skips pages with no selected text.
        return builder != null && builder.length() > 0 ? builder.toString() : null;
	}

	/**
	 * moves the selection start or end to the text nearest to point and rebuilds the selection paths
	 */
	public HitArea selectAtPoint(int pageIndex, final Point point) {
        // When the HitArea asks for a start, this call fixes the start point and page; otherwise
        // it moves the end and rebuilds the highlight.
        if (selection.needsStart()) {
        	selection.begin();
        	selection.setStartPoint(point);
        	selection.setStartPage(pageIndex);
        	// The end page starts equal to the start page so the page range is defined before the
        	// end first moves.
        	selection.setEndPage(pageIndex);

        	PageLayer layer = getPageLayer(pageIndex);
        	if (layer == null)
        		return null;
        	// Any selected hit region on this page is dropped while text is being selected.
        	layer.selectionStart = null;
        	
        	final Point tempPoint = new Point();
        	Point adjusted = selection.getStartPoint();
        	// The search box is the point inflated by a tenth of the document width on each side;
        	// e.g. a width of 1000 gives a 200 by 200 box.
        	final Rect mediaRect = new Rect(adjusted.x, adjusted.y, adjusted.x, adjusted.y);
        	int offset = document.getWidth() / 10;
        	mediaRect.inset(-offset, -offset);
        	float lastDelta = 10000.0F;
        	TextAttribute lastAttrFound = null;
            List list = layer.textAttributes;
            // Nearest-center search: an attribute whose center lies in the box and is closer than
            // the best so far becomes the candidate, and any other keeps the previous candidate.
            // With no center in the box the start offset stays unchanged.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            	TextAttribute attr = (TextAttribute) iterator.next();
                RectF textRect = attr.getClipRect();		
                tempPoint.set(Math.round(textRect.centerX()), Math.round(textRect.centerY()));
                TextAttribute attrFound = attr;
                if(mediaRect.contains(tempPoint.x, tempPoint.y)) {
                    float deltaX = tempPoint.x - adjusted.x;
                    float deltaY = tempPoint.y - adjusted.y;
                    float delta = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    if(lastDelta > delta) {
                        lastDelta = delta;
                    } else {
                        attrFound = lastAttrFound;
                    }
                } else {
                    attrFound = lastAttrFound;
                }
                lastAttrFound = attrFound;
            }

            if(lastAttrFound != null) {
            	selection.setStartOffset(lastAttrFound.getOffset());
            }
        } else {
        	selection.setEndPoint(point);
        	selection.setEndPage(pageIndex);
        	selection.setEndRect((RectF) null);
        	
        	PageLayer layer = getPageLayer(pageIndex);
        	if (layer == null)
        		return null;
        	// Any selected hit region on this page is dropped while the end moves.
        	layer.selectionStart = null;
        	
        	final Point tempPoint = new Point();
        	Point adjusted = selection.getEndPoint();
        	final Rect mediaRect = new Rect(adjusted.x, adjusted.y, adjusted.x, adjusted.y);
        	int offset = document.getWidth() / 10;
        	mediaRect.inset(-offset, -offset);
        	float lastDelta = 10000.0F;
        	TextAttribute lastAttrFound = null;
            List list = layer.textAttributes;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            	TextAttribute attr = (TextAttribute) iterator.next();
                RectF rect1 = attr.getClipRect();		
                tempPoint.set(Math.round(rect1.centerX()), Math.round(rect1.centerY()));
                TextAttribute attrFound = attr;
                if(mediaRect.contains(tempPoint.x, tempPoint.y)) {
                    float deltaX = tempPoint.x - adjusted.x;
                    float deltaY = tempPoint.y - adjusted.y;
                    float delta = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    if(lastDelta > delta) {
                        lastDelta = delta;
                    } else {
                        attrFound = lastAttrFound;
                    }
                } else {
                    attrFound = lastAttrFound;
                }
                lastAttrFound = attrFound;
            }

            if(lastAttrFound != null) {
				// Cursor paths on every cached page are dropped before the pages in range are
				// rebuilt, so pages that leave the range lose their highlight.
				for (Iterator iterator = pageLayers.values().iterator(); iterator
						.hasNext();) {
					((PageLayer) iterator.next()).cursorSpan = null;
				}
                long pageOffset = lastAttrFound.getOffset();
                selection.setEndRect(lastAttrFound.getClipRect());
                selection.setEndOffset(pageOffset);

                // Start and end are ordered so dragging backward works; because the page sits in
                // the high 32 bits, comparing packed offsets orders by page first, then by index.
                int startPageIndex = Math.min(selection.getStartPage(), selection.getEndPage());
                int endPageIndex = Math.max(selection.getStartPage(), selection.getEndPage());
                long startPageOffset = Math.min(selection.getStartOffset(), selection.getEndOffset());
                long endPageOffset = Math.max(selection.getStartOffset(), selection.getEndOffset());
                // E.g. for pages 2 to 4: page 2 is bounded at the start and open to the end, page
                // 3 is open on both sides, and page 4 is open from the start and bounded at the
                // end.
                for (int i = startPageIndex; i <= endPageIndex; i++) {
                	layer = getPageLayer(i);
                	if (layer != null) {
	                	boolean openFromStart = i > startPageIndex;
	                	boolean openToEnd = i < endPageIndex;
	                	layer.cursorSpan = buildPathSegments(layer.textAttributes, startPageOffset, endPageOffset, openFromStart, openToEnd);
                	}
                }
            }
        }
        return selection;
	}
	
	/**
	 * hit test against the page's hit regions and annotations
	 */
	public PageHit findHit(int pageIndex, PointF point, boolean select) {
		// Reset the shared result, then clear both selection marks on this page before testing.
		result.reset();
        PageLayer layer = this.getPageLayer(pageIndex);

        if(layer == null) {
        	return null;
        }

        if(layer != null) {
            layer.selectionStart = null;
            layer.selectionEnd = null;
        }
        
        if (point == null)
        	return null;
        
        if (layer != null) {
	        // Hit regions are tested before annotations, and the first region rectangle containing
	        // the point wins.
	        for (Iterator iterator = layer.hitRegions.iterator(); iterator.hasNext(); ) {
	        	LabeledSpan p1 = (LabeledSpan) iterator.next();
	        	for (Iterator iterator1 = p1.rects.iterator(); iterator1.hasNext(); ) {
	            	RectF rect = (RectF) iterator1.next();
	            	if (rect.contains(point.x, point.y)) {
	        			// With select, the region is only marked for drawSelection and the result
	        			// carries no URL; otherwise the region's label becomes the URL.
	        			if (select) {
	        				layer.selectionStart = p1;
	        			} else {
		            		result.setUrl(p1.label, HitType.EMPTY);
	        			}
	            		return result;
	            	}
	        	}
	        }
	        // Annotation hits need annotationSpans built by drawAnnotations; until then no
	        // annotation can be found.
	        if (annotations != null && layer.annotationSpans != null) {
	        	for (HighlightSpan h : layer.annotationSpans) {
		        	for (Iterator iterator = h.rects.iterator(); iterator.hasNext(); ) {
		            	RectF rect = (RectF) iterator.next();
		            	if (rect.contains(point.x, point.y)) {
	            			// The reported index is the annotation's position in the manager's
	            			// list.
	            			result.setAnnotationIndex(annotations.indexOf(h.annotation));
	            			if (select) {
	            				layer.selectionEnd = h;
	            			}
	            			return result;
		            	}
		            }	        			        	
	        	}
	        }
        }
        // Null means nothing was hit.
        return null;
	}
	
	/**
	 * Empties the hit regions and the selected-region mark on every cached page, leaving text,
	 * search and annotation data in place.
	 */
	public void clearHitRegions() {
		for (Iterator iterator = pageLayers.values().iterator(); iterator
				.hasNext();) {
			PageLayer layer = (PageLayer) iterator.next();
			layer.selectionStart = null;
			layer.hitRegions.clear();
		}
	}
	/**
	 * Modes 2 and 3 use LIGHTEN, which keeps the lighter value of each color channel; all other
	 * modes use DARKEN, which keeps the darker.
	 */
	public void setLayoutMode(int value) {
		layoutMode = value;
		if (value != 3 && value != 2) {
			blendMode = PorterDuff.Mode.DARKEN;
		} else {
			blendMode = PorterDuff.Mode.LIGHTEN;
		}
	}
	
	/**
	 * adds an unlabeled hit region rectangle
	 */
	public void addHighlightRect(int pageIndex, int left, int top, int right, int bottom) {
		// A null label means the rectangle joins the first existing region on the page.
		addHighlight(
				pageIndex,
				new RectF(left, top, right, bottom),
				null);
	}
	
	/**
	 * Only cached pages take the rectangle, which is inflated in place by highlightMargin, so the
	 * caller's RectF changes. A null label joins the first region on the page; otherwise the
	 * rectangle joins the region with an equal label, or starts a new region.
	 */
	public void addHighlight(int pageIndex, RectF rect, String label) {
		if (hasPage(pageIndex)) {
	        rect.inset(-highlightMargin, -highlightMargin);
	        PageLayer layer = getPageLayer(pageIndex);
	        for (Iterator iterator = layer.hitRegions.iterator(); iterator.hasNext(); ) {
	        	LabeledSpan p = (LabeledSpan) iterator.next();
        		if (label == null || label.equals(p.label)) {
                    p.rects.add(rect);
	        		p.path.addRect(rect, Path.Direction.CW);
        			return;
        		}
	        }
            LabeledSpan p = new LabeledSpan();
            p.rects.add(rect);
            p.path.addRect(rect, Path.Direction.CW);
            p.label = label;
            layer.hitRegions.add(p);
		}
	}
	
    /**
     * Sets the search text with case-sensitive matching and drops every page's cached search span,
     * so the next draw rebuilds it.
     */
    public void setSearchText(String searchText) {
    	this.searchText = searchText;
    	this.ignoreCase = false;
		for (Iterator iterator = pageLayers.values().iterator(); iterator
				.hasNext();) {
			PageLayer layer = (PageLayer) iterator.next();
			layer.searchSpan = null;
		}
    }
    
    /**
     * sets the annotations to highlight and drops the cached annotation spans
     */
    public void setAnnotations(List value) {
        // The list is kept by reference; drawAnnotations snapshots it when it rebuilds the spans.
        this.annotations = value;
        if (pageLayers != null) {
			for (Iterator iterator = pageLayers.values().iterator(); iterator
					.hasNext();) {
				PageLayer layer = (PageLayer) iterator.next();
				layer.annotationSpans = null;
			}
        }
    }
    
    public void setDocument(BookSettings docData) {
    	this.document = docData;
    }
    
    /**
     * adds the image to the current page layer, if any
     */
    public void addImage(ImageAttribute img) {
    	if (currentLayer != null)
    		currentLayer.addImage(img);
    }
    
    /**
     * adds the text to the current page layer, if any
     */
    public void addText(TextAttribute text) {
    	if (currentLayer != null)
    		currentLayer.addText(text);
    }    
    
	/**
	 * Finishes a selection: a new HitArea built from the old one becomes current, while the old
	 * one receives the text from every page in its range and is returned. Returns null when the
	 * selection or its text is empty.
	 */
	public HitArea selectText(int pageIndex, Point point) {
		HitArea oldSel = selection;
		selection = new HitArea(oldSel);
		if (oldSel.isEmpty()) {
			return null;
		}
		
        String selectionText = null;
        int startPageIndex = Math.min(oldSel.getStartPage(), oldSel.getEndPage());
        int endPageIndex = Math.max(oldSel.getStartPage(), oldSel.getEndPage());
        long startPageOffset = Math.min(oldSel.getStartOffset(), oldSel.getEndOffset());
        long endPageOffset = Math.max(oldSel.getStartOffset(), oldSel.getEndOffset());
		StringBuilder b = new StringBuilder();
		PageLayer layer = null;
        // Each page in range gets its cursor path rebuilt and its text appended, with the same
        // open flags as in selectAtPoint.
        for (int i = startPageIndex; i <= endPageIndex; i++) {
        	layer = getPageLayer(i);
        	if (layer != null) {
	        	boolean openFromStart = i > startPageIndex;
	        	boolean openToEnd = i < endPageIndex;
	        	layer.cursorSpan = buildPathSegments(layer.textAttributes, startPageOffset, endPageOffset, openFromStart, openToEnd);
	        	String s = extractText(layer.textAttributes, startPageOffset, endPageOffset, openFromStart, openToEnd);	
	        	if (s != null)
	        		b.append(s); 
        	}
        }		
        if (b != null && b.length() > 0) {
            selectionText = b.toString();
            oldSel.setText(selectionText);
            return oldSel;
        }
        return null;
	}
	
    /**
     * Drops the search text and every cached search span, so drawSearchHighlight draws nothing.
     */
    public void clearSearchText() {
    	this.searchText = null;
		for (Iterator iterator = pageLayers.values().iterator(); iterator
				.hasNext();) {
			PageLayer layer = (PageLayer) iterator.next();
			layer.searchSpan = null;
		}
    }

    /**
     * An unknown page gets a new empty layer that is stored at once, so hasPage is true afterward
     * and the result is never null.
     */
    public PageLayer getPageLayer(int pageIndex) {
    	if (pageLayers.containsKey(pageIndex)) {
    		return (PageLayer) pageLayers.get(pageIndex);
    	}
    	PageLayer layer = new PageLayer(this);
    	pageLayers.put(pageIndex, layer);
    	return layer;
    }
    
    /**
     * Empties the selection and every page's cursor path.
     */
    public void clearSelection() {
    	selection.clear();
		for (Iterator iterator = pageLayers.values().iterator(); iterator
				.hasNext();) {
			PageLayer layer = (PageLayer) iterator.next();
	    	layer.cursorSpan = null;
		}
    }
    
    /**
     * Makes pageIndex the page that addText and addImage fill; a negative index leaves no current
     * page, so incoming text and images are dropped.
     */
    public void setCurrentPage(int pageIndex) {
    	if (pageIndex < 0) {
            currentLayer = null;
    		return;
    	}
    	// Removing and reinserting moves the page to the end of the insertion order.
    	PageLayer newLayer = (PageLayer) pageLayers.remove(pageIndex);
    	if (newLayer == null) {
    		// At the cap of 50, the first key, which is the least recently made current, is
    		// evicted and cleared, disposing its images.
    		if (pageLayers.size() >= this.maxCachedPages) {
    			Iterator iterator = pageLayers.keySet().iterator();
    			Integer key = (Integer) iterator.next();
    			PageLayer oldestLayer = (PageLayer) pageLayers.remove(key);
    			oldestLayer.clear();
    		}
    		newLayer = new PageLayer(this);
    	} else {
	    	// A page made current again is cleared so its content is collected anew.
	    	newLayer.clear();
	    }
        pageLayers.put(pageIndex, newLayer);
        currentLayer = newLayer;
    }
    
    public boolean hasPage(int pageIndex) {
    	return this.pageLayers.containsKey(pageIndex);
    }
}
