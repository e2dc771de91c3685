/*
 * Static helpers for the reader, in four groups. Some read and write little- and big-endian
 * integers and MSB-first bits in byte arrays. Some handle int[4] rectangles {x, y, width, height}
 * and int[2] points, including percentage zoom between screen and display coordinates. Others draw
 * text, images, fills and copies onto a Graphics, clipped against an offscreen rectangle and
 * optionally shifted by its origin. The rest build file names, find CR LF in responses, and remap
 * transition ids. The optional Gradia native scaler is held as static state: initGradia sets it
 * up, destroyGradia releases it, and copyScaledOffscr and copyWide use it before falling back to
 * Matrix scaling.
 */
package jp.co.telteno.android.bsreader.common;

import java.lang.reflect.Field;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import axell.gradia.Gradia;

import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSLib implements BSDef {
	
	/**
	 * 指定Index読み込み(short)
	 * @param data	データ配列
	 * @param index	データ読込位置
	 * @return		読み込みデータ
	 */
	public static int getShort(byte[] data, int index) {
		// Reads two bytes low byte first and sign-extends through the short cast, so bytes
		// 0xFE,0xFF give -2, while getUShort on the same bytes gives 65534.
		return (short)(((0x00ff & data[index+0]) | (0x00ff & data[index+1]) << 8));
	}

	/**
	 * 指定Index読み込み(short BigEndian型）
	 * @param data	データ配列
	 * @param index	データ読込位置
	 * @return		読み込みデータ
	 */
	public static int getShortR(byte[] data, int index) {
		// Big-endian form: data[index] is the high byte, so bytes 0x01,0x02 give 0x0102 = 258,
		// sign-extended as in getShort.
		return (short)(((0x00ff & data[index+1]) | (0x00ff & data[index+0]) << 8));
	}

	/**
	 * 指定Index読み込み(unsigned short)
	 * @param data データ配列
	 * @param index データ読込位置
	 * @return  読み込みデータ
	 */
	public static int getUShort(byte[] data, int index) {
		// There is no short cast here, so the result stays within 0..65535.
		return (data[index+0]&0x00ff|(data[index+1]&0x00ff)<<8);
	}
	
	/**
	 * 指定Index読み込み(unsigned short BigEndian型）
	 * @param data	データ配列
	 * @param index	データ読込位置
	 * @return		読み込みデータ
	 */
	public static int getUShortR(byte[] data, int index) {
		return (data[index+1]&0x00ff|(data[index+0]&0x00ff)<<8);
	}

	/**
	 * 指定Index読み込み(int)
	 * @param data	データ配列
	 * @param index	データ読込位置
	 * @return		読み込みデータ
	 */
	public static int getInt(byte[] data, int index) {
		// Little-endian 32-bit read. Each byte is masked with 0xff first so its own sign extension
		// cannot spill into higher bits. A byte of 0x80 or more at index+3 lands in the sign bit
		// and makes the result negative.
		return (data[index + 0] & 0x000000ff) | (data[index + 1] & 0x000000ff)<< 8 |
			   (data[index + 2] & 0x000000ff) << 16 | (data[index + 3] & 0x000000ff)<< 24;
	}

	/**
	 * 指定Index読み込み(int BigEndian型）
	 * @param data	データ配列
	 * @param index	データ読込位置
	 * @return		読み込みデータ
	 */
	public static int getIntR(byte[] data, int index) {
		// Same as getInt with the byte order reversed: data[index] supplies bits 24..31.
		return (data[index + 3] & 0x000000ff) | (data[index + 2] & 0x000000ff)<< 8 |
			   (data[index + 1] & 0x000000ff) << 16 | (data[index + 0] & 0x000000ff)<< 24;
	}

	/**
	 * 1byte情報読み込み
	 * @param data
	 * @param index
	 * @return
	 */
	public static int getByte(byte[] data, int index) {
		// Masking returns the byte as 0..255 instead of the sign-extended -128..127.
		return (int)(data[index] & 0xff);
	}

	/**
	 * 指定Index書き込み(byte)
	 * @param data	データ配列
	 * @param index	データ書込み位置
	 * @param out	書きこみデータ
	 */
	public static void setByte(byte[] data, int index, byte out) {
		data[index] = out;
	}

	/**
	 * 指定Index書き込み(short)
	 * @param data	データ配列
	 * @param index	データ書込み位置
	 * @param out	書きこみデータ
	 */
	public static final void setShort(byte[]data, int index, short out) {
		// Stores the low byte first, mirroring getShort and getUShort; 0x1234 is written as 0x34
		// then 0x12.
		data[index+0] = (byte)(0x00ff & out);
		data[index+1] = (byte)((0xff00 & out) >> 8);
	}

	/**
	 * 指定Index書き込み(int)
	 * @param data	データ配列
	 * @param index	データ書込み位置
	 * @param out	書きこみデータ
	 */
	public static final void setInt(byte[] data, int index, int out) {
		// Little-endian store matching getInt. The arithmetic shift on the top byte does not
		// matter, because the byte cast keeps only the low 8 bits.
		data[index + 0] = (byte)(0x000000ff & out);
		data[index + 1] = (byte)((0x0000ff00 & out) >> 8);
		data[index + 2] = (byte)((0x00ff0000 & out) >> 16);
		data[index + 3] = (byte)((0xff000000 & out) >> 24);
	}
	
	/**
	 * 指定Index読み込み(unsigned int) 24bit版
	 * @param data	データ配列
	 * @param index	データ読込位置
	 * @return		読み込みデータ
	 */
	public static int getInt24(byte[] data, int index) {
		// Three-byte little-endian read. Bits 24..31 stay zero, so the result is never negative
		// (0..16777215).
		return ((data[index + 0] & 0x000000ff) | (data[index + 1] & 0x000000ff)<< 8 |
			    (data[index + 2] & 0x000000ff) << 16);
	}

	// ----------------------------------------------------------------
	// 纵向存储的bit配列数据
	private static final int[] BITMASK = {
		0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01,
	};
	
	/**
	 * 配列ビットデータ縦軸読み込み
	 * @param data 配列データ
	 * @param offset 配列データオフセット
	 * @param no ビット位置
	 */
	public static boolean getBit(byte[] data, int offset, int no) {
		// Bits are numbered MSB-first from offset: no >> 3 picks the byte and no & 7 picks the
		// mask. For example, no=10 tests byte offset+1 with mask 0x20.
		return ((data[(no >> 3) + offset] & BITMASK[no & 0x07]) != 0);
	}
	
	/**
	 * 配列ビットデータ縦軸書き込み
	 * @param data 配列データ
	 * @param offset 配列データオフセット
	 * @param no ビット位置
	 * @param value ビット書き込み値。
	 */
	public static void setBit(byte[] data, int offset, int no, boolean value) {
		if ( value ) {
			data[(no >> 3) + offset] |= BITMASK[no & 0x07];
		} else {
			// XOR with 0xff inverts the mask so that only this one bit is cleared.
			data[(no >> 3) + offset] &= 0xff ^ BITMASK[no & 0x07];
		}
		return;
	}
	
	/**
	 * 1バイト情報をBooleanにする。
	 */
	public static boolean getBoolean(byte[] data, int index) {
		return (data[index] != 0 ? true: false);
	}

	/**
	 * ブール値をint値に変換する。
	 * @param b
	 * @return
	 */
	public static int bool2int(boolean b){
		return  (!b? 0:1);
	}

	/**
	 * int値をブール値に変換する。
	 * @param b
	 * @return
	 */
	public static boolean int2bool(int b){
		return (b != 0);
	}

	public static void zeroByte(byte[] arry, int start, int loop) {
		for (int dx = 0; dx < loop; dx++) {
			arry[start + dx] = 0;
		}
	}
	
	/**
	 * Builds a decimal string padded with leading zeros to at least zero digits, dividing by
	 * 10^(zero-1) down to 1. For num=7, zero=4: digit=1000, so it appends 0,0,0,7 and returns
	 * "0007". Wider numbers are not cut: 12345 with zero=4 appends "12" and then 3,4,5. With zero
	 * ≤ 1 it returns num alone.
	 */
	public static String numToStrWithZero(int num, int zero) {
		int digit = 1;
		for (int dx = 0; dx < zero-1; dx++) {
			digit *= 10;
		}
		StringBuilder builder = new StringBuilder();
		int oldNum = num;
		while (digit != 0) {
			builder.append(oldNum/digit);
			oldNum %= digit;
			digit /= 10;
		}
		return builder.toString();
	}
	

	/* ----------------------------------------------------------------
	* RECT / POINT
	-----------------------------------------------------------------*/
	public static void setRECT(int[] rect, int x, int y, int w, int h) {
		// Every rect helper here relies on this order: index 0 is x, 1 is y, 2 is width and 3 is
		// height.
		rect[0] = x;
		rect[1] = y;
		rect[2] = w;
		rect[3] = h;
	}
	public static void copyRECT(int[] dstRect, int[] srcRect) {
		dstRect[0] = srcRect[0];
		dstRect[1] = srcRect[1];
		dstRect[2] = srcRect[2];
		dstRect[3] = srcRect[3];
	}
	public static void setPOINT(int[] point, int x, int y) {
		point[0] = x;
		point[1] = y;
	}
	public static void copyPOINT(int[] dstPoint, int[] srcPoint) {
		dstPoint[0] = srcPoint[0];
		dstPoint[1] = srcPoint[1];
	}
	public static boolean equalPOINT(int[] p1, int[] p2) {
		boolean ret = false;
		if ( (p1[0] == p2[0]) && (p1[1] == p2[1]) ) ret = true;
		return ret;
	}
	public static void setSIZE(int[] size, int width, int height) {
		size[0] = width;
		size[1] = height;
	}

	/**
	 * A zoom of 0 leaves dstPoint untouched. Mode 0 always scales. Any other mode is compared with
	 * isZoom(zoom) (1 same size, 2 enlarge, 3 shrink): a match scales, a mismatch copies the
	 * source unchanged.
	 */
	public static void zoomPOINT( int[] dstPoint, int[] srcPoint, int zoom, int mode ) {
		if ( zoom != 0 ) {
			if ( isZoom(zoom)==mode || mode == 0 )
				zoomPOINT( dstPoint, srcPoint, zoom );
			else
				BSLib.copyPOINT(dstPoint, srcPoint);
		}
	}
	/**
	 * Same gating as the point form, applied to all four rect entries.
	 */
	public static void zoomRECT( int[] dstRect, int[] srcRect, int zoom, int mode ) {
		if ( zoom != 0 ) {
			if ( isZoom(zoom)==mode || mode == 0 )
				zoomRECT( dstRect, srcRect, zoom );
			else
				BSLib.copyRECT(dstRect, srcRect);
		}
	}
	/**
	 * Same gating; the scaling branch maps zoomed values back with zoomScrtoDisp.
	 */
	public static void zoomScrtoDisp( int[] dstRect, int[] srcRect, int zoom, int mode ) {
		if ( zoom != 0 ) {
			if ( isZoom(zoom)==mode || mode == 0 )
				zoomScrtoDisp( dstRect, srcRect, zoom );
			else
				BSLib.copyRECT(dstRect, srcRect);
		}
	}
	/**
	 * In the scaling branch only entries 0 and 1 are written, through zoomScrtoOff. The copy
	 * branch copies all four.
	 */
	public static void zoomScrtoPoint( int[] dstRect, int[] srcRect, int zoom, int mode ) {
		if ( zoom != 0 ) {
			if ( isZoom(zoom)==mode || mode == 0 )
				zoomScrtoOff( dstRect, srcRect, zoom );
			else
				BSLib.copyRECT(dstRect, srcRect);
		}
	}
	/**
	 * ポイントをズームする
	 */
	private static void zoomPOINT( int[] dstPoint, int[] srcPoint, int zoom ) {
		// Computes value*zoom/100 truncated toward zero; 33 at zoom 150 gives 49.5, which becomes
		// 49.
		dstPoint[0] = (int) ((float) (srcPoint[0] * zoom) / 100);
		dstPoint[1] = (int) ((float) (srcPoint[1] * zoom) / 100);
	}
	/**
	 * 矩形をズームする
	 */
	private static void zoomRECT( int[] dstRect, int[] srcRect, int zoom ) {
		dstRect[0] = (int) ((float) (srcRect[0] * zoom) / 100);
		dstRect[1] = (int) ((float) (srcRect[1] * zoom) / 100);
		dstRect[2] = (int) ((float) (srcRect[2] * zoom) / 100);
		dstRect[3] = (int) ((float) (srcRect[3] * zoom) / 100);
	}
	/**
	 * スクリーンから画面への矩形をズームする
	 */
	private static void zoomScrtoDisp( int[] dstRect, int[] srcRect, int zoom ) {
		// Inverse of zoomRECT: value*100/zoom rounded up by ceil, so the result is never below the
		// exact quotient. For example, 49 at zoom 150 gives 32.67, which becomes 33.
		dstRect[0] = (int) Math.ceil( (float) (srcRect[0] * 100) / zoom );
		dstRect[1] = (int) Math.ceil( (float) (srcRect[1] * 100) / zoom );
		dstRect[2] = (int) Math.ceil( (float) (srcRect[2] * 100) / zoom );
		dstRect[3] = (int) Math.ceil( (float) (srcRect[3] * 100) / zoom );
	}
	/**
	 * スクリーンから画面へのポイントをズームする
	 */
	private static void zoomScrtoOff( int[] dstRect, int[] srcRect, int zoom ) {
		// Point form of zoomScrtoDisp; only x and y are written.
		dstRect[0] = (int) Math.ceil( (float) (srcRect[0] * 100) / zoom );
		dstRect[1] = (int) Math.ceil( (float) (srcRect[1] * 100) / zoom );
	}
	
	/**
	 * ズームレートが等倍か、縮小か、拡大かを判断する
	 * @param zoomrate ズームレート
	 * @return -1：無効、1：等倍、2：拡大、3：縮小
	 */
	public static int isZoom(int zoomrate) {
		// For example, 150 gives 2 and 75 gives 3. Negative rates also fall through to 3.
		int retstat = 0;
		if ( zoomrate == 0 ) { retstat = -1; }
		else if ( zoomrate == 100 ) { retstat = 1; }
		else if ( zoomrate > 100 ) { retstat = 2; }
		else { retstat = 3; }
		return retstat;
	}
	
	/**
	 * ズームレートが整数倍かどうを判断する
	 * @param zoomrate ズームレート
	 * @return	true:整数倍 / false:そうじゃない場合。
	 */
	public static boolean isZoomIntegral(int zoomrate) {
		// True for 50 and for any non-zero multiple of 100, such as 200, 300 or -100. Every other
		// value gives false.
		boolean isIntegral = false;
		if ( zoomrate == 0 ) { isIntegral=false; }
		else if ( zoomrate == 50 ) { isIntegral=true; }
		else if ( zoomrate % 100 == 0 ) { isIntegral=true; }
		return isIntegral;
	}
	
	/**
	 * バイト配列塗りつぶし
	 */
	public static void bytefill(byte a[],byte val,int len){
		// fill 1st byte
		if (len > 0)
				a[0]=val;
		// Fills by doubling: once a[0] is set, each pass copies the already-filled prefix directly
		// after itself. For len=5, step 1 copies 1 element, step 2 copies 2, and step 4 copies
		// min(1,4)=1, so a[0..4] is filled in three arraycopy calls. With len ≤ 0 the array is not
		// touched.
		for(int step=1;step<len;step+=step){
			int copylen=(len-step)<step?(len-step):step;
			System.arraycopy(a,0,a,step,copylen);
		}
	}

	/**
	 * short値配列塗りつぶし（最後の引数が使用サイズ）
	 */
	public static void shortfill(short a[],short val,int len){
		// fill 1st element
		if (len > 0)
				a[0]=val;
		// Same doubling fill as bytefill, for short arrays.
		for(int step=1;step<len;step+=step){
			int copylen=(len-step)<step?(len-step):step;
			System.arraycopy(a,0,a,step,copylen);
		}
	}

	/**
	 * dstRectにsarecとaの共通矩形をつめて返す。
	 * 返値は、共通矩形がある場合、true。それ以外はfalseを返す（dstRectは変更しない）。
	 * @param dstRect  結果共通矩形をつめて返す。
	 * @param sarec  対象rect
	 * @param a      ２つ目のrect
	 */
	public static final boolean intersectRect(int[] dstRect, int[] sarec, int[] a) {
		// The overlap runs from the larger left and top edges to the smaller right and bottom
		// edges.
		int x1,y1,x2,y2;
		x1 = (sarec[0] >= a[0] ? sarec[0] : a[0]);
		y1 = (sarec[1] >= a[1] ? sarec[1] : a[1]);
		x2 = ((sarec[0] + sarec[2]) > (a[0] + a[2])) ? (a[0] + a[2]):(sarec[0] + sarec[2]);
		y2 = ((sarec[1] + sarec[3]) > (a[1] + a[3])) ? (a[1] + a[3]) : (sarec[1] + sarec[3]);

		// 交差領域の判定
		if ((x1 < x2) && (y1 < y2)) {
			// Because the test is strict, rects that only touch (x1 == x2) count as not
			// overlapping, and dstRect is written only on success. For example, {0,0,10,10} and
			// {5,5,10,10} give {5,5,5,5}.
			dstRect[0] = x1;
			dstRect[1] = y1;
			dstRect[2] = x2 - x1;
			dstRect[3] = y2 - y1;
			return true;
		}
		
		return false;
	}

	/**
	 * Bsrectにsarecを重ね合わせる。rdrectリングにて領域を作る。
	 * @param rdrect 領域を格納する矩形リング
	 * @param barec 重ね合わせ対象の矩形
	 * @param sarec  重ね合わせる矩形
	 * @return		作成した矩形の数
	 */
	public static final int diffRect(int[] barec, int[] sarec, int[][] rdrect, int step) {

		// Cuts sarec into the parts lying outside barec and writes them into rdrect starting at
		// index step. Because step is a local copy, the caller learns how many entries were
		// written only from the return value. For barec {10,10,10,10} and sarec {0,0,30,30} the
		// result is left {0,0,10,30}, right {20,0,10,30}, top {10,0,10,10} and bottom
		// {10,20,10,10}, with count 4.
		int		ringcnt=0;
		int[]	difrec = new int[4];

		// intersectRect only decides which case applies. Its output in difrec is overwritten at
		// once by sarec, which then shrinks as each strip is cut off.
		if (BSLib.intersectRect(difrec, barec, sarec) == true) {
			difrec[0] = sarec[0];
			difrec[1] = sarec[1];
			difrec[2] = sarec[2];
			difrec[3] = sarec[3];

			// 左側の領域ができるか
			if(difrec[0] < barec[0] && barec[0] <= difrec[0]+difrec[2]){
				rdrect[step][0] = difrec[0];
				rdrect[step][1] = difrec[1];
				rdrect[step][2] = barec[0] - difrec[0];
				rdrect[step][3] = difrec[3];
				// A strip counts only when both its width and height are positive. A zero-sized
				// candidate stays in rdrect[step] and is overwritten by the next strip.
				if(rdrect[step][2] > 0 && rdrect[step][3] > 0){
					step++;
					ringcnt++;
					// Moving difrec's left edge to barec's left edge keeps the later right, top
					// and bottom strips from overlapping this left strip.
					difrec[2]	-= (barec[0] - difrec[0]);
					difrec[0]	= barec[0];
				}
			}
			// 右側に領域ができるか
			if(difrec[0] < (barec[0]+barec[2]) && (barec[0]+barec[2]) <= (difrec[0]+difrec[2])){
				rdrect[step][0] = barec[0] + barec[2];
				rdrect[step][1] = difrec[1];
				rdrect[step][2] = (difrec[0] + difrec[2]) - (barec[0] + barec[2]);
				rdrect[step][3] = difrec[3];
				if (rdrect[step][2] > 0 && rdrect[step][3] > 0) {
					step++;
					ringcnt++;
					// After this, difrec ends at barec's right edge, so the top and bottom strips
					// cover only the middle column.
					difrec[2]  = (barec[0] + barec[2] - difrec[0]);
				}
			}
			// 上部に領域ができるか
			if(difrec[1] < barec[1] && barec[1] <= (difrec[1]+difrec[3])){
				rdrect[step][0] = difrec[0];
				rdrect[step][1] = difrec[1];
				rdrect[step][2] = difrec[2];
				rdrect[step][3] = barec[1] - difrec[1];
				if (rdrect[step][2] > 0 && rdrect[step][3] > 0) {
					step++;
					ringcnt++;
					// Same narrowing vertically, so the bottom strip starts below barec's top
					// edge.
					difrec[3]	-= (barec[1] - difrec[1]);
					difrec[1]	= barec[1];
				}
			}
			// 下部に領域ができるか
			if (difrec[1] <= (barec[1] + barec[3]) && (barec[1] + barec[3]) < (difrec[1] + difrec[3])) {
				rdrect[step][0] = difrec[0];
				rdrect[step][1] = barec[1] + barec[3];
				rdrect[step][2] = difrec[2];
				rdrect[step][3] = (difrec[1] + difrec[3]) - (barec[1] + barec[3]);
				if (rdrect[step][2] > 0 && rdrect[step][3] > 0) {
					step++;
					ringcnt++;
					difrec[3]	 = barec[1] + barec[3] - difrec[1];
				}
			}
		}else{
			// With no overlap, barec itself is written as the single region.
			rdrect[step][0] = barec[0];
			rdrect[step][1] = barec[1];
			rdrect[step][2] = barec[2];
			rdrect[step][3] = barec[3];
			step++;
			ringcnt++;
		}
		return ringcnt;
	}

	/**
	 * @param arec	矩形和
	 * @param srec	元の矩形
	 * @param a	ユニオンする矩形
	 */
	public static void unionRect(int[] arec,int[] srec, int[] a) {
		unionRect(arec, srec, a[0], a[1], a[2], a[3]);
	}
	public static void unionRect(int[] arec, int[] srec, int x, int y, int w, int h) {
		// The result is built in dst and copied at the end, so arec may be the same array as srec.
		int[] dst = new int[4];

		// A negative width or height in the added rect leaves arec unchanged.
		if (w < 0 || h < 0) return;

		// 矩形の幅
		if (srec[2] < 0) {
			// A negative srec width marks that axis as empty, so the union takes the added rect's
			// x and width as given.
			dst[0] = x;
			dst[2] = w;
		} else {
			dst[0] = (srec[0] < x ? srec[0] : x);
			// The union spans from the smaller left edge to the larger right edge. For example,
			// srec x 0, width 10 combined with x 5, width 20 gives x 0, width 25.
			dst[2] = ((srec[0] + srec[2]) > (x + w) ?
				(short)(srec[0] + srec[2] - dst[0]) :
				(short)(x + w - dst[0])) ;
		}

		// 矩形の高さ
		if (srec[3] < 0) {
			// The vertical axis follows the same rules as the horizontal one.
			dst[1] = y;
			dst[3] = h;
		} else {
			dst[1] = ((srec[1] < y) ? srec[1] : y);
			dst[3] = ((srec[1] + srec[3]) > (y + h) ?
				(short)(srec[1] + srec[3] - dst[1]) :
				(short)(y + h - dst[1]));
		}
		BSLib.copyRECT(arec, dst);
	}

	public static int ABS(int a) {
		return (a < 0 ? a * -1 : a);
	}

	public static int pointLength(int[] start, int[] end) {
		// Both deltas are scaled by 4 and capped at 65535 before the Euclidean length is taken. So
		// (0,0) to (3,4) returns sqrt(12²+16²) = 20, four times the pixel distance.
		long p1 = (end[0] - start[0]) * 4;
		long p2 = (end[1] - start[1]) * 4;

		int dven = (int)((p1 > 65535) ? 65535 : p1);
		int dvse = (int)((p2 > 65535) ? 65535 : p2);
		return (int)Math.sqrt(dven * dven + dvse * dvse);
	}


	public static void putString(Graphics g, String pstr, int bcolor, int sx, int sy, int fixflg, Font cfont,
			int axadd, int yadd, boolean addmode) {

		// cfont is used without a null check, so it must be non-null.
		if (null == pstr || null == g) return;

		int len = cfont.stringWidth(pstr);
		int rsy = cfont.getHeight() + 1;

		// fixflg alignment bits: 0x01 centres the text on sx and 0x02 right-aligns it. 0x10 and
		// 0x20 do the same vertically, using the font height + 1. For example, a width of 40 at sx
		// 100 with 0x01 draws from 80. If both bits of an axis are set, both subtractions apply.
		if ((fixflg & 0x01) != 0) sx -= (len / 2);
		if ((fixflg & 0x02) != 0) sx -= len;
		if ((fixflg & 0x10) != 0) sy -= (rsy / 2);
		if ((fixflg & 0x20) != 0) sy -= rsy;

		// The extra offsets are added after alignment, so they shift the aligned text rather than
		// change its anchor.
		if (addmode == true) {
			sx += axadd;
			sy += yadd;
		}

		g.setFont(cfont);
		// The colour passes through setColorRGB's red/blue swap, so bcolor must use that method's
		// byte layout.
		BSLib.setColorRGB(g, bcolor);
		g.drawString(pstr, sx, sy, Graphics.LEFT | Graphics.TOP);

		// 太文字描画の為、文字列をオフセット描画
		if ( (fixflg & 0x40) != 0 ) {
			++sx;
			g.drawString(pstr, sx, sy, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * リソースから読んだ画像を描画する。
	 */
	public static void putResImage(Graphics g, Image image, int x, int y, int fixflg, int ofsx, int ofsy, boolean addmode) {

		// Only g is checked; image is dereferenced directly.
		if (null == g) return;

		int sx = x;
		int sy = y;

		int picw = image.getWidth();
		int pich = image.getHeight();

		// Uses the same alignment bits as putString, measured by the image's width and height.
		if ((fixflg & 0x01) != 0) sx -= (picw / 2);
		if ((fixflg & 0x02) != 0) sx -= picw;
		if ((fixflg & 0x10) != 0) sy -= (pich / 2);
		if ((fixflg & 0x20) != 0) sy -= pich;

		if (addmode == true) {
			sx += ofsx;
			sy += ofsy;
		}
		g.drawImage(image, sx, sy, Graphics.LEFT | Graphics.TOP);
	}

	public static String newString(byte[] data, int offset, int length, boolean codeset) {
		String encode = (codeset ? BSTerminalInfo.getEncode(BSObfuscate.getObfuscateTblIndex()) : null);
		return newString(data, offset, length, encode);
	}

	public static String newString(byte[] data, int offset, int length, String encode) {
		String str = null;
		try {
			// Any exception, such as an unsupported encoding name or an out-of-range offset or
			// length, is swallowed and null is returned, so callers must handle null.
			str = (encode == null ? new String(data, offset, length) : new String(data, offset, length, encode));
		} catch (Exception e) {
		}
		return str;
	}

	public static void setColorRGB(Graphics g, int bcolor) {
		// 上位8bitをアルファ、R と B を入れ替えて設定する
		int a = bcolor >> 24;
		// bcolor keeps red in its low byte and blue in bits 16–23, and these are swapped into
		// 0xRRGGBB order; 0x0000FF becomes 0xFF0000. A top byte of 0 is passed as alpha 255
		// (opaque). The shift is arithmetic, so alpha carries bcolor's sign.
		g.setColor( ((bcolor & 0x0000ff) << 16) | (bcolor & 0x00ff00) | ((bcolor & 0xff0000) >> 16), (a == 0 ? 255 : a));
	}

	// ----------------------------------------------------------------
	// オフスクリーンに色をつめる
	// ----------------------------------------------------------------
	public static void clrOffscr(int[] clip, Graphics g, int[] clracm, int[]osrec, boolean flg) {
		// 0xffffff reads the same in either byte order, so this always fills with white.
		fillOffscr(clip, g, 0xffffff, clracm, osrec, flg);
	}

	/**
	 * With flg true, the target area is osrec itself, and the clip, given relative to osrec, is
	 * shifted by osrec's origin. With flg false, the area is clracm's size placed at 0,0 and the
	 * clip is used as is. A null clip covers all of osrec's size. Only the overlap of area and
	 * clip is filled, and nothing is drawn when they do not overlap.
	 */
	public static void fillOffscr(int[] clip, Graphics g, int c, int[] clracm, int[] osrec, boolean flg) {

		if (null == g) return;
		int[] dsrec = new int[4];
		int[] usrec = new int[4];
		int[] dst = new int[4];

		if (flg == true) BSLib.copyRECT(dsrec, osrec);
		else         BSLib.setRECT(dsrec, 0, 0, clracm[2], clracm[3]);

		if (clip == null) BSLib.setRECT(usrec, 0, 0, osrec[2], osrec[3]);
		else          BSLib.copyRECT(usrec, clip);

		if (flg == true) {
			usrec[0] += osrec[0];
			usrec[1] += osrec[1];
		}
		if (BSLib.intersectRect(dst, dsrec, usrec) == true) {
			BSLib.setColorRGB(g, c);
			g.fillRect(dst[0], dst[1], dst[2], dst[3]);
		}
	}
	/**
	 * Sets up area and clip exactly as fillOffscr does. The outline drawn is the clip rect usrec,
	 * and the intersection only decides whether anything is drawn.
	 */
	public static void frameOffscr(int[] clip, Graphics g, int c, int[] clracm, int[] osrec, boolean flg) {

		if (null == g) return;
		int[] dsrec = new int[4];
		int[] usrec = new int[4];
		int[] dst = new int[4];

		if (flg == true) BSLib.copyRECT(dsrec, osrec);
		else         BSLib.setRECT(dsrec, 0, 0, clracm[2], clracm[3]);

		if (clip == null) BSLib.setRECT(usrec, 0, 0, osrec[2], osrec[3]);
		else          BSLib.copyRECT(usrec, clip);

		if (flg == true) {
			usrec[0] += osrec[0];
			usrec[1] += osrec[1];
		}
		if (BSLib.intersectRect(dst, dsrec, usrec) == true) {
			BSLib.setColorRGB(g, c);
			g.drawRect(usrec[0], usrec[1], usrec[2], usrec[3]);
		}
	}
	public static void lineOffscr(int x1, int y1, int x2, int y2, Graphics g, int c, int ofsx, int ofsy, boolean flg) {

		if (null == g) return;

		// With flg true, the offset is added to both endpoints.
		if (flg == true) {
			x1 += ofsx;
			y1 += ofsy;
			x2 += ofsx;
			y2 += ofsy;
		}
		BSLib.setColorRGB(g, c);
		g.drawLine(x1, y1, x2, y2);
	}

	// ----------------------------------------------------------------
	// オフスクリーンAからオフスクリーンBへ転送する
	// ----------------------------------------------------------------
	public static void copyOffscr(int[] asrec, Image aimage, int[] bdrec, Graphics dg, int[] acrec, int[] osrec, boolean addofs) {

		// Copies a region of aimage onto dg at a given position, clipped against a bound the size
		// of osrec placed at 0,0. A null asrec takes all of acrec's size, and a null bdrec places
		// the output at 0,0. The destination size always starts equal to the source size.
		if (aimage == null || null == dg) return;
		int[] srcrec = new int[4];
		int[] dstrec = new int[4];
		int[] av0 = new int[4];
		int[] av1 = new int[4];

		// 転送元領域
		if (asrec == null) {
			BSLib.setRECT(srcrec, 0, 0, acrec[2], acrec[3]);
		} else {
			BSLib.copyRECT(srcrec, asrec);
		}
		// 出力先領域
		if (bdrec == null) {
			BSLib.setRECT(dstrec, 0, 0, srcrec[2], srcrec[3]);
		} else {
			BSLib.setRECT(dstrec, bdrec[0], bdrec[1], srcrec[2], srcrec[3]);
		}
		// 転送先制約
		BSLib.setRECT(av1, 0, 0, osrec[2], osrec[3]);

		// 制約領域とsrcrecとクリッピング
		if (BSLib.intersectRect(av0, av1, srcrec) == true) {
			// 転送元領域
			if (srcrec[0] < av0[0]) {
				// Trimming the source's left edge moves the destination right by the same amount,
				// keeping pixels aligned. For example, srcrec {-5,0,20,10} against {0,0,100,100}
				// becomes width 15 with source x 0, and the destination x grows by 5.
				srcrec[2] -= (av0[0] - srcrec[0]);
				dstrec[2] =  srcrec[2];
				dstrec[0] += (av0[0] - srcrec[0]);
				srcrec[0] =  av0[0];
			}
			if (srcrec[2] > av0[2]) {
				srcrec[2] =  av0[2];
				dstrec[2] =  srcrec[2];
			}
			if (srcrec[1] < av0[1]) {
				srcrec[3] -= (av0[1] - srcrec[1]);
				dstrec[3] =  srcrec[3];
				dstrec[1] += (av0[1] - srcrec[1]);
				srcrec[1] =  av0[1];
			}
			if (srcrec[3] > av0[3]) {
				srcrec[3] =  av0[3];
				dstrec[3] =  srcrec[3];
			}
			// 転送先領域
			if (BSLib.intersectRect(av0, av1, dstrec) == true) {
				// The second pass clips the destination against the same bound and trims the
				// source to match, so the two rects keep equal sizes.
				if (dstrec[0] < av0[0]) {
					dstrec[2] -= av0[0] - dstrec[0];
					srcrec[2] =  dstrec[2];
					srcrec[0] += av0[0] - dstrec[0];
					dstrec[0] =  av0[0];
				}
				if (dstrec[2] > av0[2]) {
					dstrec[2] =  av0[2];
					srcrec[2] =  dstrec[2];
				}
				if (dstrec[1] < av0[1]) {
					dstrec[3] -= av0[1] - dstrec[1];
					srcrec[3] =  dstrec[3];
					srcrec[1] += av0[1] - dstrec[1];
					dstrec[1] =  av0[1];
				}
				if (dstrec[3] > av0[3]) {
					dstrec[3] =  av0[3];
					srcrec[3] =  dstrec[3];
				}
				// Nothing is drawn if clipping leaves zero width or height.
				if (srcrec[3] > 0 && srcrec[2] > 0) {

					// コピー
					if (addofs == true) {
						// The osrec origin is added only after all clipping, so the clipping above
						// works in coordinates local to osrec.
						dstrec[0] += osrec[0];
						dstrec[1] += osrec[1];
					}
					dg.drawRegion(aimage, srcrec[0], srcrec[1], srcrec[2], srcrec[3], 0, dstrec[0], dstrec[1],
						Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	// ----------------------------------------------------------------
	// オフスクリーンをクリッピングする
	// ----------------------------------------------------------------
	public static void clipOffscr(Graphics g, int cx, int cy, int cw, int ch,
			int[] dcsiz, int[] osrec, int[] clp, boolean flg) {
		if (null == g) return;
		// A positive width and height set this clip, shifted by osrec's origin when flg is true.
		// Otherwise the clip resets to the full size of clp (flg true) or dcsiz (flg false).
		if (cw > 0 && ch > 0) {
			if (flg == true) {
				cx += osrec[0];
				cy += osrec[1];
			}
			g.setClip(cx, cy, cw, ch);
		} else {
			if (flg == true) g.setClip(0, 0, clp[2], clp[3]);
			else         g.setClip(0, 0, dcsiz[2], dcsiz[3]);
		}
	}
	public static void clipOffscr(Graphics g, int[] cliprec, int[] dcsiz, int[] osrec, int[] clp, boolean flg) {
		// A null cliprec takes the reset path by passing zero sizes.
		if (cliprec != null) BSLib.clipOffscr(g, cliprec[0], cliprec[1], cliprec[2], cliprec[3], dcsiz, osrec, clp, flg);
		else              BSLib.clipOffscr(g, 0, 0, 0, 0, dcsiz, osrec, clp, flg);
	}

	// ----------------------------------------------------------------
	// オフスクリーンにスケールをつけて転送を行う
	// ----------------------------------------------------------------
	public static void scaledOffscr(
		Graphics g, Image aimage, int dx, int dy, int dw, int dh,
		int sx, int sy, int sw, int sh, int addx, int addy, boolean addofs) {

		if (null == g) return;
		// A null image or any non-positive size makes the call a no-op.
		if (null == aimage || dw <= 0 || dh <= 0 || sw <= 0 || sh <= 0) {
			return;
		}
		if (addofs == true) {
			dx += addx;
			dy += addy;
		}
		g.drawRegionScaleSize(aimage, sx, sy, sw, sh, 0, dx, dy, dw, dh,
			Graphics.LEFT | Graphics.TOP);
	}

	public static void copyScaledOffscr(Graphics dg, Image bdimage, Image aimage,
			int[] bdrec, int[] acrec, float zoom, boolean ubrnz, boolean useBdRec) {
		// Uses the same zoom factor for width and height.
		copyScaledOffscr(dg, bdimage, aimage, bdrec, acrec, zoom, zoom, ubrnz, useBdRec);
	}

	public static void copyScaledOffscr(Graphics dg, Image bdimage, Image aimage,
			int[] bdrec, int[] acrec, float zoomW, float zoomH, boolean ubrnz, boolean useBdRec) {

		if (null == dg || null == aimage) return;
		// bdrec must be non-null; a non-positive width or height returns without drawing.
		if ( bdrec[2] <= 0 || bdrec[3] <= 0 ) return;

		int[] dstrec = new int[4];
		int[] srcrec = new int[4];

		// With useBdRec false, the output is placed at 0,0 using bdrec's size.
		if (useBdRec == true) {
			BSLib.copyRECT(dstrec, bdrec);
		} else {
			BSLib.setRECT(dstrec, 0, 0, bdrec[2], bdrec[3]);
		}
		if (acrec == null) {
			BSLib.setRECT(srcrec, 0, 0, aimage.getWidth(), aimage.getHeight());
		} else {
			BSLib.copyRECT(srcrec, acrec);
		}
		// When ubrnz is true, scaling is done only by drawRegionScaleSize and Gradia is never
		// tried.
		if (ubrnz) {
			dg.drawRegionScaleSize(aimage, srcrec, dstrec);
		} else {
			boolean tmpIsGradia = BSLib.isGradia();
			// Gradia is skipped if either bitmap reports a null Config. On this path Gradia writes
			// straight into bdimage's bitmap rather than drawing through dg, so bdimage must be
			// non-null.
			if ((aimage.getBitmap().getConfig() == null ||
				bdimage.getBitmap().getConfig() == null)) {
				tmpIsGradia = false;
			}
			// drawGradiaImage runs only when Gradia is on; the Matrix path runs when Gradia is off
			// or its draw returns false.
			if ((tmpIsGradia && !BSLib.drawGradiaImage(aimage.getBitmap(),
					srcrec[0], srcrec[1], srcrec[2], srcrec[3],
					bdimage.getBitmap(), dstrec[0], dstrec[1], dstrec[2], dstrec[3])) ||
				(!tmpIsGradia)) {

				System.gc();
				Matrix mat = new Matrix();
				// The Matrix scales by the zoom percentages / 100, so the drawn size follows zoomW
				// and zoomH. dstrec supplies only the position here; its width and height are used
				// only by the Gradia path.
				mat.postScale(zoomW/100, zoomH/100);
				dg.drawRegion(Bitmap.createBitmap(
					aimage.getBitmap(), srcrec[0], srcrec[1], srcrec[2], srcrec[3], mat, true),
					dstrec[0], dstrec[1]);
			}
		}
	}

	public static void copyWide(Graphics dg, Image bitmap,
			int[] pos, int[] src, int[] dst, float zoom, boolean drawScaledRegion) {

		int[] srcrec = new int[4];
		int[] dstrec = new int[4];
		BSLib.copyRECT(srcrec, src);
		BSLib.copyRECT(dstrec, dst);
		// pos, when given, shifts the destination position.
		if (pos != null) {
			dstrec[0] += pos[0];
			dstrec[1] += pos[1];
		}
		if (drawScaledRegion) {
			dg.drawRegionScaleSize(bitmap,
				srcrec[0], srcrec[1], srcrec[2], srcrec[3], 0,
				dstrec[0], dstrec[1], dstrec[2], dstrec[3], Graphics.LEFT | Graphics.TOP);
		} else {
			boolean tmpIsGradia = BSLib.isGradia();
			if (bitmap.getBitmap().getConfig() == null) {
				tmpIsGradia = false;
			}
			System.gc();
			if (tmpIsGradia) {
				// Gradia scales into a temporary RGB_565 bitmap the size of dstrec. That bitmap is
				// drawn at dstrec's position only on success, and is recycled either way.
				Bitmap dstBitmap = Bitmap.createBitmap(dstrec[2], dstrec[3], Bitmap.Config.RGB_565);
				tmpIsGradia = BSLib.drawGradiaImage(bitmap.getBitmap(),
					srcrec[0], srcrec[1], srcrec[2], srcrec[3],
					dstBitmap, 0, 0, dstrec[2], dstrec[3]);
				if (tmpIsGradia) {
					dg.drawRegion(dstBitmap, dstrec[0], dstrec[1]);
				}
				dstBitmap.recycle();
			}
			// Gradiaが使えない、または失敗した場合は Matrix で拡縮する
			if (tmpIsGradia==false) {
				// Taken when Gradia is off, the source Config is null, or the Gradia draw failed.
				// A single zoom factor is applied to both axes.
				Matrix mat = new Matrix();
				float z = zoom/100;
				mat.postScale(z, z);
				dg.drawRegion(Bitmap.createBitmap(
					bitmap.getBitmap(), srcrec[0], srcrec[1], srcrec[2], srcrec[3], mat, true),
					dstrec[0], dstrec[1]);
			}
		}
	}

	/**
	 * スリープ
	 * @param miriSec スリープの時間　千分の一秒
	 */
	public static void runnerWait(long miriSec) {
		// An interrupt ends the sleep early and is swallowed. Thread.sleep clears the thread's
		// interrupted status when it throws.
		try { Thread.sleep(miriSec); } catch (InterruptedException e) {}
	}


	/**
	 * バックライトのOFFを実行させる。
	 */
	public static void backlightOffscr(Image bitmap, Graphics dg, int[] bcm, int bofs[]) {

		// Copies bitmap onto dg with bcm as the source size and bofs as the bound, then fills over
		// it with the fixed colour passed to fillOffscr, with flg false.
		int[] boundrec = new int[4];
		BSLib.copyRECT(boundrec, bcm);

		if (null == dg) dg = Image.createImage(boundrec[2], boundrec[3]).getGraphics();

		copyOffscr(null, bitmap, null, dg, boundrec, bofs, false);
		fillOffscr(null, dg, -2147483648, boundrec, bofs, false);
	}


	// ----------------------------------------------------------------
	// リソースイメージキャッシュを解放する
	// ----------------------------------------------------------------
	public static void releaseRSImgcash(Image[] imga){

		if (imga == null) return;
		// Each slot is recycled and set to null on its own. An exception on one image is ignored,
		// so the remaining images are still released.
		for(int i = 0; i < imga.length; i++){
			try {
				if (imga[i] != null) {
					imga[i].recycle();
					imga[i] = null;
				}
			} catch(Exception ex){
			}
		}
		System.gc();
	}


	// ----------------------------------------------------------------
	// ---- ﾌｧｲﾙ名作成（通常系）
	// p1  0:idStr	2,4:"k"	3:"page"
	// p2  番号
	// p3  master（nullでなければセグメント番号を付加）
	// p4　idStr
	// 戻り値  ﾌｧｲﾙ名
	// ----------------------------------------------------------------
	public static String mkFileName(int mode, int segment_no, BSMaster master) {
		return mkFileName(mode, segment_no, master, null);
	}
	public static String mkFileName(int mode, int segment_no, BSMaster master, String idStr) {

		String sbuf = null;
		// Modes 2 and 4 give "k", the header and a 4-digit segment_no: mode 2, segment 7, master
		// segment 12 gives "k0012_0007.bin". Mode 3 gives "page" plus 3 digits, or plus 4 digits
		// of segment_no-10000 when segment_no ≥ 10000. With a null master, 5 gives "page005.bin"
		// and 10023 gives "page0023.bin".
		switch (mode) {
		case -1:break;
		case 0: // id
			if (idStr != null) {
				sbuf = mkFileNameHeader(mode, idStr, master);
			}
			break;
		case 1:
			break;
		case 2:
		case 4:
			sbuf = mkFileNameHeader(mode, "k", master) + BSLib.numToStrWithZero(segment_no, 4);
			break;
		case 3: // ページ
			sbuf = mkFileNameHeader(mode, "page", master);
			if (segment_no >= 10000) {
				sbuf += numToStrWithZero(segment_no-10000, 4);
			} else {
				sbuf += numToStrWithZero(segment_no, 3);
			}
			break;
		default:
			break;
		}
		// For mode -1, mode 1, unlisted modes, or mode 0 with a null idStr, sbuf stays null and
		// string concatenation yields "null.bin".
		return (sbuf + ".bin");
	}
	private static String mkFileNameHeader(int mode, String idStr, BSMaster master) {
		String sb = idStr;

		// A master appends its segment number padded to 4 digits. The underscore is added only for
		// modes 2–4, so mode 0 gives idStr followed by, for example, "0012".
		if (master != null) {
			sb += numToStrWithZero(master.getSegmentNo(), 4);
			if (mode == 2 || mode == 3 || mode == 4) {
				sb += "_";
			}
		}
		return sb;
	}

	// ----------------------------------------------------------------
	// 配列のクリア
	// p2  配列
	// 戻り値  なし
	// ----------------------------------------------------------------
	public static void resetArray(int[] p2){

		int	p1;

		if (p2==null) return ;
		p1=p2.length;

		for(int i=0; i < p1; i++){
			p2[i]=0;
		}
	}

	/**
	 * パーツのプレビューを表示するためのオフセットを計算する
	 * @param p1  表示するRECT（幅・高さを使用）
	 * @param p2  表示位置を収める領域RECT
	 * @param p3  基準位置RECT
	 * @param clpos  基準位置
	 * @param srec  最終的なpreviewの座標が入ってる
	 * @return		(false   :NG(幅または高さが0)).
	 */
	public static boolean calcStepPreviewBounds(int[] p1, int[] p2, int[] p3, int clpos, int[] srec){

		// If p2 or p3 has zero width or height, the method returns false and leaves srec
		// untouched. Otherwise only srec[0] and srec[1] receive the position; srec[2] and srec[3]
		// are never written.
		boolean ret = true;
		int[] crec= new int[4];

		if(p3[2]==0||p3[3]==0||p2[2]==0||p2[3]==0){
			// 引数不足
			ret=false;
		}else{
			// フィの基準位置RECTと、その表示位置RECTの作成
			getStepRectFromPipot(p1, p3, clpos, crec);

			// 表示位置RECTを領域内に収めるように調整
			srec[0]= adjustStepRectFromSafety(crec[0], crec[2], p2[0], p2[2]);
			// Each axis is clamped independently against the matching span of p2.
			srec[1]= adjustStepRectFromSafety(crec[1], crec[3], p2[1], p2[3]);
		}
		return ret;

	}
	/**
	 * Pivot情報からパーツの座標とFI表示RECTを作成
	 * @param p1
	 * @param p2
	 * @param clpos
	 * @param out
	 */
	private static void getStepRectFromPipot(int[] p1, int[] p2, int clpos, int[] out){

		out[2] = p1[2];
		out[3] = p1[3];

		// clpos anchors the p1-sized rect inside p2: 0 centre, 1 right-middle, 2 top-right, 3
		// top-centre, 4 top-left, 5 left-middle, 6 bottom-left, 7 bottom-centre, 8 bottom-right.
		// For p2 {0,0,100,50} and a 20×10 item, clpos 0 gives (40,20). Any other clpos leaves
		// out[0] and out[1] as they were.
		switch(clpos){
		case	0:			out[0] = p2[0]+(p2[2]-out[2])/2;				out[1] = p2[1]+(p2[3]-out[3])/2;				break;
		case	1:			out[0] = p2[0]+p2[2]-out[2];					out[1] = p2[1]+(p2[3]-out[3])/2;				break;
		case	2:			out[0] = p2[0]+p2[2]-out[2];					out[1] = p2[1];								break;
		case	3:			out[0] = p2[0]+(p2[2]-out[2])/2;				out[1] = p2[1];								break;
		case	4:			out[0] = p2[0];								out[1] = p2[1];								break;
		case	5:			out[0] = p2[0];								out[1] = p2[1]+(p2[3]-out[3])/2;				break;
		case	6:			out[0] = p2[0];								out[1] = p2[1]+p2[3]-out[3];					break;
		case	7:			out[0] = p2[0]+(p2[2]-out[2])/2;				out[1] = p2[1]+p2[3]-out[3];					break;
		case	8:			out[0] = p2[0]+p2[2]-out[2];					out[1] = p2[1]+p2[3]-out[3];					break;
		}
	}

	/**
	 * 座標を矩形和の中に収めるように調整する。
	 * @param cpos	座標値
	 * @param csiz	幅
	 * @param bpos	矩形と和原点値
	 * @param bsiz	矩形和のサイズ
	 * @return		調整後の位置
	 */
	private static int adjustStepRectFromSafety(int cpos, int csiz, int bpos, int bsiz){
		int	mvl=0;
		int	mvr=0;
		int	mv=0;
		int	bend=bpos+bsiz;
		int	cend=cpos+csiz;

		// When the item is narrower than the area, it is pushed in from whichever side it
		// overhangs, checking the left side first. With an area of 0..100 and size 20, cpos -5
		// becomes 0, and cpos 90 (ending at 110) moves by -10 to 80.
		if(csiz<bsiz){
			//左へ寄るか
			if(cpos<bpos){			mv = bpos - cpos;	cpos +=mv;	cend+=mv;}	else
			//右へ寄るか
			if(cend>bend){			mv = bend - cend;	cpos +=mv;	cend+=mv;}
		}else{
			//左へ寄るか
			if(cpos>bpos)		mvl = ABS(bpos-cpos);

			//右へ寄るか
			if(cend<bend)			mvr = ABS(bpos-cpos);

			// When the item is at least as wide as the area, an item starting right of bpos moves
			// so its start equals bpos. An item starting left of bpos and ending before bend moves
			// so its end equals bend.
			if(mvl!=0){				mv = bpos - cpos;	cpos +=mv;	cend+=mv;}	else
			if(mvr!=0){				mv = bend - cend;	cpos +=mv;	cend+=mv;}
		}
		return cpos;
	}

	public static int distanceOfCRLF(String res, int index) {
		// Only the first '\r' at or after index is checked. The result is that '\r''s absolute
		// index when '\n' follows, and -1 otherwise, including when the '\r' sits at position 0.
		// Unlike the byte[] form, the result is not relative to index.
		int idx = res.indexOf('\r', index);
		if (idx > 0 && idx + 1 < res.length() && res.charAt(idx+1) == '\n') {
			return idx;
		} else {
			return -1;
		}
	}

	public static int distanceOfCRLF(byte[] resMessage, int index) {
		int ret = -1;
		// Returns the offset of the first CR LF (13,10) pair from index: index 5 with CR at 9
		// gives 4, and no pair gives -1. The loop stops at length-1 so dx+1 stays in range.
		for (int dx = index; dx < resMessage.length-1; dx++) {
			if ( resMessage[dx] == 13 && resMessage[dx+1] == 10 ) {
				ret = dx - index;
				break;
			}
		}
		return ret;
	}

	public static boolean isEndOfSessionHeader(String res, int index) {
		// True only when CR LF CR LF starts exactly at index; fewer than four remaining characters
		// give false.
		if (res.length()-index >= 4) {
			if (
				res.charAt(index+0) == '\r' &&
				res.charAt(index+1) == '\n' &&
				res.charAt(index+2) == '\r' &&
				res.charAt(index+3) == '\n') {
				return true;
			}
		}
		return false;
	}

	public static boolean isEndOfSessionHeader(byte[] resMessage, int index, int len) {
		// The bound is len, not the array length, so bytes past the received length are never
		// read.
		if (len - index >= 4) {
			if (
				resMessage[index+0] == '\r' &&
				resMessage[index+1] == '\n' &&
				resMessage[index+2] == '\r' &&
				resMessage[index+3] == '\n') {
				return true;
			}
		}
		return false;
	}

	public static void arraysFill(int[] a, int val){

		for(int i=a.length-1; i >= 0; i--) a[i]=val;
	}

	public static void arraysFill(byte[] a, int val){

		// val is cut to its low 8 bits, so 256 stores 0.
		for(int i=a.length-1; i >= 0; i--) a[i]=(byte)val;
	}

	public static void arraysFill(byte[] a, int fromIndex, int toIndex, int val){

		// fromIndex is inclusive and toIndex exclusive.
		for(int i=fromIndex; i<toIndex; i++) a[i]=(byte)val;
	}

	public static String replaceCRLFString(final String origStr) {
		String dstStr = new String();
		int step = 0;
		int endIdx = origStr.length();
		while (step < endIdx) {
			// Each literal backslash-r-backslash-n sequence and each backslash-n pair becomes one
			// newline. The four-character form is tested first so it yields a single newline. The
			// bounds tests ensure every compared character exists.
			if (
				step < endIdx-3 &&
				origStr.charAt(step+0) == '\\' &&
				origStr.charAt(step+1) == 'r' &&
				origStr.charAt(step+2) == '\\' &&
				origStr.charAt(step+3) == 'n') {
				dstStr += '\n';
				step += 4;
			} else
			if (
				step < endIdx-1 &&
				origStr.charAt(step+0) == '\\' &&
				origStr.charAt(step+1) == 'n') {
				dstStr += '\n';
				step += 2;
			} else {
				// Any other character, including a backslash not followed by n, is copied
				// unchanged.
				dstStr += origStr.charAt(step);
				step++;
			}
		}
		return dstStr;
	}

	/**
	 * フラグがtrueでIDが147未満の場合のみ、TRS_LEFT_ID で変換したIDを返す
	 */
	public static int getTransitionId(boolean ticket, int model_id) {
		// Remaps only when ticket is true and model_id is below 147, using TRS_LEFT_ID; all other
		// ids are returned unchanged.
		if (model_id < 147 && ticket) {
			model_id = TRS_LEFT_ID[model_id];
		}
		return model_id;
	}

	private static final int TRS_ID_CNT = 147;
	/**
	 * Indexed by model_id in getTransitionId; each entry is the id returned for that index.
	 */
	private static final short[] TRS_LEFT_ID = {0, 0, 5, 4, 2, 3, 6, 10, 9, 7, 8, 0, 0, 15, 13, 16, 14, 20, 19, 17, 18,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, TRS_ID_CNT, 51, 0, 54, 53,
			85, 9, 84, 86, 65, 64, 63, 66, 77, 76, 75, 78, 79, 80, 81, 82, 61, 60, 59, 62, 73, 72, 71, 74, 56, 57, 55,
			58, 67, 68, 69, 70, 88, 149, 90, 89, 92, 91, 93, 94, 95, 151, 97, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 112,
			111, 109, 110, 116, 115, 113, 114, 0, 0, 122, 121, 120, 119, 0, 0, 0, 0, 152, 153, 131, 132, 129, 130, 137,
			138, 133, 134, 139, 140, 135, 136, 144, 143, 141, 142, 145, 146};

	/** Gradiaの動作フラグ */
	private static boolean m_isGradia = false;
	/** Gradiaのハンドル番号 */
	private static int m_gradia = -1;

	/**
	 * Together with m_isGradia and m_gradia, this is static state shared by every caller.
	 * initGradia(true) sets it to 16 along with a valid handle, and destroyGradia or
	 * initGradia(false) resets it to -1. drawGradiaImage passes it to Gradia.prepare.
	 */
	private static int m_threshold = -1;

	/**
	 * 対応したネイティブ コードを使用しているかどう判定
	 * @return trueの場合、armeabi-v7aに対応
	 */
	private static boolean supportABI() {
		boolean result = true;
		// If the primary ABI does not match, CPU_ABI2 is read by reflection, so this class still
		// loads where the field is absent. Any reflection failure gives false.
		if (!SUPPORT_CPUABI.equals(Build.CPU_ABI)) {
			try {
				// CPU_ABI2 はリフレクションで取得する
				Field field = Build.class.getField("CPU_ABI2");
				Object info = field.get(null);
				if (SUPPORT_CPUABI.equals(info)) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
			result = false;
		}
		return result;
	}

	/**
	 * Gradiaを使用できるか判定する
	 */
	private static boolean ableGradia() {
		// Gradia is allowed only when the SDK level reaches BUIDL_VERSION_CODES_GRADIA and the CPU
		// ABI matches.
		return ((Build.VERSION.SDK_INT >= BUIDL_VERSION_CODES_GRADIA) && supportABI());
	}

	/**
	 * Gradiaを使用できるかいなか判定する。 Gradia を初期化する
	 * @param flg Gradiaを動作させる場合、true
	 */
	public static void initGradia(boolean flg) {

		// With flg true, a handle is created only when the device qualifies; if create returns a
		// negative value, the fields keep their previous values. With flg false, the fields are
		// reset without calling Gradia.destroy, so only destroyGradia releases an existing handle.
		if (flg == true) {
			if (ableGradia()) {
				m_gradia = Gradia.create(0);
				if (m_gradia >= 0) {
					m_threshold = 16;
					m_isGradia = true;
				}
			}
		} else {
			m_gradia = -1;
			m_threshold = -1;
			m_isGradia = false;
		}
	}

	/**
	 * Gradiaインスタンスを破棄する
	 */
	public static void destroyGradia() {

		// Acts only on a live handle, so repeated calls do nothing. The flag is cleared before
		// destroy, so isGradia reports false from then on. A negative destroy result is only
		// logged.
		if (m_isGradia && m_gradia >= 0) {
			m_isGradia = false;
			int ret = Gradia.destroy(m_gradia);
			if (ret < 0) {
				DebugLog.debug("BS", "destroyGradia:" + ret + ", instance:" + m_gradia);
			}
			m_gradia = -1;
			m_threshold = -1;
		}
	}

	/**
	 * 画像を縮小する
	 * @param srcBitmap	Bitmap
	 * @param srcRecX	src.rect.left
	 * @param srcRecY	src.rect.top
	 * @param srcRecW	src.rect.right - srcRecX
	 * @param srcRecH	src.rect.bottom - srcRecY
	 * @param dstBitmap	Bitmap
	 * @param dstRecX	dst.rect.left
	 * @param dstRecY	dst.rect.top
	 * @param dstRecW	dstRect.right - dstRecX
	 * @param dstRecH	dstRect.bottom - dstRecY
	 * @return			true:正常に処理 / false:埋め込めず
	 */
	synchronized private static boolean drawGradiaImage(Bitmap srcBitmap,
			int srcRecX, int srcRecY, int srcRecW, int srcRecH,
			Bitmap dstBitmap, int dstRecX, int dstRecY, int dstRecW, int dstRecH) {

		boolean result = true;

		// prepare loads the source region, then scale writes it into dstBitmap's rect. A negative
		// code from either step is logged and returns false, and callers then fall back to Matrix
		// scaling. synchronized on the class keeps two threads from interleaving prepare and scale
		// on the shared handle.
		int ret = Gradia.prepare(m_gradia, srcBitmap,
			srcRecX, srcRecY, srcRecW, srcRecH, 0,
			2, m_threshold, 0);

		if (ret < 0) {
			result = false;
			DebugLog.debug("BS", "drawGradiaImage prepare:" + ret);
		} else {
			ret = Gradia.scale(m_gradia, dstBitmap, dstRecX, dstRecY, dstRecW, dstRecH);
			if (ret < 0) {
				DebugLog.debug("BS", "drawGradiaImage scale:" + ret);
				result = false;
			}
		}
		return result;
	}

	/**
	 * GradiaのON/OFFを返す。
	 * @return trueの場合、拡大縮小を行える
	 */
	public static boolean isGradia() {
		// True only between a successful initGradia(true) and the next destroyGradia or
		// initGradia(false).
		return m_isGradia;
	}

	/** Gradiaを使用できる最小SDKバージョン */
	private static final int BUIDL_VERSION_CODES_GRADIA = 8;

	/** サポートするABI */
	private static final String SUPPORT_CPUABI = "armeabi-v7a";

}
