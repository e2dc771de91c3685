/*
 * Requests a list of recommended titles and keeps their ids for the caller. execute always asks
 * for 42 items. The reply is split by the platform line separator: the first line must read
 * key=OK, and the second line carries the JSON array after its "=". parseCoverflow then turns the
 * title_id fields into Longs in mCoverflowIds, which getCoverflowIds returns.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;

public class RecommendCoverflowTask extends ServerTask {

	private final String TAG = RecommendCoverflowTask.class.getSimpleName();
	
	private ArrayList mCoverflowIds;
	
	public RecommendCoverflowTask(Context _context) {
		super(_context);
	}

	@Override
	public int getTitleResId() {
		return R.string.api_recommend_coverflow;
	}
	
	/**
	 * mCoverflowIds is replaced only once the string parses as a JSON array. If a later element is
	 * missing a field, the list keeps the ids read before it.
	 */
	private void parseCoverflow(final String _jsonData)	{
		try{
			JSONArray coverflow = new JSONArray(_jsonData);
			
	        final int oLen = coverflow.length();
	        mCoverflowIds = new ArrayList();
	        for (int i=0; i < oLen; i++) { 
	            String oTitleNm = coverflow.getJSONObject(i).getString("title_nm");
	            String oId = coverflow.getJSONObject(i).getString("title_id");

	            // The id arrives as a string and is trimmed before conversion. For example, " 1024
	            // " becomes 1024L. A non-numeric id throws NumberFormatException, which this catch
	            // does not handle.
	            mCoverflowIds.add(new Long(oId.trim()));
	            
	            DebugLog.verbose(TAG, "[parseJSONCoverflow()] i=" + i + ", id=" + oId + ", name=" + oTitleNm);	
	        }
	    }catch (JSONException _e){
	    	Logger.logException(_e);
	    }
	}
	
	/**
	 * Null until a reply with an OK status line has been parsed.
	 */
	public ArrayList getCoverflowIds(){
		return mCoverflowIds;
	}
	
	/**
	 * Takes the text after the first "=". For example, "result=OK" is true and "result=NG" is
	 * false. A line without "=" throws ArrayIndexOutOfBoundsException.
	 */
	private boolean isOk(String _str){
		String items[] = _str.split("=");
		if(items[1].trim().equals("OK")){
			return true;
		}
		return false;
	}
	
	@Override
	public ServerResult execute(ApiCallback _callback, Map _params) {
		_params.put("uri", ApiUrls.buildUrl(getContext(), getTitleResId()));
		_params.put("rec_cnt", String.valueOf(42));
		
		try {
			String jsonData = RequestHelper.postRequest(_params, true, getContext());
			
			if(jsonData != null){
				DebugLog.verbose(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				DebugLog.verbose(TAG, "jsonData = " + jsonData);
				final String oSp = System.getProperty("line.separator");
		        final String oLines[] = jsonData.split(oSp);
				// Success is returned even when the status line is not OK. In that case the ids
				// stay as they were.
				if(isOk(oLines[0])){
					final String oLineJson[] = oLines[1].split("=");
					parseCoverflow(oLineJson[1]);
		        }
				DebugLog.verbose(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}else{
				DebugLog.verbose(TAG, " jsonData is null");
			}
			
			return ServerResult.success();

		} catch (HttpHostConnectException h) {
			Logger.logException(h);
		} catch (SocketTimeoutException s) {
			Logger.logException(s);
		} catch (ClientProtocolException cpe) {
			Logger.logException(cpe);
		} catch (ParseException pe) {
			Logger.logException(pe);
		} catch (InterruptedIOException ie) {
			Logger.logException(ie);
		} catch (IOException ioe) {
			Logger.logException(ioe);
			if(ioe instanceof ConnectTimeoutException){
				return ServerResult.error(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
			}
			return ServerResult.error(HttpURLConnection.HTTP_FORBIDDEN);
		} catch (ResponseErrorException re) {
			Logger.logException(re);
			DebugLog.debug(TAG, "ResponseErrorException at parseResponse. message : " + re.getMessage());
			return ServerResult.error(new Integer(re.getMessage()));  
		} catch (Exception ee) {
			Logger.logException(ee);
		}

		return ServerResult.error(0);
	}

}
