/*
 * Puts the viewer view from BSView.getInstance into a fragment instead of inflating a layout. Once
 * the view exists, the host activity, which must be a BSActivity, is asked to initialize the
 * viewer. When the view is torn down, that same view is detached from its parent.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreader.custom.BSView;

public class BsHybridMainFragment extends Fragment {

    private static final String TAG = "BsHybridMainFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         View view = BSView.getInstance(getActivity());
            return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize the viewer
        BSActivity target = (BSActivity)getActivity();
        target.initViewer();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSView view = BSView.getInstance(getActivity());
        ViewGroup parent = (ViewGroup)view.getParent();
        // A view can have only one parent, so it must be removed here before it can be attached
        // again on a later onCreateView.
        if (parent != null) {
            // Detach the shared view from its parent
            parent.removeView(view);
        }
    }
}
