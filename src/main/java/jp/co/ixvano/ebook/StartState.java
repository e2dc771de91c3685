/*
 * Stages the start screen into the outer overlay container rather than the inner overlay used by
 * most screens here. It reuses the fragment tagged start_fragment or creates one; no animations
 * are set and args are ignored.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.StartFragment;

class StartState extends ScreenState
{
    final EbookLauncher activity;
    
    StartState( final EbookLauncher launcher )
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
        StartFragment f = (StartFragment)fm.findFragmentByTag( "start_fragment" );
    
        if ( f == null )
            f = new StartFragment();
        
        trans.replace( R.id.frag_bookshelf_overlay, f, "start_fragment" );
    }
}
