/*
 * Runs the SDK's server calls on the thread of a given Looper: handleMessage maps message codes to
 * registering the device, acknowledging a push task, switching push on or off and syncing user
 * properties, each a blocking form-encoded HTTPS POST. Every case first reads the app status from
 * PushStore and skips the call when it is 3, the value registerAppWithFlag stores when the server
 * answers "KL". Results flow back through PushStore, which persists app status, push status, last
 * task id and property sync state, and, for push toggling, through messages 4 and 5 posted to
 * PushTaskManager.callbackHandler. Each request builds and shuts down its own HTTP client.
 */
package biz.quataren.push.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to the supplied Looper, so every request below blocks that looper's thread until the
 * server replies or the call fails.
 */
class QuataRenPushSender extends Handler {

	/**
	 * Sent as "ak" with every request and passed to PushStore.getDeviceUid to derive the device
	 * id.
	 */
	private final String trackingKey;

	private final Context context;

	/**
	 * A null context or a null or empty tracking key fails with IllegalArgumentException, so
	 * neither field is ever null afterwards.
	 */
	public QuataRenPushSender(Context context, String trackingKey, Looper looper)  {

		super(looper);

        if (context == null) {
            throw new IllegalArgumentException("The context of application is required in QuataRenPushSender.");
        }
        if (TextUtils.isEmpty(trackingKey)) {
            throw new IllegalArgumentException("A valid app Tracking Key is required in QuataRenPushSender.");
        }
        this.trackingKey = trackingKey;
        this.context = context;
	}

	/**
	 * Codes: 1 registers, 7 registers with the wk flag, 3 sends feedback for the task id in
	 * msg.obj, 2 toggles push using the Integer in msg.obj, 6 syncs properties; any other code
	 * throws. Every exception, including a ClassCastException from a wrong msg.obj type, is
	 * rethrown wrapped in RuntimeException out of the looper.
	 */
	@Override
	public void handleMessage(Message msg) {

		try{

			super.handleMessage(msg);
			
			switch(msg.what) {

				// send app info
				case 1: {
					if(PushStore.getAppStatus(context) != 3){
						// The boolean result is ignored; registerAppWithFlag already persisted the
						// outcome in PushStore.
						this.registerApp();
					}else {
						PushStore.log("AppStatus is KL, can't send appInfor to server.");
					}
					break;
				}
	
				// send push feedback
				case 3 : {
	
					String push_task_id = (String)msg.obj;
					if(PushStore.getAppStatus(context) != 3){
						if(this.sendFeedback(push_task_id)){
							PushStore.log("send push feedback successed is, refresh last push task id.");
							// The id is stored only after the server accepted the feedback; "42"
							// is stored as 42, while a non-numeric id such as "abc" is logged and
							// stored as 0.
							int pushTaskId = 0;
							try{
								pushTaskId = Integer.parseInt(push_task_id);
							}catch(NumberFormatException ex){
								PushStore.logError("NumberFormatException",ex);
							}
							PushStore.setLastPushTaskId(context, pushTaskId);
						}
					}else {
						PushStore.log("AppStatus is KL, can't send feedback push_task_id to server.");
					}
					break;
				}
	
				// change push on/off
				case 2 : {
					
					if(PushStore.getAppStatus(context ) != 3) {
						// msg.obj must be an Integer; any non-zero value means on, so 2 sends on=1
						// yet saves 2 locally.
						int pushStatus = (Integer)msg.obj;
						final boolean status = (pushStatus != 0) ? true:false;	
						// On success the requested status is saved and reported with code 4; on
						// failure code 5 carries the previously saved status, which stays
						// untouched.
						if(this.setPushStatus(status)){
							PushStore.savePushStatus(context, pushStatus);
							PushTaskManager.callbackHandler.obtainMessage(4, Integer.valueOf(pushStatus)).sendToTarget();
						}else {
							Integer oldStatus = PushStore.getSavedPushStatus(context);
							PushTaskManager.callbackHandler.obtainMessage(5, oldStatus).sendToTarget();
						}
					}else {
						PushStore.log("AppStatus is KL, can't send feedback push_task_id to server.");
						// Even when blocked by status 3 the caller gets code 5 with the saved
						// status, so each toggle that doesn't throw produces exactly one callback.
						Integer oldStatus = PushStore.getSavedPushStatus(context);
						PushTaskManager.callbackHandler.obtainMessage(5, oldStatus).sendToTarget();
					}
	
					break;
				}
	
				// synchronize user properties
				case 6: {
	
					if(PushStore.getAppStatus(context) != 3){
						// The property sync state is reset to 0 only after a successful upload; a
						// failure leaves it as it was.
						if(this.syncUserProperties())
							PushStore.setPropertySyncState(context, 0);
					}else {
						PushStore.log("AppStatus is KL, can't synchronize user properties.");
					}
					break;
				}
				
				// register app with the "wk" flag
				case 7 : {
					
					if(PushStore.getAppStatus(context) != 3){
						this.registerAppWithFlag(true);
					}else {
						PushStore.log("AppStatus is KL, can't send appInfor to server.");
					}
					break;
				}
				default : {
					// The catch below wraps this RuntimeException once more.
					throw new RuntimeException("Unknow Message Exception.");
				}
			}

		}catch(Exception e){
			throw new RuntimeException(e);
		}
	} 

