package jp.co.welrirel.android.xmdf;

/**
 * シークバー通知用インターフェース<br>
 * シークバー位置更新のイベントを受け取る
 */
public interface IndicatorEventListener {

    /** スクロールイベント:前行へ */
    public static final int TURNPAGE_PREVLINE = 0x00000001;

    /** スクロールイベント:次行へ */
    public static final int TURNPAGE_NEXTLINE = 0x00000002;

    /** スクロールイベント:前ページへ */
    public static final int TURNPAGE_PREVPAGE = 0x00000004;

    /** スクロールイベント:次ページへ */
    public static final int TURNPAGE_NEXTPAGE = 0x00000008;

    /** スクロールイベント:前サブフローへ */
    public static final int TURNPAGE_PREVSUBFLOW = 0x00000010;

    /** スクロールイベント:次サブフローへ */
    public static final int TURNPAGE_NEXTSUBFLOW = 0x00000020;

    /** スクロールイベント:下にスクロール */
    public static final int TURNPAGE_DOWNWARD = 0x00000080;

    /** スクロールイベント:上にスクロール */
    public static final int TURNPAGE_UPWARD = 0x00000040;

    /** スクロール方向:左へ */
    public static final int TURNPAGE_LEFTWARD = 0x00000100;

    /** スクロール方向:右へ */
    public static final int TURNPAGE_RIGHTWARD = 0x00000200;

    /** スクロール組方向:縦 */
    public static final int TURNPAGE_DIRECTION_V = 0x00000400;

    /**
     * シークバーの位置を更新する
     * 
     * @param position
     *            シークバーの位置を示す値
     * @param val
     *            シークバーの増分値を示す値
     * @param total
     *            コンテンツの長さを示す値
     * @param cause
     *            画面変化の原因を表す値
     * @param info
     *            スクロール位置情報
     */
    public int updateIndicator(long position, long val, long total, int cause,
            IndicatorEventInfo info);
}
