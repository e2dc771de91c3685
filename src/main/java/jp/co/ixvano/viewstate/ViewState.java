/*
 * Reads the current page, frame and view mode from a JSON string and formats them back out; the
 * constructor throws JSONException if any key is missing or not a number.
 */
package jp.co.ixvano.viewstate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONから「ページ番号」「フレーム番号」「表示モード」を読み込むクラス<br>
 */

/**
 * Holds the "page number", "frame number" and "view mode" read from JSON.
 */
public class ViewState {
	private int page = 1;
	private int frame = 1;
	private int viewMode;

	public ViewState(String jsonString) throws JSONException {
		
		JSONObject json = new JSONObject(jsonString);
		this.page = json.getInt("currentPage");
		this.frame = json.getInt("currentFrame");
		this.viewMode = json.getInt("viewMode");
	}

	public int getPage() {
		return this.page;
	}

	@Override
	public final String toString() {

		// Numbers are written as quoted strings, so page 3 gives "currentPage":"3"; if any value
		// is 0 or less the result is an empty string.
		return this.page > 0 && this.frame >0 && this.viewMode > 0
				? String.format("{\"currentPage\":\"%s\", \"currentFrame\":\"%s\", \"viewMode\":\"%s\"}", Integer.valueOf(this.page),
						Integer.valueOf(this.frame), Integer.valueOf(this.viewMode))
				: "";
	}
}