	public boolean registerApp( ) { 
		
		return this.registerAppWithFlag(false) ;
	}
	
	/**
	 * Posts the device and app description with action "regist" and reads a JSON reply. Returns
	 * true only when the status is not 5xx, the body has both "st" and "ps", and "st" is "OK"; app
	 * status then becomes 1 and push status follows "ps". A "KL" reply sets app status 3, which
	 * makes handleMessage skip all later requests. Network and encoding errors return false.
	 */
	public boolean registerAppWithFlag(boolean isWk) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://push-api.example/");

		boolean success = false;
		try {	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
	
			String appVersion =  PushStore.getAppVersion(context);				// get app version
			String localeCountry = PushStore.getLocaleCountry(); 					// get locale country
			String localeLanguage = PushStore.getLocaleLanguage();					// get locale language
			String tkVersion =	 "2.1.9" ;
			if("".length() > 0){
				tkVersion = tkVersion + "-";
			}
			String productModel = PushStore.getProductModel();					// get product model
			String osVersion = PushStore.getOsVersion();						// get os version
			String countryCode = PushStore.getCountryCode(context);				// get country code
			String deviceUid = PushStore.getDeviceUid(context,trackingKey);	// device uid
			String deviceToken = PushStore.getDeviceToken(context);				// device token
	
			nameValuePairs.add( new BasicNameValuePair("c","user") );
			nameValuePairs.add( new BasicNameValuePair("a","regist") );
			nameValuePairs.add( new BasicNameValuePair("ak",this.trackingKey) );
			nameValuePairs.add( new BasicNameValuePair("du",deviceUid) );
			nameValuePairs.add( new BasicNameValuePair("tk",deviceToken) );
			nameValuePairs.add( new BasicNameValuePair("av",appVersion) );
			nameValuePairs.add( new BasicNameValuePair("lc",localeCountry) );
			nameValuePairs.add( new BasicNameValuePair("ll",localeLanguage) );
			nameValuePairs.add( new BasicNameValuePair("tv",tkVersion) );
			// Both dt and dm carry the product model.
			nameValuePairs.add( new BasicNameValuePair("dt",productModel) );
			nameValuePairs.add( new BasicNameValuePair("dm",productModel) );
			nameValuePairs.add( new BasicNameValuePair("ov",osVersion) );	
			nameValuePairs.add( new BasicNameValuePair("os","Android") );
			nameValuePairs.add( new BasicNameValuePair("ct",countryCode) );
			// wk=1 is added only for message 7.
			if(isWk) {
				nameValuePairs.add( new BasicNameValuePair("wk","1") );
	        }
			
			// Properties 1 to 5 go out as s1..s5, omitting any slot that still holds the
			// placeholder default string instead of sending it.
			for(int i = 1 ; i < 6 ; i++){
				String value = PushStore.getUserProperty( context,i );
				if(!value.equals("appvisorpush_default_value")) {
					String param = "s" + i;
					nameValuePairs.add( new BasicNameValuePair(param, value) );
				}
			}	
			// ADD S101 
			List<String> value_101 = (List<String>)PushTaskManager.getInstance().getPropertyValues(101) ;
			int size_101 = value_101.size() ;
			// Each value becomes a repeated s101[] entry, e.g. ["a","b"] gives s101[]=a&s101[]=b;
			// an empty list still sends one empty s101[], so the parameter is always present.
			if(size_101 > 0){
				for(int i = 0 ; i < size_101 ; i++){
					String val = value_101.get(i) ;
					nameValuePairs.add( new BasicNameValuePair("s101[]",val) );
				}
			}else {
				nameValuePairs.add( new BasicNameValuePair("s101[]","") );
			}
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			int responseCode = response.getStatusLine().getStatusCode();	
			
			PushStore.log(String.format( "communication completely with status code: %d",responseCode));
	
			// Only 5xx counts as failure; 4xx and other codes fall through and the body is parsed.
			boolean isNetWorkFailed = (responseCode >= 500 && responseCode <= 599 );
			if(isNetWorkFailed) {
	
				PushStore.log("Sent data failed. Error code:"+responseCode);
				return false;
	
			}else{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				response.getEntity().writeTo(bos);
				// These defaults don't survive a missing key: getString throws JSONException for
				// an absent "st" or "ps", and the outer catch returns false.
				String st = "OK";
				String pushStatus = "ON";
				try {
					JSONObject json = new JSONObject(bos.toString());
					st = json.getString("st");
					pushStatus = json.getString("ps");
					try {
						// "pp" is optional: when absent, getJSONObject throws and the inner catch
						// only logs, so registration goes on. Each key/value pair is written to
						// the "quataren_push" preferences with its own commit.
						JSONObject propertyParams = json.getJSONObject("pp");
						if (propertyParams != null) {
							Iterator<String> it = propertyParams.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = propertyParams.getString(key);
								SharedPreferences shardPreferences = context.getSharedPreferences( "quataren_push" , Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = shardPreferences.edit();
								editor.putString(key, value);
								editor.commit();
							}
						}
					} catch (JSONException e2) {
						PushStore.log("PARAM_PROPERTIES is empty.");
					}
				} catch (JSONException e2) {
					PushStore.logError("JSONException", e2);
					return false;
				}

				// Any st other than OK ends here with false; KL also marks the app with status 3.
				if (st != null
						&& !st.equals("OK")) {
					
					if (st.equals("KL")) {
						PushStore.setAppStatus(context, 3);
						PushStore.log("Sent data failed because server Response KL for this app.");
						return false;
	
					} else {
						PushStore.log("Sent data failed .");
						return false;
					}
				}
	
				// Reached only when st is OK, so status 1 also replaces an earlier status 3.
				PushStore.setAppStatus(context, 1);
				PushStore.log("Sent data successed.");
							
				if (st != null
						&& st.equals("OK")) {
					// A ps other than ON or OFF leaves the saved push status unchanged.
					if (pushStatus != null){
						if(pushStatus.equals("ON")){
							PushStore.log("Push status is On in server.");
							PushStore.savePushStatus(context, 1);
						}else if(pushStatus.equals("OFF")){
							PushStore.log("Push status is off in server.");
							PushStore.savePushStatus(context, 0);
						}
					}
				}					
				return true;
				
			}
	
		}catch (UnsupportedEncodingException exception) {
			PushStore.logError("UnsupportedEncodingException",exception);
		}catch (ClientProtocolException exception) {
			PushStore.logError("ClientProtocolException",exception);
		}catch (IOException exception){
			PushStore.logError("IOException",exception);
		} finally {
			// Runs on every exit, including the early returns, releasing this call's own client.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached only after a caught exception, so this returns false.
		return success;
	}


