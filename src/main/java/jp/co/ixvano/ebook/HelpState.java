/*
 * Stages the help screen in the inner overlay with slide animations, reusing the fragment tagged
 * help_fragment or creating one; the caller commits.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.HelpFragment;

class HelpState extends ScreenState
{
    final EbookLauncher activity;
    
    HelpState( final EbookLauncher launcher )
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
        HelpFragment f = (HelpFragment)fm.findFragmentByTag( "help_fragment" );
    
        if ( f == null )
        {
            f = new HelpFragment();
            // Non-null args go only onto a new fragment; a reused fragment keeps its earlier
            // arguments, and a null args leaves a new one with none.
            if ( args != null )
                f.setArguments( args );
        }
        
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "help_fragment" );
    }
}
