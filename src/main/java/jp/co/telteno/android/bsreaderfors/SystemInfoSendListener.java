/*
 * OK-button handler of the GetSystemInfo dialog. It extends paramUrl with name=value pairs for
 * each identifier whose name occurs in systeminfoParam, opens the result with a VIEW intent, and
 * finishes the activity. Pairs are appended in the fixed order sims, imsi, imei, telno, androidid,
 * whatever their order in systeminfoParam.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import jp.co.ixvano.ebook.EbookUtil;

class SystemInfoSendListener implements DialogInterface.OnClickListener {
	   
	final GetSystemInfo infoActivity;
	
	SystemInfoSendListener(GetSystemInfo infoActivity) {
		this.infoActivity = infoActivity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
        // paramUrl is non-null here because GetSystemInfo shows this dialog only when it is set.
        StringBuilder paramBuff = new StringBuilder(infoActivity.paramUrl);
        TelephonyManager tm = (TelephonyManager) infoActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String android_id = null; 
        String simserial = null;

		// indexOf tests for a substring, so the names may appear in any order or separator inside
		// systeminfoParam.
		if (infoActivity.systeminfoParam.indexOf("sims") != -1) {
			if (simserial != null) {
				paramBuff.append( "&" );
			}
			simserial = EbookUtil.getSimSerialNumber(infoActivity);
			if( null != simserial ) {
				paramBuff.append( "sims=" + simserial );
			}
		}
		if (infoActivity.systeminfoParam.indexOf("imsi") != -1) {
			// An & is added only when something has already been appended after paramUrl. For
			// example, paramUrl X? with imsi A and imei B gives X?imsi=A&imei=B.
			if( paramBuff.length() > infoActivity.paramUrl.length() ) {
				paramBuff.append( "&" );
			}
			// The same local variable holds each identifier value in turn.
			simserial = tm.getSubscriberId();
			if( null != simserial ) {
				paramBuff.append( "imsi=" + simserial );
			}
		}
		if (infoActivity.systeminfoParam.indexOf("imei") != -1) {
			if( paramBuff.length() > infoActivity.paramUrl.length() ) {
				paramBuff.append( "&" );
			}
			simserial = EbookUtil.getImei( infoActivity );
			if( null != simserial ) {
				paramBuff.append( "imei=" + simserial );
			}
		}
		if (infoActivity.systeminfoParam.indexOf("telno") != -1) {
			if( paramBuff.length() > infoActivity.paramUrl.length() ) {
				paramBuff.append( "&" );
			}
			simserial = tm.getLine1Number();
			if( null != simserial ) {
				paramBuff.append( "telno=" + simserial );
			}
		}
		if (infoActivity.systeminfoParam.indexOf("androidid") != -1) {
			if( paramBuff.length() > infoActivity.paramUrl.length() ) {
				paramBuff.append( "&" );
			}
			android_id = Settings.Secure.getString( infoActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID );
			if( null != android_id ) {
				paramBuff.append( "androidid=" + android_id );
			}
		}
		// The whole built string is parsed as one URI. The activity finishes right after the view
		// intent is started.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( paramBuff.toString() ));
		infoActivity.startActivity( intent );
		infoActivity.finish();
    }
}