	/**
	 * Reports a delivered push task with action "callback"; true unless the reply is 5xx or the
	 * request throws. The body is not read.
	 */
	public boolean sendFeedback(String push_task_id) {
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://push-api.example/");
		boolean success = false;
	    try{
			String deviceUid = PushStore.getDeviceUid(context,trackingKey);
			// A non-numeric id falls back to 0 for the timestamp lookup, but the raw string is
			// still sent as pt.
			int pushTaskId = 0;
			try{
				pushTaskId = Integer.parseInt(push_task_id);
			}catch(NumberFormatException nfe){
				PushStore.logError("NumberFormatException",nfe);
			}
			long api_timestamp = PushStore.getApiTimestamp(context,pushTaskId);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("c","user") );
			nameValuePairs.add( new BasicNameValuePair("a","callback") );
			nameValuePairs.add( new BasicNameValuePair("ak",this.trackingKey) );
			nameValuePairs.add( new BasicNameValuePair("du",deviceUid) );
			nameValuePairs.add( new BasicNameValuePair("pt",push_task_id) );
			nameValuePairs.add( new BasicNameValuePair("at",String.valueOf(api_timestamp)) );
	
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			
			int responseCode = response.getStatusLine().getStatusCode();
			PushStore.log(String.format("communication completely with status code: %d" ,responseCode));
	
			boolean isNetWorkFailed = (responseCode >= 500 && responseCode <= 599) ;
			if(isNetWorkFailed) {
				PushStore.log("push feed back failed. Error code:"+responseCode);	
			}else{
				PushStore.log("push feed back successed.");
				success = true;
			}						
		 } catch (UnsupportedEncodingException ue) {
			PushStore.logError("UnsupportedEncodingException",ue);
		}catch (ClientProtocolException cpe){
			PushStore.logError("ClientProtocolException",cpe);
		}catch (IOException ioe){
			PushStore.logError("IOException",ioe);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	    return success;


	}

