/*
 * Fetches item details for the next content and writes the outcome into the viewer activity's
 * fields. A 400 result clears mNextContentExist, and an OK result stores the item name as
 * mNextContentTitle.
 */
package jp.co.ixvano.ebook.viewer;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.api.ItemDetailRequest;
import jp.co.ixvano.ebook.api.ServerResult;

class NextContentLoader implements Runnable {
    final ViewerCommonActivity activity;
    final EbookApplication app;
    final String itemId;
    final long titleId;

    NextContentLoader(ViewerCommonActivity activity, long titleId, String itemId, EbookApplication app) {
        this.activity = activity;
        this.titleId = titleId;
        this.itemId = itemId;
        this.app = app;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("title_id", Long.toString(this.titleId));
        // item_id is sent only when it is non-empty, so a null or blank id asks by title id alone.
        if (!(this.itemId == null || "".equals(this.itemId))) {
            params.put("item_id", this.itemId);
        }
        // execute returns its result directly, so the activity fields are written on whichever
        // thread runs this task.
        ServerResult res = new ItemDetailRequest(this.activity).execute(this.app.getCache(), params);
        if (res.isError()) {
            // Any other error leaves both activity fields unchanged.
            if (res.getResId() == 400) {
                this.activity.mNextContentExist = false;
                return;
            }
            return;
        }
        Map<String, String> values = (Map) res.getValue();
        // A null value map, or a Result other than OK, leaves mNextContentTitle as it was.
        if (values != null && values.get("Result").equals("OK")) {
            this.activity.mNextContentTitle = values.get("item_nm");
        }
    }
}
