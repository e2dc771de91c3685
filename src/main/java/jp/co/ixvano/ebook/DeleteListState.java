/*
 * Stages the delete-list screen in the inner overlay with slide animations, reusing the fragment
 * tagged delete_list when one exists; committing is left to the caller.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.DeleteListFragment;

class DeleteListState extends ScreenState
{
    final EbookLauncher activity;
    
    DeleteListState( final EbookLauncher launcher )
    {
    	super( launcher );
        activity = launcher;
    }
    
    @Override
    void showFragment( FragmentTransaction trans, final Bundle args )
    {
        final FragmentManager fm = activity.getSupportFragmentManager();
        if ( fm == null )
            return;
        DeleteListFragment f = (DeleteListFragment)fm.findFragmentByTag( "delete_list" );
        // Only a new fragment receives args, so reopening while the tagged fragment still exists
        // keeps its earlier arguments.
        if ( f == null ) 
        {
            f = new DeleteListFragment();
            f.setArguments( args );
        }
        
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        // The same tag is passed back so that the next lookup finds this fragment.
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "delete_list" );
    }
}
