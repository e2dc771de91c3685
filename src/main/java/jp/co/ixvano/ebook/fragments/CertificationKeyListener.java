/*
 * Makes the back key step back through the certification fragment's auth view history before it
 * has its usual effect.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.KeyEvent;
import android.view.View;

class CertificationKeyListener implements View.OnKeyListener
{
	final CertificationFragment certificationFragment;

	CertificationKeyListener(CertificationFragment certificationFragment)
	{
		this.certificationFragment = certificationFragment;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only the key release is handled; returning false when there is no history lets the back
		// key act normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (certificationFragment.mAuthView.canGoBack())
			{
				certificationFragment.mAuthView.goBack();
				return true;
			}
		}
		return false;
	}
}
