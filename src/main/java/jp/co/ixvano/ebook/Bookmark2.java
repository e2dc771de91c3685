/*
 * Holds one bookmark's position fields and converts it to and from a JSONObject with snake_case
 * keys, writing the date as a "yyyy/MM/dd HH:mm:ss" string. fromJson creates an empty instance and
 * fills it through setAll, while toJson writes the fields back under the same keys. Both
 * conversions catch the exceptions they handle and return null instead of throwing. id, pageState
 * and fontScale have no JSON keys, so a round trip sets them to zero.
 */
package jp.co.ixvano.ebook;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.ixvano.ebook.log.Logger;

public class Bookmark2 implements Serializable {
	/**
	 * Row id of the local table: fromJson sets it to 0 and toJson leaves it out.
	 */
	public long id;
	public String userNo;
	public String contentId;
	public long contentFormat;
	public long bookmarkType;
	public long bookmarkPage;
	public long bookmarkAllPages;
	public Date bookmarkedDate;
	public long charIndex;
	public int pageState;
	public float fontScale;
	public long xmdfOffset;
	public long bsKomaPageNo;
	public long bsKomaStepNo;
	public long bsHybPageNo;
	public long bsHybKomaNo;

	public Bookmark2() {
	}

	/**
	 * Assigns each argument to the field of the same name. Most arguments are long, so swapping
	 * two of them still compiles but stores the values in the wrong fields.
	 */
	public void setAll(long id, String userNo, String contentId, long contentFormat,
			long bookmarkType, long bookmarkPage, long bookmarkAllPages, Date bookmarkedDate,
			long charIndex, int pageState, float fontScale, long xmdfOffset,
			long bsKomaPageNo, long bsKomaStepNo, long bsHybPageNo, long bsHybKomaNo) {
		this.id = id;
		this.userNo = userNo;
		this.contentId = contentId;
		this.contentFormat = contentFormat;
		this.bookmarkType = bookmarkType;
		this.bookmarkPage = bookmarkPage;
		this.bookmarkAllPages = bookmarkAllPages;
		this.bookmarkedDate = bookmarkedDate;
		this.charIndex = charIndex;
		this.pageState = pageState;
		this.fontScale = fontScale;
		this.xmdfOffset = xmdfOffset;
		this.bsKomaPageNo = bsKomaPageNo;
		this.bsKomaStepNo = bsKomaStepNo;
		this.bsHybPageNo = bsHybPageNo;
		this.bsHybKomaNo = bsHybKomaNo;
	}

	@Override
	public String toString() {
		// A null userNo, contentId or bookmarkedDate prints as "null" rather than failing.
		String s = new String(
			"id=" + id + ", " +
			"userNo=" + userNo + ", " +
			"contentId=" + contentId + ", " +
			"contentFormat=" + contentFormat + ", " +
			"bookmarkType=" + bookmarkType + ", " +
			"bookmarkPage=" + bookmarkPage + ", " +
			"bookmarkAllPages=" + bookmarkAllPages + ", " +
			"bookmarkedDate=" + bookmarkedDate + ", " +
			"charIndex=" + charIndex + ", " +
			"pageState=" + pageState + ", " +
			"fontScale=" + fontScale + ", " +
			"xmdfOffset=" + xmdfOffset + ", " +
			"bsKomaPageNo=" + bsKomaPageNo + ", " + 
			"bsKomaStepNo=" + bsKomaStepNo + ", " + 
			"bsHybPageNo=" + bsHybPageNo + ", " + 
			"bsHybKomaNo=" + bsHybKomaNo
		);
		return s;
	}
    public static Bookmark2 fromJson(JSONObject json) {
        Bookmark2 bmark = null;
        try {
            bmark = new Bookmark2();
            // The literal zeros fill id, pageState and fontScale. A missing key throws
            // JSONException, and a date string that does not match the pattern throws
            // ParseException. In either case the partly built object is dropped, the exception is
            // logged and null is returned.
            bmark.setAll(
                    0,
                    json.getString("user_no"),
                    json.getString("contents_id"),
                    json.getLong("contents_format"),
                    json.getLong("bookmark_type"),
                    json.getLong("bookmark_page"),
                    json.getLong("bookmark_allpages"),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(json.getString("bookmark_date")),
                    json.getLong("char_idx"),
                    0,
                    0,
                    json.getLong("xmdf_offset"),
                    json.getLong("page_no"),
                    json.getLong("step_no"),
                    json.getLong("hyb_page_no"),
                    json.getLong("hyb_koma_no"));
        } catch (JSONException e) {
            Logger.logException(e);
            bmark = null;
        } catch (ParseException e) {
            Logger.logException(e);
            bmark = null;
        }

        return bmark;
    }

    /**
     * Writes the same keys fromJson reads, except id, page_state and font_scale. A JSONException
     * from put yields null instead of a partial object.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("contents_id", this.contentId);
            json.put("contents_format", this.contentFormat);
            json.put("bookmark_type", this.bookmarkType);
            json.put("bookmark_page", this.bookmarkPage);
            json.put("bookmark_allpages", this.bookmarkAllPages);
            // The formatter uses the default time zone, as the parser in fromJson does, so a date
            // written here parses back to the same instant on the same device. A new instance per
            // call avoids sharing a SimpleDateFormat, which is not thread-safe.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            json.put("bookmark_date", df.format(this.bookmarkedDate));
            json.put("user_no", this.userNo);
            json.put("char_idx", this.charIndex);
            json.put("xmdf_offset", this.xmdfOffset);
            json.put("page_no", this.bsKomaPageNo);
            json.put("step_no", this.bsKomaStepNo);
            json.put("hyb_page_no", this.bsHybPageNo);
            json.put("hyb_koma_no", this.bsHybKomaNo);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }
}
