package jp.co.ixvano.ebook.fragments;

import stubhost.Host;

/** What the user does to reach a settings row: the menu key, Settings, then the row. */
final class SettingScreen {

    private SettingScreen() {
    }

    static void open(Host host, String row) {
        host.key("MENU");
        host.tap("Settings");
        host.tap(row);
    }

    /** Taps a button of the showing dialog whose label repeats its title. */
    static void tapDialogButton(Host host, int id) {
        host.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id));
    }
}
