/*
 * Answers the reader engine's down event by letting the hosting activity handle a back from the
 * menu. It returns that call's result, or false when the fragment is detached.
 */
package jp.co.ixvano.ebook.viewer;

import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class DownListener implements XmdfUIBase.OnDownListener {
    final SharpXmdfMainFragment fragment;

    DownListener(SharpXmdfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown() {
        if (this.fragment.getActivity() != null) {
            return ((SharpXmdfActivity) this.fragment.getActivity()).handleBackFromMenu();
        }
        return false;
    }
}
