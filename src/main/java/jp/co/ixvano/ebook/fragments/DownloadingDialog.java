/*
 * Shows a full-screen dialog that follows one content item's foreground download and lets the user
 * cancel it, move it to the background, or go to the store. On first display the arguments pick
 * the item from the EbookModel cache. If the item has no progress yet, the dialog starts IMEI
 * verification, and imeiSuccess later either starts the foreground DownloadTask or, when the
 * download is already finished, reads the content through ContinueReadTask. A
 * DownloadStatusReceiver is registered in onViewCreated and unregistered in onDismiss to receive
 * local download broadcasts. The hiding, finished and verification flags survive recreation
 * through onSaveInstanceState.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadProgress;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.api.DownloadTask;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * フォアグランドダウンロード中のDownloadingDialog
 * ダウンロードの中断などの処理を行う
 */
public class DownloadingDialog extends DialogFragment implements ProgressDialog.ProgressListener {
    static final String TAG = DownloadingDialog.class.getSimpleName();
    /** ダイアログを非表示にしているかどうか **/
    boolean mIsHide = false;
    /** ダウンロードをキャンセルでtrue **/
    public boolean mCancelBtnClicked = false;
    /** フォアグラウンドダウンロードかどうか **/
    public static final String EXTRA_IS_FOREGROUND_DOWNLOAD = "is_foreground_download";

    /**
     * Bundle key for mIsHide. It is read back in onCreateView so that onResume can hide a
     * recreated dialog again.
     */
    private static final String KEY_DIALOG_HIDING = "key_dialog_hiding";
    /** ダウンロードが完了しているかどうかの判定 */
    private static final String KEY_DOWNLOAD_FINISH = "key_download_finish";
    /** IMEI verification status */
    private static final String KEY_IS_IN_VERIFICATION = "download_dialog.in_verification";
    
    /**
     * Registered for the download broadcasts in onViewCreated, then unregistered and cleared in
     * onDismiss.
     */
    private DownloadStatusReceiver mReceiver;
    /**
     * Holds the ContinueReadTask started by continueRead so that onProgressCancel can cancel it;
     * it stays null until then.
     */
    private CancellableTask mDownloader = null;
    
    /** 多重にIMEI認証開始されてしまうフラグ */
    private boolean mIsInVerification = false;
    /** ダウンロードが終わっている時はtrueが入る */
    boolean mIsDownloadFinish = false;

    /** ContentItem */
    ContentItem mContentInfo;
    /** is foreground download */
    boolean mIsInForegroundDownload = true;
    /** コンテンツ保存場所を尋ねるかどうかのフラグ **/
    private boolean mAskDownloadPosition;
    /** コンテンツ保存場所 **/
	int mDownloadPosition;
	/** is sample download */
	boolean mIsSample;
    /** resumable download 利用有無 **/
    private int mResumeContentsSize = 0;
    /** EbookApplication */
    EbookApplication mApp;

    public ContentItem getContentInfo() {
        return mContentInfo;
    }

	public boolean isForegroundDownload() {
		return mIsInForegroundDownload;
	}
	
