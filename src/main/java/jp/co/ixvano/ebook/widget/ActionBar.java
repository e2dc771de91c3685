/*
 * Custom title bar that rebuilds its buttons and title for each screen mode. applyMode clears
 * every child added after the space view, picks the bar background, then adds buttons for the mode
 * through addActionButton. The first buttons, up to the split threshold, become inline buttons
 * tagged with their id; later ones are collected as menu items behind a single more button, whose
 * popup showMenu builds. Inline buttons are found again by their Integer tag in the toggle, update
 * and listener-binding methods. bindViews runs from onFinishInflate and must precede applyMode,
 * which needs the logo container and title views it binds.
 */
package jp.co.ixvano.ebook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;

public class ActionBar extends LinearLayout
{
    /**
     * Tracks which of the two backgrounds is applied, so setBarBackground calls
     * setBackgroundResource only on a change; false at start means the inflated background stays
     * until a mode first asks for the default one.
     */
    private boolean defaultBackgroundSet = false;
    /**
     * Static, so every instance shares the threshold; at 1, only the first button added after a
     * reset stays inline.
     */
    private static int verticalSplitThreshold = 1; // このボタン数以降はメニューボタンにまとめる
    private TextView titleView, titleAdditionalView;
    private ImageView backView;
    /**
     * Created lazily by the first overflow button and set back to null by resetItems; it has no
     * tag, so the tag-based loops skip it.
     */
    private Button moreButton;
    private ViewGroup logoContainer;
    /**
     * Counts only inline buttons added since the last reset; addActionButton compares it with the
     * threshold.
     */
    private int buttonCount;
    /**
     * Last mode passed to applyMode, stored before the items are rebuilt.
     */
    int mode;
    /**
     * Holds ActionMenuItem entries for buttons past the threshold; the popup is given this list on
     * each show.
     */
    private ArrayList menuItems;
    /**
     * Created on the first showMenu and reused afterwards, with its anchor, items and listener
     * refreshed before each show.
     */
    private PopupMenuDialog menuPopup;
    
    private FrameLayout logoCentralSpace;
    
