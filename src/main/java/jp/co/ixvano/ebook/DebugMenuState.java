/*
 * Stages the debug menu in the inner overlay. The fragment tagged debug_menu_fragment is reused or
 * created and swapped in with slide animations on the caller's transaction, which is not committed
 * here. Args are ignored.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.DebugMenuFragment;

class DebugMenuState extends ScreenState
{
    final EbookLauncher activity;
    
    DebugMenuState( final EbookLauncher launcher )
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
        DebugMenuFragment f = (DebugMenuFragment)
            fm.findFragmentByTag( "debug_menu_fragment" );
        if ( f == null )
            f = new DebugMenuFragment();
        
        // Animations must be set before replace, since a transaction applies them only to
        // operations added after the call.
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "debug_menu_fragment" );
    }
}
