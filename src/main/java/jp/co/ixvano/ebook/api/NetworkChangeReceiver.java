/*
 * Listens for connectivity broadcasts and steers the owning DownloadTask through its shared
 * running, retryCount and waiting fields. The receiver remembers whether the network was connected
 * at construction and after each broadcast. When the network returns after a disconnect, it
 * restores the retry budget to 3. Once the state is worked out, a DownloadTask blocked in wait()
 * is woken.
 */
package jp.co.ixvano.ebook.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.ixvano.ebook.util.DebugLog;

		   
class NetworkChangeReceiver extends BroadcastReceiver {
	
	 final DownloadTask owner;
	 public NetworkChangeReceiver(DownloadTask _owner, Context _context) {
		 super();
		 owner = _owner;
		 
		 ConnectivityManager cv = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkInfo = cv.getActiveNetworkInfo();
		 if (networkInfo != null) {
			 // With no active network, connected keeps its default of false.
			 connected = networkInfo.isConnected();
		 }
	 }
	
	 boolean connected;
	 
     @Override
     public void onReceive(Context _context, Intent _intent) {
 		DebugLog.verbose("DEBUG", "DOWNLOAD network state receiver");
         String action = _intent.getAction();
         if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
     		ConnectivityManager cv = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
     		NetworkInfo networkInfo = cv.getActiveNetworkInfo();
     		if (networkInfo != null) {
     			boolean	isAvailable		= networkInfo.isAvailable();
     			boolean	isConnected		= networkInfo.isConnected();
     			boolean	isConnOrConning	= networkInfo.isConnectedOrConnecting();
     			boolean	isFailover		= networkInfo.isFailover();
     			
     			if (isAvailable) {
     				// Reset the retry budget when the network comes back up
     				if (isConnected || isConnOrConning) {
     					// The retry budget resets only on a change from disconnected to connected,
     					// not on repeated broadcasts while the network stays up.
     					if (!connected) {
	     					owner.retryCount = 3;
	     					owner.running = true;
     					}
     				}
     			} else {
     				owner.running = false;
     			}
     			// Whatever the branches above set, running ends up true exactly when retryCount is
     			// non-zero. For example, retryCount 0 gives false even after a reconnect, unless
     			// the reset above just set it to 3.
     			owner.running = (owner.retryCount != 0);
     			
     			DebugLog.verbose("DEBUG", "DOWNLOAD networkInfo "
         				+ "isAvailable = " + isAvailable 
         				+ " isConnected = " + isConnected
         				+ " isConnectedOrConnecting = " +  isConnOrConning
         				+ " isFailover =  " + isFailover); 
     			
     			connected = isConnected;
     		} else {
     			DebugLog.verbose("DEBUG", "DOWNLOAD networkInfo = " + networkInfo);
     			owner.running = false;
     		}
     		// waiting is checked outside the lock but cleared inside it, together with notifyAll
     		// on the owner's monitor.
     		if (owner.waiting) {
 				synchronized(owner) {
 					owner.notifyAll();
 					owner.waiting = false;
 				}
     		}
         }
     }  
};
