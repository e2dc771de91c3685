package jp.co.telteno.android.bsreader.mode3.data;

/**
 * BSReaderブックマーク情報クラス
 */
public class BSReaderBookmark {

    /** BSReaderブックマークID */
    private Integer bsReaderBookmarkId;

    /** ブックマーク種別（0:自動, 1:手動） */
    private Integer bookmarkDiv;

    /** コンテンツID */
    private String contentsId;

    /** ページ番号 */
    private Integer pageNo;

    /** コマ番号 */
    private Integer frameNo;

    /** 登録日時 */
    private String registerDatetime;

    
    /** 自動ブックマーク種別 */
    final public static int AUTO_BOOKMARK_DIV = 0;

    /** 手動ブックマーク種別 */
    final public static int MANUAL_BOOKMARK_DIV = 1;

    /** 途中まで読んだブックマーク種別 */
    final public static int NOTREAD_BOOKMARK_DIV = 2;

    /** コマ番号未使用 */
    final public static int NONUSE_FRAME_NO = -1;

    /**
     * コンストラクタ
     */
    public BSReaderBookmark() {
    }

    /**
     * @return bsReaderBookmarkId
     */
    public Integer getBsReaderBookmarkId() {
        // The matching column is an autoincrement primary key, so this stays null until the row
        // has been stored and read back.
        return bsReaderBookmarkId;
    }

    /**
     * @param bsReaderBookmarkId セットする bsReaderBookmarkId
     */
    public void setBsReaderBookmarkId(Integer bsReaderBookmarkId) {
        this.bsReaderBookmarkId = bsReaderBookmarkId;
    }

    /**
     * @return bookmarkDiv
     */
    public Integer getBookmarkDiv() {
        // Holds AUTO_BOOKMARK_DIV (0), MANUAL_BOOKMARK_DIV (1) or NOTREAD_BOOKMARK_DIV (2). The
        // bookmark_div column is not null, so this must be set before insert.
        return bookmarkDiv;
    }

    /**
     * @param bookmarkDiv セットする bookmarkDiv
     */
    public void setBookmarkDiv(Integer bookmarkDiv) {
        this.bookmarkDiv = bookmarkDiv;
    }

    /**
     * @return contentsId
     */
    public String getContentsId() {
        // contents_id, page_no and frame_no are all not null in the table, so each needs a value
        // before insert.
        return contentsId;
    }

    /**
     * @param contentsId セットする contentsId
     */
    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    /**
     * @return pageNo
     */
    public Integer getPageNo() {
        return pageNo;
    }

    /**
     * @param pageNo セットする pageNo
     */
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * @return frameNo
     */
    public Integer getFrameNo() {
        // NONUSE_FRAME_NO (-1) marks a bookmark whose frame number is not used.
        return frameNo;
    }

    /**
     * @param frameNo セットする frameNo
     */
    public void setFrameNo(Integer frameNo) {
        this.frameNo = frameNo;
    }

    /**
     * @return registerDatetime
     */
    public String getRegisterDatetime() {
        // Stored as text in a column that allows null.
        return registerDatetime;
    }

    /**
     * @param registerDatetime セットする registerDatetime
     */
    public void setRegisterDatetime(String registerDatetime) {
        this.registerDatetime = registerDatetime;
    }
}
