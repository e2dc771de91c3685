/*
 * Each constant fixes its action bar flags at construction. createState hands back the launcher's
 * matching state field, so every back stack entry for the same screen gets the same launcher-held
 * state object.
 */
package jp.co.ixvano.ebook;

/**
 * The launcher's screens. Each back stack entry is named after one of these constants; each maps to
 * the launcher's ScreenState for it, whether the action bar shows, and the action bar mode.
 */
public enum LauncherScreen {
    /**
     * SPLASH and FORCE_DISP_VIEWER hide the action bar. Their mode 0 is the same number
     * BOOKSHELF_MAIN uses, so the mode alone does not tell a hidden bar from the bookshelf's.
     */
    SPLASH(false, 0),
    POLICY(true, 14),
    BOOKSHELF_MAIN(true, 0),
    DELETE_LIST(true, 3),
    DOWNLOAD_ALL_LIST(true, 6),
    CERTIFICATION(true, 2),
    IMEI_REPLACE(true, 12),
    SETTING(true, 4),
    SETTING_PUSH(true, 10),
    HELP(true, 7),
    APPINFO(true, 9),
    DEBUGMENU(true, 15),
    FORCE_DISP_VIEWER(false, 0);

    private final boolean actionBarVisible;
    private final int actionBarMode;

    LauncherScreen(boolean actionBarVisible, int actionBarMode) {
        this.actionBarVisible = actionBarVisible;
        this.actionBarMode = actionBarMode;
    }

    public boolean isActionBarVisible() {
        return actionBarVisible;
    }

    public int actionBarMode() {
        return actionBarMode;
    }

    /**
     * Returns the launcher's existing field rather than building an object, so a null field comes
     * back as null. FORCE_DISP_VIEWER has no case and falls through to emptyState.
     */
    ScreenState createState(EbookLauncher launcher) {
        switch (this) {
        case SPLASH:
            return launcher.startState;
        case POLICY:
            return launcher.policyState;
        case BOOKSHELF_MAIN:
            return launcher.bookShelfMainState;
        case DELETE_LIST:
            return launcher.deleteListState;
        case DOWNLOAD_ALL_LIST:
            return launcher.downloadAllListState;
        case CERTIFICATION:
            return launcher.certificationState;
        case IMEI_REPLACE:
            return launcher.imeiReplaceState;
        case SETTING:
            return launcher.settingState;
        case SETTING_PUSH:
            return launcher.settingPushState;
        case HELP:
            return launcher.helpState;
        case APPINFO:
            return launcher.appInfoState;
        case DEBUGMENU:
            return launcher.debugMenuState;
        default:
            return launcher.emptyState;
        }
    }
}
