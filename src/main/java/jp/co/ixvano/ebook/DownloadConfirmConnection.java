/*
 * Service connection that queues downloads for the item numbers in contentIds and opens a
 * confirmation dialog for those the service did not take. On connect it unbinds, then walks the
 * ids. It skips items already downloaded or matching the running foreground download and calls
 * requestDownload for the rest. Ids for which that call returned false go to the dialog, and the
 * launcher moves to the main bookshelf. If there are none, first-launch state is cleared and an
 * error dialog is shown instead. contentIds must be assigned before binding.
 */
package jp.co.ixvano.ebook;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.log.Logger;

class DownloadConfirmConnection implements ServiceConnection
{
	final EbookLauncher launcher;
	/**
	 * Item numbers to process; read only in onServiceConnected.
	 */
	String contentIds[];
	
	DownloadConfirmConnection( final EbookLauncher activity )
	{
		launcher = activity;
	}
	
    public void onServiceConnected( ComponentName className, IBinder service )
    {
        // unbind the service
        launcher.unbindService( launcher.downloadConfirmConnection );

        // null check for service
        if ( service == null )
            return;
                
        DownloadServiceApi api = DownloadServiceStub.asInterface( service );          
        List<String> requestedList = new ArrayList<String>();

        // null check for service
        if ( api == null )
            return;
        
        try
        {
            String itemNo;
            ContentItem item;
            long contentsId;
            
            ContentItem task = EbookModel.getForegroundDownloadItem();
            int size = contentIds.length;
            for ( int i = 0; i < size; i ++ )
            {
                itemNo = contentIds[i];
                // The numeric id is characters 1 to 10 of the item number; for "A0000012345X" it
                // is 12345. A shorter or non-numeric id throws, which ends the loop through the
                // catch below, with the earlier requests already made.
                contentsId = Long.valueOf( itemNo.substring( 1, 11 ) );
                item = launcher.model.findContentById( contentsId, itemNo );
                // Short-circuit order matters: requestDownload is called only for items that are
                // not yet downloaded and are not the foreground download, and only a false result
                // puts the id on the list.
                if ( ( item == null || ! item.downloaded )
                        && ( task == null || ! itemNo.equals( task.contentId ) )
                        && ! api.requestDownload( contentsId, itemNo ) )
                    requestedList.add( itemNo );
            }
        }
        catch ( Exception e )
        {
            Logger.logException(e);
        }
        
        if ( requestedList.size() > 0 )        // exist unregistered item
        {
            final FragmentManager fm = launcher.getSupportFragmentManager();
            if ( fm == null )
                return;
            ConfirmDownloadDialog f = (ConfirmDownloadDialog)
                    fm.findFragmentByTag( "confirm_download_dialog" );
            FragmentTransaction trans = fm.beginTransaction();
            
            // A dialog left from an earlier run is removed in the same transaction before the new
            // one is added under the same tag.
            if ( f != null )
                trans.remove( f );
            
            f = new ConfirmDownloadDialog();
            f.setCancelable( false );

            // set request-items to bundle
            Bundle bundle = new Bundle();
            String[] selItem = new String[requestedList.size()];
            requestedList.toArray(selItem);
            bundle.putStringArray( ExtraKeys.CONTENTS_ID_ARY, selItem );
            // set checkbox state
            bundle.putBoolean( ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED,
                    ! PreferenceStore.getBoolean( "setting.ask.storage", true) );
            bundle.putBoolean( ExtraKeys.NEED_IDENTIFICATION, launcher.needIdentification );
            // The first refused id is also passed on its own; the list is non-empty here, so index
            // 0 exists.
            bundle.putString( "item_id", selItem[ 0 ] );
            f.setArguments( bundle );
            
            trans.add( f, "confirm_download_dialog" );
            trans.commitAllowingStateLoss();
            launcher.changeState( LauncherScreen.BOOKSHELF_MAIN, null );
        } else {
        	launcher.clearFirstLaunch();
        	launcher.showErrorDialog( 20, false, true );
        }
    }
		
    public void onServiceDisconnected( ComponentName arg0)
    {
	}
}
