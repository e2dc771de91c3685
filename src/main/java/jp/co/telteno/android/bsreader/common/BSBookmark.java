/*
 * Saves and restores the reader's position for the current book in a bookmark database, keyed by
 * the GUID returned by BSFace.getGuid(). The public save and create helpers fix a viewer mode (2,
 * 3 or 4) and pass into createSaveBookmarkDetail, which packs the position into a BookmarkDetail;
 * saveBookmark then updates or inserts it. Loading runs the other way: loadBookmark or
 * setUseBookmarkInfo copy a stored detail into the m_nBkmk* fields and the bunko history arrays,
 * which the viewer reads through the getters. openDBHelper must run before any database call, and
 * each database read or write returns early while BookmarkDBUtil.isUpdate() reports a restore in
 * progress.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.co.telteno.android.bsreader.bookmark.BookmarkBase;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil.UpdateMode;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreaderfors.BSCanvas;
import jp.co.telteno.android.bsreaderfors.BSReader;

/**
 * ブックマークに関する処理をまとめたクラス
 *
 */
public class BSBookmark implements BSDef {
    // ブックマークが有効か否か
    private boolean m_fEnableSaveBookmark = false;
    /**
     * Created by openDBHelper and closed by closeDBHelper; every BookmarkDBUtil built here wraps
     * it, so it must exist before any save, load or delete.
     */
    private BookmarkDBHelper mDbHelper = null;
    /**
     * Static, so it is shared by all instances; resumeBookmark sets it to true when there is no
     * usable slot-0 bookmark, and isInitBookmark exposes it.
     */
    private static boolean m_fInitBookmark = false; // ブックマークを復元しない場合はtrue
    /**
     * Static slot index read by the no-argument setUseBookmarkInfo; set from outside through
     * setSelectedBookmark.
     */
    private static int m_nSelectedBookmark = 0; // 使用するブックマークの位置

    /**
     * Cast to BSCanvas in saveBookmark and updateUnreadBookmark to reach its m_parent reader, so
     * those paths need a BSCanvas here.
     */
    private AbstractBSCanvas m_canvas = null;

    public BSBookmark(AbstractBSCanvas canvas) {
        m_canvas = canvas;
    }

    //---------------------------------------------------
    // Bookmark
    //---------------------------------------------------
    private int m_nViewerMode = 0;
    /**
     * Holds the koma number in mode 2, the page number in mode 3 and the komaNO field in mode 4,
     * depending on m_nViewerMode.
     */
    private int m_nBkmkFileNo = 0;
    /**
     * Step number in mode 2 and frame number in mode 3; not set in mode 4.
     */
    private int m_nBkmkStep = 0;
    private boolean m_nBkmkScrlFlag = false;
    /**
     * Scroll anchor offset as {x, y}, filled only by mode-3 bookmarks.
     */
    private int m_ptBkmkOffset[] = new int[2];
    /**
     * Replaced by the array stored in the loaded detail, so after a load its length follows
     * whatever was saved rather than this initial 32.
     */
    private byte[] m_dpConditionFlag = new byte[32]; //フラグ用

    // ------------------------------------------------------
    // チェックを行ったうえでブックマークをする
    // ------------------------------------------------------

    /**
     * 2作品ブックマーク保存
     *
     * @param fileno
     * @param step
     * @param flag
     *
     */
    public void saveKomaBookmark(int fileno, int step, byte[] flag, int type, boolean updateFlag) {
        // Mode 2; the scroll flag and offset are unused, so false and null are passed.
        saveBookmark(2, fileno, step, flag, false, null, type, updateFlag);
    }

