/*
 * Keeps a 256-bit set of condition flags in 32 bytes and reads event tables in a shared byte
 * buffer to switch those flags on and off, to test them, and to choose a jump target when no
 * tested group matches. abstractUpdateConditionFlag and abstractJudgmentCondition each read a
 * 4-byte entry per event from a table at controlFlagOffset or conditionFlagOffset, which must hold
 * the table positions before these calls, and follow that entry to its data. The flags can be
 * loaded from a buffer and exported as a 64-digit hex string, which createSendDataUrl puts into a
 * URL.
 */
package jp.co.telteno.android.bsreader.extentiondata;

import java.math.BigInteger;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;

/**
 * 拡張データ用親クラス
 *
 */
public abstract class AbstractExtentionData implements BSDef {

	public final static int MAX_CONDITION = 32;		// 条件数最大値
	/**
	 * Gives 256 addressable condition indices, 0 to 255; setCondition and getCondition ignore any
	 * index outside that range.
	 */
	private final static int MAX_CONDITION_BIT = MAX_CONDITION*8;// 条件数最大値(bit)

	String methodName = null;

	protected int controlFlagOffset;		// 制御フラグ追加データテーブル開始位置
	protected int conditionFlagOffset;		// 条件判定追加データテーブル開始位置

	protected byte [] conditionFlag = null;	// 条件フラグ

	// イベントテーブル番号
	protected int eventTableNo;
	// イベント条件
	protected int eventCondition;

	/**
	 * コンストラクタ
	 */
	public AbstractExtentionData() {
		// 条件フラグ初期化
		initConditionFlag();
	}

	/**
	 * ガード条件に使用する情報を取り出す
	 */
	public abstract void getConditionParamater(int offset, byte[] bsdata);

	/**
	 * 条件フラグ初期化
	 */
	private void initConditionFlag() {
		conditionFlag = new byte [MAX_CONDITION];
		BSLib.bytefill( conditionFlag, (byte)0, MAX_CONDITION );
	}

	/**
	 * 条件フラグを取得
	 * @return 条件フラグ
	 */
	public byte [] getConditionFlag() {
		return conditionFlag;
	}

	/**
	 * 条件フラグを保持
	 * @param data 条件フラグバッファ
	 */
	public void loadConditionFlag( byte [] data ) {
		if( data != null ) {
			// Copies exactly MAX_CONDITION bytes, so a shorter array makes arraycopy throw
			// IndexOutOfBoundsException and bytes past 32 are ignored; null leaves the flags
			// unchanged.
			System.arraycopy( data, 0, conditionFlag, 0, MAX_CONDITION );
		}
	}

	/**
	 * 条件フラグ取得（16進式）
	 * @return 条件フラグの16進文字列（大文字、64桁）
	 */
	public String getConditionHexString() {
		String hexString = null;
		if( conditionFlag != null ) {				// 条件フラグチェック
			// Example: with only condition 4 set, the value is 2^4 = 16, hex "10", padded to 62
			// zeros followed by "10".
			hexString = paddingZero( getBinary2int( conditionFlag ), 16, MAX_CONDITION*2 );
			hexString = hexString.toUpperCase();	// 大文字に
		}
		return hexString;
	}

	/**
	 * 条件フラグ(2進数)を数値に変換
	 * @param binary 条件フラグ
	 * @return 変換後の数値
	 */
	private BigInteger getBinary2int( byte [] binary ) {
		BigInteger num = BigInteger.ZERO;
		if(  ( binary == null ) || ( binary.length == 0 ) ) {
			return num;
		}
		StringBuilder  sb = new StringBuilder(MAX_CONDITION*2);
		boolean bit = false;
		// Walks bytes from the last to the first and bits 7 down to 0, so condition index k (byte
		// k/8, bit k%8) lands at weight 2^k: condition 255 becomes the leading binary digit and
		// condition 0 the last.
		for( int i = MAX_CONDITION; i > 0; i-- ) {
			for( int j = 8; j > 0; j-- ) {
				bit = BSLib.getBit( binary, i - 1, j - 1 );
				sb.append( bit ? 1 : 0 );
			}
		}
		String str = sb.toString();
		num = new BigInteger( str, 2 );

		return num;
	}

