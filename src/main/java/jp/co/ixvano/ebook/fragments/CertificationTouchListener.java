/*
 * Gives a view focus as soon as a finger touches it on the certification screen.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.MotionEvent;
import android.view.View;

class CertificationTouchListener implements View.OnTouchListener
{
	final CertificationFragment certificationFragment;

	CertificationTouchListener(CertificationFragment certificationFragment)
	{
		this.certificationFragment = certificationFragment;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!v.hasFocus())
			{
				v.requestFocus();
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally after
		// taking focus.
		return false;
	}
}
