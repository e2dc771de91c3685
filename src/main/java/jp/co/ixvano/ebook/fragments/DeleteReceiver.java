/*
 * Local broadcast receiver for the delete list screen that reacts to three actions.
 * DeleteList.DeleteContents unbinds the download service and starts the deletion.
 * DeleteList.DeleteDone reloads the list while keeping the open groups, resets the selection
 * display and shows a centered toast. DeleteList.error_downloading unbinds the service and shows a
 * warning dialog instead.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;

class DeleteReceiver extends BroadcastReceiver {
    final DeleteListFragment fragment;

    DeleteReceiver(DeleteListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The fragment's download service connection is released before deletion starts.
        if ("DeleteList.DeleteContents".equals(action)) {
        	fragment.getActivity().unbindService(fragment.mDownloadServiceConn);
            fragment.deleteContent();
        } else if ("DeleteList.DeleteDone".equals(action)) {
            // Listeners are notified before the adapter is reloaded, so the title lists read below
            // come from the updated model.
            EbookModel downloadManager = ((EbookApplication) fragment.getActivity().getApplication()).getCache();
            downloadManager.notifyChanged();
            // The open groups are saved before the adapter reload and restored after it, so the
            // user's expanded groups stay open.
            fragment.saveExpandedList();
            // Delete-both mode lists titles with items; the other mode lists titles with contents.
            if (fragment.mIsDeleteBoth) {
                fragment.mAdapter.reload(downloadManager.getTitlesWithItems());
            } else {
                fragment.mAdapter.reload(downloadManager.getTitlesWithContents());
            }
            fragment.restoreExpandedList();
            // Nothing is selected after a delete, so the delete button is disabled and the size
            // label goes back to its default text.
            fragment.mDeleteBtn.setEnabled(false);
            fragment.mSelectSize.setText(fragment.getResources().getString(R.string.book_total_default_size));
            
            Toast toast = Toast.makeText(fragment.getActivity(),
                    R.string.delete_done, Toast.LENGTH_SHORT);
            // The toast's message view may be absent, so centering its text is guarded by a null
            // check.
            TextView message = (TextView) toast.getView().findViewById(
                    android.R.id.message);
            if (message != null)
                message.setGravity(Gravity.CENTER);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            fragment.showEmptyScreen();
        } else if ("DeleteList.error_downloading".equals(action)) {
        	fragment.getActivity().unbindService(fragment.mDownloadServiceConn);
            // The warning dialog gets a title, a message and a single right-hand OK button. It is
            // shown in the child fragment manager under the tag warning_dialog.
            FragmentManager fm = fragment.getChildFragmentManager();
            if (fm != null) {
            	CustomDialog dialog = new CustomDialog();
                Bundle bundle = new Bundle();
                bundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
                bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_delete_download_wait_content);
                bundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
                dialog.setArguments(bundle);

                dialog.show(fm, "warning_dialog");
            }
        }
    }
    
}
