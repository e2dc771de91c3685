/*
 * Passes each reader-engine core state change, with its mode-change flag, unchanged to the main
 * fragment's handler.
 */
package jp.co.ixvano.ebook.viewer;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class CoreStateListener implements XmdfUIBase.OnXmdfCoreStateListener {
    final SharpXmdfMainFragment fragment;

    CoreStateListener(SharpXmdfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChange(byte state, boolean changeMode) {
        this.fragment.onXmdfCoreStateChange(state, changeMode);
    }
}
