/*
 * Handles the button taps of the end-of-content dialog by view id: back to the book list, share,
 * go to the store, and view the next or sample content. Each branch reads the
 * NextContentFragment's fields (the sample, purchased, deleted and downloaded flags, the ids and
 * the download limit). From these it chooses to open a web page, hand a result back to the reader,
 * or close the viewer. When a page is opened, the boolean returned by openBrowserIfConnected
 * decides whether the activity finishes or only the dialog is dismissed.
 */
package jp.co.ixvano.ebook.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;

import java.util.Date;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.util.ActivityNavigator;

class DialogClickListener implements View.OnClickListener {
    final NextContentFragment fragment;

    DialogClickListener(NextContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        Uri uri = null;
        // flag starts true, so a branch that opens no page counts as success and may finish the
        // activity. It turns false only when openBrowserIfConnected returns false.
        boolean flag = true;
        switch (view.getId()) {
            case R.id.btn_dialog_goto_booklist:
                // For a sample, the list button opens the title's detail page instead, and it
                // finishes the activity only when that call returned true.
                if (this.fragment.mIsSample) {
                    Uri bookshelfUri = EbookUtil.getDetailUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                    if (bookshelfUri != null) {
                        boolean finishActivity = EbookUtil.openBrowserIfConnected(activity, bookshelfUri);
                        if (!(activity == null || !finishActivity)) {
                            activity.finish();
                        }
                    }
                    // The dialog is dismissed and the viewer is popped back to VIEWER_MAIN whether
                    // or not the page opened, even after finish() has been called.
                    this.fragment.dismiss();
                    if (!(activity == null || !(activity instanceof ViewerMenuDefaultFragment.MenuCallback))) {
                        ((ViewerMenuDefaultFragment.MenuCallback) activity).popViewerToState("VIEWER_MAIN");
                        return;
                    }
                    return;
                }
                // For full content, the return path is recorded in preferences before
                // ActivityNavigator closes the viewer.
                this.fragment.dismiss();
                PreferenceStore.putBoolean("back_to_app", true);
                PreferenceStore.putBoolean("app_to_bookshelf_main", false);
                PreferenceStore.putString("whereareyoufrom", "translucent");
                ActivityNavigator.closeActivity(activity);
                return;
            case R.id.btn_dialog_share:
                // Builds a plain-text share chooser from a header string, the title name, a line
                // break, the title link and a campaign query.
                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(this.fragment.getActivity());
                shareBuilder.setChooserTitle(R.string.share);
                String shareEntry = this.fragment.getResources().getString(R.string.share_header);
                EbookApplication appCtx = (EbookApplication) this.fragment.getActivity().getApplicationContext();
                TitleInfo titleInfo = appCtx.getCache().findTitleById(this.fragment.mTitleId);
                // titleInfo is null when the cache has no entry for mTitleId, and the content name
                // is used instead.
                String shareMsg = titleInfo == null ? shareEntry + this.fragment.mContentName : shareEntry + titleInfo.titleName;
                Uri itemUri = EbookUtil.getDetailUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                // Without a detail link there is nothing to share, so only the dialog closes.
                if (itemUri == null) {
                    this.fragment.dismiss();
                    return;
                }
                // Link to the title page, without the item part
                String shareMsg2 = (shareMsg + System.getProperty("line.separator")) + itemUri.toString().split("/item_id/")[0] + "?utm_source=";
                shareBuilder.setText(shareMsg2 + this.fragment.getResources().getString(R.string.share_campaign_code));
                shareBuilder.setType("text/plain");
                shareBuilder.startChooser();
                return;
            case R.id.btn_dialog_goto_store:
                // The activity finishes only when it is a MenuCallback and either the store page
                // opened or there was no store URI. Otherwise only the dialog closes.
                Uri storeUri = EbookUtil.getTopUri(activity);
                if (storeUri != null) {
                    flag = EbookUtil.openBrowserIfConnected(activity, storeUri);
                }
                if (flag && activity != null && (activity instanceof ViewerMenuDefaultFragment.MenuCallback)) {
                    activity.finish();
                    return;
                }
                this.fragment.dismiss();
                return;
            case R.id.dialog_btn_view:
                // Sample content that is purchased and still on the device is played in place.
                // Purchased but deleted content opens the download page. Unpurchased content opens
                // the title page when no usable content id is known, and the purchase page
                // otherwise.
                if (this.fragment.mIsSample) {
                    if (this.fragment.mIsPurchased && !this.fragment.mIsDeleted) {
                        // If the activity is not a MenuCallback, this falls through with uri still
                        // null, and flag stays true.
                        if (activity != null && (activity instanceof ViewerMenuDefaultFragment.MenuCallback)) {
                            ((ViewerMenuDefaultFragment.MenuCallback) activity).playSampleContent();
                            this.fragment.dismiss();
                            return;
                        }
                    } else if (this.fragment.mIsPurchased) {
                        uri = EbookUtil.getDownloadContentsUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                    } else if (this.fragment.mContentId == null || this.fragment.mContentId.equals("") || this.fragment.mIsNoContentIdReceived) {
                        uri = EbookUtil.getTitleDetailUri(activity, Long.valueOf(this.fragment.mTitleId));
                    } else {
                        uri = EbookUtil.getPurchaseUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                    }
                    if (uri != null) {
                        flag = EbookUtil.openBrowserIfConnected(activity, uri);
                    }
                    // Every sample case that reaches this point pops the viewer to VIEWER_MAIN
                    // before it finishes or dismisses.
                    if (!(activity == null || !(activity instanceof ViewerMenuDefaultFragment.MenuCallback))) {
                        ((ViewerMenuDefaultFragment.MenuCallback) activity).popViewerToState("VIEWER_MAIN");
                    }
                    // The activity finishes when the page opened or when no URI existed. Only a
                    // false return from the browser open, or a null activity, keeps the viewer and
                    // closes the dialog.
                    if (activity == null || !flag) {
                        this.fragment.dismiss();
                        return;
                    } else {
                        activity.finish();
                        return;
                    }
                } else if (this.fragment.mNextContentNotExist) {
                    // With no next content, the host shows its own no-next-content dialog and this
                    // dialog closes, but the activity stays open.
                    if (!(activity == null || !(activity instanceof ViewerMenuDefaultFragment.MenuCallback))) {
                        ((ViewerMenuDefaultFragment.MenuCallback) activity).showNoNextContentDialog();
                    }
                    this.fragment.dismiss();
                    return;
                } else {
                    // For purchased next content, a time past the download limit opens the
                    // purchase page, and deleted content within the limit opens the download page.
                    // Otherwise the next content id, the title id and an error code of 0
                    // (downloaded) or 1 (not downloaded) go back to the caller.
                    if (this.fragment.mIsPurchased) {
                        // mDownloadLimit is compared with Date.getTime, so it is read as epoch
                        // milliseconds. For example, a limit of 1000 with a current time of 1001
                        // takes the purchase branch.
                        long currentTime = new Date().getTime();
                        if (currentTime > this.fragment.mDownloadLimit) {
                            Uri returnUri = EbookUtil.getPurchaseUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                            if (returnUri != null) {
                                flag = EbookUtil.openBrowserIfConnected(activity, returnUri);
                            }
                        } else if (this.fragment.mIsDeleted) {
                            Uri returnUri2 = null;
                            if (currentTime <= this.fragment.mDownloadLimit) {
                                returnUri2 = EbookUtil.getDownloadContentsUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                            } else {
                                returnUri2 = EbookUtil.getPurchaseUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                            }
                            if (returnUri2 != null) {
                                flag = EbookUtil.openBrowserIfConnected(activity, returnUri2);
                            }
                        } else {
                            Intent returnIntent = new Intent();
                            Bundle bundle = new Bundle();
                            if (this.fragment.mIsDownloaded) {
                                bundle.putInt(ExtraKeys.ERROR_CODE, 0);
                            } else {
                                bundle.putInt(ExtraKeys.ERROR_CODE, 1);
                            }
                            bundle.putString(ExtraKeys.NEXT_CONTENTS_ID, this.fragment.mContentId);
                            bundle.putLong("title_id", this.fragment.mTitleId);
                            returnIntent.putExtras(bundle);
                            // For format 40 the result intent is stored in the application cache
                            // through setPendingIntent. For any other format it is set as the
                            // RESULT_OK (-1) result.
                            if (this.fragment.mFormat == 40) {
                                ((EbookApplication) activity.getApplication()).getCache().setPendingIntent(returnIntent);
                            } else {
                                activity.setResult(-1, returnIntent);
                            }
                        }
                    } else if (this.fragment.mTitleId > 0) {
                        Uri returnUri3 = EbookUtil.getPurchaseUri(activity, Long.valueOf(this.fragment.mTitleId), this.fragment.mContentId);
                        if (returnUri3 != null) {
                            flag = EbookUtil.openBrowserIfConnected(activity, returnUri3);
                        }
                    }
                    // When the dialog came from the last page, the automatic bookmark is deleted
                    // before the viewer closes.
                    if (this.fragment.mIsLastPage) {
                        this.fragment.deleteAutoBookmark(activity);
                    }
                    // On success the finish is posted to the UI thread through
                    // FinishActivityRunnable. A false browser result only dismisses the dialog and
                    // keeps the viewer open.
                    if (flag) {
                        activity.runOnUiThread(new FinishActivityRunnable(this, activity));
                        return;
                    } else {
                        this.fragment.dismiss();
                        return;
                    }
                }
            default:
                return;
        }
    }
}
