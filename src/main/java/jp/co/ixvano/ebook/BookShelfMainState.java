/*
 * Puts the main bookshelf fragment into its own main container. It reuses the fragment tagged
 * main_bookshelf_fragment when present and stages the replace and the show on the caller's
 * transaction, which the caller commits.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;

class BookShelfMainState extends ScreenState
{
    final EbookLauncher activity;
    
    BookShelfMainState( final EbookLauncher launcher )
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

        BookShelfMainFragment f = (BookShelfMainFragment)
            fm.findFragmentByTag( "main_bookshelf_fragment" );
    
        if ( f == null )
            f = new BookShelfMainFragment();        
        // Args are set on a reused fragment as well as a new one, so a null args also replaces any
        // earlier arguments.
        f.setArguments( args );
        
        trans.replace( R.id.frag_bookshelf_main, f, "main_bookshelf_fragment" );
        trans.show( f );
    }
}
