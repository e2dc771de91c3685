/*
 * Stages nothing: showFragment leaves the given transaction and args untouched.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

class EmptyState extends ScreenState
{
    final EbookLauncher activity;
    
    EmptyState( final EbookLauncher launcher )
    {
    	super( launcher );
        activity = launcher;
    }
    
    @Override
    void showFragment( FragmentTransaction trans, Bundle args )
    {
    }
}
