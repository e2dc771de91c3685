package jp.co.ixvano.ebook;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import biz.quataren.push.android.sdk.QuataRenPush;
import crash.reporter.core.ExceptionReporter;
import jp.co.ixvano.ebook.api.AdvertBannerRequest;
import jp.co.ixvano.ebook.api.ApplicationVersionRequest;
import jp.co.ixvano.ebook.api.BookshelfSyncTask;
import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.api.DownloadTask;
import jp.co.ixvano.ebook.api.OneBookSyncTask;
import jp.co.ixvano.ebook.api.RequestHelper;
import jp.co.ixvano.ebook.api.SyncMode;
import jp.co.ixvano.ebook.api.UserAuthKeyRequest;
import jp.co.ixvano.ebook.login.LoginResultHandler;
import jp.co.ixvano.ebook.bookmark.NamedValue;
import jp.co.ixvano.ebook.bookmark.OldBookmarkMigration;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment.BookShelfMode;
import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.fragments.ContentsDetailFragment;
import jp.co.ixvano.ebook.fragments.DeleteListFragment;
import jp.co.ixvano.ebook.fragments.DownloadRetryDialog;
import jp.co.ixvano.ebook.fragments.DownloadingDialog;
import jp.co.ixvano.ebook.fragments.HelpFragment;
import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;
import jp.co.ixvano.ebook.fragments.PolicyFragment;
import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;
import jp.co.ixvano.ebook.fragments.SettingFragment;
import jp.co.ixvano.ebook.fragments.UpdateDialog;
import jp.co.ixvano.ebook.fragments.WelcomeDialog;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.setup.StartupHelper;
import jp.co.ixvano.ebook.util.DateUtils2;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.ActionBar;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * Implements the listener interfaces through which the model, dialogs, settings and action bar
 * report back. Most callbacks look fragments up by tag ("main_bookshelf_fragment", then
 * "detail_contents_fragment" in its child manager, and so on) and act only when they are present,
 * so each lookup tolerates a screen that was never created or was already removed.
 */
