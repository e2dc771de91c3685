package jp.co.welrirel.android.xmdf;

/**
 * Holds the history and cursor data kept when a document is closed. Each byte array travels with
 * its own size, and nothing here ties a size to its array's length.
 */
public class CloseInfo {

    /** 各種情報サイズ DataflowControllerにて使用 */
    private long historyInfoSize;
    private long cursorInfoSize;

    /** 各種情報 DataflowControllerにて使用 */
    private byte[] cursorInfo;
    private byte[] historyInfo;

    /**
     * Leaves both arrays null and both sizes zero until the setters or the other constructor
     * supply them.
     */
    public CloseInfo() {

    }

    /**
     * ドキュメントのクローズ情報(ヒストリ情報、カーソル情報)を保持するクラス
     * 
     * @param historyInfo
     *            ヒストリ情報
     * @param historyInfoSize
     *            ヒストリ情報サイズ
     * @param cursorInfo
     *            カーソル情報
     * @param cursorInfoSize
     *            カーソル情報サイズ
     */
    public CloseInfo(byte[] historyInfo, long historyInfoSize,
            byte[] cursorInfo, long cursorInfoSize) {

        // The arrays are stored by reference, so later changes the caller makes to them show
        // through the getters.
        this.historyInfoSize = historyInfoSize;
        this.cursorInfo = cursorInfo;
        this.historyInfo = historyInfo;
        this.cursorInfoSize = cursorInfoSize;
    }

    /**
     * ヒストリ情報を取得する
     * 
     * @return ヒストリ情報を表すバイト列
     */
    public byte[] getHistoryInfo() {
        return historyInfo;
    }

    /**
     * ヒストリ情報サイズを取得する
     * 
     * @return ヒストリ情報サイズを表す値
     */
    public long getHistoryInfoSize() {
        return historyInfoSize;
    }

    /**
     * ヒストリ情報を設定する
     * 
     * @param historyInfo
     *            ヒストリ情報
     * @param historyInfoSize
     *            ヒストリ情報サイズ
     */
    public void setHistoryInfo(byte[] historyInfo, long historyInfoSize) {
        // Array and size are replaced together so the pair never mixes old and new values.
        this.historyInfo = historyInfo;
        this.historyInfoSize = historyInfoSize;
    }

    /**
     * カーソル情報を取得する
     * 
     * @return カーソル情報を表すバイト列
     */
    public byte[] getCursorInfo() {
        return cursorInfo;
    }

    /**
     * カーソル情報サイズを取得する
     * 
     * @return カーソル情報サイズを表す値
     */
    public long getCursorInfoSize() {
        return cursorInfoSize;
    }

    /**
     * カーソル情報を設定する
     * 
     * @param cursorInfo
     *            カーソル情報
     * @param cursorInfoSize
     *            カーソル情報サイズ
     */
    public void setCursorInfo(byte[] cursorInfo, long cursorInfoSize) {
        this.cursorInfo = cursorInfo;
        this.cursorInfoSize = cursorInfoSize;
    }
}
