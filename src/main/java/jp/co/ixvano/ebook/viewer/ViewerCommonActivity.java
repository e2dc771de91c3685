/*
 * Base activity for the book viewer: it restores which title and content is open, works out the
 * next volume and requests its title and thumbnail, answers server and device-registration
 * callbacks with error dialogs, and keeps a back-navigation stack of page indexes. onCreate reads
 * either the launch intent extras or the saved state through readExtras, and onSaveInstanceState
 * writes the same keys back. On a fresh start it then computes mNextContentId and queues the
 * lookups. The page history lives in mIndexStack plus mLastStackIndex, where -1 means no current
 * page. Subclasses supply popPage and getFragmentTagFromBackStack.
 */
package jp.co.ixvano.ebook.viewer;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ServerTaskListener;
import jp.co.ixvano.ebook.DownloadState;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.api.ThumbnailDownload;
import jp.co.ixvano.ebook.api.BookshelfFirstItemRequest;
import jp.co.ixvano.ebook.api.PurchaseStatusTask;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.util.ObjectPassthrough;
import jp.co.ixvano.ebook.util.SerializableStack;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ViewerCommonActivity extends FragmentActivity implements ServerTaskListener {

	/* -------------------------------------------------------
	 *
	 * const members
	 *
	 * ------------------------------------------------------- */
	protected static final String KEY_BUNDLE = "Viewer.bundle";
	/**
	 * KEY_NEXT_*, KEY_INDEX_STACK and the two last-index keys are written in onSaveInstanceState
	 * and read back in readExtras, so any renamed key must change in both places.
	 */
	protected static final String KEY_PATH = "Viewer.path";
	protected static final String KEY_CONTENT_NAME = "Viewer.content_name";
	protected static final String KEY_CURRENT_SETTING = "Viewer.setting.current";
	protected static final String KEY_SAMPLE_FLAG = "Viewer.sample";

	protected static final String KEY_FILENAME = "Viewer.file_name";
	protected static final String KEY_FORMAT = "Viewer.format";
	protected static final String KEY_BOOK_TYPE = "Viewer.book_type";
	protected static final String KEY_STATE_EBOOK_MODE = "Viewer.state";
	protected static final String KEY_DOWNLOAD_POSITION = "Viewer.down_pos";
	protected static final String KEY_NEXT_CONTENT_ID = "Viewer.next.content.id";
	protected static final String KEY_NEXT_TITLE = "Viewer.next.title";
	protected static final String KEY_NEXT_CONTENT_EXIST = "Viewer.next.content.exist";
	protected static final String KEY_INDEX_STACK = "Viewer.index.stack";
	protected static final String KEY_LAST_INDEX_STACK = "Viewer.last.index.stack";
	protected static final String KEY_LAST_LAST_INDEX_STACK = "Viewer.last.last.index.stack";

	/* -------------------------------------------------------
	 *
	 * members
	 *
	 * ------------------------------------------------------- */
	public long mTitleId;
	public String mContentId = null;
	public String mContentName = null;
	public boolean mIsSample = false;
	public Long mBookType;
	public String mFileName = null;
	public int mFormat;
	public FragmentManager mFragmentManager;
	protected String mOutDir = null;
	/**
	 * readExtras always overwrites this with the CONTENT_DOWNLOADED_POSITION extra, which becomes
	 * 0 when that extra is absent, so the initial 2 is only seen before readExtras runs.
	 */
	public int mDownloadedPosition = 2;
	protected boolean mDownloadAgain;
	/**
	 * Set by readExtras when mContentId is null or empty; loadNextTitleThumbnail then names the
	 * next item after the whole title rather than an item.
	 */
	protected boolean mIsSampleWihoutContentId = false;
	protected String mNextContentId = null;
	protected String mNextContentTitle;
	protected int mGotoPage;
	/**
	 * Set once the state has been saved. finish reads it to decide between DROP and PENDING for
	 * the pending view state.
	 */
	protected boolean mIsOnSaveInstanceStateCalled;
	/**
	 * Starts true so that loadNextContentTitle may queue a NextContentLoader; once false, no
	 * further next-content lookups are queued.
	 */
	protected boolean mNextContentExist = true;
	protected boolean mNextContentCheckFinished = false;
	/**
	 * Stays null until onSuccessCheckPurchaseState stores a status for the first item of a sample.
	 */
	protected String mfirstItemPurchaseStatus = null;
	public String mPath = null;

	/**
	 * 表示設定(未設定の場合は-1
	 */
	public int mCurrentSetting = -1;
	/**
	 * 書字方向(未設定の場合は0
	 */
	public int mWritingDirection = 0;

	/**
	 * Created in onCreate and unregistered and nulled in onDestroy; the null check there skips
	 * unregistering when registration threw.
	 */
	BroadcastReceiver mReceiver;

	private static final String TAG = "ViewerCommonActivity";

	/**
	 * 戻る対象のスタック
	 */
	protected SerializableStack mIndexStack = new SerializableStack();

	/**
	 * 戻す前の確認用
	 */
	protected long mLastStackIndex = -1;

	/** 1つ戻すページ */
	protected long mLastLastStackIndex = -1;

	/* -------------------------------------------------------
	 *
	 * Life cycles methods
	 *
	 * ------------------------------------------------------- */
	@Override
	protected void onCreate(Bundle savedState) {
		// The log line runs before super.onCreate so the concrete subclass name is recorded even
		// if creation fails later.
		Logger.logMessage(String.format("ViewerCommonActivity %s", getClass().getName()));
		super.onCreate(savedState);
		EbookApplication app = (EbookApplication) getApplication();
		app.getCache().ensureInitialized(false);
		mFragmentManager = getSupportFragmentManager();
		if(savedState == null){
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				readExtras(extras);
				updateNextContentId();
				// The next-volume lookups run only on a fresh start with a non-empty content id. A
				// restored activity already has mNextContentId, mNextContentTitle and
				// mNextContentExist from its saved state.
				if (mContentId != null && !"".equals(mContentId)) {
					loadNextTitleThumbnail();
				}
			}
		} else {
			// The saved Bundle uses the same keys as the launch extras, so readExtras serves both
			// cases. mPath is still read from the intent data, not from the Bundle.
			readExtras(savedState);
		}
		/* ************************************************************
		 *  ブロードキャスト受信レシーバ処理
		 *  
		 * ************************************************************ */
		//受信対象を追加する
		try{
			// Both actions go to CloseReceiver through LocalBroadcastManager, so only broadcasts
			// sent inside this app through that manager reach it.
			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.ixvano.ebook.APP_FINISH");
			filter.addAction("jp.co.ixvano.ebook.VIEWER_FINISH");

			//レシーバを登録
			mReceiver = new CloseReceiver(this);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
		}catch(Exception e){
			Logger.logException(e);
			DebugLog.debug(TAG,"[DEBUG5] mReceiver　Exception:"+e.toString());
		}
	}

	/**
	 * The receiver is unregistered before super.onDestroy and then nulled, so a second call does
	 * not unregister it twice.
	 */
	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Extraを読み込み
	 * @param extras
	 */
	protected void readExtras(Bundle extras) {
		// Bundle getters return 0, null or false for absent keys unless a default is given. For
		// example, mBookType becomes 0 rather than null when BOOK_TYPE is missing, and mFormat
		// falls back to 99.
		mTitleId = extras.getLong("title_id");
		mContentId = extras.getString(ExtraKeys.CONTENTS_ID);
		mFileName = extras.getString(ExtraKeys.BOOK_FILE_NAME);
		
		mContentName = extras.getString(ExtraKeys.ITEM_NM);
		mFormat = extras.getInt(ExtraKeys.CONTENT_FORMAT, 99);
		mBookType = extras.getLong(ExtraKeys.BOOK_TYPE);
		mDownloadedPosition = extras.getInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION);

		mIsSample = extras.getBoolean(ExtraKeys.SAMPLE_FLG, false);

		Uri uri = getIntent().getData();
		if (uri != null) {
			mPath = uri.toString();
		}

		// Worked out after mContentId is read: "" and null both count as a sample without a
		// content id.
		mIsSampleWihoutContentId = (mContentId == null || "".equals(mContentId));

		mNextContentId = extras.getString(KEY_NEXT_CONTENT_ID);
		mNextContentTitle = extras.getString(KEY_NEXT_TITLE);
		mNextContentExist = extras.getBoolean(KEY_NEXT_CONTENT_EXIST, true);

		// indexStack
		try {
			// Saved states hold a SerializableStack. A stack stored as ArrayList<Long> fails this
			// cast and is rebuilt in the catch block below, pushing the elements in list order so
			// the last element ends up on top; for example, [3, 7] gives 7 on top.
			Object indexStack = ObjectPassthrough.passThrough(extras.getSerializable(KEY_INDEX_STACK));
			mIndexStack = indexStack == null ? new SerializableStack() : (SerializableStack) indexStack;
		} catch (ClassCastException exp) {
			// 旧形式(ArrayList)で保存されていた場合
			ArrayList<Long> rollbackStack = (ArrayList<Long>) ObjectPassthrough.passThrough(extras.getSerializable(KEY_INDEX_STACK));
			mIndexStack = new SerializableStack();

            if( rollbackStack != null ) {
                for (Long l : rollbackStack) {
                    mIndexStack.push(l);
                }
            }
		}
		// -1 is the default for both indexes, meaning no current page and no undo target.
		mLastStackIndex = extras.getLong(KEY_LAST_INDEX_STACK, -1);
		mLastLastStackIndex = extras.getLong(KEY_LAST_LAST_INDEX_STACK, -1);
	}

	/**
	 * 次の巻を次の巻のIDを算出
	 */
	protected void updateNextContentId() {
		// A purchased item's next id comes straight from EbookUtil.incrementItemId. A sample
		// either reuses its own id or asks the server for the title's first item.
		if (mIsSample) {
			updateSampleNextContentId();
		} else {
			mNextContentId = EbookUtil.incrementItemId(mContentId);
		}
	}

	/**
	 * サンプル時の次のコンテントIDのセットを行う
	 */
	private void updateSampleNextContentId() {
		// getApplicationContext is cast to EbookApplication here, so the application context must
		// be that class.
		EbookApplication app = (EbookApplication) getApplicationContext();

		// With no content id, BookshelfFirstItemRequest runs on the decoder thread with the
		// formatted title id. onSuccessGetFirstItemId then takes a first item id, sets it as the
		// next id and continues the lookup.
		if (mContentId == null || "".equals(mContentId)) {
			Map<String, Object> params = new HashMap<String, Object>();

			// formatTitleId is used here, while loadNextContentThumbnail pads the id itself to ten
			// digits.
			params.put("title_id", EbookUtil.formatTitleId(mTitleId));
			final BookshelfFirstItemRequest request = new BookshelfFirstItemRequest(this);
			request.setParams(params);
			request.setCallback(app.getCache());
			EbookModel.runOnDecoderThread(request);
		} else {
			// コンテントを渡された呼び出し、次がある前提
			mNextContentId = mContentId;
		}
	}

	/**
	 * 次のタイトルサムネイルをロードする
	 * 
	 * mTitleIdはセットされている前提
	 */
	protected void loadNextTitleThumbnail() {
		// The title is looked up in the application cache. If it is missing, the title name and
		// existence flag are filled in later by NextContentLoader instead of here.
		EbookApplication app = (EbookApplication) getApplicationContext();
		TitleInfo titleInfo = app.getCache().findTitleById(mTitleId);

		// selectNextId is the id passed to NextContentLoader when the cache has no matching active
		// item. With titleInfo present but mContentId null, neither branch runs and only the
		// thumbnail request below is made.
		String selectNextId = null;
		ContentItem item = null;
		// A sample points at its own content id as the next one; a purchased item points at the id
		// computed by EbookUtil.incrementItemId. mNextContentId changes only when that item is found.
		if (titleInfo != null && mContentId != null) {
			if (mIsSample) {
				selectNextId = mContentId;
				item = titleInfo.findActiveItem(mContentId);
			} else {
				selectNextId = EbookUtil.incrementItemId(mContentId);
				item = titleInfo.findActiveItem(selectNextId);
				if (item != null) {
					mNextContentId = item.contentId;
				}
			}

			// For a sample opened without a content id, the next title is the title's own name
			// even when no item was found.
			if (mIsSampleWihoutContentId) {
				mNextContentTitle = titleInfo.titleName;
			} else if (item != null) {
				mNextContentTitle = item.contentName;
			}

			// A non-sample trace: for content id A, incrementItemId gives B. If B is an active
			// item, mNextContentId becomes its id and its name becomes the next title; otherwise
			// NextContentLoader is queued with B.
			if (item != null) {
				/* 本タイトルに属する、次がある場合 */
				mNextContentExist = true;
			} else {
				/* 次が見つからない場合 */
				loadNextContentTitle(mTitleId, selectNextId);
			}
		} else if (titleInfo == null) {
			/* 本棚に本タイトル自体がない場合 */

			String contentId = mContentId;
			// A sample that has its own content id passes null to NextContentLoader. A purchased
			// item, or a sample without an id, passes mContentId unchanged.
			if (mIsSample) {
				/* サンプルでコンテントIDがある場合は指定しない */
				if (mContentId != null && !"".equals(mContentId)) {
					contentId = null;
				}
			}

			// This call does nothing once mNextContentExist is false.
			loadNextContentTitle(mTitleId, contentId);
		}
		// 存在不問でサムネイルのタイトルはロードする
		loadNextContentThumbnail(mTitleId);
	}

	/**
	 * Writes the same keys readExtras reads. mBookType is only written when non-null, so a
	 * restored activity without it reads 0.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is set before anything is written, so a finish that follows this save leaves
		// the pending view state as PENDING.
		mIsOnSaveInstanceStateCalled = true;

		/* 読んでいる本情報 */
		outState.putLong("title_id", mTitleId);
		outState.putString(ExtraKeys.CONTENTS_ID, mContentId);
		outState.putBoolean(ExtraKeys.SAMPLE_FLG, mIsSample);
		outState.putString(ExtraKeys.BOOK_FILE_NAME, mFileName);
		if (mBookType != null) {
			outState.putLong(ExtraKeys.BOOK_TYPE, mBookType);
		}
		outState.putString(ExtraKeys.ITEM_NM, mContentName);
		outState.putInt(ExtraKeys.CONTENT_FORMAT, mFormat);
		outState.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, mDownloadedPosition);

		/* 別の表示状態を復元するための情報 */
		outState.putInt(KEY_CURRENT_SETTING, mCurrentSetting);

		/* 次のコンテントの状態を保存 */
		outState.putString(KEY_NEXT_CONTENT_ID, mNextContentId);
		outState.putString(KEY_NEXT_TITLE, mNextContentTitle);
		outState.putBoolean(KEY_NEXT_CONTENT_EXIST, mNextContentExist);

		/* 戻る状態を保存 */
		outState.putSerializable(KEY_INDEX_STACK, mIndexStack);
		outState.putLong(KEY_LAST_INDEX_STACK, mLastStackIndex);
		outState.putLong(KEY_LAST_LAST_INDEX_STACK, mLastLastStackIndex);
	}

	/**
	 * 次のコンテントを解析、読み込み要求を行う
	 */
	protected final void loadNextContentTitle(long titleId, String currentContentId) {
		// Each call queues a new NextContentLoader on the decoder thread; nothing here stops two
		// loaders from running for the same title.
		if (mNextContentExist) {
			EbookApplication app = (EbookApplication) getApplicationContext();
			NextContentLoader loader = new NextContentLoader(this, titleId, currentContentId, app);
			EbookModel.runOnDecoderThread(loader);
		}
	}

	/**
	 * 次のコンテントのサムネイル読み込み要求を行う
	 */
	protected final void loadNextContentThumbnail(long titleId) {
		// Without a next id there is nothing to request. For a sample without a content id, this
		// stays empty until a first item id arrives.
		if (mNextContentId != null && !"".equals(mNextContentId)) {
			EbookApplication app = (EbookApplication) getApplicationContext();
			// The download is queued only when thumbnailExists reports no stored thumbnail for
			// this title and next id.
			if (!EbookUtil.thumbnailExists(app, titleId, mNextContentId)) {
				JSONArray orderCovers = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					// The title id is left-padded with zeros to ten characters; for example, 123
					// becomes "0000000123".
					obj.put("title_id", StringUtils.leftPad(String.valueOf(mTitleId), 10, "0"));
					obj.put("item_id", mNextContentId);
				} catch (JSONException exp) {
					Logger.logException(exp);
				}
				orderCovers.put(obj);

				Map<String, Object> params = new HashMap<String, Object>();

				params.put("reqcoverlist", orderCovers.toString());

				final ThumbnailDownload thumbLoader = new ThumbnailDownload(app);
				thumbLoader.setParams(params);
				// The request is a one-element cover list sent as the JSON string "reqcoverlist",
				// and it runs on the loader thread, not the decoder thread.
				thumbLoader.setMode(4);
				thumbLoader.setCallback(((EbookApplication) getApplication()).getCache());
				EbookModel.runOnLoaderThread(thumbLoader);
			}
		}
	}

	/**
	 * IMEI正常通知
	 */
	@Override
	public void onImeiRegisterSuccess(int type) {
		// Only type 3 is handled; any other type is ignored.
		switch (type) {
		case 3:
			// getSupportFragmentManager()はViewerMenuFragment
			ViewerMenuFragment fragMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
			FragmentManager fragMgr = null;
			// On large screens with the menu present, the move fragment is searched for in the
			// menu's child manager under "move_dialog". Otherwise it is searched for in the
			// activity manager under "frag_viewer_move".
			if (fragMenu != null && EbookApplication.isLargeScreen()) {
				/**
				 * [概要]大画面端末のみ
				 * FragmentはViewerMenuMoveFragment
				 */
				fragMgr = fragMenu.getChildFragmentManager();
			} else {
				/**
				 * [概要]タブレット以外の端末
				 * FragmentはViewerMenuMoveTabFragment
				 */
				fragMgr = mFragmentManager;
			}

			if (null != fragMgr) {
				Fragment fragMenuMove = null;
				// From here the code walks down nested child managers: move fragment, then
				// bookmark list, then "bookmark_dialog". If any link is missing, it stops without
				// showing anything.
				if (EbookApplication.isLargeScreen()) {
					/**
					 * [概要]大画面端末のみ
					 * FragmentはViewerMenuMoveFragment
					 */
					fragMenuMove = (ViewerMenuMoveFragment) fragMgr.findFragmentByTag("move_dialog");
				} else {
					/**
					 * [概要]タブレット以外の端末
					 * FragmentはViewerMenuMoveTabFragment
					 */
					fragMenuMove = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
				}

				// Reaching the bookmark dialog lets it run its bookmark processing now that
				// registration has succeeded.
				if (null != fragMenuMove) {
					FragmentManager fragMenuMoveFragmentManager = fragMenuMove.getChildFragmentManager();
					if (null != fragMenuMoveFragmentManager) {
						Fragment fragMoveBookmarkList = fragMenuMoveFragmentManager.findFragmentByTag("frag_viewer_bookmark_list");

						if (null != fragMoveBookmarkList) {
							FragmentManager fragMoveBookmarkListFragmentManager = fragMoveBookmarkList.getChildFragmentManager();
							if (null != fragMoveBookmarkListFragmentManager) {
								SettingBookmarkDialog dialog = (SettingBookmarkDialog) fragMoveBookmarkListFragmentManager
										.findFragmentByTag("bookmark_dialog");

								if (null != dialog) {
									// ブックマーク処理
									dialog.procBookmark();
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * IMEI異常通知
	 */
	@Override
	public void onImeiRegisterFail(int errorCode, int type) {
		// Uses the same fragment walk as onImeiRegisterSuccess, and only for type 3. It always
		// dismisses the dialog's progress indicator before choosing an error.
		switch (type) {
		case 3:
			// getSupportFragmentManager()はViewerMenuFragment
			ViewerMenuFragment fragMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
			FragmentManager fragMgr = null;
			if (fragMenu != null && EbookApplication.isLargeScreen()) {
				/**
				 * [概要]大画面端末のみ
				 * FragmentはViewerMenuMoveFragment
				 */
				fragMgr = fragMenu.getChildFragmentManager();
			} else {
				/**
				 * [概要]タブレット以外の端末
				 * FragmentはViewerMenuMoveTabFragment
				 */
				fragMgr = mFragmentManager;
			}

			if (null != fragMgr) {
				Fragment fragMenuMove = null;
				if (EbookApplication.isLargeScreen()) {
					/**
					 * [概要]大画面端末のみ
					 * FragmentはViewerMenuMoveFragment
					 */
					fragMenuMove = (ViewerMenuMoveFragment) fragMgr.findFragmentByTag("move_dialog");
				} else {
					/**
					 * [概要]タブレット以外の端末
					 * FragmentはViewerMenuMoveTabFragment
					 */
					fragMenuMove = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
				}

				if (null != fragMenuMove) {
					FragmentManager fragMenuMoveFragmentManager = fragMenuMove.getChildFragmentManager();
					if (null != fragMenuMoveFragmentManager) {
						Fragment fragMoveBookmarkList = fragMenuMoveFragmentManager.findFragmentByTag("frag_viewer_bookmark_list");

						if (null != fragMoveBookmarkList) {
							FragmentManager fragMoveBookmarkListFragmentManager = fragMoveBookmarkList.getChildFragmentManager();
							if (null != fragMoveBookmarkListFragmentManager) {
								SettingBookmarkDialog dialog = (SettingBookmarkDialog) fragMoveBookmarkListFragmentManager
										.findFragmentByTag("bookmark_dialog");

								if (null != dialog) {
									// IMEI異常通知
									dialog.dismissProgressDialog();

									// Code 701 or airplane mode always gives dialog 4. Otherwise
									// codes map to dialog ids; for example, 401 and 405 give 10,
									// 450 gives 8, and any unlisted code falls back to 7.
									if (errorCode != 701 && !EbookUtil.isAirplaneModeOn(this)) {
										switch (errorCode) {
										case 401:
										case 405:
											showErrorDialog(10);
											break;
										case 704:
											showErrorDialog(13);
											break;
										case 103:
											showErrorDialog(18);
											break;
										case 801:
											showErrorDialog(19);
											break;
										case 403:
											showErrorDialog(7);
											break;
										case 450:
											showErrorDialog(8);
											break;
										default:
											// エラーダイアログ表示
											showErrorDialog(7);
											break;
										}
									} else {
										showErrorDialog(4);
									}
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * IMEI一致通知
	 */
	@Override
	public void onImeiRegisterCancel(int type) {
		// Follows the same fragment path as onImeiRegisterSuccess, but only dismisses the progress
		// indicator and shows no dialog.
		switch (type) {
		case 3:
			// getSupportFragmentManager()はViewerMenuFragment
			ViewerMenuFragment fragMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
			FragmentManager fragMgr = null;
			if (fragMenu != null && EbookApplication.isLargeScreen()) {
				/**
				 * [概要]大画面端末のみ
				 * FragmentはViewerMenuMoveFragment
				 */
				fragMgr = fragMenu.getChildFragmentManager();
			} else {
				/**
				 * [概要]タブレット以外の端末
				 * FragmentはViewerMenuMoveTabFragment
				 */
				fragMgr = mFragmentManager;
			}

			if (null != fragMgr) {
				Fragment fragMenuMove = null;
				if (EbookApplication.isLargeScreen()) {
					/**
					 * [概要]大画面端末のみ
					 * FragmentはViewerMenuMoveFragment
					 */
					fragMenuMove = (ViewerMenuMoveFragment) fragMgr.findFragmentByTag("move_dialog");
				} else {
					/**
					 * [概要]タブレット以外の端末
					 * FragmentはViewerMenuMoveTabFragment
					 */
					fragMenuMove = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
				}

				if (null != fragMenuMove) {
					FragmentManager fragMenuMoveFragmentManager = fragMenuMove.getChildFragmentManager();
					if (null != fragMenuMoveFragmentManager) {
						Fragment fragMoveBookmarkList = fragMenuMoveFragmentManager.findFragmentByTag("frag_viewer_bookmark_list");

						if (null != fragMoveBookmarkList) {
							FragmentManager fragMoveBookmarkListFragmentManager = fragMoveBookmarkList.getChildFragmentManager();
							if (null != fragMoveBookmarkListFragmentManager) {
								SettingBookmarkDialog dialog = (SettingBookmarkDialog) fragMoveBookmarkListFragmentManager
										.findFragmentByTag("bookmark_dialog");

								if (null != dialog) {
									// IMEI一致通知
									dialog.dismissProgressDialog();
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * IMEI変更してから正常に通知が返ってきたコールバックメソッド。
	 * 
	 * @param type
	 *            処理を区別するタイプ
	 */
	@Override
	public void onSuccessImeiReplace(int type) {
		// デバイス変更完了のトースト
		Toast toast = Toast.makeText(this, R.string.imei_screen_device_changed_content, Toast.LENGTH_SHORT);
		// The centered toast is shown first, and then the same bookmark path as a normal
		// registration success runs with the same type.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		onImeiRegisterSuccess(type);
	}

	/**
	 * 「OK」クリック時のコールバックメソッド。
	 */
	@Override
	public void onClickImeiOk() {
		// OK and Cancel both close the current screen through the back action.
		onBackPressed();
	}

	/**
	 * 「キャンセル」クリック時のコールバックメソッド。
	 */
	@Override
	public void onClickImeiCancel() {
		onBackPressed();
	}

	/**
	 * 「ログイン」クリック時のコールバックメソッド。
	 */
	@Override
	public void onClickImeiLogin() {
		// Viewerでは使用していない
		Toast.makeText(this, "can not change id in viewer", Toast.LENGTH_SHORT).show();
	}

	/**
	 * ヘルプ表示
	 */
	public void onClickImeiHelp() {
	}

	/**
	 * サーバーから異常通知があった場合のコールバックメソッド。
	 * 
	 * @param errorCode
	 *            ErrorCode
	 * @param type
	 *            呼び出したAPIの種別
	 * @param tag
	 *            付加情報
	 */
	@Override
	public void onServerTaskFailed(int errorCode, int type, Object tag) {
		// The error code is first remapped, then turned into dialog arguments, and the dialog is
		// always shown with the tag "error_dialog".
		FragmentManager manager = getSupportFragmentManager();
		if (manager == null) {
			return;
		}

		CustomDialog newFragment = new CustomDialog();
		Bundle argument = new Bundle();
		// 100 is kept as it is. Any other code becomes 9999 when airplane mode is on; for example,
		// a 404 in airplane mode shows the airplane-mode warning, not the device message.
		errorCode = errorCode == 100 ? 100
				: EbookUtil.isAirplaneModeOn(this) ? 9999 : errorCode;
		switch (errorCode) {
		// HTTP 400 Bad Request
		case 400:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_network_fail);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		// HTTP 401 Unauthorized. HTTP 405 Method Not Allowed
		case 401:
		case 405:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_maintenance);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.detail_info);
			argument.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, EbookUtil.getTopUri(this).toString());
			break;
		// HTTP 403 Forbidden
		case 403:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_network_fail);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		// HTTP 404 Not Found.
		case 404:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
			// The message names the other device class: large screens get the smartphone-only
			// text, and other devices get the tablet-only text.
			if (EbookApplication.isLargeScreen()) {
				argument.putInt(ExtraKeys.RES_TEXT, R.string.error_smartphone_only_content);
			} else {
				argument.putInt(ExtraKeys.RES_TEXT, R.string.error_tablet_only_content);
			}
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.check_available_devices);
			argument.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, EbookUtil.getDeviceListUri(this).toString());
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		// HTTP 408 Request Timeout
		case 408:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_network_fail);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		case 450:
		case 704:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_server_fail);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		// Airplane mode on
		case 9999:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_airplane_mode);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		default:
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
			argument.putInt(ExtraKeys.RES_TEXT, R.string.error_network_fail);
			argument.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			break;
		}

		// For the IMEI replace API, the tag must be an Integer holding the callback type, because
		// onImeiRegisterFail is also called with the remapped code before the dialog is shown.
		switch (type) {
			case R.string.api_imei_replace:
				// onImeiRegisterFail may show its own warning dialog as well, so two dialogs can
				// appear in this case.
				onImeiRegisterFail(errorCode, (Integer)tag);
				newFragment.setArguments(argument);
				newFragment.show(manager, "error_dialog");
				break;
			default:
				newFragment.setArguments(argument);
				newFragment.show(manager, "error_dialog");
		}
	}

	/**
	 * Shortcut that never reopens the dialog after it is dismissed.
	 */
	public void showErrorDialog(int dialogId) {
		showErrorDialog(dialogId, false);
	}

	/**
	 * The dialog is attached to the fragment on top of the back stack, if one can be found, so it
	 * shows above that fragment. With an empty back stack it goes to the activity manager.
	 */
	public void showErrorDialog(int dialogId, boolean reOpenAfterDismiss) {
		/** [概要]v4ライブラリで作成したFragmentManagerを使用すると、v4ライブラリで作成したFragmentが取得できる */
		FragmentManager manager = getSupportFragmentManager();
		if(manager != null){
			// A non-empty back stack whose top entry has no name, or whose fragment cannot be
			// found, shows no dialog.
			if (manager.getBackStackEntryCount() > 0) {
				/** 戻るスタックの先頭（最新のFragment） */
				int lastFragmentBackStackIndex = manager.getBackStackEntryCount();
				// The newest entry is at count - 1. Its name is turned into a fragment tag by the
				// subclass.
				BackStackEntry entry = manager.getBackStackEntryAt(lastFragmentBackStackIndex - 1);
				String str = entry.getName();
				if (str != null) {
					Fragment frag = null;
					// On large screens the fragments on the back stack live in the menu's child
					// manager, so without the menu nothing is shown.
					if (EbookApplication.isLargeScreen()) {
						ViewerMenuFragment fragMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
						if (fragMenu != null) {
							frag = fragMenu.getChildFragmentManager().findFragmentByTag(getFragmentTagFromBackStack(str));
						}
					} else {
						frag = manager.findFragmentByTag(getFragmentTagFromBackStack(str));
					}
					if (frag != null) {
						FragmentManager errMgr = frag.getFragmentManager();
						if (errMgr != null) {
							// An existing "warning_dialog" is looked up in the activity manager
							// and dismissed first, so only one such dialog is shown at a time.
							CustomDialog newFragment = (CustomDialog) manager.findFragmentByTag("warning_dialog");
							if (newFragment != null && newFragment.isAdded()) {
								newFragment.dismiss();
							}
							// If no dialog exists, a new one is created from dialogId. It is shown
							// in the manager that owns the top fragment.
							newFragment = newFragment != null ? newFragment : EbookUtil.createErrorDialog(this, dialogId, null,
									-1, reOpenAfterDismiss);
							newFragment.show(errMgr, "warning_dialog");
						}
					}
				}
			} else {
				// With an empty back stack, a fresh dialog is always created from dialogId after
				// any old one is dismissed.
				DialogFragment newFragment = (DialogFragment) manager.findFragmentByTag("warning_dialog");
				if (newFragment != null && newFragment.isAdded()) {
					newFragment.dismiss();
				}
				newFragment = EbookUtil.createErrorDialog(this, dialogId, null, -1,
						reOpenAfterDismiss);
				newFragment.show(manager, "warning_dialog");
			}
		}
	}

	/**
	 * Subclasses map a back-stack entry name to the tag its fragment was added with.
	 */
	protected abstract String getFragmentTagFromBackStack(String str);

	protected String getNextContentTitle() {
		return mNextContentTitle;
	}

	protected String getNextContentId() {
		return mNextContentId;
	}

	public boolean isNextContentExist() {
		return mNextContentExist;
	}

	/**
	 * Getting a first item id means a next volume exists, so the flag is set before the thumbnail
	 * lookup runs again with this id.
	 */
	@Override
	public void onSuccessGetFirstItemId(String firstItemId) {
		// そもそも次がある！
		mNextContentExist = true;
		// The id is stored before loadNextTitleThumbnail so that loadNextContentThumbnail can
		// request that item's cover.
		mNextContentId = firstItemId;
		loadNextTitleThumbnail();
		// For samples only, the purchase status of that first item is requested when its id is
		// non-empty. The reply arrives through onSuccessCheckPurchaseState.
		if (mIsSample) {
			if (!mNextContentId.equals("")) {
				EbookApplication app = (EbookApplication) getApplicationContext();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("title_id", EbookUtil.formatTitleId(mTitleId));
				params.put("item_id", mNextContentId);

				final PurchaseStatusTask request = new PurchaseStatusTask(this);
				request.setParams(params);
				request.setCallback(app.getCache());
				EbookModel.runOnDecoderThread(request);
			}
		}
	}

	/**
	 * Stores the raw status string with no parsing; getFirstItemPurchaseStatus returns it, or null
	 * if none has arrived.
	 */
	@Override
	public void onSuccessCheckPurchaseState(String status) {
		mfirstItemPurchaseStatus = status;
	}

	public String getFirstItemPurchaseStatus() {
		return mfirstItemPurchaseStatus;
	}

	/**
	 * 終了を通知
	 */
	@Override
	public void finish() {
		// The viewer callback is cleared before finishing so the model stops reporting to this
		// activity.
		EbookModel model = ((EbookApplication) getApplication()).getCache();
		if (model != null) {
			model.setViewerCallback((ServerTaskListener) null);
			// If the state was never saved, the pending view is dropped; after a save it is kept
			// as PENDING.
			if (!mIsOnSaveInstanceStateCalled) {
				model.setPendingViewState(DownloadState.DROP);
				mIsOnSaveInstanceStateCalled = false;
			} else {
				model.setPendingViewState(DownloadState.PENDING);
			}
		}
		super.finish();
	}

	/**
	 * Records the new page and updates the undo button.
	 */
	public void moveToPage(long newIndex) {
		moveToPage(newIndex, true);
	}

	/**
	 * With forceUndoEnable false, the history is left as it is and only an empty stack gets a
	 * first page through pushFirstPageIndex.
	 */
	public void moveToPage(long newIndex, boolean forceUndoEnable) {
		// The previous current page goes onto the stack and newIndex becomes current. For example,
		// from an empty start, moveToPage(5) stores 5 with undo off, and moveToPage(9) pushes 5
		// and turns undo on.
		if (forceUndoEnable) {
			if (mLastStackIndex != -1) {
				mIndexStack.push(mLastStackIndex);
			}
			mLastStackIndex = newIndex;

			ViewerMenuFragment viewerMenu =
					(ViewerMenuFragment)mFragmentManager.findFragmentByTag("frag_viewer_menu");
			if(viewerMenu != null) {
				viewerMenu.changeUndo(onUndoEnable(newIndex));
			}
		}

		// pushFirstPageIndex only sets mLastStackIndex while it is -1, so this records a starting
		// page without pushing anything.
		if (mIndexStack.size() == 0) {
			pushFirstPageIndex(newIndex);
		}
	}

	/**
	 * @param newIndex
	 *            新しい位置
	 */
	public void moveToPageForce(long newIndex) {
		// Same history update as moveToPage with forceUndoEnable true, but the menu's undo button
		// is not refreshed.
		if (mLastStackIndex != -1) {
			mIndexStack.push(mLastStackIndex);
		}
		mLastStackIndex = newIndex;

		if (mIndexStack.size() == 0) {
			pushFirstPageIndex(newIndex);
		}
	}

	/**
	 * Pushes without touching mLastStackIndex, so the current page is not recorded.
	 */
	public void pushPageIndex(long index) {
		mIndexStack.push(index);
	}

	/**
	 * Sets the current page only when none is set; the stack is left alone.
	 */
	public void pushFirstPageIndex(long index) {
		if (mLastStackIndex == -1) {
			mLastStackIndex = index;
		}
	}

	// 戻る前処理
	public void onUndoActivePageIndex(long index) {
		// Called before an undo. If the shown page differs from the current one, the current one
		// is pushed and remembered in mLastLastStackIndex, then cleared. For example, with current
		// 9 and index 12, 9 is pushed and the current page becomes -1.
		if (mLastStackIndex != -1) {
			if (index == mLastStackIndex) {
				/* 何もしない */
			} else {
				mLastLastStackIndex = mLastStackIndex;
				mIndexStack.push(mLastStackIndex);
				mLastStackIndex = -1;
			}
		}
	}

	/**
	 * Pushes the given page only when no current page is recorded, as after onUndoActivePageIndex
	 * cleared it.
	 */
	public void onUndoAddLast(long index) {
		if (mLastStackIndex == -1) {
			mIndexStack.push(index);
		}
	}

	// 戻る
	public abstract void popPage(long index);

	/**
	 * Pops the newest page and passes it to the subclass's popPage. The current page is cleared so
	 * the next moveToPage does not push a stale index.
	 */
	public void onUndoPageIndex(long index) {
		if (mIndexStack.size() > 0) {
			mLastStackIndex = -1;
			popPage((mIndexStack.size() > 0) ? (Long) mIndexStack.pop() : 0L);
		}
	}

	// ページの最上位インデックスを取得（ポップはしない）
	public long onUndoGetPeek() {
		// Returns 0 for an empty stack, so callers cannot tell that case apart from a real page
		// index of 0.
		if (mIndexStack.size() > 0) {
			return (Long) mIndexStack.peek();
		}
		return 0L;
	}

	// 2件以上ある場合、強制的にページを1つ取り除く
	public void onUndoForcePop() {
		// Pops only when at least two entries exist, so the oldest entry is never removed here.
		if (mIndexStack.size() > 1)
			mIndexStack.pop();
	}

	/**
	 * The result depends only on whether the stack has entries; the index argument is not read.
	 */
	public boolean onUndoEnable(long index) {
		return mIndexStack.size() > 0;
	}

	/**
	 * Same check as the single-index form; neither index is read.
	 */
	public boolean onUndoEnable(long index0, long index1) {
		return mIndexStack.size() > 0;
	}
}
