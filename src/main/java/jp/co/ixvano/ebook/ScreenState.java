/*
 * Base for launcher screens: showFragment stages a screen's fragment on a transaction supplied by
 * the caller, who commits it.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

abstract class ScreenState
{
    final EbookLauncher launcher;
    
    ScreenState( final EbookLauncher bookshelf )
    {
    	launcher = bookshelf;
    }
    
    abstract void showFragment( FragmentTransaction trans, final Bundle args );
}
