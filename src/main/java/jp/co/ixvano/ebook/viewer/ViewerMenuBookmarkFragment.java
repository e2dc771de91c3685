/*
 * Shows the viewer's bookmark list with share and unread buttons in a footer. The bookmarks come
 * from the host activity through MenuCallback.getBookmarkData. settingList and updateBookmarkImpl
 * use them to switch between the list and a no-item message, then ask the
 * ViewerMenuDefaultFragment tagged frag_viewer_menu_buttons to refresh its bookmark button.
 * popupDialog shows a confirmation CustomDialog carrying a bookmark id, and onActivityResult
 * removes that bookmark through the activity.
 */
package jp.co.ixvano.ebook.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;

public class ViewerMenuBookmarkFragment extends Fragment {

    private static final String TAG = ViewerMenuBookmarkFragment.class.getSimpleName();

    ViewerMenuDefaultFragment.MenuCallback mActivity;
    private BookmarkListAdapter mAdapter;

    private View.OnClickListener mShareClickListener = new ShowBookmarkDialogListener(this);
    private View.OnClickListener mUnreadClickListener = new UnreadBookmarkListener(this);
    private AdapterView.OnItemClickListener mOnItemClickListener = new BookmarkItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement MenuCallback, or this cast throws.
        mActivity = (ViewerMenuDefaultFragment.MenuCallback) getActivity();

        // Inflated without a root; the footer is then appended as the layout's last child.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.list_with_noitem_background, null);
        View footerView = inflater.inflate(R.layout.viewer_menu_bookmark_button, null);
        layout.addView(footerView);

        final ListView list = (ListView) layout.findViewById(android.R.id.list);
        list.setOnItemClickListener(mOnItemClickListener);
        settingList(layout); // TO identify whether List is empty or not

        View shareBottomButton = layout.findViewById(R.id.menu_move_bookmark_bookmark_btn);
        shareBottomButton.setOnClickListener(mShareClickListener);

        View unreadBottomButton = layout.findViewById(R.id.menu_move_bookmark_unread_btn);
        unreadBottomButton.setOnClickListener(mUnreadClickListener);

        // Runs after settingList, so a non-empty list gets a fresh adapter, and the bookmark
        // button is refreshed twice during creation.
        updateBookmarkImpl(layout);
        return layout;
    }

    private void settingList(View v) {
        TextView noItemMessage = (TextView) v.findViewById(R.id.no_item_message);
        ListView listView = (ListView) v.findViewById(android.R.id.list);

        ArrayList list = mActivity.getBookmarkData();
        // mAdapter outlives the view, so a re-created list gets an adapter here only on the first
        // call; updateBookmarkImpl attaches a new one when bookmarks exist.
        if (mAdapter == null) {
            mAdapter = new BookmarkListAdapter(this);
            listView.setAdapter(mAdapter);
        }

        if (list != null && list.size() > 0) {
            // Displays the bookmarks
            noItemMessage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // Displays "There is no bookmarks."
            noItemMessage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noItemMessage.setText(R.string.menu_move_bookmark_no_item);
        }

        updateBookmarkButton();
    }

    private void updateBookmarkImpl(View v) {
        if (v != null) {
            TextView noItemMessage = (TextView) v.findViewById(R.id.no_item_message);
            ListView listView = (ListView) v.findViewById(android.R.id.list);
            listView.setOnItemClickListener(mOnItemClickListener);
            // Set the bookmarks list to the List
            ArrayList list = mActivity.getBookmarkData();
            if (list != null && list.size() > 0) {
                // Displays the bookmarks
                noItemMessage.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Each call with bookmarks replaces the adapter rather than notifying the old one.
                mAdapter = new BookmarkListAdapter(this);
                listView.setAdapter(mAdapter);
            } else {
                // Displays "There is no bookmarks."
                noItemMessage.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noItemMessage.setText(R.string.menu_move_bookmark_no_item);
            }

            updateBookmarkButton();
        }
    }

    private void updateBookmarkButton() {
        // This fragment must be nested, since getParentFragment() is dereferenced; the buttons
        // fragment is looked up in the parent's manager.
        Fragment found = getParentFragment().getFragmentManager().findFragmentByTag("frag_viewer_menu_buttons");
        if(found!=null && found instanceof ViewerMenuDefaultFragment) {
            ViewerMenuDefaultFragment fragment = (ViewerMenuDefaultFragment) found;
            if (fragment != null) {
                fragment.updateBookmarkButtonForCurrentPage();
            }
        }
    }

    public void updateBookmark() {
        // getView() is null before onCreateView and after the view is destroyed, and then nothing
        // is updated.
        updateBookmarkImpl(getView());
    }

    public void refreshList() {
        // Requires the view to exist, because settingList dereferences it without a check.
        settingList(getView());
        // Notifies only when the adapter has rows; an empty list is already hidden by settingList.
        if (mAdapter.getCount() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pops back to the "VIEWER_MENU" state only when the host implements MenuCallback; otherwise
     * it does nothing.
     */
    public void finishFromChild() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ViewerMenuDefaultFragment.MenuCallback) {
            ((ViewerMenuDefaultFragment.MenuCallback) activity).popViewerToState("VIEWER_MENU");
        }
    }

    /**
     * Shared listener for the bookmark delete action, which holds this fragment.
     */
    View.OnClickListener mOnClickListener = new BookmarkDeleteListener(this);
    
    /**
     * Displays a confirmation dialog.
     *
     * @param title Title ID
     * @param message1 Message 1 ID
     * @param message2 Message 2 ID
     * @param negativeButton Left button ID
     * @param positiveButton Right button ID
     * @param requestCode Request code
     * @param id ID of the bookmark to delete
     */
    final void popupDialog(int title, int message1, int message2, int negativeButton, int positiveButton, int requestCode, int id) {
        // The dialog is a child of this fragment, so its result comes back to this fragment's
        // onActivityResult.
        FragmentManager manager = getChildFragmentManager();
        if (manager == null) {
            return;
        }
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("confirm_dialog");
        // Only one confirmation dialog at a time; a second request while one is showing is
        // dropped.
        if (dialog != null) {
            return;
        }
        // Dialog construction
        dialog = new CustomDialog();
        Bundle bundle = new Bundle();
        Bundle data = new Bundle();
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, title);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1, message1);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2, message2);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, negativeButton);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, positiveButton);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, requestCode);
        // The tag and the parent fragment route the dialog result back to onActivityResult with
        // the same request code.
        bundle.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, getTag());
        // The bookmark id travels in the nested extra bundle and comes back under
        // CUSTOM_DIALOG_DATA.
        data.putInt(ExtraKeys.CUSTOM_DIALOG_DATA, id);
        bundle.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, data);
        dialog.setArguments(bundle);
        dialog.show(manager, "confirm_dialog");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data must be non-null here, since its extras are read without a check.
        Bundle bundle = data.getExtras();
        // Only an OK result with the right (positive) button flag removes the bookmark; -1 is
        // passed when the id is missing.
        if (resultCode == Activity.RESULT_OK && bundle.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
            ((ViewerMenuDefaultFragment.MenuCallback) getActivity()).removeBookmark(bundle.getInt(ExtraKeys.CUSTOM_DIALOG_DATA, -1));
            // The adapter is notified first, then settingList switches to the no-item message if
            // the last bookmark was removed.
            mAdapter.notifyDataSetChanged();
            settingList(getView());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
