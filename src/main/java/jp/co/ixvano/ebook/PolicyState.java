/*
 * Stages the policy screen in the inner overlay with slide animations, reusing the fragment tagged
 * appinfo_policy or creating one; args are ignored and the caller commits.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.PolicyFragment;

class PolicyState extends ScreenState
{
    final EbookLauncher activity;
    
    PolicyState( final EbookLauncher launcher )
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
        PolicyFragment f = (PolicyFragment)fm.findFragmentByTag( "appinfo_policy" );
    
        if ( f == null )
            f = new PolicyFragment();
        
        trans.setCustomAnimations( R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit );
        // Replacing the inner overlay swaps out whichever fragment currently sits in that
        // container.
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "appinfo_policy" );
    }
}