public class EbookLauncher extends FragmentActivity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener, LoginResultHandler, StateCallback, ResultCallback, ArgumentsProvider,
		SettingFragment.SettingCallback, CustomInnerButtonDialog.OnCancelListener,
		CustomInnerButtonDialog.OnInnerButtonClickListener, ActionBarListener {
	static final String TAG = EbookLauncher.class.getSimpleName();

	/**
	 * Argument bundle handed out by getArguments; created lazily on first request and carried
	 * across recreation under "state_bundle".
	 */
	private Bundle stateBundle;
	/**
	 * The OpenBookShelfTask that handleDownloadRequest posts 100 ms later when a bookshelf request
	 * arrives while paused.
	 */
	private Runnable delayedBundleTask;
	/**
	 * Listens for the local "jp.co.ixvano.ebook.APP_FINISH" broadcast; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver finishReceiver;
	/**
	 * Application-wide cache shared with other activities; onResume registers this activity as its
	 * launcher again whenever another one has taken that place.
	 */
	EbookModel model;
	View mainFrame;
	ActionBar actionBar;
	/**
	 * True when the signed-in user is treated as changed. handleVersionResult then wipes the local
	 * bookshelf before loading, resumeAfterLogin runs its reset path, and moveToNextState clears
	 * it once it has routed the launch target.
	 */
	boolean takeOver;
	/**
	 * onVisibilityChanged, onRefresh and onItemSelected skip their UI work while this is true; the
	 * translucent restart path in onResume sets it back to false.
	 */
	private boolean stopped = false;
	/**
	 * Set in onDestroy; changeState stops committing transactions once it is set.
	 */
	private boolean destroyed = false;
	/**
	 * True from startBookShelfSync until onVisibilityChanged has run; saved and restored across
	 * recreation.
	 */
	private boolean syncRunning = false;
	/**
	 * While true, the menu key does not open the bookshelf menu in onKeyDown.
	 */
	private boolean inSetting = false;
	/**
	 * start() sets it and clearFirstLaunch clears it. While set, showErrorDialog drops errors
	 * unless the caller asks to finish or forces the dialog, and onNewIntent skips its dialog
	 * cleanup.
	 */
	private boolean firstLaunch = true;
	/**
	 * changeState sends the identification request on entering the bookshelf or forced viewer only
	 * while this is true, then clears it; moveToNextState sets it again for a launch URI, and
	 * resumeAfterLogin does so after a takeover.
	 */
	boolean needIdentification = true;
	/**
	 * Debounce flag for shouldShowErrorDialog; resetOFlagTask is posted 200 ms after it is set.
	 */
	boolean errorDialogPosted = false;
	/**
	 * Error code from the last full bookshelf sync. 401 and 405 make moveToNextState show error
	 * dialog type 10 and limit what a launch URI may open, after which it is reset to 0.
	 */
	private int bookSyncError = 0;
	/**
	 * Cached copy of the intent data. It survives getIntent().setData(null) until clearSchemeUri,
	 * so isSchemeString keeps answering true for a URI that was already consumed.
	 */
	private Uri schemeUri = null;
	/**
	 * Counter mirrored from the "updateAccountIdFlg" preference; each creation with a positive
	 * value runs one auth-key check and stores the value minus one.
	 */
	int accountIdFlag = 0;
	private Runnable resetOFlagTask = new ResetOFlagTask(this);
	/**
	 * Set by scheduleBackPressedReset to swallow repeated back presses and title taps;
	 * backPressedResetTask is posted 500 ms later.
	 */
	boolean backPressedPending = false;
	private Runnable backPressedResetTask = new ClearSFlagTask(this);
	/**
	 * Set by onNewIntent after the first launch; onResumeFragments then reruns start() or
	 * moveToNextState for the new intent. While it is false, the version, auth-key and sync
	 * requests built during start-up have stop() called before they are queued.
	 */
	boolean onNewIntentCalled = false;
	/**
	 * Set by onSaveInstanceState and cleared on resume; onDestroy leaves the model's loader thread
	 * running while it is set.
	 */
	private boolean stateSaved = false;
	/**
	 * True between onPause and the end of onResume. Transactions then commit with state loss
	 * allowed, and login results and some bookshelf requests are parked instead of run.
	 */
	boolean paused = false;
	/**
	 * Set in onResume when an error dialog is showing or pending; onResumeFragments then reruns
	 * the version check.
	 */
	private boolean versionCheckPending = false;
	private boolean reloadOnResume = true;
	/**
	 * Runnables parked while paused; onResumeFragments hands each to runOnUiThread, which runs it
	 * at once because it is already on the UI thread, in the order added, then clears the list.
	 */
	private ArrayList pendingRunnables = new ArrayList<Runnable>();
	/**
	 * Current setting selection, -1 when none; exposed through get/setCurrentSetting and kept
	 * across recreation.
	 */
	int currentSetting = -1;
	/**
	 * True only on a first run (no "starting" preference) outside the translucent theme;
	 * changeState then shows the welcome dialog instead of sending identification.
	 */
	private boolean showWelcome = false;
	/**
	 * cancelUpdate and startUpdate are set through setCancelUpdate and setStartUpdate, each of
	 * which clears the other. A pending cancel makes the from-1 identification callbacks and
	 * showImeiReplace drop their result once; startUpdate marks an update that onRefresh finishes
	 * on its own path.
	 */
	private boolean cancelUpdate = false;
	private boolean startUpdate = false;
	/**
	 * Set when the first online load starts the bookshelf sync; later online loads go straight to
	 * moveToNextState. startBookShelfDelete clears it so the next load syncs again, and onResume
	 * reroutes on return only once it is set.
	 */
	private boolean loaderFinished = false;
	/**
	 * Created with the activity on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	/**
	 * Only saved and restored in this class.
	 */
	private Bundle fgDownloadBundle = new Bundle();
	private boolean downloadFailedUsed = false;
	/**
	 * One state object per screen, each holding a back-reference to this activity.
	 */
	BookShelfMainState bookShelfMainState = new BookShelfMainState(this);
	DeleteListState deleteListState = new DeleteListState(this);
	DownloadAllListState downloadAllListState = new DownloadAllListState(this);
	StartState startState = new StartState(this);
	CertificationState certificationState = new CertificationState(this);
	ImeiReplaceState imeiReplaceState = new ImeiReplaceState(this);
	SettingState settingState = new SettingState(this);
	HelpState helpState = new HelpState(this);
	AppInfoState appInfoState = new AppInfoState(this);
	PolicyState policyState = new PolicyState(this);
	SettingPushState settingPushState = new SettingPushState(this);
	EmptyState emptyState = new EmptyState(this);
	DebugMenuState debugMenuState = new DebugMenuState(this);
	/**
	 * Bound to DownloadService in handleUrlScheme when the launch URI carries a different user; it
	 * carries that URI and the decrypted session.
	 */
	SessionConnection sessionConnection = new SessionConnection(this);
	/**
	 * Bound to DownloadService in downloadItems; it carries the content ids to download.
	 */
	DownloadConfirmConnection downloadConfirmConnection = new DownloadConfirmConnection(this);

	/**
	 * Re-applies the bookshelf layout after a configuration change, but only when the bookshelf
	 * fragment exists and is not showing a title's detail list; detail mode keeps its current
	 * view. Action bar visibility follows the BOOKSHELF_MAIN setting and the shelves are redrawn
	 * without arguments.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if (bsmf != null && bsmf.getBookShelfMode() != BookShelfMode.DETAIL) {
				PreferenceStore.putBoolean("app_to_bookshelf_main", true);
				if(actionBar != null)actionBar.setVisibility(LauncherScreen.BOOKSHELF_MAIN.isActionBarVisible() ? View.VISIBLE : View.GONE);
				if(bsmf != null)bsmf.showBookShelves(null);
			}
		}
	}

	public void changeState(LauncherScreen ls) {
		changeState(ls, null);
	}

	/**
	 * Navigates to a screen. With a non-empty back stack it first pops back to an entry named
	 * after the screen; if that works, or the screen is already on top, the existing fragment is
	 * reused and the method returns. Otherwise the screen's state object adds its fragment and,
	 * except for SPLASH and FORCE_DISP_VIEWER, the transaction is pushed under ls.name(), the name
	 * getTopBackStackEntry and LauncherScreen.valueOf later read back.
	 */
	public void changeState(LauncherScreen ls, Bundle b) {
		DebugLog.verbose(TAG, "changeState: " + ls);
		// Entering the bookshelf or forced viewer sends identification at most once per
		// needIdentification cycle; on a first run the welcome dialog is shown instead, and the
		// flag is cleared either way.
		if(ls == LauncherScreen.BOOKSHELF_MAIN || ls == LauncherScreen.FORCE_DISP_VIEWER) {
			if(ls == LauncherScreen.BOOKSHELF_MAIN)PreferenceStore.putBoolean("app_to_bookshelf_main", true);
			if (needIdentification) {
				FragmentManager fm = getSupportFragmentManager();
				if(this.showWelcome) {
					new WelcomeDialog().show(fm, "welcome_dialog");
				} else if(ls == LauncherScreen.FORCE_DISP_VIEWER) {
					// The forced-viewer path asks for identification with from code 9 instead of
					// 4.
					this.sendUserIdentification(true);
				} else {
					this.sendUserIdentification(false);
				}
				needIdentification = false;
			}
		}
		this.updateActionBar(ls);
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			FragmentManager.BackStackEntry p = this.getTopBackStackEntry();
			if(p != null) {
				boolean found;
				try {
					// popBackStackImmediate throws once state has been saved, so any exception
					// here abandons the navigation instead of half-applying it.
					found = fm.popBackStackImmediate(ls.name(), 0);
				} catch (Exception e) {
					return;
				}
				// The screen is already on the stack, either on top or reached by the pop above,
				// so no new fragment is added.
				if(ls.toString().equals(p.getName()) || found) {
					if (this.actionBar != null) {
						this.actionBar.setVisibility(!ls.isActionBarVisible() ? View.GONE : View.VISIBLE);
					}
					// Fragments that are not stacked are shown again on every visit
					if (ls == LauncherScreen.BOOKSHELF_MAIN) {
						BookShelfMainFragment bfmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
						if (bfmf != null) {
							bfmf.showBookShelves(b);
						}
					} else if(ls == LauncherScreen.IMEI_REPLACE) {
						this.imeiReplaceState.showFragment(ft, b);
						if (!destroyed) {
							// A plain commit after onSaveInstanceState throws, so while paused the
							// commit allows state loss.
							if (paused) {
								ft.commitAllowingStateLoss();
							} else {
								ft.commit();
							}
						}
					}
					// The layout task for the reused screen runs on the next layout pass, after
					// the popped fragments are laid out.
					mainFrame.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutOpenTask(this, ls));
					return;
				}
			}
			// The splash layout task receives the previous top entry, which is null on an empty
			// stack.
			mainFrame.getViewTreeObserver().addOnGlobalLayoutListener(new SplashLayoutTask(this, p, ls));
			// Under the translucent theme no splash fragment is added, so a launch URI opens
			// without the splash screen.
			if (ls != LauncherScreen.SPLASH
						|| !"Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", ""))) {
				ls.createState(this).showFragment(ft, b);
			}
			// SPLASH and FORCE_DISP_VIEWER get no back stack entry, so back never returns to them
			// and the top entry never names them.
			if(ls != LauncherScreen.SPLASH && ls != LauncherScreen.FORCE_DISP_VIEWER) {
				ft.addToBackStack(ls.name());
			}
			if (!destroyed) {
				if (paused) {
					ft.commitAllowingStateLoss();
				} else {
					ft.commit();
				}
			}
		}
	}

	/**
	 * Re-applies orientation and the action bar for a screen that is already showing; used on
	 * resume and after pops.
	 */
	private void enterState(LauncherScreen ls) {
		EbookUtil.applyOrientation(this);
		this.updateActionBar(ls);
	}

	/**
	 * Syncs action bar visibility with the top back stack entry. Entry names come from ls.name()
	 * in changeState, so LauncherScreen.valueOf maps them back; an empty stack leaves the bar
	 * unchanged.
	 */
	public void refreshActionBar() {
		FragmentManager.BackStackEntry p = this.getTopBackStackEntry();
		if(p != null) {
			String t = p.getName();
			if (this.actionBar != null) {
				LauncherScreen ls = LauncherScreen.valueOf(t);
				this.actionBar.setVisibility(ls.isActionBarVisible() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Chooses the window look before super.onCreate: a launch URI or a remembered translucent
	 * theme gives a fully transparent background and stores "Translucent", anything else a black
	 * one and stores "Black". Later lifecycle methods read that preference to tell a URI launch
	 * from a normal one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.debug(TAG, "onCreate savedInstanceState:" + savedInstanceState);
		// A fresh launch starts with the bookshelf-reached flag cleared; a recreation keeps its
		// value.
		if (savedInstanceState == null) {
			PreferenceStore.putBoolean("app_to_bookshelf_main", false);
		}
		if(isSchemeString()
				|| "Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", ""))) {
			DebugLog.verbose(TAG, "style translucent");
			final PaintDrawable background = new PaintDrawable(Color.argb(0, 0, 0, 0));
			getWindow().setBackgroundDrawable(background);
			PreferenceStore.putString("EbookLauncherTheme", "Translucent");
		} else {
			DebugLog.verbose(TAG, "style black");
			final PaintDrawable background = new PaintDrawable(Color.argb(255, 0, 0, 0));
			getWindow().setBackgroundDrawable(background);
			DebugLog.verbose(TAG, "set Black1");
			PreferenceStore.putString("EbookLauncherTheme", "Black");
		}
		super.onCreate(savedInstanceState);

		// Welcome is offered only when "starting" has never been set and this is not a translucent
		// launch.
		if(PreferenceStore.getBoolean("starting", false)) {
			this.showWelcome = false;
		} else if("Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", (String) null))) {
			this.showWelcome = false;
		} else {
			this.showWelcome = true;
		}

		// The model outlives this activity; registering as listener and launcher routes its
		// request results to the callbacks below.
		this.model = ((EbookApplication) getApplication()).getCache();
		this.model.setModelListener(this);
		this.model.setLauncher(this);
		// A URI launch uses the clear layout and checks connectivity first. If offline it shows an
		// error that finishes the activity and returns before mainFrame, actionBar and the finish
		// receiver are set up.
		if(this.isSchemeString()) {
			this.setContentView(R.layout.ebook_main_clear);
			Context con = getApplicationContext();
			if (!EbookUtil.isOnline(con)) {
				if (EbookUtil.isAirplaneModeOn(con)) {
					this.showErrorDialogSimple(4, true);
					return;
				}
				this.showErrorDialogSimple(7, true);
				return;
			}
		} else {
			this.setContentView(R.layout.ebook_main);
		}

		mainFrame = this.findViewById(R.id.bookshelf_main_frame);
		actionBar = (ActionBar) mainFrame.findViewById(R.id.main_action_bar);
		actionBar.setOnActionBarClickListener(this);

		// Set on every creation, whether or not state was saved.
		PreferenceStore.putBoolean(ExtraKeys.RECOMMEND_HIDDEN_TEMP, true);

		// First creation: read-order sort, all items shown, and a full start(). A recreation
		// restores the flags and UI state written by onSaveInstanceState instead.
		if (savedInstanceState == null) {
			EbookUtil.saveSortType(this, R.string.sort_read);
			PreferenceStore.putBoolean(ExtraKeys.NEW_ITEM_ONLY, false);
			this.start();
		} else {
			takeOver = savedInstanceState.getBoolean("take_over");
			inSetting = savedInstanceState.getBoolean("in_setting", false);
			syncRunning = savedInstanceState.getBoolean("sync_running_state");
			EbookUtil.saveSortType(this, savedInstanceState.getInt("SortType"));
			PreferenceStore.putBoolean(ExtraKeys.NEW_ITEM_ONLY, savedInstanceState.getBoolean(ExtraKeys.NEW_ITEM_ONLY));
			PreferenceStore.putBoolean(ExtraKeys.RECOMMEND_HIDDEN, savedInstanceState.getBoolean(ExtraKeys.RECOMMEND_HIDDEN));
			if(actionBar != null) {
				int visibility = savedInstanceState.getInt("actionbar_visible");
				actionBar.setVisibility(visibility);
			}
			// The model's string form was saved under "model_ref_hash"; a different value now is
			// taken to mean the cached model was rebuilt, so start() runs again to reload it.
			if(!model.toString().equals(savedInstanceState.getString("model_ref_hash"))) {
				DebugLog.verbose("DEBUG", " model recreated");
				this.start();
			}
		}
		// A failure to register the receiver is logged and creation continues.
		try {
			IntentFilter finishFilter = new IntentFilter();
			finishFilter.addAction("jp.co.ixvano.ebook.APP_FINISH");
			finishReceiver = new FinishReceiver(this);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, finishFilter);
		} catch (Exception e) {
			Logger.logException(e);
			DebugLog.debug(TAG, "[DEBUG5] mReceiver\u3000Exception:" + e.toString());
		}
		// Default result code for a caller; 125 is also the request code onActivityResult handles
		// by finishing.
		this.setResult(125);

		// Countdown of pending auth-key checks. With "2" stored, this launch runs a check and
		// stores "1", the next stores "0", and later launches skip it. A non-numeric stored value
		// makes Integer.valueOf throw.
		this.accountIdFlag = Integer.valueOf(PreferenceStore.getString("updateAccountIdFlg", "0"));
		if (this.accountIdFlag > 0) {
			this.startUserAuthkeyCheck();
			if (--this.accountIdFlag < 0) {
				this.accountIdFlag = 0;
			}
			PreferenceStore.putString("updateAccountIdFlg", String.valueOf(this.accountIdFlag));
		}
	}

	/**
	 * Replaces the intent so getIntent returns the new one. After the first launch it closes the
	 * menu, the sort dialog and bookmark dialogs both here and in a running viewer, then marks the
	 * intent for onResumeFragments to process.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.debug(TAG, "onNewIntent intent:" + intent + ",mFirstLaunch:" + firstLaunch);
		super.onNewIntent(intent);
		this.setIntent(intent);
		if(!firstLaunch) {
			if (this.actionBar != null) {
				this.actionBar.dismissMenu();
			}
			FragmentManager fm = this.getSupportFragmentManager();
			if(fm != null) {
				DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("sort_dialog");
				if(dialog != null)dialog.dismiss();
				SettingFragment sf = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
				if (sf != null ) {
					FragmentManager fm2 = sf.getChildFragmentManager();
					if(fm2 != null) {
						Fragment frag = fm2.findFragmentByTag("frag_setting_bookmark");
						if(frag != null && frag instanceof SettingBookmarkDialog) {
							((SettingBookmarkDialog)frag).hide();
						}
					}
				}
			}

			// Closes the bookmark dialog of a viewer that is already running
			ServerTaskListener cb = ((EbookApplication) getApplication()).getCache().getViewerCallback();
			// Only a FragmentActivity other than this class, registered as the viewer callback, is
			// searched; large screens keep the move screen under "move_dialog", others under
			// "frag_viewer_move".
			if(cb != null && cb instanceof FragmentActivity && !cb.getClass().equals(EbookLauncher.class)) {
				FragmentManager fm2 = ((FragmentActivity) cb).getSupportFragmentManager();
				if(fm2 != null) {
					Fragment frag;
					if(EbookApplication.isLargeScreen()) {
						frag = fm2.findFragmentByTag("move_dialog");
					} else {
						frag = fm2.findFragmentByTag("frag_viewer_move");
					}
					if(frag != null) {
						FragmentManager fm3 = frag.getChildFragmentManager();
						if(fm3 != null) {
							Fragment frag2 = fm3.findFragmentByTag("frag_setting_bookmark");
							if(frag2 != null && frag2 instanceof SettingBookmarkDialog) {
								((SettingBookmarkDialog)frag2).hide();
							}
						}
					}
				}
			}
			this.onNewIntentCalled = true;
			// A new intent cancels any update that was started.
			this.startUpdate = false;
		}
	}

	/**
	 * Restores action bar and orientation for the top screen (SPLASH on an empty stack), then
	 * handles the return from another activity. A translucent launch that is offline returns
	 * early, before paused and stateSaved are cleared.
	 */
	@Override
	protected void onResume() {
		DebugLog.verbose(TAG, "onResume");
		FragmentManager.BackStackEntry p = this.getTopBackStackEntry();
		if (p != null) {
			this.enterState(LauncherScreen.valueOf(p.getName()));
		} else {
			this.enterState(LauncherScreen.SPLASH);
		}

		super.onResume();

		if("Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", ""))
				&& !EbookUtil.isOnline(getApplicationContext())) {
			return;
		}

		// Another activity may have taken the model's launcher slot while this one was in the
		// background.
		if(model != null && !(model.getLauncher() instanceof EbookLauncher)) {
			DebugLog.verbose(TAG, "onResume serverInterfaceCallback EbookLauncher");
			model.setLauncher(this);
		}
		// paused is still true here only when onPause ran, so this block handles coming back to
		// this activity rather than its first resume.
		if (paused) {
			DebugLog.verbose(TAG, "onResume mIsPaused true");
			DebugLog.verbose(TAG, "onResume back from PreviewerActivity.etc");
			String theme = PreferenceStore.getString("EbookLauncherTheme", (String) null);
			boolean isFinish = PreferenceStore.getBoolean("back_to_app", false);
			boolean appToBookShelfMainFlag = PreferenceStore.getBoolean("app_to_bookshelf_main", true);
			DebugLog.verbose(TAG, "theme: " + theme);
			// Translucent launch coming back. With app_to_bookshelf_main false and back_to_app
			// true the launcher restarts as a black EBookNormalLauncher and finishes; with
			// back_to_app false it just finishes. With the bookshelf flag true it finishes unless
			// back_to_app is set.
			if(theme.equals("Translucent")) {
				DebugLog.verbose(TAG, "onResume appToBookShelfMain false");
				if(!appToBookShelfMainFlag) {
					DebugLog.verbose(TAG, "onResume appToBookShelfMain false");
					if (isFinish) {
						DebugLog.verbose(TAG, "onResume backApplication true Lancher Refresh");
						DebugLog.verbose(TAG, "set Black2");
						PreferenceStore.putString("EbookLauncherTheme", "Black");
						PreferenceStore.putBoolean("LuncherReload", true);
						final Intent selfIntent = new Intent(getApplicationContext(), EBookNormalLauncher.class);
						selfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(selfIntent);

						this.finish();
						return;
					} else {
						DebugLog.verbose(TAG, "onResume backApplication false lancher finish");
						this.clearSchemeUri();
						this.finish();
					}
				} else {
					if (!isFinish) {
						DebugLog.verbose(TAG, "onResume backApplication false lancher finish");
						this.clearSchemeUri();
						this.finish();
					}
				}

				// Every surviving path resets the preferences to the black theme, so the next
				// creation is not translucent.
				if(!(model.getLauncher() instanceof EbookLauncher)) {
					DebugLog.verbose(TAG, "onResume setOnServerInterfaceCallback EbookLauncher");
					model.setLauncher(this);
				}
				DebugLog.verbose(TAG, "set Black3");
				PreferenceStore.putString("EbookLauncherTheme", "Black");
				PreferenceStore.putBoolean("back_to_app", false);

				PreferenceStore.putBoolean("app_to_bookshelf_main", true);
			} else {
				try {
					// The bookshelf is routed again only after the loader has finished at least
					// once; any failure here is swallowed. A store link that a new intent brought
					// goes to the previewer, as at a scheme launch.
					if (loaderFinished && !this.startPreviewerActivity(true)) {
						this.moveToNextState(true);
						this.showBookShelfMain();
					}
				} catch(Exception e) {
				}
			}
		}
		// A request marked as coming from the translucent activity reruns the whole launch: the
		// lifecycle flags are reset and start() is called; onRefresh later sets the marker back to
		// "Top".
		if("translucent".equals(PreferenceStore.getString("whereareyoufrom", "Top"))) {
			DebugLog.verbose(TAG, "透明アクティビティから本棚呼び出し　start()呼び出し");

			this.stopped = false;
			this.destroyed = false;
			this.paused = false;
			this.startUpdate = false;
			this.takeOver = false;
			this.start();
		} else {
			if (paused) {
				// shouldShowErrorDialog returns true when an error dialog is showing or was just
				// requested, and only then is the version check queued for onResumeFragments. When
				// it returns false it also arms its 200 ms debounce.
				FragmentManager fm = this.getSupportFragmentManager();
				if(fm == null || shouldShowErrorDialog(fm, "error_dialog")) {
					this.versionCheckPending = true;
				} else {
					this.versionCheckPending = false;
				}
			}
			this.paused = false;
			this.stateSaved = false;
		}
	}

	/**
	 * Runs after the fragments are resumed, so work that commits transactions is done here. A new
	 * intent with data restarts the launch flow, one with only extras is routed by
	 * moveToNextState.
	 */
	@Override
	protected void onResumeFragments() {
		DebugLog.verbose(TAG, "onResumeFragments mIsOnNewIntentCalled:" + this.onNewIntentCalled);
		super.onResumeFragments();
		if("Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", ""))
				&& !EbookUtil.isOnline(getApplicationContext())) {
			return;
		}

		if (this.onNewIntentCalled) {
			Intent intent = getIntent();
			if(intent.getData() != null) {
				start();
			} else if(intent.getExtras() != null) {
				this.moveToNextState(true);
			}
		}
		if(this.versionCheckPending) {
			DebugLog.verbose(TAG, "onPause()状態から復活したときのVersionCheck開始．");
			startVersionCheck();
		}
		// Work parked by callbacks during the pause runs now, in the order it was added.
		if(this.pendingRunnables.size() > 0) {
			DebugLog.verbose(TAG, "onResumeFragments mOnPostResumeRunnable size > 0");
			Iterator itr = pendingRunnables.iterator();
			while (itr.hasNext()) {
				Runnable r2 = (Runnable) itr.next();
				runOnUiThread(r2);
			}
			pendingRunnables.clear();
		}
		if (model != null) {
			DebugLog.verbose(TAG, "onResumeFragments mModel in not null");
			model.setViewState(jp.co.ixvano.ebook.DownloadState.NORMAL);
		}
	}

	@Override
	protected void onPause() {
		DebugLog.verbose(TAG, "onPaused");
		super.onPause();
		paused = true;
		if (this.loaderFinished) {
			this.reloadOnResume = false;
		}
	}

	/**
	 * Stops the model's loader thread unless onSaveInstanceState ran for this instance, then
	 * unregisters the finish receiver.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.verbose(TAG, "onDestroy");
		if(model != null && !stateSaved) {
			EbookModel.stopLoaderThread();
			stateSaved = false;
		}
		destroyed = true;
		if (finishReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
		}
		super.onDestroy();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Runs the launch sequence. Without the accepted "policy" flag only the POLICY screen is
	 * shown. Otherwise it prepares startup, refuses to continue with less than 10485760 bytes (10
	 * × 1024 × 1024) free, clears old dialogs, shows the splash, checks connectivity on a first
	 * run, reads the stored session, and unless a launch URI was handled queues the version and
	 * auth-key checks.
	 */
	public void start() {
		DebugLog.debug(TAG, "start");
		if(!PreferenceStore.getBoolean("policy", false)) {
			this.getWindow().setBackgroundDrawable(new PaintDrawable(Color.BLACK));
			this.changeState(LauncherScreen.POLICY);
		} else {
			StartupHelper.prepare(this);
			DebugLog.verbose(TAG, "[DEBUG12] Util.remainingLocalStorage():"
					+ EbookUtil.getAvailableDataBytes());
			// Below the threshold an error that finishes the activity is shown and the launch URI
			// is dropped so it is not handled later.
			if (EbookUtil.getAvailableDataBytes() < 10485760L) {
				this.showErrorDialogSimple(23, true);
				if(this.isSchemeString()) {
					this.getIntent().setData(null);
				}
			} else {
				this.firstLaunch = true;
				// Leftover dialogs from an earlier pass are cleared; the downloading dialog is
				// only hidden so its download keeps running.
				this.dismissDialog("download_all_confirm");
				this.dismissDialog("confirm_download_dialog");
				this.setDownloadingDialogVisible(true);
				this.dismissDialog("error_dialog");
				this.dismissDialog("warning_dialog");
				// A launch from the translucent activity skips the splash screen.
				if(!"translucent".equals(PreferenceStore.getString("whereareyoufrom", "Top"))) {
					this.changeState(LauncherScreen.SPLASH);
				}
				model.clearLastFailedRequest();

				boolean starting = PreferenceStore.getBoolean("starting", false);
				Context con = getApplicationContext();
				// Only a first run (no "starting" flag) needs a connection here; later runs
				// continue offline with the local bookshelf.
				if (!starting && !EbookUtil.isOnline(con)) {
					if (EbookUtil.isAirplaneModeOn(con)) {
						showErrorDialogSimple(4, true);
					} else {
						showErrorDialogSimple(7, true);
					}
				} else {
					String sessionId;
					String userId;
					try {
						sessionId = SessionCrypto.decryptTokenStrict(this, PreferenceStore.getString("SessionID", ""));
						userId = SessionCrypto.decryptTokenStrict(this, PreferenceStore.getString("UserID", ""));
					} catch(IllegalArgumentException e) {
						// Values stored in plain text are encrypted again
						Logger.logException(e);
						sessionId = PreferenceStore.getString("SessionID", "");
						if(sessionId.startsWith(RequestHelper.sessionCookiePrefix)) {
							sessionId = sessionId.substring(RequestHelper.sessionCookiePrefix.length());
						}
						userId = PreferenceStore.getString("UserID", "");
						PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(this, sessionId));
						PreferenceStore.putString("UserID", SessionCrypto.encryptToken(this, userId));
					}

					// takeOver is recomputed from scratch on every start.
					takeOver = false;
					// handleUrlScheme returns true when it has already shown an error or started
					// an account switch, and then nothing more is queued here.
					if (!handleUrlScheme(getIntent().getData(), userId, con)) {
						// A changed SIM or a missing session marks a takeover, which
						// handleVersionResult later turns into a wipe and reload.
						takeOver = checkMsnChange(Boolean.valueOf(takeOver), con);
						takeOver = clearSessionIfInvalid(Boolean.valueOf(takeOver), userId, sessionId);
						// An expired sync that cannot reach the network stops here with an error.
						// When online, the expiry has already removed "SessionID", so
						// setSessionCookie finds nothing to set.
						if(!checkSyncExpired(con)) {
							this.setSessionCookie(new O().getFirstString());
							this.startVersionCheck();
							this.startUserAuthkeyCheck();
						}
					}
				}
			}
		}
	}

	/**
	 * Treats a sync older than 30 days as expired. "SyncTime" is written in handleResult as
	 * yyyyMMddHHmmss, and the expiry is that moment plus 30 calendar days, so a sync stored at
	 * noon on day D expires at noon on day D + 30. Expiry always clears the session and cookies,
	 * but the method returns true, stopping start(), only when the device is also offline.
	 */
	private Boolean checkSyncExpired(Context con) {
		// 30日以上更新していないかチェック
		if (PreferenceStore.contains("SyncTime")) {
			final Date now = new Date();
			final SimpleDateFormat msnFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
			final Calendar cal = new GregorianCalendar();
			Date oD = new Date();
			try {
				cal.setTime(msnFormatter.parse(PreferenceStore.getString("SyncTime", "")));
				cal.add(Calendar.DATE, 30);
				oD = cal.getTime();
			} catch (ParseException e) {
				Logger.logException(e);
			}
			if (now.compareTo(oD) >= 0) {
				clearCookies();

				if (!EbookUtil.isOnline(con)) {
					// A finishing activity gets no dialog but still reports expiry.
					if (isFinishing()) {
						return true;
					} else {
						if (EbookUtil.isAirplaneModeOn(con)) {
							showErrorDialogSimple(4, true);
						} else {
							showErrorDialogSimple(7, true);
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Keeps an existing takeover result. Otherwise a session or user id that is empty or the
	 * literal string "null" clears the session and "last_upd_dt" and reports a takeover; for
	 * example userId "abc" with sessionId "" returns true.
	 */
	private Boolean clearSessionIfInvalid(Boolean result, String userId, String sessionId) {
		if (!result && ("".equals(sessionId) || "null".equals(sessionId) || "".equals(userId) || "null".equals(userId))) {
			clearCookies();
			PreferenceStore.removeLogged("last_upd_dt");
			result = true;
		}
		return result;
	}

	/**
	 * Compares the SIM serial with the one stored in "MSN_NO". A stored non-empty value that
	 * differs clears the session, the "starting" flag and "last_upd_dt" and reports a takeover; an
	 * empty stored value just records the current serial. Without a SIM, or in airplane mode,
	 * nothing is checked or stored.
	 */
	private boolean checkMsnChange(Boolean result, Context con) {
		if (!EbookUtil.isAirplaneModeOn(con) && EbookUtil.hasSimCard(con)) {
			if (!PreferenceStore.getString("MSN_NO", "").equals("") &&
					!PreferenceStore.getString("MSN_NO", "").equals(EbookUtil.getSimSerialNumber(this))) {
				clearCookies();
				PreferenceStore.removeLogged("MSN_NO");
				PreferenceStore.removeLogged("starting");
				PreferenceStore.removeLogged("last_upd_dt");
				result = true;
			}
			PreferenceStore.putString("MSN_NO", EbookUtil.getSimSerialNumber(this));
		}
		return result;
	}

	/**
	 * Sets the WebView cookie for url to the cookie prefix followed by the decrypted session id,
	 * then flushes it with CookieSyncManager; an empty id leaves cookies alone.
	 */
	void setSessionCookie(String url) {
		String sessionId = SessionCrypto.decryptToken(this, PreferenceStore.getString("SessionID", ""));
		if (!TextUtils.isEmpty(sessionId)) {
			CookieManager.getInstance().setCookie(url, RequestHelper.sessionCookiePrefix + sessionId);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Inspects the launch URI and returns true when it consumed it, telling start() to stop: an
	 * error dialog was shown or an account switch was started. A user session is decrypted from
	 * the "data", "type" and "seed" parameters; without them the query is checked for HTML pages
	 * and connectivity. Any exception, such as a non-numeric type or seed, is logged and the
	 * method returns false, so the launch continues normally.
	 */
	private boolean handleUrlScheme(Uri uri, String userId, Context context) {
		boolean noDocomoId = true;
		if (uri != null) {
			try {
				DebugLog.verbose(TAG, "[DEBUG4] start() urlscheme\u3000uri:" + uri);

				if (uri.getQueryParameter("data") != null
						&& uri.getQueryParameter("type") != null
						&& uri.getQueryParameter("seed") != null) {

					UserSession session = SessionCrypto.decryptUserSession(
							uri.getQueryParameter("data"),
							Integer.valueOf(uri.getQueryParameter("type")).intValue(),
							Integer.valueOf(uri.getQueryParameter("seed")).intValue());

					// Missing ids are an error unless the URI carries xx=00.
					if ((session.getUserNo() == null || session.getSessionId() == null)
							&& !"00".equals(uri.getQueryParameter("xx"))) {
						Logger.logMessage(uri.toString());
						this.showErrorDialogSimple(16, true);
						return true;
					}
					// Another user: switch the account through the download service
					if (!session.getUserNo().equals(userId)) {
						// The service connection finishes the switch once DownloadService is
						// bound.
						this.sessionConnection.launchUri = uri;
						this.sessionConnection.dataManager = session;
						this.bindService(new Intent(this, DownloadService.class), this.sessionConnection, Context.BIND_AUTO_CREATE);
						return true;
					}
					// The stored id flag is "1" only when the parameter is exactly "1"; absent,
					// "0" or any other value stores "0".
					if (uri.getQueryParameter("docomoIdFlg") != null
							&& !uri.getQueryParameter("docomoIdFlg").equals("0")
							&& uri.getQueryParameter("docomoIdFlg").equals("1")) {
						noDocomoId = false;
					}
					PreferenceStore.putString("docomoIdFlg", noDocomoId ? "0" : "1");
				} else {
					// A query holding an HTML page is shown as error type 10 and consumed.
					if (uri.getQuery() != null
							&& uri.getQuery().contains("<html>")) {
						this.showErrorDialogSimple(10, true);
						return true;
					}
					if (uri.getQuery() != null
							&& uri.getQuery().contains("<!DOCTYPE HTML>")) {
						// This variant also sets the return flags and drops the URI so later
						// resumes do not process it again.
						PreferenceStore.putBoolean("back_to_app", true);
						PreferenceStore.putBoolean("app_to_bookshelf_main", true);
						this.getIntent().setData(null);
						this.clearSchemeUri();
						this.showErrorDialogSimple(10, true);
						return true;
					}
					if (!EbookUtil.isOnline(context)) {
						if (EbookUtil.isAirplaneModeOn(context)) {
							this.showErrorDialogSimple(4, true);
							return true;
						}
						this.showErrorDialogSimple(7, true);
						return true;
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return false;
	}

	/**
	 * Removes the stored session id and id flag, then clears all WebView cookies when any exist or
	 * the top page URL still has one.
	 */
	public void clearCookies() {
		PreferenceStore.removeLogged("SessionID");
		PreferenceStore.removeLogged("docomoIdFlg");
		final CookieManager cookieMan = CookieManager.getInstance();
		if (cookieMan.hasCookies() || cookieMan.getCookie(EbookUtil.getTopUri(getApplicationContext()).toString()) != null) {
			cookieMan.removeAllCookie();
		}
	}

	/**
	 * Tells a running viewer to finish through a local "jp.co.ixvano.ebook.VIEWER_FINISH"
	 * broadcast, then queues the application version request on the model's decoder thread with
	 * the model as callback. Clears versionCheckPending so onResumeFragments does not queue it
	 * again.
	 */
	final void startVersionCheck() {
		DebugLog.debug(TAG, "startVersionCheck");
		Intent vFinishIntent = new Intent();
		vFinishIntent.setAction("jp.co.ixvano.ebook.VIEWER_FINISH");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(vFinishIntent);
		ApplicationVersionRequest task = new ApplicationVersionRequest(this, false);
		task.setParams(new HashMap<String, String>());
		task.setCallback(model);
		if(!onNewIntentCalled) {
			task.stop();
		}
		EbookModel.runOnDecoderThread(task);
		versionCheckPending = false;
	}

	/**
	 * Queues the user auth-key request on the model's loader thread, not the decoder thread the
	 * version check uses, with the model as callback.
	 */
	final void startUserAuthkeyCheck() {
		DebugLog.debug(TAG, "startUserAuthkeyCheck");
		UserAuthKeyRequest task = new UserAuthKeyRequest(this, false);
		task.setParams(new HashMap<String, String>());
		task.setCallback(model);
		if (!onNewIntentCalled) {
			task.stop();
		}
		EbookModel.runOnLoaderThread(task);
	}

	/**
	 * Handles a result whose body is a numeric version code. When it exceeds the installed code
	 * and no reminder from the last three days is stored under "version_check_date", store info is
	 * fetched and an update dialog offered; otherwise handleVersionResult continues the launch. A
	 * non-numeric body with error code "100" starts certification, with another error code shows a
	 * toast, and with none counts as version 0.
	 */
	@Override
	public void onMapLoaded(Map result) {
		DebugLog.verbose(TAG, "onGetVersionSuccess");
		if(result != null && result.containsKey("response_body")) {
			int versionCode0;
			try {
				// The response body is the version code only
				versionCode0 = Integer.valueOf((String)result.get("response_body"));
			} catch (NumberFormatException e) {
				Logger.logException(e);
				if(result.containsKey("error_code")) {
					if("100".equals((String) result.get("error_code"))) {
						this.startCertification();
						return;
					}
					Toast.makeText(this, "version check error", Toast.LENGTH_SHORT).show();
					return;
				}
				versionCode0 = 0;
			}

			Date reminder = PreferenceStore.getDate("version_check_date", (Date) null);
			// Example: a reminder stored three or more days ago plus 3 days is no longer after
			// now, so the update offer returns.
			boolean updateLater = reminder != null ? DateUtils2.addToDate(reminder, Calendar.DATE, 3)
					.after(new Date()) : false;

			if (versionCode0 > EbookUtil.getVersionCode(getApplicationContext()) && !updateLater) {
				// The store info body is "key=value" lines; "Result" must be "OK", and "URL" and
				// "URL2" give the store link and the direct download link.
				final String responseBody = (String) EbookUtil.requestAppStoreInfo(this).get("response_body");
				// When the store info is missing or not OK, no dialog is shown and
				// handleVersionResult is not called from here.
				if (responseBody != null) {
					final Map vMap = new HashMap();
					final String[] datas = responseBody.split("[\\r\\n]+");
					for (String data : datas) {
						vMap.put(data.substring(0, data.indexOf("=")), data.substring(data.indexOf("=") + 1));
					}
					if (((String) vMap.get("Result")).equals("OK")) {
						final String storeURL = (String) vMap.get("URL");
						final String downloadURL = (String) vMap.get("URL2");
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(storeURL));
						final List<ResolveInfo> list =
								this.getPackageManager().queryIntentActivities(intent, 0);
						// The store is preferred when an app can open its URL
						final String adopt = (list != null && list.size() > 0)
								? storeURL : downloadURL;
						if (adopt != null) {
							final CustomInnerButtonDialog dialog =
									new CustomInnerButtonDialog();
							final Bundle b = new Bundle();
							b.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.dialog_version_up_needed);
							b.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_version_up_description);
							b.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.dialog_version_up_install);
							b.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON2, R.string.dialog_version_up_cancel);
							// Request code 119 is the one onActivityResult handles by opening the
							// chosen link on the first inner button and then finishing.
							b.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 119);
							final Bundle dBundle = new Bundle();
							dBundle.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, adopt);
							b.putParcelable(ExtraKeys.CUSTOM_DIALOG_EXTRA, dBundle);
							dialog.setArguments(b);
							dialog.setOnCancelListener(this);
							dialog.setOnInnerButtonClickListener(new InnerButtonClickListener(this, dialog, result));
							// A failure to show the dialog, for example after state was saved, is
							// ignored.
							try {
								FragmentManager fm = this.getSupportFragmentManager();
								if(fm != null) {
									dialog.show(fm, "upgrade_dialog");
								}
							} catch (Exception e) {
							}
						}
					}
				}
			} else {
				handleVersionResult(result);
			}
		}
	}

	/**
	 * Handles an auth-key body of "key=value" lines. On "Result=OK" the current timestamp and
	 * "acct_id" are encrypted with SessionCrypto.encryptAesCbcRandomIv, the encrypted account id
	 * is stored as "AccountID", and both values go to the push SDK as user properties in groups 1
	 * and 2. An empty encryption result throws into the catch, which only logs, so nothing is
	 * stored.
	 */
	@Override
	public void onDataUpdated(Map result) {
		DebugLog.verbose(TAG, "onGetUserAuthkeySuccess");
		if(result != null && result.containsKey("response_body")) {
			try{
				final String responseBody = (String) result.get("response_body");
				if (responseBody != null) {
					final Map vMap = new HashMap();
					final String[] datas = responseBody.split("[\\r\\n]+");
					for (String data: datas) {
						int idx = data.indexOf("=");
						vMap.put(data.substring(0, idx),
								data.substring(idx + 1, data.length()));
					}
					if (((String) vMap.get("Result")).equals("OK")) {
						final String acId = (String) vMap.get("acct_id");
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis()));
						String atag = SessionCrypto.encryptAesCbcRandomIv(
								AppConstants.DATABASE_NAME, date);
						String acId_cs2 = SessionCrypto.encryptAesCbcRandomIv(
								AppConstants.DATABASE_NAME, acId);
						if(atag == null || atag.length() <= 0 || acId_cs2 == null || acId_cs2.length() <= 0) {
							throw new Exception("quataRenPush.synchronizeUserProperties():[" + atag + "][" + acId_cs2 + "]");
						}
						PreferenceStore.putString("AccountID", acId_cs2);

						QuataRenPush push = QuataRenPush.sharedInstance();
						push.setUserPropertyWithGroup(atag, 1);
						push.setUserPropertyWithGroup(acId_cs2, 2);
						push.synchronizeUserProperties();
						DebugLog.verbose(TAG, "quataRenPush.synchronizeUserProperties():[" + atag + "][" + acId_cs2 + "]");
					}
				}
			}
			catch(Exception e){
				DebugLog.debug(TAG, "onGetUserAuthkeySuccess:" + e.getStackTrace());
			}
		}
	}

	/**
	 * Continues the launch after a version check: error code "100" means the session must be
	 * certified again, a takeover wipes local data first, and otherwise the stored bookshelf is
	 * loaded.
	 */
	void handleVersionResult(Map result) {
		if (result.containsKey("error_code") && "100".equals((String) result.get("error_code"))) {
			this.startCertification();
		} else if (this.takeOver) {
			this.startBookShelfDelete();
		} else {
			this.startBookShelfLoad();
		}
	}

	/**
	 * Wipes the local bookshelf for a changed user: title and content rows with no selection,
	 * queued downloads through DownloadService's "download_all_cancel" extra, recently read
	 * content, the model's cached lists and "last_upd_dt". loaderFinished is cleared so the next
	 * online load runs the server sync again.
	 */
	private void startBookShelfDelete() {
		DebugLog.debug(TAG, "startBookShelfDelete");
		EbookModel.deleteWhere(this, TitleContract.CONTENT_URI, (String) null);
		EbookModel.deleteWhere(this, ContentsContract.CONTENT_URI, (String) null);
		Intent svIntent = new Intent(this, DownloadService.class);
		svIntent.putExtra("download_all_cancel", true);
		startService(svIntent);
		EbookUtil.clearRecentlyReadContent(this);
		model.clearCachedLists();
		model.setTitleInfoList(new ArrayList());
		PreferenceStore.removeLogged("last_upd_dt");
		loaderFinished = false;

		this.startBookShelfLoad();
	}

	/**
	 * Asks the model for the identification request; a forced viewer launch uses from code 9 and a
	 * normal one 4, the same values handled by cases 9 and 4 in onProgress.
	 */
	private void sendUserIdentification(boolean forceVisible) {
		DebugLog.debug(TAG, "sendUserIdentification mIsOnNewIntentCalled:"
				+ this.onNewIntentCalled);
		int from = forceVisible ? 9 : 4;
		model.startImeiVerificationRequest(from, !this.onNewIntentCalled);
	}

	final void startBookShelfLoad() {
		this.startDBLoad(true);
	}

	/**
	 * ensureInitialized receives whether the device is online and returns true when loading can go
	 * on; only with finish set does that lead into onStateChanged. startPreviewerActivity passes
	 * false to load without that follow-up.
	 */
	private void startDBLoad(boolean finish) {
		DebugLog.debug(TAG, "startDBLoad");

		boolean wifiLoad = EbookUtil.isOnline(this);
		if (model.ensureInitialized(wifiLoad) && finish) {
			onStateChanged(wifiLoad);
		}
	}

	@Override
	public void onFinished() {
	}

	/**
	 * Posts SetFlagTask to the UI thread with the online flag.
	 */
	@Override
	public void onStateChanged(boolean wifiLoad) {
		DebugLog.debug(TAG, "onLoaderFinished");
		runOnUiThread(new SetFlagTask(this, wifiLoad));
	}

	/**
	 * Runs once the local bookshelf is ready. Online, the first call starts the server sync and
	 * later calls route the launch target. Offline, every item's downloaded flag and position are
	 * reset, checkDownloadedFiles runs once with true and once with false, recommendations load
	 * and the first launch ends.
	 */
	final void onLoaderFinished(boolean wifiLoad) {
		model.loadBookshelf();

		if (wifiLoad) {
			if(!loaderFinished) {
				// Under the translucent theme the bookshelf view stays hidden while the sync runs.
				if("Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", ""))) {
					FragmentManager fm = this.getSupportFragmentManager();
					if(fm != null) {
						BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
						if(bsmf != null && bsmf.getView() != null) {
							DebugLog.verbose(TAG, "onLoaderFinished: BookShelfMainFragment.View.GONE");
							bsmf.getView().setVisibility(View.GONE);
						}
					}
				}
				DebugLog.verbose(TAG, "onLoaderFinished: startBookShelfSync");
				this.startBookShelfSync();
				loaderFinished = true;
			} else {
				DebugLog.verbose(TAG, "onLoaderFinished mLoaderFinished true");
				this.moveToNextState(true);
			}
		} else {
			Iterator titles = model.getTitleInfoList().iterator();
			while (titles.hasNext()) {
				for (ContentItem item : (List<ContentItem>) ((TitleInfo) titles.next()).getItems()) {
					item.downloaded = false;
					item.downloadedPosition = 0;
				}
			}
			EbookUtil.checkDownloadedFiles(this, model, true);
			EbookUtil.checkDownloadedFiles(this, model, false);
			model.fetchRecommendCoverflow(!this.onNewIntentCalled);
			this.clearFirstLaunch();
			runOnUiThread(new GlobalFlagTask(this));
		}
	}

	/**
	 * Starts the server bookshelf sync. The ad banner is requested again when no banner URL is
	 * cached or its "banner_ttl" time has passed; a missing ttl defaults to one day ahead
	 * (86400000 ms), so it alone never triggers a request. The sync runs on the decoder thread
	 * with the model as callback.
	 */
	private void startBookShelfSync() {
		DebugLog.verbose(TAG, "startBookShelfSync");
		this.syncRunning = true;

		String bannerUrl = model.getBannerUrl();
		long timestamp = PreferenceStore.getLong("banner_ttl", new Date().getTime() + 86400000L);
		if(bannerUrl == null || timestamp < new Date().getTime()) {
			AdvertBannerRequest bannerReq = new AdvertBannerRequest(this);
			bannerReq.setParams(new HashMap<String, String>());
			bannerReq.setCallback(model);
			EbookModel.runOnLoaderThread(bannerReq);
		}

		BookshelfSyncTask task = new BookshelfSyncTask(this);
		task.setParams(new HashMap<String, String>());
		task.setCallback(model);
		if (!this.onNewIntentCalled) {
			task.stop();
		}
		EbookModel.runOnDecoderThread(task);
	}

	/**
	 * Refreshes every title's content and notifies the model's listeners. Unless stopped, it then
	 * clears syncRunning, keeps the error code for moveToNextState, refreshes download states,
	 * removes any progress dialog, and sends a URI launch straight to the previewer.
	 */
	@Override
	public void onVisibilityChanged(boolean result, int bookSyncError0) {
		if (model.getTitleInfoList() != null) {
			for (TitleInfo ttl : (List<TitleInfo>) model.getTitleInfoList()) {
				model.updateTitleContent(ttl);
			}
			model.notifyChanged();
		}
		DebugLog.verbose(TAG, "onSyncAllBooksFinished");
		if (!this.stopped) {
			this.syncRunning = false;
			this.bookSyncError = bookSyncError0;
			EbookUtil.refreshDownloadStates(this, model, this.takeOver, result);
			FragmentManager fm = getSupportFragmentManager();
			DebugLog.verbose(TAG, "onSyncAllBooksFinished " + "FragmentManager get");
			if (fm != null) {
				ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
				// The removal allows state loss so it still works after state was saved.
				if (progressDialog != null) {
					DebugLog.verbose(TAG, "onSyncAllBooksFinished " + "ProgressDialog remove");
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.remove(progressDialog);
					transaction.commitAllowingStateLoss();
				} else {
					DebugLog.verbose(TAG, "onSyncAllBooksFinished "+ "ProgressDialog is null");
				}
			}
			// The bookshelf is marked as reached before handing the URI to the previewer.
			if(isSchemeString()) {
				PreferenceStore.putBoolean("app_to_bookshelf_main", true);
				this.startPreviewerActivity(false);
			}
		}
	}

	/**
	 * Refreshes title contents after one book changed; with b1 set it also shows that book: no
	 * item opens the bookshelf main screen, list mode opens the bookshelf at the item's title and
	 * content (VISIBLE_FLG is the inverse of reloadBook), and detail mode switches the detail list
	 * to the item's title.
	 */
	@Override
	public void onBookLoaded(ContentItem item0, boolean reloadBook, boolean b1) {
		DebugLog.debug(TAG, "onSyncOneBookFinished");
		if (model.getTitleInfoList() != null) {
			for (TitleInfo ttl : (List<TitleInfo>) model.getTitleInfoList()) {
				model.updateTitleContent(ttl);
			}
			model.notifyChanged();
		}
		if(b1) {
			if (item0 != null) {
				FragmentManager fm = getSupportFragmentManager();
				if (fm != null) {
					BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
					BaseAdapter adapter = null;
					if (bookShelfMainFragment != null) {
						bookShelfMainFragment.updateAdapter();
						if (bookShelfMainFragment.getBookShelfMode() != BookShelfMode.DETAIL) {
							Bundle b = new Bundle();
							b.putLong("title_id", item0.titleId);
							b.putString(ExtraKeys.CONTENTS_ID, item0.contentId);
							b.putBoolean(ExtraKeys.VISIBLE_FLG, !reloadBook);
							this.changeState(LauncherScreen.BOOKSHELF_MAIN, b);
							adapter = bookShelfMainFragment.getBookshelfTitleAdapter();
						} else {
							FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
							if(fm2 == null)return;
							ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
							if(cdf != null) {
								Bundle b = new Bundle();
								b.putLong("title_id", item0.titleId);
								cdf.changeContent(b);
								adapter = (BaseAdapter) cdf.getListAdapter();
							}
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				this.changeState(LauncherScreen.BOOKSHELF_MAIN);
			}
		}
	}

	/**
	 * Runs after download states are refreshed. Unless an update was started, SetupTask is queued
	 * on the database thread first. A started update clears its flag and dialogs and rebuilds the
	 * title list with each title's current item and newest date reset; otherwise this ends the
	 * launch, so moveToNextState routes the target and the bookshelf is shown.
	 */
	@Override
	public void onRefresh() {
		DebugLog.debug(TAG, "onSyncDownloadStatusFinished" + this.stopped + ":" + this.paused);

		if(!startUpdate) {
			EbookModel.postToDatabaseThread(new SetupTask(this));
		}
		if (!this.stopped) {
			BaseAdapter adapter = this.getCurrentListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}

			// A return from the translucent activity is handled as active even if paused was left
			// set.
			if("translucent".equals(PreferenceStore.getString("whereareyoufrom", "Top"))) {
				DebugLog.verbose(TAG, "透明アクティビティから本棚呼び出し　");
				PreferenceStore.putString("whereareyoufrom", "Top");
				this.paused = false;
			} else if (this.paused) {
				this.setUpdateDialogVisible(false);
				return;
			}
			FragmentManager fm = this.getSupportFragmentManager();
			if (fm != null) {
				BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm
						.findFragmentByTag("main_bookshelf_fragment");
				if (bookShelfMainFragment != null) {
					bookShelfMainFragment.initCurrentSortBar();
				}
				if (this.startUpdate) {
					this.startUpdate = false;
					this.setUpdateDialogVisible(false);
					this.setProgressDialogVisible(false);
					if (bookShelfMainFragment != null
							&& bookShelfMainFragment.getBookShelfMode() != BookShelfMode.DETAIL) {
						BookshelfItemAdapter adapter2 = bookShelfMainFragment.getBookshelfTitleAdapter();
						if (adapter2 != null) {
							if (model.getTitleInfoList() != null) {
								for (TitleInfo ttl0 : (List<TitleInfo>) model.getTitleInfoList()) {
									ttl0.setCurrentItem(null);
									ttl0.newestDate = null;
									ttl0.updateNewestDate(null);
								}
							}
							adapter2.setSelectable(true);
							adapter2.setItems(model.getTitlesWithItems());
							adapter2.notifyDataSetChanged();
						}
					}
					if(bookShelfMainFragment != null) {
						bookShelfMainFragment.updateAdapter();
						FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
						if(fm2 != null) {
							ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
							if(cdf != null) {
								cdf.updateAdapter();
							}
						}
					}
				} else {
					this.moveToNextState(true);
					showBookShelfMain();
					this.setProgressDialogVisible(false);
				}
			}
		}
	}

	/**
	 * Drops the stored session and shows the CERTIFICATION screen; the downloading, update and
	 * progress dialogs are hidden rather than dismissed, and showOverlayAndDialogs can show them
	 * again later.
	 */
	private void startCertification() {
		DebugLog.debug(TAG, "startCertification");
		PreferenceStore.removeLogged("SessionID");
		PreferenceStore.removeLogged("docomoIdFlg");
		this.setDownloadingDialogVisible(true);
		this.setUpdateDialogVisible(true);
		this.setProgressDialogVisible(true);
		this.changeState(LauncherScreen.CERTIFICATION);
	}

	/**
	 * Continues after a successful login. It pops the certification screen with the plain activity
	 * back handling, skipping handleBackPressed's screen rules, and refreshes the action bar for
	 * the new top. A takeover cancels notifications and pending loader work, wipes and reloads the
	 * bookshelf and asks for identification again; otherwise the last failed request is retried
	 * or, without one, the bookshelf loads. An IllegalStateException from fragment work after
	 * state was saved ends it silently.
	 */
	final void resumeAfterLogin() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			if(fm != null) {
				if (fm.getBackStackEntryCount() > 0) {
					super.onBackPressed();
					int count = fm.getBackStackEntryCount();
					if (count > 0) {
						String t = fm.getBackStackEntryAt(count - 1).getName();
						if(t != null) {
							this.updateActionBar(LauncherScreen.valueOf(t));
						}
					}
				}
				FragmentManager.BackStackEntry p = this.getTopBackStackEntry();

				if(p == null) {
					this.findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.VISIBLE);
				}

				// The progress dialog is shown only when a screen remains to host it.
				if(p != null && takeOver) {
					ProgressDialog progressDialog = new ProgressDialog();
					Bundle b = new Bundle();
					b.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.in_contact);
					progressDialog.setArguments(b);
					progressDialog.show(fm, "progress_dialog");
				}

				if (takeOver) {
					((NotificationManager) getSystemService(
					  Context.NOTIFICATION_SERVICE)).cancelAll();

					model.clearLastFailedRequest();
					// The model's queued loader and database work is cleared before the wipe.
					EbookModel.stopLoaderThread();
					EbookModel.clearDatabaseCallbacks();
					startBookShelfDelete();
					needIdentification = true;
					this.startUserAuthkeyCheck();
				} else {
					String accountId = PreferenceStore.getString("AccountID", "");
					// A first launch or a missing account id triggers another auth-key check.
					if(firstLaunch || accountId.length() == 0) {
						this.startUserAuthkeyCheck();
					}
					if(p != null) {
						this.enterState(LauncherScreen.valueOf(p.getName()));
					}
					if (model.getLastFailedRequest() == null) {
						this.startBookShelfLoad();
					} else {
						int count = fm.getBackStackEntryCount();
						if (count > 0) {
							String t2 = fm.getBackStackEntryAt(count - 1).getName();
							if(t2 != null) {
								this.updateViewVisibility(LauncherScreen.valueOf(t2));
							}
						}
						this.showOverlayAndDialogs();
						model.retryLastFailedRequest();
					}
				}
			}
		} catch(IllegalStateException e) {
		}
	}

	/**
	 * Stores the session from the identification result. The server's "SessionID" value is set as
	 * a cookie on urlOrigin and read back, the id is cut from that cookie string, and a "UserNo"
	 * different from the stored user marks a takeover. SyncTime, the encrypted ids and the SIM
	 * serial are saved for the checks in start(), and login then continues now or, when paused,
	 * through a parked LauncherInitTask.
	 */
	@Override
	public void handleResult(String result, boolean forceVisible) {
		DebugLog.debug(TAG, "onSuccessUserMyId");
		DebugLog.info(TAG, "QWM onSuccessUserMyId() flag " + forceVisible);

		Map vMap = EbookUtil.parseParams(result);
		String urlOrigin = new O().getFirstString();
		String userId = (String) vMap.get("UserNo");
		String _sessionId = (String) vMap.get("SessionID");

		final CookieManager cookieMan = CookieManager.getInstance();
		cookieMan.setCookie(urlOrigin, _sessionId);
		String __sessionId = cookieMan.getCookie(urlOrigin);
		// The cookie read back must start with the session prefix. The id is the text between it
		// and the first ";", or the end of the string when there is none.
		int sessionEnd = __sessionId.indexOf(";");
		// Example: with prefix P, "Pabc; x=1" and "Pabc" both give "abc".
		String sessionId = __sessionId
				.substring(RequestHelper.sessionCookiePrefix.length(), sessionEnd < 0 ? __sessionId.length() : sessionEnd);

		String curId = SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", ""));
		PreferenceStore.getString("AccountID", "");

		if(!userId.equals(curId)) {
			takeOver = true;
		} else {
			takeOver = false;
		}

		final SimpleDateFormat msnFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
		PreferenceStore.putString("SyncTime", msnFormatter.format(new Date()));
		PreferenceStore.putString("UserID", SessionCrypto.encryptToken(this, userId));
		PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(this, sessionId));
		PreferenceStore.putString("MSN_NO", EbookUtil.getSimSerialNumber(this));
		// The stored id flag is "1" for a forced viewer login or off the mobile network, "0" on
		// the mobile network.
		if(forceVisible) {
			PreferenceStore.putString("docomoIdFlg", "1");
		} else if (EbookUtil.isMobileNetwork(getApplicationContext())) {
			PreferenceStore.putString("docomoIdFlg", "0");
		} else {
			PreferenceStore.putString("docomoIdFlg", "1");
		}

		if(this.paused) {
			this.pendingRunnables.add(new LauncherInitTask(this));
		} else {
			this.resumeAfterLogin();
		}
	}

	/**
	 * Closes any delete dialog and sends the current downloading dialog's download to the
	 * background.
	 */
	private void resumeBackgroundDownload() {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			DialogFragment delDialog = (DialogFragment) fm.findFragmentByTag("delete_dialog");
			if(delDialog != null)delDialog.dismiss();
			DownloadingDialog ddialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
			if(ddialog != null) {
				ddialog.startBackgroundDownload();
			}
		}
	}

	/**
	 * Reconciles a running download with the launch target and returns true when it has shown
	 * something and the caller must stop routing. A download at position 3 or cancelled by the
	 * user is cancelled; a foreground one for another item gets a notice that it moves to the
	 * background; a matching content id reopens the bookshelf at the title. Without a dialog, a
	 * foreground task is cancelled and queued again as a background download unless its storage
	 * type is 3.
	 */
	private boolean resumeDownloadDialog(String titleId, String itemId, boolean sampleFlg) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm == null) {
			return false;
		}

		DownloadingDialog dialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
		if(dialog != null) {
			ContentItem contentInfo = dialog.getContentInfo();
			boolean fgFlag = dialog.isForegroundDownload();
			Bundle b = null;
			// Sample launches and launches without a title get no bundle.
			if(titleId != null && !sampleFlg) {
				b = new Bundle();
				b.putLong("title_id", Long.valueOf(titleId));
			}
			if(dialog.getDownloadPosition() == 3 || dialog.mCancelBtnClicked) {
				dialog.cancelDownload();
			} else if(fgFlag && itemId != null
					&& Long.valueOf(titleId).longValue() == contentInfo.titleId
					&& itemId.contains(contentInfo.contentId.substring(contentInfo.contentId.length()-4))) {
				// Reached for a foreground download of the same title whose content id's last four
				// characters appear in itemId; a content id ending in "0042" matches any itemId
				// containing "0042".
				dialog.show();
			} else if(fgFlag && !contentInfo.contentId.equals(itemId)) {
				CustomDialog cd = new CustomDialog();
				Bundle c = new Bundle();
				c.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_download_change_to_background);
				c.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				cd.setArguments(c);
				cd.setOnCancelListener(this);
				cd.setOnClickListener(this);
				cd.show(fm, "error_dialog");
				return true;
			} else if (contentInfo.contentId.equals(itemId)) {
				this.changeState(LauncherScreen.BOOKSHELF_MAIN, b);
				dialog.show();
				return true;
			} else {
				dialog.dismiss();
			}
		} else {
			DownloadTask task = EbookModel.getForegroundDownload();
			if (task != null) {
				ContentItem currentContent = task.getContent();
				if(currentContent != null) {
					CustomDialog cd = new CustomDialog();
					Bundle c = new Bundle();
					c.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_download_change_to_background);
					c.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
					cd.setArguments(c);
					cd.setOnCancelListener(this);
					cd.setOnClickListener(this);
					cd.show(fm, "error_dialog");
					if(task.getStorageType() != 3) {
						EbookModel.cancelForegroundDownload(true);
						if(currentContent.getProgress() != null) {
							currentContent.getProgress().disabled = true;
						}
						EbookModel.postToDatabaseThread(new BackgroundDownloadTask(this, this, currentContent));
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Routes the launch target carried by the intent, as URI query parameters or extras, then
	 * consumes it so it is handled once. With neither it only settles the current screen. A sample
	 * opens from its sample record, a comma list of ids goes to downloadItems, an unknown or stale
	 * item triggers a single-book sync, and a known one opens the bookshelf, or the forced viewer
	 * for a URI launch, at that title and content. flag lets a running download dialog intercept
	 * first.
	 */
	final void moveToNextState(boolean flag) {
		DebugLog.debug(TAG, "moveToNextState intent:" + this.getIntent());
		Intent intent = this.getIntent();
		String titleId0 = null;
		String itemId0 = null;
		String sampleFlg = null;
		String itemType = null;
		boolean dlConfirm = false;
		if(intent != null) {
			Uri data = intent.getData();
			Bundle extras = intent.getExtras();
			DebugLog.debug(TAG, "moveToNextState getData:" + intent.getData());
			DebugLog.debug(TAG, "moveToNextState getExtras:" + intent.getExtras());
			if(data != null) {
				titleId0 = data.getQueryParameter("title_id");
				itemId0 = data.getQueryParameter("item_id");
				sampleFlg = data.getQueryParameter(ExtraKeys.SAMPLE_FLG);
				itemType = data.getQueryParameter(ExtraKeys.ITEM_TYPE);
				// A URI target needs identification again when its screen is entered.
				needIdentification = true;
				dlConfirm = false;
			} else {
				// No target at all: keep the current screen when one exists and there is no
				// takeover, otherwise open the bookshelf; then show error type 10 once if the last
				// sync failed with 401 or 405.
				if(extras == null) {
					FragmentManager fm = this.getSupportFragmentManager();
					if(!this.takeOver && fm.getBackStackEntryCount() > 0) {
						this.refreshActionBar();
					} else {
						this.changeState(LauncherScreen.BOOKSHELF_MAIN);
					}
					this.onNewIntentCalled = false;
					this.takeOver = false;
					int count = fm.getBackStackEntryCount();
					if(count > 0) {
						String t = fm.getBackStackEntryAt(count - 1).getName();
						if(t != null) {
							this.updateViewVisibility(LauncherScreen.valueOf(t));
						}
					}
					if(this.bookSyncError != 405 && this.bookSyncError != 401) {
						return;
					}
					if(!shouldShowErrorDialog(fm, "error_dialog")) {
						this.showErrorDialog(10, false, true);
					}
					this.bookSyncError = 0;
					return;
				}
				// Extras without "title_id" give getLong's default 0, so titleId0 becomes "0"
				// rather than null.
				titleId0 = String.valueOf(extras.getLong("title_id"));
				itemId0 = extras.getString("item_id");
				itemType = extras.getString(ExtraKeys.ITEM_TYPE);
				dlConfirm = extras.getBoolean("show_download_failed_dialog", false);
				sampleFlg = null;
			}
			if(data != null) {
				// Without a sync error, a URI lacking title_id opens the bookshelf main screen
				// before the rest runs.
				if(bookSyncError != 405 && bookSyncError != 401) {
					if(titleId0 == null || titleId0.length() == 0) {
						this.changeState(LauncherScreen.BOOKSHELF_MAIN);
					}
				} else {
					// During maintenance only offline reading of downloaded items is allowed
					long titleId1 = titleId0 == null ? 0L : Long.valueOf(titleId0).longValue();
					ContentItem contentItem = model.findContentById(titleId1, itemId0);
					boolean offlineAllowed = false;
					boolean abort;
					if (sampleFlg != null && sampleFlg.equals("1")) {
						abort = true;
					} else if (bookSyncError == 401) {
						abort = true;
					} else if (titleId0 == null) {
						abort = false;
					} else if (itemType != null && itemId0 != null && itemId0.contains(",")) {
						abort = true;
					} else if (contentItem != null && !contentItem.downloaded) {
						abort = true;
					} else if (contentItem != null && contentItem.deleted) {
						abort = true;
					} else if (contentItem != null && contentItem.downloaded) {
						// Example: a "last_offline_access" stamp three days old keeps ts within
						// 604800000 ms (7 days) of it, so the item opens with no dialog; at eight
						// days the dialog shows and routing stops. With no stamp the access is
						// allowed and stamped now.
						abort = true;
						long ts = System.currentTimeMillis();
						if (PreferenceStore.contains("last_offline_access")) {
							if (ts <= PreferenceStore.getLong("last_offline_access", ts) + 604800000L) {
								offlineAllowed = true;
							}
						} else {
							offlineAllowed = true;
							PreferenceStore.putLong("last_offline_access", ts);
						}
					} else if(contentItem == null) {
						abort = true;
					} else {
						abort = false;
					}

					if(!offlineAllowed) {
						this.showErrorDialog(10, abort, true);
						this.bookSyncError = 0;
						if(abort)return;
					}
				}
			}
			// When resumeDownloadDialog takes over, the method returns with the intent's data and
			// extras still in place.
			if (flag) {
				try {
					if (resumeDownloadDialog(titleId0, itemId0, "1".equals(sampleFlg))) {
						return;
					}
				} catch(IllegalStateException e) {
				}
			}

			// Consuming the target stops onResumeFragments or a later resume from routing it
			// again.
			if(data != null) {
				intent.setData(null);
			}
			if(extras != null) {
				extras.clear();
				intent.replaceExtras((Bundle) null);
			}
		}

		// Sample target: its record in the sample table, new or existing, gets a fresh
		// downloadDate, becomes the model's current content, and the coverflow reloads before
		// navigating.
		if(sampleFlg != null && sampleFlg.equals("1")) {
			DownloadRecord2 record = model.findBookshelfItem(Long.valueOf(titleId0).longValue(), itemId0);
			if (record == null) {
				record = new DownloadRecord2();
				record.titleId = Long.valueOf(titleId0);
				record.contentId = itemId0;
				record.downloadDate = System.currentTimeMillis();
				record.userId = PreferenceStore.getString("UserID", "");

				model.addBookshelfItem(this, record);
				EbookModel.updateValues(this, SampleContract.CONTENT_URI, record);

			} else {
				record.downloadDate = System.currentTimeMillis();
				ContentValues ROW = new ContentValues();
				record.putId(ROW);
				model.sortBookshelf();
				EbookModel.updateById(this, SampleContract.CONTENT_URI, record.id, ROW);
			}
			model.setCurrentContent(record);
			model.reloadCoverFlowDefault();
			resumeBackgroundDownload();

			if (this.isSchemeString()) {
				DebugLog.verbose(TAG, "moveToNextState sample and SchemeString true");
				this.changeState(LauncherScreen.FORCE_DISP_VIEWER, null);
			} else {
				DebugLog.verbose(TAG, "moveToNextState sample and SchemeString false");
				this.changeState(LauncherScreen.BOOKSHELF_MAIN, null);
			}

			Bundle b = new Bundle();
			b.putLong("title_id", Long.valueOf(titleId0));
			b.putString("item_id", itemId0);
			b.putBoolean(ExtraKeys.SAMPLE_FLG, true);
			b.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, 3);
			b.putBoolean(ExtraKeys.SAMPLE_FLG, true);
			b.putBoolean(ExtraKeys.NEED_IDENTIFICATION, true);
		} else if(titleId0 == null) {
			DownloadingDialog dialog = (DownloadingDialog) this.getSupportFragmentManager().findFragmentByTag("downloading_fragment");
			if(dialog != null) {
				dialog.startBackgroundDownload();
				dialog.dismiss();
			}
		} else {
			if(getSupportFragmentManager() == null) {
				DebugLog.debug(TAG, "No fragment manager at this time!");
				return;
			}

			// Several ids become full content ids: itemType, the title id zero-padded to ten
			// digits, "_", then the id. Example: itemType "A", title 123 and ids "7,8" give
			// "A0000000123_7" and "A0000000123_8".
			if(itemType != null && itemId0 != null && itemId0.contains(",")) {
				String[] ids = itemId0.split(",");
				if(ids != null) {
					for(int i = 0, imax = ids.length; i < imax; ++i) {
						ids[i] = String.format("%s%010d_%s", itemType, Long.valueOf(titleId0), ids[i]);
					}
				}
				this.downloadItems(ids);
			} else {
				long titleId = Long.valueOf(titleId0);

				TitleInfo ttl = model.findTitleById(titleId);
				ContentItem item = model.findContentById(titleId, itemId0);

				// A target missing locally, deleted, past its download expiry or with contentNo 0
				// is synced from the server with move_to_state NONE and no coverflow sync; an
				// expired item then stops here, while the others still open the bookshelf below.
				if (ttl == null
						|| item == null
						|| item.deleted
						|| item.downloadExpireDate.before(
								Calendar.getInstance().getTime())
						|| item.contentNo == 0L) {
					Map params = new HashMap();
					params.put("title_id", titleId0);
					params.put("item_id", itemId0);
					params.put("move_to_state", SyncMode.NONE.name());
					DebugLog.verbose(TAG, "SyncOneBook params: " + params.toString());
					OneBookSyncTask task = new OneBookSyncTask(this);
					task.setCallback(model);
					task.setParams(params);
					task.disableSyncCoverflow();
					EbookModel.runOnDecoderThread(task);

					DebugLog.verbose(TAG, "moveToNextState downloadExpiredDate.before check");

					if (item != null
							&& item.downloadExpireDate.before(
									Calendar.getInstance().getTime())) {
						DebugLog.verbose(TAG, "moveToNextState downloadExpiredDate.before");
						return;
					}
				}

				Bundle b = new Bundle();
				b.putLong("title_id", titleId);
				b.putString(ExtraKeys.CONTENTS_ID, itemId0);
				b.putBoolean("show_download_failed_dialog", dlConfirm);
				b.putBoolean(ExtraKeys.NEED_IDENTIFICATION, needIdentification);
				resumeBackgroundDownload();

				// A viewer activity other than this one is closed so the bookshelf comes to the
				// front.
				ServerTaskListener cb = ((EbookApplication) this.getApplication()).getCache().getViewerCallback();
				if(cb != null && cb instanceof Activity
						&& !cb.getClass().equals(EbookLauncher.class)) {
					((Activity) cb).finish();
				}

				// Opening a deleted item restores it, and an item whose contentsType is not 1 is
				// switched to 1 and saved on the database thread, with its title's current item
				// cleared.
				if(item != null) {
					if(item.deleted) {
						item.deleted = false;
					}
					if(item.contentsType != 1) {
						ttl.setCurrentItem((ContentItem) null);
						item.contentsType = 1;
						EbookModel.postToDatabaseThread(new ContentsTypeUpdateTask(this, item));
					}
				}
				if (this.isSchemeString()) {
					DebugLog.verbose(TAG, "moveToNextState: changeState FORCE_DISP_VIEWER");
					this.changeState(LauncherScreen.FORCE_DISP_VIEWER, b);
				} else {
					DebugLog.verbose(TAG, "moveToNextState: changeState BOOKSHELF_MAIN");
					this.changeState(LauncherScreen.BOOKSHELF_MAIN, b);
				}
			}
		}

		// Both flags are cleared only on paths that reach the end; the early returns leave them
		// set.
		this.onNewIntentCalled = false;
		this.takeOver = false;
	}

	/**
	 * Hands several content ids to DownloadService through downloadConfirmConnection, which
	 * receives them once bound.
	 */
	public void downloadItems(String[] items) {
		this.downloadConfirmConnection.contentIds = items;
		this.bindService(new Intent(this, DownloadService.class),
				this.downloadConfirmConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onBackPressed() {
		this.handleBackPressed(false);
	}

	/**
	 * Handles back. Repeated presses within 500 ms are dropped unless fromEvent is true, as for
	 * key events, title taps and the recursive call. The top screen decides: the bookshelf list
	 * finishes the activity and its detail view returns to the list; certification without a
	 * session finishes; help during the welcome flow returns to the bookshelf and shows welcome
	 * again; the IMEI screen during a takeover pops to the bookshelf; anything else pops one entry
	 * and refreshes the screen below.
	 */
	public void handleBackPressed(boolean fromEvent) {
		DebugLog.verbose(TAG, "onBackPressed: " + fromEvent);

		// Repeated back presses are ignored until the reset task runs
		if (fromEvent || !isBackPressedPending()) {
			FragmentManager fm = getSupportFragmentManager();
			if(fm != null) {
				String sessionId = SessionCrypto.decryptToken(this,
						PreferenceStore.getString("SessionID", ""));
				// An empty stack leaves back to the default activity handling.
				if(fm.getBackStackEntryCount() <= 0) {
					super.onBackPressed();
				} else {
					scheduleBackPressedReset();
					String t = this.getTopBackStackName();
					if (t == null) {
						super.onBackPressed();
					} else if(LauncherScreen.BOOKSHELF_MAIN.name().equals(t)){
						BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
						if(bookShelfMainFragment != null) {
							if (bookShelfMainFragment.getBookShelfMode() != BookShelfMode.DETAIL) {
								this.finish();
							} else {
								if ((ContentsDetailFragment) bookShelfMainFragment.getChildFragmentManager()
										.findFragmentByTag("detail_contents_fragment") != null) {
									popDetailFragment();
								}
								bookShelfMainFragment.showBookShelves(null);
							}
						}
					} else if(LauncherScreen.CERTIFICATION.name().equals(t) && sessionId.equals("")) {
						this.finish();
					} else if(LauncherScreen.HELP.name().equals(t) && this.showWelcome) {
						fm.popBackStackImmediate(LauncherScreen.BOOKSHELF_MAIN.name(), 0);
						new WelcomeDialog().show(fm, "welcome_dialog");
						this.updateActionBar(LauncherScreen.BOOKSHELF_MAIN);
						this.updateViewVisibility(LauncherScreen.BOOKSHELF_MAIN);
					} else if(LauncherScreen.IMEI_REPLACE.name().equals(t) && this.takeOver) {
						fm.popBackStackImmediate(LauncherScreen.BOOKSHELF_MAIN.name(), 0);
					} else if(fm.popBackStackImmediate()) {
						t = this.getTopBackStackName();
						if(t.length() > 0) {
							LauncherScreen ls = LauncherScreen.valueOf(t);
							this.enterState(ls);
							this.updateViewVisibility(ls);
							if (ls == LauncherScreen.BOOKSHELF_MAIN) {
								BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
								if(bookShelfMainFragment != null) {
									FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
									if(fm2 == null)return;
									BaseAdapter adapter;
									boolean removeNew;
									if (bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL) {
										ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
										if (cdf != null) {
											adapter = (BaseAdapter) cdf.getListAdapter();
										} else {
											adapter = null;
										}
										removeNew = adapter instanceof ContentListAdapter
												&& ((ContentListAdapter) adapter).countNewItems() <= 0;
									} else {
										adapter = bookShelfMainFragment.getBookshelfTitleAdapter();
										removeNew = false;
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									if(removeNew) {
										this.handleBackPressed(true);
									}
								}
							}
						}
						// Coming back onto the delete list starts identification with from code 1,
						// which onProgress answers by running the bookshelf sync again.
						if(LauncherScreen.DELETE_LIST.name().equals(t)) {
							DebugLog.verbose(TAG, "[DEBUG7] onBackPressed DELETE_LIST");
							DebugLog.verbose(TAG, "[DEBUG7] onBackPressed startUpdate()");
							try{
								model.startImeiVerification(1);
							} catch(Exception e) {
								Logger.logException(e);
								DebugLog.debug(TAG, "[DEBUG7] updateContentList\u3000Exception:"
										+ e.toString());
							}
						}
					}
				}
			}
		}
	}

	public ActionBar getLauncherActionBar() {
		return actionBar;
	}

	/**
	 * Saves the flags and UI visibility that onCreate and onRestoreInstanceState read back;
	 * stateSaved tells onDestroy to keep the loader thread.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DebugLog.verbose(TAG, "onSaveInstanceState call");
		super.onSaveInstanceState(outState);
		outState.putBoolean("sync_running_state", syncRunning);
		outState.putBoolean("in_setting", inSetting);
		outState.putBoolean("take_over", takeOver);
		outState.putInt("SortType", EbookUtil.getSortTypeStringId(this));
		outState.putBoolean(ExtraKeys.NEW_ITEM_ONLY, PreferenceStore.getBoolean(ExtraKeys.NEW_ITEM_ONLY, false));
		outState.putBoolean(ExtraKeys.RECOMMEND_HIDDEN, PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN, false));
		View v = findViewById(R.id.frag_bookshelf_inner_overlay);
		outState.putInt("inner_overlay_visible", v != null ? v.getVisibility() : View.INVISIBLE);
		v = findViewById(R.id.frag_bookshelf_overlay);
		outState.putInt("overlay_visible", v != null ? v.getVisibility() : View.INVISIBLE);
		outState.putInt("actionbar_visible", actionBar == null ? View.GONE : actionBar.getVisibility());
		outState.putString("model_ref_hash", model.toString());
		outState.putInt("setting_current", currentSetting);
		if(stateBundle != null) {
			outState.putBundle("state_bundle", stateBundle);
		}
		outState.putBoolean("show_welcome", showWelcome);
		outState.putBoolean("cancel_update", cancelUpdate);
		outState.putBoolean("start_update", startUpdate);
		outState.putBundle("fg_dl_bundle", fgDownloadBundle);
		outState.putBoolean("first_launch", firstLaunch);
		outState.putBoolean(ExtraKeys.NEED_IDENTIFICATION, needIdentification);
		outState.putBoolean("download_failed_used", downloadFailedUsed);
		outState.putInt("booksync_error", bookSyncError);
		this.stateSaved = true;
	}

	/**
	 * Restores what onSaveInstanceState stored; missing overlay values default to visible and a
	 * missing setting to -1.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(mainFrame == null) {
			mainFrame = this.findViewById(R.id.bookshelf_main_frame);
		}
		syncRunning = savedInstanceState.getBoolean("sync_running_state");
		inSetting = savedInstanceState.getBoolean("in_setting");
		takeOver = savedInstanceState.getBoolean("take_over");
		int visibility = savedInstanceState.getInt("overlay_visible", View.VISIBLE);
		View v = mainFrame.findViewById(R.id.frag_bookshelf_overlay);
		v.setVisibility(visibility);
		visibility = savedInstanceState.getInt("inner_overlay_visible", View.VISIBLE);
		v = mainFrame.findViewById(R.id.frag_bookshelf_inner_overlay);
		v.setVisibility(visibility);
		currentSetting = savedInstanceState.getInt("setting_current", -1);
		stateBundle = savedInstanceState.getBundle("state_bundle");
		showWelcome = savedInstanceState.getBoolean("show_welcome", false);
		cancelUpdate = savedInstanceState.getBoolean("cancel_update", false);
		startUpdate = savedInstanceState.getBoolean("start_update", false);
		fgDownloadBundle = savedInstanceState.getBundle("fg_dl_bundle");
		firstLaunch = savedInstanceState.getBoolean("first_launch");
		needIdentification = savedInstanceState.getBoolean(ExtraKeys.NEED_IDENTIFICATION);
		this.downloadFailedUsed = savedInstanceState.getBoolean("download_failed_used", false);
		this.bookSyncError = savedInstanceState.getInt("booksync_error", 0);
	}

	/**
	 * Acts on a request handed back by another activity. from 0 or 1 opens the item: in list mode
	 * a ShowBookShelfTask is parked in pendingRunnables, which onResumeFragments runs once the
	 * activity resumes after the result; in detail mode the detail fragment plays or downloads it.
	 * from 2 opens the bookshelf at the title, posted 100 ms later while paused. Other values,
	 * including the -1 default, are ignored.
	 */
	private void handleDownloadRequest(int from, long titleId, String itemId) {
		switch(from) {
			case 0:
			case 1:
				if(itemId != null) {
					FragmentManager fm = getSupportFragmentManager();
					if(fm != null) {
						BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
						if(bsmf != null) {
							FragmentManager fm2 = bsmf.getChildFragmentManager();
							if(fm2 != null) {
								ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
								BookShelfMode mode = bsmf.getBookShelfMode();
								if(mode != BookShelfMode.DETAIL) {
									Bundle b = new Bundle();
									b.putLong("title_id", titleId);
									b.putString(ExtraKeys.CONTENTS_ID, itemId);
									pendingRunnables.add(new ShowBookShelfTask(this, fm, b));
								} else if(mode == BookShelfMode.DETAIL && cdf != null) {
									cdf.pendingPlayOrDownloadItem(itemId);
								}
							}
						}
					}
				}
				break;
			case 2:
				if(titleId > 0L && itemId != null) {
					Bundle args = new Bundle();
					args.putLong("title_id", titleId);
					args.putString(ExtraKeys.CONTENTS_ID, itemId);
					if(!paused) {
						this.changeState(LauncherScreen.BOOKSHELF_MAIN, args);
					} else {
						delayedBundleTask = new OpenBookShelfTask(this, args);
						handler.postDelayed(delayedBundleTask, 100L);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the adapter of the list on screen: the title adapter in list mode, the detail
	 * fragment's adapter in detail mode, or null.
	 */
	private BaseAdapter getCurrentListAdapter() {
		FragmentManager fm = this.getSupportFragmentManager();
		BaseAdapter adapter = null;
		if(fm != null) {
			BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if(bookShelfMainFragment != null) {
				if (bookShelfMainFragment.getBookShelfMode() != BookShelfMode.DETAIL) {
					adapter = bookShelfMainFragment.getBookshelfTitleAdapter();
				} else {
					FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
					if(fm2 == null)return adapter;
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
					if(cdf != null) {
						adapter = (BaseAdapter) cdf.getListAdapter();
					}
				}
			}
		}
		return adapter;
	}

	/**
	 * Handles results from other activities and, through onInnerButtonClick, from inner-button
	 * dialogs. 119 opens the dialog's link when its first inner button was pressed and then always
	 * finishes; 125 finishes; 1000 closes the detail progress dialog and passes the next item on,
	 * from the result extras on success or from the model's parked intent on cancel, while result
	 * 100 retries the pending download in the detail list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm != null) {
			BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			switch(requestCode) {
				case 119:
					if(resultCode == Activity.RESULT_OK) {
						Bundle b2 = data.getExtras();
						if(b2.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON)
								== R.id.custom_dialog_inner_button1) {
							String uri = b2.getString(ExtraKeys.CUSTOM_DIALOG_LINK_URI);
							if(uri != null) {
								EbookUtil.openBrowser(this, Uri.parse(uri));
							}
						}
					}
					this.finish();
					break;
				case 125:
					this.finish();
					break;
				case 1000:
					if(bsmf != null) {
						FragmentManager fm2 = bsmf.getChildFragmentManager();
						if(fm2 == null)break;

						ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
						if(cdf != null && bsmf.getBookShelfMode() == BookShelfMode.DETAIL) {
							cdf.dismissDialog("progress_dialog");
						}
					}
					EbookModel cache = ((EbookApplication) this.getApplication()).getCache();
					switch(resultCode) {
						case Activity.RESULT_OK: {
							Bundle b = data.getExtras();
							long titleId = b.getLong("title_id");
							String itemId = b.getString(ExtraKeys.NEXT_CONTENTS_ID);
							// The ERROR_CODE extra carries the from value for
							// handleDownloadRequest, -1 when missing.
							this.handleDownloadRequest(b.getInt(ExtraKeys.ERROR_CODE, -1), titleId, itemId);
							break;
						}
						case Activity.RESULT_CANCELED: {
							Intent next = cache.consumePendingIntent();
							if(next != null) {
								Bundle a = next.getExtras();
								long a0 = a.getLong("title_id");
								String a1 = a.getString(ExtraKeys.NEXT_CONTENTS_ID);
								this.handleDownloadRequest(a.getInt(ExtraKeys.ERROR_CODE, -1), a0, a1);
							}
							break;
						}
						case 100:
							if(bsmf != null) {
								FragmentManager fm2 = bsmf.getChildFragmentManager();
								if(fm2 != null) {
									ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
									if(bsmf.getBookShelfMode() == BookShelfMode.DETAIL && cdf != null) {
										cdf.pendingDownloadItemAgain(this);
									}
								}
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Refreshes the detail list for a title id above 0.
	 */
	@Override
	public void onItemSelected(long titleId) {
		DebugLog.debug(TAG, "onUpdatedNewOrNextItems");
		if(!stopped && titleId > 0L) {
			FragmentManager fm = this.getSupportFragmentManager();
			if(fm != null) {
				BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
				if(bookShelfMainFragment != null) {
					FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
					if(fm2 == null)return;
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
					if(cdf != null) {
						cdf.updateAdapter(Long.valueOf(titleId));
					}
				}
			}
		}
	}

	/**
	 * With a screen on the stack and the bookshelf absent or not in LIST mode, posts
	 * NotifyAdapterTask with the current adapter, which may be null.
	 */
	@Override
	public void onHide() {
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm != null) {
			int count = fm.getBackStackEntryCount();
			BaseAdapter adapter = null;
			if (count > 0) {
				FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(count - 1);
				BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
				if (bse != null) {
					adapter = this.getCurrentListAdapter();
				}
				if(bookShelfMainFragment == null || bookShelfMainFragment.getBookShelfMode() != BookShelfMode.LIST) {
					this.runOnUiThread(new NotifyAdapterTask(this, adapter));
				}
			}
		}
	}

	@Override
	public void onItemOpened(long titleId, String contentId, boolean play) {
		this.runOnUiThread(new UpdateRecommendsTask(this, titleId, contentId, play));
	}

	/**
	 * Action bar item 6 opens settings and 7 opens help; taps while paused are ignored.
	 */
	@Override
	public void onActionBarClick(int from) {
		if(!paused) {
			switch (from) {
			case 6:
				this.changeState(LauncherScreen.SETTING);
				break;
			case 7:
				this.changeState(LauncherScreen.HELP);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A title tap acts as back and shares the 500 ms guard: on the bookshelf only in detail mode,
	 * on other screens always.
	 */
	@Override
	public void onTitleClick() {
		if(!paused && !this.isBackPressedPending()) {
			scheduleBackPressedReset();
			FragmentManager.BackStackEntry p = this.getTopBackStackEntry();
			if(p != null) {
				String tag = fragmentTagFor(p.getName());
				FragmentManager fm = getSupportFragmentManager();
				if(fm != null) {
					Fragment frag = fm.findFragmentByTag(tag);
					if (LauncherScreen.BOOKSHELF_MAIN.toString().equals(p.getName())) {
						if (frag instanceof BookShelfMainFragment
								&& ((BookShelfMainFragment) frag).getBookShelfMode() == BookShelfMode.DETAIL) {
							this.handleBackPressed(true);
						}
					} else {
						this.handleBackPressed(true);
					}
				}
			}
		}
	}

	public FragmentManager.BackStackEntry getTopBackStackEntry() {
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm != null) {
			int count = fm.getBackStackEntryCount();
			if(count > 0) {
				return fm.getBackStackEntryAt(count - 1);
			}
		}
		return null;
	}

	/**
	 * Returns "" rather than null for an empty stack.
	 */
	public String getTopBackStackName() {
		FragmentManager.BackStackEntry p = this.getTopBackStackEntry();
		return p != null ? p.getName() : "";
	}

	/**
	 * Menu opens the bookshelf menu unless in settings. Back on a URI launch drops the URI and
	 * finishes; otherwise the help and policy screens may consume it first, and the rest goes to
	 * handleBackPressed with the guard bypassed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.verbose(TAG, "EbookLauncher onKeyDown:" + keyCode);
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_MENU && !inSetting) {
			this.actionBar.showMenuOnBookshelf();
			result = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(isSchemeString()){
				DebugLog.verbose(TAG,"onKeyDown:KEYCODE_BACK isSchemeString true");
				this.getIntent().setData(null);
				this.clearSchemeUri();
				this.finish();
				result = false;
			} else {
				FragmentManager fm = this.getSupportFragmentManager();
				HelpFragment hf = (HelpFragment) fm.findFragmentByTag("help_fragment");
				if(hf != null && hf.helpKeycodeBack()) {
					result = true;
				} else {
					PolicyFragment pf = (PolicyFragment) fm.findFragmentByTag("appinfo_policy");
					if(pf != null && pf.onBackPressed()) {
						result = true;
					} else {
						handleBackPressed(true);
						result = true;
					}
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * On the bookshelf the fragment's own action bar mode is used when the fragment exists; other
	 * screens use their LauncherScreen mode.
	 */
	private void updateActionBar(LauncherScreen ls) {
		if (this.actionBar != null) {
			boolean gone = !ls.isActionBarVisible();
			this.actionBar.setVisibility(gone ? View.GONE : View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			if (fm != null) {
				if (ls == LauncherScreen.BOOKSHELF_MAIN) {
					BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
					if (bsmf != null) {
						this.actionBar.setMode(bsmf.getActionBarMode());
					} else {
						this.actionBar.setMode(ls.actionBarMode());
					}
				} else {
					this.actionBar.setMode(ls.actionBarMode());
				}
			}
		}
	}

	/**
	 * Returns true only when an activity-level entry above the first was popped, which happens
	 * asynchronously; otherwise it pops the bookshelf's child stack when a detail fragment is
	 * there and returns false. Exceptions are swallowed.
	 */
	public synchronized boolean popDetailFragment() {
		try {
			FragmentManager fm = this.getSupportFragmentManager();
			BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if(bsmf != null) {
				if(fm.getBackStackEntryCount() > 1){
					fm.popBackStack();
					return true;
				}
				FragmentManager fm2 = bsmf.getChildFragmentManager();
				if ((ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment") != null) {
					fm2.popBackStack();
				}
			}
		} catch(Exception e) {
		}
		return false;
	}

	/**
	 * Runs when the user leaves by Home. With no download running and the splash screen showing,
	 * the launcher finishes.
	 */
	@Override
	public void onUserLeaveHint() {
		DownloadTask task = EbookModel.getForegroundDownload();
		if(task != null) {
			FragmentManager fm = this.getSupportFragmentManager();
			if(fm != null) {
				DownloadingDialog dialog =
				  (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
				// A foreground download continues in the background when the user leaves
				if (dialog != null && dialog.isForegroundDownload() && task.getStorageType() != 3) {
					// Storage type 3 keeps its foreground download. Otherwise the notification
					// shows it waiting and a local "jp.co.ixvano.UPDATE_DOWNLOAD_START" broadcast
					// carries its title and item ids.
					EbookModel.cancelForegroundDownload(true);
					ContentItem content = dialog.getContentInfo();
					EbookUtil.updateDownloadNotification(getApplication(), content, DownloadState.WAIT, 0);
					Intent i = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_START");
					DebugLog.verbose(TAG, "onClickListener contentsId:" + content.contentId);
					i.putExtra("title_id", content.titleId);
					i.putExtra("item_id", content.contentId);
					LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(i);
					dialog.startBackgroundDownload();
				}
			}
		} else {
			FragmentManager fm2 = this.getSupportFragmentManager();
			if (fm2 != null && fm2.findFragmentByTag("start_fragment") != null) {
				DebugLog.verbose(TAG, "press HomeButton Lancher Finish");
				this.finish();
			}
		}
	}

	/**
	 * Turns a failed server request into UI. The error code first picks the dialog text, with any
	 * code except 100 treated as 9999 in airplane mode; then the request id decides: download
	 * requests reset the download UI, bookshelf sync and version requests have their own rules,
	 * IMEI replace goes to onStatusChanged, and anything else shows the prepared dialog unless
	 * ignoreError is set or one is already up.
	 */
	@Override
	public void onServerResult(int errorCode, int requestCode, Object extra, boolean ignoreError) {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm == null) {
			return;
		}

		DebugLog.verbose("DEBUG", "onServerTaskFailed : " + errorCode
				+ ", apiId:" + requestCode
				+ ", contents : " + extra + ", ignoreError:" + ignoreError);

		CustomDialog dialog = new CustomDialog();
		Bundle b2 = new Bundle();
		int code;
		// Example: a 408 in airplane mode shows the airplane-mode warning rather than the network
		// error.
		if (errorCode != 100 && EbookUtil.isAirplaneModeOn(this)) {
			code = 9999;
		} else {
			code = errorCode;
		}
		switch(code) {
			// 100 sends DownloadService the "download_all_cancel" extra and starts certification,
			// except for coverflow requests, which are dropped silently.
			case 100:
				if(!model.isCoverFlowApi(requestCode)) {
					Intent svIntent = new Intent(this, DownloadService.class);
					svIntent.putExtra("download_all_cancel", true);
					startService(svIntent);
					this.startCertification();
				}
				return;
			case 400:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			case 401:
			case 405:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_maintenance);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.detail_info);
				// During the first launch the maintenance dialog is flagged as such.
				if(isFirstLaunch()) {
					b2.putBoolean(ExtraKeys.CUSTOM_DIALOG_IS_MAINTENANCE, true);
				}
				b2.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI,
						EbookUtil.getMaintenanceUri(this).toString());
				break;
			case 403:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			case 404:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
				// Large screens are told the content is for smartphones only, others that it is
				// for tablets only.
				if (EbookApplication.isLargeScreen()) {
					b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_smartphone_only_content);
				} else {
					b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_tablet_only_content);
				}
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.check_available_devices);
				b2.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI,
						EbookUtil.getDeviceListUri(this).toString());
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			case 408:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			case 450:
			case 704:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_server_fail);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			// 601 shows the no-memory dialog. Title and item come from the request's parameter map
			// when present, the path-change button is offered only for non-sample downloads, and a
			// foreground download with progress is cancelled.
			case 601: {
				long titleId = 0L;
				String contentId = null;
				boolean sampleFlg;
				if(extra instanceof Map) {
					Map vMap = (Map)extra;
					titleId = Long.parseLong((String) vMap.get("title_id"));
					contentId = (String) vMap.get("item_id");
					sampleFlg = Boolean.parseBoolean((String) vMap.get(ExtraKeys.SAMPLE_FLG));
				} else {
					sampleFlg = false;
				}
				this.showNoMemoryDialog(titleId, contentId, false, !sampleFlg);
				this.setDownloadingDialogVisible(false);
				DownloadingDialog df2
						= (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
				if(df2 != null) {
					ContentItem item = df2.getContentInfo();
					if(item != null && item.getProgress() != null) {
						item.clearProgress();
						EbookModel.cancelForegroundDownload(false);
					}
				}
				model.notifyChanged();
				return;
			}
			case 997:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_server_fail);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			case 9999:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_airplane_mode);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
			default:
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
				b2.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				break;
		}
		switch(requestCode) {
			case R.string.api_download:
			case R.string.api_download2:
			case R.string.api_download_resume:
			case R.string.api_download_resume2:
			case R.string.api_download_complete: {
				// 402 keeps the download UI up because it is answered with a new identification
				// below.
				if (errorCode != 402) {
					this.hideProgressAndDialogs(fm);
				}
				BookShelfMainFragment bookShelfMainFragment
						= (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
				if(bookShelfMainFragment != null
						&& bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL) {
					FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
					if(fm2 == null)return;
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
					if(cdf != null) {
						// The detail list is reloaded with its last arguments minus "contents_id",
						// dropping the item it was focused on.
						Bundle newState = new Bundle(cdf.getLastArguments());
						newState.remove("contents_id");
						cdf.changeContent(newState);
					}
				}
				if(!shouldShowErrorDialog(fm, "error_dialog")) {
					switch(errorCode) {
						// 102, 104, 400 and 700 use error dialog type 9 instead of the prepared
						// text.
						case 102:
						case 104:
						case 400:
						case 700:
							EbookUtil.createErrorDialog(this, 9, null, -1, false).show(fm, "error_dialog");
							return;
						case 402:
							this.dismissProgressDialogs();
							this.dismissDialogFragment(fm, "error_dialog");
							// from code 8 is the value that onProgress case 8 uses to queue failed
							// downloads again, and that onStatusChanged and onError case 8 use to
							// clear them.
							model.startImeiVerification(8);
							return;
						default:
							dialog.setArguments(b2);
							dialog.show(fm, "error_dialog");
							return;
					}
				}
				return;
			}
			case R.string.api_bookshelf_sync:
				// A 401 during the bookshelf sync shows nothing; other codes switch to the
				// book-data warning and use the shared dialog below.
				if(code != 401) {
					b2.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
					b2.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_retrieve_book_data);
					break;
				}
				return;
			case R.string.api_application_version: {
				String sessionId = SessionCrypto.decryptToken(this,
						PreferenceStore.getString("SessionID", ""));
				String userId = SessionCrypto.decryptToken(this,
						PreferenceStore.getString("UserID", ""));
				// With a stored session the launch is resumed 500 ms later by ResumeLauncherTask
				// instead of showing an error; without one the dialog carries request code 999.
				if(!sessionId.equals("") && !userId.equals("")){
					handler.postDelayed(new ResumeLauncherTask(this), 500L);
					return;
				}
				try {
					this.dismissProgressDialogs();
					if(!shouldShowErrorDialog(fm, "error_dialog")) {
						b2.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 999);
						dialog.setArguments(b2);
						dialog.show(fm, "error_dialog");
					}
					return;
				} catch (IllegalStateException e) {
					Logger.logException(e);
					return;
				}
			}
			case R.string.api_imei_replace:
				if((ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment") != null) {
					this.onBackPressed();
				}
				// The extra holds the from code as an Integer; 103 is passed on as 801, which
				// showImeiError maps to dialog type 19.
				this.onStatusChanged(code == 103 ? 801 : code, ((Integer) extra).intValue(), ignoreError);
				this.dismissProgressDialogs();
				return;
			default:
				break;
		}
		this.dismissProgressDialogs();
		if (!ignoreError && !shouldShowErrorDialog(fm, "error_dialog")) {
			dialog.setArguments(b2);
			dialog.show(fm, "error_dialog");
		}
	}

	/**
	 * Resets the download UI after a failed download request: progress dialogs, the downloading
	 * dialog and any error dialog are dismissed, and the progress of the dialog's item is cleared.
	 */
	private void hideProgressAndDialogs(FragmentManager fm) {
		this.dismissProgressDialogs();
		this.setDownloadingDialogVisible(false);
		this.dismissDialogFragment(fm, "error_dialog");

		DownloadingDialog ddf =
				(DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
		if(ddf != null) {
			ContentItem item = ddf.getContentInfo();
			if(item != null && item.getProgress() != null) {
				item.clearProgress();
			}
		} else {
			// Without a dialog, the secondary content's notification, keyed by its id cast to int,
			// is cancelled and the slot cleared.
			ContentItem item = this.model.getSecondaryContent();
			if(item != null) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel((int) item.id);
			}
			this.model.setSecondaryContent(null);
		}
	}

	// Returns true when the error dialog is already shown or was requested a moment ago
	private boolean shouldShowErrorDialog(FragmentManager fm, String tag) {
		// Example: two failures 50 ms apart both ask for an error dialog; the first finds no
		// dialog and no flag, returns false and arms the flag for 200 ms, and the second returns
		// true. The flag covers the gap before the first dialog's show transaction commits, while
		// the tag lookup still finds nothing.
		boolean shown = true;
		if(!errorDialogPosted && fm.findFragmentByTag(tag) == null) {
			errorDialogPosted = true;
			handler.postDelayed(resetOFlagTask, 200L);
			shown = false;
		}
		return shown;
	}

	private void dismissDialogFragment(FragmentManager fm, String tag) {
		Fragment dialog = fm.findFragmentByTag(tag);
		if(dialog != null && dialog instanceof DialogFragment) {
			((DialogFragment) dialog).dismiss();
		}
	}

	/**
	 * Closes progress dialogs inside the detail list and the settings bookmark dialog;
	 * activity-level progress dialogs are left alone.
	 */
	private void dismissProgressDialogs() {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if(bsmf != null) {
				FragmentManager fm2 = bsmf.getChildFragmentManager();
				if(fm2 != null) {
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
					if(bsmf.getBookShelfMode() == BookShelfMode.DETAIL && cdf != null) {
						cdf.dismissDialog("progress_dialog");
					}
					if((SettingFragment) fm.findFragmentByTag("frag_viewer_setting") != null) {
						Fragment brm = fm2.findFragmentByTag("frag_setting_bookmark");
						if(brm != null && brm instanceof SettingBookmarkDialog) {
							((SettingBookmarkDialog) brm).dismissProgressDialog();
						}
					}
				}
			}
		}
	}

	private void dismissDialog(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
			if(dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Removes the splash fragment and, in list mode, redraws the bookshelf and its adapter.
	 */
	final void showBookShelfMain() {
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm == null)return;
		Fragment start = fm.findFragmentByTag("start_fragment");
		if(start != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(start);
			ft.commit();
		}
		if(this.getTopBackStackEntry() != null) {
			BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if(bookShelfMainFragment != null
					&& bookShelfMainFragment.getBookShelfMode() != BookShelfMode.DETAIL) {
				bookShelfMainFragment.showBookShelves(null);
				bookShelfMainFragment.updateAdapter();
			}
		}
	}

	/**
	 * hideOnly true hides the dialog and false removes it with state loss allowed; none of these
	 * four helpers shows a dialog, and the progress and downloading variants dismiss instead of
	 * removing.
	 */
	private void setUpdateDialogVisible(boolean hideOnly) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			UpdateDialog dialog = (UpdateDialog) fm.findFragmentByTag("update_bookshelf");
			if(dialog != null) {
				if(hideOnly) {
					dialog.hide();
				} else {
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(dialog);
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	private void setProgressDialogVisible(boolean hideOnly) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			ProgressDialog dialog = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
			if(dialog != null) {
				if(hideOnly) {
					dialog.hide();
				} else {
					dialog.dismiss();
				}
			}
		}
	}

	private void setDownloadingDialogVisible(boolean hideOnly) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			DownloadingDialog dialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
			if(dialog != null) {
				if(hideOnly) {
					dialog.hide();
				} else {
					dialog.dismiss();
				}
			}
		}
	}

	private void setConfirmDownloadDialogVisible(boolean hideOnly) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			ConfirmDownloadDialog dialog = (ConfirmDownloadDialog) fm
					.findFragmentByTag("confirm_download_dialog");
			if (dialog != null) {
				if (hideOnly) {
					dialog.hide();
				} else {
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(dialog);
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void onSettingChange(int selectedId) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			SettingFragment settingFragment = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
			if(settingFragment != null) {
				settingFragment.updateCurrentSetting(selectedId);
			}
		}
	}

	/**
	 * Continues the flow named by from after a successful request.
	 */
	@Override
	public void onProgress(int from) {
		DebugLog.debug(TAG, " onImeiRegisterSuccess from = " + from);
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm == null)return;
		BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
		// The crash reporter gets the stored "UserID" value, which is the encrypted form written
		// by handleResult.
		ExceptionReporter.setUserId(PreferenceStore.getString("UserID", ""));
		switch(from) {
			// 1 runs the full bookshelf sync again with the default sort, unless a cancel was
			// requested, which it consumes.
			case 1: {
				if(cancelUpdate) {
					cancelUpdate = false;
					break;
				}
				EbookUtil.saveSortType(this, R.string.sort_read);
				PreferenceStore.putBoolean(ExtraKeys.NEW_ITEM_ONLY, false);

				BookshelfSyncTask task = new BookshelfSyncTask(this);
				task.setParams(new HashMap<String, String>());
				task.setCallback(model);
				EbookModel.runOnDecoderThread(task);
				break;
			}
			case 2:
				// 2 drops the offline-access stamp, so the next offline check starts a new
				// seven-day window, and resumes reading.
				PreferenceStore.removeLogged("last_offline_access");
				if(bookShelfMainFragment != null) {
					FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
					if(fm2 != null) {
						ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
						if(BookShelfMode.DETAIL == bookShelfMainFragment.getBookShelfMode() && cdf != null) {
							cdf.continueRead();
						}
					}
				}
				break;
			case 3: {
				SettingFragment stf = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
				if(stf != null) {
					FragmentManager fm3 = stf.getChildFragmentManager();
					if(fm3 != null) {
						Fragment brm = fm3.findFragmentByTag("frag_setting_bookmark");
						if(brm != null && brm instanceof SettingBookmarkDialog) {
							((SettingBookmarkDialog) brm).procBookmark();
						}
					}
				}
				break;
			}
			case 4: {
				// 4 ends the welcome and first launch, re-enters the detail state without asking
				// for identification again, and posts ImeiRegisterSuccessTask.
				this.showWelcome = false;
				if(this.firstLaunch) {
					this.clearFirstLaunch();
				}
				if(bookShelfMainFragment != null) {
					FragmentManager fm4 = bookShelfMainFragment.getChildFragmentManager();
					if(fm4 == null)break;
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm4.findFragmentByTag("detail_contents_fragment");
					if(BookShelfMode.DETAIL == bookShelfMainFragment.getBookShelfMode() && cdf != null) {
						Bundle args = cdf.getLastArguments();
						args.remove(ExtraKeys.NEED_IDENTIFICATION);
						cdf.moveToState(args);
					}
				}
				handler.post(new ImeiRegisterSuccessTask(this, fm));
				break;
			}
			case 5:
				// 5 lets the downloading dialog resume, or queues the secondary content again as a
				// background download when it has progress.
				if (bookShelfMainFragment != null) {
					DownloadingDialog dlDialog = (DownloadingDialog) fm
							.findFragmentByTag("downloading_fragment");
					if (dlDialog != null) {
						dlDialog.imeiSuccess();
						break;
					}
					ContentItem content = model.getSecondaryContent();
					if(content != null) {
						if(content.getProgress() == null) {
							break;
						}
						EbookModel.cancelForegroundDownload(true);
						content.getProgress().disabled = true;
						EbookUtil.enqueueDownload(this, content);
					}
					model.setSecondaryContent(null);
				}
				break;
			case 6: {
				ConfirmDownloadDialog confirmDialog = (ConfirmDownloadDialog) fm
						.findFragmentByTag("confirm_download_dialog");
				if(confirmDialog != null) {
					confirmDialog.setCancelable(false);
					confirmDialog.startMultiDownload();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(confirmDialog);
					ft.commitAllowingStateLoss();
				}
				break;
			}
			case 7:
				this.changeState(LauncherScreen.HELP);
				break;
			case 8: {
				// Requeues the downloads that failed, as "titleId:contentId" pairs
				String errorList = model.getDownloadErrorInfo();
				// Example: "12:abc,34:def" queues content abc of title 12 and def of title 34.
				// Items with content format 40 or already found by queryContentsByTitleAndItem are
				// skipped, and DownloadService is started once after the loop.
				if(errorList != null && errorList.length() > 0) {
					String[] contents = errorList.split(",");
					if(contents != null) {
						int size = contents.length;
						if(size > 0) {
							for(int i = 0; i < size; ++i) {
								String item0 = contents[i];
								if(item0 != null && item0.length() > 0) {
									String[] itemInfo = item0.split(":");
									long titleId = Long.parseLong(itemInfo[0]);
									String contentId = itemInfo[1];
									ContentItem item = model.findContentById(titleId, contentId);
									if(item != null && item.contentFormat != 40L) {
										List dbrecords
												= EbookModel.queryContentsByTitleAndItem(this, titleId, contentId);
										if (dbrecords == null || dbrecords.size() <= 0) {
											DownloadRecord record
													= DownloadRecord.fromRequest(this, item);
											item.ensureProgress();
											DownloadProgress progress
													= item.getProgress();
											if (progress.progressView == null) {
												progress.progressView = EbookUtil.createProgressNotification(this,
														item, false);
											}
											EbookUtil.updateDownloadNotification(this,
													item,
													DownloadState.WAIT, 0);
											EbookModel.updateValues(this,
													DownloadQueueContract.CONTENT_URI, record);
										}
									}
								}
							}
							startService(new Intent(this, DownloadService.class));
						}
					}
				}
				break;
			}
			case 9:
				this.showWelcome = false;
				if(this.firstLaunch) {
					this.clearFirstLaunch();
				}
				// 9 ends the welcome and first launch and posts ContinueDownloadTask.
				handler.post(new ContinueDownloadTask(this, fm));
				break;
			default:
				break;
		}
	}

	/**
	 * Failure counterpart of onProgress for the same from values; code defaults to 701, the
	 * airplane-mode dialog.
	 */
	@Override
	public void onStatusChanged(int errorCode, int from, boolean ignoreError) {
		int code = 701;
		DebugLog.debug(TAG, " onImeiRegisterFail from = " + from
				+ ", errorCode : " + errorCode + ", ignoreError : " + ignoreError);

		FragmentManager fm = this.getSupportFragmentManager();
		if(fm == null)return;
		BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm
				.findFragmentByTag("main_bookshelf_fragment");
		switch(from) {
		case 1:
			if(cancelUpdate) {
				cancelUpdate = false;
				break;
			}
			this.setUpdateDialogVisible(false);
			if(!shouldShowErrorDialog(fm, "error_dialog")) {
				showImeiError(errorCode);
			}
			break;
		case 2: {
			// Example: a stamp two days old gives newTs well within stamp + 604800000 ms, so
			// reading continues offline; at eight days the download result is processed instead.
			// With no stamp, now is stored and reading continues.
			long newTs = System.currentTimeMillis();
			boolean offlineAllowed;
			if(PreferenceStore.contains("last_offline_access")) {
				offlineAllowed = newTs <= PreferenceStore.getLong("last_offline_access", newTs) + 604800000L;
			} else {
				PreferenceStore.putLong("last_offline_access", newTs);
				offlineAllowed = true;
			}
			if(bookShelfMainFragment != null) {
				FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
				if(fm2 != null) {
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
					if(bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL && cdf != null) {
						if (offlineAllowed) {
							cdf.continueRead(true);
							break;
						}
						if(errorCode > 0) {
							cdf.processDownloadResult(errorCode, shouldShowErrorDialog(fm, "error_dialog"));
						}
					}
				}
			}
			break;
		}
		case 3: {
			SettingFragment stf = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
			if(stf != null) {
				FragmentManager fm3 = stf.getChildFragmentManager();
				if(fm3 != null) {
					Fragment brm = fm3.findFragmentByTag("frag_setting_bookmark");
					if(brm != null && brm instanceof SettingBookmarkDialog) {
						((SettingBookmarkDialog) brm).dismissProgressDialog();
						if(!shouldShowErrorDialog(fm, "error_dialog")) {
							showImeiError(EbookUtil.isAirplaneModeOn(this) ? 701 : errorCode);
						}
					}
				}
			}
			break;
		}
		case 4:
			this.showWelcome = false;
			// On first launch this only clears the flag, with no dialog; afterwards the error is
			// shown, as 701 in airplane mode, unless ignoreError. shouldShowErrorDialog is
			// consulted before ignoreError, so it arms its debounce even when nothing is shown.
			if (this.firstLaunch) {
				this.clearFirstLaunch();
			} else if (!shouldShowErrorDialog(fm, "error_dialog")) {
				if (!EbookUtil.isAirplaneModeOn(this)) {
					code = errorCode;
				}
				if (!ignoreError) {
					this.showImeiError(code);
				}
			}
			if(bookShelfMainFragment != null) {
				FragmentManager fm4 = bookShelfMainFragment.getChildFragmentManager();
				if(fm4 == null)break;
				ContentsDetailFragment cdf = (ContentsDetailFragment) fm4.findFragmentByTag("detail_contents_fragment");
				if(bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL && cdf != null) {
					cdf.dismissDialog("confirm_download_dialog");
					Bundle args = cdf.getLastArguments();
					args.remove(ExtraKeys.NEED_IDENTIFICATION);
					cdf.moveToState(args);
				}
			}
			this.setDownloadingDialogVisible(false);
			this.setConfirmDownloadDialogVisible(false);
			break;
		case 5:
			if (bookShelfMainFragment != null) {
				FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
				if(fm2 == null)break;
				ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
				DownloadingDialog dialog = (DownloadingDialog) getSupportFragmentManager()
						.findFragmentByTag("downloading_fragment");
				if (cdf != null
						&& bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL) {
					cdf.cancelDownload();
					cdf.dismissDialog("downloading_fragment");
					if (dialog != null) {
						cdf.processDownloadResult(errorCode, shouldShowErrorDialog(fm, "error_dialog"));
					}
				} else if (dialog != null && dialog.isSampleDownloading()) {
					ContentItem contentItem = dialog.getContentInfo();
					ContentItem foregroundItem = EbookModel.getForegroundDownloadItem();
					if (contentItem != null && contentItem.equals(foregroundItem)) {
						EbookModel.cancelForegroundDownload(false);
					} else if(contentItem != null && foregroundItem == null) {
						contentItem.clearProgress();
					}
					this.showErrorDialog(EbookUtil.getDialogTypeForCode(errorCode));
				}
			}
			this.setDownloadingDialogVisible(false);
			break;
		case 6: {
			ConfirmDownloadDialog confirmDialog = (ConfirmDownloadDialog) fm
					.findFragmentByTag("confirm_download_dialog");
			if(confirmDialog != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(confirmDialog);
				ft.commitAllowingStateLoss();
			}
			break;
		}
		case 7:
			this.changeState(LauncherScreen.HELP);
			break;
		case 8:
			this.hideProgressAndDialogs(fm);
			model.clearDownloadErrorInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps an identification error code to an error dialog type; unknown codes use 7, the same as
	 * 403.
	 */
	private void showImeiError(int errorCode) {
		switch(errorCode) {
			case 103:
				this.showErrorDialog(18);
				break;
			case 401:
			case 405:
				this.showErrorDialog(10);
				break;
			case 403:
				this.showErrorDialog(7);
				break;
			case 450:
				this.showErrorDialog(8);
				break;
			case 701:
				this.showErrorDialog(4);
				break;
			case 704:
				this.showErrorDialog(13);
				break;
			case 800:
				this.showErrorDialog(14);
				break;
			case 801:
				this.showErrorDialog(19);
				break;
			default:
				this.showErrorDialog(7);
				break;
		}
	}

	/**
	 * Cancel counterpart for the same from values: it closes the dialogs of that flow and, for 4,
	 * ends the welcome and first launch without re-entering the detail state.
	 */
	@Override
	public void onError(int from) {
		DebugLog.debug(TAG, " onImeiRegisterCancel from = " + from);
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm == null)return;
		BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
		switch(from) {
		case 1:
			if(cancelUpdate) {
				cancelUpdate = false;
				break;
			}
			this.setUpdateDialogVisible(false);
			break;
		case 2:
			PreferenceStore.removeLogged("last_offline_access");
			if(bookShelfMainFragment != null) {
				FragmentManager fm2 = bookShelfMainFragment.getChildFragmentManager();
				if(fm2 != null) {
					ContentsDetailFragment cdf = (ContentsDetailFragment) fm2.findFragmentByTag("detail_contents_fragment");
					if(bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL && cdf != null) {
						cdf.dismissDialog("progress_dialog");
					}
				}
			}
			break;
		case 3:
			try{
				SettingFragment stf = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
				if(stf != null) {
					FragmentManager fm3 = stf.getChildFragmentManager();
					if(fm3 != null) {
						Fragment brm = fm3.findFragmentByTag("frag_setting_bookmark");
						if(brm != null && brm instanceof SettingBookmarkDialog){
							((SettingBookmarkDialog)brm).dismissProgressDialog();
						}
					}
				}
				break;
			} catch(Exception e){
				break;
			}
		case 4:
			this.showWelcome = false;
			if(firstLaunch) {
				this.clearFirstLaunch();
			}
			if(bookShelfMainFragment != null) {
				FragmentManager fm5 = bookShelfMainFragment.getChildFragmentManager();
				if(fm5 == null)break;
				ContentsDetailFragment cdf = (ContentsDetailFragment) fm5.findFragmentByTag("detail_contents_fragment");
				if(bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL && cdf != null) {
					cdf.getLastArguments().remove(ExtraKeys.NEED_IDENTIFICATION);
				}
			}
			this.setDownloadingDialogVisible(false);
			this.setConfirmDownloadDialogVisible(false);
			break;
		case 5: {
			BookShelfMainFragment bsmf = (BookShelfMainFragment) fm
					.findFragmentByTag("main_bookshelf_fragment");
			if (bsmf != null) {
				FragmentManager fm6 = bsmf.getChildFragmentManager();
				if(fm6 == null)break;
				ContentsDetailFragment cdf = (ContentsDetailFragment) fm6.findFragmentByTag("detail_contents_fragment");
				if (bsmf.getBookShelfMode() == BookShelfMode.DETAIL
						&& cdf != null) {
					cdf.cancelDownload();
					cdf.dismissDialog("downloading_fragment");
				}
			}
			this.setDownloadingDialogVisible(false);
			break;
		}
		case 6: {
			ConfirmDownloadDialog confirmDialog = (ConfirmDownloadDialog) fm
					.findFragmentByTag("confirm_download_dialog");
			if(confirmDialog != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(confirmDialog);
				ft.commitAllowingStateLoss();
			}
			break;
		}
		case 7:
			this.changeState(LauncherScreen.HELP);
			break;
		case 8:
			this.hideProgressAndDialogs(fm);
			model.clearDownloadErrorInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a centred device-changed toast, then continues exactly as a successful request.
	 */
	@Override
	public void onCountChanged(int from) {
		Toast toast
				= Toast.makeText(this, R.string.imei_screen_device_changed_content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		this.onProgress(from);
	}

	/**
	 * Shows again the dialogs hidden by startCertification or showImeiReplace, plus the full
	 * overlay when no screen, or only the IMEI screen, is on the stack.
	 */
	private void showOverlayAndDialogs() {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			DownloadingDialog dlDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
			if(dlDialog != null) {
				dlDialog.show();
			}
			ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
			if(progressDialog != null) {
				progressDialog.show();
			}
			UpdateDialog updateDialog = (UpdateDialog) fm.findFragmentByTag("update_bookshelf");
			if(updateDialog != null) {
				updateDialog.show();
			}
			int count = fm.getBackStackEntryCount();
			if(count == 0) {
				findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.VISIBLE);
			} else if(count == 1) {
				if("imei_register_fragment".equals(fragmentTagFor(fm.getBackStackEntryAt(count - 1).getName()))) {
					findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides dialogs and opens IMEI_REPLACE with the bundle. A pending cancel consumes the request
	 * instead, and a non-empty device list that splits into no entries is reported to onError with
	 * the bundle's "init_from".
	 */
	public void showImeiReplace(Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			ImeiReplaceFragment fragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");
			if(fragment != null) {
				fragment.setImeiReplaceFinished();
			}
			this.setProgressDialogVisible(true);
			this.setUpdateDialogVisible(true);
			this.setDownloadingDialogVisible(true);
			this.setConfirmDownloadDialogVisible(true);
			String devices = bundle.getString(ExtraKeys.DEVICE_LIST);
			int from = bundle.getInt("init_from");
			if(devices != null && !devices.equals("") && TextUtils.split(devices, ";").length <= 0) {
				DebugLog.debug(TAG, "No device list!");
				this.onError(from);
			} else if(cancelUpdate) {
				cancelUpdate = false;
			} else {
				this.changeState(LauncherScreen.IMEI_REPLACE, bundle);
			}
		}
	}

	/**
	 * Builds the no-memory dialog with request code 120 and shows it as "error_dialog" in the
	 * activity or, when inChild, in the top screen's fragment; nothing is shown when that fragment
	 * is not found. Title and item travel as extra only when titleId is at least 0 and contentId
	 * is set.
	 */
	public void showNoMemoryDialog(long titleId, String contentId, boolean inChild, boolean canChangePath) {
		CustomInnerButtonDialog dialog = new CustomInnerButtonDialog();
		Bundle b = new Bundle();
		b.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
		b.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_no_memory);
		b.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.dialog_download_delete_saved);
		if(canChangePath) {
			b.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON2, R.string.dialog_download_change_save_path);
		}
		b.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 120);
		b.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.cancel);
		this.dismissProgressDialogs();
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			String tag = fragmentTagFor(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
			Fragment fragment = fm.findFragmentByTag(tag);
			if(fragment != null) {
				b.putString(ExtraKeys.CUSTOM_DIALOG_FRAGMENT_TAG, tag);
				if(titleId >= 0L && contentId != null) {
					Bundle extra = new Bundle();
					extra.putLong("title_id", titleId);
					extra.putString("item_id", contentId);
					b.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extra);
				}
				dialog.setArguments(b);
				if(inChild) {
					FragmentManager fm2 = fragment.getChildFragmentManager();
					if(fm2 != null) {
						dialog.show(fm2, "error_dialog");
					}
				} else {
					dialog.show(fm, "error_dialog");
				}
			}
		}
	}

	/**
	 * The size is rounded up for the message: 2.1 shows 3.
	 */
	public void showNeedMoreMemoryDialog(double size) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			CustomDialog dialog = new CustomDialog();
			Bundle b = new Bundle();
			b.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
			b.putString(ExtraKeys.CUSTOM_DIALOG_MESSAGE_TEXT,
					getResources().getString(R.string.dialog_need_more_memory,
							Integer.valueOf((int) Math.ceil(size))));
			b.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			this.dismissProgressDialogs();
			dialog.setArguments(b);
			dialog.show(fm, "error_dialog");
		}
	}

	public void showErrorDialog(int errorCode) {
		this.showErrorDialog(errorCode, (String) null);
	}

	public void showErrorDialogSimple(int errorCode, boolean finish) {
		this.showErrorDialog(errorCode, null, -1, finish, false);
	}

	public void showErrorDialog(int errorCode, boolean finish, boolean force) {
		this.showErrorDialog(errorCode, null, -1, finish, force);
	}

	public void showErrorDialog(int errorCode, String message) {
		this.showErrorDialog(errorCode, message, -1);
	}

	public void showErrorDialog(int errorCode, String message, int requestId) {
		this.showErrorDialog(errorCode, message, requestId, false, false);
	}

	/**
	 * Shows an error dialog under "warning_dialog". During the first launch it is dropped unless
	 * finish or force is set. With screens on the stack it is skipped when the top screen's
	 * fragment is missing; with an empty stack it goes to the activity's own manager.
	 */
	public void showErrorDialog(int errorCode, String message, int requestId, boolean finish, boolean force) {
		if(isFirstLaunch() && !finish && !force) {
			DebugLog.debug(TAG, "showErrorDialog, Ignore error(" + errorCode + ") of request " + requestId + ", finish : " + finish);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			if(fm != null) {
				if(fm.getBackStackEntryCount() > 0) {
					String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
					if(name != null) {
						Fragment fragment = fm.findFragmentByTag(fragmentTagFor(name));
						if(fragment != null) {
							// The dialog goes to the manager that owns the top screen's fragment.
							// An existing warning dialog is dismissed and a new one is shown.
							FragmentManager owner = fragment.getFragmentManager();
							if(owner != null) {
								CustomDialog dialog = (CustomDialog) fm.findFragmentByTag("warning_dialog");
								if(dialog != null && dialog.isAdded()) {
									dialog.dismiss();
								}
								EbookUtil.createErrorDialog(this, errorCode, message, requestId, finish)
										.show(owner, "warning_dialog");
							}
						}
					}
				} else {
					DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("warning_dialog");
					if(dialog != null && dialog.isAdded()) {
						dialog.dismiss();
					}
					EbookUtil.createErrorDialog(this, errorCode, message, requestId, finish).show(fm, "warning_dialog");
				}
			}
		}
	}

	/**
	 * Maps a back stack entry name to its fragment tag; names without a fragment here, such as
	 * POLICY, give null.
	 */
	private String fragmentTagFor(String name) {
		return name.equals(LauncherScreen.BOOKSHELF_MAIN.name()) ? "main_bookshelf_fragment"
				: name.equals(LauncherScreen.DELETE_LIST.name()) ? "delete_list"
				: name.equals(LauncherScreen.SETTING.name()) ? "frag_viewer_setting"
				: name.equals(LauncherScreen.CERTIFICATION.name()) ? "certification_fragment"
				: name.equals(LauncherScreen.HELP.name()) ? "help_fragment"
				: name.equals(LauncherScreen.IMEI_REPLACE.name()) ? "imei_register_fragment"
				: name.equals(LauncherScreen.APPINFO.name()) ? "appinfo_fragment"
				: name.equals(LauncherScreen.SPLASH.name()) ? "start_fragment"
				: name.equals(LauncherScreen.DOWNLOAD_ALL_LIST.name()) ? "download_all_list" : null;
	}

	/**
	 * Sets the three frames for a screen: splash shows only the overlay, the bookshelf only the
	 * main frame, certification the main frame and inner overlay plus the overlay on first launch,
	 * and other screens the main frame and inner overlay.
	 */
	void updateViewVisibility(LauncherScreen ls) {
		if(ls == LauncherScreen.SPLASH) {
			findViewById(R.id.frag_bookshelf_main).setVisibility(View.GONE);
			findViewById(R.id.frag_bookshelf_inner_overlay).setVisibility(View.GONE);
			findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.VISIBLE);
		} else if(ls == LauncherScreen.BOOKSHELF_MAIN) {
			findViewById(R.id.frag_bookshelf_main).setVisibility(View.VISIBLE);
			findViewById(R.id.frag_bookshelf_inner_overlay).setVisibility(View.GONE);
			findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.GONE);
		} else if(ls == LauncherScreen.CERTIFICATION) {
			findViewById(R.id.frag_bookshelf_main).setVisibility(View.VISIBLE);
			findViewById(R.id.frag_bookshelf_inner_overlay).setVisibility(View.VISIBLE);
			if(firstLaunch) {
				findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.frag_bookshelf_main).setVisibility(View.VISIBLE);
			findViewById(R.id.frag_bookshelf_inner_overlay).setVisibility(View.VISIBLE);
			findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.GONE);
		}
	}

	public void setOverlayVisible(boolean visible) {
		if(visible) {
			findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.frag_bookshelf_overlay).setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadStarted() {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			DeleteListFragment df = (DeleteListFragment) fm.findFragmentByTag("delete_list");
			if(df != null) {
				df.onSuccessBookShelfDeleteItemSync();
			}
		}
	}

	/**
	 * Migrates bookmarks stored with contents_format 0: every contents row is read as an id and
	 * format pair, passed with those bookmarks to OldBookmarkMigration, and both cursors and the
	 * database are closed afterwards.
	 */
	final void migrateBookmarks() {
		SQLiteDatabase contentsDb = new EbookDatabaseHelper(this).getWritableDatabase();
		Cursor contents = contentsDb.rawQuery("SELECT * FROM contents", null);

		ArrayList nameMap = new ArrayList<NamedValue>();
		while (contents.moveToNext()) {
			NamedValue nv = new NamedValue();
			nv.label = contents.getString(contents.getColumnIndex("contents_id"));
			nv.count = (int)contents.getLong(contents.getColumnIndex("contents_format"));
			nameMap.add(nv);
		}
		contents.close();

		Cursor bookmarkCursor = contentsDb.rawQuery("SELECT * FROM bookmark WHERE contents_format = 0", null);
		if (bookmarkCursor.getCount() > 0) {
			ArrayList bookmarks = Bookmark.listFromCursor(bookmarkCursor);
			new OldBookmarkMigration().migrateAll(this, contentsDb,
					nameMap, bookmarks, 0);
		}
		bookmarkCursor.close();

		contentsDb.close();
	}

	/**
	 * Leaves the IMEI screen if it is showing, then shows hidden dialogs and overlays again;
	 * onNavigated does the first part only.
	 */
	@Override
	public void onMenuOpened() {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm != null) {
			ImeiReplaceFragment fragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");
			if (fragment != null) {
				fragment.setImeiReplaceFinished();
				this.onBackPressed();
			}
			this.showOverlayAndDialogs();
		}
	}

	@Override
	public void onNavigated() {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm != null) {
			ImeiReplaceFragment fragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");
			if (fragment != null) {
				fragment.setImeiReplaceFinished();
				this.onBackPressed();
			}
		}
	}

	/**
	 * Opens certification with the id flag argument set to true.
	 */
	@Override
	public void onOpened() {
		Bundle args = new Bundle();
		args.putBoolean(ExtraKeys.DOCOMO_ID_FLG, true);
		this.changeState(LauncherScreen.CERTIFICATION, args);
	}

	@Override
	public int getCurrentSetting() {
		return currentSetting;
	}

	@Override
	public void setCurrentSetting(int current) {
		currentSetting = current;
	}

	/**
	 * Creates the bundle on first use so callers can write into it; the same bundle is saved and
	 * restored.
	 */
	@Override
	public Bundle getArguments() {
		if (stateBundle == null) {
			this.stateBundle = new Bundle();
		}
		return this.stateBundle;
	}

	public void setCancelUpdate() {
		this.cancelUpdate = true;
		this.startUpdate = false;
	}

	/**
	 * Reads and clears the cancel flag in one step.
	 */
	public boolean consumeCancelUpdate() {
		boolean result = cancelUpdate;
		cancelUpdate = false;
		return result;
	}

	public void setStartUpdate() {
		this.startUpdate = true;
		this.cancelUpdate = false;
	}

	public boolean isFirstLaunch() {
		return this.firstLaunch;
	}

	public void clearFirstLaunch() {
		this.firstLaunch = false;
	}

	/**
	 * Starts or restarts the 500 ms back guard; because the pending reset is removed first,
	 * presses at 0 and 300 ms keep the guard set until 800 ms.
	 */
	public void scheduleBackPressedReset() {
		this.backPressedPending = true;
		this.handler.removeCallbacks(this.backPressedResetTask);
		this.handler.postDelayed(this.backPressedResetTask, 500L);
	}

	public boolean isBackPressedPending() {
		return this.backPressedPending;
	}

	/**
	 * OK on the move-to-background notice: the downloading dialog goes to the background and the
	 * target is routed with flag false, so resumeDownloadDialog is not consulted and cannot show
	 * the same notice again.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (which == DialogInterface.BUTTON_POSITIVE) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm != null) {
				DownloadingDialog fragment = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
				if (fragment != null) {
					fragment.startBackgroundDownload();
					fragment.dismiss();
				}
				this.moveToNextState(false);
			}
		}
	}

	/**
	 * Cancel on that notice: the downloading dialog comes back, the bookshelf opens at its title,
	 * and the launch target is dropped.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			DownloadingDialog fragment = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
			if (fragment != null) {
				fragment.show();
				if(fragment.getContentInfo() != null) {
					Bundle b = new Bundle();
					b.putLong("title_id", fragment.getContentInfo().titleId);
					this.changeState(LauncherScreen.BOOKSHELF_MAIN, b);
				}
			}
			Intent intent = this.getIntent();
			if(intent != null) {
				Uri data = intent.getData();
				Bundle extras = intent.getExtras();
				if(data != null) {
					intent.setData(null);
				}
				if(extras != null) {
					extras.clear();
					this.getIntent().replaceExtras(new Bundle());
				}
			}
			this.onNewIntentCalled = false;
			this.takeOver = false;
		}
	}

	/**
	 * Inner buttons reuse onActivityResult with RESULT_OK.
	 */
	@Override
	public void onInnerButtonClick(int requestCode, Intent data) {
		this.onActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	/**
	 * Cancelling an inner-button dialog finishes the activity.
	 */
	@Override
	public void onCancel(int requestCode) {
		this.finish();
	}

	/**
	 * Goes back and opens the top page in a browser; while paused the work is parked as
	 * BackPressTask.
	 */
	public void backAndOpenTopPage() {
		if(this.paused) {
			this.pendingRunnables.add(new BackPressTask(this));
		} else {
			this.onBackPressed();
			EbookUtil.openBrowser(this, EbookUtil.getTopUri(this));
		}
	}

	/**
	 * For a URI launch, removes the bookshelf, makes the window transparent, loads local data
	 * without the follow-up step, optionally routes the target, then starts PreviewerActivity with
	 * the URI and finishes, leaving the theme translucent for the next creation. Other launches
	 * return false with nothing done.
	 */
	private boolean startPreviewerActivity(boolean moveTo) {
		DebugLog.verbose(TAG, "startPreviewerActivity call moveTo:" + moveTo);
		// Read before moveToNextState clears the intent's data, so the previewer still receives
		// the URI.
		Uri uri = this.getSchemeUri();
		boolean previewerActivityStarted;
		if(this.isSchemeString()) {
			DebugLog.verbose(TAG, "startPreviewerActivity goto PreviewerActivity");
			FragmentManager fm = this.getSupportFragmentManager();
			BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if(bookShelfMainFragment != null) {
				DebugLog.verbose(TAG, "startPreviewerActivity BookShelfMainFragment is not null");
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(bookShelfMainFragment);
				ft.commit();
				if(actionBar != null) {
					actionBar.setVisibility(View.GONE);
				}
			} else {
				DebugLog.verbose(TAG, "BookShelfMainFragment is null");
			}

			final PaintDrawable background = new PaintDrawable(Color.argb(0, 0, 0, 0));
			getWindow().setBackgroundDrawable(background);

			this.showBookShelfMain();
			this.startDBLoad(false);
			DebugLog.verbose(TAG, "startPreviewerActivity before moveToNextState");
			if (moveTo) {
				this.moveToNextState(true);
			}
			Intent preview = new Intent(this, PreviewerActivity.class);
			preview.setData(uri);
			this.startActivity(preview);
			this.getIntent().setData(null);
			this.clearSchemeUri();
			PreferenceStore.putString("EbookLauncherTheme", "Translucent");
			this.finish();
			previewerActivityStarted = true;
		} else {
			DebugLog.verbose(TAG, "startPreviewerActivity return false");
			previewerActivityStarted = false;
		}
		return previewerActivityStarted;
	}

	@Override
	public void onListLoaded(ArrayList items) {
		FragmentManager fm = this.getSupportFragmentManager();
		if(fm != null) {
			BookShelfMainFragment bsmf = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
			if(bsmf != null) {
				bsmf.onUpdateRecommends(items);
			}
		}
	}

	/**
	 * Example: "?title_id=5" and "?title_id=5&item_id=7" count as URI launches, while
	 * "?title_id=5&item_id=7,8" and a URI without title_id do not.
	 */
	public boolean isSchemeString() {
		Uri uri = this.getSchemeUri();
		boolean result;
		// A scheme launch needs title_id and an item_id that is missing, empty or holds no comma. Lists of
		// ids go through downloadItems instead.
		if (uri != null && uri.getQueryParameter("title_id") != null
				&& (uri.getQueryParameter("item_id") == null || "".equals(uri.getQueryParameter("item_id"))
						|| !uri.getQueryParameter("item_id").contains(","))) {
			DebugLog.verbose(TAG, "Schemestring :" + this.schemeUri.toString());
			result = true;
		} else {
			DebugLog.verbose(TAG, "Schemestring null");
			result = false;
		}
		return result;
	}

	/**
	 * Updates the cache only while the intent still has data, so after setData(null) the last URI
	 * is returned until clearSchemeUri.
	 */
	public Uri getSchemeUri() {
		if(this.getIntent().getData() != null) {
			this.schemeUri = this.getIntent().getData();
		}
		return this.schemeUri;
	}

	private void clearSchemeUri() {
		this.schemeUri = null;
	}

	/**
	 * Failures to show the retry dialog, such as after state was saved, are ignored.
	 */
	public void showDownloadRetry(DownloadTask task) {
		try {
			FragmentManager fm = this.getSupportFragmentManager();
			if (fm != null) {
				DownloadRetryDialog dialog = new DownloadRetryDialog();
				dialog.setDownloadTask(task);
				dialog.show(fm, "download_retry_fragment");
			}
		} catch (Exception e){}
	}

	public EbookModel getModel() {
		return model;
	}

}