    public ActionBar(Context context) 
    {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    @Override 
    protected void onFinishInflate() 
    {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * When the context is exactly one of the two launcher classes (a subclass does not match), a
     * pending back press makes it return without opening the popup; otherwise the reset is
     * scheduled on that launcher first. It then shows the popup anchored to moreButton with the
     * current menuItems. It returns true on every path.
     */
    private boolean showMenu() 
    {
        if ( getContext().getClass().equals(EBookNormalLauncher.class) )
        {
            final EBookNormalLauncher launcher = (EBookNormalLauncher)getContext();
            if ( launcher.isBackPressedPending() )
            {
                return true;
            }
            launcher.scheduleBackPressedReset();
        }
        else if ( getContext().getClass().equals(EbookLauncher.class) )
        {
            final EbookLauncher launcher = (EbookLauncher)getContext();
            if (launcher.isBackPressedPending() ) 
            {
                return true;
            }
            launcher.scheduleBackPressedReset();
        }

        // A new dispatcher is made on each call and handed to the popup, whether the popup is new
        // or reused.
        final ActionBarDispatcher dispatcher = new ActionBarDispatcher(this);

        if ( menuPopup == null ) 
        {
            menuPopup = PopupMenuDialog.create(getContext(), moreButton, menuItems, dispatcher);
        } 
        else 
        {
            menuPopup.setAnchor(moreButton);
            menuPopup.setItems(menuItems);
            menuPopup.setItemListener(dispatcher);
        }
        menuPopup.show();
        return true;
    }
    
    /**
     * Opens the menu only when the top back-stack entry's name equals the bookshelf main screen's
     * enum name; a null entry or any other screen does nothing.
     */
    public void showMenuOnBookshelf()
    {
        Context context = getContext();
        if ( context instanceof EbookLauncher )
        {
            android.support.v4.app.FragmentManager.BackStackEntry appntry = ((EbookLauncher)context).getTopBackStackEntry();
            if ( appntry != null && LauncherScreen.BOOKSHELF_MAIN.name().equals(appntry.getName()) )
            {
                showMenu();
            }
        }
        if ( context instanceof EBookNormalLauncher )
        {
            android.support.v4.app.FragmentManager.BackStackEntry appntry = ((EBookNormalLauncher)context).getTopBackStackEntry(); 
            if ( appntry != null && LauncherScreen.BOOKSHELF_MAIN.name().equals(appntry.getName()) )
            {
                showMenu();
            }
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissMenu() 
    {
        if (menuPopup != null && menuPopup.isShowing()) 
        {
            menuPopup.dismiss();
        }
    }

    /**
     * The logo click listener is set once here and is not removed by resetItems, which only
     * touches children after the space view.
     */
    private void bindViews() 
    {
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleAdditionalView = (TextView) findViewById(R.id.action_bar_title_additional);
        backView = (ImageView) findViewById(R.id.action_bar_back);
        logoContainer = (ViewGroup) findViewById(R.id.action_bar_logo_container);
        logoContainer.setOnClickListener(new TitleClickListener(this));
        menuItems = new ArrayList();
        buttonCount = 0;
        logoCentralSpace = (FrameLayout) findViewById(R.id.action_bar_logo_container_central_space);
    }

    // アクションのアイテムはリセットするため、spaceより後のビューは全て削除する
    private void resetItems() 
    {
        // Everything after the space view belongs to the current mode. If the space view is
        // missing, indexOfChild gives -1 and the loop removes every child.
        int index = indexOfChild(findViewById(R.id.action_bar_space));
        while ( getChildCount() > index + 1 )
        {
            removeViewAt(index + 1);
        }
        // Cleared because the old more button was just removed; the next overflow item then builds
        // a new one.
        moreButton = null;
        if ( menuItems != null )
        {
            menuItems.clear();
        }
        buttonCount = 0;
        setTitleText(null);
        // Hides any popup still showing the previous mode's items.
        dismissMenu();
    }

    public void setMode(final int mode) 
    {
        applyMode(mode, null);
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * data may be null, in which case the check flag is false. Modes with no case in the switch
     * (for example 7) get only the reset, the background and the logo re-enable. Like mode 12,
     * they keep whatever back-arrow visibility the previous mode left.
     */
    public void applyMode(final int newMode, final Bundle data) 
    {
        // Stored shelf layout; with no stored value, large screens default to grid and others to
        // list.
        final int bookShelfMode = PreferenceStore.getInt(ExtraKeys.BOOKSHELF_MODE, EbookApplication.isLargeScreen() ? BookShelfMainFragment.BookShelfMode.GRID.ordinal() : BookShelfMainFragment.BookShelfMode.LIST.ordinal());
        final boolean isCheck = data != null ? data.getBoolean(ExtraKeys.CHECK_DIALOG_STATUS) : false; 
        mode = newMode;
        final Resources res = getResources();
        // Must run before any button is added, so new views go after the space view and
        // buttonCount starts from zero.
        resetItems();
        // Modes 4, 9 and 10 use the default background; every other mode switches back to the
        // regular bar image.
        if ( newMode == 4
                || newMode == 9
                || newMode == 10 )
        {
            // デフォルト背景で表示する必要がある場合のみ背景セットする
            setBarBackground(true);
        }
        else
        {
            setBarBackground(false);
        }
        // Set again on every call because modes 0 and 14 turn them off.
        logoContainer.setClickable(true);
        logoContainer.setEnabled(true);

        switch ( newMode ) 
        {
            case 0:
            {
                backView.setVisibility(View.GONE);
                // シェルフ上ではロゴタップ無効
                logoContainer.setClickable(false);
                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.VISIBLE);
                }

                // With the threshold at 1, this id 1 button is the only inline one. The first of
                // the six calls after it creates the more button, and all six become menu items,
                // so menuItems ends with six entries.
                addActionButton(1, null, R.drawable.btn_store);
                // The icon shows the layout the toggle switches to: thumbnails while in list mode,
                // a list while in grid mode.
                if (bookShelfMode == BookShelfMainFragment.BookShelfMode.LIST.ordinal()) 
                {
                    // リストモード時
                    addActionButton(2, res.getString(R.string.menu_change_mode), R.drawable.menu_thumbnail);
                } 
                else 
                {
                    // グリッドモード時
                    addActionButton(2, res.getString(R.string.menu_change_mode), R.drawable.menu_list);
                }
                addActionButton(3, res.getString(R.string.update), R.drawable.menu_update);
                addActionButton(4, res.getString(R.string.delete), R.drawable.menu_del);
                addActionButton(8, res.getString(R.string.menu_download), R.drawable.menu_download);
                addActionButton(6, res.getString(R.string.menu_setting), R.drawable.menu_setting);
                addActionButton(7, res.getString(R.string.menu_help), R.drawable.menu_help);

                // Must follow the addActionButton calls, because it only reaches children that
                // already exist.
                attachItemClickListeners();

                break;
            }
            case 1: 
            {
                backView.setVisibility(View.VISIBLE);

                addActionButton(1, null, R.drawable.btn_store);
                addActionButton(3, res.getString(R.string.update), R.drawable.menu_update);
                addActionButton(5, res.getString(R.string.delete), R.drawable.menu_del);
                addActionButton(9, res.getString(R.string.menu_download), R.drawable.menu_download);
                addActionButton(6, res.getString(R.string.menu_setting), R.drawable.menu_setting);
                addActionButton(7, res.getString(R.string.menu_help), R.drawable.menu_help);

                attachItemClickListeners();
                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            case 2: 
            {
                backView.setVisibility(View.VISIBLE);

                addActionButton(1, null, R.drawable.btn_store);

                attachItemClickListeners();

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            case 3: 
            {
                backView.setVisibility(View.VISIBLE);

                // Id 10 is the button that setToggleState and setToggleEnabled find by its tag.
                addActionButton(10, null, R.drawable.btn_open);
                if (isCheck) 
                {
                    setTitleText(getResources().getString(R.string.delete_screen_from_both));
                } 
                else 
                {
                    setTitleText(getResources().getString(R.string.delete_screen_from_app));
                }

                attachItemClickListeners();

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            case 4:
            {
                backView.setVisibility(View.VISIBLE);
                setTitleText(getContext().getString(R.string.menu_setting));

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }
                break;
            }
            case 5: 
            {
                backView.setVisibility(View.VISIBLE);
                setTitleText(getContext().getString(R.string.menu_move));
                attachItemClickListeners();

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            case 6: 
            {
                backView.setVisibility(View.VISIBLE);

                addActionButton(10, null, R.drawable.btn_open);
                setTitleText(getResources().getString(R.string.menu_download));

                attachItemClickListeners();

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            case 9:
            {
                backView.setVisibility(View.VISIBLE);

                setTitleText(getContext().getString(R.string.setting_header_category_information_application));

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            case 10:
            {
                backView.setVisibility(View.VISIBLE);

                setTitleText(getContext().getString(R.string.setting_header_category_push_notification));

                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            // IMEI画面用ActionBar
            case 12:
            {
                setTitleText(getContext().getString(R.string.imei_screen_title));
                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            // ポリシー同意画面用ActionBar
            case 14:
            {
                backView.setVisibility(View.GONE);

                setTitleText(getContext().getString(R.string.policy_agreement_title));

                // Disabled only for this mode; the re-enable before the switch undoes it on the
                // next applyMode.
                logoContainer.setEnabled(false);
                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
            // デバッグ機能
            case 15:
            {
                backView.setVisibility(View.VISIBLE);
                setTitleText("DEBUG SETTINGS");
                if ( logoCentralSpace != null )
                {
                    logoCentralSpace.setVisibility(View.GONE);
                }

                break;
            }
        }
        
    }

    /**
     * Non-null text goes to the additional view with a leading space, and the main title is
     * emptied; null clears both. The guard checks only titleView, so both views must be bound
     * together.
     */
    public void setTitleText(final String text) 
    {
        if ( titleView != null ) 
        {
            if ( text != null ) 
            {
                titleView.setText("");
                titleAdditionalView.setText(" " + text);
            }
            else
            {
                titleView.setText(null);
                titleAdditionalView.setText(null);
            }
        }
    }

    /**
     * True shows the close icon on the id 10 button and false the open icon; the matching menu
     * entry's label becomes null either way.
     */
    public void setToggleState(final boolean state) 
    {
        if (state) 
        {
            updateMenuItem(10, null, R.drawable.btn_close);
        } 
        else 
        {
            updateMenuItem(10, null, R.drawable.btn_open);
        }
    }

    /**
     * Enables or disables each child tagged 10; the more button and split views keep their state.
     */
    public void setToggleEnabled(final boolean state) 
    {
        final int count = getChildCount();
        for ( int index = 0; index < count; index++ ) 
        {
            final View element = getChildAt(index);
            final Object tag = element.getTag();
            if ( tag instanceof Integer ) 
            {
                if ( (Integer) tag == 10 ) 
                {
                    element.setEnabled(state);
                }
            }
        }
    }

    /**
     * Changes the background of each inline child whose tag equals id, then updates the matching
     * menu entries. The label reaches only the menu data, because inline buttons show no text.
     */
    final void updateMenuItem(final int id, final String label, final int iconRes) 
    {
        // updating ActionBar buttons
        final int count = getChildCount();
        for ( int index = 0; index < count; index++ ) 
        {
            final View element = getChildAt(index);
            final Object tag = element.getTag();
            if ( tag instanceof Integer ) 
            {
                if ( id == (Integer) tag ) 
                {
                    element.setBackgroundResource(iconRes);
                }
            }
        }

        // updating menuItems data
        updateMenuItemData(id, label, iconRes);
    }

    private void addMenuItem(final int buttonId, final String label, final int iconRes) 
    {
        final ActionMenuItem item = new ActionMenuItem();
        item.id = buttonId;
        item.title = label;
        item.iconRes = iconRes;

        if ( menuItems == null ) 
        {
            menuItems = new ArrayList();
        }
        
        menuItems.add(item);
    }

    /**
     * Updates every entry with a matching id, so duplicates all change; no match leaves the list
     * as is.
     */
    private void updateMenuItemData(final int id, final String label, final int iconRes) 
    {
        if ( menuItems != null ) 
        {
            int count = menuItems.size();
            for ( int index = 0; index < count; index++ ) 
            {
                ActionMenuItem item = (ActionMenuItem) menuItems.get(index);
                if ( id == item.id ) 
                {
                    item.title = label;
                    item.iconRes = iconRes;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    public void addActionButton(final int buttonId, final String label, final int iconRes) 
    {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Once buttonCount reaches the threshold, a call only adds a menu item and does not raise
        // buttonCount, so every later call also takes this branch.
        if ( buttonCount >= verticalSplitThreshold ) 
        {
                // Unified MENU button.
                if ( moreButton == null )
                {
                    final Resources resources = getResources();
                    final int buttonDimension = resources.getDimensionPixelSize(R.dimen.action_bar_height);

                    moreButton = new Button(getContext());
                    moreButton.setOnClickListener(new HomeClickListener(this));
                    moreButton.setBackgroundResource(R.drawable.btn_more);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonDimension, buttonDimension);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    moreButton.setMinHeight(0);
                    moreButton.setMinWidth(0);

                    moreButton.setLayoutParams(params);

                    // A left and a right split view, each one pixel wide and full height, go
                    // before the more button, as they do before each inline button.
                    final View left = inflater.inflate(R.layout.action_bar_vertical_split_left, null);
                    final View right = inflater.inflate(R.layout.action_bar_vertical_split_right, null);
                    final LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                    left.setLayoutParams(splitParams);
                    right.setLayoutParams(splitParams);
                    addView(left, splitParams);
                    addView(right, splitParams);
                    addView(moreButton);
                }

                addMenuItem(buttonId, label, iconRes);
        } 
        else 
        {
            final Resources resources = getResources();
            final int buttonDimension = resources.getDimensionPixelSize(R.dimen.action_bar_height);

            final Button button = new Button(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonDimension, buttonDimension);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.topMargin = 0;
            button.setLayoutParams(params);
            // The tag holds buttonId, not the button's position; later lookups find the button by
            // this value.
            button.setTag(buttonId);
            button.setBackgroundResource(iconRes);
            
            final View left = inflater.inflate(R.layout.action_bar_vertical_split_left, null);
            final View right = inflater.inflate(R.layout.action_bar_vertical_split_right, null);
            final LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            left.setLayoutParams(splitParams);
            right.setLayoutParams(splitParams);
            addView(left, splitParams);
            addView(right, splitParams);
            addView(button);

            // A second setOnClickListener replaces the first, so a stored clickListener takes
            // precedence over the default one.
            if ( defaultClickListener != null ) 
            {
                button.setOnClickListener(new PrimaryTagClickListener(this));
            }

            if ( clickListener != null ) 
            {
                button.setOnClickListener(new SecondaryTagClickListener(this));
            }

            buttonCount++;
        }
    }

    /**
     * Gives each Integer-tagged child a primary item listener, replacing whatever listener
     * addActionButton set on it, including the one tied to a stored clickListener.
     */
    private void attachItemClickListeners() 
    {
        final int count = getChildCount();
        for ( int index = 0; index < count; index++ ) 
        {
            final View child = getChildAt(index);
            if ( !(child.getTag() instanceof Integer) )
            {
                continue;
            }
            child.setOnClickListener(new PrimaryTagItemClickListener(this));
        }
    }
    
    /**
     * Created with the instance; addActionButton attaches the primary listener only while this is
     * non-null.
     */
    ActionBarListener defaultClickListener = new BookShelfActionListener(this);
    /**
     * Set by setOnActionBarClickListener and kept across applyMode calls, so buttons built later
     * pick it up in addActionButton.
     */
    ActionBarListener clickListener;

    /**
     * A null listener is ignored and keeps the current one. Buttons already present switch to the
     * secondary listener; the more button has no tag and keeps its own listener.
     */
    public void setOnActionBarClickListener(final ActionBarListener listener) 
    {
        if ( listener != null ) 
        {
            clickListener = listener;
            final int count = getChildCount();
            for ( int index = 0; index < count; index++ ) 
            {
                final View child = getChildAt(index);
                if ( !(child.getTag() instanceof Integer) )
                {
                    continue;
                }
                child.setOnClickListener(new SecondaryTagItemClickListener(this));
            }
        }
    }

    @Override 
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        // Returns true even when no child handled the event, so the bar always reports a touch as
        // consumed and its parent does not pass it to views behind the bar.
        boolean res = super.dispatchTouchEvent(event);
        if (!res) {
            return true;
        }
        return res;
    }
    
    private void setBarBackground(boolean setDefault)
    {
        if (setDefault)
        {
            if (!defaultBackgroundSet)
            {
                setBackgroundResource(R.drawable.action_bar_default_background);
                defaultBackgroundSet = true;
            }
        }
        else
        {
            if (defaultBackgroundSet)
            {
                setBackgroundResource(R.drawable.actionbar_bg);
                defaultBackgroundSet = false;
            }
        }
    }
}
