/*
 * Holds one episode's metadata. The number, title and file name come from the CTD; the page range
 * and page-number range come from the index. Only the title and file name have getters.
 */
package jp.co.sydatra.ebook.core.renderer;

// number
	// title
	// file
	// pageCount
	// pageNoRangeStart
	// pageNoRangeEnd
public final class Episode {
	
	private int index;
	
	private String title;
	
	private String fileName;
	
	/**
	 * First position in the renderer's flattened page list. endPage is set to startPage +
	 * pageCount - 1, using the count as stored in the index.
	 */
	private int startPage;
	
	private int endPage;
	
	private int pageCount;
	
	private int startOffset;
	
	private int endOffset;

	
	public void setIndex(int _index) {
		index = _index;
	}
	
	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}
}
