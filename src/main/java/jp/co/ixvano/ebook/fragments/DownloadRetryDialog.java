/*
 * Runs the full-screen retry screen for a content download: its cancel and retry buttons get
 * listeners, and it moves between an identity check, a foreground download, a background download
 * and opening the viewer. continueDownload starts the model's IMEI verification and records the
 * content as the model's secondary content; imeiSuccess then either opens the viewer or runs the
 * foreground download task. Cancelling a foreground download turns it into a background one and
 * dismisses the dialog. The hidden, in-verification, foreground and finish flags are written to
 * the saved state and read back in onCreate, so the dialog resumes in the same phase after
 * recreation.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadProgress;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.api.DownloadTask;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;

public class DownloadRetryDialog extends DialogFragment
        implements ProgressDialog.ProgressListener {
    private static final String TAG = DownloadRetryDialog.class.getSimpleName();
    private static final String KEY_IS_IN_VERIFICATION = "download_dialog.in_verification";
    public static final String EXTRA_IS_FOREGROUND_DOWNLOAD = "is_foreground_download";
    private static final String KEY_DIALOG_HIDING = "key_dialog_hiding";
    private static final String KEY_DOWNLOAD_FINISH = "key_download_finish";

    ContentItem mContentInfo;
    int mDownloadPosition;
    EbookApplication mApp;
    boolean mIsSample;

    public ContentItem getContentInfo() {
        return mContentInfo;
    }

    public void setContentInfo(ContentItem contentInfo) {
        mContentInfo = contentInfo;
    }

    private boolean mAskDownloadPosition;
    /**
     * Remembers a hide request so onResume can hide the dialog again after it is recreated or
     * shown by the framework.
     */
    private boolean mIsHide = false;

    /**
     * Set only by continueRead; onProgressCancel cancels it when the user stops opening the
     * viewer.
     */
    private CancellableTask mDownloader = null;
    private DownloadTask mDownloadTask;
    /**
     * Guards continueDownload so a second call does not start another verification while one is
     * pending.
     */
    private boolean mIsInVerification = false;
    /**
     * Starts true and is cleared by startBackgroundDownload; onCancel uses it to pick between
     * moving to the background and re-queuing a background download.
     */
    boolean   mIsInForegroundDownload = true;
    /**
     * Only read here; when set, a successful verification opens the viewer instead of downloading.
     */
    private boolean mIsDownloadFinish = false;

    public boolean isForegroundDownload() {
        return mIsInForegroundDownload;
    }

    public void setDownloadTask(DownloadTask task) {
        mDownloadTask = task;
    }

    public int getDownloadPosition() {
        return mDownloadPosition;
    }

    public boolean isSampleDownloading() {
        return mIsSample;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (EbookApplication) getActivity().getApplication();
        // After recreation the fields come back under the keys onSaveInstanceState wrote; the
        // content is looked up again by its ids, a sample's is the model's current content.
        if (savedInstanceState != null) {
            mIsSample = savedInstanceState.getBoolean(ExtraKeys.SAMPLE_FLG);
            // If no content was present when the state was saved, the ids are absent, so Bundle's
            // defaults (0 and null) are passed to the lookup.
            mContentInfo = mIsSample ? mApp.getCache().getCurrentContent() : mApp.getCache().findContentById(
                    savedInstanceState.getLong("title_id"), savedInstanceState.getString("item_id"));
            mDownloadPosition = savedInstanceState.getInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION);
            mAskDownloadPosition = savedInstanceState.getBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED);
            mIsInVerification = savedInstanceState.getBoolean(KEY_IS_IN_VERIFICATION);
            mIsInForegroundDownload = savedInstanceState.getBoolean(EXTRA_IS_FOREGROUND_DOWNLOAD);
            mIsHide = savedInstanceState.getBoolean(KEY_DIALOG_HIDING);
            mIsDownloadFinish = savedInstanceState.getBoolean(KEY_DOWNLOAD_FINISH);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EbookUtil.setupFullscreenDialog(getDialog());
        // Touches outside must not close the dialog, because a cancel switches the download to the
        // background.
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_download_retry, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View cancelBtn = getView().findViewById(R.id.btn_download_cancel);
        View retryBtn = getView().findViewById(R.id.btn_download_retry);

        EbookApplication app = (EbookApplication) getActivity().getApplicationContext();
        EbookModel cache = app.getCache();

        // The cancel listener also receives the model, unlike the retry listener.
        cancelBtn.setOnClickListener(new RetryDialogCancelListener(this, cache));
        retryBtn.setOnClickListener(new RetryDialogOkListener(this));
    }

    /**
     * Posts a WAIT notification only after the progress has been marked disabled, which
     * startBackgroundDownload does when it moves the download to the background.
     */
    public void updateWaitNotification() {
        if (null != mContentInfo) {
            DownloadProgress dp = mContentInfo.getProgress();
            if (dp != null && dp.disabled) {
                EbookUtil.updateDownloadNotification(getActivity(), mContentInfo, DownloadState.WAIT, 0);
            }
        }
    }

    /**
     * Uses a task passed in through setDownloadTask, or else takes the model's pending foreground
     * task. Clearing the model's copy before running leaves this dialog as the only holder, and
     * the secondary content set in continueDownload is cleared once the task has started.
     */
    final void startForegroundDownload() {
        EbookModel cache = mApp.getCache();
        if (null == mDownloadTask) {
            mDownloadTask = EbookModel.getForegroundDownload();
        }
        EbookModel.clearForegroundDownload();
        mDownloadTask.setRunning(true);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // A downloading dialog that is already attached is shown again rather than a new one
            // being created.
            DownloadingDialog dialog = (DownloadingDialog) activity.getSupportFragmentManager().findFragmentByTag(
                    "downloading_fragment");
            if (null != dialog) {
                dialog.show();
            }
        }
        EbookModel.execForegroundDownload(mDownloadTask);
        cache.setSecondaryContent(null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mIsInForegroundDownload) {
            startBackgroundDownload();
        } else {
            if (null != mContentInfo) {
                DownloadProgress dp = mContentInfo.getProgress();
                if (dp != null) {
                    if (null == dp.progressView) {
                        dp.progressView = EbookUtil.createProgressNotification(mApp, mContentInfo, false);
                    }
                    EbookUtil.updateDownloadNotification(mApp, mContentInfo, DownloadState.WAIT, 0);
                }

                // The extras carry the same ids onSaveInstanceState stores, so receivers can find
                // the content.
                Intent i = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_START");
                i.putExtra("title_id", mContentInfo.titleId);
                i.putExtra("item_id", mContentInfo.contentId);
                LocalBroadcastManager.getInstance(mApp).sendBroadcast(i);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The hide comes before super.onResume so a hidden dialog is not shown when the fragment
        // resumes.
        if (mIsHide && getDialog() != null) {
            getDialog().hide();
        }

        super.onResume();

        Bundle arguments = getArguments();
        // The identification argument is removed after use, so it hides the dialog only once;
        // later resumes rely on mIsHide instead.
        if (arguments != null && arguments.getBoolean(ExtraKeys.NEED_IDENTIFICATION)) {
            hide();
            arguments.remove(ExtraKeys.NEED_IDENTIFICATION);
        }
    }

    /**
     * ensureProgress runs before verification so the download has a progress record once
     * imeiSuccess starts it. The flag is set before the request and is saved with the state, so a
     * recreated dialog does not verify again.
     */
    public void continueDownload() {
        EbookApplication app = (EbookApplication) getActivity().getApplication();
        final EbookModel cache = app.getCache();

        if (!mIsInVerification) {
            mContentInfo.ensureProgress();

            mIsInVerification = true;
            cache.startImeiVerification(5);
            cache.setSecondaryContent(mContentInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContentInfo != null) {
            outState.putLong("title_id", mContentInfo.titleId);
            outState.putString("item_id", mContentInfo.contentId);
        }

        outState.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, mDownloadPosition);
        outState.putBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED, mAskDownloadPosition);

        outState.putBoolean(KEY_IS_IN_VERIFICATION, mIsInVerification);
        outState.putBoolean(EXTRA_IS_FOREGROUND_DOWNLOAD, mIsInForegroundDownload);

        outState.putBoolean(KEY_DIALOG_HIDING, mIsHide);

        outState.putBoolean(KEY_DOWNLOAD_FINISH, mIsDownloadFinish);
        outState.putBoolean(ExtraKeys.SAMPLE_FLG, mIsSample);
    }

    /**
     * With no content the foreground download is cancelled with false and nothing else changes.
     * Samples and download position 3 are cancelled with false and their progress is cleared. Any
     * other content that has progress and is still in the foreground is cancelled with true and
     * its progress is marked disabled. The fragment is then flagged as background, a
     * RetryDownloadRunnable is queued on the database thread, and the dialog is dismissed. If
     * there is no progress or the download is already in the background, nothing happens.
     */
    public void startBackgroundDownload() {
        if (null == mContentInfo) {
            EbookModel.cancelForegroundDownload(false);
        } else {
            if ((mContentInfo.sample) || (mDownloadPosition == 3)) {
                EbookModel.cancelForegroundDownload(false);
                mContentInfo.clearProgress();
            } else {
                if ((null != mContentInfo.getProgress()) && mIsInForegroundDownload) {
                    EbookModel.cancelForegroundDownload(true);
                    mContentInfo.getProgress().disabled = true;
                    mIsInForegroundDownload = false;

                    FragmentActivity activity = getActivity();
                    EbookModel.postToDatabaseThread(new RetryDownloadRunnable(this, activity));

                    dismiss();
                }
            }
        }
    }

    /**
     * Both methods record the state before touching the dialog, so a call made before the dialog
     * exists still takes effect at the next onResume.
     */
    public void hide() {
        mIsHide = true;
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    public void show() {
        mIsHide = false;
        if (getDialog() != null) {
            getDialog().show();
        }
    }

    /**
     * Acts only while the dialog is showing, so a verification result that arrives while it is
     * hidden or gone is dropped.
     */
    public void imeiSuccess() {
        if ((getDialog() != null) && getDialog().isShowing()) {
            if (mIsDownloadFinish) {
                continueRead();
            } else {
                startForegroundDownload();
            }
        }
    }

    /**
     * Clicks the cancel button so cancelling from code runs the same listener logic as a tap; the
     * view must already exist.
     */
    public void cancelDownload() {
        final View view = getView().findViewById(R.id.btn_download_cancel);
        if (view != null) {
            view.performClick();
        }
    }

    /**
     * The dialog is hidden rather than dismissed, so the viewer-start task can still reach it
     * while it runs on the decoder thread.
     */
    private void continueRead() {
        FragmentActivity activity = getActivity();
        hide();
        mDownloader = new ViewerStartRunnable(this, activity);
        EbookModel.runOnDecoderThread(mDownloader);
    }

    @Override
    public void onProgressDismiss(DialogInterface dialog) {
    }

    @Override
    public void onProgressCancel(DialogInterface dialog) {
        if (isResumed()) {
            dismiss();
        }
        if (getActivity() != null) {
            EbookModel cache = ((EbookApplication)getActivity().getApplication()).getCache();

            // The playing status of the detail screen is reset only when a viewer start was
            // actually launched, found through the bookshelf fragment's child manager. The early
            // returns also skip the verification retry.
            if (mDownloader != null) {
                mDownloader.cancel();

                FragmentActivity activity = getActivity();
                if (null != activity) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (null == fragmentManager) {
                        return;
                    }

                    BookShelfMainFragment bookshelfMainFragment = (BookShelfMainFragment) fragmentManager
                            .findFragmentByTag("main_bookshelf_fragment");
                    if (bookshelfMainFragment != null) {

                        FragmentManager bookshelfMainFragmentManager = bookshelfMainFragment.getChildFragmentManager();
                        if (null == bookshelfMainFragmentManager) {
                            return;
                        }

                        ContentsDetailFragment contentDetailFragment = (ContentsDetailFragment) bookshelfMainFragmentManager
                                .findFragmentByTag("detail_contents_fragment");
                        if (contentDetailFragment != null) {
                            contentDetailFragment.clearPlayingStatus();
                        }

                    }
                }
            }
            // Runs whenever an activity is present, even if no viewer start was cancelled, so the
            // identity check is requested again.
            cache.retryImeiVerification();
        }
    }
}
