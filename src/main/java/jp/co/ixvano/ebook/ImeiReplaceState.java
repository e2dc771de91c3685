/*
 * Sets the action bar mode and stages a brand-new ImeiReplaceFragment in the inner overlay under
 * the tag imei_register_fragment, without looking up an existing one.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;

class ImeiReplaceState extends ScreenState
{
    final EbookLauncher activity;
    
    ImeiReplaceState( final EbookLauncher launcher )
    {
    	super( launcher );
        activity = launcher;
    }
    
    @Override
    void showFragment( FragmentTransaction trans, final Bundle args )
    {
        if ( activity.actionBar != null )
            activity.actionBar.setMode( 12 );
        ImeiReplaceFragment f = new ImeiReplaceFragment();
        Bundle bundle;
        // A supplied args Bundle is itself modified to carry ShowTitle set to true; a null args
        // gets a fresh Bundle.
        if ( args == null )
            bundle = new Bundle();
        else
            bundle = args;
        bundle.putBoolean( "ShowTitle", true );
        f.setArguments( bundle );
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "imei_register_fragment" );
    }
}
