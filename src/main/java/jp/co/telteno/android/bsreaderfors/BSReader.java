/*
 * Hosts the reader screen for one content item. It builds a BSCanvas from the launch or saved
 * parameters and drives a fragment back stack whose entries are named after EbookBSKomaState
 * constants. It also answers the menu, bookmark and page callbacks of the viewer fragments it
 * shows. changeState pushes a state that is not on the stack and pops back below one that is, and
 * each stack change refreshes the menu action bar. Page and bookmark moves go to the canvas's
 * m_koma or m_rscrl part depending on viewer mode 2 or 3, record undo entries and move the page
 * slider. A per-content unread bookmark is loaded in onCreate, only ever moved forward, and
 * written back on pause, while the lifecycle methods open and close the canvas's bookmark database
 * and hand off to CallBs when the canvas reports that the app has finished.
 */
package jp.co.telteno.android.bsreaderfors;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSMenuDef;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.custom.BSActivity.EbookBSHybridState;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.error.ErrorString;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreaderfors.menu.MenuTop;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadState;
import jp.co.ixvano.ebook.EBookNormalLauncher;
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
import jp.co.ixvano.ebook.viewer.IndexData;
import jp.co.ixvano.ebook.viewer.NextContentFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuActionListener;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuCallback;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * Implements the menu, setting, dialog-button and action-bar callbacks itself, so every fragment
 * and dialog it shows calls back into this one activity. mFragmentManager, mContentId, mTitleId,
 * mIsSample, mCurrentSetting and the undo and page helpers are inherited from the superclass
 * chain.
 */
