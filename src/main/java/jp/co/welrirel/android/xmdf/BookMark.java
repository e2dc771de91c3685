/*
 * Serializable holder for a reading position and its context: numeric ids and offsets plus
 * free-form strings. Each numeric setter and the full constructor first pass the value to
 * ArgumentCheck and assign it only if it is in range. A rejected value throws
 * IllegalArgumentException and leaves the field as it was. String fields, including userNo, are
 * stored without checks, and the no-argument constructor keeps the field defaults.
 */
package jp.co.welrirel.android.xmdf;

import java.io.Serializable;

public class BookMark implements Serializable {

	
	public BookMark() {
		super();
	}
	/**
	 * Checks run in argument order, and the first out-of-range value throws before any field is
	 * assigned, so no partly filled object results. userNo is not a parameter here and stays null.
	 */
	public BookMark(long flow_id, long char_id, int word_id,
					int blockNo, long offset, String siori,
					short sec_dir_start_pos, short sec_clipping_offset,
					String top_string, String word_string,
					String contents_name, String contents_password,
					long flow_index, String param) {
		try {
			// The long fields (flow, char, offset, flow index) must fit 0 to 0xFFFFFFFF, an
			// unsigned 32-bit range held in a long, so -1 or 0x100000000 is rejected.
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, flow_id);
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, char_id);
			// word_id and blockNo must lie in 0 to 0xFFFF.
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, word_id);
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, blockNo);
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, offset);
			// Short arguments widen to int for this overload; a short never exceeds 32767, so the
			// effective range here is 0 to 32767 and negatives throw.
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, sec_dir_start_pos);
			// Only the clipping offset may be negative, down to SEC_CLIPPING_OFFSET_MIN (-1): -1
			// passes, -2 throws, and the upper limit is again 32767 in practice.
			ArgumentCheck.getInstance().check(SEC_CLIPPING_OFFSET_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, sec_clipping_offset);
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, flow_index);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.flowID = flow_id;
		this.charID = char_id;
		this.wordID = word_id;
		this.blockNo = blockNo;
		this.offset =	offset;
		this.sioriString = siori;
		this.secDirStartPos = sec_dir_start_pos;
		this.secClippingOffset = sec_clipping_offset;
		this.topString = top_string;
		this.wordString = word_string;
		this.contentsName = contents_name;
		this.contentsPassword = contents_password;
		this.flowIndex = flow_index;
		this.paramString = param;
	}
	
	
	public long getFlowID() {
		return flowID;
	}
	
	public long getCharID() {
		return charID;
	}
	
	public int getWordID() {
		return wordID;
	}
	
	public int getBlockNo() {
		return blockNo;
	}
	
	public long getOffset() {
		return offset;
	}

	public String getSioriString() {
		return sioriString;
	}

	public short getSecDirStartPos() {
		return secDirStartPos;
	}

	public short getSecClippingOffset() {
		return secClippingOffset;
	}

	public String getTopString() {
		return topString;
	}

	public String getWordString() {
		return wordString;
	}

	public String getContentsName() {
		return contentsName;
	}
	
	public String getContentsPassword() {
		return contentsPassword;
	}
	
	public long getFlowIndex() {
		return flowIndex;
	}

	public String getParamString() {
		return paramString;
	}
	
	
	public void setFlowID(long flow_id) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, flow_id);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.flowID = flow_id;
	}
	
	public void setCharID(long char_id) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, char_id);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.charID =  char_id;
	}
	
	public void setWordID(int word_id) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, word_id);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.wordID = word_id;
	}
	
	public void setBlockNo(int block_no) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, block_no);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.blockNo = block_no;
	}
	
	public void setOffset(long offset) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, offset);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.offset = offset;
	}

	public void setSioriString(String siori) {
		this.sioriString = siori;
	}

	public void setSecDirStartPos(short sec_dir_start_pos) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, sec_dir_start_pos);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.secDirStartPos = sec_dir_start_pos;
	}

	public void setSecClippingOffset(short sec_clipping_offset) {
		try {
			ArgumentCheck.getInstance().check(SEC_CLIPPING_OFFSET_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, sec_clipping_offset);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.secClippingOffset = sec_clipping_offset;
	}

	public void setTopString(String top_string) {
		this.topString = top_string;
	}

	public void setWordString(String word_string) {
		this.wordString = word_string;
	}

	public void setContentsName(String contents_name) {
		this.contentsName = contents_name;
	}

	public void setContentsPassword(String contents_password) {
		this.contentsPassword = contents_password;
	}

	public void setFlowIndex(long flow_index) {
		try {
			ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_LONG_MIN, ArgumentCheck.UNSIGNED_LONG_MAX, flow_index);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		}
		this.flowIndex = flow_index;
	}

	public void setParamString(String param) {
		this.paramString = param;
	}
	
	/**
	 * These maxima are also the defaults for wordID, blockNo and offset in a BookMark made with
	 * the no-argument constructor, and they equal the upper bounds the setters accept.
	 */
	public static final int MAX_WORD_ID =	0xFFFF;
	public static final int MAX_BLOCK_NO = 0xFFFF;
	public static final long MAX_OFFSET =	0xFFFF_FFFFL;
	
	private long flowID = 0L;
	private long charID = 0L;
	private int wordID = MAX_WORD_ID;
	private int blockNo = MAX_BLOCK_NO;
	private long offset = MAX_OFFSET;
	private String sioriString = null;
	private short secDirStartPos = 0;
	/**
	 * Defaults to -1, the lowest value setSecClippingOffset accepts.
	 */
	private short secClippingOffset = SEC_CLIPPING_OFFSET_MIN;
	private String topString = null;
	private String wordString = null;
	private String contentsName = null;
	private String contentsPassword = null;
	private long flowIndex = 0L;
	private String paramString = null;
	/**
	 * Filled only through setUserNo; neither constructor sets it.
	 */
	private String userNo = null;
	
	public static final int SEC_CLIPPING_OFFSET_MIN = -1;
	
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	
	public String getUserNo() {
		return userNo;
	}
	
}
