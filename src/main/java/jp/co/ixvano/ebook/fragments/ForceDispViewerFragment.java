/*
 * Decides how to open one content item of a title and shows no view of its own, since onCreateView
 * returns null. Launch arguments carry a title id and a content id and reach moveToState from
 * onCreateView, changeContent or updateAdapter(Bundle). From there an item opens in a browser
 * page, shows a downloading, confirmation, storage or expiry dialog, or goes through IMEI
 * verification and then a DecodeTask. Several fields are shared across these calls: the current
 * TitleInfo, mContentId, the mPlaying guard and mDecoder, which openDownloadFrag, continueRead,
 * onProgressCancel and dismissDialog coordinate. Dialog tags queued by clearDialog are dismissed
 * on the next onResume, and a start_viewer2 receiver lives from onCreateView to onDestroyView.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.ContentListAdapter;
import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.notification.ProgressNotificationBuilder;

/**
 * Implements ProgressDialog.ProgressListener so the decode wait dialog that openDownloadFrag
 * creates reports its cancel button to onProgressCancel.
 */
public class ForceDispViewerFragment extends Fragment implements ProgressDialog.ProgressListener {
    static final String TAG = ForceDispViewerFragment.class.getSimpleName();

    /**
     * Bundle keys for the content id, the id of the content opened for reading and the list of
     * dialog tags awaiting removal; onSaveInstanceState writes them and restoreTask reads them
     * back.
     */
    private static final String KEY_CONTENT_ID = "ContentDetailFragment.ContentId";
    private static final String KEY_PLAYING_CONTENT_ID = "ContentDetailFragment.PlayingContentId";
    private static final String KEY_REMOVE_PROGRESS = "ContentDetailFragment.PendingRemoveProgress";

    private TitleInfo mTitleInfo;

    /**
     * Both this and the fragment's view must be non-null before setListAdapter posts a
     * ListRefreshTask; otherwise the adapter is only stored.
     */
    View mAdapterView;

    private String mContentId;
    String mPlayContentId;
    /**
     * Holds the title's pending items plus its current item, as built by the updateAdapter
     * overloads; getListAdapter and getAdapterView both return this same reference.
     */
    ListAdapter mAdapter;

    /**
     * Latest launch arguments, replaced by setArguments, setLastArguments and changeContent and
     * returned by getLastArguments.
     */
    private Bundle mLastArgs;
    /**
     * Item deferred until the next onResume, where processContent runs it once and the field is
     * reset to null; set by pendingPlayOrDownloadItem and pendingDownloadItemAgain.
     */
    private ContentItem mPendingInfo = null;

    android.support.v4.content.LocalBroadcastManager mBroadcastManager;
    private PlayContentReceiver mPlayContentReceiver;
    EbookApplication mApp;
    private View mHeader;

    /**
     * Decode task started by continueRead and also registered with the cache as its download
     * callback, so a recreated fragment can fetch it back in onCreateView or onViewCreated; it is
     * cancelled when a new decode begins or the progress dialog is cancelled.
     */
    private CancellableTask mDecoder = null;
    /**
     * Tags of dialog fragments to dismiss once the fragment resumes; clearDialog adds each tag at
     * most once, handlePendingRemoveDialog empties the list, and onSaveInstanceState stores it as
     * a string list.
     */
    private ArrayList mPendingRemoveDialog = new ArrayList();
    boolean mIsPaused;

    /**
     * contentNo of the item whose decode was last started, or -1 for none; openDownloadFrag checks
     * it so the same item is not started twice, and onResume and clearPlayingStatus put it back to
     * -1.
     */
    private long mPlaying = -1L;
    /**
     * Arguments read on first creation; moveToState falls back to them when it is passed null.
     */
    private Bundle mBundle;
    /**
     * Set when the progress dialog is cancelled before any decoder exists, so the next
     * continueRead dismisses the dialog instead of decoding; openDownloadFrag and continueRead
     * clear it.
     */
    private boolean mCancelDecode;

    /**
     * Item chosen in onCreateView or passed to setContentInfo; moveToState uses it ahead of a
     * lookup by mContentId.
     */
    private ContentItem mContentInfo;

    public static final String EXTRA_SHOW_DOWNLOAD_FAILED_DIALOG = "show_download_failed_dialog";

    private static final String EXTRA_BS_URL = "bs_url";

    // On Click Listener
    private AdapterView.OnItemClickListener mOnContentClickListener = new ContentClickListener(this);

    /**
     * @return タイトル情報を返却.
     */
    public TitleInfo getTitleInfo() {
        return mTitleInfo;
    }

    /**
     * Records the bundle in mLastArgs as well as in the fragment's own arguments, so
     * getLastArguments matches the arguments until changeContent or setLastArguments replace it.
     */
    @Override
    public void setArguments(Bundle bundle) {
        mLastArgs = bundle;
        super.setArguments(bundle);
    }

    /**
     * 起動用の引数を取得する.
     *
     * @return 引数
     */
    public Bundle getLastArguments() {
        return mLastArgs;
    }

