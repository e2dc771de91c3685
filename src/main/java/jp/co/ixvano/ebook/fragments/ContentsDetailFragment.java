/*
 * Shows one title's header (underlined, truncated title and author) above a list or grid of its
 * content items, and sends each chosen item to a browser page, a downloading dialog, a download
 * confirmation or storage dialog, or a decode-wait progress dialog. Bundles reach moveToState from
 * onViewCreated, changeContent (through UpdateAdapterTask) and updateAdapter(Bundle), while
 * DetailUpdateReceiver gets local download broadcasts for as long as the view exists. The adapter
 * lives in mAdapter, and setListAdapter applies it to mAdapterView on the UI thread through
 * RefreshAdapterTask. Dialog removals asked for while the fragment is not resumed are queued in
 * mPendingRemoveDialog and carried out in onResume. The title id, chosen content id, playing
 * content id and queued dialog tags are saved and restored across recreation.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.notification.ProgressNotificationBuilder;

/**
 * Implements ProgressDialog.ProgressListener so that cancelling the decode-wait dialog opened by
 * openDownloadFrag comes back to onProgressCancel here.
 */
public class ContentsDetailFragment extends Fragment implements ProgressDialog.ProgressListener {
    static final String TAG = ContentsDetailFragment.class.getSimpleName();
    /**
     * Argument flag read by moveToState. When it is true and no identification is needed, the
     * retry dialog is shown and the flag is removed from the bundle that goes into that dialog.
     */
    public static final String EXTRA_SHOW_DOWNLOAD_FAILED_DIALOG = "show_download_failed_dialog";
    private static final String EXTRA_BS_URL = "bs_url";
    /**
     * The three keys below are written by onSaveInstanceState and read back by restoreTask.
     */
    private static final String KEY_CONTENT_ID = "ContentDetailFragment.ContentId";
    private static final String KEY_PLAYING_CONTENT_ID = "ContentDetailFragment.PlayingContentId";
    private static final String KEY_REMOVE_PROGRESS = "ContentDetailFragment.PendingRemoveProgress";

    /**
     * Set in onCreate and used as the LocalBroadcastManager context in onCreateView and
     * onDestroyView, so onCreate must have run before the view is built.
     */
    EbookApplication mApp;
    TitleInfo mTitleInfo;
    private View mHeader;
    View mAdapterView;
    ListAdapter mAdapter;
    /**
     * True between onPause and onResume; nothing in this class reads it.
     */
    boolean mIsPaused;
    /**
     * Item chosen while the fragment could not act on it, set by pendingPlayOrDownloadItem or
     * pendingDownloadItemAgain. onResume passes it to processContent and then clears it.
     */
    ContentItem mPendingInfo = null;
    /**
     * Holds mContentId from the moment the decode progress dialog is shown; it survives recreation
     * through KEY_PLAYING_CONTENT_ID.
     */
    String mPlayContentId;

    private DetailUpdateReceiver mReceiver;
    private String mContentId;
    /**
     * Set by onProgressCancel when no decoder exists yet. The next continueRead consumes it and
     * dismisses the progress dialog instead of starting a PlayContentTask.
     */
    private boolean mCancelDecode;
    /**
     * The running PlayContentTask. After recreation it is taken back from the cache's download
     * callback so that a cancel can still reach it.
     */
    private CancellableTask mDecoder = null;
    /**
     * Tags of dialogs to remove once the fragment resumes; the list holds only Strings, since it
     * is saved with putStringArrayList.
     */
    private ArrayList mPendingRemoveDialog = new ArrayList();
    /**
     * Latest bundle given through setArguments or changeContent. changeContent updates it without
     * touching the fragment's real arguments.
     */
    private Bundle mLastArgs;
    /**
     * contentNo of the content whose decode dialog was last started, or -1 for none.
     * openDownloadFrag uses it to ignore repeated taps on the same content, and onResume and
     * clearPlayingStatus reset it.
     */
    private long mPlaying = -1;
    private AdapterView.OnItemClickListener mOnContentClickListener = new ContentItemClickListener(this);
    /**
     * Set to true only when pendingDownloadItemAgain finds no item matching mContentId.
     */
    boolean mIsPendingDownloadAgain = false;

    public TitleInfo getTitleInfo() {
        return mTitleInfo;
    }

    @Override
    public void setArguments(final Bundle args) {
        // Recorded before delegating so getLastArguments gives back the same bundle the framework
        // stores.
        mLastArgs = args;
        super.setArguments(args);
    }

    public Bundle getLastArguments() {
        return mLastArgs;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application gives access to the shared cache (getCache) that every title lookup in
        // this fragment uses.
        mApp = (EbookApplication) getActivity().getApplication();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Download start, progress, finish and cancel broadcasts, plus start_viewer, all go to one
        // DetailUpdateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_START");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_PROGRESS");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED");
        filter.addAction("start_viewer");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);
        mReceiver = new DetailUpdateReceiver(this);

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        broadcastManager.registerReceiver(mReceiver, filter);
        // Inflated without a parent, hence the lint suppression; the detail root must be a
        // LinearLayout for the cast and for the header's LayoutParams.
        ViewGroup layoutResult = (LinearLayout) inflater.inflate(R.layout.bookshelf_contents_detail, null);
        ViewGroup listViewContainer = (ViewGroup) inflater.inflate(R.layout.bookshelf_contents_listview, null);
        mHeader = inflater.inflate(R.layout.bookshelf_contents_detail_header, null);