public class BSReader extends AbstractBSViewer implements BSMenuDef, ServerTaskListener, SettingCallback, 
        OnInnerButtonClickListener, MenuActionListener, MenuCallback, ActionBarListener {
    
    private static final String TAG = "BSReader";

    /** Key for setting in onSaveInstanceState */
    private static final String KEY_CURRENT_SETTING = "Viewer.BSReader.setting.current";

    /** toast */
    private Toast mToast = null;

    /**
     * Request code for the MenuTop activity started by startMainMenu; onActivityResult only acts
     * on results that carry this code.
     */
    private static final int ACTIVITY_MAIN = 0; // onActivityResult用
    /**
     * Created only in init. It stays null when there are no start extras or BSCanvas throws, and
     * onPause then finishes the activity.
     */
    BSCanvas m_canvas = null;
    /**
     * Set once launch extras or a restored bundle have been found, and never cleared afterwards;
     * onResume only resumes the canvas while this is true.
     */
    private boolean isStartIntent = false;

    /** インスタンスの復元処理を行っている */
    private boolean m_fRestoreInstanceState = false;
    /** 復元時のBUndle */
    private Bundle m_RestoreBundle = null;
    
    /**
     * Orientation captured in init and on each resume; while the title sequence has not ended,
     * onConfigurationChanged pins the screen to this orientation.
     */
    private int m_defaultOrientation;

    /**
     * Cached viewer mode: -1 until getCurrentPage copies it from m_face. stopTouch only acts when
     * it is 2 or 3.
     */
    int mViewMode = -1;

    /**
     * Set by onContentFinish through initAutoBookmark and read through isContentFinished.
     */
    private boolean mIsContentFinished = false;

    /**
     * The per-content unread bookmark, of type 2. loadUnreadBookmark fills it in onCreate,
     * updateUnreadBookmark only moves it forward, saveUnreadBookmark persists it in onPause and
     * moveToUnreadBookmark jumps to it.
     */
    private Bookmark2 mUnreadBookmark;

    /**
     * True from onSaveInstanceState until the next onResume.
     */
    private boolean mIsOnSaveInstanceStateCalled = false;

    /**
     * Delay in milliseconds before autoSaveTask first runs: 10 * 1000, so 10 seconds after
     * onCreate.
     */
    int autoSaveInterval = 10 * 1000;

    /**
     * Created on the activity's thread, so posted tasks run on the UI thread; onDestroy removes
     * autoSaveTask from it so no pending run outlives the activity.
     */
    final Handler autoSaveHandler = new Handler();

    private final Runnable autoSaveTask = new AutoSaveRunnable(this);

    /**
     * Posted to the UI thread by onMoveToPrevStep and onMoveToNextStep, but only while the menu
     * state is current.
     */
    private Runnable mPopToMain = new ReturnToViewerRunnable(this);
    
    /**
     * One handler object per screen, created once with the activity and reused on every push;
     * EbookBSKomaState.getState picks the matching one.
     */
    ViewerMainState mStateMain = new ViewerMainState(this);
    ViewerMenuState mStateMenu = new ViewerMenuState(this);
    MoveMenuSwitch mStateMove = new MoveMenuSwitch(this);
    SettingMenuSwitch mStateSetting = new SettingMenuSwitch(this);
    HelpState mStateHelp = new HelpState(this);
    AppInfoState mStateAppInfo = new AppInfoState(this);
    ImeiRegisterState mStateImeiRegister = new ImeiRegisterState(this);

    /**
     * Current screen. It is set directly when a state is pushed, or read back from the top back
     * stack entry's name after a pop, and stays null until the first changeState.
     */
    EbookBSKomaState mEbookBSKomaState = null;
    
    /**
     * Shorthand with no parameters: pushes nextState, or pops back below it when it is already on
     * the stack.
     */
    public void changeState(EbookBSKomaState nextState) {
        changeState(nextState, null, true);
    }

    /**
     * Works as a toggle on the back stack: a state that already has an entry is popped together
     * with everything above it, and a state without one is pushed on top. This is why
     * onBackPressed and handleBackKey close the current screen by passing the current state. param
     * and add are handed to the state's showMenu only on a push.
     */
    public void changeState(EbookBSKomaState nextState, Bundle param, boolean add) {
        boolean popResult = true;
        try {
            // An inclusive pop by name returns true only if an entry with that name exists. For
            // example, with stack [VIEWER_MAIN, VIEWER_MENU], changeState(VIEWER_MENU) removes the
            // menu and leaves VIEWER_MAIN on top. If the pop throws, popResult stays true and
            // nothing is pushed.
            popResult = mFragmentManager.popBackStackImmediate(nextState.backStackTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            // nothing
        }
        // After a pop, the current state is read back from the new top entry; if the stack is now
        // empty, the previous value is kept.
        if (popResult) {
            int backStackSize = mFragmentManager.getBackStackEntryCount();
            if (backStackSize > 0) {
                String backStackName = mFragmentManager.getBackStackEntryAt(backStackSize - 1).getName();
                if (backStackName !=  null) {
                    mEbookBSKomaState = EbookBSKomaState.valueOf(backStackName);
                }
            }
        } else {
            // The state was not on the stack, so its handler adds its fragments to one
            // transaction. The entry is named after the state so that later pops and valueOf
            // lookups can find it.
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            nextState.getState(this).showMenu(transaction, param, add);
            transaction.addToBackStack(nextState.backStackTag());
            transaction.commit();
            mEbookBSKomaState = nextState;
        }
        // On small screens, covering the move tab with help or IMEI registration hides the
        // bookmark dialog nested two child fragment managers deep in its bookmark list, and coming
        // back to VIEWER_MOVE shows it again. Each early return in these branches also skips the
        // action bar refresh at the end.
        if (((mEbookBSKomaState == EbookBSKomaState.VIEWER_IMEI_REGIST) || 
             (mEbookBSKomaState == EbookBSKomaState.VIEWER_HELP)) && !EbookApplication.isLargeScreen()) {
            ViewerMenuMoveTabFragment menuFragment = 
                (ViewerMenuMoveTabFragment)mFragmentManager.findFragmentByTag("frag_viewer_move");
            if (menuFragment != null) {
                FragmentManager childFragmentManager = menuFragment.getChildFragmentManager();
                if (childFragmentManager == null) {
                    return;
                }
                Fragment bookmarkFragment = childFragmentManager.findFragmentByTag("frag_viewer_bookmark_list");
                if (bookmarkFragment != null) {
                    FragmentManager bmkFMChildFragmentManager = 
                        bookmarkFragment.getChildFragmentManager();
                    if (bmkFMChildFragmentManager == null) {
                        return;
                    }
                    SettingBookmarkDialog bookMarkListDialog = 
                        (SettingBookmarkDialog)bmkFMChildFragmentManager.findFragmentByTag("bookmark_dialog");
                    // The dialog is only touched while its Dialog exists, so a fragment that was
                    // added but has not created its window is left alone.
                    if (bookMarkListDialog != null && bookMarkListDialog.getDialog() != null) {
                        bookMarkListDialog.dismissProgressDialog();
                        bookMarkListDialog.hide();
                    }
                }
            }
        } else if((mEbookBSKomaState == EbookBSKomaState.VIEWER_MOVE) && !EbookApplication.isLargeScreen()) {
            ViewerMenuMoveTabFragment menuFragment = 
                (ViewerMenuMoveTabFragment)mFragmentManager.findFragmentByTag("frag_viewer_move");
            if (menuFragment != null) {
                FragmentManager childFragmentManager = menuFragment.getChildFragmentManager();
                if (childFragmentManager == null) {
                    return;
                }
                Fragment bookmarkFragment = childFragmentManager.findFragmentByTag("frag_viewer_bookmark_list");
                if (bookmarkFragment != null) {
                    FragmentManager bmkFMChildFragmentManager = 
                        bookmarkFragment.getChildFragmentManager();
                    if (bmkFMChildFragmentManager == null) {
                        return;
                    }
                    SettingBookmarkDialog bookMarkListDialog = 
                        (SettingBookmarkDialog)bmkFMChildFragmentManager.findFragmentByTag("bookmark_dialog");
                    if (bookMarkListDialog != null && bookMarkListDialog.getDialog() != null) {
                        bookMarkListDialog.show();
                    }
                }
            }
        }
        // Reached after both a pop and a push, so the bar always reflects mEbookBSKomaState as it
        // was just set.
        handleActionBar();
    }

    /**
     * Pops back to nowState but keeps its entry, because flag 0 is non-inclusive. For example,
     * [VIEWER_MAIN, VIEWER_MENU, VIEWER_MOVE] with nowState VIEWER_MENU leaves [VIEWER_MAIN,
     * VIEWER_MENU] and makes VIEWER_MENU current. State and action bar change only when the pop
     * reports success and entries remain.
     */
    public void popState(EbookBSKomaState nowState) {
        if (mFragmentManager.popBackStackImmediate(nowState.backStackTag(), 0)) {
            int backStackSize = mFragmentManager.getBackStackEntryCount();
            if (backStackSize > 0) {
                String backStackName = mFragmentManager.getBackStackEntryAt(backStackSize - 1).getName();
                if (backStackName !=  null) {
                    mEbookBSKomaState = EbookBSKomaState.valueOf(backStackName);
                }
                handleActionBar();
            }
        }
    }

    /**
     * The mode and visibility come from the current state. A mode of 0 or below leaves the bar
     * layout as it is, while visibility is applied every time. Nothing happens while the menu
     * fragment is not attached.
     */
    private void handleActionBar() {
        ViewerMenuFragment viewerMenuFragment = 
            (ViewerMenuFragment)mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (viewerMenuFragment != null) {
            int mode = mEbookBSKomaState.actionBarMode();
            if (mode > 0) {
                viewerMenuFragment.setupActionBar(mode);
            }
            viewerMenuFragment.setupActionVisibility(
                mEbookBSKomaState.isActionBarVisible() ? View.VISIBLE: View.GONE);
        }
    }
    
    /**
     * Registers this activity as the model cache's viewer callback (onDestroy clears it), loads
     * this content's bookmarks for the current user, prepares the unread bookmark and schedules
     * the first auto-save. The canvas is not built here; onResume builds it through init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        EbookModel cache = ((EbookApplication) getApplication()).getCache();
        cache.setViewerCallback((ServerTaskListener) this);
        this.setContentView(R.layout.viewer_main_layout);
        
        printLog("onCreate CODE:" + hashCode());
        BookmarkManager bookmarkMgr = BookmarkManager.getInstance();
        // The user id is kept encrypted in the "UserID" preference and is decrypted on each use;
        // the same lookup recurs in every bookmark method.
        bookmarkMgr.loadBookmarks(this, SessionCrypto.decryptToken(this
                , PreferenceStore.getString("UserID", "")), mContentId);
        
        loadUnreadBookmark();
        autoSaveHandler.postDelayed(autoSaveTask, autoSaveInterval);
    }
    
    /**
     * Builds the canvas from the map_param extra, taken from the launch intent or, after
     * onRestoreInstanceState, from the saved bundle. The restore flag is cleared on first use, so
     * a later call reads the intent again. With neither extras nor an earlier success, nothing is
     * built and m_canvas stays null.
     */
    private void init() {
        Bundle intent = null;
        HashMap<String, String> param = null;
        if (m_fRestoreInstanceState == false) {
            // 復元では無い場合はIntentからデータを取得
            intent = getIntent().getExtras();
        } else {
            // Bundleから復元する場合
            m_fRestoreInstanceState = false;
            intent = m_RestoreBundle;
        }
        // map_param is the HashMap that onSaveInstanceState stores from m_nextbook.getParamater().
        // If the key is missing, the null map is passed on to BSCanvas.
        if (intent != null) {
            // null
            // でない場合、IntentのExtraからハッシュマップデータを取得する
            param = (HashMap<String, String>) intent
                    .get("map_param"); // IntentのExtraから取得
            isStartIntent = true;
        }
        if (isStartIntent) {
            try {
                // If BSCanvas throws BSException, m_canvas stays null and no state is pushed, so
                // onResume retries init and onPause finishes the activity.
                m_canvas = new BSCanvas(this, param);
                // メインビューワー
                changeState(EbookBSKomaState.VIEWER_MAIN);
                m_defaultOrientation = getResources().getConfiguration().orientation;
                // Runs the orientation rules of onConfigurationChanged once for the new canvas,
                // which now sees a non-null m_canvas.
                this.onConfigurationChanged(getResources().getConfiguration());
                m_canvas.requestFocus();
            } catch (BSException e) {
                // 初期化失敗時は何もしない
            }
        }
    }
    

    /**
     * Toast表示
     * @param context コンテキスト
     * @param str 表示文字列
     * @param length 時間
     */
    public Toast showToast(Context context, String str, int length) {

        // A single Toast is reused for every message: the first call creates and centres it, and
        // later calls only change the text and duration, so context matters only on that first
        // call.
        if (mToast == null) {
            // newされるのは最初の1回のみ
            mToast = Toast.makeText(context, str, length);

            // Toast4 Text center alignment
            TextView tv = (TextView) mToast.getView().findViewById(android.R.id.message);
            // The message view is looked up by android.R.id.message; if the toast's view has no
            // such view, only the toast's own position is centred.
            if (tv != null) {
                tv.setGravity(Gravity.CENTER);
                tv.setLineSpacing(0, 1.5f);
            }

            mToast.setGravity(Gravity.CENTER, 0, 0); // center gravity

        } else {
            mToast.setText(str);
            mToast.setDuration(length);
        }
        mToast.show();
        return mToast;
    }
    
    /**
     * The title comes from ERROR_TITLE and the body from errorCode. The OK button is handled by
     * ExitClickListener and cancelling by ExitCancelListener.
     */
    private void showLibErrorDialog(int errorCode) {
        String title = ErrorString.getErrorString(ErrorCode.ERROR_TITLE);
        String message = ErrorString.getErrorString(errorCode);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK),
                        new ExitClickListener(this))
                .setOnCancelListener(new ExitCancelListener(this)).show();
    }
    
    /**
     * Opens url in one fixed browser activity with request code 2, which onActivityResult ignores
     * because it only handles ACTIVITY_MAIN. If that activity is missing or the request is
     * unsupported, the exception is swallowed and nothing is shown.
     */
    public void platformRequest(String url) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.google.android.browser",
                    "com.google.android.browser.BrowserActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            this.startActivityForResult(intent, 2);
        } catch (UnsupportedOperationException e) {
        } catch (ActivityNotFoundException e) {
        }
    }
    

    /**
     * Adds no items of its own and always reports success; the reader's own menu is opened from
     * the menu key in onKeyUp.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }


    /**
     * Opens the main menu (MenuTop) over the reader, which waits for its result in onActivityResult.
     */
    @Override
    public void startMainMenu(MenuModel data) {
        // The MenuModel goes out as the MENU_DATA extra, and onActivityResult reads the edited
        // model back under the same key.
        Intent intent = new Intent(this, MenuTop.class);
        intent.putExtra("MENU_DATA", data);
        startActivityForResult(intent, ACTIVITY_MAIN);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        printLog("onResume CODE:" + hashCode());

        // The canvas is built lazily here, so a failed init is tried again on every resume while
        // m_canvas is still null.
        if (m_canvas == null) {
            init();
        }

        if (m_canvas != null && isStartIntent) {
            m_canvas.setResume();
            // Reopens the bookmark database helper that onPause closes, so it is open only while
            // the reader is in front.
            m_canvas.m_bmk.openDBHelper(this);
        }
        // Re-captures the orientation on every resume, because the device may have been rotated
        // while the reader was paused.
        m_defaultOrientation = getResources().getConfiguration().orientation;
        this.onConfigurationChanged(getResources().getConfiguration());

        mIsOnSaveInstanceStateCalled = false;

        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Tells the shared model cache that the viewer is in front again (NORMAL), undoing the
        // PENDING state set in onPause.
        EbookModel cache = ((EbookApplication) getApplication()).getCache();
        if (cache != null) {
            cache.setPendingViewState(DownloadState.NORMAL);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        EbookModel cache = ((EbookApplication) getApplication()).getCache();
        if (cache != null) {
            cache.setPendingViewState(DownloadState.PENDING);
        }

        printLog("onPause CODE:" + hashCode());

        // Saved before the canvas is suspended; it reads the canvas's viewer mode and does nothing
        // without a canvas.
        saveUnreadBookmark();

        BSCanvas bsc = m_canvas;
        if (bsc != null) {
            // A canvas that reports the app as finished is not suspended, because it is about to
            // be handed off to CallBs below.
            if (!bsc.isAppFinish()) {
                // アプリ終了の場合のレジュメ等は行わない
                bsc.setSuspend();
            }

            BSBookmark bmk = bsc.m_bmk;
            if (bmk != null) {
                bmk.closeDBHelper();
            }
        }

        super.onPause();

        // Checked after super.onPause. A finished canvas is handed to CallBs with bs_result
        // "exit", or with "exit_url" plus the url when the canvas has a finish URL, and this
        // activity then finishes.
        if (m_canvas != null && m_canvas.isAppFinish()) {
            // BSCanvas終了処理を呼び出す
            String nsfinishURL = m_canvas.getNSfinishURL();

            Intent intent = new Intent(this, CallBs.class);
            if (nsfinishURL == null) {
                // Finish URLなし
                intent.putExtra("bs_result", "exit");
            } else {
                // Finish URLあり
                intent.putExtra("bs_result", "exit_url");
                intent.putExtra("url", nsfinishURL);
            }
            this.startActivity(intent);
            finish();

        } else if (m_canvas == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        printLog("onDestroy CODE:" + hashCode());
        ((EbookApplication) getApplication()).getCache().setViewerCallback((ServerTaskListener) null);
        super.onDestroy();
        if (m_canvas != null) {
            // exit runs once here; the reference is then dropped so a late callback finds no
            // canvas.
            m_canvas.exit();

            m_canvas = null;
            System.gc();
        }
        // paramaterをインスタンス保持しているので消去
        CallBs.m_mapParam = null;

        // Removes any pending auto-save post so it cannot run after the canvas is released.
        if (autoSaveHandler != null) {
            autoSaveHandler.removeCallbacks(autoSaveTask);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Only MenuTop results (ACTIVITY_MAIN) are handled, and media settings are reapplied first
     * whatever the result. The result code, possibly rewritten, is always passed on to
     * BSMenu.setMainmenuResult at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_MAIN) { // メインメニュー
            BSMedia.reflectSetting(this);

            if (data != null) {
                MenuModel menuData;

                Bundle extra = data.getExtras();
                menuData = (MenuModel) extra.get("MENU_DATA");

                // With data, 1 applies the selected index, 3 selects a bookmark, 4 exits the
                // canvas and 5 applies the bunko index from the "now" extra. Code 5 is rewritten
                // to 1 so the menu treats it like an index jump.
                switch (resultCode) {
                case 1: // 目次ジャンプで戻った
                    m_canvas.m_menu.setIndexResult(menuData.getSelectedIndex());
                    break;

                case 3: // 栞設定
                    BSBookmark
                            .setSelectedBookmark(menuData.getSelectedBookmark());
                    break;
                case 4: // アプリケーション終了
                    m_canvas.exit();
                    break;

                case 5: // 文庫のインデックス番号・リード
                        m_canvas.m_menu.setBunkoIndexResult(extra.getInt("now"));
                        resultCode = 1;
                    break;

                default:
                    // 何もせず
                    break;
                }
            } else {
                // Without data, 6 looks up the link-back index of the current bunko number and is
                // rewritten to 1 like code 5; 7 clears the end-dialog flag, sets dialog index 14
                // and selects item 2.
                if (resultCode == 6) {// 文庫目次
                    int nBunkoNo = m_canvas.m_bunko.getBunkoNo();
                    int nBunkoIdx = m_canvas.m_bunko.m_bunkoEvt
                            .getBunkLinkBack(nBunkoNo);
                    m_canvas.m_menu.setBunkoIndexResult(nBunkoIdx);
                    resultCode = 1;
                } else if (resultCode == 7) { // もどり読み
                    m_canvas.m_nextbook.setCallNextSearch_EndDialog(false);
                    m_canvas.setDialogIndex(14);
                    BSDialog.setSelectedIndex(2);
                }
            }
            BSMenu.setMainmenuResult(resultCode);
        }

    }

    /**
     * -1 until setMoveNo stores a page number.
     */
    private int nMoveNo = -1;

    @Override
    public int getMoveNo() {
        return this.nMoveNo;
    }

    @Override
    public void setMoveNo(int nPageNo) {
        this.nMoveNo = nPageNo;
    }

    /**
     * A change of orientation is marked by taking the single permit of
     * m_ForceConfigChangeSemaphore, and onConfigurationChanged releases it once the view is
     * resized. For example, in portrait a request for SCREEN_ORIENTATION_LANDSCAPE differs from
     * the current orientation, so the permit is taken; requesting the current orientation takes
     * nothing.
     */
    @Override
    public void setScrOrientation(int screen_orientation) {
        if (screen_orientation != (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            // 向きが変わる場合はonConfigurationChanged();完了後releaseすること
            if (m_ForceConfigChangeSemaphore.availablePermits() != 1) {
                // availablePermits1ではない状態改変の信号が来る前に向き変更処理が２つきそうな状態
                // そのときには信号よりも実行を優先してそんな信号は無視
                m_ForceConfigChangeSemaphore = new Semaphore(1, true);
            }
            try {
                m_ForceConfigChangeSemaphore.acquire();
            } catch (InterruptedException e) {
            }
        }

        // Also writes the requested orientation into the Configuration returned by getResources();
        // any value other than SCREEN_ORIENTATION_PORTRAIT is recorded as landscape.
        setRequestedOrientation(screen_orientation);
        Configuration config = this.getResources().getConfiguration();
        if (screen_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telteno.android.bsreader.common.BSMenuDef#startOrientation()
     */
    @Override
    public void startOrientation() {
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which lifts the lock so the sensor decides again.
        // This happens only when the canvas has m_face and allows rotation.
        if (m_canvas != null && m_canvas.m_face != null
                && m_canvas.isRotationable()) {
            // 向きのロックを解除する
            setRequestedOrientation(-1);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telteno.android.bsreader.common.BSMenuDef#stopOrientation()
     */
    @Override
    public void stopOrientation() {
    }

    /**
     * 画面回転があるときに処理されるコールバックメソッド
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Without a canvas, only the platform handling runs. Otherwise exactly one of three
        // branches applies before the platform handling runs.
        if (m_canvas == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        // Until the title sequence ends, the screen is pinned to the orientation captured in init
        // or onResume. Any permit this takes is replaced at once, so no resize is waited for.
        if (!BSTitle.isProcTitleEnd()) {
            newConfig.orientation = m_defaultOrientation;
            if (m_defaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setScrOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (m_defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setScrOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (m_ForceConfigChangeSemaphore.availablePermits() != 1) {
                // availablePermits1ではない状態改変の信号が来る前に向き変更処理が２つきそうな状態
                // そのときには信号よりも実行を優先してそんな信号は無視
                m_ForceConfigChangeSemaphore = new Semaphore(1, true);
            }
        } else if (m_ForceConfigChangeSemaphore.availablePermits() == 0) {
            // A permit held by setScrOrientation means the change was requested in code: the view
            // size is recomputed, scroll mode (3) also resets its display, and the permit is
            // released for the next request.
            m_canvas.resetViewSize();
            if (m_canvas.m_face.getViewerMode() == 3) { // Rスクロール
                if(m_canvas.m_rscrl != null){
                    m_canvas.m_rscrl.resetDispayForInit();
                }
            }
            m_ForceConfigChangeSemaphore.release();
        } else if (m_canvas.m_face != null && m_canvas.isRotationable()) {
            // A rotation not requested in code reaches the canvas only when it has m_face and
            // allows rotation.
            m_canvas.onConfigurationChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void enableVibration(boolean enabled) {
        if (m_canvas != null && m_canvas.m_media != null) {
            m_canvas.m_media.setVibration(this, enabled);
        }
    }

    /**
     * Without a canvas or media object, the vibration, backlight and sound getters all report
     * enabled (true), and the matching setters do nothing.
     */
    public boolean getVibrationSetting() {
        if (m_canvas != null && m_canvas.m_media != null) {
            return m_canvas.m_media.isVibrationEnable();
        }
        return true;
    }

    public void enableBlink(boolean enabled) {
        if (m_canvas != null && m_canvas.m_media != null) {
            m_canvas.m_media.setBacklight(this, enabled);
        }
    }

    public boolean getBlinkSetting() {
        if (m_canvas != null && m_canvas.m_media != null) {
            return m_canvas.m_media.isBacklightEnable();
        }
        return true;
    }

    public boolean getSoundSetting() {
        if (m_canvas != null && m_canvas.m_media != null) {
            return m_canvas.m_media.isSoundEnable();
        }
        return true;
    }

    public void enableSound(boolean enabled) {
        if (m_canvas != null && m_canvas.m_media != null) {
            m_canvas.m_media.setSoundEnable(this, enabled);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The platform state is saved first. The reader adds map_param, the static CallBs
        // parameters and the current setting only when the canvas and its m_nextbook exist.
        super.onSaveInstanceState(outState);
        BSCanvas bsc = m_canvas;
        if (bsc != null && bsc.m_nextbook != null) {
            outState.putSerializable("map_param", bsc.m_nextbook
                    .getParamater()); // onRestoreInstanceStateでCall()したときに
                                // 復元時にこれが必要
            outState.putSerializable("CallBsParam", CallBs.m_mapParam);
        } else {
            outState = null;
        }

        if (outState != null) {
            outState.putInt(KEY_CURRENT_SETTING, mCurrentSetting);
        }

        // Marks that state has been saved; onResume clears the mark again.
        mIsOnSaveInstanceStateCalled = true;
    }

    /**
     * バックグラウンドから復帰するときに使用されます。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs only when the activity is recreated, and before onResume. The bundle is kept for
        // init, which reads map_param from it on the next resume.
        printLog("onRestoreInstanceState CODE:" + hashCode());
        super.onRestoreInstanceState(savedInstanceState);
        m_fRestoreInstanceState = true;
        m_RestoreBundle = savedInstanceState;
        // Restores the static CallBs parameters that onDestroy cleared; mCurrentSetting becomes -1
        // if the bundle has no setting.
        CallBs.m_mapParam = (HashMap<String, String>) savedInstanceState
                .getSerializable("CallBsParam");
        mCurrentSetting = savedInstanceState
                .getInt(KEY_CURRENT_SETTING, -1);
    }

    /**
     * Log出力
     * 
     * @param error
     *            エラーメッセージ
     */
    private void printLog(String error) {
        // Lifecycle traces are logged at error level under tag "BS", with the class name and
        // instance hash code so recreated instances can be told apart.
        DebugLog.error("BS", "BSReader " + error);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean isHandled = false;

        // The menu key opens the menu only when the canvas accepts touch events; otherwise it
        // falls through to the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            if (m_canvas != null && m_canvas.m_Touch != null
                    && m_canvas.m_Touch.isTouchEventEnable()) {
                // From the main screen, this pushes the menu; from the menu itself, it pops it
                // again, because changeState toggles. Other screens ignore the key, but it still
                // counts as handled.
                if ((mEbookBSKomaState == EbookBSKomaState.VIEWER_MAIN)
                        || (mEbookBSKomaState == EbookBSKomaState.VIEWER_MENU)) {
                    changeState(EbookBSKomaState.VIEWER_MENU);
                }
                isHandled = true;
                break;
            }
            // タッチ無効時は通常処理へ
        default:
            isHandled = super.onKeyUp(keyCode, event);
        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // One entry left means only VIEWER_MAIN remains, so the activity finishes. Otherwise the
        // current state is popped, revealing the screen below.
        int backStackCount = mFragmentManager.getBackStackEntryCount();
        if (backStackCount <= 1) {
            finish();
        } else {
            changeState(mEbookBSKomaState);
        }
    }

    @Override
    public void gotoPage(int gotoPage, int paramInt2) {
        // Only records the target; the jump happens in stopTouch when the touch ends.
        mGotoPage = gotoPage;
    }

    @Override
    public void gotoNext() {
    }

    @Override
    public void startTouch() {
        // Clears the pending target so a touch without a gotoPage call starts from -1.
        mGotoPage = -1;
    }

    @Override
    public void onUndo(int pageIndex) {
        super.onUndoPageIndex(pageIndex);
    }

    @Override
    public boolean onUndoEnable(int pageIndex) {
        return super.onUndoEnable(pageIndex);
    }

    @Override
    public void stopTouch() {
        // Uses the cached mViewMode, which getCurrentPage fills in; while it is still -1, the
        // touch end moves nothing.
        switch (mViewMode) {
        case 2: // コマ
            moveToPage(mGotoPage);
            break;
        case 3: // Rスクロール
            moveToPage(mGotoPage);
            break;
        default:
            break;
        }
    }

    /* モード共通 */
    @Override
    public void moveToPage(long page, boolean addUndo) {
        // The long page is narrowed to int. The undo entry stores the page before the jump, and
        // scroll mode (3) jumps through m_rscrl while every other mode uses m_koma.
        mGotoPage = (int) page;
        if (addUndo) {
            super.onUndoAddLast(getCurrentPage());
        }
        if (m_canvas.m_face.getViewerMode() == 3) {
            m_canvas.m_rscrl.setJumpPage(mGotoPage);
        } else {
            m_canvas.m_koma.setJumpPage(mGotoPage);
        }
        updatePageSlider(mGotoPage);
        super.moveToPage(page, addUndo);
    }

    @Override
    public void popPage(long page) {
        // Same move without an undo entry.
        moveToPage(page, false);
    }

    /**
     * Closes the current screen by popping it and reports true. On the main screen it does nothing
     * and returns false, leaving the key to the caller.
     */
    public boolean handleBackKey() {
        boolean isHandled = false;
        if (mEbookBSKomaState != EbookBSKomaState.VIEWER_MAIN) {
            changeState(mEbookBSKomaState);
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * 設定変更のコールバック関数
     * 
     * @param level
     *            設定値
     */
    @Override
    public void onSettingChange(int level) {
        // Passes the new level to the settings fragment if it is attached; otherwise the change is
        // not shown anywhere.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            SettingFragment settingFragmentGroup = 
                (SettingFragment) supportFragmentManager
                    .findFragmentByTag("frag_viewer_setting");
            if (settingFragmentGroup != null) {
                settingFragmentGroup.updateCurrentSetting(level);
            }
        }
    }

    @Override
    public long getContentType() {
        return mBookType;
    }

    @Override
    public int getContentFormat() {
        // Fixed format code written into every bookmark this reader creates.
        return 40;
    }

    @Override
    public ArrayList getIndexData() {

        // Returns null when the canvas has no index data. Otherwise each entry's title is paired
        // with its jump table page, taken by position i.
        List<Map<String, String>> listdata = m_canvas.m_face.getMenuIndexData();

        ArrayList list = null;
        if (listdata != null) {
            list = new ArrayList();
            for (int i = 0; i < listdata.size(); i++) {
                Map<String, String> indexmap = listdata.get(i);
                // A scroll book's table counts its pages from 1 (BSRScrl jumps to page - 1).
                int page = m_canvas.m_face.getJumpTablePage(i) - (m_canvas.m_face.getViewerMode() == 3 ? 1 : 0);
                IndexData idd = new IndexData(indexmap.get("title"), page);
                list.add(idd);
            }
        }
        return list;
    }

    @Override
    public ArrayList getBookmarkData() {
        // Reads this content's bookmarks for the current user from the shared BookmarkManager;
        // containPage scans the same list.
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        return bookmarkManager.getBookmarks(
                  this,
                  SessionCrypto.decryptToken(this,
                          PreferenceStore.getString("UserID",
                              "")), mContentId);
    }

    @Override
    public void addBookmark() {
        // Creates a user bookmark (type 0, unlike the unread bookmark's type 2) at the current
        // position. Mode 2 stores koma and step numbers, mode 3 stores page and frame numbers, and
        // other modes leave those fields as createBookmark set them. Nothing is stored when
        // createBookmark returns null.
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        Bookmark2 bookmark =
                bookmarkManager.createBookmark(mContentId);
        if (bookmark != null) {
            bookmark.userNo =
                    SessionCrypto
                        .decryptToken(
                                this,
                            PreferenceStore
                                .getString("UserID",
                                        ""));
            bookmark.contentId = mContentId;
            bookmark.contentFormat = getContentFormat();
            bookmark.bookmarkedDate =
                    Calendar.getInstance().getTime();
            bookmark.bookmarkAllPages = 
                    m_canvas.m_face.getFileMax();
            bookmark.bookmarkType = 0L;
            switch (m_canvas.m_face.getViewerMode()) {
            case 2: // コマ
                BookmarkDetail detailKoma = 
                    m_canvas.m_koma.createKomaSaveBookmarkDetail();
                bookmark.bsKomaPageNo = detailKoma.komaNO;
                bookmark.bsKomaStepNo = detailKoma.stepNO;
                break;
            case 3: // Rスクロール
                BookmarkDetail detailRscrl = 
                    m_canvas.m_rscrl.createRScrlSaveBookmarkDetail();
                bookmark.bsKomaPageNo = detailRscrl.pageNO;
                bookmark.bsKomaStepNo = detailRscrl.frameNO;
                break;
            default:
                break;
            }
            BookmarkManager.insertBookmark(this, bookmark);
        }
    }

    @Override
    public void moveToBookmark(Bookmark2 bookmark) {
        // Only these three columns are rewritten when a stored position is corrected below.
        String bookmark_keys[] = { 
                "bookmark_allpages",
                "page_no",
                "step_no"
            };
        BookmarkDetail detail;
        switch (m_canvas.m_face.getViewerMode()) {
        case 2: // コマ
            super.onUndoAddLast(getCurrentPage());
            detail = new BookmarkDetail();
            detail.viewerMode = 2;
            // A page at or past the file count is reset to the first page and the correction is
            // saved. For example, with 20 files a bookmark at page 25 becomes page 0 with 20 pages
            // recorded.
            if (bookmark.bsKomaPageNo >= m_canvas.m_face.getFileMax()) {
                bookmark.bookmarkAllPages = m_canvas.m_face.getFileMax();
                bookmark.bsKomaPageNo = 0;
                BookmarkManager.updateBookmark(this, bookmark_keys, bookmark);
            }
            detail.komaNO = (int) bookmark.bsKomaPageNo;
            detail.stepNO = (int) bookmark.bsKomaStepNo;
            m_canvas.m_koma.setBookmarkJumpPage(detail);
            updatePageSlider(detail.komaNO);
            // Calls the superclass move directly, so the undo entry added above is the only one
            // and the bookmark's step is not overwritten by setJumpPage.
            super.moveToPage(detail.komaNO);
            break;
        case 3: // Rスクロール
            super.onUndoAddLast(getCurrentPage());
            detail = new BookmarkDetail();
            detail.viewerMode = 3;
            if (bookmark.bsKomaPageNo >= m_canvas.m_face.getFileMax()) {
                bookmark.bookmarkAllPages = m_canvas.m_face.getFileMax();
                bookmark.bsKomaPageNo = 0;
                BookmarkManager.updateBookmark(this, bookmark_keys, bookmark);
            }
            detail.pageNO = (int) bookmark.bsKomaPageNo;
            detail.frameNO = (int) bookmark.bsKomaStepNo;
            m_canvas.m_rscrl.setBookmarkJumpPage(detail);
            updatePageSlider(detail.pageNO);
            super.moveToPage(detail.pageNO);
            break;
        // In other viewer modes, no undo entry is added and the bookmark is ignored.
        default:
            break;
        }
    }

    @Override
    public void moveToUnreadBookmark() {
        // Jumps to the position saved by updateUnreadBookmark, with the same range correction as
        // user bookmarks.
        moveToBookmark(mUnreadBookmark);
    }

    @Override
    public void removeBookmark(int bookmarkNo) {
        // Takes the bookmark out of the manager by its number, and deletes the stored row only if
        // one was found.
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        Bookmark2 bookmark = 
                bookmarkManager.delBookmark(mContentId, bookmarkNo);
        if (bookmark != null) {
            BookmarkManager.deleteBookmark(this, bookmark);
        }
    }

    @Override
    public void displayToast(String mes) {
        // Always shown for the long duration.
        showToast(this, mes, Toast.LENGTH_LONG);
    }

    @Override
    public void onMenuPressed(int id) {
        // The move button switches the menu action bar to mode 5 only on small screens, while the
        // setting button always switches it to mode 4. Other ids are ignored.
        ViewerMenuFragment viewerMenuFragment = 
                (ViewerMenuFragment) mFragmentManager
                    .findFragmentByTag("frag_viewer_menu");
        switch (id) {
        case R.id.menu_btn_move:
            if (viewerMenuFragment != null && !EbookApplication.isLargeScreen()) {
                viewerMenuFragment.changeActionBarMode(5);
            }
            break;
        case R.id.menu_btn_setting:
            if (viewerMenuFragment != null) {
                viewerMenuFragment
                        .changeActionBarMode(4);
            }
            break;
        default:
            // nothing
        }
    }

    public String getContentId() {
        return mContentId;
    }

    @Override
    public void onActionBarClick(int id) {
        switch (id) {
        case 1: // タイトル
            // Action bar id 1 is the title and opens the app's top page in a browser.
            EbookUtil.openBrowser((Context) this, EbookUtil.getTopUri(this));
            break;
        default:
            // nothing
        }
    }

    @Override
    public void onTitleClick() {
        // The top back stack entry decides: on the menu screen the reader is left, and on any
        // other screen the title acts like the back key.
        FragmentManager.BackStackEntry fragmentTransaction = mFragmentManager
                .getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
        if (fragmentTransaction != null) {
            String name = fragmentTransaction.getName();
            if (EbookBSKomaState.VIEWER_MENU.toString().equals(name)) {

                // Sets the back_to_app flag. When the launcher theme is Translucent, it is
                // switched to Black and the launcher is restarted with this intent's data before
                // the reader finishes.
                PreferenceStore.putBoolean("back_to_app", true);
                if ("Translucent".equals(PreferenceStore.getString(
                        "EbookLauncherTheme", ""))) {
                    PreferenceStore.putString(
                            "EbookLauncherTheme", "Black");
                    Intent intent = new Intent(this,
                            EBookNormalLauncher.class);
                    intent.setData(getIntent().getData());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
                finish();

            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public int getCurrentPage() {
        // Fills the cached viewer mode on first use. Mode 2 returns the koma number, mode 3 the
        // scroll page number, and any other mode returns 0.
        int retPage = 0;

        // 一応現在のモード切り替え
        if (mViewMode < 0 && m_canvas.m_face != null) {
            mViewMode = m_canvas.m_face.getViewerMode();
        }

        switch (mViewMode) {
        case 2: // コマ
            retPage = m_canvas.m_koma.getKomaNo();

            break;
        case 3: // Rスクロール
            retPage = m_canvas.m_rscrl.getRScrlPageNo();
            break;
        default:
            break;
        }

        return retPage;
    }

    @Override
    public int getCurrentStep() {
        // Reads the step from m_koma whatever the viewer mode.
        return m_canvas.m_koma.getKomaStepNo();
    }

    @Override
    public void popViewerToState(String state) {
        // state must be the exact name of an EbookBSKomaState constant. After popping back to it,
        // any open move dialog is dismissed from the menu's child manager on large screens, or
        // from the activity's manager otherwise.
        popState(EbookBSKomaState.valueOf(state));
        
        
        ViewerMenuFragment menu = (ViewerMenuFragment) mFragmentManager
                .findFragmentByTag("frag_viewer_menu");
        FragmentManager fmToPopBackStack = null;
        if ((menu != null) && EbookApplication.isLargeScreen()) {
            fmToPopBackStack = menu.getChildFragmentManager();
        } else {
            fmToPopBackStack = mFragmentManager;
        }
        
        if (fmToPopBackStack != null) {
            ViewerMenuMoveFragment moveFragment = (ViewerMenuMoveFragment) fmToPopBackStack
                    .findFragmentByTag("move_dialog");
            if (moveFragment != null) {
                moveFragment.dismiss();
            }
        }
    }


    public boolean isContentFinished() {
        return mIsContentFinished;
    }

    public void setIsContentFinished(boolean isContentFinished) {
        mIsContentFinished = isContentFinished;
    }

    private void initAutoBookmark() {
        // Only marks the content as finished.
        setIsContentFinished(true);
    }
    
    @Override
    public void onContentFinish() {
        // Marks the content finished and offers the next content. For a purchased title, the next
        // item is looked up from the incremented content id; a sample passes its own content id in
        // the bundle instead.
        initAutoBookmark();
        EbookModel cache = ((EbookApplication)this.getApplicationContext()).getCache();
        ContentItem item = null;
        Bundle bundle = new Bundle();
        bundle.putLong("title_id", mTitleId);
        bundle.putBoolean(ExtraKeys.SAMPLE_FLG, mIsSample);
        if (!mIsSample) {
            item = cache.findTitleById(mTitleId)
                    .findActiveItem(EbookUtil.incrementItemId(mContentId));
        } else {
             cache.findTitleById(mTitleId);
             bundle.putString(ExtraKeys.CONTENTS_ID, mContentId);
        }       
        bundle.putInt(ExtraKeys.CONTENT_FORMAT, mFormat);
        bundle.putBoolean(ExtraKeys.IS_LAST_PAGE, true);
        NextContentFragment nextContentDialog =
                NextContentFragment.getNextContentDialog(this, mFragmentManager, item, bundle
                        , mNextContentExist);
        // No dialog is shown when NextContentFragment gives none.
        if (nextContentDialog == null) {
            return;
        }
        // An instance that is already added is dismissed first so that show does not add it twice.
        if (nextContentDialog.isAdded()) {
            nextContentDialog.dismiss();
        }
        nextContentDialog.show(mFragmentManager, "frag_viewer_next");
    }
    
    @Override
    public boolean onMoveToPrevStep() {
        boolean isHandled = false;
        // In the menu state, a step gesture is consumed and returns to the viewer on the UI
        // thread; in any other state, it is left to the caller.
        if (mEbookBSKomaState == EbookBSKomaState.VIEWER_MENU) {
            runOnUiThread(mPopToMain);
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public boolean onMoveToNextStep() {
        boolean isHandled = false;
        if (mEbookBSKomaState == EbookBSKomaState.VIEWER_MENU) {
            runOnUiThread(mPopToMain);
            isHandled = true;
        }
        return isHandled;
    }
    
    @Override
    public void changeViewerState(String state, Bundle param) {
        // Converts the state name with valueOf and always passes add as true.
        changeState(EbookBSKomaState.valueOf(state), param, true);
    }

    @Override
    public int containPage(int posNo) {

        // Samples always get -2. Otherwise this returns the index of the first bookmark whose page
        // equals posNo, or -1 if none matches. For example, bookmarks at pages [4, 9] with posNo 9
        // give 1.
        int retInt = -1;
        if (mIsSample) {
            return -2;
        }
        ArrayList bookmarkArray = getBookmarkData();
        if (bookmarkArray != null) {
            int bookmarkArraySize = bookmarkArray.size();
            for (int index = 0; index < bookmarkArraySize; index++) {
                Bookmark2 pbmb =
                        (Bookmark2) bookmarkArray.get(index);
                if (pbmb.bsKomaPageNo == posNo) {
                    retInt = index;
                    break;
                }
            }
        }
        
        return retInt;
    }

    public boolean isSample() {
        return mIsSample;
    }

    /**
     * Does nothing while the menu fragment is not attached.
     */
    public void updatePageSlider(int pos) {
        ViewerMenuFragment viewerMenuFragment =
            (ViewerMenuFragment)mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (viewerMenuFragment != null) {
            viewerMenuFragment.updatePageSlider(pos);
        }
    }   

    /**
     * Runs from onPause. The unread bookmark's page count, page, step and date are written back
     * only in modes 2 and 3 and never for samples.
     */
    final void saveUnreadBookmark() {
        if (m_canvas != null && m_canvas.m_face != null) {
            switch (m_canvas.m_face.getViewerMode()) {
            case 2: // コマ
            case 3: // Rスクロール
                if (!mIsSample) {
                    String bookmark_keys[] = { 
                            "bookmark_allpages",
                            "page_no",
                            "step_no",
                            "bookmark_date"
                        };
                    BookmarkManager.updateBookmark(this,
                            bookmark_keys, mUnreadBookmark);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Marks the current page in the undo history, then moves the unread bookmark only forward. For
     * example, if it is stored at page 3 step 2, a position of 3/5 or 4/0 updates it, while 3/2 or
     * 2/9 does not.
     */
    public void updateUnreadBookmark() {
        boolean fUpdate = false;
        onUndoActivePageIndex(getCurrentPage());
        switch (m_canvas.m_face.getViewerMode()) {
        case 2: // コマ
            BookmarkDetail detailKoma = 
                m_canvas.m_koma.createKomaSaveBookmarkDetail();
            fUpdate =
                    ((detailKoma.komaNO > mUnreadBookmark.bsKomaPageNo) || (
                            (detailKoma.komaNO == mUnreadBookmark.bsKomaPageNo)
                            && (detailKoma.stepNO > mUnreadBookmark.bsKomaStepNo)))
                            ? true
                            : false;
            if (fUpdate) {
                mUnreadBookmark.bookmarkAllPages = 
                        m_canvas.m_face.getFileMax();
                mUnreadBookmark.bsKomaPageNo = detailKoma.komaNO;
                mUnreadBookmark.bsKomaStepNo = detailKoma.stepNO;
                mUnreadBookmark.bookmarkedDate =
                    Calendar.getInstance().getTime();
            }
            break;
        case 3: // Rスクロール
            BookmarkDetail detailRScrl = 
                m_canvas.m_rscrl.createRScrlSaveBookmarkDetail();
            fUpdate =
                    ((detailRScrl.pageNO > mUnreadBookmark.bsKomaPageNo) ||
                     ((detailRScrl.pageNO == mUnreadBookmark.bsKomaPageNo)
                      && (detailRScrl.frameNO > mUnreadBookmark.bsKomaStepNo))) ? true
                            : false;
            if (fUpdate) {
                mUnreadBookmark.bookmarkAllPages = 
                        m_canvas.m_face.getFileMax();
                mUnreadBookmark.bsKomaPageNo = detailRScrl.pageNO;
                mUnreadBookmark.bsKomaStepNo = detailRScrl.frameNO;
                mUnreadBookmark.bookmarkedDate =
                    Calendar.getInstance().getTime();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onInnerButtonClick(final int requestCode, final Intent data) {
        Bundle bundle = data.getExtras();
        // 118 is the request code that playSampleContent gives its dialog, which names this
        // activity as its listener.
        switch (requestCode) {
        case 118:
            int btnId = bundle.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON);
            switch (btnId) {
            case R.id.custom_dialog_inner_button1:
                if (bundle != null) {
                    // The extras get error code 2 and the item_id as the next content id, and are
                    // left on the model cache as a pending intent before the reader finishes.
                    bundle.putInt(ExtraKeys.ERROR_CODE, 2);
                    bundle.putString(ExtraKeys.NEXT_CONTENTS_ID, bundle.getString("item_id"));
                    data.putExtras(bundle);
                    EbookModel cache = ((EbookApplication) getApplication()).getCache();
                    cache.setPendingIntent(data);
                    finish();
                }
                break;

            default:
                // nothing
            }
            break;

        default:
            // nothing
        }
    }
    
    /**
     * Loads the stored unread bookmark for this user and content. If there is none, a type 2
     * bookmark at page 0 step 0 is created, and it is stored only for non-samples, so a sample's
     * bookmark lives in memory only.
     */
    private void loadUnreadBookmark() {
        mUnreadBookmark =
                BookmarkManager
                        .getSecondBookmark(this,
                                SessionCrypto
                                        .decryptToken(this,
                                                PreferenceStore
                                                        .getString("UserID",
                                                                "")), getContentId());
        if (mUnreadBookmark == null) {
            mUnreadBookmark = new Bookmark2();
            mUnreadBookmark.userNo =
                    SessionCrypto
                            .decryptToken(this,
                                    PreferenceStore
                                            .getString("UserID",
                                                    ""));
            mUnreadBookmark.contentId = getContentId();
            mUnreadBookmark.contentFormat = getContentFormat();
            mUnreadBookmark.bookmarkType = 2L;
            mUnreadBookmark.bookmarkedDate =
                    Calendar.getInstance().getTime();
            mUnreadBookmark.bsKomaPageNo = 0;
            mUnreadBookmark.bsKomaStepNo = 0;
            if (!mIsSample) {
                BookmarkManager.insertBookmark(this, mUnreadBookmark);
            }
        }
    }
    
    @Override
    public int getCurrentSetting() {
        return mCurrentSetting;
    }
    
    @Override
    public void setCurrentSetting(int mode) {
        // Kept in the field that onSaveInstanceState saves under KEY_CURRENT_SETTING.
        mCurrentSetting = mode;

    }

    @Override
    public void showNoNextContentDialog() {
        // Shows a one-button message dialog, or nothing when there is no fragment manager.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager == null) {
            return;
        }
        CustomDialog dialog = new CustomDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_next_no_next_content);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_POSITIVE_BUTTON, R.string.ok);
        dialog.setArguments(bundle);
        dialog.show(supportFragmentManager, "confirm_dialog");
    }

    /**
     * Maps a back stack entry name to its fragment's tag, matching on EbookBSHybridState names,
     * which are spelled like this class's states. Unknown names give null.
     */
    @Override
    protected String getFragmentTagFromBackStack(String backStackFragmentName) {
        String frag_tag = null;
        if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_MAIN.name())) {
            // ビューワー本体
            frag_tag = "frag_viewer_main";
        } else if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_MENU.name())) {
            // ビューワーメニュー
            frag_tag = "frag_viewer_menu";
        } else if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_MOVE.name())) {
            // 移動
            if (EbookApplication.isLargeScreen()) {
                // On large screens the move screen is a dialog, so its tag differs from the
                // small-screen tab fragment.
                frag_tag = "move_dialog";
            } else {
                frag_tag = "frag_viewer_move";
            }
        } else if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_SETTING.name())) {
            frag_tag = "frag_viewer_setting";
        } else if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_HELP.name())) {
            frag_tag = "help_fragment";
        } else if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_APPINFO.name())) {
            frag_tag = "appinfo_fragment";
        } else if (backStackFragmentName.equals(EbookBSHybridState.VIEWER_IMEI_REGIST.name())) {
            frag_tag = "imei_register_fragment";
        }
        return frag_tag;
    }

    @Override
    public void playSampleContent() {
        // Builds a confirmation dialog with an extra inner button; its click comes back to
        // onInnerButtonClick with request code 118.
        CustomInnerButtonDialog dialog = new CustomInnerButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_buy_already_done);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON,
                R.string.dialog_goto_read);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_POSITIVE_BUTTON, R.string.ok);
        bundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,
                118);
        Bundle paramBundle = new Bundle();
        paramBundle.putLong("title_id", mTitleId);
        // When no content id is set, the next content id is offered instead.
        if ((mContentId == null) || "".equals(mContentId)) {
            paramBundle.putString("item_id", mNextContentId);
        } else {
            paramBundle.putString("item_id", mContentId);
        }
        bundle.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, paramBundle);
        dialog.setOnInnerButtonClickListener(this, null);
        dialog.setArguments(bundle);
        dialog.show(mFragmentManager, "confirm_dialog");
    }


    /**
     * The screens of this viewer. Back stack entries are named by the constant's name, the menu's
     * action bar takes the given mode, and each state is shown by its handler in this activity.
     */
    public enum EbookBSKomaState {
        VIEWER_MAIN,
        VIEWER_MENU,
        VIEWER_MOVE,
        VIEWER_SETTING,
        VIEWER_HELP,
        VIEWER_APPINFO,
        VIEWER_IMEI_REGIST;

        /**
         * Equal to the constant's name, so changeState and popState can turn a back stack entry
         * name back into the state with valueOf.
         */
        public String backStackTag() {
            return name();
        }

        /** The same screen's action-bar mode in the app's other viewers. */
        public int actionBarMode() {
            // Found by constant name, so every constant here needs a ViewerState constant spelled
            // the same, or valueOf throws IllegalArgumentException.
            return jp.co.ixvano.ebook.ViewerState.valueOf(name()).getActionBarMode();
        }

        public boolean isActionBarVisible() {
            // Uses the same name lookup; handleActionBar turns the result into VISIBLE or GONE.
            return jp.co.ixvano.ebook.ViewerState.valueOf(name()).isActionVisible();
        }

        /**
         * Returns this reader's handler for the state. VIEWER_MAIN has no case of its own and
         * falls through to the main handler.
         */
        BaseMenuSwitch getState(BSReader reader) {
            switch (this) {
                case VIEWER_MENU:
                    return reader.mStateMenu;
                case VIEWER_MOVE:
                    return reader.mStateMove;
                case VIEWER_SETTING:
                    return reader.mStateSetting;
                case VIEWER_HELP:
                    return reader.mStateHelp;
                case VIEWER_APPINFO:
                    return reader.mStateAppInfo;
                case VIEWER_IMEI_REGIST:
                    return reader.mStateImeiRegister;
                default:
                    return reader.mStateMain;
            }
        }
    }
}
