/*
 * Installs the main viewer fragment and fills its arguments from the activity's current file name,
 * downloaded position, format, book type, title id and content id.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.viewer.HyBookMainFragment;

class HyBookMainAction extends ViewerMenuAction2 {

    final ViewerActivity activity;

    HyBookMainAction(ViewerActivity start) {
        super(start);
        activity = start;
    }

    @Override
    void showMenuFragment(FragmentTransaction transaction, Bundle b, boolean addToBackStack) {
        Fragment main = activity.mFragmentManager.findFragmentByTag("frag_viewer_main");
        // A new fragment is built when one is requested or none exists under the tag; a reused
        // fragment still gets the fresh arguments set below.
        if (addToBackStack || main == null) {
            main = new HyBookMainFragment();
        }
        // The incoming Bundle b is not read; the arguments are always rebuilt from the activity's
        // fields.
        Bundle arguments = new Bundle();
        arguments.putString(ExtraKeys.CONTENTS_FILE_NAME, activity.mFileName);
        // The content path key is added only when the activity has a pending tag, so it is absent
        // otherwise.
        if (activity.pendingTag != null) {
            arguments.putString(ExtraKeys.CONTENT_PATH, activity.pendingTag);
        }
        arguments.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, activity.mDownloadedPosition);
        arguments.putInt(ExtraKeys.CONTENT_FORMAT, activity.mFormat);
        arguments.putLong(ExtraKeys.BOOK_TYPE, activity.mBookType);
        arguments.putLong(ExtraKeys.TITLE_ID, activity.mTitleId);
        arguments.putString(ExtraKeys.CONTENTS_ID, activity.mContentId);
        main.setArguments(arguments);
        transaction.replace(R.id.frag_viewer_main, main, "frag_viewer_main");
    }

}
