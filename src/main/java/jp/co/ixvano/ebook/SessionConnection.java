/*
 * Service connection that sets up a new session once bound, unless a download is running. It
 * unbinds at once. If a foreground or service download is active, it only shows an error dialog.
 * Otherwise it stores the encrypted session and user ids, the sync time and a flag taken from
 * launchUri, resets stored state if the SIM serial changed, sets the session cookie, and starts
 * the version and auth-key checks. dataManager and launchUri must be assigned before binding.
 */
package jp.co.ixvano.ebook;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.ixvano.ebook.log.Logger;

class SessionConnection implements ServiceConnection
{
	final EbookLauncher launcher;
	public UserSession dataManager;
	public Uri launchUri;
	
	SessionConnection( final EbookLauncher activity )
	{
		launcher = activity;
	}
	
    public void onServiceConnected( ComponentName className, IBinder service )
    {
        // unbind the service
        launcher.unbindService( launcher.sessionConnection );
        
        DownloadServiceApi api;
        boolean autoDL = false;
        String docomoIdFlg;

        // null check for service
        if ( service == null )
            return;
        else
        	api = DownloadServiceStub.asInterface( service );

        // null check for service
        if ( api == null )
            return;
        
        final Context applContext = launcher.getApplicationContext();

        try
        {
            // Either an active foreground download in the model or a running service blocks the
            // whole setup; only the error dialog is shown.
            if ( EbookModel.getForegroundDownload() != null
            		|| api.isRunning() )
            {
                // a download is running now
            	launcher.showErrorDialogSimple( 17, true );
            } else {    // no download is running

	        	// set the flag
	        	launcher.takeOver = true;
	        		
	            // set SESSION-ID
	        	PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(launcher, dataManager.getSessionId()));
	        
	            // set User-ID
	        	PreferenceStore.putString("UserID", SessionCrypto.encryptToken(launcher, dataManager.getUserNo()));
	        	
	            // set sync_time
	            Date now = new Date();
	            SimpleDateFormat sdf;
	            sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN );
	        	PreferenceStore.putString("SyncTime", sdf.format(now));
	        
	            // store MSN_NO again with its current value
	        	PreferenceStore.putString("MSN_NO", 
	        				   PreferenceStore.getString("MSN_NO", ""));

	            docomoIdFlg = launchUri.getQueryParameter("docomoIdFlg");      
	            // autoDL is false only when the parameter is exactly "1"; "0", any other value or
	            // a missing parameter all give true. It is stored inverted, so the stored flag is
	            // "1" only when the URI had "1".
	            if(docomoIdFlg != null && launchUri.toString().indexOf("docomoIdFlg") >= 0 && !docomoIdFlg.equals("0")) {
	            	if (docomoIdFlg.equals("1")) {
	            		autoDL = false;
	        	 	} else {
	        	 		autoDL = true;
	        	 	}
	            } else {
	            	autoDL = true;
	            }
            
	            PreferenceStore.removeLogged("last_upd_dt");
	            PreferenceStore.putString("docomoIdFlg", autoDL ? "0" : "1");
            
	            // SIM card change detection
	            if (EbookUtil.isAirplaneModeOn(applContext) == false && EbookUtil.hasSimCard(applContext) == true){

		        	// This check runs only with airplane mode off and a SIM present. An empty
		        	// stored serial never counts as a change; only a different non-empty one
		        	// clears cookies and the logged keys.
		        	if (!PreferenceStore.getString("MSN_NO", "").equals("")
		        			&& !PreferenceStore.getString("MSN_NO", "")
							.equals(EbookUtil.getSimSerialNumber(launcher))) {

		        		// the SIM card has been exchanged. 
		        		// clean cookies.
		        		launcher.clearCookies();
		        		PreferenceStore.removeLogged("MSN_NO");
		        		PreferenceStore.removeLogged("starting");
		        		PreferenceStore.removeLogged("last_upd_dt");
		        		launcher.takeOver = true;
		        	}

		        	// now ready to set MSN_NO
		        	PreferenceStore.putString("MSN_NO", 
		        			EbookUtil.getSimSerialNumber(launcher)); 
	            }

	            String version = new O().getFirstString();

	            // Set before the version check and the auth-key check below are started.
	            launcher.setSessionCookie( version );
	
	            // check BookShelf version
	            launcher.startVersionCheck();
	            
                // check Authorization KEY        
            	launcher.startUserAuthkeyCheck();
            }
        }
        catch ( RemoteException e )
        {
            // Only RemoteException is caught; an unset launchUri or dataManager raises an
            // exception that leaves this method.
            Logger.logException(e);
        }
	}
	
    public void onServiceDisconnected( ComponentName arg0)
    {
	}
}
