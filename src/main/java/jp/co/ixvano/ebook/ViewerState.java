/*
 * Each constant fixes an action bar mode and an action-visibility flag at construction. Its name()
 * serves as both back stack name and fragment tag, so pushing, popping and finding a state all use
 * one string. getAction and getHandler return the matching handler field of ViewerActivity or
 * SharpXmdfActivity as it is.
 */
package jp.co.ixvano.ebook;

/**
 * The screens of a viewer (ViewerActivity, SharpXmdfActivity). Back stack entries are named by
 * the constant's name, the menu's action bar takes the given mode, and each state is shown by
 * its activity's action for it.
 */
public enum ViewerState {
    /**
     * VIEWER_MAIN's -1 mode and false flag set it apart from the menu states, and it is the
     * default branch of both switches.
     */
    VIEWER_MAIN(-1, false),
    VIEWER_MENU(2, true),
    VIEWER_MOVE(5, true),
    VIEWER_SETTING(4, true),
    VIEWER_HELP(7, true),
    VIEWER_APPINFO(9, true),
    VIEWER_IMEI_REGIST(12, true);

    private final int actionBarMode;
    private final boolean actionVisible;

    ViewerState(int actionBarMode, boolean actionVisible) {
        this.actionBarMode = actionBarMode;
        this.actionVisible = actionVisible;
    }

    public String getBackStackName() {
        return name();
    }

    public String getFragmentTag() {
        return name();
    }

    /**
     * getActionBarState and getActionBarMode return the same field.
     */
    public int getActionBarState() {
        return actionBarMode;
    }

    public int getActionBarMode() {
        return actionBarMode;
    }

    public boolean isActionVisible() {
        return actionVisible;
    }

    /**
     * Any state without a case, which here is only VIEWER_MAIN, gets pageTurnHandler; the same
     * fallback in getHandler gives mainStateHandler.
     */
    ViewerMenuAction2 getAction(ViewerActivity activity) {
        switch (this) {
            case VIEWER_MENU:
                return activity.bookmarkHandler;
            case VIEWER_MOVE:
                return activity.searchHandler;
            case VIEWER_SETTING:
                return activity.undoHandler;
            case VIEWER_HELP:
                return activity.touchHandler;
            case VIEWER_APPINFO:
                return activity.menuHandler;
            case VIEWER_IMEI_REGIST:
                return activity.settingHandler;
            default:
                return activity.pageTurnHandler;
        }
    }

    BaseFragmentAction getHandler(SharpXmdfActivity activity) {
        switch (this) {
            case VIEWER_MENU:
                return activity.menuStateHandler;
            case VIEWER_MOVE:
                return activity.moveStateHandler;
            case VIEWER_SETTING:
                return activity.settingStateHandler;
            case VIEWER_HELP:
                return activity.helpStateHandler;
            case VIEWER_APPINFO:
                return activity.appInfoStateHandler;
            case VIEWER_IMEI_REGIST:
                return activity.imeiRegistStateHandler;
            default:
                return activity.mainStateHandler;
        }
    }
}