	/**
	 * Sends on=1 for true and on=0 for false with action "setOn"; any non-5xx reply counts as
	 * success, and saving locally is left to handleMessage.
	 */
	public boolean setPushStatus(boolean status) {
		
		boolean success = false;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://push-api.example/");
		try{
			String deviceUid = PushStore.getDeviceUid(context,trackingKey);
			String statusNumber = "";
			if(status) 
				statusNumber = "1";
			else 
				statusNumber = "0";
				
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add( new BasicNameValuePair("c","user") );
			nameValuePairs.add( new BasicNameValuePair("a","setOn") );
			nameValuePairs.add( new BasicNameValuePair("ak",this.trackingKey) );
			nameValuePairs.add( new BasicNameValuePair("du",deviceUid) );
			nameValuePairs.add( new BasicNameValuePair("on",statusNumber) );
	
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			int responseCode = response.getStatusLine().getStatusCode();
			PushStore.log(String.format("communication completely with status code: %d",responseCode));
	
			boolean isNetWorkFailed = (responseCode >= 500 && responseCode <= 599);
			if(isNetWorkFailed) {
				PushStore.log("change status failed. Error code:"+responseCode);	
	
			}else{
				PushStore.log("change status succeed.");
				success = true;
			}
		} catch (UnsupportedEncodingException ue) { 	
			PushStore.logError("UnsupportedEncodingException",ue);
		}catch (ClientProtocolException cpe){
			PushStore.logError("ClientProtocolException",cpe);
		}catch (IOException ioe){
			PushStore.logError("IOException",ioe);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return success;

	}

	/**
	 * Uploads s1..s5 and s101[] with action "property" under the same omission and empty-list
	 * rules as registration, but takes s101 from loadPropertyValues with the context rather than
	 * getPropertyValues. Returns true for any non-5xx reply without reading the body.
	 */
	public boolean syncUserProperties() {
	
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://push-api.example/");
		boolean success = false ;
		try {
			String deviceUid = PushStore.getDeviceUid(context,trackingKey);
				
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for(int j = 1; j < 6 ;j++){
				String value = PushStore.getUserProperty( context,j );
				if(!value.equals("appvisorpush_default_value")) {
					String param = "s" + j;
					nameValuePairs.add( new BasicNameValuePair(param, value) );
				}
			}
			// ADD S101
			List<String> value_101 = (List<String>)PushTaskManager.getInstance().loadPropertyValues(context, 101) ;
			int size_101 = value_101.size() ;
			if(size_101 > 0){
				for(int i = 0 ; i < size_101 ; i++){
					String val = value_101.get(i) ;
					nameValuePairs.add( new BasicNameValuePair("s101[]",val) );
				}
			}else {
				nameValuePairs.add( new BasicNameValuePair("s101[]","") );
			}
			
			nameValuePairs.add( new BasicNameValuePair("c","user") );
			nameValuePairs.add( new BasicNameValuePair("a","property") );
			nameValuePairs.add( new BasicNameValuePair("ak",this.trackingKey) );
			nameValuePairs.add( new BasicNameValuePair("du",deviceUid) );
			
	
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			int responseCode = response.getStatusLine().getStatusCode();
			PushStore.log(String.format("communication completely with status code: %d",responseCode));
			
			boolean isNetWorkFailed = (responseCode >= 500 && responseCode <= 599);
			if (isNetWorkFailed) {
				PushStore.log("synchronize user properties failed. Error code:" + responseCode);
				return false;
			} else {
				PushStore.log("synchronize user properties succeed.");
				success = true;
			}
		} catch (UnsupportedEncodingException ue) {
			PushStore.logError("UnsupportedEncodingException", ue);
		} catch (ClientProtocolException cpe) {
			PushStore.logError("ClientProtocolException", cpe);
		} catch (IOException ioe) {
			PushStore.logError("IOException", ioe);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return success;
	}


}
