/*
 * Byte-level decoding helpers and a rectangle-clipped bitmap copy. The get and set methods read
 * and write little-endian values in byte arrays, R-suffixed variants read the same widths
 * big-endian, and the bit methods address bits most significant first. copyOffscr clips a source
 * and a destination rectangle against the offscreen bounds with intersectRect, then hands the
 * result to drawRegion, which draws through an Android Canvas. Rectangles are int[4] arrays of {x,
 * y, width, height} throughout.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.telteno.android.bsreader.graphics.Image;

public class BSLib {
	/**
	 * Mask for bit position 0 to 7 within a byte, position 0 being the most significant bit.
	 */
	private static final int[] BITMASK = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};

    public static int getShort(byte[] data, int offset) {
        // Little-endian: bytes {0x34, 0x12} give 0x1234; the short cast sign-extends, so {0xFF,
        // 0xFF} gives -1.
        return (short)(((int)data[offset] & 0xff) | (((int)(data[offset + 1]) & 0xff) << 8));
    }
    
    public static int getShortR(byte[] data, int offset) {
        // Big-endian counterpart: bytes {0x12, 0x34} give 0x1234, also sign-extended through
        // short.
        return (short)(((int)data[offset + 1] & 0xff) | (((int)(data[offset]) & 0xff) << 8));
    }
    
    public static int getUShort(byte[] data, int offset) {
        // Unsigned 16-bit little-endian read in the range 0 to 65535; {0xFF, 0xFF} gives 65535.
        return ((int)data[offset] & 0xff) | (((int)data[offset + 1] & 0xff) << 8);
    }

    public static int getUShortR(byte[] data, int offset) {
        return ((int)data[offset + 1] & 0xff) | (((int)data[offset] & 0xff) << 8);
    }
    
    public static int getInt(byte[] data, int offset) {
    	// Little-endian 32-bit read; the last byte lands in the sign bit, so {0, 0, 0, 0x80} gives
    	// Integer.MIN_VALUE.
    	return (int)(((int)data[offset] & 0xff) | 
    			((int)(data[offset + 1]) & 0xff) << 8 | 
    			((int)(data[offset + 2]) & 0xff) << 16 | 
    			((int)(data[offset + 3]) & 0xff) << 24);
    }
    
    public static int getIntR(byte[] data, int offset) {
    	// Big-endian 32-bit read: {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
    	return (int)(((int)data[offset + 3] & 0xff) | 
    			((int)(data[offset + 2]) & 0xff) << 8 | 
    			((int)(data[offset + 1]) & 0xff) << 16 | 
    			((int)(data[offset]) & 0xff) << 24);
    }
    
    public static int getByte(byte[] data, int offset) {
        // Masking removes sign extension, so a stored -1 reads as 255.
        return ((int)data[offset]) & 0xff;
    }
    
    public static void setByte(byte[] data, int offset, byte val) {
        data[offset] = val;
    }
    
    /**
     * 2バイトのデータを設定（リトルエンディアン）.
     * @param data バイト配列
     * @param offset 位置
     * @param val 設定する値
     */
    public static final void setShort(byte []data, int offset, short val) {
        data[offset + 0] = (byte)(val & 0x00ff);
        // Masking the promoted short with 0xff00 keeps only bits 8 to 15, so the shift yields the
        // high byte regardless of sign; -2 stores {0xFE, 0xFF}.
        data[offset + 1] = (byte)((val & 0xff00) >> 8);
    }

    public static int getInt24(byte []data, int offset) {
        // Unsigned 24-bit little-endian read: {0x01, 0x02, 0x03} gives 0x030201.
        return ((int)data[offset] & 0xff) | (((int)data[offset + 1] & 0xff) << 8) |  (((int)data[offset + 2] & 0xff) << 16);
    }
    
    public static boolean getBit(byte []data, int offset, int pos) {
        // pos >> 3 picks the byte and pos & 7 the bit within it; pos 10 tests mask 0x20 in
        // data[offset + 1].
        return (data[offset + (pos >> 3)] & BITMASK[pos & 7]) != 0;
    }
    
    public static void setBit(byte []data, int offset, int pos, boolean val) {
        if (val) {
            // The compound assignment narrows back to byte, so setting position 0 (mask 0x80) in a
            // zero byte stores -128.
            data[offset + (pos >> 3)] |= BITMASK[pos & 7];
        } else {
            // ~mask keeps every other bit of that byte, clearing only the selected one.
            data[offset + (pos >> 3)] &= ~BITMASK[pos & 7];
        }
    }
    
    public static boolean getBoolean(byte[] data, int index) {
        // Any nonzero byte, negative ones included, counts as true.
        return data[index] == 0 ? false : true;
    }

    /**
     * Draws a region of dib into bmp, as drawRegion's argument order shows, after clipping both
     * rectangles to the offscreen bounds {0, 0, offscreenInfo[2], offscreenInfo[3]}. view selects
     * the source region, or the full src width and height when null; dest gives the destination
     * origin, or 0,0 when null; the source size sets both rectangles' size. Returns without
     * drawing when either image is null or nothing remains after clipping.
     */
    public static void copyOffscr(int[] view, Image dib, int[]dest, Image bmp, int[] src, int[] offscreenInfo, boolean nSrc2) {
        int[] nSrcRect = new int[4];
        int[] nDstRect = new int[4];
        int[] nBMPRect = new int[4];
        int[] nWrkRect = new int[4];

        if(dib == null || bmp == null) return;

        if(view == null) { //コピー範囲設定
            //全体コピー
           setRECT(nSrcRect, 0, 0, src[2], src[3]);
        }
        else {
           copyRECT(nSrcRect, view);
        }

        if(dest == null) {
           setRECT(nDstRect, 0, 0, nSrcRect[2], nSrcRect[3]) ;
        }
        else {
           setRECT(nDstRect, dest[0], dest[1], nSrcRect[2], nSrcRect[3]) ;
        }


        setRECT(nBMPRect, 0, 0, offscreenInfo[2], offscreenInfo[3]) ;

        /* コピーサイズをオフスクリーンの枠サイズに制限 */
        if(intersectRect(nWrkRect, nBMPRect, nSrcRect) == false){
            return;
        }

        // A source starting left of the bounds loses the overhang from its width and the
        // destination moves right by the same amount so pixels stay aligned; source x -10 width 50
        // becomes x 0 width 40, destination x +10.
        if(nSrcRect[0] < nWrkRect[0]){
            nSrcRect[2] -= (nWrkRect[0] - nSrcRect[0]);
            nDstRect[2] =  nSrcRect[2];
            nDstRect[0] += (nWrkRect[0] - nSrcRect[0]);
            nSrcRect[0] = nWrkRect[0];
        }
        // The intersection's left edge is the larger of the two lefts, so after the trim above
        // both start at the same x and capping the width removes any right overhang.
        if(nSrcRect[2] > nWrkRect[2]){
            nSrcRect[2] =  nWrkRect[2];
            nDstRect[2] =  nSrcRect[2];
        }
        // Same trimming for the top edge and the height.
        if(nSrcRect[1] < nWrkRect[1]){
            nSrcRect[3] -= (nWrkRect[1] - nSrcRect[1]);
            nDstRect[3] =  nSrcRect[3];
            nDstRect[1] += (nWrkRect[1] - nSrcRect[1]);
            nSrcRect[1] = nWrkRect[1];
        }
        if(nSrcRect[3] > nWrkRect[3]) {
            nSrcRect[3] = nWrkRect[3];
            nDstRect[3] = nSrcRect[3];
        }

        /*  コピー先をオフスクリーンの枠サイズに制限 */
        if(intersectRect(nWrkRect, nBMPRect, nDstRect) == false) {
            return;
        }
        if(nDstRect[0] < nWrkRect[0]){
            nDstRect[2] -= (nWrkRect[0] - nDstRect[0]);
            nSrcRect[2] =  nDstRect[2];
            nSrcRect[0] += (nWrkRect[0] - nDstRect[0]);
            nDstRect[0] = nWrkRect[0];
        }
        if(nDstRect[2] > nWrkRect[2]){
            nDstRect[2] =  nWrkRect[2];
            nSrcRect[2] =  nDstRect[2];
        }
        if(nDstRect[1] < nWrkRect[1]){
            nDstRect[3] -= (nWrkRect[1] - nDstRect[1]);
            nSrcRect[3] =  nDstRect[3];
            nSrcRect[1] += (nWrkRect[1] - nDstRect[1]);
            nDstRect[1] = nWrkRect[1];
        }
        if(nDstRect[3] > nWrkRect[3]) {
            nDstRect[3] = nWrkRect[3];
            nSrcRect[3] = nDstRect[3];
        }
        // A zero or negative size after clipping means there is nothing to copy.
        if(nSrcRect[3] <= 0 || nSrcRect[2] <= 0) {
           return ;
        }
        /* nSrc2 が true のときはオフスクリーンの位置分だけコピー先をずらす */
        if(nSrc2) {
        	nDstRect[0] += offscreenInfo[0] ;
            nDstRect[1] += offscreenInfo[1] ;
        }
        // transform is passed as 0; drawRegion does not read it.
        drawRegion(dib,bmp,nSrcRect[0],nSrcRect[1],nSrcRect[2],nSrcRect[3],0,nDstRect[0],nDstRect[1]) ;
    }

    public static void setPOINT(int arr[], int val1, int val2){
        arr[0] = val1;
        arr[1] = val2;
    }

    public static void setRECT(int arr[], int val1, int val2 ,int val3 ,int val4){
        arr[0] = val1;
        arr[1] = val2;
        arr[2] = val3;
        arr[3] = val4;
    }

    public static void copyRECT(int arr[], int src[]) {
        arr[0] = src[0];
        arr[1] = src[1];
        arr[2] = src[2];
        arr[3] = src[3];
    }

    /**
     * Converts both rectangles to edges, keeps the larger left and top and the smaller right and
     * bottom, and writes the overlap back as {x, y, w, h}; {0,0,100,100} and {50,-20,100,60} give
     * {50,0,50,40}.
     */
    public static final boolean intersectRect(int dest[], final int rRect1[], final int rRect2[]){
        int nLeft1, nTop1, nRight1, nBottom1;
        int nLeft2, nTop2, nRight2, nBottom2;

        /** 長方形1 */
        nLeft1  = rRect1[0] ;
        nTop1   = rRect1[1] ;
        nRight1 = rRect1[0] + rRect1[2];
        nBottom1 = rRect1[1] + rRect1[3];

        /** 長方形2 */
        nLeft2   = rRect2[0] ;
        nTop2    = rRect2[1] ;
        nRight2  = rRect2[0] + rRect2[2] ;
        nBottom2 = rRect2[1] + rRect2[3] ;

        if (nLeft1   < nLeft2)    nLeft1   = nLeft2;
        if (nTop1    < nTop2)     nTop1    = nTop2;
        if (nRight1  > nRight2)   nRight1  = nRight2;
        if (nBottom1 > nBottom2)  nBottom1 = nBottom2;

        // Rectangles that only touch along an edge count as not intersecting, and dest is left
        // untouched when false is returned.
        if ((nLeft1 < nRight1) && (nTop1 < nBottom1)) {
            dest[0] = nLeft1 ;
            dest[1] = nTop1 ;
            dest[2] = nRight1  - nLeft1;
            dest[3] = nBottom1 - nTop1;
            return true ;
        }

        return false;
    }

    /**
     * 画像を他の画像に描画します。
     * @param src 描画元画像
     * @param dst 描画先画像
     * @param sX 描画元のX座標
     * @param sY 描画元のY座標
     * @param sW 描画元の幅
     * @param sH 描画元の高さ
     * @param transform 未使用
     * @param dX 描画先のX座標
     * @param dY 描画先のY座標
     */
    public static void drawRegion(Image src, Image dst, int sX, int sY, int sW, int sH, int transform, int dX, int dY) {
        Rect sRect = new Rect(sX, sY, sX+ sW, sY + sH);
        // The destination takes the source width and height, so the copy is never scaled.
        Rect dRect = new Rect(dX, dY, dX + sW, dY + sH);
        // Draws straight into dst's bitmap, which Canvas accepts only if that bitmap is mutable.
        Canvas canvas = new Canvas(dst.getBitmap());
        canvas.drawBitmap(src.getBitmap(), sRect, dRect, null);
    }
}
