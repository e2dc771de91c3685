/*
 * Hosts the book reader screen and drives its menus as a stack of fragment states. Each
 * ViewerState is kept as a named back-stack entry. changeState pushes a state's fragment, or pops
 * back below it when the state is already on the stack, and then resyncs the state field from the
 * top entry before updateMenu refreshes the menu bar. Reading actions such as bookmarks, page
 * jumps, undo, font size and writing direction look up the main reading fragment by tag and
 * forward to it. Positions go to the base class as page indexes for content type 10 and as
 * character indexes for other types. Lifecycle callbacks tie the activity to the application model
 * and to a local broadcast receiver.
 */
package jp.co.ixvano.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;
import jp.co.ixvano.ebook.fragments.SettingFragment;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.ixvano.ebook.viewer.NextContentFragment;
import jp.co.ixvano.ebook.viewer.ViewerCommonActivity;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * The activity itself is the listener for menu, setting, dialog and action bar callbacks, so
 * fragments reach the reader through the overrides below.
 */
public class ViewerActivity extends ViewerCommonActivity implements ServerTaskListener, SettingFragment.SettingCallback, CustomInnerButtonDialog.OnInnerButtonClickListener, ViewerMenuDefaultFragment.MenuActionListener, ViewerMenuDefaultFragment.MenuCallback, ActionBarListener {
    /**
     * Registered in onCreate for the two finish actions; onDestroy unregisters it and clears the
     * field.
     */
    BroadcastReceiver receiver;
    private Bundle viewerBundle;
    /**
     * startTouch sets this and gotoPage overwrites it during a touch, and stopTouch jumps to it.
     * It holds -1 when no main fragment was found at touch start.
     */
    private int touchPage;
    /**
     * Last direction passed to setWritingDirection or applyWritingDirection. getWritingDirection
     * does not read it; it asks the main fragment instead.
     */
    int writingDirection = 0;
    String pendingTag = null;
    /**
     * Most recent toast, kept so the next showToast can cancel it first.
     */
    private Toast toast = null;
    HyBookMainAction pageTurnHandler = new HyBookMainAction(this);
    ViewerMenuAction bookmarkHandler = new ViewerMenuAction(this);
    ViewerMenuMoveAction searchHandler = new ViewerMenuMoveAction(this);
    ViewerMenuSettingAction undoHandler = new ViewerMenuSettingAction(this);
    HelpMenuAction touchHandler = new HelpMenuAction(this);
    AppInfoMenuAction menuHandler = new AppInfoMenuAction(this);
    ImeiReplaceMenuAction settingHandler = new ImeiReplaceMenuAction(this);
    /**
     * Current viewer state, matching the name of the top back-stack entry after each state change;
     * it is saved and restored under Viewer.state.
     */
    ViewerState state = null;

