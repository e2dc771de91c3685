/*
 * Pages through the bookshelf sync API, imports each page's datalist into local titles, and then
 * stores the total fetched and the server's access time so the next sync can send a last update
 * date. Each request sends the current offset. It also sends the stored last_upd_dt when the last
 * stored sync covered at least as many titles as are cached locally. Connection, timeout and
 * protocol failures become 403, server-reported 401 or 405 are kept, and everything else becomes
 * 997.
 */
package jp.co.ixvano.ebook.api;

import crash.reporter.core.ExceptionReporter;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.util.Map;

import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本棚同期を行うタスク
 */
public class BookshelfSyncTask extends ServerTask {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public BookshelfSyncTask(final Context context) {
        super(context);
    }

    @Override
    public int getTitleResId() {
        return R.string.api_bookshelf_sync;
    }

    @Override
    public ServerResult execute(final ApiCallback caller, final Map params) {
        int errcode = 0;
        try {
            final EbookLauncher ctx = (EbookLauncher) getContext();
			// ローカル に保存されたbook件数
			final int cachedTitleSize = ctx.getModel().getTitleInfoList().size();
            int currentOffset = 0;
            // 全取得で取得した合計件数
            int totalSize = 0;
            // 取得可能な全件数
            int totalCount;
            String resultDate = null;
            Map rc = null;
            do {
	    		// 前回同期時に取得した件数
				long cachedSyncSize = PreferenceStore.getLong("last_sync_size", 0L);
				if (cachedSyncSize >= cachedTitleSize && PreferenceStore.contains("last_upd_dt")) {
					// 前回同期件数がローカルの件数以上なら、保存された最終更新日を送る
					final String last_updt_date = PreferenceStore.getString("last_upd_dt", null);
					params.put("last_upd_dt", last_updt_date);
				}

				// The server answers with the next offset. For example, answers of 100, 200 and
				// 250 with total_count 250 mean three requests, and the loop ends once the offset
				// reaches the total.
				params.put("offset", String.valueOf(currentOffset));
				final String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
           		params.put("uri", uri);
                final String jsonData = RequestHelper.postRequest(params, true, getContext());
                JSONObject json = new JSONObject(jsonData);
                if ("NG".equals(json.getString("Result")) == true) {
                    // An NG result is raised as a 400 response error, which the generic catch
                    // below turns into 997.
                    throw new ResponseErrorException(String.valueOf(400));
                }
                resultDate = json.getString("access_dt");
                totalCount = json.getInt("total_count");
                currentOffset = json.getInt("offset");

				final int tablet_flg = json.getInt("tablet_flg");
				PreferenceStore.putBoolean(ExtraKeys.TABLET_FLG,(tablet_flg == 1));

                final JSONArray json_arr = new JSONArray(json.getString("datalist"));
                totalSize += json_arr.length();
                // Only the import result of the last page is kept and returned.
                rc = EbookUtil.importTitles(getContext(), json_arr);
            } while (currentOffset < totalCount);
            PreferenceStore.putLong("last_sync_size", totalSize);
            PreferenceStore.putString("last_upd_dt", resultDate);
            return ServerResult.successWith(rc);
        } catch (final HttpHostConnectException e) {
            Logger.logException(e);
            errcode = 403;
        } catch (final SocketTimeoutException e) {
            Logger.logException(e);
            errcode = 403;
        } catch (final ClientProtocolException e) {
            Logger.logException(e);
            ExceptionReporter.logHandledException(e);
            errcode = 403;
        } catch (final Exception e) {
			Logger.logException(e);
			if (e instanceof ResponseErrorException) {

				if (e.getMessage().equals(String.valueOf(401))) {
					errcode = 401;
				} else if (e.getMessage().equals(String.valueOf(405))) {
					errcode = 405;
				} else {
                    errcode = 997;
		}
			} else {
    			errcode = 997;
                }
        }
        // Every catch above sets a nonzero code, so the returned error carries that code.
        return (errcode != 0 ? ServerResult.error(errcode) : ServerResult.error(0));
    }
}
