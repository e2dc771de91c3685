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
	final SharpXmdfActivity activity9;

	MainFragmentReplacer(SharpXmdfActivity activity) {
		super(activity);
		activity9 = activity;
	}

	@Override
	void showFragment(FragmentTransaction transaction, Bundle args, boolean isFirstChange) {
		Fragment frag = activity9.mFragmentManager.findFragmentByTag("frag_viewer_main");

		// On later changes the tagged main fragment is reused and receives fresh arguments.
		if (isFirstChange) {
			frag = new SharpXmdfMainFragment();
		}

		// Any incoming args are discarded and rebuilt from the activity fields.
		args = new Bundle();
		// With mPath null nothing is added to the transaction at all.
		if (activity9.mPath != null) {
			// Key spellings, including the mixed intentkey and intentKey forms, must match what
			// the main fragment reads.
			args.putBoolean("intentkeySampleFlg", activity9.mIsSample);
			args.putString("intentKeyContentsPath", activity9.mPath);
			args.putString("intentKeyContentsId", activity9.mContentId);
			args.putLong("intentKeyTitleId", activity9.mTitleId);
			args.putString("intentkeyBookFileName", activity9.mFileName);
			args.putInt("intentkeyContentFormat", activity9.mFormat);
			args.putInt("intentkeyDownloadPosition", activity9.mDownloadedPosition);
			args.putLong("intentkeyBookType", activity9.mBookType);
			frag.setArguments(args);
			transaction.replace(R.id.frag_viewer_main, frag, "frag_viewer_main");
		}
	}
}