    /**
     * RScrlブックマーク保存
     *
     * @param nCurPageNO
     * @param nCurFrameNO
     * @param conditionflag
     * @param scrolflag
     * @param ptAnchorOffset
     *
     */
    public boolean saveRScrlBookmark(int nCurPageNO, int nCurFrameNO, byte[] conditionflag, boolean scrolflag, int[] ptAnchorOffset, int type, boolean updateFlag) {
        // Mode 3 reads ptAnchorOffset[0] and [1] in createSaveBookmarkDetail, so the caller must
        // pass an array of at least two elements.
        return saveBookmark(3, nCurPageNO, nCurFrameNO, conditionflag, scrolflag, ptAnchorOffset, type, updateFlag);
    }

    /**
     * 文庫本ブックマーク保存
     * @param nCurPageNO
     *
     */
    public void saveBunkoBookmark(int nCurPageNO, int type, boolean updateFlag) {
        // Mode 4 stores only the page number; the bunko history arrays supply the rest of the
        // data.
        saveBookmark(4, nCurPageNO, 0, null, false, null, type, updateFlag);
    }

    /**
     * ブックマークを行う。
     * @param viewerMode
     * @param fileno
     * @param step
     * @param flag
     * @param scrlFlag
     * @param ptoffset
     * @return
     */
    private synchronized boolean saveBookmark(int viewerMode, int fileno, int step, byte[] flag, boolean scrlFlag, int[] ptoffset, int type, boolean updateFlag) {
        // Sample books are never bookmarked; this also requires m_canvas to be a BSCanvas.
        if (((BSCanvas)m_canvas).m_parent.isSample()) {
            return false;
        }
        if (m_fEnableSaveBookmark == false) {
            return false;
        }
        // An update marked as "unread" applies when the option menu is hidden or the canvas is
        // scrolling; otherwise the menu is showing and the view is still.
        boolean NeedUpdateUnreadBookmark = false;
        if (!m_canvas.isOptionMenuVisible() || m_canvas.isScroll()) {
            NeedUpdateUnreadBookmark = true;
        }
        // Saving continues only when the stored RSHEAD_SIG preference equals this exact constant;
        // a missing key reads as 0 and stops the save.
        if (PreferenceManager.getDefaultSharedPreferences(m_canvas.getContext()).getInt("RSHEAD_SIG", 0) != 859132738) {
            return false;
        }

        byte guid[] = BSFace.getGuid();

        // ブックマークの復元作業中はreturn
        if (BookmarkDBUtil.isUpdate()) {
            // Skips the write while a restore is running so the restored rows are not overwritten.
            return false;
        }

        BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper, 0);
        long bookmarkbaseid = util.selectBookmark(guid);
        // A negative id ends the save, 0 means the book has no base row yet and takes the insert
        // branch below, and a positive id is updated in place.
        if (bookmarkbaseid < 0) {
            util.close();
            return false;
        }

        // ブックマーク用データをセーブ
        BookmarkDetail bookmarkdetail = createSaveBookmarkDetail(viewerMode, fileno, step, flag, scrlFlag, ptoffset);
        bookmarkdetail.type = type;
        bookmarkdetail.bookmarkbaseid = bookmarkbaseid;


        // UpdateMode is chosen from two flags: unread update and updateFlag give LAST_UPDATE,
        // otherwise updateFlag alone gives TRUE, and no updateFlag gives FALSE.
        if (bookmarkbaseid != 0) {
            // 既存のブックマークを上書き保存
            if (NeedUpdateUnreadBookmark) {
                if (updateFlag) {
                    util.updateBookmark(bookmarkdetail, UpdateMode.LAST_UPDATE);
                } else {
                    util.updateBookmark(bookmarkdetail, UpdateMode.FALSE);
                }
            } else {
                if (updateFlag) {
                    util.updateBookmark(bookmarkdetail, UpdateMode.TRUE);
                } else {
                    if (updateFlag == false) {
                        util.updateBookmark(bookmarkdetail, UpdateMode.FALSE);
                    }
                }
            }
        } else {
            // 新規ブックマークを作成
            BookmarkBase bookmarkbase = new BookmarkBase();
            bookmarkbase.guid = guid;
            util.insertBookmark(bookmarkbase, bookmarkdetail);
        }

