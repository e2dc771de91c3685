/*
 * Click listener that makes the host activity of a DeleteListFragment handle the click as a back
 * press.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final DeleteListFragment fragment;
	
	BackClickListener(DeleteListFragment f) {
		fragment = f;
	}
	
	@Override
	public void onClick(View v) {
		// back pressedを実行させる
		fragment.getActivity().onBackPressed();
	}
}
