package jp.co.welrirel.android.xmdf.app;

/**
 * Core statuses map as 1 STATE_OPENED, 2 SEARCH_RESULT, 3 INDEX, 4 BOOKINFO, 13 COMIC_PAGE; 6 with
 * select status 1 or 2 maps to AREA_COPY_START or END.
 */
public interface XmdfUIBase$OnXmdfCoreStateListener {

    byte STATE_OPENED = 0;
    byte STATE_AREA_COPY_START = 1;
    byte STATE_AREA_COPY_END = 2;
    byte STATE_SEARCH_RESULT = 3;
    byte STATE_COMIC_PAGE = 4;
    byte STATE_INDEX = 5;
    byte STATE_BOOKINFO = 6;

    /**
     * 状態を通知するためのコールバック
     *
     * @param state
     *            現在の状態。このインターフェースにDefineがあります
     * @param enableSelect
     *            フォーカス中のイベントの有無
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_OPENED
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_AREA_COPY_START
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_AREA_COPY_END
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_SEARCH_RESULT
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_COMIC_PAGE
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_INDEX
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_BOOKINFO
     */
    void onChange(byte state, boolean enableSelect);
}