    /**
     * 起動用の引数を設定する.
     *
     * @param bundle 引数
     */
    public void setLastArguments(final Bundle bundle) {
        mLastArgs = bundle;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the application so moveToState can reach the title cache without casting again.
        mApp = (EbookApplication)getActivity().getApplication();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        DebugLog.verbose(TAG, "ForceDispViewerFragment onCreateView");

        // ブロードキャストレシーバの登録
        IntentFilter pcfilter = new IntentFilter();
        // A fresh receiver is registered on every onCreateView and released in onDestroyView; the
        // two calls must stay paired, or a second view creation leaves two receivers handling
        // start_viewer2.
        pcfilter.addAction("start_viewer2");

        mPlayContentReceiver = new PlayContentReceiver(this);

        mBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        mBroadcastManager.registerReceiver(mPlayContentReceiver, pcfilter);

        EbookApplication app = (EbookApplication)getActivity().getApplicationContext();

        // On recreation the title comes from the saved id and the decode task from the cache,
        // where continueRead stored it; mContentInfo is not set on this path.
        if (savedInstanceState != null) {
            DebugLog.verbose(TAG, "ForceDispViewerFragment savedInstanceState not null");
            long titleId = savedInstanceState.getLong("title_id");
            mTitleInfo = app.getCache().findTitleById(titleId);
            mDecoder = ((EbookApplication)getActivity().getApplication()).getCache().getDownloadCallback();
        } else {
            mBundle = getArguments();
            if (mBundle != null) {
                DebugLog.verbose(TAG, "ForceDispViewerFragment mBundle not null");

                mTitleInfo = app.getCache().findTitleById(mBundle.getLong("title_id"));

                ContentItem content = null;
                if (mTitleInfo != null) {
                    content = mTitleInfo.findActiveItem(
                            mBundle.getString(ExtraKeys.CONTENTS_ID));
                }

                // An item whose contentNo is 0 is discarded and leaves mContentInfo null, as does
                // a missing title or item, so no state change is made below.
                if (content == null || content.contentNo != 0) {
                    mContentInfo = content;
                } else {
                    mContentInfo = null;
                }
            }
        }

        setServerCallback();

        if (mTitleInfo != null && mContentInfo != null) {
            DebugLog.verbose(TAG, "onCreateView moveToState");
            // moveToState runs only for an item that is downloaded, has format 40, or whose
            // download expiry has not passed; for example an undownloaded item that expired
            // yesterday is skipped here.
            if (mContentInfo.downloaded == true
                    || mContentInfo.contentFormat == 40
                    || !mContentInfo.downloadExpireDate.before(Calendar.getInstance().getTime())) {
                moveToState(mBundle);
            }
        }

        // Restores ids and queued dialog tags after the title lookup so they are not overwritten
        // by argument handling.
        restoreTask(savedInstanceState);

        // With no view returned, getView() stays null, which keeps setListAdapter from posting a
        // list refresh.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EbookApplication app = (EbookApplication)getActivity().getApplicationContext();

        if (savedInstanceState != null) {
            long titleId = savedInstanceState.getLong("title_id");
            mTitleInfo = app.getCache().findTitleById(titleId);
            mDecoder = ((EbookApplication)getActivity().getApplication()).getCache().getDownloadCallback();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mTitleInfo = app.getCache().findTitleById(args.getLong("title_id"));
            }
        }

        updateTitleInfo(mTitleInfo);

        restoreTask(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Recorded so other code can tell whether the fragment is between onPause and onResume.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Dismisses queued dialogs first, then clears the mPlaying guard so a deferred item can
        // start a new decode, then replays any start_viewer2 intent the cache kept while the
        // fragment was away.
        DebugLog.verbose(TAG, "onResume");
        super.onResume();
        mIsPaused = false;

        handlePendingRemoveDialog();

        // Without this reset, a deferred item with the same contentNo as the last started one
        // would be blocked by the guard in openDownloadFrag.
        mPlaying = -1L;
        if (mPendingInfo != null) {
            processContent(mPendingInfo);
            mPendingInfo = null;
        }

        // Pending StartViewer2 がない場合は値を取らない
        Intent pendingStartViewer =
                ((EbookApplication)getActivity().getApplication()).getCache().getPendingStartViewerIntent();
        // The kept intent is sent through the local broadcast manager, where the receiver
        // registered in onCreateView listens for start_viewer2.
        if (pendingStartViewer != null) {
            DebugLog.verbose(TAG, "onResume pendingStartViewer not null");
            android.support.v4.content.LocalBroadcastManager.getInstance(mApp).sendBroadcast(pendingStartViewer);
        }
    }

    /**
     * Dismisses each queued dialog that is found as a DialogFragment, then empties the queue, so
     * tags whose fragment no longer exists are dropped rather than retried.
     */
    private void handlePendingRemoveDialog() {
        DebugLog.verbose(TAG, "handlePendingRemoveDialog");
        int count = mPendingRemoveDialog.size();
        if (count > 0) {
            DebugLog.verbose(TAG, "handlePendingRemoveDialog count:" + count);
            String fragmentTag;
            android.support.v4.app.FragmentManager fm;
            Fragment fragment;
            android.support.v4.app.FragmentActivity activity;

            // Walks from the end so removing index i does not shift the indexes still to be
            // visited.
            for (int i = count - 1; i >= 0; i--) {
                fragmentTag = (String)mPendingRemoveDialog.get(i);
                activity = getActivity();
                // Leaving early here skips the final clear, so the queue survives until an
                // activity and fragment manager are available.
                if (activity == null) {
                    return;
                }
                fm = activity.getSupportFragmentManager();
                if (fm == null) {
                    return;
                }

                fragment = fm.findFragmentByTag(fragmentTag);
                if (fragment != null && fragment instanceof android.support.v4.app.DialogFragment) {
                    ((android.support.v4.app.DialogFragment)fragment).dismiss();
                    mPendingRemoveDialog.remove(i);
                }
            }
        }
        // Tags whose fragment was not found or was not a DialogFragment are dropped here as well.
        mPendingRemoveDialog.clear();
    }

