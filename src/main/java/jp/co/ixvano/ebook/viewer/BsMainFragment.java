/*
 * Shows a view passed to the constructor. When built through the no-argument constructor, which
 * Android uses to re-create fragments, it has no view and closes its activity instead.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.util.ActivityNavigator;

public class BsMainFragment extends Fragment {

    boolean mFinish = false;
    private View mView;
    public BsMainFragment()
    {
        mFinish = true;
    }

    public BsMainFragment(View v)
    {
        mView = v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFinish)
        {
            // mView stays null on this path, so the fragment shows no UI.
            ActivityNavigator.closeActivity(getActivity());
        }
        return mView;
    }
}
