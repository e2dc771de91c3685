/*
 * Places the main viewer fragment and passes it the activity's content path, ids, file name,
 * format, download position, sample flag and book type. A new fragment is made on the first
 * change; otherwise the one found by tag is reused and given fresh arguments.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;

/**
 * ビューワーメイン画面の処理
 * 
 * 
 */
class MainFragmentReplacer extends BaseFragmentAction {
	final SharpXmdfActivity activity;

	MainFragmentReplacer(SharpXmdfActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void showFragment(FragmentTransaction transaction, Bundle args, boolean isFirstChange) {
		Fragment frag = activity.mFragmentManager.findFragmentByTag("frag_viewer_main");

		if (isFirstChange) {
			frag = new SharpXmdfMainFragment();
		}

		// Any args passed in are discarded and rebuilt from the activity's fields.
		args = new Bundle();
		// Without a content path, the transaction is left untouched and no viewer fragment is
		// placed.
		if (activity.mPath != null) {
			args.putBoolean("intentkeySampleFlg", activity.mIsSample);
			args.putString("intentKeyContentsPath", activity.mPath);
			args.putString("intentKeyContentsId", activity.mContentId);
			args.putLong("intentKeyTitleId", activity.mTitleId);
			args.putString("intentkeyBookFileName", activity.mFileName);
			args.putInt("intentkeyContentFormat", activity.mFormat);
			args.putInt("intentkeyDownloadPosition", activity.mDownloadedPosition);
			args.putLong("intentkeyBookType", activity.mBookType);
			frag.setArguments(args);
			transaction.replace(R.id.frag_viewer_main, frag, "frag_viewer_main");
		}
	}
}