    /**
     * Reads back only what onSaveInstanceState wrote; with no saved state the fields keep their
     * current values.
     */
    private void restoreTask(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mContentId = savedInstanceState.getString(KEY_CONTENT_ID);
            mPlayContentId = savedInstanceState.getString(KEY_PLAYING_CONTENT_ID);
            mPendingRemoveDialog = savedInstanceState.getStringArrayList(KEY_REMOVE_PROGRESS);
        }
    }

    @Override
    public void onDestroyView() {
        // Must match the registration in onCreateView; the reference is dropped afterwards so the
        // next onCreateView creates a new receiver.
        mBroadcastManager.unregisterReceiver(mPlayContentReceiver);

        mPlayContentReceiver = null;

        super.onDestroyView();
    }

    /**
     * コンテンツの切り替えを行う.
     * @param bundle 引き渡す時に使用するbundle
     */
    public void changeContent(Bundle bundle) {
        // Stored even when the fragment is detached, in which case the content change itself does
        // not run.
        mLastArgs = bundle;

        Activity activity = getActivity();
        DebugLog.verbose(TAG, "[DEBUG] changeContent activity : " + activity);
        if (activity != null) {
            // UIスレッドで実行
            activity.runOnUiThread(new ChangeContentTask(this, bundle));
        }
    }

    /**
     * Adapterの更新処理を行う.
     */
    public void updateAdapter() {
        // Builds the list from the title's pending items and appends the current item if it is
        // missing, e.g. pending [A, B] and current C give [A, B, C], while current A leaves [A,
        // B]; nothing happens without a title.
        List<ContentItem> list;
        if (mTitleInfo != null) {
            list = mTitleInfo.getPendingItems();
            ContentItem item = mTitleInfo
                    .getCurrentItem();
            if (item != null && !list.contains(item)) {
                list.add(item);
            }

            ContentListAdapter adapter = new ContentListAdapter(getActivity(), list);

            setListAdapter(adapter);
        }
    }

    /**
     * Adapterの更新処理を行う.
     */
    public void updateAdapter(Long titleId) {
        List<ContentItem> list;
        // Refreshes only when the given id matches the shown title, e.g. title 5 shown and a call
        // with 7 is ignored; a null title passes the check but then does nothing.
        if (mTitleInfo == null || mTitleInfo.titleId.equals(titleId)) {
            if (mTitleInfo != null) {
                list = mTitleInfo.getPendingItems();
                ContentItem item = mTitleInfo
                        .getCurrentItem();
                if (item != null && !list.contains(item)) {
                    list.add(item);
                }

                List<ContentItem> arrayList = list;

                ContentListAdapter adapter = new ContentListAdapter(getActivity(), arrayList);

                setListAdapter(adapter);
            }
        }
    }

    /**
     * 引数のタイトルでAdapterの更新を行い、状態遷移を行う.
     * @param bundle 引数
     */
    public void updateAdapter(Bundle bundle) {
        DebugLog.verbose(TAG, "[DEBUG] detailAdapter start");
        // Works on a copy, so the removals moveToState makes further down do not change the
        // caller's bundle.
        Bundle args = new Bundle(bundle);
        Long titleId = args.getLong("title_id", 0L);
        EbookApplication app = (EbookApplication)getActivity().getApplicationContext();
        // A missing title_id key yields 0, and only ids above 0 are looked up, so such a call does
        // nothing.
        if (args != null && titleId > 0L) {
            mTitleInfo = app.getCache().findTitleById(titleId.longValue());
            if (mTitleInfo != null) {
                List<ContentItem> list = mTitleInfo.getPendingItems();
                ContentItem item = mTitleInfo
                        .getCurrentItem();
                if (item != null && !list.contains(item)) {
                    list.add(item);
                }

                ContentListAdapter adapter = new ContentListAdapter(getActivity(), list);
                setListAdapter(adapter);
                updateTitleInfo(mTitleInfo);
                DebugLog.verbose(TAG, "[DEBUG] detailAdapter count = " + adapter.getCount());
                // State moves only after the adapter and header reflect the new title.
                moveToState(args);
            }
        }
    }

    /**
     * 状態遷移を行う.
     * @param bundleTmp 引き渡し値
     */
    public void moveToState(Bundle bundleTmp) {
        // Handles one request in the bundle: a retry dialog after a failed download, a refresh of
        // the waiting notification when no content id is known, or opening the item by type and
        // download state.
        Bundle bundle;
        if (bundleTmp == null) {
            bundle = mBundle;
        } else {
            bundle = bundleTmp;
        }

        if (bundle == null) {
            return;
        }

        // PreviewerからViewer起動中であることを示すフラグ
        PreferenceStore.putString("PreviewerViewerStarted", "1");

        long titleId = bundle.getLong("title_id");
        // A title id of 0 keeps the current title instead of clearing it.
        if (titleId != 0L) {
            mTitleInfo = mApp.getCache().findTitleById(titleId);
        }

        // The content id is replaced only when the key is present, so a bundle without it reuses
        // the previous mContentId.
        if (bundle.containsKey(ExtraKeys.CONTENTS_ID)) {
            mContentId = bundle.getString(ExtraKeys.CONTENTS_ID);
        }

        boolean showError = bundle.getBoolean(EXTRA_SHOW_DOWNLOAD_FAILED_DIALOG);

        // VISIBLE_FLG defaults to true, so this is false unless the caller passes false; when true
        // no dialog is shown for a type 1 item.
        boolean invisibleParam = !bundle.getBoolean(ExtraKeys.VISIBLE_FLG, true);
        // A bundle with NEED_IDENTIFICATION set takes precedence over every other branch and leads
        // to no action here.
        if (bundle.getBoolean(ExtraKeys.NEED_IDENTIFICATION, false)) {


        } else if (showError) {
            // Get fragment manager
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }

            // Create warning fragment
            CustomDialog cd = new CustomDialog();
            // The flag is removed so another moveToState with this bundle does not show the retry
            // dialog again, and the content id goes with the bundle.
            bundle.remove(EXTRA_SHOW_DOWNLOAD_FAILED_DIALOG);
            bundle.putString("item_id", mContentId);

            Bundle newBundle = new Bundle();
            newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
                    R.string.dialog_download_retry);
            newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,
                    R.string.cancel);
            newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN,
                    R.string.download);
            newBundle.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                    "main_bookshelf_fragment");
            newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,
                    122);
            // Carries the caller's bundle, which is null when moveToState fell back to mBundle.
            newBundle.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, bundleTmp);
            cd.setArguments(newBundle);

            // Find previous warning/error fragment
            android.support.v4.app.DialogFragment prevError =
                    (android.support.v4.app.DialogFragment)fm.findFragmentByTag("error_dialog");
            android.support.v4.app.DialogFragment prevWarning =
                    (android.support.v4.app.DialogFragment)fm.findFragmentByTag("warning_dialog");

            // Show warning fragment
            if (prevError != null || prevWarning != null) {
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                if (prevError != null) {
                    ft.remove(prevError);
                }
                if (prevWarning != null) {
                    ft.remove(prevWarning);
                }
                cd.show(ft, "error_dialog");
            } else {
                cd.show(fm, "error_dialog");
            }

        // ContentsID がnull
        } else if (mContentId == null || "".equals(mContentId)) {

            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            DownloadingDialog dd = (DownloadingDialog)
                    fm.findFragmentByTag("downloading_fragment");
            if (dd != null) {
                dd.updateWaitNotification();
            }

        } else {
            ContentItem item;
            // mContentInfo wins over a lookup by id, so setContentInfo or the onCreateView choice
            // decides which item opens.
            if (mContentInfo != null) {
                item = mContentInfo;
            } else if (mTitleInfo != null) {
                item = mTitleInfo.findActiveItem(mContentId);
            } else {
                item = null;
            }
            if (item == null) {
                return;
            }

            // Get fragment manager
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }

            // Items whose contentsType is not 1 open in a browser: deleted items at the download
            // contents URI, others at the purchase URI.
            if (item.contentsType != 1) {

                Uri targetUri;
                if (item.deleted) {
                    targetUri = EbookUtil.getDownloadContentsUri(getActivity(), Long.valueOf(item.titleId), item.contentId);
                } else {
                    targetUri = EbookUtil.getPurchaseUri(getActivity(), Long.valueOf(item.titleId), item.contentId);
                }

                EbookUtil.openBrowser(getActivity(), targetUri);

            } else {
                // ダウンロード中の場合
                if (item.getProgress() != null) {
                    if (!invisibleParam) {
                        // Show downloading fragment
                        DownloadingDialog prevDialog = (DownloadingDialog)
                                fm.findFragmentByTag("downloading_fragment");
                        if (prevDialog != null) {
                            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(prevDialog);
                            // commitAllowingStateLoss lets the change go through after the
                            // activity saved its state, at the cost of losing it if the activity
                            // is recreated.
                            ft.commitAllowingStateLoss();
                        }

                        DownloadingDialog dd = new DownloadingDialog();
                        Bundle dialogArgs = new Bundle();
                        dialogArgs.putLong("title_id", mTitleInfo.titleId);
                        dialogArgs.putString("item_id", mContentId);
                        dialogArgs.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                        dialogArgs.putBoolean("is_foreground_download", false);
                        dd.setArguments(dialogArgs);

                        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                        ft.add(dd, "downloading_fragment");
                        ft.commitAllowingStateLoss();
                    }
                    // Returning here skips removing CONTENTS_ID from the bundle, unlike the other
                    // type 1 path.
                    return;
                } else {
                    if (!invisibleParam) {
                        DebugLog.verbose(TAG, "call openDownloadFrag from moveToState");
                        openDownloadFrag(item);
                    }
                }
            }

            // After this, a later moveToState with the same bundle keeps the current mContentId
            // instead of reading it again.
            bundle.remove(ExtraKeys.CONTENTS_ID);
        }
    }

    /**
     * Writes the truncated title, underlined across its full length, and the truncated author into
     * the header; returns early without a title or a header view.
     */
    private void updateTitleInfo(TitleInfo titleInfo) {
        if (titleInfo == null || mHeader == null) {
            return;
        }

        TextView titleView = (TextView)mHeader.findViewById(R.id.detail_title);
        TextView authorView = (TextView)mHeader.findViewById(R.id.detail_author);

        android.support.v4.app.FragmentActivity context = getActivity();

        String tmpTitleName = EbookUtil.truncateText(context, titleInfo.titleName);

        SpannableString contentTitle = new SpannableString(tmpTitleName);
        contentTitle.setSpan(new UnderlineSpan(), 0, contentTitle.length(), 0);

        titleView.setText(contentTitle);
        authorView.setText(EbookUtil.truncateText(context, titleInfo.authorName));
    }

    /**
     * Forwards list clicks to the ContentClickListener built for this fragment.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (mOnContentClickListener != null) {
            mOnContentClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The title id is saved only when a title is shown; on restore getLong then gives 0 and
        // the cache is asked for title 0.
        super.onSaveInstanceState(outState);
        if (mTitleInfo != null) {
            outState.putLong("title_id", mTitleInfo.titleId);
        }
        outState.putString(KEY_CONTENT_ID, mContentId);
        outState.putString(KEY_PLAYING_CONTENT_ID, mPlayContentId);
        outState.putStringArrayList(KEY_REMOVE_PROGRESS, mPendingRemoveDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.verbose(TAG, "onActivityResult call");
        Bundle bundle = data.getExtras();
        switch (requestCode) {
            // Saves the dialog's checkbox choice under delete_option and switches the launcher to
            // the delete list for this title; it uses mTitleInfo and casts the activity to
            // EbookLauncher.
            case 106:
                if (bundle == null) {
                    bundle = new Bundle();
                } else {
                    // User choice checkbox's value
                    PreferenceStore.putBoolean("delete_option",
                            bundle.getBoolean(ExtraKeys.CHECK_DIALOG_STATUS));
                }
                bundle.putLong(ExtraKeys.SELECTED_TITLE_ID, mTitleInfo.titleId);

                ((EbookLauncher)getActivity()).changeState(LauncherScreen.DELETE_LIST,
                        bundle);
                break;

            // Only an ArrayAdapter is notified; other adapter types are left as they are.
            case 1000:
                DebugLog.verbose(TAG, "onActivityResult call START_VIEWER");
                if (getListAdapter() instanceof ArrayAdapter) {
                    DebugLog.verbose(TAG, "onActivityResult call START_VIEWER if");
                    ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();
                }
                break;
            // Proceeds only when the right button was pressed; the extras carry the content and
            // title ids set by the storage dialog in openDownloadFrag.
            case 112:
                if (bundle == null
                        || !bundle.getBoolean(
                                ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
                    break;
                }

                // If no ContentsID
                if (bundle.getString(ExtraKeys.CONTENTS_ID) == null) {
                    // This return also skips super.onActivityResult, unlike the break statements.
                    return;
                }

                android.support.v4.app.FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
                if (fm == null) {
                    return;
                }

                // Change storage setting if necesarry
                int storage =
                        PreferenceStore.getInt("setting.storage", -1);
                // A stored storage setting of 2 is switched to 1 before the download starts; other
                // values, including the default -1, are left unchanged.
                if (storage == 2) {
                    PreferenceStore.putInt("setting.storage", 1);
                }

                DownloadingDialog dd =
                        (DownloadingDialog)fm.findFragmentByTag("downloading_fragment");
                // An existing downloading dialog is removed and a new one is shown with the new arguments.
                if (dd != null) {
                    // An existing downloading dialog is removed so the new one starts with these
                    // arguments.
                    fm.beginTransaction().remove(dd).commitAllowingStateLoss();
                }
                dd = new DownloadingDialog();

                // Bundle information
                Bundle dialogArgs = new Bundle();
                dialogArgs.putLong("title_id", bundle.getLong("title_id"));
                dialogArgs.putString("item_id", bundle.getString(ExtraKeys.CONTENTS_ID));
                dialogArgs.putBoolean(ExtraKeys.SAMPLE_FLG, false);

                dd.setArguments(dialogArgs);
                dd.show(fm, "downloading_fragment");
                break;

            // Result of the expired download dialog: the buy button opens the purchase page for
            // the title and content in the extras, then the activity is finished.
            case 123:
                if (bundle == null
                        || !bundle.getBoolean(
                                ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
                    break;
                }
                long titleId = bundle.getLong("title_id");
                String contentId = bundle.getString("item_id");

                // Open uri in browser
                Uri uri = EbookUtil.getPurchaseUri(getActivity(), Long.valueOf(titleId), contentId);
                EbookUtil.openBrowser(getActivity(), uri);

                android.support.v4.app.FragmentActivity act = getActivity();
                if (act != null) {
                    act.finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * コンテンツ操作を行う.
     * @param info チェク対象のコンテンツ
     */
    public void processContent(ContentItem info) {
        // Opens one item by its type and download state, after a back press check on the hosting
        // launcher.
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            // Exact class match, so subclasses of the two launchers skip the check; a pending back
            // press drops the request, otherwise the launcher schedules its reset.
            if (activity.getClass().equals(EBookNormalLauncher.class)) {
                if (((EBookNormalLauncher)activity).isBackPressedPending()) {
                    return;
                } else {
                    ((EBookNormalLauncher)activity).scheduleBackPressedReset();
                }
            } else if (activity.getClass().equals(EbookLauncher.class)) {
                if (((EbookLauncher)activity).isBackPressedPending()) {
                    return;
                } else {
                    ((EbookLauncher)activity).scheduleBackPressedReset();
                }
            }
            android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }

            // Same browser choice as in moveToState: the download contents URI for deleted items,
            // the purchase URI for the others.
            if (info.contentsType != 1) {

                Uri targetUri;
                if (info.deleted) {
                    targetUri = EbookUtil.getDownloadContentsUri(getActivity(), Long.valueOf(info.titleId), info.contentId);
                } else {
                    targetUri = EbookUtil.getPurchaseUri(getActivity(), Long.valueOf(info.titleId), info.contentId);
                }

                EbookUtil.openBrowser(getActivity(), targetUri);
            }
            else {

                // If downloading
                if (info.getProgress() != null) {
                    DownloadingDialog prevDialog = (DownloadingDialog)
                            fm.findFragmentByTag("downloading_fragment");
                    if (prevDialog != null) {
                        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(prevDialog);
                        ft.commitAllowingStateLoss();
                    }

                    DownloadingDialog dd = new DownloadingDialog();
                    Bundle dialogArgs = new Bundle();
                    // The dialog uses the shown title's id with the item's own content id.
                    dialogArgs.putLong("title_id", mTitleInfo.titleId);
                    dialogArgs.putString("item_id", info.contentId);
                    dialogArgs.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                    dialogArgs.putBoolean("is_foreground_download", false);
                    dd.setArguments(dialogArgs);

                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.add(dd, "downloading_fragment");
                    ft.commitAllowingStateLoss();

                } else {
                    DebugLog.verbose(TAG, "call openDownloadFrag from processContent");
                    openDownloadFrag(info);
                }
            }
        }
    }

    /**
     * コンテンツを後でダウンロード中のアイテムにセットする.
     * @param titleId タイトルID
     * @param contentId コンテンツID
     * @return 処理後のコンテンツ
     */
    public ContentItem pendingPlayOrDownloadItem(long titleId, String contentId) {
        // Looks up the item in the cache and, when its id matches, stores it in mPendingInfo for
        // onResume to process and sets the back_to_app and app_to_bookshelf_main preference flags;
        // returns null when the ids differ.
        EbookApplication app = (EbookApplication)getActivity().getApplication();
        ContentItem item = app.getCache().findContentById(titleId, contentId);

        if (item.contentId.equals(contentId)) {
            mPendingInfo = item;

            // Back to App FLGをON
            PreferenceStore.putBoolean(
                    "back_to_app", true);

            PreferenceStore.putBoolean(
                    "app_to_bookshelf_main", true);

            return mPendingInfo;
        }
        return null;
    }

    /**
     * コンテンツの再ダウンロードを行う.
     * @param context コンテキスト
     */
    public void downloadItemAgain(Context context) {
        // Redownloads every list entry whose id equals mContentId: marks it not downloaded,
        // deletes its file, reopens it through processContent and refreshes the list.
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter == null) {
            return;
        }
        int count = listAdapter.getCount();
        ContentItem info;
        for (int i = 0; i < count; i++) {
            info = (ContentItem)listAdapter.getItem(i);
            if (info != null && info.contentId.equals(mContentId)) {
                info.downloaded = false;
                // Path is download dir, separator, content id and extension, e.g. dir /d with id
                // abc gives /d/abc followed by AppConstants.FILE_EXTENSION.
                String filePath = EbookUtil.getDownloadDir(context,
                        info.downloadedPosition) + File.separator + info.contentId
                        + AppConstants.FILE_EXTENSION;

                EbookUtil.deleteDownloadedContent(getActivity(), info, filePath);

                processContent(info);
                ((BaseAdapter)listAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * コンテンツの再ダウンロードを行う.(後でダウンロードの場合)
     * @param context コンテキスト
     */
    public void pendingDownloadItemAgain(Context context) {
        // Same file removal as downloadItemAgain, but stops at the first match and defers
        // reopening to onResume through mPendingInfo.
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter == null) {
            return;
        }
        int count = listAdapter.getCount();
        ContentItem info;
        for (int i = 0; i < count; i++) {
            info = (ContentItem)listAdapter.getItem(i);
            if (info != null && info.contentId.equals(mContentId)) {
                mPendingInfo = info;
                mPendingInfo.downloaded = false;
                String filePath = EbookUtil.getDownloadDir(context,
                       mPendingInfo.downloadedPosition) + File.separator + mPendingInfo.contentId
                       + AppConstants.FILE_EXTENSION;

                EbookUtil.deleteDownloadedContent(getActivity(), info, filePath);
                return;
            }
        }
    }

    /**
     * ダウンロードを行う.
     * @param info ダウンロード実行対象のコンテンツ
     */
    public void openDownloadFrag(ContentItem info) {
        // Uses the preference that decides whether the confirmation dialog is shown.
        openDownloadFrag(info, false);
    }

    /**
     * ダウンロードを行う.
     *
     * @param info ダウンロード実行対象のコンテンツ
     * @param isFromGetMore ダウンロード確認ダイアログを必ず表示する場合true
     */
    public void openDownloadFrag(ContentItem info, boolean isFromGetMore) {
        // Opens a downloaded item through IMEI verification and a decode, or starts or confirms a
        // download for one not yet on disk, after checking that the item may be used on this
        // device type.
        DebugLog.verbose(TAG, "opendDownloadFlag call");
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        // If not correct device
        boolean tabletInfo = PreferenceStore.getBoolean(ExtraKeys.TABLET_FLG, false);
        if ((info.purchaseTargetDeviceType != 0)
                && ((tabletInfo && info.purchaseTargetDeviceType != 2)
                        || (!tabletInfo && info.purchaseTargetDeviceType != 1))) {
            EbookUtil.createErrorDialog(getActivity(), 12, null, -1, false)
                    .show(fm, "error_dialog");
        // 正しいデバイス、に対し、ダウンロードの実処理
        } else {
            // Set before branching so the downloading dialog, later moveToState calls and saved
            // state refer to this item.
            mContentId = info.contentId;
            boolean flg = info.isDownloaded();
            if (flg == true || info.contentFormat == 40) {
                // While a download is in progress only verification is restarted, with no decode
                // dialog.
                if (info.getProgress() != null) {
                    ((EbookApplication)getActivity().getApplication()).getCache()
                            .startImeiVerification(9);
                } else {
                    // Recursive call check
                    if (mPlaying < 0L || mPlaying != info.contentNo) {
                        mPlaying = info.contentNo;
                        setServerCallback();

                        EbookModel ebookCache =
                            ((EbookApplication)getActivity().getApplication()).getCache();
                        ProgressDialog dialog = new ProgressDialog();
                        // Registers this fragment as listener so cancelling the dialog reaches
                        // onProgressCancel.
                        dialog.setProgressListener(this, "main_bookshelf_fragment",
                                "detail_contents_fragment");
                        // Not cancelable, so the dialog closes through its cancel button or
                        // through dismissDialog rather than by a back press.
                        dialog.setCancelable(false);

                        Bundle dialogArgs = new Bundle();
                        dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE,
                                R.string.dialog_wait_decode_title);
                        dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
                                R.string.dialog_wait_decode_message);
                        dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,
                                R.string.cancel);
                        dialog.setArguments(dialogArgs);

                        // Exact class match; for any other activity isPaused stays false and the
                        // dialog is shown.
                        boolean isPaused = false;
                        if (activity.getClass().equals(EBookNormalLauncher.class)) {
                            isPaused = ((EBookNormalLauncher)activity).isPaused();
                        } else if (activity.getClass().equals(EbookLauncher.class)) {
                            isPaused = ((EbookLauncher)activity).isPaused();
                        }

                        // When the launcher is paused mPlaying is already set but nothing starts;
                        // onResume resets it so a later request can run.
                        if (!isPaused) {
                            DebugLog.verbose(TAG, "ForceDispViewer openDownloadFrag ProgressStart");
                            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                            ft.add(dialog, "progress_dialog");
                            ft.commitAllowingStateLoss();

                            // Records the content being opened, clears any earlier cancel, and
                            // cancels a decoder still held from a previous item before
                            // verification starts.
                            mPlayContentId = mContentId;
                            mCancelDecode = false;
                            if (mDecoder != null) {
                                mDecoder.cancel();
                                mDecoder = null;
                            }
                            ebookCache.startImeiVerification(9);
                        }
                    }
                }
            // If not downloaded
            } else {
                // ダウンロード期限切れの場合
                if (info.downloadExpireDate.before(Calendar.getInstance().getTime())) {
                    CustomDialog cd = new CustomDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("title_id", info.titleId);
                    bundle.putString("item_id", info.contentId);
                    // Extras for the buy result handled under request code 123, also asking the
                    // dialog to finish when dismissed.
                    bundle.putBoolean(ExtraKeys.CUSTOM_DIALOG_EXTRA_FINISH_WHEN_DISMISS, true);

                    Bundle newBundle = new Bundle();
                    newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
                            R.string.dialog_download_limit_expired);
                    newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN,
                            R.string.buy);
                    newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,
                            R.string.cancel);
                    newBundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,
                            123);
                    newBundle.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                            "force_disp_viewer_fragment");
                    newBundle.putBoolean(
                            ExtraKeys.CUSTOM_DIALOG_IS_MAINTENANCE, true);
                    newBundle.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, bundle);

                    cd.setArguments(newBundle);
                    // Show warning fragment
                    cd.show(fm, "error_dialog");
                } else {
                    // Storage defaults to 1 and the ask preference defaults to true, so with
                    // nothing stored the confirmation dialog is shown.
                    int storage = PreferenceStore.getInt(
                            "setting.storage",
                            1);
                    boolean isChecked = PreferenceStore.getBoolean(
                            "setting.ask.storage", true);
                    // Confirmation is forced by isFromGetMore or by the ask preference; its
                    // checkbox starts checked when the preference says not to ask, e.g. ask true
                    // gives an unchecked box.
                    if (isFromGetMore || isChecked) {
                        ConfirmDownloadDialog cdd =
                                (ConfirmDownloadDialog)fm.findFragmentByTag("confirm_download_dialog");

                        // The old confirmation dialog is removed and the new one added in one
                        // transaction, so only one carries the tag.
                        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                        if (cdd != null) {
                            ft.remove(cdd);
                        }

                        cdd = new ConfirmDownloadDialog();
                        Bundle bundle = new Bundle();
                        bundle.putLong("title_id", info.titleId);
                        bundle.putString("item_id", info.contentId);
                        bundle.putBoolean(
                                ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED, !isChecked);
                        cdd.setArguments(bundle);

                        ft.add(cdd, "confirm_download_dialog");
                        ft.commitAllowingStateLoss();
                    } else {
                        // Storage 2 with no external storage shows a dialog under request code
                        // 112, whose right button onActivityResult handles by switching storage to
                        // 1 and downloading.
                        if (storage == 2
                                && !EbookUtil.isExternalStorageAvailable(
                                        getActivity().getApplicationContext())) {
                            CustomDialog cd = (CustomDialog)fm.findFragmentByTag("change_download_dialog");
                            // A dialog already tagged change_download_dialog is dismissed before
                            // a new one is given the arguments and added.
                            if (cd != null && cd.isAdded()) {
                                cd.dismiss();
                            }
                            cd = new CustomDialog();
                            Bundle b = new Bundle();
                            b.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE,
                                    R.string.dialog_download_external_unavailable_title);
                            b.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
                                    R.string.dialog_download_external_unavailable_content);
                            b.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,
                                    R.string.cancel);
                            b.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN,
                                    R.string.download);

                            Bundle extraArgs = new Bundle();
                            extraArgs.putString(ExtraKeys.CONTENTS_ID, info.contentId);
                            extraArgs.putLong("title_id", info.titleId);
                            b.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extraArgs);
                            b.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                                    "detail_contents_fragment");
                            b.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,
                                    112);
                            cd.setArguments(b);

                            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                            ft.add(cd, "change_download_dialog");
                            ft.commitAllowingStateLoss();
                        } else {
                            // Otherwise the download starts at once, passing the storage setting
                            // as the download position.
                            DownloadingDialog dd = (DownloadingDialog)fm.findFragmentByTag("downloading_fragment");

                            if (dd != null) {
                                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                                ft.remove(dd);
                                ft.commitAllowingStateLoss();
                            }

                            dd = new DownloadingDialog();
                            Bundle dialogArgs = new Bundle();
                            // mContentId equals info.contentId here, since it was set at the start
                            // of this branch.
                            dialogArgs.putLong("title_id", mTitleInfo.titleId);
                            dialogArgs.putString("item_id", mContentId);
                            dialogArgs.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                            dialogArgs.putInt(
                                    ExtraKeys.CONTENT_DOWNLOADED_POSITION,
                                    storage);
                            dd.setArguments(dialogArgs);

                            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                            ft.add(dd, "downloading_fragment");
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 without an adapter or a title, otherwise the adapter count less one when the
     * title has a current item, e.g. pending [A, B] plus current C give 3 - 1 = 2.
     */
    public int getItemCount() {
        ListAdapter adapter = getListAdapter();
        if (getListAdapter() == null || mTitleInfo == null) {
            return -1;
        }
        int subtract = (mTitleInfo.getCurrentItem() == null) ? 0 : 1;
        return adapter.getCount() - subtract;
    }

    /**
     * Removes the tagged fragment if it is a DialogFragment; when any fragment has the tag the
     * playing state is cleared too, so openDownloadFrag may start the same item again.
     */
    public void dismissDialog(String tag) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        android.support.v4.app.FragmentManager fm = null;
        Fragment fragment = null;
        if (activity != null) {
            fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            fragment = fm.findFragmentByTag(tag);

            if (fragment != null) {
                if (fragment instanceof android.support.v4.app.DialogFragment) {
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
                clearPlayingStatus();
            }
        }
    }

    /**
     * Cancels the download shown by the downloading dialog, or, without that dialog, the cache's
     * secondary content through DownloadService.
     */
    public void cancelDownload() {
        android.support.v4.app.FragmentManager fm = null;
        android.support.v4.app.FragmentActivity activity = null;

        activity = getActivity();
        if (activity != null) {
            fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            DownloadingDialog dd = (DownloadingDialog)
                    fm.findFragmentByTag("downloading_fragment");
            if (dd != null) {
                ContentItem item = dd.getContentInfo();
                ContentItem foregroundDownloadItem = EbookModel.getForegroundDownloadItem();
                // Only the item matching the foreground download is cancelled through EbookModel;
                // with no foreground download the item's progress is cleared and the list
                // refreshed.
                if (item != null && item.equals(foregroundDownloadItem)) {
                    EbookModel.cancelForegroundDownload(false);
                } else if (item != null && foregroundDownloadItem == null) {
                    item.clearProgress();
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                }
            } else {
                // No downloading dialog: asks DownloadService to cancel the secondary content and
                // posts a failure notification in place of its progress.
                EbookModel ebookCache = ((EbookApplication)getActivity().getApplication()).getCache();
                ContentItem info = ebookCache.getSecondaryContent();
                if (info != null) {
                    Context context = getActivity();
                    // サービスにダウンロードのキャンセルを依頼
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("id_content_cancel", info.contentId);
                    context.startService(intent);

                    // 進捗をクリアし、失敗の通知を表示
                    info.clearProgress();
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                    ProgressNotificationBuilder builder = EbookUtil.createProgressNotification(context, info, true);
                    // The notification text reports airplane mode when it is on and a download
                    // failure otherwise.
                    String text = EbookUtil.isAirplaneModeOn(context)
                            ? getResources().getString(R.string.notification_airplane_mode)
                            : getResources().getString(R.string.notification_download_fail);
                    builder.setProgress(0, 0, false);
                    builder.setContentText(text);
                    NotificationManager manager = (NotificationManager)context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses the negated content id as notification id, e.g. id 42 gives -42.
                    manager.notify(-(int)info.id, builder.build());
                }
                // Cleared whether or not a secondary content existed.
                ebookCache.setSecondaryContent((ContentItem)null);
            }
        }
    }

    public void continueRead() {
        // Passes false for bFromImeiVerification.
        continueRead(false);
    }

    public void continueRead(final boolean bFromImeiVerification) {
        // A cancel that came before any decoder existed stops here, and the flag is reset for the
        // next attempt.
        if (mCancelDecode) {
            // 復号処理がキャンセルされていたら何もしない
            mCancelDecode = false;
            dismissDialog("progress_dialog");
        } else {
            Activity activity = getActivity();
            EbookModel ebookCache =
                ((EbookApplication)activity.getApplication()).getCache();
            final TitleInfo titleInfo = mTitleInfo;

            // 復号タスクをメンバフィールドに保持
            mDecoder = new DecodeTask(this, activity, titleInfo);
            // Stored in the cache so a recreated fragment picks up the running task in
            // onCreateView or onViewCreated.
            ebookCache.setDownloadCallback(mDecoder);

            // Start decoding
            EbookModel.runOnDecoderThread(mDecoder);
        }
    }

    /**
     * Closes both download and decode dialogs, then on failure maps the result code to an error
     * dialog code.
     */
    public void processDownloadResult(final int result, boolean success) {
        dismissDialog("downloading_fragment");
        dismissDialog("progress_dialog");

        // If not success download
        if (!success) {
            switch (result) {
                case 103:
                    showErrorDialog(18);
                    break;

                case 400:
                case 403:
                    // Codes 400 and 403 show dialog 4 in airplane mode and dialog 7 otherwise.
                    if (EbookUtil.isAirplaneModeOn(getActivity())) {
                        showErrorDialog(4);
                        break;
                    }
                    showErrorDialog(7);
                    break;

                case 401:
                case 405:
                    showErrorDialog(10);
                    break;

                case 408:
                    showErrorDialog(7);
                    break;

                case 450:
                    showErrorDialog(8);
                    break;

                case 704:
                    showErrorDialog(13);
                    break;

                case 800:
                    showErrorDialog(14);
                    break;

                case 801:
                    showErrorDialog(19);
                    break;

                default:
                    // Unmatched non-negative codes show dialog 7, the same as 408; negative codes
                    // show nothing.
                    if (result >= 0) {
                     showErrorDialog(7);
                    }
                    break;
            }

        }
    }

    /**
     * 表示されていないフラグメントをクリアする.
     *
     * @param tag タグ
     */
    final void clearDialog(final String tag) {
        // Queues a dialog tag for dismissal at the next onResume; null tags are ignored and each
        // tag is kept at most once.
        if (tag == null) {
            return;
        }

        if (!mPendingRemoveDialog.contains(tag)) {
            mPendingRemoveDialog.add(tag);
        }
    }

    private void showErrorDialog(int errorCode) {
        showErrorDialog(errorCode, false);
    }

    private void showErrorDialog(int errorCode, boolean forceFinish) {
        // Get fragment manager
        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return;
        }

        // Find previous warning fragment:
        CustomDialog cd = (CustomDialog)fm
                .findFragmentByTag("warning_dialog");
        // Dismiss warning fragment
        if (cd != null && cd.isAdded()) {
            // A shown warning dialog is dismissed first, so only one carries the warning_dialog
            // tag.
            cd.dismiss();
        }

        // Create new warning fragment
        cd = EbookUtil.createErrorDialog(mApp, errorCode, null, -1, forceFinish);

        // Show warning fragment
        cd.show(fm, "warning_dialog");
    }

    /**
     * アダプタをセットする.
     * @param adapter アダプタ
     */
    public void setListAdapter(ListAdapter adapter) {
        // The adapter is stored first, so getListAdapter returns it even when no refresh can be
        // posted.
        this.mAdapter = adapter;

        if (getView() != null && mAdapterView != null) {
            Activity activity = getActivity();
            if (activity != null) {
                // UIスレッドで実行
                activity.runOnUiThread(new ListRefreshTask(this));
            }
        }
    }

    /**
     * アダプタを取得する.
     * @return アダプタ
     */
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * AdapterViewを取得する.
     * @return AdapterView
     */
    public ListAdapter getAdapterView() {
        // Returns the same adapter as getListAdapter.
        return mAdapter;
    }

    /**
     * Lets openDownloadFrag start any item again; the decoder reference is dropped without being
     * cancelled.
     */
    public void clearPlayingStatus() {
        mPlaying = -1L;
        mDecoder = null;
    }

    public boolean isPlayingContent() {
        // True from the moment openDownloadFrag records a contentNo until the next reset.
        return mPlaying >= 0L;
    }

    @Override
    public void onProgressCancel(final DialogInterface dialog) {
        EbookApplication app = (EbookApplication)getActivity().getApplication();
        EbookModel downloadCallback = app.getCache();

        if (mDecoder != null) { // すでに復号スレッドが復号のためのレスポンスを
            mDecoder.cancel(); // 待っている場合はキャンセル通知を送る
        } else {
            mCancelDecode = true; // imei再検証待ちなどの場合は復号へは進ませない
        }
        dismissDialog("progress_dialog");
        downloadCallback.retryImeiVerification();
    }

    @Override
    public void onProgressDismiss(final DialogInterface arg0) {
    }

    /**
     * Uses instanceof, so subclasses of PreviewerActivity are also asked to finish.
     */
    final void setStartViewer() {
        if (getActivity() instanceof PreviewerActivity) {
            ((PreviewerActivity)getActivity()).requestFinish();
        }
    }

    /**
     * Registers the previewer's callback only when the activity's class is exactly
     * PreviewerActivity.
     */
    private void setServerCallback() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity != null && activity.getClass().equals(PreviewerActivity.class)) {
            ((PreviewerActivity)activity).registerCallback();
        }
    }

    /**
     * Takes effect in the next moveToState, where this item is used ahead of a lookup by content
     * id.
     */
    public void setContentInfo(ContentItem mContentInfo) {
        this.mContentInfo = mContentInfo;
    }
}