	/**
	 * 0パディング
	 * @param num 変換する数値
	 * @param radix 基数
	 * @param size 指定桁にする
	 * @return 0パディングした文字列
	 */
	private String paddingZero( BigInteger num, int radix, int size ) {
		String data = num.toString( radix );
		// Left-pads with '0' up to size; a result already at least that long is returned
		// unchanged.
		if( size > data.length() ) {
			char [] paddingZero = new char [size];
			for( int i = size; i > 0; i-- ) {				// 0パディング処理
				paddingZero[i-1] = '0';
			}
			System.arraycopy( data.toCharArray(), 0, paddingZero, size - data.length(), data.length() );
			data = new String( paddingZero );
		}

		return data;
	}

	/**
	 * 条件フラグON処理を設定
	 * @param index 状態No
	 * @param flag　状態フラグ（ON/OFF)
	 */
	protected void setCondition( int index, boolean flag ) {
		if( conditionFlag != null ) {							// 条件フラグチェック
			if( (index >= 0) && (index <= MAX_CONDITION_BIT - 1) ) {
				BSLib.setBit( conditionFlag, index / 8, index % 8, flag );
			}
		}
	}

	/**
	 * 条件フラグ取得
	 * @param index 状態No
	 * @return ON:true OFF:false
	 */
	protected boolean getCondition( int index ) {
		boolean flag = false;
		// Any exception from the bit read is swallowed, so the result is false rather than a
		// throw.
		try {
			if( conditionFlag != null	) {					// 条件フラグチェック
				if( (index >= 0) && (index <= MAX_CONDITION_BIT - 1) ) {
					flag = BSLib.getBit( conditionFlag, index / 8, index % 8 );
				}
			}
		} catch( Exception e ) {
		}
		return flag;
	}

	/**
	 * 追加データがあるかどうか
	 * @return true:あり false:なし
	 */
	protected boolean exsitExtentionData() {
		// True when either table offset is non-zero; both zero means there is no extension data.
		return !((this.controlFlagOffset == 0) && (this.conditionFlagOffset == 0));
	}

	/**
	 * 制御フラグON/OFF処理
	 * @param eventNo　イベントNO
	 * @param data　データバッファ
	 */
	public void abstractUpdateConditionFlag( int eventNo, byte[] data ) {
		methodName = "abstractUpdateConditionFlag";

		// Entries lie 4 bytes apart starting one byte past controlFlagOffset, and each value is
		// relative to controlFlagOffset; for example eventNo 2 reads its entry at
		// controlFlagOffset + 9.
		int exeffcts = BSLib.getInt( data, (controlFlagOffset + 1 ) + (eventNo << 2) );		// 追加制御フラグデータ開始位置

		int effctY =  controlFlagOffset + exeffcts;
		// Layout at the target: a count byte, that many condition indices to switch on, then
		// another count byte and that many indices to switch off; out-of-range indices are skipped
		// by setCondition.
		int countY = BSLib.getByte( data, effctY );											// 追加制御フラグデータ制御バイト数
		effctY += 1;

		int indexY = 0;
		for( int i = 0; i < countY; i++ ) {													// 追加制御フラグデータ制御ループ(Y条件)
			indexY  = BSLib.getByte( data, effctY++ );										// 状態制御No
			setCondition( indexY, true );
		}

		int countN = BSLib.getByte( data, effctY );											// 追加制御フラグデータ制御バイト数
		effctY += 1;

		int indexN = 0;
		for( int i = 0; i < countN; i++ ) {													// 追加制御フラグデータ制御ループ(N条件)
			indexN  = BSLib.getByte( data, effctY++ );										// 状態制御No
			setCondition( indexN, false );
		}
	}

