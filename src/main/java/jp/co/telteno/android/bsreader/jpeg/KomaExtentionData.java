/*
 * Holds one page of guard-condition extension data and answers condition queries through the
 * abstract base class. setUpExtensionData cuts the requested page out of a buffer of
 * length-prefixed records and reads the control and condition flag offsets from its first two
 * ints. getConditionParamater fills the condition and table number from a step record. The update
 * and judgment calls pass the page bytes to the base class and turn any exception into false.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentiondata.AbstractExtentionData;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

public class KomaExtentionData extends AbstractExtentionData {
	// members.
	private byte extentionData[] = null;

	// ガード条件表示フラグ（表示／非表示判定）
	public static boolean isConditionContens(int rearInfo, int stepGbn){
		boolean ret = false;
		// Versions below 5 never show guarded content.
		if (rearInfo < 5) return ret;	// 条件設定をサポートするVerのみ.

		// With rearInfo 5, stepGbn 0x10000020 gives true; without bit 0x10000000 the result is
		// false whatever bit 0x20 holds.
		if ((stepGbn & 0x10000000) != 0) {
			// ガード条件付き表示フラグで分岐.
			ret = ((stepGbn & 0x20) != 0);
		}
		return ret;
	}

	/**
	 * Reads bytes 16 and 17 of the 5.0 step record at pos; cData must hold at least pos + 18
	 * bytes.
	 */
	public void getConditionParamater(int pos, byte[] cData) {
		// ガード条件に使用する情報を取り出す.
		eventCondition = 0;
		eventTableNo = 0;

		eventCondition = BSLib.getByte(cData, pos + BSProg.KSTEP50_EXECEVENT_PARAM);
		eventTableNo = BSLib.getByte(cData, pos + BSProg.KSTEP50_CASETABLE_ELEMENT_NO);
	}

	// 拡張データから指定Pageの部分を取り出す
	// return : true 有効.
	public boolean setUpExtensionData(byte[] indata, int pageNo){
		// 該当ページのデータを取り出して内部にセットする.

		boolean ret = false;

		// Both offsets are reset first, so a failed lookup leaves them 0.
		controlFlagOffset = 0;
		conditionFlagOffset = 0;

		// 該当Pageのオフセットを取得.
		int padr = 0;
		// Each page is a 4-byte size followed by that many bytes. With sizes 10 and 6, page 1
		// starts at 14 and page 2 at 24. Every size is bounds-checked, so a corrupt size returns
		// false instead of reading past indata.
		for (int i=0; i<pageNo; i++) {
			if (padr < 0 || padr > indata.length - 4) {
				return ret;
			}
			int size = BSLib.getInt(indata, padr);
			if (size < 0 || size > indata.length - padr - 4) {
				return ret;
			}
			padr += size + 4;
		}

		if (padr < 0 || padr > indata.length - 4) {
			return ret;
		}
		int dsize = BSLib.getInt(indata, padr);
		padr += 4;
		if (dsize < 0 || dsize > indata.length - padr) {
			return ret;
		}

		// The page is copied out of indata.
		extentionData = new byte[dsize];
		System.arraycopy(indata, padr, extentionData, 0, dsize);

		if (extentionData != null) {
			controlFlagOffset  = BSLib.getInt(extentionData, 0);
			conditionFlagOffset = BSLib.getInt(extentionData, 4);
			ret = true;
		}
		return ret;
	}

	public boolean updateConditionFlag(int value) {
		// ガード条件システム情報を更新する.
		boolean ret = false;

		try {
			// ガード条件データが存在するときのみ.
			if (exsitExtentionData()) {
				abstractUpdateConditionFlag(value, extentionData);
				ret = true;
			}
		} catch (Exception e) {

		}

		return ret;
	}

	public boolean judgmentCondition(PointerInt conditionPointer, PointerInt resultPointer) {
		// 現在のシステム情報でガード条件判定を行う.
		boolean ret = false;
		try {
			// A true result only means the call finished without throwing.
			abstractJudgmentCondition(conditionPointer, resultPointer, extentionData);
			ret = true;
		} catch (Exception e) {
			// ガード条件判定に失敗.
		}
		return ret;
	}

	// ガード条件が設定されている場合.
	public boolean isJudgmentCondition() {
		// Needs loaded data and a nonzero condition from getConditionParamater.
		return ( exsitExtentionData() && eventCondition != 0);
	}

	// 拡張データサイズ.
	public int getExtentionDataSize() {
		return extentionData == null ? 0 : extentionData.length;
	}
}
