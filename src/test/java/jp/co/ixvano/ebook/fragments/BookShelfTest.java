package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.widget.ActionBar;

/** The shelf from the launcher: list/grid switch from the action bar menu, and sorting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class BookShelfTest {

    private static EBookNormalLauncher openShelf() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        EBookNormalLauncher launcher = Robolectric.buildActivity(EBookNormalLauncher.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        launcher.changeState(LauncherScreen.BOOKSHELF_MAIN);
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    @Test
    public void theMenuSwitchesTheListToTheGrid() {
        EBookNormalLauncher launcher = openShelf();
        BookShelfMainFragment shelf = (BookShelfMainFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("main_bookshelf_fragment");
        assertEquals(BookShelfMainFragment.BookShelfMode.LIST, shelf.getBookShelfMode());

        // The overflow button of the action bar opens the popup menu; its first entry switches
        // the view.
        ActionBar bar = launcher.getLauncherActionBar();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView menu = (ListView) ((View) popup.findViewById(R.id.popup_menu_item_view).getParent()).getParent();
        View row = menu.getChildAt(0);
        assertEquals(launcher.getString(R.string.menu_change_mode),
                ((TextView) row.findViewById(R.id.popup_menu_item_view)).getText().toString());
        menu.performItemClick(row, 0, menu.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();

        assertEquals(BookShelfMainFragment.BookShelfMode.GRID, shelf.getBookShelfMode());
        assertNotNull(shelf.getChildFragmentManager().findFragmentByTag("grid_titles_fragment"));
    }

    @Test
    public void aChosenSortIsShownAndKept() {
        EBookNormalLauncher launcher = openShelf();
        BookShelfMainFragment shelf = (BookShelfMainFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("main_bookshelf_fragment");
        Button sortButton = (Button) shelf.getView().findViewById(R.id.dropdown_sort);
        sortButton.performClick();
        ShadowLooper.idleMainLooper();
        SortDialog dialog = (SortDialog) launcher.getSupportFragmentManager().findFragmentByTag("sort_dialog");
        dialog.getView().findViewById(R.id.sort_title).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(launcher.getSupportFragmentManager().findFragmentByTag("sort_dialog"));
        assertEquals(launcher.getString(R.string.sort_title), sortButton.getText().toString());
        assertEquals(R.string.sort_title, EbookUtil.getSortTypeStringId(launcher));
    }
}