	/**
	 * 条件判定処理
	 */
	public void abstractJudgmentCondition( PointerInt deviation, PointerInt jumpTo, byte[] data ) {
		// Uses the same 4-byte entry scheme as abstractUpdateConditionFlag, but keyed by the
		// eventTableNo field instead of a parameter.
		int tblAdrs = BSLib.getInt( data, (conditionFlagOffset + 1 ) + (eventTableNo << 2) );	// 追加条件フラグデータ開始位置 + オフセット
		tblAdrs += conditionFlagOffset;

		int cnt = tblAdrs;
		// Number of alternative groups; each group is a pair count followed by byte pairs of
		// condition index and expected on/off value.
		int mlty = BSLib.getByte( data, cnt++ );												// 条件制御バイト数

		int hit = 1;
		int hits = 0;
		int condInfo = 0;
		int indexCnd = 0;
		boolean fgCnd = false;

		for( int i = 0; i < mlty; i++ ) {													// 条件制御判定ループ
			condInfo = BSLib.getByte( data, cnt++ );		// 条件制御バイト数

			hit = 1;
			// After a mismatch the loop still reads the remaining pairs, which keeps cnt at the
			// next group and, after the last group, at the jump data.
			for( int j = 0; j < condInfo; j++ ) {											// 条件判定数(条件制御バイト数)
				indexCnd = BSLib.getByte( data, cnt++ );									// 状態制御No(条件制御バイト数)
				fgCnd = BSLib.getBoolean( data, cnt++ );									// ON(0x01) OFF(0x00)
				if( hit == 1 ) {											// Ｙ、Ｎ確認をループ単位
					if( getCondition( indexCnd ) != fgCnd ) {
						hit = 0;
					}
				}
			}
			// A group matches only when every pair agrees with the current flags; the first
			// matching group ends the search and leaves deviation and jumpTo untouched.
			if( hit == 1 ) {												// 条件判定成功の場合
				break;
			}
		}

		// Reached with hit 0 only when the last group failed; with zero groups hit stays 1 and
		// nothing is written. The jump target is two bytes, low first: 0x34 then 0x12 give 0x1234.
		if( hit == 0 ) {
			deviation.set( BSLib.getByte( data, cnt++ ) );
			hits = BSLib.getByte( data, cnt++ );
			hits |= (BSLib.getByte( data, cnt++ ) << 8) & 0x0000ff00;
			jumpTo.set( hits );
		}
	}

	/**
	 * 条件フラグ送信データ作成
	 * @param url 送信先URL
	 * @return url 条件フラグを付加したURL
	 */
	public String createSendDataUrl( String url ) {
		int startPoint = 0;
		String orgString = null;
		String subString = null;
		String conditionFlag = null;
		StringBuffer sb = null;

		// Only the first "BSFLAG" is replaced by the 64-digit hex flags, and a URL without it is
		// returned as is; for example "a?f=BSFLAG&x" becomes "a?f=" plus the hex plus "&x". The
		// local conditionFlag holds that hex text and hides the byte-array field of the same name.
		int conditionFlagPoint = url.indexOf( "BSFLAG" );
		if( conditionFlagPoint >= 0 ) {
			conditionFlag = getConditionHexString();
			if( conditionFlagPoint == 0 ) {
				url = conditionFlag + url.substring( "BSFLAG".length() );
			} else {
				conditionFlagPoint += "BSFLAG".length();
				sb = new StringBuffer( ( url.length() - "BSFLAG".length() ) + conditionFlag.length() );
				subString = url.substring( startPoint, conditionFlagPoint - "BSFLAG".length() );
				orgString = url.substring( conditionFlagPoint );
				url = sb.append( subString ).append( conditionFlag ).toString() + orgString ;
			}
		}
		return url;
	}

	/**
	 * dbgConditionFlag条件フラグ出力
	 * @param methodName47 条件フラグ出力時メソッド名
	 */
	public void dbgConditionFlag( String methodName47 ) {
		StringBuffer sb = new StringBuffer(50);
		// Builds text of the form "i = 0:[b0,b1,...,b9]" plus a newline for conditions 0 to 9; at
		// i = 9 the closing bracket takes the place of the comma.
		for( int i = 0; i < 10; i++ ) {
			if( i % 10 == 0 ) {
				sb.append( "i = " ).append( i ).append( ":[" );
			}
			sb.append( getCondition( i ) ? 1 : 0 );
			if( ( i != 0 ) && ( i % 9 == 0 ) ) {
				sb.append( "]" ).append( "\n" );
			} else {
				sb.append( "," );
			}
		}
	}
}