    /**
     * ダウンロードの進捗状況の表示
     * @param view 進捗表示を含むビュー
     */
    public void updateProgress(final View view) {
	    // Does nothing until mContentInfo is set, and leaves the views untouched while the item
	    // has no progress object.
	    if (mContentInfo != null) {
	        DownloadProgress progress = mContentInfo.getProgress();
	        TextView amout1 = (TextView) view.findViewById(R.id.text_info_downloaded_amount_current);
	        TextView amout2 = (TextView) view.findViewById(R.id.text_info_downloaded_amount_total);
	        TextView amout3 = (TextView) view.findViewById(R.id.text_info_downloaded_amount_percent);
	        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_download);
	        if (progress != null) {

	            progress.applyTo(progressbar);
	            // A disabled progress hides only the percentage; the bar has already been updated
	            // by applyTo above.
	            if (progress.disabled) {
	                amout3.setVisibility(View.INVISIBLE);
	            } else {
	                // Sizes are shown in megabytes: a progress of 5242880 of a max of 10485760
	                // bytes gives 5.0 and 10.0, and a percentage of 50.
	                final float MB_UNIT = 1024f * 1024f;
	                String progress1 = String.format(getString(R.string.dialog_download_info_text_amount_current), (progress.progress / MB_UNIT));
	                String progress2 = String.format(getString(R.string.dialog_download_info_text_amount_total), (progress.max / MB_UNIT));
	                String progress3 = String.format(getString(R.string.dialog_download_info_text_amount_percent), (int) (progress.progress * 100f / progress.max));
	                
	                // With a max of 0, the percentage division above yields NaN or infinity, so
	                // the current size and the percentage are shown as zeros instead; the total
	                // still uses progress2.
	                if (Long.valueOf(progress.max).longValue() == 0) {
	                    amout1.setText(String.format(getString(R.string.dialog_download_info_text_amount_current), 0f));
	                    amout3.setText(String.format(getString(R.string.dialog_download_info_text_amount_percent), 0));
	                } else {
	                    amout1.setText(progress1);    //ダウンロード済みサイズ
	                    amout3.setText(progress3);    //ダウンロード進捗状況パーセント表示
	                }
	                amout2.setText(progress2);
	                amout3.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	}

	public int getDownloadPosition() {
		return mDownloadPosition;
	}

    /**
     * サンプルダウンロードか否かを返す
     *
     * @return サンプルダウンロードの場合 true / 本ダウンロードの場合 false
     */
	public boolean isSampleDownloading(){
	   return mIsSample;
	}
	  
	/**
	 * Caches the application, which onViewCreated, startForegroundDownload, onCancel and onDismiss
	 * use for the model and for LocalBroadcastManager.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mApp = (EbookApplication) getActivity().getApplication();
	}
	
    /**
     * Picks the layout from the stored launcher theme and fills in progress if the item is already
     * known. Restoring mIsInVerification here, before onViewCreated runs, keeps a recreated dialog
     * from starting IMEI verification a second time.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layout = null;

        EbookUtil.setupFullscreenDialog(getDialog());
        getDialog().setCanceledOnTouchOutside(false);// ダイアログ外をタッチしても閉じないようにする

        // Only the exact value Translucent selects the translucent layout; a missing preference
        // falls back to the normal one.
        String theme = PreferenceStore.getString("EbookLauncherTheme", null);
        if ("Translucent".equals(theme)) {
            layout = inflater.inflate(R.layout.dialog_downloading_for_translucent, null);
        } else {
            layout = inflater.inflate(R.layout.dialog_downloading, null);
        }

        if (mContentInfo != null) {
            updateProgress(layout);
        }
        if (savedInstanceState != null ) {
        	mIsHide = savedInstanceState.getBoolean(KEY_DIALOG_HIDING, false);
        	mIsDownloadFinish = savedInstanceState.getBoolean(KEY_DOWNLOAD_FINISH, false);
        	mIsInVerification = savedInstanceState.getBoolean(KEY_IS_IN_VERIFICATION, false);
        }       
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wires the three buttons, then resolves mContentInfo and the download settings from the
        // saved state on recreation, or from the arguments on first display.
        View btnCancel = getView().findViewById(R.id.btn_download_cancel);
        View btnContainer = getView().findViewById(R.id.dialog_btn_container);
        View goMarketBtn = btnContainer.findViewById(R.id.btn_dialog_goto_market);
        View goBackGroundBtn = btnContainer.findViewById(R.id.btn_dialog_background);
        final EbookApplication app = (EbookApplication) getActivity().getApplicationContext();
        final EbookModel model = app.getCache();
        
        //キャンセルボタンタップ時の処理
        btnCancel.setOnClickListener(new DownloadingCancelListener(this, model));
        //ストアへ移動ボタンタップ時の処理
        goMarketBtn.setOnClickListener(new DownloadingForegroundListener(this));
        //バックグランドでダウンロードを続けるボタンタップ時の処理
        goBackGroundBtn.setOnClickListener(new DownloadingBackgroundListener(this));

        if (savedInstanceState != null) {
            final long bookId = savedInstanceState.getLong("title_id");
            final String itemId = savedInstanceState.getString("item_id");
            mIsSample = savedInstanceState.getBoolean(ExtraKeys.SAMPLE_FLG);

            // For a sample, the item is the model's current content rather than a lookup by id; if
            // that item is already on the bookshelf, the button row is hidden.
            if(mIsSample) {
                mContentInfo = model.getCurrentContent();
                // コンテンツが既に本棚にある場合は、ボタン群は表示しない
                if (model.findBookshelfItem(bookId, itemId) != null) {
                    btnContainer.setVisibility(View.GONE);
                    mContentInfo = app.getCache().getCurrentContent();
                    mIsSample = true;
                }
            } else {
                // A full download is looked up by title id and item id; a zero id or a missing
                // item id leaves mContentInfo as it was.
                if (bookId > 0 && itemId != null) {
                    mContentInfo = app.getCache().findContentById(bookId, itemId);
                }
            }
            if (mContentInfo != null) {
                updateProgress(getView());
            }
            mDownloadPosition = savedInstanceState.getInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION);
            mAskDownloadPosition = savedInstanceState.getBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED);
            mIsInForegroundDownload = savedInstanceState.getBoolean(EXTRA_IS_FOREGROUND_DOWNLOAD);
        } else {
            final Bundle args = getArguments();
            if (args != null) {
                mDownloadPosition = args.getInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION);
                mAskDownloadPosition = args.getBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED);
                mIsSample = args.getBoolean(ExtraKeys.SAMPLE_FLG);
                //途中再開を使っているかどうかの判定
                mResumeContentsSize = args.getInt(ExtraKeys.CONTENTS_CURRENT_LENGTH);
                // Defaults to true when the argument is absent.
                mIsInForegroundDownload = args.getBoolean(EXTRA_IS_FOREGROUND_DOWNLOAD, true);
                
                final long bookId = args.getLong("title_id");
                final String itemId = args.getString("item_id");
                if(mIsSample) {
                    mContentInfo = app.getCache().getCurrentContent();
                } else {
                    mContentInfo = model.findContentById(bookId, itemId);
                }
            } else {
                DebugLog.verbose("DEBUG", " DownloadDialog error!");
            }
			// An item that already has progress is a running download, so the dialog only blocks
			// outside touches. Otherwise, unless the caller asked for identification first or
			// verification is already running, the dialog starts IMEI verification and sets the
			// item as the model's secondary content; the download itself starts in imeiSuccess.
			if (mContentInfo != null) {
			    if (mContentInfo.getProgress() != null) {
		            getDialog().setCanceledOnTouchOutside(false);
			    } else if (!args.getBoolean(ExtraKeys.NEED_IDENTIFICATION)
			            && !mIsInVerification) {
		            mContentInfo.ensureProgress();
		            // The flag is set before verification starts so that continueDownload and a
		            // recreated dialog do not start a second verification.
		            mIsInVerification = true;
		            DebugLog.verbose(TAG, "DownloadDialog onViewCreated IMEI_REGISTER_FROM_DOWNLOADING_DIALOG");
                    model.startImeiVerification(5);
		            model.setSecondaryContent(mContentInfo);
			    }
			}
        }
        // The receiver listens for these five local actions; onCancel also sends the START action
        // for a download that is not in the foreground.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_START");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_RETRY");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_PROGRESS");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED");
        filter.addAction("jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED");
        final LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(mApp);
        mReceiver = new DownloadStatusReceiver(this);
        broadcast.registerReceiver(mReceiver, filter);

        // Samples and a position value of 3 can't be closed by back or by an outside touch, and
        // the button row is hidden for them.
        if ((mContentInfo != null && mContentInfo.sample) || mDownloadPosition == 3) {
            //サンプルダウンロードであるならダイアログ外をタッチしても閉じないようにする
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
            btnContainer.setVisibility(View.GONE);
        } else {
            btnContainer.setVisibility(View.VISIBLE);
        }
        if (mContentInfo != null) {
            updateProgress(getView());
        }
        updateWaitNotification();
    }

	/** 「配信待機中」の通知を実行 */
    public void updateWaitNotification() {
        // Posts the WAIT notification only when the item's progress is disabled, which
        // startBackgroundDownload sets when it moves a download out of the foreground.
        if (mContentInfo != null) {
            final DownloadProgress progress = mContentInfo.getProgress();
            if (progress != null && progress.disabled) {
                EbookUtil.updateDownloadNotification(getActivity(), mContentInfo, DownloadState.WAIT, 0);
            }
        }
    }
    
    /** フォアグラウンドダウンロードを開始する */
    private void startForegroundDownload() {
        // foreground downloadの判定
        if (mIsInForegroundDownload) {
            // Builds the task parameters from the item: both ids, the sample flag as 1 or 0, and
            // the resume length only when it is positive. The storage type comes from
            // mDownloadPosition, and the model receives the callbacks.
            final EbookModel model = mApp.getCache();
            final DownloadTask task = new DownloadTask(mApp);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("title_id", String.valueOf(mContentInfo.titleId));
            params.put("item_id", mContentInfo.contentId);
            params.put(ExtraKeys.SAMPLE_FLG, mContentInfo.sample ? "1" : "0");
            if (mResumeContentsSize > 0) {
                params.put(ExtraKeys.CONTENTS_CURRENT_LENGTH, String.valueOf(mResumeContentsSize));
            }
            task.setParams(params);
            task.setStorageType(mDownloadPosition);
            task.setCallback(mApp.getCache());
            EbookModel.execForegroundDownload(task);
            // Clears the secondary content that was set when verification started, now that the
            // download has been handed to the task.
            model.setSecondaryContent((ContentItem) null);
        }
    }

    /**
     * Runs on back or cancel. While the download is in the foreground, it moves to the background.
     * Otherwise the dialog posts the WAIT notification, creating its view first if needed,
     * broadcasts a download start for the item, and finishes a PreviewerActivity host.
     */
    @Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
        // background download
		if (mIsInForegroundDownload) {
		    startBackgroundDownload();
        } else {
			if (mContentInfo != null) {
				DownloadProgress progress = mContentInfo.getProgress();
				if (progress != null) {
					if (progress.progressView == null) {
						progress.progressView = EbookUtil.createProgressNotification(mApp, mContentInfo, false);
					}
					EbookUtil.updateDownloadNotification(mApp, mContentInfo, DownloadState.WAIT, 0);
				}
                Intent intent = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_START");
                intent.putExtra("title_id", mContentInfo.titleId);
                intent.putExtra("item_id", mContentInfo.contentId);
				LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
			}

			// PreviewerActivityが表示されている場合は終了する
			final Activity activity = getActivity();
			if (activity instanceof PreviewerActivity) {
				PreferenceStore.putBoolean("back_to_app", false);
				PreferenceStore.putBoolean("app_to_bookshelf_main", true);
				((PreviewerActivity)activity).finish();
			}
        } 
	}
	
    /**
     * Unregisters the receiver registered in onViewCreated and drops the reference.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        final LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(mApp);

        broadcast.unregisterReceiver(mReceiver);
        mReceiver = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clears the dismiss message so that destroying the view during
        // a configuration change does not dismiss the dialog.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        // Applies again a hide that was requested while no dialog existed or that was restored
        // from the saved state.
        if (mIsHide && (getDialog() != null)) {
            getDialog().hide();
        }
        super.onResume();
        
        // A NEED_IDENTIFICATION argument hides the dialog once and is then removed; mIsHide keeps
        // the dialog hidden on later resumes until show is called.
        final Bundle args = getArguments();
        if (args != null) {
            boolean needId = args.getBoolean(ExtraKeys.NEED_IDENTIFICATION);
            if (needId) {
                hide();
                args.remove(ExtraKeys.NEED_IDENTIFICATION);
            }
        }
		FragmentActivity activity = getActivity();
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			// While a retry dialog is present, this dialog stays hidden behind it.
			DownloadRetryDialog retryDialog = (DownloadRetryDialog) fm.findFragmentByTag("download_retry_fragment");
			if (retryDialog != null) {
				hide();
			}
		}
    }
    /**
     * コンテンツのダウンロードを続ける
     */
    public void continueDownload() {
        // Starts IMEI verification for the item unless one is already running; mContentInfo must
        // be set.
        final FragmentActivity activity = getActivity();
        final EbookApplication app = (EbookApplication)activity.getApplication();
        final EbookModel model = app.getCache();

        if (!mIsInVerification) {
            mContentInfo.ensureProgress();
            mIsInVerification = true;
            DebugLog.verbose(TAG, "DownloadDialog continueDownload IMEI_REGISTER_FROM_DOWNLOADING_DIALOG");
            model.startImeiVerification(5);
            model.setSecondaryContent(mContentInfo);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onCreateView and onViewCreated read back. The item is saved only as its title
        // id and item id, and it is looked up again from the model.
        super.onSaveInstanceState(outState);

        if(mContentInfo  != null) {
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

    /** バックグラウンドでダウンロードを続ける */
    public void startBackgroundDownload() {
        // With no item, or for a sample or a position value of 3, the foreground download is only
        // cancelled with false; a sample's progress is also cleared.
        if (mContentInfo == null) {
            EbookModel.cancelForegroundDownload(false);
        } else if (mContentInfo.sample || mDownloadPosition == 3) {
            EbookModel.cancelForegroundDownload(false);
            DebugLog.verbose(TAG, "startBackgroundDownload");
            mContentInfo.clearProgress();
        } else {
            final DownloadProgress progress = mContentInfo.getProgress();
            // Only a running foreground download moves: it is cancelled with true, and its
            // progress is marked disabled so that the WAIT notification applies. A
            // BackgroundDownloadRunnable is then posted to the database thread.
            if (progress != null && mIsInForegroundDownload) {
                EbookModel.cancelForegroundDownload(true);
                progress.disabled = true;
                mIsInForegroundDownload = false;
                final FragmentActivity activity = getActivity();
                EbookModel.postToDatabaseThread(new BackgroundDownloadRunnable(this, activity));
                
                final FragmentActivity activity2 = getActivity();
                final FragmentManager fm = activity2.getSupportFragmentManager();
                final FragmentTransaction transaction = fm.beginTransaction();
                // Removes the dialog found under the downloading_fragment tag, using
                // commitAllowingStateLoss so the removal still goes through after the state was
                // saved.
                final DownloadingDialog downloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
                transaction.remove(downloadingDialog);
                transaction.commitAllowingStateLoss();
                // PreviewerActivityが表示されている場合は終了する
                if (activity2 instanceof PreviewerActivity) {
                    PreferenceStore.putBoolean("back_to_app", false);
                    PreferenceStore.putBoolean("app_to_bookshelf_main", true);
                    ((PreviewerActivity)activity2).finish();
                }
            }
        }
    }
    
    /** 
     * 非表示処理 
     */
    public void hide() {
        // Records the request even when no dialog exists yet, so that onResume can apply it later.
        mIsHide = true;
        if (getDialog() != null) {
            getDialog().hide();
        }
    }
    /**
     * 表示処理
     */
    public void show() {
        mIsHide = false;
        if (getDialog() != null) {
            getDialog().show();
        }
    }
    
    /**
     * IMEI認証成功後の処理
     */
    public void imeiSuccess() {
        // Acts only while the dialog is showing, so a hidden dialog ignores the call. A finished
        // download opens the content; otherwise the foreground download starts.
        if (getDialog() != null && getDialog().isShowing()) {
            if (mIsDownloadFinish) {
                // 途中再開ダウンロードの時の処理(ダウンロードは完了しているのでコンテンツの起動をする)
                continueRead();
            } else {
                // 初めからダウンロードを完全完了するまでの処理
                startForegroundDownload();
            }
        }
    }
    
    /**
     * ダウンロードのキャンセル処理
     */
    public void cancelDownload() {
        // Clicks the cancel button so this path runs the same DownloadingCancelListener; the view
        // must exist.
        View btnCancel = getView().findViewById(R.id.btn_download_cancel);
        if (btnCancel != null) {
            btnCancel.performClick();
        }
    }
    
	/**
	 * Hides the dialog and runs ContinueReadTask on the decoder thread, keeping it in mDownloader
	 * for onProgressCancel.
	 */
	private void continueRead() {
		FragmentActivity activity = getActivity();
		hide();
		mDownloader = new ContinueReadTask(this, activity);
		EbookModel.runOnDecoderThread(mDownloader);
	}

	/**
	 * アカウント連携IMEI認証(進捗ダイアログからの)処理<br>
	 * 認証処理中にダイアログを操作されたのでダイアログを閉じる
	 */
	@Override
	public void onProgressCancel(DialogInterface dialog) {
		// Dismisses only while resumed, because dismiss commits a fragment transaction, which is
		// not allowed after the state is saved.
		if (isResumed()) {
			dismiss();
		}
		if (getActivity() != null) {
			final EbookApplication app = (EbookApplication) getActivity().getApplication();
			final EbookModel model = app.getCache();
			// If a read task was started, it is cancelled, and the detail fragment nested in the
			// main bookshelf fragment clears its playing status. In every case where an activity
			// is attached and neither manager lookup returns early, verification is then retried.
			if (mDownloader != null) {
				mDownloader.cancel();
				FragmentActivity activity = getActivity();
				if (activity != null) {
					FragmentManager fm = activity.getSupportFragmentManager();
					if (fm == null) {
						return;
					}
					BookShelfMainFragment fr = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
					if (fr != null) {
						FragmentManager cfm = fr.getChildFragmentManager();
						if (cfm == null) {
							return;
						}
						ContentsDetailFragment detailsFragment = (ContentsDetailFragment) cfm.findFragmentByTag("detail_contents_fragment");
						if (detailsFragment != null) {
							detailsFragment.clearPlayingStatus();
						}
					}
				}
			}
			model.retryImeiVerification();
		}
	}
	
	/**
	 * アカウント連携IMEI認証進捗ダイアログを閉じる
	 */
	@Override
	public void onProgressDismiss(DialogInterface dialog) {
	}
}
