/*
 * Looks up byte offsets inside a program binary whose layout depends on the file version that face
 * reports. Koma (frame) offsets come from a header section table. Step and balloon offsets add
 * version-specific header and record sizes to a koma offset. Caption, hot rect, transition info
 * and URL lookups first read a 4-byte table pointer from the header, then the entry for the id.
 * Each method tests versions from newest to oldest, so the first matching branch decides the
 * layout. Layouts with no such table yield 0.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;

public class BSProg {

	// "KHPROG"ファイルヘッダタグのデータ
	private static final int KPROG_SECTBL = 2; // セクションテーブル(＊このクラス内で使用している定義です)

	// セクションテーブルのデータ
	private static final int KPROG20_URLTBL = 2; // URLテーブル情報
	/**
	 * Section table start in the 2.0 layout; entries stay 2 bytes wide, so koma 3 is read at 6 +
	 * 3*2 = 12.
	 */
	private static final int KPROG20_SECTBL = 6; // セクションテーブル(＊このクラス内で使用している定義です)

	// 「HPROGファイル」のヘッダーフォーマット(Ver3.3以上用)
	private static final int KPROG33_CAPTBL = 6; // キャプションテーブル
	private static final int KPROG33_HOTRECTTBL = 10; // HOTRECTテーブル
	private static final int KPROG33_SECTBL = 14; // セクションテーブル(＊このクラス内で使用している定義です)

	// 「HPROGファイル」のヘッダーフォーマット(Ver4.0以上用)
	private static final int KPROG40_SECTBL = 22; // セクションテーブル

	/**
	 * Header positions of 4-byte pointers to the transition info and safety frame tables; a zero
	 * pointer makes the lookups return 0.
	 */
	private static final int KPROG40_TRANSINFOTBL = 18;		// TransInfoTable
	private static final int KPROG40_SAFETYTBL = 14;			// SafetyFrameTable.

	// キャプションのデータ
	public static final int KCAP_STR = 6; // キャプション文字列
	public static final int KCAP_STEP_CNT = 8; // キャプションステップ数
	public static final int KCAP_FORE_RGB = 0; // RGB(前色)
	public static final int KCAP_BACK_RGB = 3; // RGB(背景色)
	public static final int KCAP_FONT = 0; // フォント(ステップ情報)
	public static final int KCAP_SLIDE_SPD = 8; // スライド速度

	public static final int KHOTRECT_SHOW_SPD = 8; // スライド速度

	// コマヘッダの大きさ
	private static final int KKOMA_SIZE = 7; // コマ固有情報(コマオフセットテーブルのデータ)

	// コマ固有データオフセットテーブル
	public static final int KKOMA_FLG = 0; // コマフラグ
	public static final int KKOMA_BKRED = 1; // コマ背景色(赤)
	public static final int KKOMA_BKGREEN = 2; // コマ背景色(緑)
	public static final int KKOMA_BKBLUE = 3; // コマ背景色(青)
	public static final int KKOMA_IMGWH = 4; // コマ画像インデックス
	public static final int KKOMA_STEPCNT = 5; // コマ中でのステップ数
	public static final int KKOMA_BLNCNT = 6; // コマ中の吹き出し数

	/**
	 * Each mask is a single bit, so several can be set in one flag value.
	 */
	public static final int KKOMAFLG_NOTNEXT = 0x0010; // フラグ(次の番組に進まない)
	public static final int KKOMAFLG_FINISH = 0x0008; // フラグ(拡大縮小の終了を待ってから)
	public static final int KKOMAFLG_NOTBACK = 0x0004; // フラグ(前の番組に戻らない)
	public static final int KKOMAFLG_AUTOSTEP = 0x0002; // フラグ(自動的にステップ送り）

	/**
	 * The koma header grows to 10 bytes from 2.0, adding the transition fields at 7 and 8.
	 */
	private static final int KKOMA20_SIZE = 10; // コマ固有情報(コマオフセットテーブルのデータ)(Ver2.0用)

	// コマ固有データオフセットテーブル
	public static final int KKOMA20_TRANSNO = 7; // トランジション番号
	public static final int KKOMA20_TRANSTIME = 8; // トランジション時間

	// コマヘッダの大きさ(Ver4.0用)
	private static final int KKOMA40_SIZE = 13; // コマ固有情報(コマオフセットテーブルのデータ)

	// コマ固有データオフセットテーブル
	public static final int KKOMA40_TRANSFLG = 10; 		// トランジションフラグ
	public static final int KKOMA40_SAFETYFRM = 11; 	// セーフティフレーム

	// コマステップのデータ
	public static final int KSTEP_FLG = 4; // ステップ毎のフラグ
	public static final int KSTEP_BLN = 5; // ステップ毎の吹き出し
	public static final int KSTEP_SCLTIME = 7; // スライド速度

	// コマステップのデータ(Ver2.0)
	public static final int KSTEP20_SOUNDNO = 8; // サウンド関連のデータ offset
	public static final int KSTEP20_SOUNDFLG = 9; // サウンドフラグ offset
	public static final int KSTEP20_EVTNO = 10; // イベントデータ
	public static final int KSTEP20_EVTPARAM = 11; // イベントパラメータ

	// コマステップのデータ(Ver3.3)
	public static final int KSTEP33_HOTRECT = 12; // HOTRECT
	public static final int KSTEP33_CAPTION = 13; // Caption

	// コマステップのデータ(Ver4.0)
	public static final int KSTEP40_WAITTIME = 14;		// WaitTime
	public static final int KSTEP40_EVENTPARAM_HI = 15;	// EventParameter(hi)


	// コマステップのデータ(Ver5.0)
	public static final int KSTEP50_EXECEVENT_PARAM = 16;	// ExecEvent Parameter.
	public static final int KSTEP50_CASETABLE_ELEMENT_NO = 17;	// Case Table Element No.
	
	/**
	 * Step record sizes by layout (8, 12, 14, 16, 18 bytes); the step and balloon lookups pick one
	 * through the same version chain.
	 */
	private static final int KSTEP_SIZE = 8; // ステップ毎の表示に必要なデータサイズ
	private static final int KSTEP20_SIZE = 12; // ステップ毎の表示に必要なデータサイズ(Ver2.0用)
	private static final int KSTEP33_SIZE = 14; // ステップ毎の表示に必要なデータサイズ(Ver3.3用)
	private static final int KSTEP40_SIZE = 16; // ステップ毎の表示に必要なデータサイズ(Ver4.0用)
	private static final int KSTEP50_SIZE = 18; // ステップ毎の表示に必要なデータサイズ(Ver5.0用)
	/**
	 * Balloon records follow the last step of a koma and are 4 bytes in every layout.
	 */
	private static final int KBALLOON_SIZE = 4; // (共通)ステップ毎の吹き出しデータサイズ

	public static final int KSTEP_X = 0; // コマ中でのＸ座標
	public static final int KSTEP_Y = 2; // コマ中でのＹ座標

	public static final int KSTEP_EVTNO = 6; // ステップ時のイベントNo

	public static final int KSTEPFLG_SNDWAITNEXT = 0x02; // スタートと同時に再生しない
	public static final int KSTEPFLG_UPCAPTION = 0x01; // キャプション表示（上）

	public static final int KSTEPFLG_DISKEY = 0x04; // Disable Key.

	public static final int TRANSFLG_LOOP = 	15;

	// Safety Frame Record.
	public static final int SAFETY_FRMREC_X = 	0;
	public static final int SAFETY_FRMREC_Y = 	2;
	public static final int SAFETY_FRMREC_SIZE = 5;
	public static final int SAFETY_FRMREC_PIPOT = 4;

	// Scale Transition
	public static final int SCALETRANS_FLG = 	0;
	public static final int SCALETRANS_TIME_A = 1;
	public static final int SCALETRANS_RECT_A = 2;
	public static final int SCALETRANS_TIME_B = 10;
	public static final int SCALETRANS_RECT_B = 11;

	/**
	 * Supplies the file version that selects the layout in every lookup.
	 */
	private BSFace face = null;
	/**
	 * Raw program bytes, kept by reference from the constructor.
	 */
	private byte progBin[] = null;

	// コンストラクタ
	public BSProg(BSFace face, byte[] progBin) {
		super();
		this.face = face;
		this.progBin = progBin;
	}

	/**
	 * ＫＨＰＲＯＧ：内部のコマｉｄからオフセットを取得する。
	 * 
	 * @param id
	 *            コマのID（Ｐｒｏｇ.ｉｄ）
	 * @return コマへのオフセット
	 */
	public int getProgKomaOff(int id) {
		// Entries are 3 bytes wide from 3.3 on and 2 bytes wide before that; the id is not
		// range-checked against the table.
		int off = 0;
		if (face.checkFileVersionOver(4, 0)) {
			off = BSLib.getInt24(progBin, KPROG40_SECTBL + id * 3);
		} else if (face.checkFileVersionOver(3, 3)) {
			off = BSLib.getInt24(progBin, KPROG33_SECTBL + id * 3);
		} else if (face.checkFileVersionOver(2, 0)) {
			off = BSLib.getUShort(progBin, KPROG20_SECTBL + id * 2);
		} else {
			off = BSLib.getUShort(progBin, KPROG_SECTBL + id * 2);
		}

		return off;
	}

	/**
	 * ＫＨＰＲＯＧ：内部のコマｉｄ・コマ内ステップ番号からオフセットを取得する。
	 * 
	 * @param id
	 *            コマのID（Ｐｒｏｇ.ｉｄ）
	 * @param num
	 *            コマ内ステップ番号
	 * @return コマ内ステップへのオフセット
	 */
	public int getProgKomaStepOff(int id, int num) {
		// Steps sit right after the koma header; in the 4.0 layout step 2 is at koma + 13 + 2*16 =
		// koma + 45.
		int off_koma = getProgKomaOff(id);

		if (face.checkFileVersionOver(5, 0)) {
			off_koma += KKOMA40_SIZE + num * KSTEP50_SIZE; // Ver5.0
		} else if (face.checkFileVersionOver(4, 0)) {
			off_koma += KKOMA40_SIZE + num * KSTEP40_SIZE; // Ver4.0
		} else if (face.checkFileVersionOver(3, 3)) {
			off_koma += KKOMA20_SIZE + num * KSTEP33_SIZE; // Ver3.3
		} else if (face.checkFileVersionOver(2, 0)) {
			off_koma += KKOMA20_SIZE + num * KSTEP20_SIZE; // Ver2.0
		} else {
			off_koma += KKOMA_SIZE + num * KSTEP_SIZE;
		}

		return off_koma;
	}

	/**
	 * コマＩＤと吹き出し番号から吹き出しデータへのオフセットを取得する
	 * 
	 * @param koma_id
	 *            コマのID
	 * @param stepno
	 *            吹き出し番号
	 * @return 吹き出しデータへのオフセット
	 */
	public int getKomaBlnOffset(int koma_id, int stepno) {
		// The step count byte is at the same koma position in every layout, so it is read before
		// the version is tested.
		int koma_off = getProgKomaOff(koma_id);
		int stepcnt = BSLib.getByte(progBin, koma_off + KKOMA_STEPCNT);

		int bln_off = koma_off;

		if (face.checkFileVersionOver(5, 0)) { // Ver 5.0
			bln_off += KKOMA40_SIZE + stepcnt * KSTEP50_SIZE;
		} else if (face.checkFileVersionOver(4, 0)) { // Ver 4.0
			bln_off += KKOMA40_SIZE + stepcnt * KSTEP40_SIZE;
		} else if (face.checkFileVersionOver(3, 3)) { // Ver 3.3
			bln_off += KKOMA20_SIZE + stepcnt * KSTEP33_SIZE;
		} else if (face.checkFileVersionOver(2, 0)) { // Ver 2.0
			bln_off += KKOMA20_SIZE + stepcnt * KSTEP20_SIZE;
		} else {
			bln_off += KKOMA_SIZE + stepcnt * KSTEP_SIZE;
		}

		// In the 2.0 layout with 3 steps, balloon 1 is at koma + 10 + 3*12 + 1*4 = koma + 50.
		return bln_off + stepno * KBALLOON_SIZE;
	}

	/**
	 * ＫＨＰＲＯＧ：内部のコマｉｄから、Captiontable へのオフセットを取得する
	 * 
	 * @param zid
	 *            キャプションのＩＤ
	 * @return 該当キャプションへのオフセット
	 */
	public int getProgCaptionOff(int zid) {
		int off = 0;
		// There are two reads: header word 6 points to the caption table, and that table's 4-byte
		// entry for zid is returned. Before 3.3 the result is 0.
		if (face.checkFileVersionOver(3, 3)) {
			off = BSLib.getInt(progBin, KPROG33_CAPTBL);
			off = BSLib.getInt(progBin, off + zid * 4);
		}
		return off;
	}

	/**
	 * 
	 * @param zid
	 *            HOTRECTのＩＤ
	 * @return 該当HOTRECTへのオフセット
	 */
	// Get HOTRect Offset.
	public int getProgHotRectOff(int zid) {
		int off = 0; // default	 0;
		// Same two-level lookup through the pointer at header byte 10; returns 0 before 3.3.
		if (face.checkFileVersionOver(3, 3)) {
			off = BSLib.getInt(progBin, KPROG33_HOTRECTTBL);
			off = BSLib.getInt(progBin, off + zid * 4);
		}
		return off;
	}

	// Get SafetyFrameRecord Offset.
	public int getProgKomaSafetyFrameOff(int zid, int stepno) {
		int off = 0;
		if (face.checkFileVersionOver(4, 0)) {
			// Get Table.
			off = BSLib.getInt(progBin, KPROG40_SAFETYTBL); // Safety Table
			// A zero table pointer is returned unchanged. Otherwise the result is the address of
			// the 5-byte record itself, not a value read from it: a table at 200 with zid 3 and
			// stepno 1 gives 200 + 4*5 = 220.
			if (off != 0) {
				// Table Record off.
				off += (zid + stepno) * SAFETY_FRMREC_SIZE;
			}
		}
		return off;
	}

	public int getProgKomaTransInfoOff(int zid) {
		int off = 0;
		if (face.checkFileVersionOver(4, 0)) {
			off = BSLib.getInt(progBin, KPROG40_TRANSINFOTBL);
			// The entry is dereferenced only when the table exists; the entry is itself an offset.
			if (off != 0) {
				off = BSLib.getInt(progBin, off + zid * 4);
			}
		}
		return off;
	}

	private int getProgUrlOff(int zid) {
		// URL のオフセットを取得する
		// Ver2.0からのサポートとする
		int off = 0;
		if (face.checkFileVersionOver(2, 0)) {
			// A two-level read like the caption lookup, through header byte 2; returns 0 before
			// 2.0.
			off = BSLib.getInt(progBin, KPROG20_URLTBL);
			off = BSLib.getInt(progBin, off + zid * 4);
		}
		return off;
	}

	/**
	 * コマＩＤから、URL の文字列を取得する
	 * 
	 * @param comaId コマＩＤ
	 * @return URL文字列
	 * @see #getProgUrlOff
	 */
	public String getProgUrl(int comaId) {
		String urlStr = null;

		int offset = getProgUrlOff(comaId);
		int offset2 = getProgUrlOff(comaId + 1);

		// The URL length is the gap to the next entry's offset. A gap of zero or less gives null,
		// including before 2.0 when both offsets are 0. The bytes decode with the platform default
		// charset, and any thrown exception also leaves null.
		if (offset2 > offset) {
			try {
				urlStr = new String(progBin, offset, offset2 - offset);
			} catch (Exception e) {
			}
		}

		return urlStr;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] getProgBin() {
		return progBin;
	}

}
