/*
 * Runs the BS reader viewer as an activity. onCreate loads the user's bookmarks and pushes the
 * main state. initViewer registers receivers and configuration listeners, then calls startViewer,
 * which prepares the content through PageManager and BSBean. Each screen is a fragment on the back
 * stack whose entry is named after an EbookBSHybridState, and changeState and popState keep
 * mEbookBSHybridState equal to the top entry before refreshing the action bar. The page view, page
 * manager and configuration are static singletons, so lifecycle and key handlers check
 * BSView.isBreakThread before touching them. Auto, unread and resume bookmarks live in fields or
 * the DAO and are written back on stop or on exit through the back key.
 */
package jp.co.telteno.android.bsreader.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.telteno.android.Invoker;
import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.ConfNotifier;
import jp.co.telteno.android.bsreader.mode3.common.PageDataStore;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.BSBean;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.data.JumpItemTable;
import jp.co.telteno.android.bsreader.mode3.data.JumpTable;
import jp.co.telteno.android.bsreader.mode3.data.page.AbstractPage;
import jp.co.telteno.android.bsreader.mode3.data.page.IPage;
import jp.co.telteno.android.bsreader.mode3.data.page.PageNo;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadState;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.ServerTaskListener;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;
import jp.co.ixvano.ebook.fragments.SettingFragment;
import jp.co.ixvano.ebook.fragments.SettingFragment.SettingCallback;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog.OnInnerButtonClickListener;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.viewer.BsHybridMainFragment;
import jp.co.ixvano.ebook.viewer.IndexData;
import jp.co.ixvano.ebook.viewer.NextContentFragment;
import jp.co.ixvano.ebook.viewer.ViewerCommonActivity;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuActionListener;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuCallback;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * BSReaderを再生させるためのActivity。
 *
 */
