/*
 * Chooses where a book split into several files (segments) starts showing, using BSMaster's
 * segment number and jump status. chengeSegment checks a requested move and records it as a
 * status. setupStartPosition then reads that status to pick the file, step and offsets, and sets
 * the status back to SEGMENT_TITLE.
 */
package jp.co.telteno.android.bsreader.composite;

import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSLib;

/**
 *
 * 複数ファイルから構成された書籍を扱う場合の処理に関わるクラスです。
 * 複数ファイル型とは「分冊版書籍」のことです。
 *
 */
public class BSComposite extends BSMaster {

	/**
	 * Set only when a start comes from the previous segment, and cleared by each chengeSegment
	 * call; read through isLastStep.
	 */
	private boolean m_fLastStep = false;

	/**
	 * Each flag turns true on the first chkFormFirstEnd call for its format and is never cleared
	 * after that.
	 */
	private boolean m_fKomaFirstEnd = false;
	private boolean m_fRScrlFirstEnd = false;
	private boolean m_fBunkoFirstEnd = false;


	public BSComposite(byte[] masterbin) {
		super(masterbin);
	}

	/***
	 * 表示の初期位置のセットアップを行う
	 * 現在のステータスを確認し、必要なステータスは設定し直す
	 *
	 * @param fileMax ファイル数
	 * @param bkmk しおり
	 * @return ファイル番号、ステップ、オフセットX、オフセットY
	 */
	public int[] setupStartPosition(int fileMax, BSBookmark bkmk) {

		int fileNo = 0;
		int step = 0;
		int[] ofs = new int[2];

		// 現在対象内外などから開始位置の初期値を決めます。
		switch (getStatus()) {
			case SEGMENT_LOADBOOKMARK:
				fileNo = bkmk.getBkmkFileNo();
				step = bkmk.getBkmkStep();
				ofs = bkmk.getBkmkOffset();
				break;
			case SEGMENT_CHANGENEXT:
				// NEXTの最初から 0からスタート
				fileNo = 0;
				step = 0;
				bkmk.resetBkmkConditionFlag();
				bkmk.cleanBunkoHistory();  	// 文庫モードの場合next時に履歴情報を消す
				bkmk.allocBunkoBookMark();
				break;
			case SEGMENT_CHANGEPREV:
				// previous の最後から スタート
				m_fLastStep = true;
				// Example: fileMax 5 starts at file 4, step 0, and isLastStep then returns true.
				fileNo = fileMax - 1;
				step = 0;
				bkmk.resetBkmkConditionFlag();
				bkmk.cleanBunkoHistory();  	// 文庫モードの場合next時に履歴情報を消す
				bkmk.allocBunkoBookMark();
				break;

			case SEGMENT_CHANGE:
				fileNo = getSegmentPageNo();		// パートスタートから開始
				step = 0;
				bkmk.resetBkmkConditionFlag();
				bkmk.cleanBunkoHistory();  	// 文庫モードの場合next時に履歴情報を消す
				bkmk.allocBunkoBookMark();
				break;
			case SEGMENT_TITLE:
				fileNo = bkmk.getBkmkFileNo();
				step = bkmk.getBkmkStep();
				ofs = bkmk.getBkmkOffset();
				break;
		}
		// ステータスを通常に戻す
		setStatus(SEGMENT_TITLE);

		int[] pos = new int[4];
		BSLib.setRECT(pos, fileNo, step, ofs[0], ofs[1]);
		return pos;
	}

	public boolean chengeSegment(int mode) {

		m_fLastStep = false;

		int segno = getSegmentNo();
		int segct = getSegmentCount();

		// Returns true only for an in-range move, after setting a status; modes 3 and 4 keep the
		// segment number. Example: with 3 segments, mode 1 from segment 2 returns false.
		switch (mode) {
			case 1:		//セグメント移動モード（次へ進む）
				if (segno < segct - 1) {
					setSegmentNo(segno + 1);
					setStatus(SEGMENT_CHANGENEXT);
					return true;
				}
				break;

			case 2:		//セグメント移動モード（前へ戻る）
				if (segno > 0) {
					setSegmentNo(segno - 1);
					setStatus(SEGMENT_CHANGEPREV);
					return true;
				}
				break;

			case 3:		//セグメント移動モード（パートスタートに移動）
				if (segno >= 0 && segno < segct) {
					setStatus(SEGMENT_CHANGE);
					return true;
				}
				break;

			case 4:		//セグメント移動モード（しおり指定のセグメント・パートスタートに移動）
				//－－対象セグメント番号確認－－－－
				//しおりで設定されたセグメントが、パート構成として正常な値か調べる

				if (segno >= 0 && segno < segct) {

					//－－パート構成として正常－－－－
					setStatus(SEGMENT_LOADBOOKMARK);
					return true;
				}
				break;
		}

		return false;
	}

	public boolean chkFormFirstEnd(int format) {

		// Returns the old flag and then sets it, so formats 2, 3 and 4 give false only on their
		// first call; other formats always give false.
		boolean fEnd = false;

		switch (format) {
			case 2:
				fEnd = m_fKomaFirstEnd;
				m_fKomaFirstEnd = true;
				break;
			case 3:
				fEnd = m_fRScrlFirstEnd;
				m_fRScrlFirstEnd = true;
				break;
			case 4:
				fEnd = m_fBunkoFirstEnd;
				m_fBunkoFirstEnd = true;
				break;
			default:
				break;
		}

		return fEnd;
	}

	public boolean isLastStep() {
		return m_fLastStep;
	}

}
