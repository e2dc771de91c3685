/*
 * Posts a delete request for one bookshelf item, using the caller's params plus the built uri. It
 * reports success with no value, or an error code. The response body is not read, so only
 * exceptions decide the result: a ConnectTimeoutException gives 408, other I/O failures give 403,
 * protocol or parse errors give 400, and a ResponseErrorException gives the code in its message.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 本棚から1作品を削除
 */
public class DeleteBookshelfItemTask extends ServerTask {

    /**
     * Holds the same context that is passed to super, and is handed to postRequest.
     */
    private Context context2 = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public DeleteBookshelfItemTask(final Context context) {
        super(context);
        context2 = context;
    }

    @Override
    public int getTitleResId() {
        return R.string.api_bookshelf_deleteitem;
    }

    @Override
    public ServerResult execute(final ApiCallback caller, final Map params) {
        params.put("uri",
                ApiUrls.buildUrl(getContext(), getTitleResId()));
        ServerResult rc;
        try {
            RequestHelper.postRequest(params, context2);
            rc = ServerResult.success();
        } catch (final ClientProtocolException e) {
            Logger.logException(e);
            rc = ServerResult.error(400);
        } catch (final IOException e) {
            Logger.logException(e);
            if (e instanceof ConnectTimeoutException) {
                rc = ServerResult.error(408);
            } else {
                rc = ServerResult.error(403);
            }
        } catch (final ParseException e) {
            Logger.logException(e);
            rc = ServerResult.error(400);
        } catch (final ResponseErrorException e) {
            Logger.logException(e);
            rc = ServerResult.error(Integer.parseInt(e.getMessage()));
        } catch (final Exception e) {
            Logger.logException(e);
            rc = ServerResult.error(400);
        }
        return rc;
    }

}