public class BSActivity extends ViewerCommonActivity implements OnCancelListener, OnClickListener,
        ServerTaskListener, SettingCallback, OnInnerButtonClickListener, MenuActionListener, MenuCallback, ActionBarListener {

    /**
     * Permit count for mFinishLockSemaphore; initViewer compares availablePermits against this
     * value to decide whether to replace the semaphore.
     */
    public static final int SEMAPHORE_PERMITTION = 1;
    /**
     * Built in initViewer from the package name plus a fixed suffix, then used as the filter
     * action for receiverAtStateChanged; it stays null until initViewer runs.
     */
    public static String CHANGE_STATE_ACTION;
    /**
     * Static and volatile so every activity instance and thread sees the same object; initViewer
     * swaps in a fresh one whenever fewer than SEMAPHORE_PERMITTION permits are free, e.g. 0 when
     * a previous holder never released it.
     */
    public static volatile Semaphore mFinishLockSemaphore = new Semaphore(SEMAPHORE_PERMITTION);

    public static boolean TEST_MODE = false;
    /**
     * When true, onCreate builds debugInfoDialog with an OK button wired to DialogClickListener.
     */
    public static boolean DEBUG_MODE = false;
 
    private static final String TAG = "BSActivity";
    /**
     * Package-visible statics written by doInitThread: the loading dialog it shows and the wait
     * value, which is 0 or, in landscape-recommend mode, 3000.
     */
    static AlertDialog loadingDialog;
    static int mWaitTime;
    private static AlertDialog debugInfoDialog;
    
    /** onDestroyが呼ばれたかどうか */
    public volatile boolean isCallDestroy = false;
    
    /** 現在のステート */
    BSActivity.EbookBSHybridState mEbookBSHybridState;    
    
    /** ステートに付随するデータ */
    private Bundle mEbookBSHybridStateBundle;

    /** 自動しおり*/
    private Bookmark2 mAutoBookmark;
    
    /** 未読しおり*/
    private Bookmark2 mUnreadBookmark;    
    
    /**
     * Single toast reused by showToast so a new message replaces the visible one instead of
     * stacking.
     */
    private Toast mToast = null;
    
    /**
     * One receiver shared by all instances; initViewer registers it for both CHANGE_STATE_ACTION
     * and screen-off, and onDestroy unregisters it.
     */
    private static final BroadcastReceiver receiverAtStateChanged = new StateChangeReceiver();
    
    int mWritingDirection = 0;
    
    /** Viewer State ごとの画面 */
    ViewerMainSection mStateMain = new ViewerMainSection(this); 
    /**
     * Handlers returned by EbookBSHybridState.getState; changeState asks the chosen one to add its
     * screen to the transaction.
     */
    ViewerMenuHandler mStateMenu = new ViewerMenuHandler(this); 
    MoveMenuHandler mStateMove = new MoveMenuHandler(this); 
    SettingMenuHandler mStateSetting = new SettingMenuHandler(this);
    HelpSection mStateHelp = new HelpSection(this);
    AppInfoSection mStateAppInfo = new AppInfoSection(this);
    ImeiRegisterSection mStateImeiRegister = new ImeiRegisterSection(this);
    
    
    /**
     * Given to the BSView singleton in initViewer so page moves reach this activity.
     */
    private BSView.OnPageMoveListener mOnPageMoveListener = new ViewerMenuMoveListener(this);

    /** 未読しおりを更新する必要があるか */
    public boolean mNeedToUpdateUnread;
    
    /** Activityのメソッドからスリープをかけたか */
    private boolean setSleepFromActivity = false;

    final Handler mHandler = new ResultHandler(this);
    

    /**
     * 次のステートに移る(ダイアログクリックなど)
     */
    public void changeState(EbookBSHybridState state) {
        // Pushes onto the back stack with no extra data; if the state already has an entry,
        // changeState pops it instead.
        changeState(state, null, true);
    }    
    
    /**
     * 次のステートに移る
     * 
     * @param state 次のステート
     */
    public void changeState(EbookBSHybridState state, Bundle data, boolean addToBackStack) {
        // Flag 1 is POP_BACK_STACK_INCLUSIVE: when an entry named after state exists, it and
        // everything above it are removed. The call therefore toggles. With a stack of MAIN and
        // MENU, changeState(VIEWER_MENU) pops MENU and the current state becomes MAIN, while
        // changeState(VIEWER_MOVE) pushes MOVE on top.
        if (mFragmentManager.popBackStackImmediate(state.backStackTag(), 1)) {
            // After a pop, the current state is read back from the name of the new top entry,
            // which is a state name because of backStackTag.
            final int count = mFragmentManager.getBackStackEntryCount();
            if (count > 0) {
                final String tag = mFragmentManager.getBackStackEntryAt(count - 1).getName();
                if (tag != null) {
                    mEbookBSHybridState = BSActivity.EbookBSHybridState.valueOf(tag);
                }
            }
        } else {
            // No entry for this state existed, so its handler adds the screen and the transaction
            // is recorded under the state's name; later pops find it by that name.
            final FragmentTransaction transaction = mFragmentManager.beginTransaction();
            state.getState(this).show(transaction, data, addToBackStack);
            transaction.addToBackStack(state.backStackTag());
            transaction.commit();
            mEbookBSHybridState = state;
        }
        
        // Runs after both the pop and the push branch, so it sees the state that is now current.
        // The bookmark dialog sits three fragment managers deep: the move tab fragment, then the
        // bookmark list, then the dialog.
        if ((mEbookBSHybridState == BSActivity.EbookBSHybridState.VIEWER_IMEI_REGIST || mEbookBSHybridState == BSActivity.EbookBSHybridState.VIEWER_HELP)
                && ! EbookApplication.isLargeScreen()) {
            // スマートフォンモードでヘルプ・IMEI登録画面に切り替わる際は、しおりダイアログを隠す
            final ViewerMenuMoveTabFragment menu = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
            if(menu != null) {
                final FragmentManager fm = menu.getChildFragmentManager();
                // Returning here also skips handleActionBar at the end of the method.
                if(fm == null) return;              
                final Fragment indexAndBookmark = fm.findFragmentByTag("frag_viewer_bookmark_list");
                if(indexAndBookmark != null) {
                    final FragmentManager fm2 = indexAndBookmark.getChildFragmentManager();
                    if(fm2 == null) return;
                    final SettingBookmarkDialog dialog = (SettingBookmarkDialog)fm2.findFragmentByTag("bookmark_dialog");                
                    if (dialog != null && dialog.getDialog() != null) {
                        // 進捗ダイアログを消す
                        dialog.dismissProgressDialog();
                        // The dialog is hidden rather than dismissed, so the VIEWER_MOVE branch
                        // below can show the same instance again.
                        dialog.hide();
                    }
                }                
            }            
        } else if (mEbookBSHybridState == BSActivity.EbookBSHybridState.VIEWER_MOVE
                && ! EbookApplication.isLargeScreen()) {
            // スマートフォンモードで移動画面に切り替わる際は、しおりダイアログを再表示する
            final ViewerMenuMoveTabFragment menu = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
            // Mirror of the branch above: the same lookup chain finds the bookmark dialog, which
            // is shown again only while it still owns a Dialog.
            if(menu != null) {
                final FragmentManager fm = menu.getChildFragmentManager();
                if(fm == null) return;
                final Fragment indexAndBookmark = fm.findFragmentByTag("frag_viewer_bookmark_list");
                if(indexAndBookmark != null) {
                    FragmentManager fm2 = indexAndBookmark.getChildFragmentManager();
                    if(fm2 == null) return;                    
                    SettingBookmarkDialog dialog = (SettingBookmarkDialog)fm2.findFragmentByTag("bookmark_dialog");
                    if (dialog != null && dialog.getDialog() != null) {
                        // ダイアログを再表示する
                        dialog.show();
                    }
                }                
            }
        }
        
        // Keeps the action bar in step with whichever state changeState settled on.
        handleActionBar();
    }

    /**
     * 前のステートに戻る
     * 
     * @param state 表示させるステート
     */
    public void popState(EbookBSHybridState state) {
        // Flag 0 pops only the entries above the named one, so the target stays on top. With a
        // stack of MAIN, MENU and MOVE, popState(VIEWER_MENU) leaves MAIN and MENU. Nothing
        // changes, the action bar included, when no entry has that name.
        if (mFragmentManager.popBackStackImmediate(state.backStackTag(), 0)) {
            final int count = mFragmentManager.getBackStackEntryCount();
            if (count > 0) {
                final String tag = mFragmentManager.getBackStackEntryAt(count-1).getName();
                if (tag != null) {
                    mEbookBSHybridState = EbookBSHybridState.valueOf(tag);
                }
                handleActionBar();
            }
        }
    }

    public Bookmark2 getAutoBookmark() {
    	return mAutoBookmark;
    }

    private void handleActionBar() {
        // No-op until the menu fragment exists. A mode of 0 or less leaves the bar's layout as it
        // is, but visibility is always applied from the state.
        final ViewerMenuFragment fragment = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (fragment != null) {
        	int actionBarMode = mEbookBSHybridState.actionBarMode() ;
        	if (actionBarMode > 0) {
        		fragment.setupActionBar(actionBarMode);
        	}
        	fragment.setupActionVisibility(mEbookBSHybridState.isActionBarVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((EbookApplication)getApplication()).getCache().setViewerCallback(this);

        setContentView(R.layout.viewer_main_layout);        
        
        // Reset here; onDestroy sets it, so other code can tell whether this instance has been
        // torn down.
        isCallDestroy = false;
        DebugLog.info("BSRM3", "CALL onCreate");
        DebugLog.info("BSRM3", "onCreate execute standby ready...");

        if (DEBUG_MODE) {
            debugInfoDialog = new AlertDialog.Builder(this).setPositiveButton("OK", new DialogClickListener(this)).create();
        }
        
        mEbookBSHybridStateBundle = new Bundle();
        
        // User bookmarks are keyed by the decrypted stored user ID and the content ID.
        BookmarkManager.getInstance().loadBookmarks(this, SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", "")), mContentId);
        
        // On recreation the fragment back stack is restored by the framework, so the main state is
        // pushed only on a fresh start; a second push would add a duplicate MAIN entry.
        if (savedInstanceState == null) {
            changeState(EbookBSHybridState.VIEWER_MAIN);
        }
        
        // Both special bookmarks are loaded or created now, so later code can use mAutoBookmark
        // and mUnreadBookmark without null checks.
        loadAutoBookmark();
        loadUnreadBookmark();       
        
    }

    @Override
    protected void readExtras(Bundle extras) {
        super.readExtras(extras);
        // Reads the same keys that onSaveInstanceState writes.
        mEbookBSHybridState = (EbookBSHybridState) extras.getSerializable("Viewer.state");
        mEbookBSHybridStateBundle = extras.getBundle("Viewer.bundle");        
    }
    
    /** Viewerを開始する */
    public void initViewer() {
        
        CHANGE_STATE_ACTION = getPackageName() + ".CHANGE_STATE_ACTION";
        // A semaphore left with no free permits is replaced rather than released.
        if (mFinishLockSemaphore.availablePermits() != SEMAPHORE_PERMITTION) {
            mFinishLockSemaphore = new Semaphore(SEMAPHORE_PERMITTION);
        }

        PageManager.setContext(this);

        // BroadCastReceiverの登録
        registerReceiver(receiverAtStateChanged, new IntentFilter(CHANGE_STATE_ACTION));
        // The same receiver instance also listens for screen-off, so it gets both broadcasts.
        registerReceiver(receiverAtStateChanged, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Viewerの設定に関するNotifier登録
        ConfNotifier.newInstance().add(PageManager.getInstance());
        final BSView v = BSView.getInstance(this);
        
        // The view is a singleton; the move listener attached here reports page moves back to this
        // activity.
        v.setOnPageMoveListener(mOnPageMoveListener);
        ConfNotifier.getInstance().add(v);
        
        startViewer();
        
    }

    /**
     * The context is used only the first time, when the toast is built with centred message text
     * at 1.5 line spacing. Later calls change only text and duration, then show it again.
     */
    public Toast showToast(Context context, String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);            
            final TextView textView = (TextView)mToast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
                textView.setLineSpacing(0f, 1.5f);
            }
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }

        mToast.show();
        return mToast;
    }
    

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP events are handled here; a back ACTION_DOWN is left unconsumed so the
        // framework still tracks the key press.
        DebugLog.verbose("BSRM3", "KEY PRESSED ACTION : " + ((event.getAction() == KeyEvent.ACTION_DOWN) ? "DOWN" : ((event.getAction() == KeyEvent.ACTION_UP) ? "UP" : "MULTIPLE")));
        boolean isConsume = false;
        if (event.getAction() == KeyEvent.ACTION_UP) {

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK: {
                    // While the reader thread is broken, back is swallowed so nothing touches the
                    // torn-down view.
                    if (BSView.isBreakThread()) {
                        isConsume = true;
                        break;
                    }
                    // Only a back press that Invoker.KeyEvent reports as neither tracking nor
                    // canceled is acted on; any other back press falls through to the superclass.
                    if(!Invoker.KeyEvent.isTracking(event) && !Invoker.KeyEvent.isCanceled(event)) {
                        // Back is ignored while a page move or scroll is still animating.
                        if (BSView.getInstance(this).moving() || BSView.getInstance(this).isScolling()) {
                            isConsume = true;
                            break;
                        }
                        // With only the main entry left, back exits. The three bookmarks are saved
                        // and the view destroyed before finish; onStop saves the bookmarks again
                        // later.
                        if (mFragmentManager.getBackStackEntryCount() <= 1) {
                            saveResumeBookmark();
                            saveAutoBookmark();
                            saveUnreadBookmark();

                            BSView.getInstance(this).destroy();                           
                            DebugLog.info("BSRM3", "CALL dispatchKeyEvent of destory");
                            finish();
                        } else {
                            // Passing the current state makes changeState pop its own entry, which
                            // steps back one screen.
                            changeState(mEbookBSHybridState);
                        }
                        isConsume = true;
                    } else {
                        isConsume = false;
                    }
                    break;
                }

                case KeyEvent.KEYCODE_MENU: {
                    if (!BSView.isBreakThread()) {
                        // The soft keyboard is hidden only while the view is alive, since the
                        // window token comes from it.
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(BSView.getInstance(this).getWindowToken(), 0);
                    }
                    // From MAIN this pushes the menu; from MENU the inclusive pop removes it
                    // again, so the menu key toggles. It does nothing in deeper states but is
                    // still consumed.
                    if (mEbookBSHybridState == EbookBSHybridState.VIEWER_MAIN
                            || mEbookBSHybridState == EbookBSHybridState.VIEWER_MENU) {
                        changeState(EbookBSHybridState.VIEWER_MENU);
                    }
                    isConsume = true;
                    break;
                }

                default: {
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK: {
                    isConsume = false;
                    break;
                }
                default:
                    break;
            }
        }
        // Consumed events stop here; all others go to the standard dispatch.
        return isConsume ? isConsume : super.dispatchKeyEvent(event);
    }

    public void finish() {
        super.finish();
    }

    @Override
    public long getContentType() {
        // Read from mBookType, a field this class does not set.
        return mBookType;
    }
    
    @Override
    public int getContentFormat() {
        // Also stored in contentFormat on every bookmark this class creates, and passed to
        // getFirstBookmark when loading.
        return 41;
    }


    private void doInitThread() {
        
        // Landscape-recommend mode needs all three: the setting on, no step support in the current
        // face data, and a portrait view configuration.
        final boolean isLandRecommendMode = ControlSettings.isShowLandscapeRecommendDialog
                && !PageManager.getInstance().getCurrentFaceData().isEnableStep()
                && BSView.getInstance(this).getConf().isOrientationPortrait();

        //ローディング表示。isLandRecommendModeの場合、表示を追加し、待ち時間をとる。
        mWaitTime = 0;

        // Without the prepare-dialog setting, no dialog is shown and mWaitTime stays 0 even in
        // landscape-recommend mode.
        if (ControlSettings.isShowPlayPrepareDialog) {
            if(!isLandRecommendMode){
                //コンテンツ準備中のみ
                loadingDialog =
                        new AlertDialog.Builder(this).setMessage(getString(
                                R.string.loading)).create();
            } else {
                //横画面推奨を追加。
                loadingDialog =
                        new AlertDialog.Builder(this).setMessage(getString(
                                R.string.loading_with_notice)).create();
                // Only this branch sets a non-zero wait, so the longer notice stays on screen
                // longer.
                mWaitTime = 3000;
          
            }
            loadingDialog.show();
        }

        // 初期化処理をUIスレッドに投げる
        final Handler handler = new Handler();
        // The Handler binds to the looper of the calling thread, so DelayedLaunchTask runs on that
        // thread after the current message finishes, which lets the dialog appear first.
        handler.post(new DelayedLaunchTask(this));

    }


    /**
     * コンフィグレーションの変更時のイベント
     * 
     * @param newConfig 変更になった設定
     */
    @SuppressWarnings("boxing")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can arrive after the view is gone, so the break check below must
        // come before any singleton is touched.
        super.onConfigurationChanged(newConfig);

        DebugLog.info("BSRM3", "CALL onConfigurationChanged");
        // MainActivity消されたあとにきた場合に処理しないようにする
        if (BSView.isBreakThread()) {
            return;
        }

        
        // Compared before setConfiguration replaces the stored configuration; the same result is
        // handed to Conf.setChangedOrientation.
        boolean isChanged = (Conf.getInstance().getOrientation() != newConfig.orientation);
        Conf.getInstance().setChangedOrientation(Conf.getInstance().getOrientation() != newConfig.orientation);
        Conf.getInstance().setConfiguration(newConfig);
        ConfNotifier.getInstance().notify(Conf.getInstance());
        // On an orientation change, every cached page is visited from the last page number down to
        // 0. Only frames whose default scroll code is 0 are reset to that default; other frames
        // keep their current scroll code.
        if (isChanged) {
            // 保持しているページのフレームのうち、既定値が0のものはスクロールコードを既定値に戻す
            for (int i = PageManager.getInstance().getMaxPageNo() - 1; i >= 0; i--) {
                if (PageDataStore.isStore(i)) {
                    if (PageManager.getInstance().getAt(i).hasFrame()) {
                        for (IFrame frameData : (List<IFrame>) PageManager.getInstance().getAt(i).getFrameList()) {
                            if (frameData.getFrameExtraScrollCodeDefault() == 0) {
                                frameData.setFrameExtraScrollCode(frameData
                                        .getFrameExtraScrollCodeDefault());
                            }
                        }
                    }
                }
            }

            // 今見てるページを表示し直す
            try {
                // The current page is laid out again for the new orientation; a BSException only
                // shows an error dialog, and blank display is still cleared afterwards.
                int page = PageNo.getCurrent();
                PageManager.getInstance().goAt(page, null);
            } catch (BSException e) {
                DialogUtil.createErrorDialog(BSActivity.this, e);
            }
            PageManager.getInstance().setShowBlankNone();
        }
        // Runs for every non-break configuration change, not only orientation changes.
        BSView.getInstance(this).updateWithoutChangeScale(false, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.info("BSRM3", "CALL onRestart");
        // The returned view is not used; the call is made for what getInstance does with this
        // activity.
        BSView.getInstance(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        mEbookBSHybridState = (EbookBSHybridState) bundle.getSerializable("Viewer.state");
        // The slider is refreshed only when the restored state is the menu, the only state in
        // which updatePageSlider() updates a slider.
        if (mEbookBSHybridState != null && mEbookBSHybridState == EbookBSHybridState.VIEWER_MENU) {
            updatePageSlider();
        }
        // -1 when no setting index was saved.
        mCurrentSetting = bundle.getInt("Viewer.setting.current", -1);
    }

    @Override
    protected void onResume() {
        // Orientation is applied before super.onResume so the activity resumes in the required
        // orientation.
        EbookUtil.applyOrientation(this);
        super.onResume();

        // Sleep is cleared only when onPause set it, which leaves sleep requested elsewhere in
        // place.
        if (setSleepFromActivity) {
            BSView.clearSleep();
        }

        DebugLog.info("BSRM3", "CALL onResume");
        // Cleared on every resume, so onDestroy's cache decision looks only at saves made after
        // the latest resume.
        mIsOnSaveInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onDestroy keeps the content cache only when this flag is set.
        mIsOnSaveInstanceStateCalled = true;
        
        DebugLog.info("BSRM3", "CALL onSaveInstanceState");
        
        final Bundle currentBundle = outState;
        // The state and its bundle go under the keys that readExtras and onRestoreInstanceState
        // read.
        currentBundle.putSerializable("Viewer.state", mEbookBSHybridState);
        currentBundle.putBundle("Viewer.bundle", mEbookBSHybridStateBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.info("BSRM3", "CALL onStart");
    }

    /** Activityのメソッドからスリープをかけたか */
    public boolean isSetSleepFromActivity() {
        return setSleepFromActivity;
    }
    
    /** Activityのメソッドからスリープをかけたかの機能をクリアする*/
    public void clearSetSleepFromActivity() {
        setSleepFromActivity = false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPostResume, which sets the pending view state back to NORMAL.
        EbookModel model = ((EbookApplication)getApplication()).getCache();
        if(model != null) model.setPendingViewState(DownloadState.PENDING);

        DebugLog.info("BSRM3", "CALL onPause");
        // The flag records that this pause put the view to sleep, so onResume knows to clear it.
        BSView.setSleep();
        setSleepFromActivity = true;     
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.info("BSRM3", "CALL onStop");
        // The same three saves as the back-key exit, so bookmarks are written however the viewer
        // leaves the foreground.
        saveResumeBookmark();
        saveAutoBookmark();
        saveUnreadBookmark();
        
    }

    /**
     * @see android.app.Activity#onPostResume()
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        EbookModel model = ((EbookApplication)getApplication()).getCache();
        if(model != null) model.setPendingViewState(DownloadState.NORMAL);
    }
    
        
    /** 本の状態を保存 */
    @Override
    protected void onDestroy() {
        ((EbookApplication)getApplication()).getCache().setViewerCallback(null);
        isCallDestroy = true;
        // Unregistration assumes initViewer registered the shared receiver on this activity.
        unregisterReceiver(receiverAtStateChanged);
        super.onDestroy();

        DebugLog.info("BSRM3", "CALL onDestroy");

        // The singletons are torn down only while the reader thread is intact, since a broken
        // thread implies teardown already happened.
        if (!BSView.isBreakThread()

        ) {
            // The view is removed from the notifier before it is destroyed, so it gets no more
            // configuration updates.
            ConfNotifier.getInstance().remove(BSView.getInstance(this));
            // BSView画面破棄
            BSView.getInstance(this).destroy();

            // PageManagerのインスタンスをクリア
            PageManager.getInstance().clearInstance();

            DebugLog.info("BSRM3", "CALL onDestroy of destroy");
        }

        // 状態が保存されていない場合はキャッシュを削除する。
        if (!mIsOnSaveInstanceStateCalled) {
            // Cached files for this content are deleted unless the state was saved since the last
            // resume; a saved state may be restored and needs them.
            final File[] caches = EbookUtil.listCacheFiles(this, mContentId);
            for(final File child : caches) {
                if(child.exists()) {
                    EbookUtil.deleteRecursive(child);
                }
            }
        }
    }
    
    
    private void saveResumeBookmark() {
        try {
            // Nothing is saved unless face data and a current page both exist.
            if (PageManager.getInstance().getCurrentFaceData() != null
                    && PageManager.getInstance().getCurrent() != null) {

                final BSReaderBookmarkDao dao = new BSReaderBookmarkDao(this);
                
                boolean hasBookMark = false;
                // Samples never get a resume bookmark. In frame mode the current frame number is
                // stored; in page mode -1 stands for "no frame".
                if (autoBookmarkFlg && !mIsSample) {
                    if (Conf.getInstance().isFrameMode()) {
                        hasBookMark = true;
                        dao.registerAutoBookamrk(PageManager.getInstance().getCurrentFaceData().getContentsId(),
                                PageManager.getInstance().getCurrent().getNo(), PageManager.getInstance().getCurrent().getCurrentFrameNo());
                    }
                    else {
                        hasBookMark = true;
                        dao.registerAutoBookamrk(PageManager.getInstance().getCurrentFaceData().getContentsId(),
                                PageManager.getInstance().getCurrent().getNo(), -1);
                    }
                }
                
                // When nothing was registered, any existing auto bookmark for these contents is
                // deleted, provided the DAO returned one with a non-null ID.
                if (!hasBookMark) {
                    final BSReaderBookmark del = dao.getAutoBookmark(PageManager.getInstance().getCurrentFaceData().getContentsId());
                    if (del.getBsReaderBookmarkId() != null) {
                        dao.deleteBookamrk(del.getBsReaderBookmarkId());
                    }
                }
                
                // The flag is always left true after a save attempt that reached this point.
                autoBookmarkFlg = true;

            }       

        } catch (BSException e1) {
            // Only BSException is caught; the bookmark is then left as it was.
            DebugLog.debug("BSRM3", "autoBookmark error");            
        }    
    }

    /**
     * Private and static, so the value is shared by all instances of this activity.
     */
    private static boolean autoBookmarkFlg = true;

    /** 最終ページに到達した際に次のコンテンツのダイアログを表示する */
    public void reachLast() {
        if (!BSView.isBreakThread()) {
            // Reaching the end resets the auto bookmark to page 0, frame 0, so the next save
            // stores the start of the book.
            initAutoBookmark();
            final EbookModel model = ((EbookApplication) getApplicationContext()).getCache();
            ContentItem item = null;
            final Bundle args = new Bundle();
            args.putLong("title_id", mTitleId);
            args.putBoolean(ExtraKeys.IS_SAMPLE, mIsSample);
            // For a purchased item the next item is looked up by the incremented content ID. For a
            // sample, item stays null and the current content ID goes into the arguments instead.
            if (!mIsSample) {
                item = model.findTitleById(mTitleId).findActiveItem(EbookUtil.incrementItemId(mContentId));
            } else {
                model.findTitleById(mTitleId);
                args.putString(ExtraKeys.CONTENT_ID, mContentId);
            }
            args.putInt(ExtraKeys.FORMAT, mFormat);
            args.putBoolean(ExtraKeys.FROM_VIEWER, true);
            // The factory may return null, in which case no dialog appears. A dialog that is
            // already added is dismissed first so show does not add it twice.
            final NextContentFragment nextContentDialog = NextContentFragment.getNextContentDialog(this, mFragmentManager,
                    item, args, mNextContentExist);
            if (nextContentDialog != null) {
                if (nextContentDialog.isAdded()) {
                    nextContentDialog.dismiss();
                }
                nextContentDialog.show(mFragmentManager, "frag_viewer_next");
            }
        }
    }

    final boolean hasPluralContents() {
        // Always false for this viewer.
        return false; // BS本は複数コンテンツに対応しない。
    }

    final void startViewer() {
        try {
            String cid;
            // Without a content ID, the title ID is zero-padded to ten digits: title 12345 gives
            // "0000012345", and a sample becomes "0000012345_sample".
            if(mContentId == null || mContentId.equals("")) {
                cid = new DecimalFormat("0000000000").format(mTitleId);                 
            } else {
                cid = mContentId;
            }
            if(mIsSample) {
                cid += "_sample";
            }
            // Content is unpacked under the app cache directory in a folder named after mFileName.
            mOutDir = getCacheDir().getPath().concat(File.separator).concat(mFileName);

            PageManager.setBSBean(BSBean.getInstance(this, mOutDir, cid));
            // changeContents gets the derived cid and also the raw mContentId, which may be empty.
            PageManager.getInstance().changeContents(cid, mContentId);

            // Shows the loading dialog and queues DelayedLaunchTask; the Conf notification below
            // then reaches PageManager and the view registered in initViewer.
            doInitThread();

            ConfNotifier.getInstance().notify(Conf.getInstance());

        } catch (BSException e) {
            // Any failure marks the content for download again and shows a dialog offering cancel
            // or delete-and-download-again.
            mDownloadAgain = true;
            finishWithDialog(R.string.page_error_noread_domain, R.string.page_error_noread_info, R.string.cancel,
                    R.string.dialog_delete_and_download_again);
            return;

        } catch (Exception e) {
            // その他の例外を補足
            mDownloadAgain = true;
            finishWithDialog(R.string.page_error_noread_domain, R.string.page_error_noread_info, R.string.cancel,
                    R.string.dialog_delete_and_download_again);
            return;
        }

    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // No managed dialogs; every dialog here goes through fragments or AlertDialog directly.
        return null;
    }

    @Override
    public void gotoPage(int page, int frame) {
        // Only records the slider target; the frame argument is ignored and the move happens in
        // stopTouch.
        mGotoPage = page;
    }
    
    /**
     * シークバーのつまみが次移動される予定の場合途中経過で呼ばれる
     */
    @Override
    public void gotoNext() {
        //Noop
    }

    /**
     * シークバーのつまみを動かし始めた場合に呼ばれる
     */
    @Override
    public void startTouch() {
        // -1 means no target yet, so releasing without any gotoPage report does nothing.
        mGotoPage = -1;
    }

    /**
     * シークバーからつまみを離した場合に呼ばれる
     */
    @SuppressWarnings("boxing")
    @Override
    public void stopTouch() {
        // mGotoPage is a page index from the slider; nothing moves while it is still -1.
        if (mGotoPage >= 0) {
            try {

                final IPage page = PageManager.getInstance().getAt(mGotoPage);

                if (page == null) {
                    DebugLog.verbose("BSRM3", "Zaharang: page null");
                } else {
                    // The frame path applies only to pages with frames while the view is in frame
                    // mode; everything else moves by page.
                    if ((page != null) && (page.hasFrame() && (Conf.ViewMode.FRAME == Conf
                            .getInstance().getViewMode()))) {
                        // On a double page bounded on the left, the first frame whose x lies in
                        // the left half is chosen, e.g. with bitmap width 1200 the first frame
                        // with x below 600. No move happens if no frame qualifies.
                        if (PageManager.getInstance().isBoundedLeft() && page.isDoublePage()) {
                            // 見開きの左半分にある最初のフレームへ移動する
                            for (int i = 0; i < page.getFrameList().size(); i++) {
                                if (((IFrame) page.getFrameList().get(i)).getX() < (page.getBitmapWidth() / 2)) {
                                    PageManager.getInstance().goAt(mGotoPage, i);
                                    break;
                                }
                            }
                        } else {
                            // それ以外は一番はじめのフレーム
                            PageManager.getInstance().goAt(mGotoPage, 0);
                        }

                    } else {

                        // Landing on a page without frames forces page view mode.
                        Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);

                        // For a double page, the right-bounded layout starts on the first half and
                        // the left-bounded one on the second half; a single page passes null.
                        AbstractPage.ShowDoublePagePart part =
                                (page != null && page.isDoublePage()) ? (PageManager.getInstance()
                                        .isBoundedRight() ? AbstractPage.ShowDoublePagePart.FIRST_HALF
                                        : AbstractPage.ShowDoublePagePart.SECOND_HALF) : null;
                        PageManager.getInstance().goAt(mGotoPage, part);
                    }

                    // Runs after every successful move. A BSException skips it and shows an
                    // error dialog.
                    PageManager.getInstance().clearUnnecessaryCache();
                }

            } catch (BSException e) {
                // The error dialog replaces the move; mGotoPage keeps its value.
                DialogUtil.createErrorDialog(BSActivity.this, e);
            }

        }

    }

    /**
     * シークバーから入力した場合のUndo操作の場合に呼ばれる
     * @param page UndoにするPage番号
     */
    @Override
    public void onUndo(int page) {
        //Noop
    }

    /**
     * Returns false, so undo is never offered.
     */
    @Override
    public boolean onUndoEnable(int page) {
        //Noop
        return false;
    }

    @Override
    public ArrayList getIndexData() {
        // Each jump-table entry becomes one IndexData of label and page number; a null jump table
        // gives an empty list.
        final ArrayList list = new ArrayList();
        final JumpTable jt = PageManager.getInstance().getCurrentFaceData().getJumpTable();

        if (jt != null) {
            for (JumpItemTable jump : jt.getJumpItemTableList()) {
                list.add(new IndexData(jump.getJumpStr(), jump.getPageNumber()));
            }
        }

        return list;
    }

    @Override
    public ArrayList getBookmarkData() {
        // Loaded for the same decrypted user ID and content ID as in onCreate, then each
        // bookmark's total page count is aligned with the current one.
        final ArrayList list = BookmarkManager.getInstance()
                .getBookmarks(
                this,
                SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", "")),
                mContentId);
        // 念のため全ページ数がおかしい場合は、修正する
        checkBookmarkDataConsistency(list);
        return list;
    }

    @Override
    public void addBookmark() {
        // createBookmark may return null, in which case nothing is stored.
        final Bookmark2 bookmark = BookmarkManager.getInstance().createBookmark(mContentId);

        if (bookmark != null) {
            final int page = PageNo.getCurrent();
            bookmark.userNo = SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", ""));
            bookmark.contentId = mContentId;
            bookmark.contentFormat = getContentFormat();
            // Manual bookmarks use type 0; the auto and unread bookmarks created in this class use
            // 1 and 2.
            bookmark.bookmarkType = 0;
            bookmark.bookmarkAllPages = PageNo.max;
            bookmark.bookmarkedDate = Calendar.getInstance().getTime();
            bookmark.bsHybPageNo = page;
            final IPage currentPageData = PageManager.getInstance().getAt(page);
            // -1 marks a page without a frame list, the same convention as getCurrentStep.
            bookmark.bsHybKomaNo = (currentPageData.getFrameList() != null) ? currentPageData.getCurrentFrameNo() : -1;
            BookmarkManager.insertBookmark(this, bookmark);
        }

    }

    @Override
    public void moveToBookmark(Bookmark2 bookmark) {
        try {
            // In frame mode a stored frame of -1 opens the page at frame 0; in page mode the frame
            // is always -1.
            if (Conf.ViewMode.FRAME == Conf.getInstance().getViewMode()) {
                if((int)bookmark.bsHybKomaNo == -1) {
                    PageManager.getInstance().goAt((int)bookmark.bsHybPageNo, 0);
                } else {
                    PageManager.getInstance().goAt((int)bookmark.bsHybPageNo, (int)bookmark.bsHybKomaNo);
                }
            } else {
                PageManager.getInstance().goAt((int)bookmark.bsHybPageNo, -1);
            }
            // The slider is updated only after a successful move; a BSException shows an error
            // dialog instead.
            updatePageSlider((int)bookmark.bsHybPageNo);
        } catch (BSException e) {
            DialogUtil.createErrorDialog(BSActivity.this, e);
        }
    }
    
    @Override
    public void moveToUnreadBookmark() {
        // Relies on loadUnreadBookmark having filled mUnreadBookmark in onCreate.
        moveToBookmark(mUnreadBookmark);
    }

    @Override
    public int containPage(int page) {
        // Samples return -2 so callers can tell them apart from "no bookmark" (-1).
        if(mIsSample) return -2;
        
        final ArrayList data = getBookmarkData();
        if(data != null) {
            final int size = data.size();
            // Returns the list index of the first bookmark on the page: bookmarks on pages 3, 7
            // and 7 give 1 for page 7.
            for (int inc = 0; inc < size; inc++) {
                final Bookmark2 bookmark = (Bookmark2)data.get(inc);
                if(bookmark.bsHybPageNo == page) {
                    return inc;
                }
            }
        }

        return -1;
    }

    @Override
    public void removeBookmark(int id) {
        // The manager removes the bookmark by ID, and the DB row is deleted only when it returns
        // the removed bookmark.
        final Bookmark2 bookmark = BookmarkManager.getInstance().delBookmark(mContentId, id);
        if(bookmark != null) {
            BookmarkManager.deleteBookmark(this, bookmark);
        }

    }

    @Override
    public void displayToast(String msg) {
        // Goes through showToast, so a newer message replaces the one on screen.
        showToast(this, msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onMenuPressed(int id) {
        final ViewerMenuFragment fragment = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
        switch(id) {
            // On small screens the move button switches the action bar to mode 5; the setting
            // button switches to mode 4 on any screen size.
            case R.id.menu_btn_move:

                if(fragment != null) {
                    if(! EbookApplication.isLargeScreen()) {
                        // ActionBar上にpagemoveを表示する
                        fragment.changeActionBarMode(5);
                    }
                }
                break;
            case R.id.menu_btn_setting:
                if(fragment != null) {
                    fragment.changeActionBarMode(4);
                }
                break;
        }
        
    }

    @Override
    public void onBackPressed() {
        // Unlike the back-key path in dispatchKeyEvent, this exit saves no bookmarks itself;
        // onStop still saves them.
        if (mFragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            // Passing the current state makes changeState pop its own entry.
            changeState(mEbookBSHybridState);
        }
    }


    @Override
    public void onTitleClick() {
        final int count = mFragmentManager.getBackStackEntryCount();
        // The title click looks at the top back stack entry: from the menu it closes the viewer,
        // otherwise it behaves like back.
        final FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count -1);
        if (entry != null) {
            final String tag = entry.getName();
            if (EbookBSHybridState.VIEWER_MENU.toString().equals(tag)) {
                finish();
            } else {
                onBackPressed();
            }
        }
    }
    
    @Override
    public void onActionBarClick(int id) {
        // Only id 1 is handled; it opens the top URI in a browser.
        switch(id) {
        case 1:
            EbookUtil.openBrowser(this, EbookUtil.getTopUri(this));
            break;
        default:
        }
    }

    @Override
    public int getCurrentPage() {
        return PageNo.getCurrent();
    }
    
    @Override
    public int getCurrentStep() {
        // Frame number on the current page, or -1 for a page without a frame list.
        final IPage currentPageData = PageManager.getInstance().getAt(getCurrentPage());
        return (currentPageData.getFrameList() != null) ? currentPageData.getCurrentFrameNo() : -1;
    }

    /**
     * 途中経過に応じた未読しおりの更新
     */
    public void updateUnreadBookmark() {
        // Runs only when mNeedToUpdateUnread is set, and clears it, so each request causes at most
        // one update.
        if(mNeedToUpdateUnread) {

            mNeedToUpdateUnread = false;
            int page = PageNo.getCurrent();
            final IPage currentPageData = PageManager.getInstance().getAt(page);
            int step = (currentPageData.getFrameList() != null) ? currentPageData.getCurrentFrameNo() : -1;

            // The unread bookmark only moves forward. Starting from page 5 frame 2: page 5 step 3
            // gives frame 3, page 4 changes nothing, page 6 without frames gives page 6 frame -1.
            // The date is refreshed only when it moves.
            if(page > mUnreadBookmark.bsHybPageNo || (page == mUnreadBookmark.bsHybPageNo && step != -1 && step > mUnreadBookmark.bsHybKomaNo)) {
                mUnreadBookmark.bsHybPageNo = page;
                if(step == -1) {
                    mUnreadBookmark.bsHybKomaNo = -1;
                } else {
                    mUnreadBookmark.bsHybKomaNo = step;
                }
                mUnreadBookmark.bookmarkedDate = Calendar.getInstance().getTime();
            }

        }
    }
    
    public String getContentId() {
        return mContentId;
    }

    /**
     * 自動しおりページの更新
     */
    public void updateAutoBookmark() {
        // Unlike the unread bookmark, the auto bookmark always takes the current position, even
        // when it is earlier.
        final int page = PageNo.getCurrent();
        final IPage currentPageData = PageManager.getInstance().getAt(page);
        final int step = (currentPageData.getFrameList() != null) ? currentPageData.getCurrentFrameNo() : -1;

        mAutoBookmark.bsHybPageNo = page;
        mAutoBookmark.bsHybKomaNo = step;
        mAutoBookmark.bookmarkedDate = Calendar.getInstance().getTime();
    }

    /**
     * 自動しおりをDBに保存
     */
    private void saveAutoBookmark() {
        // Only page, frame and date columns are written, and nothing is written for samples,
        // matching loadAutoBookmark, which never inserts a sample row.
        if(!mIsSample) {
            BookmarkManager.updateBookmark(this, new String[] {
                    "hyb_page_no", "hyb_koma_no", "bookmark_date" }, mAutoBookmark);
        }
    }

    private void saveUnreadBookmark() {
        if(!mIsSample) {
            // Same columns and sample rule as saveAutoBookmark, applied to the unread bookmark.
            BookmarkManager.updateBookmark(this, new String[] {
                    "hyb_page_no", "hyb_koma_no", "bookmark_date" }, mUnreadBookmark);
        }
    }

    public String getContentTitle() {
        return mContentName;
    }
    
    public void updatePageSlider() {
    	// In the menu state the slider gets the current and last page; in the move state the index
    	// and bookmark lists are refreshed. Other states are ignored.
    	if (mEbookBSHybridState == BSActivity.EbookBSHybridState.VIEWER_MENU) {
    		final ViewerMenuFragment menu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
    		if(menu != null) {
    			final int[] data = getPageData();
    			// getPageData returns null until the main fragment exists, and the slider is then
    			// left alone.
    			if(data != null) {
    				menu.updatePageSlider(data[0], data[1]);
    			}
    		}
    	}
    	if(mEbookBSHybridState == BSActivity.EbookBSHybridState.VIEWER_MOVE) {
    	    final ViewerMenuMoveTabFragment menu = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
    	    if(menu != null) {
    	        menu.updateIndexAndBookmark();
    	    }
    	}
    }
    
    public int[] getPageData() {
        final BsHybridMainFragment mainFragment = (BsHybridMainFragment) mFragmentManager
        .findFragmentByTag("frag_viewer_main");
        // Returns {current, max} only while the main fragment is present: current page 15 of 120
        // gives {15, 120}.
        if (mainFragment != null) {
            final PageManager manager = PageManager.getInstance();
            if (manager != null) {
                final int[] data = new int[2];
                data[1] = manager.getMaxPageNo();
                data[0] = manager.getCurrent().getNo();
                return data;
            }
        }
        return null;
    }

    @Override
    public void popViewerToState(String state) {
        // valueOf throws IllegalArgumentException for a name that is not a state constant.
        final EbookBSHybridState ebookState = EbookBSHybridState.valueOf(state);
        popState(ebookState);
        ViewerMenuMoveFragment target = null;
        FragmentManager fm = null;
        final ViewerMenuFragment menu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
        // On large screens the move dialog lives in the menu fragment's child manager; otherwise
        // it is looked up in the activity's manager.
        if(menu != null && EbookApplication.isLargeScreen()) {
            fm = menu.getChildFragmentManager();
        } else {
            fm = mFragmentManager;
        }
        if(fm != null) {
            target = (ViewerMenuMoveFragment) fm.findFragmentByTag("move_dialog");
            if(target != null) {
                target.dismiss();        
            }
        }            
    }
    
    @Override
    public void onSettingChange(int which) {
        // Forwards the selected setting to the setting fragment, if it is showing.
        final FragmentManager fm = getSupportFragmentManager();
        if(fm != null) {
            final SettingFragment settingFragment = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
            if (settingFragment != null) {
                settingFragment.updateCurrentSetting(which);
            }
        }        
    }

    @Override
    public void changeViewerState(String state, Bundle bundle) {
        final EbookBSHybridState ebookState = EbookBSHybridState.valueOf(state);
        // Pushes, or pops if present, the named state with the caller's bundle.
        changeState(ebookState, bundle, true);
    }

    public void updatePageSlider(int page) {
        final ViewerMenuFragment menu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if(menu != null) {
            // Unlike updatePageSlider(), this overload ignores the current state and only needs
            // the menu fragment to exist.
            menu.updatePageSlider(page);
        }
    }

    private void finishWithDialog(int rail, int body, int leftButton, int rightButton) {
        final FragmentManager fm = getSupportFragmentManager();
        if(fm != null) {
            final CustomDialog dialog = new CustomDialog();
            dialog.setOnClickListener(this);
            dialog.setOnCancelListener(this);
            final Bundle args = new Bundle();
            args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, rail);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, body);
            // Request code 122 tags this confirmation dialog. This activity is both its click and
            // its cancel listener.
            args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 122);
            if(leftButton > 0) {
                args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, leftButton);
            }
            if(leftButton > 0) {
                args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, rightButton);
            }
            dialog.setArguments(args);
            dialog.show(fm, "confirm_dialog");            
        }
        
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if(mDownloadAgain) {
                // Result 100 is set only for the positive button while a re-download is pending;
                // any other button leaves the result unchanged.
                setResult(100);
            }
        }
        // Every click cancels the dialog; onCancel, registered in finishWithDialog, then closes
        // the viewer.
        dialog.cancel();
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        // Dismisses before finishing so the dialog is gone before the activity closes.
        finish();
    }

    @Override
    public void popPage(long currentPageMax) {
    }

    @Override
    public void onInnerButtonClick(int requestCode, Intent intent) {
        final Bundle bundle = intent.getExtras();
        switch (requestCode) {
            // 118 is the request code set by playSampleContent; only its inner button 1 leads to a
            // result.
            case 118: {
                if (bundle != null
                        && bundle.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON) == R.id.custom_dialog_inner_button1) {
                    bundle.putInt(ExtraKeys.ERROR_CODE, 2);
                    // The next-contents ID comes from item_id, the key playSampleContent puts in
                    // the dialog's extra bundle. The activity then finishes with RESULT_OK and
                    // error code 2.
                    bundle.putString(ExtraKeys.NEXT_CONTENTS_ID, bundle.getString("item_id"));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }        
    }

    @Override
    public void playSampleContent() {
        // 購入済みの案内と読むボタンを持つダイアログを表示する
        final CustomInnerButtonDialog dialog = new CustomInnerButtonDialog();
        final Bundle args = new Bundle();
        args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_buy_already_done);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.dialog_goto_read);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 118);
        final Bundle extra = new Bundle();
        extra.putLong("title_id", mTitleId);
        // The current content ID is used when present; otherwise mNextContentId.
        if((mContentId != null) && !("".equals(mContentId))) {
            extra.putString("item_id", mContentId);
        } else {
            extra.putString("item_id", mNextContentId);            
        }
        args.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extra);

        dialog.setOnInnerButtonClickListener(this, null);
        dialog.setArguments(args);
        dialog.show(mFragmentManager, "confirm_dialog");        
    }
    
    /** しおりの全ページ数を現在の値に揃える */
    private void checkBookmarkDataConsistency(ArrayList data) {
        // Each bookmark whose total page count differs from PageNo.max is corrected in memory,
        // e.g. 100 becomes 104 when the book now has 104 pages. The DB is updated only for
        // non-samples.
        final int max = PageNo.max;        
        if(data != null) {
            for(Object object : data) {
                Bookmark2 bookmark = (Bookmark2)object;
                if(bookmark.bookmarkAllPages != max) {
                    final String[] tar = new String[] { "bookmark_allpages" };
                    bookmark.bookmarkAllPages = max;
                    if(!mIsSample) {
                        BookmarkManager.updateBookmark(this, tar, bookmark);
                    }
                }
            }    
        }    
    }

   
    /** 自動しおりをロード */
    public void loadAutoBookmark() {
        // Reuses the stored auto bookmark when one exists. Otherwise a type 1 bookmark at page 0,
        // frame 0 is created and inserted, except for samples.
        mAutoBookmark = BookmarkManager.getFirstBookmark(this,
                SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", "")),
                mContentId,
                getContentFormat());
        
        if(mAutoBookmark == null) {
            mAutoBookmark = new Bookmark2();
            mAutoBookmark.userNo = SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", ""));
            mAutoBookmark.contentId = mContentId;
            mAutoBookmark.contentFormat = getContentFormat();
            mAutoBookmark.bookmarkType = 1;
            mAutoBookmark.xmdfOffset = 0;
            mAutoBookmark.bookmarkAllPages = PageNo.totalMax;
            mAutoBookmark.bookmarkedDate = Calendar.getInstance().getTime();
            mAutoBookmark.bsHybPageNo = 0;
            mAutoBookmark.bsHybKomaNo = 0;

            if(!mIsSample) {
                BookmarkManager.insertBookmark(this, mAutoBookmark);
            }
        }
    }
    
    /** 未読しおりをロード*/
    public void loadUnreadBookmark() {
        // Same pattern as loadAutoBookmark with the second bookmark and type 2; no content format
        // is passed to the lookup.
        mUnreadBookmark = BookmarkManager.
                getSecondBookmark(this,
                        SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", "")),
                        mContentId);
        if(mUnreadBookmark == null) {
            mUnreadBookmark = new Bookmark2();
            mUnreadBookmark.userNo = SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", ""));
            mUnreadBookmark.contentId = mContentId;
            mUnreadBookmark.contentFormat = getContentFormat();
            mUnreadBookmark.bookmarkType = 2;
            mUnreadBookmark.xmdfOffset = 0;
            mUnreadBookmark.bookmarkAllPages = PageNo.totalMax;
            mUnreadBookmark.bookmarkedDate = Calendar.getInstance().getTime();
            mUnreadBookmark.bsHybPageNo = 0;
            mUnreadBookmark.bsHybKomaNo = 0;

            if(!mIsSample) {
                BookmarkManager.insertBookmark(this, mUnreadBookmark);
            }            
        }        
    }
    
    /** 自動しおりを初期化*/
    private void initAutoBookmark() {
        // Resets position and offset but keeps the date; the change reaches the DB only through
        // saveAutoBookmark.
        if(mAutoBookmark != null) {
            mAutoBookmark.xmdfOffset = 0;
            mAutoBookmark.bsHybPageNo = 0;
            mAutoBookmark.bsHybKomaNo = 0;            
        }
    }
    
    @Override
    public int getCurrentSetting() {
        return mCurrentSetting;
    }
    
    @Override
    public void setCurrentSetting(int setting) {
        mCurrentSetting = setting;
    }

    @Override
    public void showNoNextContentDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        if(fm != null) {
            final CustomDialog dialog = new CustomDialog();
            
            Bundle args = new Bundle();
            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_next_no_next_content);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);            
            dialog.setArguments(args);
            dialog.show(fm, "confirm_dialog");            
        }
    }

    @Override
    protected String getFragmentTagFromBackStack(String tag) {
        // Maps back stack entry names to fragment tags; a name that is not a state gives null.
        if(tag.equals(EbookBSHybridState.VIEWER_MAIN.name())) {
            return "frag_viewer_main";
        }
        if(tag.equals(EbookBSHybridState.VIEWER_MENU.name())) {
            return "frag_viewer_menu";
        }
        if(tag.equals(EbookBSHybridState.VIEWER_MOVE.name())) {
            // The move screen is a dialog on large screens and a fragment otherwise, so its tag
            // depends on the screen size.
            if(EbookApplication.isLargeScreen()) {
                return "move_dialog";
            } else {
                return "frag_viewer_move";
            }
            
        }
        if(tag.equals(EbookBSHybridState.VIEWER_SETTING.name())) {
            return "frag_viewer_setting";
        }
        if(tag.equals(EbookBSHybridState.VIEWER_HELP.name())) {
            return "help_fragment";
        }
        if(tag.equals(EbookBSHybridState.VIEWER_APPINFO.name())) {
            return "appinfo_fragment";
        }
        if(tag.equals(EbookBSHybridState.VIEWER_IMEI_REGIST.name())) {
            return "imei_register_fragment";
        }      
        return null;
    }

    /**
     * ビューアのステート. Each back stack entry is named by the constant's name (backStackTag);
     * getState gives the activity's handler that shows it, and the menu's action bar takes the
     * given mode (a mode of 0 or less keeps the current one).
     */
    public enum EbookBSHybridState {
        VIEWER_MAIN,
        VIEWER_MENU,
        VIEWER_MOVE,
        VIEWER_SETTING,
        VIEWER_HELP,
        VIEWER_APPINFO,
        VIEWER_IMEI_REGIST;

        public String backStackTag() {
            return name();
        }

        /** The same screen's action-bar mode in the app's other viewers. */
        public int actionBarMode() {
            // Looked up by constant name, so every state needs a same-named ViewerState constant,
            // or valueOf throws IllegalArgumentException.
            return jp.co.ixvano.ebook.ViewerState.valueOf(name()).getActionBarMode();
        }

        public boolean isActionBarVisible() {
            // Same name lookup as actionBarMode; handleActionBar sets the menu's visibility from
            // it.
            return jp.co.ixvano.ebook.ViewerState.valueOf(name()).isActionVisible();
        }

        MenuStateHandler getState(BSActivity activity) {
            // VIEWER_MAIN is covered by the default branch and gets the main section.
            switch (this) {
                case VIEWER_MENU:
                    return activity.mStateMenu;
                case VIEWER_MOVE:
                    return activity.mStateMove;
                case VIEWER_SETTING:
                    return activity.mStateSetting;
                case VIEWER_HELP:
                    return activity.mStateHelp;
                case VIEWER_APPINFO:
                    return activity.mStateAppInfo;
                case VIEWER_IMEI_REGIST:
                    return activity.mStateImeiRegister;
                default:
                    return activity.mStateMain;
            }
        }
    }
}
