/*
 * Gives the reader engine a backlight listener that is built from the hosting activity's window
 * and its current layout attributes, with the fragment as the callback.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Handler;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;

class BackLightListenerFactory implements XmdfUIBase.OnRequestBackLightListener {
    final SharpXmdfMainFragment fragment;

    BackLightListenerFactory(SharpXmdfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public BackLightListenerImpl getBackLightListener() {
        // The fragment must be attached, because getActivity is called twice. The new Handler
        // binds to the looper of the calling thread.
        return new BackLightListenerImpl(this.fragment.getActivity().getWindow(), this.fragment.getActivity().getWindow().getAttributes(), new Handler(), this.fragment);
    }
}