        // Three cases. Grid mode on a large screen puts the fixed header above the grid. List mode
        // on a small screen puts the fixed header above the list. Any other mix, for example list
        // mode on a large screen, uses the ListView with the header added as a scrolling header
        // row, so grid mode on a small screen still shows a list.
        if (isGridLayoutEnabled() && EbookApplication.isLargeScreen()) {
            layoutResult.addView(mHeader);
            mHeader.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mAdapterView = listViewContainer.findViewById(R.id.bookshelf_grid);
        } else if (!isGridLayoutEnabled() && !EbookApplication.isLargeScreen()) {
            layoutResult.addView(mHeader);
            mHeader.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mAdapterView = listViewContainer.findViewById(R.id.content_list);
        } else {
            mAdapterView = listViewContainer.findViewById(R.id.content_list);
            ((ListView) mAdapterView).addHeaderView(mHeader);
        }
        // Added after the header so that in the first two cases the header sits above the list or
        // grid.
        layoutResult.addView(listViewContainer);
        return layoutResult;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AdapterView<ListAdapter>) mAdapterView).setOnItemClickListener(mOnContentClickListener);
        EbookApplication app = (EbookApplication) getActivity().getApplicationContext();
        Bundle args = null;
        // On recreation args stays null, so moveToState below does nothing and the saved fields
        // come from restoreTask instead.
        if (savedInstanceState != null) {
            long titleId = savedInstanceState.getLong("title_id");
            mTitleInfo = app.getCache().findTitleById(titleId);
            // Picks up a decode task that was running before recreation so onProgressCancel can
            // still cancel it.
            mDecoder = ((EbookApplication) getActivity().getApplication()).getCache().getDownloadCallback();
        } else {
            args = getArguments();
            if (args != null) {
                long titleId = args.getLong("title_id");
                mTitleInfo = app.getCache().findTitleById(titleId);
            }
        }
        // The title's current item is appended when it is missing from the item list, which is why
        // getItemCount subtracts one whenever a current item exists.
        if (mTitleInfo != null) {
            List<ContentItem> items = mTitleInfo.getItems();
            ContentItem currentItem = mTitleInfo.getCurrentItem();
            if (currentItem != null && !items.contains(currentItem)) {
                items.add(currentItem);
            }
            // Reuses the adapter already attached to the view when there is one, so the list keeps
            // the same adapter object.
            ContentListAdapter adapter = getCachedAdapter(items);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }

        TextView t = (TextView) mHeader.findViewById(R.id.detail_title);
        if (t != null) {
            t.setOnClickListener(new ContentOpenClickListener(this));
        }
        // Order matters: the header text is filled, then a fresh bundle is routed by moveToState,
        // and only then does restoreTask overwrite mContentId and the other fields from saved
        // state.
        updateTitleInfo(mTitleInfo);
        moveToState(args);
        restoreTask(savedInstanceState);

    }

    @Override
    public void onPause() {
        // Set before the super call; onResume clears it again.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        // Queued dialog removals run first, since they were deferred only because the fragment was
        // not resumed.
        handlePendingRemoveDialog();
        // Clears the playing guard so the next tap on the content that was decoding can open the
        // progress dialog again.
        mPlaying = -1;
        ListAdapter adapter = getListAdapter();
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        // An item chosen while the fragment could not act on it is processed now, once, and then
        // forgotten.
        if (mPendingInfo != null) {
            processContent(mPendingInfo);
            mPendingInfo = null;
        }
        // A start_viewer intent left in the cache is re-sent locally so the receiver registered in
        // onCreateView can handle it now that the fragment is active.
        Intent pendingStartViewer = ((EbookApplication) getActivity().getApplication())
                .getCache().getPendingStartViewerIntent();
        if (pendingStartViewer != null) {
            LocalBroadcastManager.getInstance(mApp).sendBroadcast(pendingStartViewer);
        }
    }

    /**
     * Dismisses and removes each queued dialog that is still present, then empties the queue. Tags
     * whose fragment is gone are dropped as well, so nothing is retried later.
     */
    private void handlePendingRemoveDialog() {
        int len = mPendingRemoveDialog.size();
        String tag;
        // Walks from the end so that remove(i) never shifts an entry that has not been visited
        // yet.
        for (int i = len - 1; i >= 0; i--) {
            tag = (String) mPendingRemoveDialog.get(i);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                // Leaving early keeps the whole queue for the next resume, because the final clear
                // is skipped.
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                // Removes by index, since i is an int.
                mPendingRemoveDialog.remove(i);
            }
        }
        mPendingRemoveDialog.clear();
    }

    /**
     * Only acts on recreation. It overwrites mContentId, mPlayContentId and the pending dialog
     * list with their saved values.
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
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the field is nulled so the old receiver is
        // not kept.
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * changeContent
     * @param args
     *          渡されたbundle
     * */
    public void changeContent(final Bundle args) {
        // The args are recorded even when the fragment is detached, but the adapter work is posted
        // to the UI thread only while an activity exists.
        mLastArgs = args;
        Activity activity = getActivity();
        DebugLog.verbose(TAG, "[DEBUG] changeContent activity : " + activity);
        if (activity != null) {
            activity.runOnUiThread(new UpdateAdapterTask(this, args));
        }
    }

    /**
     * Rebuilds the list from mTitleInfo as it is; nothing happens when no title is loaded.
     */
    public void updateAdapter() {
        if (mTitleInfo != null) {
            List<ContentItem> items = mTitleInfo.getItems();
            ContentItem currentItem = mTitleInfo.getCurrentItem();
            if (currentItem != null && !items.contains(currentItem)) {
                items.add(currentItem);
            }
            ContentListAdapter adapter = getCachedAdapter(items);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    public void updateAdapter(Long returnCode) {
        // Ignores results for other titles. With title id 42 and a returnCode of 41 it returns at
        // once. With no title loaded it passes this check but the block below does nothing.
        if (mTitleInfo != null && !mTitleInfo.titleId.equals(returnCode)) {
            return;
        }
        if (mTitleInfo != null) {
            List<ContentItem> items = mTitleInfo.getItems();
            ContentItem currentItem = mTitleInfo.getCurrentItem();
            if (currentItem != null && !items.contains(currentItem)) {
                items.add(currentItem);
            }
            ContentListAdapter adapter = getCachedAdapter(items);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    public void updateAdapter(final Bundle args) {
        // Works on a copy, so what moveToState removes later does not touch the caller's bundle.
        Bundle bundle = new Bundle(args);
        Long titleId = bundle.getLong("title_id", 0L);
        EbookApplication application = ((EbookApplication) getActivity().getApplicationContext());
        // Only positive title ids are looked up; a missing id reads as 0 and leaves the current
        // title and list unchanged.
        if (bundle != null && titleId > 0L) {
            mTitleInfo = application.getCache().findTitleById(titleId.longValue());
            if (mTitleInfo != null) {
                List<ContentItem> items = mTitleInfo.getItems();
                ContentItem currentItem = mTitleInfo.getCurrentItem();
                if (currentItem != null && !items.contains(currentItem)) {
                    items.add(currentItem);
                }
                updateTitleInfo(mTitleInfo);
                ContentListAdapter adapter = getCachedAdapter(items);
                if (adapter != null) {
                    setListAdapter(adapter);
                    DebugLog.verbose(TAG, "[DEBUG] detailAdapter count = " + adapter.getCount());
                    // moveToState runs only when an adapter could be built, that is, only once the
                    // view exists.
                    moveToState(bundle);
                }
            }
        }
    }
    /**
     * Reloads the title and content id from args. When NEED_IDENTIFICATION is absent or false, it
     * shows the download-failed retry dialog, refreshes a waiting DownloadingDialog when there is
     * no content id, or routes that content. Each routed case returns early when the activity,
     * fragment manager or content item is missing.
     */
    public void moveToState(final Bundle args) {
        if (args != null) {
            long titleId = args.getLong("title_id");
            mTitleInfo = mApp.getCache().findTitleById(titleId);

            mContentId = args.getString(ExtraKeys.CONTENTS_ID);
            boolean download_dialog = args.getBoolean(EXTRA_SHOW_DOWNLOAD_FAILED_DIALOG);
            //NowLoading Dialogの表示有無
            boolean view_flg = true;
            // Defaults to true. When false, a content already downloading gets no
            // DownloadingDialog and a content without progress does not open the download flow.
            view_flg = args.getBoolean(ExtraKeys.VISIBLE_FLG, view_flg);
            if (!args.getBoolean(ExtraKeys.NEED_IDENTIFICATION, false)) {
                if (download_dialog) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }

                    CustomDialog failedDialog = new CustomDialog();
                    // The flag is removed and item_id added before the bundle is embedded as the
                    // dialog's extra, so the extra carries the content id but not the flag.
                    args.remove(EXTRA_SHOW_DOWNLOAD_FAILED_DIALOG);
                    args.putString("item_id", mContentId);
                    Bundle messageParams = new Bundle();
                    messageParams.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_download_retry);
                    messageParams.putInt(ExtraKeys.CUSTOM_DIALOG_NEGATIVE, R.string.cancel);
                    messageParams.putInt(ExtraKeys.CUSTOM_DIALOG_POSITIVE, R.string.download);
                    messageParams.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                            "main_bookshelf_fragment");
                    // The dialog is tagged for main_bookshelf_fragment with request code 122, and
                    // the original args ride along as its extra.
                    messageParams.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 122);
                    messageParams.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, args);
                    failedDialog.setArguments(messageParams);

                    DialogFragment errorDialog = (DialogFragment) fragmentManager.findFragmentByTag("error_dialog");
                    DialogFragment warningDialog = (DialogFragment) fragmentManager.findFragmentByTag(
                            "warning_dialog");

                    // Any error_dialog or warning_dialog already present is removed in the same
                    // transaction that shows the new one, so a single error_dialog remains.
                    if (errorDialog == null && warningDialog == null) {
                        failedDialog.show(fragmentManager, "error_dialog");
                    } else {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        if (errorDialog != null) {
                            transaction.remove(errorDialog);
                        }
                        if (warningDialog != null) {
                            transaction.remove(warningDialog);
                        }

                        failedDialog.show(transaction, "error_dialog");
                    }
                } else if (mContentId == null || "".equals(mContentId)) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }

                    DownloadingDialog downloadDialog =
                            (DownloadingDialog) fragmentManager.findFragmentByTag("downloading_fragment");
                    if (downloadDialog != null) {
                        downloadDialog.updateWaitNotification();
                    }
                } else {
                    // Does nothing unless mTitleInfo is found for the title id above and returns an
                    // item for mContentId.
                    ContentItem content = mTitleInfo != null ? mTitleInfo.findItemByContentId(mContentId) : null;
                    if (content == null) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }
                    // Any contentsType other than 1 opens a web page. A deleted content goes to
                    // its title's detail page, any other to its own detail page.
                    if (content.contentsType != 1) {
                        Uri cid2;
                        if (content.deleted) {
                            cid2 = EbookUtil.getTitleDetailUri(getActivity(), content.titleId);
                        } else {
                            cid2 = EbookUtil.getDetailUri(getActivity(), content.titleId, content.contentId);
                        }
                        EbookUtil.openBrowserIfConnected(getActivity(), cid2);
                    } else {
                        // A content with progress is already downloading, so its DownloadingDialog
                        // is replaced rather than starting a new download.
                        if (content.getProgress() != null) {
                            if (view_flg == false) {
                                return;
                            }
                            DownloadingDialog downloadDialog =
                                    (DownloadingDialog) fragmentManager.findFragmentByTag("downloading_fragment");
                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                            downloadDialog = new DownloadingDialog();
                            Bundle arguments = new Bundle();
                            arguments.putLong("title_id", mTitleInfo.titleId);
                            arguments.putString("item_id", mContentId);
                            arguments.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                            arguments.putBoolean("is_foreground_download", false);
                            downloadDialog.setArguments(arguments);
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.add(downloadDialog, "downloading_fragment");
                            // Committing with state loss allowed lets the dialog be added even
                            // after the activity saved its state. The return below skips the
                            // CONTENTS_ID removal, so the bundle keeps the id.
                            transaction.commitAllowingStateLoss();
                            DebugLog.verbose(TAG, "moveToState downloadDialog.show");
                            return;
                        } else {
                            /** Start contents download **/
                            if (view_flg) {
                                openDownloadFrag(content);
                            }
                        }
                    }

                    // Removing the id means that handling the same bundle again falls into the
                    // empty-id branch instead of routing the content twice.
                    args.remove(ExtraKeys.CONTENTS_ID);
                }

            }
        }
    }

    /**
     * The title is truncated and then underlined along its whole length. Nothing changes when
     * either the title or the header is missing.
     */
    private void updateTitleInfo(final TitleInfo title) {
        if (title != null && mHeader != null) {
            final TextView titleTv = (TextView) mHeader.findViewById(R.id.detail_title);
            final TextView authorTv = (TextView) mHeader.findViewById(R.id.detail_author);
            final FragmentActivity activity = getActivity();
            final String value = EbookUtil.truncateText(activity, title.titleName);
            final SpannableString spanString = new SpannableString(value);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            titleTv.setText(spanString);
            authorTv.setText(EbookUtil.truncateText(activity, title.authorName));
        }
    }

    /**
     * Forwards to the same ContentItemClickListener that onViewCreated attached to the adapter
     * view.
     */
    public void onItemClick(
            final AdapterView<?> detailListView,
            final View selectedItemView, final int position, final long id) {
        if (mOnContentClickListener != null) {
            mOnContentClickListener.onItemClick(detailListView, selectedItemView, position,
                    id);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTitleInfo != null) {
            // The title id is saved only when a title is loaded. The other values are saved even
            // when null.
            outState.putLong("title_id", mTitleInfo.titleId);
        }
        outState.putString(KEY_CONTENT_ID, mContentId);
        outState.putString(KEY_PLAYING_CONTENT_ID, mPlayContentId);
        outState.putStringArrayList(KEY_REMOVE_PROGRESS, mPendingRemoveDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing extras yield a null bundle, which case 106 replaces with an empty one.
        Bundle bundle = data != null ? data.getExtras() : null;
        switch (requestCode) {
        case 106:
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The delete option is stored only when extras came back; the launcher is switched
                // to DELETE_LIST either way. This requires a loaded title and an EbookLauncher
                // activity.
                PreferenceStore.putBoolean("delete_option",
                        bundle.getBoolean(ExtraKeys.CHECK_DIALOG_STATUS));
            }
            bundle.putLong(ExtraKeys.SELECTED_TITLE_ID, mTitleInfo.titleId);
            ((EbookLauncher) getActivity()).changeState(LauncherScreen.DELETE_LIST, bundle);
            break;
        case 1000:
            // Refreshes only when the stored adapter is an ArrayAdapter.
            if (getListAdapter() instanceof ArrayAdapter<?>) {
                ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same routing as the content branch of moveToState, but without the VISIBLE_FLG check. It
     * shows the DownloadingDialog with a normal show, and it does nothing while the launcher
     * reports a pending back press.
     */
    final void processContent(final ContentItem content) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The class is compared exactly, so a subclass of either launcher skips the back-press
            // check and goes straight to routing.
            if (activity.getClass().equals(EBookNormalLauncher.class)) {
                if (((EBookNormalLauncher) activity).isBackPressedPending()) {
                    return;
                } else {
                    ((EBookNormalLauncher) activity).scheduleBackPressedReset();
                }
            } else if (activity.getClass().equals(EbookLauncher.class)) {
                if (((EbookLauncher) activity).isBackPressedPending()) {
                    return;
                } else {
                    ((EbookLauncher) activity).scheduleBackPressedReset();
                }
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            if (fragmentManager != null) {
                if (content.contentsType != 1) {
                    Uri cid2;
                    if (content.deleted) {
                        cid2 = EbookUtil.getTitleDetailUri(getActivity(), content.titleId);
                    } else {
                        cid2 = EbookUtil.getDetailUri(getActivity(), content.titleId, content.contentId);
                    }
                    EbookUtil.openBrowserIfConnected(getActivity(), cid2);
                } else {
                    // Progress means a download is under way, so the old dialog is dismissed and a
                    // fresh one shows the same content; otherwise the download flow starts.
                    if (content.getProgress() != null) {
                        DownloadingDialog downloadDialog =
                                (DownloadingDialog) fragmentManager.findFragmentByTag("downloading_fragment");
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                        downloadDialog = new DownloadingDialog();
                        Bundle args = new Bundle();
                        args.putLong("title_id", mTitleInfo.titleId);
                        args.putString("item_id", content.contentId);
                        args.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                        args.putBoolean("is_foreground_download", false);
                        downloadDialog.setArguments(args);
                        downloadDialog.show(fragmentManager, "downloading_fragment");
                    } else {
                        /** Start contents download **/
                        openDownloadFrag(content);
                    }
                }

            }
        }
    }

    /**
     * Stores the first adapter item whose contentId matches, to be processed on the next onResume.
     * With no match or no adapter, mPendingInfo keeps its old value.
     */
    public void pendingPlayOrDownloadItem(String id) {
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            ContentItem item;
            for (int i = 0; i < count; i++) {
                item = (ContentItem) adapter.getItem(i);
                if (item.contentId.equals(id)) {
                    mPendingInfo = item;
                    break;
                }
            }
        }
    }

    /**
     * Without a break, every item matching mContentId is reset: marked not downloaded, its file
     * deleted, then routed again by processContent. The path is the download dir for the item's
     * storage position, a separator, the content id and FILE_EXTENSION; for example dir D and id
     * abc give D/abc followed by the extension.
     */
    public void downloadItemAgain(final Context context) {
        // Find item again to start download
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            ContentItem item;
            for (int i = 0; i < count; i++) {
                item = (ContentItem) adapter.getItem(i);
                if (item != null && item.contentId.equals(mContentId)) {
                    item.downloaded = false;
                    String sdcard = EbookUtil.getDownloadDir(context,
                            item.downloadedPosition);
                    String path2 = sdcard + File.separator + item.contentId +
                            AppConstants.FILE_EXTENSION;
                    EbookUtil.deleteDownloadedContent(getActivity(), item, path2);
                    processContent(item);
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same reset as downloadItemAgain, but the item is only stored for the next onResume and
     * returned, and the search stops at the first match. With no match it sets
     * mIsPendingDownloadAgain and returns null.
     */
    public ContentItem pendingDownloadItemAgain(Context context) {
        // Find item again to start download
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            ContentItem item;
            for (int i = 0; i < count; i++) {
                item = (ContentItem) adapter.getItem(i);
                if (item != null && item.contentId.equals(mContentId)) {
                    mPendingInfo = item;
                    mPendingInfo.downloaded = false;
                    String sdcard = EbookUtil.getDownloadDir(context,
                            mPendingInfo.downloadedPosition);
                    String path2 = sdcard + File.separator + mPendingInfo.contentId +
                            AppConstants.FILE_EXTENSION;
                    EbookUtil.deleteDownloadedContent(getActivity(), item, path2);
                    return item;
                }
            }
        }
        mIsPendingDownloadAgain = true;
        return null;
    }

    /**
     * Open download confirmation fragment
     *
     * @param content the item to download
     */
    public void openDownloadFrag(ContentItem content) {
        openDownloadFrag(content, false);
    }

    /**
     * Open download confirmation fragment
     *
     * @param content the item to download
     * @param skip skip the checking setting
     */
    public void openDownloadFrag(ContentItem content, boolean skip) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        boolean tablet = PreferenceStore.getBoolean(ExtraKeys.TABLET_FLG, false);
        // Type 0 passes on any device; a tablet needs type 2 and any other device needs type 1.
        // For example, a tablet with type 1 gets error dialog 12 and nothing is downloaded.
        if (content.purchaseTargetDeviceType != 0
                && ((tablet && content.purchaseTargetDeviceType != 2L)
                || (!tablet && content.purchaseTargetDeviceType != 1L))) {
            EbookUtil.createErrorDialog(getActivity(), 12, null, -1, false)
                    .show(fragmentManager, "error_dialog");
            return;
        }

        // Recorded before branching, so the dialogs below, downloadItemAgain and the saved state
        // all refer to this content.
        mContentId = content.contentId;
        // check content downloaded
        boolean downloaded = content.isDownloaded() || content.contentFormat == 40L;
        if (!downloaded) {
            // Expired when the download expiry date is earlier than now; the dialog offers buy or
            // cancel under request code 123.
            if (content.downloadExpireDate.before(Calendar.getInstance().getTime())) {
                // 期限切れの場合
                Bundle dialogExtra = new Bundle();
                dialogExtra.putLong("title_id", content.titleId);
                dialogExtra.putString("item_id", content.contentId);

                Bundle params = new Bundle();
                params.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_download_limit_expired);
                params.putInt(ExtraKeys.CUSTOM_DIALOG_POSITIVE, R.string.buy);
                params.putInt(ExtraKeys.CUSTOM_DIALOG_NEGATIVE, R.string.cancel);
                params.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 123);
                // Download failed dialog target fragment
                params.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                        "main_bookshelf_fragment");
                // titleIDを引き渡し
                params.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, dialogExtra);
                // フラグメントにセット
                CustomDialog afterErrorDialog = new CustomDialog();
                afterErrorDialog.setArguments(params);
                afterErrorDialog.show(fragmentManager, "error_dialog");

            } else {
                // Storage position defaults to 1 and asking defaults to true, so by default the
                // confirmation dialog is shown. Its checkbox starts checked only when the user
                // chose not to be asked.
                int external = PreferenceStore.getInt("setting.storage", 1);
                boolean askStorage = PreferenceStore.getBoolean("setting.ask.storage", true);
                if (skip || askStorage) {
                    ConfirmDownloadDialog confirmDownloadDialog =
                            (ConfirmDownloadDialog) fragmentManager.findFragmentByTag(
                                    "confirm_download_dialog");
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // An older confirmation dialog is removed in the same transaction that adds
                    // the new one, so only one exists under the tag.
                    if (confirmDownloadDialog != null) {
                        transaction.remove(confirmDownloadDialog);
                    }

                    confirmDownloadDialog = new ConfirmDownloadDialog();
                    Bundle args = new Bundle();
                    args.putLong("title_id", content.titleId);
                    args.putString("item_id", content.contentId);
                    args.putBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED, !askStorage);
                    confirmDownloadDialog.setArguments(args);
                    transaction.add(confirmDownloadDialog,
                            "confirm_download_dialog");
                    transaction.commitAllowingStateLoss();
                } else if (external == 2
                        && !EbookUtil.isExternalStorageAvailable(getActivity().getApplicationContext())) {
                    CustomDialog externalUnavailableDialog =
                            (CustomDialog) fragmentManager.findFragmentByTag("change_download_dialog");
                    // A dialog still showing under this tag is dismissed before a new one gets the
                    // arguments and is shown.
                    if (externalUnavailableDialog != null && externalUnavailableDialog.isAdded()) {
                        externalUnavailableDialog.dismiss();
                    }
                    externalUnavailableDialog = new CustomDialog();
                    Bundle args = new Bundle();
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE,
                            R.string.dialog_download_external_unavailable_title);
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
                            R.string.dialog_download_external_unavailable_content);
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_NEGATIVE, R.string.cancel);
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_POSITIVE, R.string.download);

                    Bundle extraBundle = new Bundle();
                    extraBundle.putString(ExtraKeys.CONTENTS_ID, content.contentId);
                    args.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extraBundle);
                    args.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                            "detail_contents_fragment");
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 112);
                    externalUnavailableDialog.setArguments(args);
                    externalUnavailableDialog.show(fragmentManager, "change_download_dialog");
                } else {
                    DownloadingDialog downloadDialog =
                            (DownloadingDialog) fragmentManager.findFragmentByTag("downloading_fragment");
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    // Direct download: the dialog gets the loaded title's id, this content and the
                    // chosen storage position, so a title must be loaded here.
                    downloadDialog = new DownloadingDialog();
                    Bundle args = new Bundle();
                    args.putLong("title_id", mTitleInfo.titleId);
                    args.putString("item_id", mContentId);
                    args.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                    args.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, external);
                    downloadDialog.setArguments(args);
                    downloadDialog.show(fragmentManager, "downloading_fragment");
                }
            }
        } else {
            // Wait for progress decoding
            if (content.getProgress() != null) {
                EbookApplication app = (EbookApplication) getActivity()
                        .getApplication();
                app.getCache()
                        .startImeiVerification(2);
                return;
            }

            // Guards against repeated taps. With mPlaying at 5, another tap on content 5 does
            // nothing while content 7 starts. mPlaying is set even when the dialog is not shown
            // below, so taps on that content stay ignored until onResume or clearPlayingStatus
            // reset it.
            if (mPlaying < 0 || mPlaying != content.contentNo) {
                mPlaying = content.contentNo;
                Activity mainActivity = getActivity();
                EbookModel model = ((EbookApplication) mainActivity
                        .getApplication()).getCache();
                ProgressDialog progress = new ProgressDialog();
                // Registers this fragment as the listener, so cancelling reaches onProgressCancel;
                // the dialog cannot be dismissed by back or outside touches.
                progress.setProgressListener(this, "main_bookshelf_fragment",
                        "detail_contents_fragment");
                progress.setCancelable(false);

                Bundle args = new Bundle();
                args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.dialog_wait_decode_title);
                args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_wait_decode_message);
                args.putInt(ExtraKeys.CUSTOM_DIALOG_NEGATIVE, R.string.cancel);

                progress.setArguments(args);

                // The dialog is not shown while either launcher reports being paused, and no
                // decode work is started then.
                boolean doShow = true;
                if (activity.getClass().equals(EBookNormalLauncher.class)) {
                    if (((EBookNormalLauncher) activity).isPaused()) {
                        doShow = false;
                    }
                } else if (activity.getClass().equals(EbookLauncher.class)) {
                    if (((EbookLauncher) activity).isPaused()) {
                        doShow = false;
                    }
                }

                if (doShow) {
                    progress.show(fragmentManager, "progress_dialog");
                    // The playing id, the cancel flag and any previous decoder are reset before
                    // verification starts, so an older task cannot run alongside the new one.
                    mPlayContentId = mContentId;
                    mCancelDecode = false;
                    if (mDecoder != null) {
                        mDecoder.cancel();
                        mDecoder = null;
                    }
                    model.startImeiVerification(2);
                }
            }
        }
    }

    /**
     * updateBookShelfDetailListView ListView更新
     *
     * @param contentId
     */
    final void updateBookShelfDetailListView(final String contentId) {
        if (contentId == null || contentId.length() == 0) {
            return;
        }

        // Maps adapter indexes to visible child views. Where the view was built with the header
        // outside the ListView, the increment here and the decrement below cancel out. On a
        // ListView that has a header view, position 0 is the header. For example, with first
        // visible position 3, item 4 is child 4-2=2. With position 0 visible, child 0 is the
        // header and item 0 is child 1. A grid uses positions as they are.
        AdapterView<ListAdapter> detailView = (AdapterView<ListAdapter>) mAdapterView;
        if (detailView != null) {
            int first = detailView.getFirstVisiblePosition();
            if (mAdapterView instanceof ListView && ((ListView) mAdapterView).getHeaderViewsCount() == 0) {
                first++;
            }

            int childCount = detailView.getChildCount();
            int start = 0;

            if (mAdapterView instanceof ListView) {
                if (first > 0) {
                    first = first - 1;
                } else {
                    childCount = childCount - 1;
                    start = 1;
                }
            }

            // The stored adapter is cast to ContentListAdapter, which is what getCachedAdapter
            // supplies.
            ContentListAdapter adapter = (ContentListAdapter) getListAdapter();
            if (adapter != null) {
                ContentItem content;
                for (int i = 0; i < adapter.getCount(); i++) {
                    content = adapter.getItem(i);

                    // An adapter index outside the visible window has no child view, so only
                    // matches inside it are refreshed; every match in the window is refreshed, not
                    // just the first.
                    if (content.contentId.equals(contentId)
                            && i >= first && i < first + childCount) {
                        View child = detailView.getChildAt(i - first
                                + start);
                        adapter.refreshItemView(content, child);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when no adapter or title is loaded. Otherwise it subtracts one whenever a current
     * item exists; for example, 5 adapter rows with a current item give 4.
     */
    public int getItemCount() {
        int count = -1;
        ListAdapter adapter = getListAdapter();
        if (getListAdapter() != null && mTitleInfo != null) {
            int offset = mTitleInfo.getCurrentItem() != null ? 1 : 0;
            count = adapter.getCount() - offset;
        }
        return count;
    }

    public void dismissDialog(String tag) {
        // While the fragment is not resumed, the tag is queued for onResume instead of committing
        // a transaction.
        if (!isResumed()) {
            clearDialog(tag);
        } else {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }

            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // The playing status is cleared whenever a fragment with the tag exists, even if it is
            // not a DialogFragment and so is not removed.
            if (fragment != null) {
                if (fragment instanceof DialogFragment) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
                clearPlayingStatus();
            }
        }
    }

    /**
     * With a DownloadingDialog present, it cancels the foreground download when that dialog shows
     * it, or clears the dialog content's progress when no foreground download exists. Without the
     * dialog, it cancels the secondary download through DownloadService, posts a failure notice
     * and forgets the secondary content.
     */
    public void cancelDownload() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        DownloadingDialog df = (DownloadingDialog) fragmentManager
                .findFragmentByTag("downloading_fragment");
        EbookModel model;
        ContentItem currentContent;
        ContentItem dialogContent;
        if (df != null) {
            dialogContent = df.getContentInfo();
            currentContent = EbookModel.getForegroundDownloadItem();
            if (dialogContent != null && dialogContent.equals(currentContent)) {
                EbookModel.cancelForegroundDownload(false);
            } else if (dialogContent != null && currentContent == null) {
                dialogContent.clearProgress();
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        } else {
            model = ((EbookApplication) getActivity().getApplication()).getCache();
            currentContent = model.getSecondaryContent();
            if (currentContent != null) {
                Context context = getActivity();
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("id_content_cancel", currentContent.contentId);
                context.startService(intent);
                currentContent.clearProgress();
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();

                ProgressNotificationBuilder builder = EbookUtil.createProgressNotification(context,
                        currentContent, true);
                String text;
                if (EbookUtil.isAirplaneModeOn(context)) {
                    text = getResources().getString(R.string.notification_airplane_mode);
                } else {
                    text = getResources().getString(R.string.notification_download_fail);
                }
                builder.setProgress(0, 0, false);
                builder.setContentText(text);
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the negated content id cast to int; for example, id 37
                // uses notification -37.
                manager.notify((int) (-1 * currentContent.id), builder.build());
            }

            // Clear content
            model.setSecondaryContent((ContentItem) null);
        }
    }

    public void continueRead() {
        continueRead(false);
    }

    /**
     * A cancel that arrived before any decoder existed is honoured here by dismissing the progress
     * dialog. Otherwise a new PlayContentTask is registered as the cache's download callback,
     * which onViewCreated reads back after recreation, and run on the decoder thread.
     */
    public void continueRead(boolean forceStop) {
        // Do play
        if (mCancelDecode) {
            mCancelDecode = false;
            dismissDialog("progress_dialog");
            return;
        }
        Activity activity = getActivity();
        EbookModel model = ((EbookApplication) activity.getApplication()).getCache();
        mDecoder = new PlayContentTask(this, model,
                activity);
        model.setDownloadCallback(mDecoder);
        EbookModel.runOnDecoderThread(mDecoder);
    }

    /**
     * Both dialogs are dismissed first, or queued when not resumed. An error is shown only when
     * play did not continue. For example, 403 in airplane mode gives error 4; an unlisted
     * non-negative code such as 999 gives 7; a negative code shows nothing.
     */
    public void processDownloadResult(int result, boolean playContinued) {
        dismissDialog("downloading_fragment");
        dismissDialog("progress_dialog");
        if (!playContinued) {
            switch (result) {
                case 103:
                    showErrorDialog(18);
                    break;
                case 400:
                case 403:
                    if (EbookUtil.isAirplaneModeOn(getActivity())) {
                        showErrorDialog(4);
                    } else {
                        showErrorDialog(7);
                    }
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
                    if (result >= 0) {
                        showErrorDialog(7);
                    }
                    break;
            }
        }
    }

    /**
     * Queues a tag for onResume at most once; null tags are ignored.
     */
    private void clearDialog(String dialogTag) {
        if (dialogTag != null && !mPendingRemoveDialog.contains(dialogTag)) {
            mPendingRemoveDialog.add(dialogTag);
        }
    }

    /**
     * The activity must be an EbookLauncher, otherwise the cast throws.
     */
    private void showErrorDialog(int errorCode) {
        ((EbookLauncher) getActivity()).showErrorDialogSimple(errorCode, false);
    }

    /**
     * Always stores the adapter. It is pushed to the view on the UI thread only once a view
     * exists, which is why onViewCreated applies the list after the view is built.
     */
    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (getView() != null && mAdapterView != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new RefreshAdapterTask(this));
            }
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Returns the stored adapter, the same as getListAdapter, not the view.
     */
    public ListAdapter getAdapterView() {
        return mAdapter;
    }

    /**
     * Drops the guard and the decoder reference without cancelling the task.
     */
    public void clearPlayingStatus() {
        mPlaying = -1;
        mDecoder = null;
    }

    public boolean isPlayingContent() {
        return mPlaying >= 0;
    }

    @Override
    public void onProgressCancel(DialogInterface dialog) {
        // A running decoder is cancelled directly. Otherwise the cancel is remembered for
        // continueRead, so a decode that starts later stops before running.
        if (mDecoder != null) {
            mDecoder.cancel();
        } else {
            mCancelDecode = true;
        }

        dismissDialog("progress_dialog");
        if (getActivity() != null) {
            EbookApplication app = (EbookApplication) getActivity().getApplication();
            // Verification is retried only while attached; the progress dialog is dismissed or
            // queued either way.
            app.getCache().retryImeiVerification();
        }
    }

    @Override
    public void onProgressDismiss(DialogInterface dialog) {
    }

    /**
     * Returns null when no adapter view exists. Otherwise it reuses the view's ContentListAdapter,
     * replacing its items, or builds a new one when the view has none yet.
     */
    private ContentListAdapter getCachedAdapter(List<ContentItem> items) {
        ContentListAdapter adapter = null;
        if (mAdapterView != null) {
            try {
                if (mAdapterView instanceof ListView) {
                    adapter = (ContentListAdapter) ((ListView) mAdapterView)
                            .getAdapter();
                } else if (mAdapterView instanceof GridView) {
                    adapter = (ContentListAdapter) ((GridView) mAdapterView)
                            .getAdapter();
                }
            } catch (Exception ex) {
                // A list view with a header view wraps its adapter
                adapter = (ContentListAdapter) ((HeaderViewListAdapter) ((ListView) mAdapterView).getAdapter())
                        .getWrappedAdapter();
            }

            if (adapter == null) {
                adapter = new ContentListAdapter(getActivity(), items);
            } else {
                adapter.replaceItems(getActivity(), items);
            }
        }
        return adapter;
    }

    /**
     * Whether the shelf is shown as a grid (the stored bookshelf mode; large screens default to
     * the grid).
     */
    private static boolean isGridLayoutEnabled() {
        // With no stored mode, a large screen defaults to GRID and gives true, while a small
        // screen defaults to LIST and gives false unless GRID was stored.
        int defMode = EbookApplication.isLargeScreen() ? BookShelfMainFragment.BookShelfMode.GRID.ordinal()
                : BookShelfMainFragment.BookShelfMode.LIST.ordinal();
        return PreferenceStore.getInt(ExtraKeys.BOOKSHELF_MODE, defMode) == BookShelfMainFragment.BookShelfMode.GRID.ordinal();
    }
}