        // Runs after both the insert and the update paths; it notifies the reader only when
        // mNeedToUpdateUnread has been set.
        updateUnreadBookmark();

        util.close();
        return true;
    }

    /**
     * Clears mNeedToUpdateUnread before calling the reader, so each setting of the flag produces
     * one updateUnreadBookmark call.
     */
    private void updateUnreadBookmark() {
        BSReader main = ((BSCanvas) m_canvas).m_parent;
        if (mNeedToUpdateUnread) {
            mNeedToUpdateUnread = false;
            main.updateUnreadBookmark();
        }

    }

    /**
     * 指定Indexのブックマークを削除する
     * @param index 削除位置index
     */
    public void deleteBookmark(int index) {
        // ブックマーク保存無効の時
        if(!m_fEnableSaveBookmark) {
            return;
        }
        // Same preference gate as saveBookmark; deletion is skipped when the signature does not
        // match.
        if (PreferenceManager.getDefaultSharedPreferences(m_canvas.getContext()).getInt("RSHEAD_SIG", 0) != 859132738) {
            return;
        }
        byte guid[] = BSFace.getGuid();

        // ブックマークの復元作業中はreturn
        if(BookmarkDBUtil.isUpdate()) {
            return;
        }

        BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper, 0);
        long bookmarkbaseid = util.selectBookmark(guid);
        // Unlike saving, a base id of 0 is treated as "no row" here, since there is nothing to
        // delete.
        if(bookmarkbaseid <= 0) {
            // bookmarkの行が存在していない
            util.close();
            return;
        }
        // ブックマーク用データを削除
        util.deleteBookmark(bookmarkbaseid, index);
        util.close();
    }

    /**
     * Returns true only when the book has a base row and slot 0 is in use; every false return also
     * sets the static m_fInitBookmark so the caller starts without restoring.
     */
    public boolean resumeBookmark() {
        boolean bSucceed = false;
        // ブックマークの復元作業中は抜ける。
        if (BookmarkDBUtil.isUpdate()) {
            m_fInitBookmark = true;
            return bSucceed;
        }

        BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper);
        long bookmarkbaseid = util.selectBookmark(BSFace.getGuid());
        if (bookmarkbaseid <= 0) {
            util.close();
            m_fInitBookmark = true;
            return bSucceed;
        }
        // スロット0のブックマークが使用されているかを確認する。
        bSucceed = util.isUsedBookmarkSlotBox(bookmarkbaseid, 0);
        // The database is closed before the flag update so the helper is released on every path.
        util.close();
        if (!bSucceed) {
            m_fInitBookmark = true;
        }
        return bSucceed;
    }

    /**
     * 指定Indexのブックマークを復元
     * @param mainIndex ブックマークIndex
     * @return 復元の有無
     */
    public boolean loadBookmark(int mainIndex, boolean displayDialog) {
        // Returns true only when the detail at mainIndex exists and, if a master is present, its
        // segment's face data reads successfully; the fields below are filled only in that case.
        boolean bResult = false;
        if (PreferenceManager.getDefaultSharedPreferences(m_canvas.getContext()).getInt("RSHEAD_SIG", 0) != 859132738) {
            return bResult;
        }

        BookmarkDetail detail = null;
        // ブックマークの復元作業中は抜ける。
        if (BookmarkDBUtil.isUpdate()) {
            return bResult;
        }

        BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper);
        long bookmarkbaseid = util.selectBookmark(BSFace.getGuid());
        if (bookmarkbaseid <= 0) {
            util.close();
            return bResult;
        }

        detail = util.selectBookDetail(bookmarkbaseid, mainIndex);

        util.close();
        if (detail != null) {
            // Switches the master to the stored segment and re-reads the face data first, so the
            // position fields apply to the right segment; a failed read returns false with the
            // fields untouched.
            if (m_canvas.m_master != null) {
                int nSegNo = detail.masterSegment;
                m_canvas.m_master.setSegmentNo( nSegNo );
                if (!m_canvas.readFaceBin()) {
                    return bResult;
                }
            }
            m_nViewerMode = detail.viewerMode;
            switch (m_nViewerMode) {
            case 2:
                m_nBkmkFileNo = detail.komaNO;
                m_nBkmkStep = detail.stepNO;
                m_dpConditionFlag = detail.conditionflag;
                break;
            case 3:
                m_nBkmkFileNo = detail.pageNO;
                m_nBkmkStep = detail.frameNO;
                // The database stores the scroll flag as an int, and only 1 maps to true.
                m_nBkmkScrlFlag = detail.scrlFlag == 1;
                m_ptBkmkOffset[0] = detail.offsetx;
                m_ptBkmkOffset[1] = detail.offsety;
                m_dpConditionFlag = detail.conditionflag;
                break;
            case 4:
                // Makes sure the two 10-entry history arrays exist before loadBunkoHistory writes
                // into them.
                m_canvas.m_bmk.allocBunkoBookMark();
                m_nBkmkFileNo = detail.komaNO;
                loadBunkoHistory(detail.bunkoHistory);
                break;
            default:
                break;
            }
            bResult = true;
        }

        return bResult;
    }

    /**
     * 現在のモード・状態からDBへセーブするコンテンツの取得
     * @param fileno
     * @param step
     * @return Detail
     */
    public BookmarkDetail createSaveKomaBookmarkDetail(int fileno, int step, byte[] flag) {
        return createSaveBookmarkDetail(2, fileno, step, flag, false, null);
    }

    public BookmarkDetail createSaveRScrlBookmarkDetail(int nCurPageNO, int nCurFrameNO, byte[] conditionflag, boolean scrolflag, int[] ptAnchorOffset) {
        return createSaveBookmarkDetail(3, nCurPageNO, nCurFrameNO, conditionflag, scrolflag, ptAnchorOffset);
    }

    public BookmarkDetail createSaveBunkoBookmarkDetail(int nCurPageNO) {
        return createSaveBookmarkDetail(4, nCurPageNO, 0, null, false, null);
    }

    /**
     * Builds a detail without touching the database; only the fields for the given mode are set,
     * and masterSegment is added when a master exists.
     */
    private BookmarkDetail createSaveBookmarkDetail(int viewerMode, int fileno, int step, byte[] flag, boolean scrlFlag, int[] ptoffset) {
        BookmarkDetail bookmarkDetail = new BookmarkDetail();
        bookmarkDetail.viewerMode = viewerMode;
        switch (viewerMode) {
        case 2:
            bookmarkDetail.komaNO = fileno;
            bookmarkDetail.stepNO = step;
            bookmarkDetail.conditionflag = flag;
            break;
        case 3:
            bookmarkDetail.pageNO = fileno;
            bookmarkDetail.frameNO = step;
            bookmarkDetail.scrlFlag = scrlFlag == true ? 1 : 0;
            bookmarkDetail.offsetx = ptoffset[0];
            bookmarkDetail.offsety = ptoffset[1];
            bookmarkDetail.conditionflag = flag;
            break;
        case 4:
            bookmarkDetail.komaNO = fileno;
            // Layout of 42 bytes: bytes 0 and 1 hold the counts of lists 0 and 1, then each list
            // has ten shorts, list 0 at bytes 2 to 21 and list 1 at bytes 22 to 41.
            bookmarkDetail.bunkoHistory = new byte[42];
            // Reads arrayBunkoHistoryCount[0] and [1], so allocBunkoBookMark must have run first.
            for (int i=0;i<=1;i++) {
                BSLib.setByte(bookmarkDetail.bunkoHistory, i, (byte) ( arrayBunkoHistoryCount[i]));
                if (arrayBunkoHistoryCount[i]==0) {
                    // 直近に読み込んだ項目がない場合は、何もせず次に繰り越す。
                } else {
                    // Start byte of list i: i=0 gives 2 and i=1 gives 22; entry j sits at offset
                    // plus 2j, so list 1, entry 3 is at byte 28.
                    int nlistoffset = i * 10 * 2 + 2;
                    for (int j=0;j<10;j++) {
                        short nBunkoHistory = (short) arrayBunkoHistory[i][j];
                        // A zero entry ends the list, so zero cannot be stored as a history value;
                        // the remaining bytes stay 0.
                        if (nBunkoHistory==0) {
                            // 0が現れたら終わる
                            break;
                        }
                        BSLib.setShort(bookmarkDetail.bunkoHistory, (j<<1)+nlistoffset, nBunkoHistory);
                    }
                }
            }
            break;
        }
        if (m_canvas.m_master != null) {
            bookmarkDetail.masterSegment = m_canvas.m_master.getSegmentNo();
        }

        return bookmarkDetail;
    }

    /**
     * DBにセーブしたBookmark情報を取り込む。
     */
    public boolean setUseBookmarkInfo(BookmarkDetail detail) {
        // Returns true when the segment is unchanged or there is no master; it becomes false only
        // when the master is moved to a different segment.
        boolean SegChange = true;
        if (m_canvas.m_master != null) {
            int nSegNo = detail.masterSegment;
            // Only changes the master's segment number; unlike loadBookmark, the face data is not
            // re-read here.
            if (nSegNo != m_canvas.m_master.getSegmentNo()) {
                SegChange = false;
                m_canvas.m_master.setSegmentNo( nSegNo );
            }
        }

        m_nViewerMode = detail.viewerMode;
        switch (m_nViewerMode) {
        case 2:
            m_nBkmkFileNo = detail.komaNO;
            m_nBkmkStep = detail.stepNO;
            m_dpConditionFlag = detail.conditionflag;
            break;
        case 3:
            m_nBkmkFileNo = detail.pageNO;
            m_nBkmkStep = detail.frameNO;
            m_nBkmkScrlFlag = detail.scrlFlag == 1 ? true : false;
            m_ptBkmkOffset[0] = detail.offsetx;
            m_ptBkmkOffset[1] = detail.offsety;
            m_dpConditionFlag = detail.conditionflag;
            break;
        case 4:
            m_nBkmkFileNo = detail.komaNO;
            loadBunkoHistory(detail.bunkoHistory);
            break;
        }
        return SegChange;
    }

    /**
     * ブックマークの復元処理を行う。
     * 選択されたブックマークを復元する
     */
    public synchronized int setUseBookmarkInfo() {
    	// Returns -1 during a restore or when no detail is found, 0 when the segment is unchanged
    	// and 1 when it changed.
    	int result = -1;

        if(BookmarkDBUtil.isUpdate()){
             return result;
        }
        BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper);
        long nbookmarkbaseid = util.selectBookmark(BSFace.getGuid());
        // Uses the static index set through setSelectedBookmark.
        BookmarkDetail detail = util.selectBookDetail(nbookmarkbaseid, m_nSelectedBookmark);
        util.close();
        if (detail != null) {
            // セグメントが変更された場合は1
            result = setUseBookmarkInfo(detail) == true ? 0 : 1;
        }

        return result;
    }

    public void openDBHelper(Context context) {
        // The numeric arguments go to BookmarkDBHelper unchanged; their meaning is defined there.
        mDbHelper = new BookmarkDBHelper(context, 5, 3, 0);
    }

    public synchronized void closeDBHelper() {
        if (mDbHelper != null) {
            // Polls every 20 ms until any restore finishes, so the helper is not closed under a
            // running update; an interrupt is ignored and polling continues.
            while (BookmarkDBUtil.isUpdate()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                }
            }
            mDbHelper.close();
        }
    }

    /**
     * ブックマークの保存か否か
     * @param bookmarkdata
     */
    public void enableSaveBkmk(boolean bookmarkdata) {
        m_fEnableSaveBookmark = bookmarkdata;
    }

    public boolean isableSaveBkmk() {
        return m_fEnableSaveBookmark;
    }

    public int getBkmkFileNo() {
        return m_nBkmkFileNo;
    }

    public int getBkmkStep() {
        return m_nBkmkStep;
    }

    public byte[] getBkmkConditionFlag() {
        return m_dpConditionFlag;
    }

    public void resetBkmkConditionFlag() {
        // Zeroes the array in place, so a caller that holds the array returned by
        // getBkmkConditionFlag sees the change.
        if (m_dpConditionFlag != null) {
            BSLib.bytefill(m_dpConditionFlag, (byte) 0, m_dpConditionFlag.length);
        }
    }

    public boolean isBkmkScrlFlag() {
        return m_nBkmkScrlFlag;
    }

    public int[] getBkmkOffset() {
        return m_ptBkmkOffset;
    }

    public static boolean isInitBookmark() {
        return m_fInitBookmark;
    }

    public static void setSelectedBookmark(int nbookmarkindex) {
        m_nSelectedBookmark = nbookmarkindex;
    }

    /**
     * 文庫本関係
     */
    public void allocBunkoBookMark() {
        // Allocates only once; the empty initial array marks "not yet allocated", so later calls
        // keep existing history.
        if (arrayBunkoHistoryCount.length == 0) {
            arrayBunkoHistoryCount = new int[2];
            arrayBunkoHistory = new int[2][10];
        }
    }

    /**
     * Starts empty, so cleanBunkoHistory and loadBunkoHistory do nothing until allocBunkoBookMark
     * runs.
     */
    private int[] arrayBunkoHistoryCount = {};
    private int[][] arrayBunkoHistory = null;

    public int[] getBunkoHistoryCount() {
        return arrayBunkoHistoryCount;
    }

    public int[][] getBunkoHistory() {
        return arrayBunkoHistory;
    }

    public void cleanBunkoHistory () {
        // Resets only the counts; the entries in arrayBunkoHistory are left in place.
        int nArrayIndex = arrayBunkoHistoryCount.length;
        for (int i=0;i<nArrayIndex;i++) {
            arrayBunkoHistoryCount[i] = 0;
        }
    }

    /**
     * Reverse of the packing in createSaveBookmarkDetail; the loop bound is the count array's
     * length, so an unallocated history loads nothing, and a null array is ignored.
     */
    private void loadBunkoHistory(byte[] bArray) {
        if (bArray == null) {
            return;
        }
        int nArrayIndex = arrayBunkoHistoryCount.length;
        for (int i=0;i<nArrayIndex;i++) {
            arrayBunkoHistoryCount[i] = BSLib.getByte(bArray, i);
            if (arrayBunkoHistoryCount[i]==0) {
                // 直近に読み込んだ項目がない場合は、何もせず次に繰り越す。
            } else {
                // Same offsets as when saving: list 0 starts at byte 2 and list 1 at byte 22, two
                // bytes per entry.
                int nlistoffset = i * 10 * 2 + 2;
                for (int j=0;j<10;j++) {
                    // Stops at the first zero, so slots after it keep their previous values and
                    // are not cleared.
                    short nBunkoHistory = (short) BSLib.getShort(bArray, (j<<1)+nlistoffset);
                    if (nBunkoHistory==0) {
                        // 0が現れたら終わる
                        break;
                    }
                    arrayBunkoHistory[i][j] = nBunkoHistory;
                }
            }
        }
    }

    /**
     * ブックマークファイルの復元前にリセットする項目
     */
    public void resetBookMark(){
    	// New arrays replace the old ones here, so references handed out earlier by getBkmkOffset
    	// or getBkmkConditionFlag no longer track this object.
    	m_nBkmkFileNo =0;
    	m_nBkmkStep = 0;
    	m_nBkmkScrlFlag = false;
    	m_ptBkmkOffset = new int[2];
    	m_dpConditionFlag = new byte[32];

    }
    /**
     * 未読ブックマークの更新が必要か否か
     */
    public boolean mNeedToUpdateUnread = false;

}