    /**
     * Cancels the previous toast before creating a new one, so rapid calls replace messages
     * instead of queueing them. When the toast's layout has a message view, its text is centered
     * with 1.5 line spacing, and the toast itself is centered on screen.
     */
    public Toast showToast(Context context, String text, int duration) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(context, text, duration);
        TextView tv = (TextView) this.toast.getView().findViewById(android.R.id.message);
        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
            tv.setLineSpacing(0.0f, 1.5f);
        }
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
        return this.toast;
    }

    /**
     * Acts as a toggle with no arguments: it pushes the state when absent from the back stack and
     * pops back to the entry below it when present.
     */
    public void changeState(ViewerState state) {
        changeStateWithArgs(state, null, true);
    }

    public void changeStateWithArgs(ViewerState state, Bundle args, boolean popBackStack) {
        boolean mainExist = true;
        try {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE: if an entry with this state's name exists, it
            // and every entry above it are removed and true is returned, and false means the state
            // was not on the stack. If the pop throws, as it can once instance state is saved,
            // mainExist stays true, so nothing is pushed and state is only resynced.
            mainExist = this.mFragmentManager.popBackStackImmediate(state.getBackStackName(), 1);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (mainExist) {
            // Resyncs state from the new top entry. Entry names must be ViewerState constant
            // names, because valueOf throws IllegalArgumentException for any other string. An
            // empty stack leaves state unchanged.
            int backStackCount = this.mFragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                String stateName = this.mFragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                if (stateName != null) {
                    this.state = ViewerState.valueOf(stateName);
                }
            }
        } else {
            // The state's action adds its fragment to the transaction, which is pushed under the
            // state's name so that later changeState or popToState calls can find it.
            FragmentTransaction trans = this.mFragmentManager.beginTransaction();
            state.getAction(this).showMenuFragment(trans, args, popBackStack);
            trans.addToBackStack(state.getBackStackName());
            trans.commit();
            this.state = state;
        }
        // On small screens, the bookmark dialog nested two child managers deep in the move tab's
        // bookmark list is hidden, with its progress dialog dismissed, when help or IMEI
        // registration becomes the state. It is shown again when the move state is back on top.
        // Each early return below skips updateMenu.
        if ((this.state == ViewerState.VIEWER_IMEI_REGIST || this.state == ViewerState.VIEWER_HELP) && !EbookApplication.isLargeScreen()) {
            ViewerMenuMoveTabFragment moveFragment = (ViewerMenuMoveTabFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_move");
            if (moveFragment != null) {
                FragmentManager childFragmentManager = moveFragment.getChildFragmentManager();
                if (childFragmentManager == null) {
                    return;
                }
                Fragment bookmarkFragment = childFragmentManager.findFragmentByTag("frag_viewer_bookmark_list");
                if (bookmarkFragment != null) {
                    FragmentManager childFragmentManager2 = bookmarkFragment.getChildFragmentManager();
                    if (childFragmentManager2 == null) {
                        return;
                    }
                    SettingBookmarkDialog bookmarkDialog = (SettingBookmarkDialog) childFragmentManager2.findFragmentByTag("bookmark_dialog");
                    if (bookmarkDialog != null && bookmarkDialog.getDialog() != null) {
                        bookmarkDialog.dismissProgressDialog();
                        bookmarkDialog.hide();
                    }
                }
            }
        } else if (this.state == ViewerState.VIEWER_MOVE && !EbookApplication.isLargeScreen()) {
            ViewerMenuMoveTabFragment moveFragment2 = (ViewerMenuMoveTabFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_move");
            if (moveFragment2 != null) {
                FragmentManager childFragmentManager3 = moveFragment2.getChildFragmentManager();
                if (childFragmentManager3 == null) {
                    return;
                }
                Fragment bookmarkFragment2 = childFragmentManager3.findFragmentByTag("frag_viewer_bookmark_list");
                if (bookmarkFragment2 != null) {
                    FragmentManager childFragmentManager4 = bookmarkFragment2.getChildFragmentManager();
                    if (childFragmentManager4 == null) {
                        return;
                    }
                    SettingBookmarkDialog bookmarkDialog2 = (SettingBookmarkDialog) childFragmentManager4.findFragmentByTag("bookmark_dialog");
                    if (bookmarkDialog2 != null && bookmarkDialog2.getDialog() != null) {
                        bookmarkDialog2.show();
                    }
                }
            }
        }
        // Runs on every path that does not return early, so the action bar matches the resynced
        // state.
        updateMenu();
    }

    /**
     * Flag 0 pops everything above the state's entry but keeps the entry itself. Nothing happens
     * when the entry is absent, and state and menu are refreshed only when at least one entry
     * remains.
     */
    public void popToState(ViewerState state) {
        if (this.mFragmentManager.popBackStackImmediate(state.getBackStackName(), 0)) {
            int backStackCount = this.mFragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                String stateName = this.mFragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                if (stateName != null) {
                    this.state = ViewerState.valueOf(stateName);
                }
                updateMenu();
            }
        }
    }

    private void updateMenu() {
        ViewerMenuFragment frag = (ViewerMenuFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (frag != null) {
            // Only positive action bar states are applied; zero or less leaves the bar as it is.
            // The visibility argument is View.VISIBLE (0) or View.GONE (8).
            int abState = this.state.getActionBarState();
            if (abState > 0) {
                frag.setupActionBar(abState);
            }
            frag.setupActionVisibility(this.state.isActionVisible() ? 0 : 8);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.viewer_main_layout);
        EbookUtil.applyOrientation(this);
        EbookApplication app = (EbookApplication) getApplication();
        EbookModel model = app.getCache();
        // Registers this activity as the model's viewer callback; onDestroy sets it back to null.
        model.setViewerCallback(this);
        this.viewerBundle = new Bundle();
        // Loads bookmarks keyed by the decrypted user ID and the content ID. getBookmarkData,
        // addBookmark and removeBookmark later work on the same manager.
        BookmarkManager.getInstance().loadBookmarks(this, SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", "")), this.mContentId);
        // Only a fresh start pushes VIEWER_MAIN. On recreation the fragment manager restores the
        // back stack and onRestoreInstanceState restores state.
        if (savedInstanceState == null) {
            changeState(ViewerState.VIEWER_MAIN);
        }
        // A failure here is logged, and the activity goes on without the finish receiver.
        try {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction("jp.co.ixvano.ebook.APP_FINISH");
            theFilter.addAction("jp.co.ixvano.ebook.VIEWER_FINISH");
            this.receiver = new ViewerCloseReceiver(this);
            LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(getApplicationContext());
            lbc.registerReceiver(this.receiver, theFilter);
        } catch (Exception e) {
            DebugLog.debug("ViewerActivity", "[DEBUG5] mReceiver　Exception:" + e.toString());
            Logger.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onSaveInstanceState, so the flag is true only between saving
        // state and the next resume.
        this.mIsOnSaveInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones readExtras and onRestoreInstanceState read back.
        outState.putSerializable("Viewer.state", this.state);
        outState.putBundle("Viewer.bundle", this.viewerBundle);
        this.mIsOnSaveInstanceStateCalled = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.state = (ViewerState) savedInstanceState.getSerializable("Viewer.state");
        // Falls back to -1 when the bundle has no Viewer.setting.current entry.
        this.mCurrentSetting = savedInstanceState.getInt("Viewer.setting.current", -1);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EbookApplication app = (EbookApplication) getApplication();
        EbookModel model = app.getCache();
        if (model != null) {
            // The model's pending view state is NORMAL while the viewer is resumed, and onPause
            // switches it to PENDING.
            model.setPendingViewState(DownloadState.NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EbookApplication app = (EbookApplication) getApplication();
        EbookModel model = app.getCache();
        if (model != null) {
            model.setPendingViewState(DownloadState.PENDING);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is always consumed. From MAIN it pushes the menu, and from MENU changeState
        // finds the menu entry and pops it, so the key toggles the menu. In any other state it
        // does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.state == ViewerState.VIEWER_MAIN || this.state == ViewerState.VIEWER_MENU) {
                changeState(ViewerState.VIEWER_MENU);
            }
            return true;
        }
        Boolean ret = super.onKeyUp(keyCode, event);
        return ret.booleanValue();
    }

    @Override
    public void onBackPressed() {
        // One entry or none means only the main view is left, so back closes the viewer. Under the
        // Translucent launcher theme, the back_to_app flag is cleared first.
        if (this.mFragmentManager.getBackStackEntryCount() <= 1) {
            DebugLog.verbose("ViewerActivity", "onBackPressed call finish");
            String theme = PreferenceStore.getString("EbookLauncherTheme", null);
            if ("Translucent".equals(theme)) {
                PreferenceStore.putBoolean("back_to_app", false);
            }
            finish();
            return;
        }
        DebugLog.verbose("ViewerActivity", "onBackPressed call changeState");
        // Passing the current state makes changeState pop that state's entry inclusively, which
        // returns to the state beneath it.
        changeState(this.state);
    }

    @Override
    public ArrayList getIndexData() {
        // Returns null when the main fragment is not attached.
        ArrayList indexData = null;
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            indexData = hybookFragment.getIndexList();
        }
        return indexData;
    }

    @Override
    public ArrayList getBookmarkData() {
        // Each bookmark is passed to the main fragment's checkBookmarkData before the list is
        // returned. Without the main fragment, the list is returned unchecked.
        ArrayList bookmarks = BookmarkManager.getInstance().getBookmarks(this, SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", "")), this.mContentId);
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            Iterator it = bookmarks.iterator();
            while (it.hasNext()) {
                Bookmark2 b = (Bookmark2) it.next();
                hybookFragment.checkBookmarkData(b);
            }
        }
        return bookmarks;
    }

    @Override
    public void addBookmark() {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            // Nothing is saved when the main fragment is missing or the manager returns no
            // bookmark. The new record gets the decrypted user ID, the current page, the total
            // pages, the character index of the current page, an id of 0 and the current time, and
            // is then inserted.
            Bookmark2 b = BookmarkManager.getInstance().createBookmark(this.mContentId);
            if (b != null) {
                b.userNo = SessionCrypto.decryptToken(this, PreferenceStore.getString("UserID", ""));
                b.contentId = this.mContentId;
                b.contentFormat = getContentFormat();
                b.bookmarkPage = hybookFragment.getCurrentPage();
                b.id = 0L;
                b.bookmarkedDate = Calendar.getInstance().getTime();
                b.bookmarkAllPages = hybookFragment.getTotalPage();
                b.charIndex = hybookFragment.getCharacterIndexForCurrentPage();
                BookmarkManager.insertBookmark(this, b);
            }
        }
    }

    @Override
    public void moveToBookmark(Bookmark2 bmd) {
        // Requires the main fragment to be attached. The position being left is recorded for undo
        // first, as a page for content type 10 and as a character index otherwise.
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (getContentType() == 10) {
            super.onUndoAddLast(hybookFragment.getCurrentPage());
        } else {
            super.onUndoAddLast(hybookFragment.getCharacterIndexForCurrentPage());
        }
        // For type 10 the base class gets the page returned by the fragment. For other types it
        // gets the bookmark's character index converted to a page index.
        int reqpage = hybookFragment.moveToBookmark(bmd);
        updateMenuPage(reqpage);
        if (getContentType() == 10) {
            super.moveToPage(reqpage);
        } else {
            super.moveToPage(hybookFragment.convertCharacterIndexToPageIndex(bmd.charIndex));
        }
    }

    @Override
    public void moveToUnreadBookmark() {
        // Same sequence as moveToBookmark, with the main fragment's unread bookmark as the target.
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (getContentType() == 10) {
            super.onUndoAddLast(hybookFragment.getCurrentPage());
        } else {
            super.onUndoAddLast(hybookFragment.getCharacterIndexForCurrentPage());
        }
        // getUnreadBookmark is called twice, once for the jump and once for its character index.
        // Both calls must return the same bookmark for the fragment and the base class to agree.
        int reqpage = hybookFragment.moveToBookmark(hybookFragment.getUnreadBookmark());
        updateMenuPage(reqpage);
        if (getContentType() == 10) {
            super.moveToPage(reqpage);
        } else {
            super.moveToPage(hybookFragment.convertCharacterIndexToPageIndex(hybookFragment.getUnreadBookmark().charIndex));
        }
    }

    @Override
    public void removeBookmark(int position) {
        BookmarkManager manager = BookmarkManager.getInstance();
        // delBookmark removes the entry at this list position for the content and returns it, or
        // null. Only a returned bookmark is passed to deleteBookmark.
        Bookmark2 bmd = manager.delBookmark(this.mContentId, position);
        if (bmd != null) {
            BookmarkManager.deleteBookmark(this, bmd);
        }
    }

    @Override
    public void moveToPage(long page) {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        // Records the position being left for undo, then moves with push set to true.
        if (getContentType() == 10) {
            super.onUndoAddLast(hybookFragment.getCurrentPage());
        } else {
            super.onUndoAddLast(hybookFragment.getCharacterIndexForCurrentPage());
        }
        moveToPage(page, true);
    }

    @Override
    public void moveToPage(long page, boolean push) {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            // Nothing happens without the main fragment, not even the slider refresh. The fragment
            // moves first and the slider refreshes. The base class then gets the same position
            // with push, as a page for content type 10 or as the converted character index
            // otherwise.
            hybookFragment.moveToPage((int) page);
            updatePageSlider();
            if (getContentType() == 10) {
                super.moveToPage(page, push);
            } else {
                super.moveToPage(hybookFragment.convertPageIndexToCharacterIndex((int) page), push);
            }
        }
    }

    @Override
    public void popPage(long position) {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            // position arrives in the base class's unit: a page for content type 10, a character
            // index otherwise, which is converted back to a page. The move uses push false and,
            // unlike moveToPage(long), records no undo entry here.
            if (getContentType() == 10) {
                moveToPage(position, false);
            } else {
                moveToPage(hybookFragment.convertCharacterIndexToPageIndex(position), false);
            }
        }
    }

    @Override
    public void displayToast(String message) {
        // Duration 1 is Toast.LENGTH_LONG.
        showToast(this, message, 1);
    }

    @Override
    public void onMenuPressed(int id) {
        // The move button switches the action bar to mode 5, but only on small screens. The
        // setting button switches it to mode 4 on any screen. Other ids and a missing menu
        // fragment do nothing.
        ViewerMenuFragment menuFragment = (ViewerMenuFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_menu");
        switch (id) {
            case R.id.menu_btn_move:
                if (menuFragment != null && !EbookApplication.isLargeScreen()) {
                    menuFragment.changeActionBarMode(5);
                    return;
                }
                return;
            case R.id.menu_btn_setting:
                if (menuFragment != null) {
                    menuFragment.changeActionBarMode(4);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onUndo(int page) {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            // Passes the page to the base class's undo unchanged for content type 10 and as a
            // converted character index otherwise. Nothing happens without the main fragment.
            if (getContentType() == 10) {
                super.onUndoPageIndex(page);
            } else {
                super.onUndoPageIndex(hybookFragment.convertPageIndexToCharacterIndex(page));
            }
        }
    }

    @Override
    public boolean onUndoEnable(int page) {
        boolean result = false;
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            if (getContentType() == 10) {
                // On large screens the page is checked together with a partner index: an even page
                // pairs with the page before it and an odd page with itself, clamped at 0. Page 4
                // gives 3, page 5 gives 5, and page 0 gives 0.
                if (hybookFragment.isLargeScreen()) {
                    int page2 = Math.max(page - (page % 2 == 0 ? 1 : 0), 0);
                    result = super.onUndoEnable(page, page2);
                } else {
                    result = super.onUndoEnable(page);
                }
            } else {
                long charIndex = hybookFragment.convertPageIndexToCharacterIndex(page);
                // A character index of -1 means the page could not be converted, so undo stays
                // disabled.
                if (charIndex != -1) {
                    result = super.onUndoEnable(charIndex);
                }
            }
        }
        return result;
    }

    @Override
    public int getCurrentPage() {
        // Requires the main fragment to be attached.
        return ((HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main")).getCurrentPage();
    }

    @Override
    public int getCurrentStep() {
        // Always reports step 0.
        return 0;
    }

    @Override
    public void gotoPage(int pageIndex, int pageSize) {
        // Only records the target; the move itself happens in stopTouch.
        this.touchPage = pageIndex;
    }

    @Override
    public void gotoNext() {
    }

    @Override
    public void startTouch() {
        // Starts at -1 and takes the current page when the main fragment exists, so a touch with
        // no gotoPage call ends on the page it started from.
        this.touchPage = -1;
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            this.touchPage = hybookFragment.getCurrentPage();
        }
    }

    @Override
    public void stopTouch() {
        // Goes through moveToPage(long), which records an undo entry for the fragment's current
        // page before moving.
        moveToPage(this.touchPage);
    }

    @Override
    public void onActionBarClick(int id) {
        switch (id) {
            case 1:
                // Id 1 opens the browser at the top URI; every other id is ignored.
                EbookUtil.openBrowser(this, EbookUtil.getTopUri(this));
                return;
            default:
                return;
        }
    }

    @Override
    public void onTitleClick() {
        // Reads the top back-stack entry, so the stack must not be empty. From the menu, the title
        // closes the viewer with back_to_app set to true. Under the Translucent theme, it first
        // switches the theme to Black and restarts the normal launcher with this intent's data.
        // From any other state it acts like the back key.
        FragmentManager.BackStackEntry titleFrag = this.mFragmentManager.getBackStackEntryAt(this.mFragmentManager.getBackStackEntryCount() - 1);
        if (titleFrag != null) {
            if (ViewerState.VIEWER_MENU.toString().equals(titleFrag.getName())) {
                PreferenceStore.putBoolean("back_to_app", true);
                String theme = PreferenceStore.getString("EbookLauncherTheme", "");
                if ("Translucent".equals(theme)) {
                    PreferenceStore.putString("EbookLauncherTheme", "Black");
                    Intent ibex = new Intent(this, EBookNormalLauncher.class);
                    ibex.setData(getIntent().getData());
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                    ibex.setFlags(335544320);
                    startActivity(ibex);
                }
                finish();
                return;
            }
            onBackPressed();
        }
    }

    @Override
    public long getContentType() {
        // Content type 10 selects page-index positions throughout this class.
        return this.mBookType;
    }

    @Override
    public int getContentFormat() {
        return this.mFormat;
    }

    // Maps the current font size (50..200, 100 being the default) onto a slider position
    public int adjustPageForFontSize(int totalPage, int pageIndex) {
        // For font size f and page index p, a size below 100 gives p - (100 - f) / (50 / p), so f
        // 50 maps to 0. A size above 100 gives p + (f - 100) / (100 / (total - p - 1)), so f 200
        // maps to total - 1. Example with p 20 and total 101: f 75 gives 20 - 25 / 2.5 = 10, and f
        // 150 gives 20 + 50 / 1.25 = 60. When p is 0 or total - 1, the float divisor is infinite,
        // so p is returned unchanged.
        int adjustPage = pageIndex;
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            float currentFontSize = hybookFragment.getFontSize();
            if (currentFontSize != 100.0f) {
                if (currentFontSize < 100.0f) {
                    adjustPage -= (int) ((100.0f - currentFontSize) / (50.0f / adjustPage));
                } else {
                    adjustPage += (int) ((currentFontSize - 100.0f) / (100.0f / ((totalPage - adjustPage) - 1)));
                }
            }
        }
        return adjustPage;
    }

    // Inverse of adjustPageForFontSize: converts a slider position back into a font size
    public void applyFontSizeForPage(int totalPage, int oldPage, int newPage) {
        float newFontSize;
        // Positions left of oldPage lower the size from 100 by 50 / oldPage per step, and
        // positions right of it raise it by 100 / (total - oldPage - 1) per step. Example with
        // oldPage 20 and total 101: newPage 10 gives 100 - 2.5 * 10 = 75, newPage 60 gives 100 +
        // 1.25 * 40 = 150, and newPage 20 gives 100.
        if (newPage < oldPage) {
            float i = oldPage - newPage;
            newFontSize = 100.0f - (50.0f / oldPage) * i;
        } else {
            float i2 = newPage - oldPage;
            newFontSize = 100.0f + (100.0f / ((totalPage - oldPage) - 1)) * i2;
        }
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        // The size is computed even without the main fragment, but is applied only when the
        // fragment is attached.
        if (hybookFragment != null) {
            hybookFragment.changeFontSize(newFontSize);
        }
    }

    public int getWritingDirection() {
        // Reads the direction from the main fragment and returns 0 without it.
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            return hybookFragment.getWritingDirection();
        }
        return 0;
    }

    public void setWritingDirection(int direct) {
        // Only stores the value; the fragments receive it only through applyWritingDirection.
        this.writingDirection = direct;
    }

    public void applyWritingDirection(int direct) {
        // Sends the same direction to the main fragment and the menu fragment, each only when
        // attached.
        this.writingDirection = direct;
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            hybookFragment.changeWritingDirection(this.writingDirection);
        }
        ViewerMenuFragment menuFragment = (ViewerMenuFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (menuFragment != null) {
            menuFragment.changeWritingDirection(this.writingDirection);
        }
    }

    public int getFontSetting() {
        // Returns 0 when the main fragment is not attached.
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            return hybookFragment.getFontSetting();
        }
        return 0;
    }

    public void changeFont(int font) {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            hybookFragment.changeFont(font);
        }
    }

    public void updatePageSlider() {
        // Refreshes whichever UI the current state shows: the page slider in the menu state and
        // the index and bookmark tabs in the move state. Other states get nothing.
        if (this.state == ViewerState.VIEWER_MENU) {
            ViewerMenuFragment menuFragment = (ViewerMenuFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_menu");
            if (menuFragment != null) {
                HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
                if (hybookFragment != null) {
                    int total = hybookFragment.getTotalPage();
                    menuFragment.updatePageSlider(hybookFragment.getCurrentPage(), total);
                }
            }
        }
        if (this.state == ViewerState.VIEWER_MOVE) {
            ViewerMenuMoveTabFragment moveTab = (ViewerMenuMoveTabFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_move");
            if (moveTab != null) {
                moveTab.updateIndexAndBookmark();
            }
        }
    }

    @Override
    protected void readExtras(Bundle bundle) {
        super.readExtras(bundle);
        // Reads the keys onSaveInstanceState writes; a bundle without the viewer bundle leaves
        // viewerBundle null.
        this.state = (ViewerState) bundle.getSerializable("Viewer.state");
        this.viewerBundle = bundle.getBundle("Viewer.bundle");
    }

    @Override
    public void finish() {
        // Lets the main fragment run its own finish before the activity finishes.
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            hybookFragment.finish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EbookApplication app = (EbookApplication) getApplication();
        EbookModel model = app.getCache();
        // Undoes the callback registration from onCreate. The receiver is unregistered once and
        // the field cleared, so a repeated call skips it.
        model.setViewerCallback(null);
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void popViewerToState(String extra) {
        FragmentManager fm;
        // valueOf throws for any extra that is not a ViewerState name. After the pop, the move
        // dialog is dismissed. On large screens it is looked up in the menu fragment's child
        // manager, otherwise in the activity's manager.
        popToState(ViewerState.valueOf(extra));
        ViewerMenuFragment menuFragment = (ViewerMenuFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (menuFragment != null && EbookApplication.isLargeScreen()) {
            fm = menuFragment.getChildFragmentManager();
        } else {
            fm = this.mFragmentManager;
        }
        if (fm != null) {
            ViewerMenuMoveFragment moveDialog = (ViewerMenuMoveFragment) fm.findFragmentByTag("move_dialog");
            if (moveDialog != null) {
                moveDialog.dismiss();
            }
        }
    }

    private void initAutoBookmark() {
        HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (hybookFragment != null) {
            hybookFragment.initAutoBookmark();
        }
    }

    public void showNextContent() {
        ContentItem contentItem = null;
        // Resets the main fragment's auto bookmark before the next content dialog is prepared.
        initAutoBookmark();
        EbookApplication app = (EbookApplication) getApplicationContext();
        EbookModel cache = app.getCache();
        Bundle extraData = new Bundle();
        extraData.putLong("title_id", this.mTitleId);
        extraData.putBoolean(ExtraKeys.SAMPLE_FLG, this.mIsSample);
        // For non-sample content, the next item is looked up in the title by the incremented
        // content ID and may be null. For a sample, no item is passed and the current content ID
        // goes into the extras instead.
        if (!this.mIsSample) {
            TitleInfo info = cache.findTitleById(this.mTitleId);
            if (info != null) {
                contentItem = info.findActiveItem(EbookUtil.incrementItemId(this.mContentId));
            }
        } else {
            cache.findTitleById(this.mTitleId);
            extraData.putString(ExtraKeys.CONTENTS_ID, this.mContentId);
        }
        extraData.putInt(ExtraKeys.CONTENT_FORMAT, this.mFormat);
        extraData.putBoolean(ExtraKeys.IS_LAST_PAGE, true);
        try {
            // An instance that is already added is dismissed before being shown again under
            // frag_viewer_next. An IllegalStateException from the fragment manager is swallowed,
            // and then no dialog appears.
            NextContentFragment nextContent = NextContentFragment.getNextContentDialog(this, this.mFragmentManager, contentItem, extraData, this.mNextContentExist);
            if (nextContent != null) {
                if (nextContent.isAdded()) {
                    nextContent.dismiss();
                }
                nextContent.show(this.mFragmentManager, "frag_viewer_next");
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onSettingChange(int settingId) {
        SettingFragment settingFragment;
        FragmentManager fm = getSupportFragmentManager();
        // Forwards the new setting id to the setting fragment, only when it is attached.
        if (fm != null && (settingFragment = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting")) != null) {
            settingFragment.updateCurrentSetting(settingId);
        }
    }

    public boolean backToMainFromMenu() {
        boolean result = false;
        // Pops back to the main view only from the menu state and reports whether it did.
        if (this.state == ViewerState.VIEWER_MENU) {
            popToState(ViewerState.VIEWER_MAIN);
            result = true;
        }
        return result;
    }

    @Override
    public void changeViewerState(String extra, Bundle args) {
        // valueOf throws for an unknown name. The state is pushed with args, or popped when it is
        // already on the stack.
        changeStateWithArgs(ViewerState.valueOf(extra), args, true);
    }

    @Override
    public int containPage(int bookmarkPage) {
        // Returns -2 for samples or when the main fragment is missing, and -1 when the list is
        // null or no bookmark is on the current page. Otherwise it returns the index of the first
        // bookmark whose page equals the current page. Example: bookmark pages 3, 7, 7 with
        // current page 7 give 1.
        int containPage = -2;
        if (!this.mIsSample) {
            ArrayList bookmarks = getBookmarkData();
            HyBookMainFragment hybookFragment = (HyBookMainFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_main");
            if (hybookFragment != null) {
                int pageIndex = hybookFragment.getCurrentPage();
                if (bookmarks != null) {
                    int size = bookmarks.size();
                    int index = 0;
                    while (true) {
                        if (index >= size) {
                            containPage = -1;
                            break;
                        } else if (pageIndex != ((Bookmark2) bookmarks.get(index)).bookmarkPage) {
                            index++;
                        } else {
                            containPage = index;
                            break;
                        }
                    }
                } else {
                    containPage = -1;
                }
            }
        }
        return containPage;
    }

    public void updateMenuPage(int page) {
        // Moves the menu's page slider to page when the menu fragment is attached.
        ViewerMenuFragment menuFragment = (ViewerMenuFragment) this.mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (menuFragment != null) {
            menuFragment.updatePageSlider(page);
        }
    }

    @Override
    public void onInnerButtonClick(int requestCode, Intent intent) {
        Bundle extras = intent.getExtras();
        // Request code 118 is the one playSampleContent sets. Only the first inner button acts:
        // the result gets error code 2 and the item_id extra as the next contents id, and the
        // activity finishes with RESULT_OK (-1). getExtras returns a copy, so the edited bundle is
        // written back with putExtras before setResult.
        switch (requestCode) {
            case 118:
                if (extras != null && extras.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON) == R.id.custom_dialog_inner_button1) {
                    extras.putInt(ExtraKeys.ERROR_CODE, 2);
                    extras.putString(ExtraKeys.NEXT_CONTENTS_ID, extras.getString("item_id"));
                    intent.putExtras(extras);
                    setResult(-1, intent);
                    finish();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public int getCurrentSetting() {
        // Backed by mCurrentSetting, which onRestoreInstanceState refills.
        return this.mCurrentSetting;
    }

    @Override
    public void setCurrentSetting(int currentSetting) {
        this.mCurrentSetting = currentSetting;
    }

    public boolean isSample() {
        return this.mIsSample;
    }

    @Override
    public void showNoNextContentDialog() {
        // Any exception while building or showing the dialog is swallowed, and then no dialog is
        // shown.
        try {
            CustomDialog cd = new CustomDialog();
            Bundle args = new Bundle();
            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_next_no_next_content);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
            cd.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                cd.show(fm, "confirm_dialog");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected String getFragmentTagFromBackStack(String stateName) {
        // Maps a back-stack entry name to the tag of the fragment shown for it; unknown names give
        // null. VIEWER_MOVE depends on screen size: move_dialog on large screens and
        // frag_viewer_move otherwise.
        if (stateName.equals(ViewerState.VIEWER_MAIN.name())) {
            return "frag_viewer_main";
        }
        if (stateName.equals(ViewerState.VIEWER_MENU.name())) {
            return "frag_viewer_menu";
        }
        if (stateName.equals(ViewerState.VIEWER_MOVE.name())) {
            if (EbookApplication.isLargeScreen()) {
                return "move_dialog";
            }
            return "frag_viewer_move";
        } else if (stateName.equals(ViewerState.VIEWER_SETTING.name())) {
            return "frag_viewer_setting";
        } else {
            if (stateName.equals(ViewerState.VIEWER_HELP.name())) {
                return "help_fragment";
            }
            if (stateName.equals(ViewerState.VIEWER_APPINFO.name())) {
                return "appinfo_fragment";
            }
            if (stateName.equals(ViewerState.VIEWER_IMEI_REGIST.name())) {
                return "imei_register_fragment";
            }
            return null;
        }
    }

    @Override
    public void playSampleContent() {
        // Shows a dialog with an inner button under request code 118. Its click comes back through
        // onInnerButtonClick carrying the extra bundle built here.
        CustomInnerButtonDialog innerDialog = new CustomInnerButtonDialog();
        Bundle args = new Bundle();
        args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_buy_already_done);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.dialog_goto_read);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 118);
        Bundle bundleextra = new Bundle();
        bundleextra.putLong("title_id", this.mTitleId);
        // item_id falls back to mNextContentId when the current content ID is null or empty.
        if (this.mContentId == null || "".equals(this.mContentId)) {
            bundleextra.putString("item_id", this.mNextContentId);
        } else {
            bundleextra.putString("item_id", this.mContentId);
        }
        args.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, bundleextra);
        innerDialog.setOnInnerButtonClickListener(this, null);
        innerDialog.setArguments(args);
        innerDialog.show(this.mFragmentManager, "confirm_dialog");
    }
}
