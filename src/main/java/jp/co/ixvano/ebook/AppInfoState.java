/*
 * Stages the app-info screen in the inner overlay container. It reuses the fragment already
 * registered under the tag appinfo_fragment or makes a new one, then queues a slide replace on the
 * caller's transaction without committing it. Args are not used.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.AppInfoFragment;

class AppInfoState extends ScreenState
{
    final EbookLauncher activity;
    
    AppInfoState( final EbookLauncher launcher )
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
        AppInfoFragment f = (AppInfoFragment)fm.findFragmentByTag( "appinfo_fragment" );
    
        if ( f == null )
            f = new AppInfoFragment();
        
        // Set before replace so that the slide animations apply to that operation.
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "appinfo_fragment" );
    }
}
