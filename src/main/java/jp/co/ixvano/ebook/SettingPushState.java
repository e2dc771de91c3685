/*
 * Stages the push-setting screen in the inner overlay with slide animations, reusing the fragment
 * tagged setting_push_fragment or creating one; args are ignored and committing is left to the
 * caller.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.SettingPushFragment;

class SettingPushState extends ScreenState
{
    final EbookLauncher activity;
    
    SettingPushState( final EbookLauncher launcher )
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
        SettingPushFragment f = (SettingPushFragment)
            fm.findFragmentByTag( "setting_push_fragment" );
        if ( f == null )
            f = new SettingPushFragment();
        
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        // Passing the same tag lets the next entry find and reuse this fragment.
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "setting_push_fragment" );
    }
}
