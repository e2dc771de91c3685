/*
 * Serializable record of a reading position held as character, seek and viewport indexes, plus a
 * label and a date. RawBookProfile saves lists of these, and Reading holds a resume bookmark and a
 * last bookmark. The label starts empty and the date stays null until it is set.
 */
package jp.co.sydatra.ebook.data;

import java.io.Serializable;
import java.util.Date;

public class BookMark implements Serializable {
	private static final long serialVersionUID = -4990243472794324548L;
	
	private long mCharIndex = 0;
	private int mSeekIndex = 0;
	private int mViewportIndex = 0;
	private String mLabel = "";
	private Date mDate;
	
	public int getSeekIndex() {
		return mSeekIndex;
	}

	public void setSeekIndex(int mSeekIndex) {
		this.mSeekIndex = mSeekIndex;
	}

	public long getCharacterIndex() {
		return mCharIndex;
	}

	public void setCharacterIndex(long mCharIndex) {
		this.mCharIndex = mCharIndex;
	}

	public int getViewportIndex() {
		return mViewportIndex;
	}

	public void setViewportIndex(int index) {
		mViewportIndex = index;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date mDate) {
		this.mDate = mDate;
	}
	
}
