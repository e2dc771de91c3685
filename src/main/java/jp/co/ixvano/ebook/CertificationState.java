/*
 * Stages the certification screen in the inner overlay, reusing the fragment tagged
 * certification_fragment or making a new one; the caller commits the transaction.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.CertificationFragment;

class CertificationState extends ScreenState
{
    final EbookLauncher activity;
    
    CertificationState( final EbookLauncher launcher )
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
        CertificationFragment f = (CertificationFragment)fm.findFragmentByTag( "certification_fragment" );
    
        // Args reach only a newly made fragment; a reused one keeps the arguments it was created
        // with.
        if ( f == null )
        {
            f = new CertificationFragment();
            f.setArguments( args );
        }
        
        // No custom animations are set, so this replace uses the default transition.
        trans.replace( R.id.frag_bookshelf_inner_overlay, f, "certification_fragment" );
    }
}
