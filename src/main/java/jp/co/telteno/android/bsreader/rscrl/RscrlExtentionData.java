/*
 * Reads the reader-script form of extension data out of a raw byte buffer. A static check decides
 * from the header build date and option bits whether content carries conditions.
 * getConditionParamater pulls the event condition and table number from fixed offsets.
 * updateConditionFlag and judgmentCondition turn relative pointers in the extension block into
 * absolute buffer offsets before calling the superclass's abstract routines.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentiondata.AbstractExtentionData;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

/**
 *
 * 拡張情報のReaderScript用
 *
 */
public class RscrlExtentionData extends AbstractExtentionData {
	
	String methodName = null;

	/**
	 * True only when the build date is at least 5 and both option bits 0x10000000 and 0x100 are
	 * set; for example options 0x10000100 passes but 0x10000000 does not.
	 */
	public static boolean isConditionContens(int head_builddate, int head_options) {
		return head_builddate >= 5 && (head_options & 0x10000000) != 0 && (head_options & 0x100) != 0;
	}

	@Override
	public void getConditionParamater(int offset, byte[] bsdata) {

		// Both inherited fields are cleared first, then overwritten from the bytes 12 and 13 past
		// offset.
		eventCondition = 0;
		eventTableNo = 0;

		// EventCondition
		eventCondition  = BSLib.getByte(bsdata, offset + 12);

		// EventCondition(Event)
		eventTableNo = BSLib.getByte(bsdata, offset + 13);
	}

	/**
	 * Returns false for a negative offset or when anything throws, true otherwise. The int at
	 * extenOffset+24 is relative to the extension start, so controlFlagOffset must be set before
	 * abstractUpdateConditionFlag runs.
	 */
	public boolean updateConditionFlag(int conditionFlag, byte[] bsdata, int extenOffset) {

		if (extenOffset < 0) {
			return false;
		}

		try {

			// 条件パラメータ
			int offset = extenOffset + 24;
			// Example: extenOffset 100 and a stored value of 40 give an absolute offset of 140.
			controlFlagOffset = extenOffset + BSLib.getInt(bsdata, offset);	// 条件フラグのバッファポイント

			// 条件フラグ更新
			abstractUpdateConditionFlag(conditionFlag, bsdata);

		} catch (Exception e) {
			return false;
		}

		return true;
	}


	public boolean judgmentCondition(PointerInt sratchW, PointerInt sratchSP, byte[] bsdata,int extenOffset) {

		if (extenOffset < 0) {
			return false;
		}

		try {
			// 条件フラグを取得
			int offset = extenOffset + 28;
			int condOffset = BSLib.getInt(bsdata, offset);
			// A zero pointer at extenOffset+28 means there is no flag block, so the judgment is
			// skipped and false returned.
			if(condOffset==0)
			{
				return false;
			}
			conditionFlagOffset =  extenOffset + condOffset;	// 条件フラグ・カウンタのバッファポイント

			// 条件フラグ判定
			abstractJudgmentCondition(sratchW, sratchSP, bsdata);

		} catch (Exception e) {
			return false;
		}

		return true;
	}


	/**
	 * Reflects only the byte read by getConditionParamater, so that call must come first.
	 */
	public boolean isJudgmentCondition() {
		return eventCondition != 0;
	}


}
