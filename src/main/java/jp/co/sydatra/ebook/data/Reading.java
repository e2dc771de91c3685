/*
 * Per-book reading state: font size and font number, resume and last bookmarks, the last date-time
 * string, and the last page-turning and view modes. It is saved and loaded whole through
 * RawBookProfile, so it must stay serializable along with its BookMark fields.
 */
package jp.co.sydatra.ebook.data;

import java.io.Serializable;

public class Reading implements Serializable {
	/**
	 * Values for mLastTurning, which starts at TURNING_ORIGINAL.
	 */
	public static final int TURNING_ORIGINAL = 0;
	public static final int TURNING_VERTICAL = 1;
	public static final int TURNING_HORIZONTAL = 2;

	/**
	 * Values for mLastViewMode, which starts at VIEWMODE_UNSPECIFIED.
	 */
	public static final int VIEWMODE_UNSPECIFIED = 0;
	public static final int VIEWMODE_PAGE = 1;
	public static final int VIEWMODE_TRACEZOOM = 2;
	public static final int VIEWMODE_ONETHIRD = 3;
	public static final int VIEWMODE_ONEFOURTH = 4;
	
	private static final long serialVersionUID = 6033075292037960609L;
	
	/**
	 * Defaults to 1 until set.
	 */
	private double mFontSize = 1;
	private int mFontName;
	private BookMark mResumeBookmark;
	private BookMark mLastBookmark;
	/**
	 * Kept as a string rather than a Date.
	 */
	private String mLastDateTime;
	private int mLastTurning = TURNING_ORIGINAL;
	private int mLastViewMode = VIEWMODE_UNSPECIFIED;

	public double getFontSize() {
		return mFontSize;
	}

	public void setFontSize(double mFontSize) {
		this.mFontSize = mFontSize;
	}

	public int getFontName() {
		return mFontName;
	}

	public void setFontName(int mFontName) {
		this.mFontName = mFontName;
	}

	public BookMark getResumeBookmark() {
		return mResumeBookmark;
	}

	public void setResumeBookmark(BookMark mResumeBookmark) {
		this.mResumeBookmark = mResumeBookmark;
	}

	public BookMark getLastBookmark() {
		return mLastBookmark;
	}

	public void setLastBookmark(BookMark mLastBookmark) {
		this.mLastBookmark = mLastBookmark;
	}

	public String getLastDateTime() {
		return mLastDateTime;
	}

	public void setLastDateTime(String mLastDateTime) {
		this.mLastDateTime = mLastDateTime;
	}

	public int getLastTurning() {
		return mLastTurning;
	}

	public void setLastTurning(int mLastTurning) {
		this.mLastTurning = mLastTurning;
	}

	public int getLastViewMode() {
		return mLastViewMode;
	}

	public void setLastViewMode(int mLastViewMode) {
		this.mLastViewMode = mLastViewMode;
	}
	
	
}
