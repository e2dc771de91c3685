/*
 * Serializable holder of a reading position, document details and display settings. The
 * range-checked setters validate through RangeChecker, log any rejection and rethrow it, which
 * leaves the old value unchanged. Pages start at 0xFFFF and totalSize at 0xFFFFFFFF, the upper
 * bounds their setters accept, while pageIndex and colorIndex start at -1.
 */
package jp.co.ixvano.ebook.bookmark;

import java.io.Serializable;

import jp.co.ixvano.ebook.log.Logger;

public class ReadingState implements Serializable {

	private long startOffset = 0;
	private long endOffset = 0;
	private int startPage = 0xFFFF;
	private int endPage = 0xFFFF;
	private long totalSize = 0xFFFFFFFFL;
	
	private String anchor = null;
	private short fontSize = 0;
	private short colorIndex = -1;
	
	private String title = null;
	private String  author = null;
	private String publisher = null;
	private String path = null;
	private long timestamp = 0;
	private String label = null;
	private String note = null;
	private int pageIndex = -1;
	private long lastReadTime = 0;
	public ReadingState() {
		super();
	}
	
	public void setPageIndex(int i) {
		pageIndex = i;
	}
	public int getPageIndex(){
		return pageIndex;
	}
	public void setLastReadTime(long t){
		lastReadTime = t;
	}
	
	public void setStartOffset(long value) {
		try{
		// Offsets must fit the unsigned 32-bit range 0 to 0xFFFFFFFF, which is why the parameter
		// is a long.
		RangeChecker.getInstance().checkRange(0L, 0xFFFFFFFFL, value);
		// Assigned only after the check passes, so a rejected value never reaches the field.
		startOffset = value;
		}catch(IllegalArgumentException e){
			Logger.logException(e);
			throw e;
		}
	}
	
	public void setEndOffset(long value) {
		try{
		RangeChecker.getInstance().checkRange(0L, 0xFFFFFFFFL, value);
		endOffset = value;
		}catch(IllegalArgumentException e){
			Logger.logException(e);
			throw e;
		}
	}
	
	public void setEndPage(int value) {
		try{
			RangeChecker.getInstance().checkRange(0, 0xFFFF, value);
			endPage = value;
		}catch(IllegalArgumentException e){
			Logger.logException(e);
			throw e;
		}
	}
	
	public void setTotalSize(long value) {
		try{
		RangeChecker.getInstance().checkRange(0L, 0xFFFFFFFFL, value);
		totalSize = value;
		}catch(IllegalArgumentException ex){
			Logger.logException(ex);
			throw ex;
		}
	}
	
	public void setFontSize(short value) {
		try{
		// The short widens to int, and a short never exceeds 0xFFFF, so only negative sizes are
		// rejected.
		RangeChecker.getInstance().checkRange(0, 0xFFFF, value);
		fontSize = value;
		}catch(IllegalArgumentException e){
			Logger.logException(e);
			throw e;
		}
	}
	
	public void setColorIndex(short value) {
		try{
		// -1 is allowed, which lets the initial value be set again; any short below -1 throws.
		RangeChecker.getInstance().checkRange(-1, 0xFFFF, value);
		colorIndex = value;
		}catch(IllegalArgumentException e){
			Logger.logException(e);
			throw e;
		}
	}
	
	public void setNote(String n) {
		note = n;
	}
}
