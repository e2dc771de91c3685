package jp.co.telteno.android.bsreader.composite;

import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSMaster {

	// Segment Jump Status
	public static final int SEGMENT_TITLE 			= 0;		// 目次
	public static final int SEGMENT_CHANGENEXT  	= 1;		// セグメント移動 次
	public static final int SEGMENT_CHANGEPREV  	= 2;		// セグメント移動 前
	public static final int SEGMENT_CHANGE  		= 3;		// セグメント移動
	public static final int SEGMENT_LOADBOOKMARK  	= 4;		// セグメント移動 しおり
	// status for Jump Update
	public static final int SEGMENT_JUMP_OTHER     = 0;	// to other segment
	public static final int SEGMENT_JUMP_INSIDE    = 1;	// in the segment
	public static final int SEGMENT_NO_JUMP        = 2;	// no jump after updating

	// マスター書誌から書誌座標取得のオフセット
	private static int MASTEROFFSET_SEGMENT				= 0;	// 分冊情報

	// インデックスメニューで使用する文字列
	private static final String[] m_strJumpMenuOption =ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR );

	private byte[] master = null;
	private int status = 0;
	private int segmentNo = 0;
	private int segmentPageNo = 0;
	private int segmentPageStepNo = 0;
	private int segmentCount = 0;
	private int totalPageCount;
	private int[] arraySegmentPageCount = null;
	private int[] arraySegmentCompormnentFileCount = null;

	private byte[] userBookmarkBuffer = null;

	/**
	 * @param masterbin
	 */
	public BSMaster(byte[] masterbin) {
		setMasterBin(masterbin);
		// 全体ページ数を取得
		int totalPage = BSLib.getShort(masterbin, 12);
		setTotalPageCount(totalPage);
	}

	/**
	 * A null master counts as being at the end, as does a segment number at or past the count, so
	 * a count of 0 is always the end.
	 */
	public static boolean isSegmentEnd(BSMaster p_bsm) {

		return  (p_bsm == null || p_bsm.getSegmentNo() >= p_bsm.getSegmentCount());
	}

	public static boolean isSegmentStart(BSMaster p_bsm) {

		// A null master counts as being at the start.
		return  (p_bsm == null || p_bsm.getSegmentNo() == 0);
	}

	/**
	 * master bin のsegment情報を取得
	 * @return セグメント情報がある場合はtrue
	 */
	public boolean getSegmentData(){
		boolean hasSegment = false;
		// マスター数値調査用
		int pos = BSLib.getInt(master, 0);
		int current = pos+4;

		// 分冊情報オフセット
		int segmentPosition  = BSLib.getInt(master, current + MASTEROFFSET_SEGMENT);

		// 分冊情報
		// パート数の取得
		segmentCount = BSLib.getShort(master, segmentPosition );
		// Layout: a short count, then two shorts per segment (page count, file count). Two
		// segments take 2 + 2*4 = 10 bytes. With count 0 the arrays stay null, so the per-segment
		// lookups need a true result first.
		if ( segmentCount > 0 ){
			arraySegmentPageCount = new int[ segmentCount ];
			arraySegmentCompormnentFileCount = new int[ segmentCount ];
			int startPosition = segmentPosition+2;	// パート構成数分をスキップ
			hasSegment = true;
			for ( int ii=0; ii<segmentCount; ii++ ){
				// セグメント内のページ数
				arraySegmentPageCount[ii] = BSLib.getShort(master, startPosition);
				startPosition+=2;
				//セグメント内のファイル数
				arraySegmentCompormnentFileCount[ii] = BSLib.getShort(master, startPosition);
				startPosition+=2;
			}
		}
		return hasSegment;
	}

	/**
	 * セグメントをまたいで遷移する
	 * @param nowPageNo - 現在のセグメント内ページ番号
	 * @param pageNo - 遷移後ページ数
	 */
	public int checkSegmentJump( int nowPageNo, int pageNo ){
		int newSegmentPageNo = 0;
		int newSegmentNo = 0;
		boolean isSegmentJump = false;
		// ページ番号とセグメントパートの配列から遷移したセグメント数を換算
		int tempPageCount = 0;
		int pretempPageCount = 0;
		for ( int ii=0; ii<segmentCount; ii++ ){
			tempPageCount+=arraySegmentPageCount[ii]; // 計算用
			if ( (pageNo+1) > tempPageCount ){
				// 途中であれば、次のセグメントへ
			}
			else {
				// ジャンプ完了
				newSegmentPageNo = pageNo-pretempPageCount;
				newSegmentNo = ii;
				isSegmentJump = true;
				break;
			}
			pretempPageCount = tempPageCount;
		}

		// セグメントをまたいだジャンプが完了
		int segResult = SEGMENT_JUMP_OTHER;

		if ( isSegmentJump )
			segResult = judgementMoveSegment( nowPageNo, newSegmentPageNo, newSegmentNo );
		return segResult;
	}

	/**
	 * Moving to another segment resets the step to 0 and returns SEGMENT_JUMP_OTHER. Within the
	 * same segment the step is kept.
	 */
	private int judgementMoveSegment(int nowPageNo, int newSegmentPageNo, int newSegmentNo) {

		int segResult = SEGMENT_JUMP_OTHER;

 		if ( newSegmentNo == segmentNo ){

 			if ( nowPageNo == newSegmentPageNo ){
 				segmentPageNo = newSegmentPageNo;
 				segResult = SEGMENT_NO_JUMP;
 			}else{
 				segmentPageNo = newSegmentPageNo;
 				segResult = SEGMENT_JUMP_INSIDE;
 			}

		}else {
			segmentNo = newSegmentNo;
			segmentPageNo = newSegmentPageNo;
			segmentPageStepNo = 0;
		}

return segResult;

	}

	/**
	 * インデックスのナンバリング
	 * @param segvalue - 対象  segment value
	 * @param segno - 対象  segment No
	 * @param pageno - ページ番号
	 * @return 表示文字列。対象外の segment value の場合はnull
	 */
	public String getStringJumpMenu( int segvalue, int segno, int pageno ){

		int indexNo = 1;
		String indexNoString = null;
		switch( segvalue ){
			case BSMaster.SEGMENT_CHANGENEXT:
				// Both cases pass SEGMENT_CHANGENEXT, so pageno is never decremented here. Only
				// the next-segment entry adds 1 to the number shown.
				indexNo = getIndexPageNo(  SEGMENT_CHANGENEXT, segno, pageno );
				indexNoString = (indexNo+1) + m_strJumpMenuOption[1];
				break;
			case BSMaster.SEGMENT_CHANGE:
				indexNo = getIndexPageNo(  SEGMENT_CHANGENEXT, segno, pageno );
				indexNoString = indexNo + m_strJumpMenuOption[0]; // 01. nn Page
				break;
			default:
				break;
		}
		return indexNoString;
	}

	/**
	 * Sum of the pages in the segments before segno, plus pageno. With counts {10, 20}, segno 1
	 * and pageno 3 this gives 13, or 12 for SEGMENT_CHANGE.
	 */
	public int getIndexPageNo( int segvalue, int segno, int pageno ){
		if ( segvalue == SEGMENT_CHANGE )
			pageno--;
		int indexno = 0;
		for ( int ii=0; ii<segno; ii++ )
			indexno+=arraySegmentPageCount[ii];
		return indexno+pageno;
	}

	/**
	 * One-based book page for a page of the current segment. With counts {10, 20}, segmentNo 1 and
	 * segPageNo 5 this gives 16.
	 */
	public int getNowPageNo( int segPageNo ){
		int nowPageno = 0;
		for ( int ii=0; ii<segmentNo; ii++  ){
			nowPageno+=arraySegmentPageCount[ii];
		}
		return segPageNo+nowPageno+1;
	}

	/**
	 * Zero-based counterpart of getNowPageNo, taking the page counts and segment number as
	 * arguments.
	 */
	public static int getPageNo( int[] arraySegmentPageCount, int segmentNo, int segmentPageNo ){
		int pageNo = 0;
		for ( int ii=0; ii<segmentNo; ii++  ){
				pageNo+=arraySegmentPageCount[ii];
		}
		pageNo+=segmentPageNo;
		return pageNo;
	}

	/**
	 * マスター情報の格納
	 * @param index
	 * @param position
	 */
	public boolean initMasterBin( int index, int position ){
		// The segment table must be parsed first; story data is only loaded when segments exist.
		boolean found = getSegmentData();
		if ( found ){
			// 書庫からマスター・ブックリーダーを取得する
			BSFace.getStoryData( null, master, index, position, this );
		}
		return found;
	}

	/**
	 * @return the userBookmarkBuffer
	 */
	public byte[] getUserBookmarkBuffer() {
		return userBookmarkBuffer;
	}

	/**
	 * @param userBookmarkBuffer the userBookmarkBuffer to set
	 */
	public void setUserBookmarkBuffer(byte[] userBookmarkBuffer) {
		this.userBookmarkBuffer = userBookmarkBuffer;
	}

	/**
	 * Valid only after getSegmentData returned true, with segNo from 0 to count - 1.
	 */
	public int getCompornentFileCount(int segNo) {
		return arraySegmentCompormnentFileCount[segNo];
	}

	/**
	 * @return the master
	 */
	public byte[] getMasterBin() {
		return master;
	}

	/**
	 * @param masterbin the master to set
	 */
	private void setMasterBin(byte[] masterbin) {
		this.master = masterbin;
	}

	/**
	 * @return the segment
	 */
	public int getSegmentNo() {
		return segmentNo;
	}

	/**
	 * @param segment the segment to set
	 */
	public void setSegmentNo(int segment) {
		this.segmentNo = segment;
	}

	/**
	 * @return the segmentPageNo
	 */
	public int getSegmentPageNo() {
		return segmentPageNo;
	}

	/**
	 * @param segmentPageNo the segmentPageNo to set
	 */
	public void setSegmentPageNo(int segmentPageNo) {
		this.segmentPageNo = segmentPageNo;
	}

	public int getSegmentPageStepNo() {
		return segmentPageStepNo;
	}

	public void setSegmentPageStepNo(int value) {
		segmentPageStepNo = value;
	}

	/**
	 * @return the segmentCount
	 */
	public int getSegmentCount() {
		return segmentCount;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the totalPageCount
	 */
	public int getTotalPageCount() {
		return totalPageCount;
	}

	/**
	 * @param totalPageCount the totalPageCount to set
	 */
	private void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	/**
	 * @return the arraySegmentPageCount
	 */
	public int[] getArraySegmentPageCount() {
		return arraySegmentPageCount;
	}

}
