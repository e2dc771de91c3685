/*
 * Resets the launcher's current setting to -1, then stages a new settings fragment with slide
 * animations in the inner overlay under the tag frag_viewer_setting; the caller commits.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.SettingFragment;

class SettingState extends ScreenState
{
    final EbookLauncher activity;
    
    SettingState( final EbookLauncher launcher )
    {
    	super( launcher );
        activity = launcher;
    }
    
    @Override
    void showFragment( FragmentTransaction trans, final Bundle args )
    {
        // The reset comes before the manager check, so it applies even when no fragment is staged.
        activity.currentSetting = -1;
        final FragmentManager fm = activity.getSupportFragmentManager();
        if ( fm == null )
            return;
        SettingFragment f = (SettingFragment)
                fm.findFragmentByTag( "frag_viewer_setting" );
        // A fresh fragment is always used, so a settings screen already under this tag is replaced
        // rather than reused.
        SettingFragment newFrag = new SettingFragment();
    
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        trans.replace( R.id.frag_bookshelf_inner_overlay, newFrag,
                "frag_viewer_setting" );
    }
}
