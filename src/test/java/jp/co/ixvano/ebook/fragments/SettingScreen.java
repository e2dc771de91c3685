package jp.co.ixvano.ebook.fragments;

import android.widget.ListView;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import stubhost.Host;

/** What the user does to reach a settings row: the action bar's settings button, then the row. */
final class SettingScreen {

    private SettingScreen() {
    }

    static void open(Host host, String row) {
        EBookNormalLauncher launcher = (EBookNormalLauncher) host.current();
        launcher.onActionBarClick(6);
        host.settle();
        ListView list = (ListView) launcher.getSupportFragmentManager().findFragmentByTag("frag_viewer_setting")
                .getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(((SettingFragment.Header) list.getItemAtPosition(i)).title.toString())) {
                list.setSelection(i);
                host.settle();
                host.tap(row);
                return;
            }
        }
        throw new IllegalStateException("no settings row " + row);
    }

    /** Taps a button of the showing dialog whose label repeats its title. */
    static void tapDialogButton(Host host, int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.settle();
    }
}
