/*
 * Prepares the download-all list screen. It reuses or creates the fragment tagged
 * download_all_list, sets the action bar's mode, title and toggle, gives the fragment a fresh
 * adapter over the model's titles, then stages a slide replace into the inner overlay. Any
 * exception is logged and swallowed, so the caller's transaction can be left without the replace.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.DownloadAllListFragment;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

class DownloadAllListState extends ScreenState
{
    final EbookLauncher activity;
    
    DownloadAllListState( final EbookLauncher launcher )
    {
    	super( launcher );
        activity = launcher;
    }
    
    @Override
    void showFragment( FragmentTransaction trans, final Bundle args )
    {
        try
        {
            // Stays -1 when args is null, while a Bundle without the key yields 0. So the toggle is
            // enabled only for a null args or a negative stored id.
            long selId = -1;
            if ( args != null )
                selId = args.getLong( ExtraKeys.SELECTED_TITLE_ID );
            final FragmentManager fm = activity.getSupportFragmentManager();
            if ( fm == null )
                return;
            DownloadAllListFragment f = (DownloadAllListFragment)
                fm.findFragmentByTag( "download_all_list" );
            // Args are attached only to a new fragment; a reused one keeps its old arguments.
            if ( f == null ) 
            {
                f = new DownloadAllListFragment();
                f.setArguments( args );
            }
            if ( activity.actionBar != null )
            {
                activity.actionBar.setMode( 6 );
                activity.actionBar.setTitleText( activity.getResources().getString( R.string.menu_download ) );
                if ( selId < 0 )
                    activity.actionBar.setToggleEnabled( true );
            }
            // create Adapter & Set Adapter
            f.getListAdapter();
            // A new adapter is built on every entry, even for a reused fragment, so the list shows
            // the model's current titles.
            f.setListAdapter( new BookshelfDownloadItemAdapter( activity,
                activity.model.getTitlesWithItems() ) );
            
            trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                    R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
            trans.replace( R.id.frag_bookshelf_inner_overlay, f, "download_all_list" );
        }// end of try
        
        catch ( Exception e )
        {
            // A failure in any step above skips the rest, including the replace, and nothing is
            // rethrown to the caller.
            Logger.logException(e);
            DebugLog.debug( EbookLauncher.TAG, "[DEBUG3] EbookStateDownloadAllList enter　Exception:" + e.toString()
            );
        }
    }
}
