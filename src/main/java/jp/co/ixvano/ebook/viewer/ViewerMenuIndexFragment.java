/*
 * Shows the book's table of contents as a list read from the host activity's
 * MenuCallback.getIndexData(), with an extra button wired to IndexMenuClickListener. Tapping an
 * entry asks the activity, as a MenuActionListener, to go to that entry's index between startTouch
 * and stopTouch, then pops back to the "VIEWER_MAIN" state. The item click and list-loading paths
 * cast the activity to these interfaces directly.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuActionListener;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuCallback;

/**
 * ビューアのメニュー>移動>目次リスト画面を表示するフラグメントです.
 */
public class ViewerMenuIndexFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = ViewerMenuIndexFragment.class.getSimpleName();
    /**
     * Raw list of IndexData. Adapter positions map one-to-one onto it because the adapter is
     * filled in the same order.
     */
    private ArrayList mIndexList;
    private View.OnClickListener mUnreadClickListener = new IndexMenuClickListener(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
            final Bundle savedInstanceState) {
        ViewGroup view =
                (ViewGroup) inflater.inflate(R.layout.list_with_noitem_background, null);

        // The button layout is appended as the last child of the list container.
        view.addView(inflater.inflate(R.layout.viewer_menu_index_button, null));

        View activityButton = view.findViewById(R.id.menu_move_index_unread_btn);
        activityButton.setOnClickListener(mUnreadClickListener);

        // The inflated view is passed in directly because getView() is still null during
        // onCreateView.
        updateIndexImpl(view);

        return view;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position,
            final long id) {

        // If the list is empty, it is reloaded from the activity before the position is read.
        if ( mIndexList.size()<1 ) {
            updateIndexImpl( getView() );
        }
        IndexData data = (IndexData) mIndexList.get(position);
        MenuActionListener listener = (MenuActionListener) getActivity();

        listener.startTouch();
        // data.index is narrowed to int for gotoPage.
        listener.gotoPage((int) data.index, 1);
        listener.stopTouch();

        finishFromChild();
    }

    private void updateIndexImpl(final View view) {
        // A null view, before creation or after destruction, leaves mIndexList unchanged.
        if (view != null) {
            TextView noItemMessage = (TextView) view.findViewById(R.id.no_item_message);
            ListView indexListView = (ListView) view.findViewById(android.R.id.list);

            MenuCallback mCallback = (MenuCallback) getActivity();
            // 目次を取得する
            mIndexList = mCallback.getIndexData();

            // A null or empty list shows the no-item message and hides the list view.
            if (mIndexList == null || mIndexList.size() <= 0) {
                noItemMessage.setVisibility(View.VISIBLE);
                indexListView.setVisibility(View.GONE);
                noItemMessage.setText(R.string.menu_move_index_no_item);
            } else {
                noItemMessage.setVisibility(View.GONE);
                indexListView.setVisibility(View.VISIBLE);

                ArrayAdapter adapter =
                        new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item);
                // Only the titles go into the adapter, in list order, so a clicked position is
                // also the index into mIndexList.
                for (Object obj : mIndexList) {
                    IndexData data = (IndexData) obj;
                    adapter.add(data.title);
                }

                indexListView.setAdapter(adapter);
                indexListView.setOnItemClickListener(this);
            }
        }
    }

    /**
     * Refresh entry point used by the move screens. It does nothing while the view does not exist.
     */
    public void updateIndex() {
        updateIndexImpl(getView());
    }

    /**
     * サブ画面の終了通知を行います.
     */
    public void finishFromChild() {
        FragmentActivity activity = getActivity();
        // When the fragment is detached, getActivity() is null, so this check fails and nothing
        // happens.
        if (activity instanceof MenuCallback) {
            MenuCallback callback = (MenuCallback) activity;
            callback.popViewerToState("VIEWER_MAIN");
        }
    }
}
