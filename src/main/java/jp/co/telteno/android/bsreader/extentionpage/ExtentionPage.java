/*
 * Holds the page tables for extra expand and zoom pages, built once by initExtentionPage from a
 * resource byte table and then moved through by increment and decrement calls. Two parsing paths
 * exist: when face.checkFileVersionEqual(5, 0) holds, the page count comes from a size and offset
 * table pair and only expand tables are allocated; otherwise initExtentionPage51 reads counts,
 * zoom page numbers and zoom scales from fixed positions. Expand and zoom levels each advance
 * together with index, and getExpandPageNo and getZoomPageNo map the current level to a page
 * number.
 */
package jp.co.telteno.android.bsreader.extentionpage;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;

/**
 * 展開・拡大縮小追加画像ページ情報。
 *
 */
public class ExtentionPage implements BSDef {
	String methodName = null;
	private int offsetCount = 0;						// ページ番号のオフセット
	private int extentionPageCount = 0;					// 展開・拡大ページ数（中間のページ、終了ページも含む）
	/**
	 * Changed by both the expand and the zoom increments and decrements, so it counts their
	 * combined depth rather than either one alone.
	 */
	private int index = 0;								// 現在の表示ダイアログの状態（0: 何も出てない、1..n:表示中）

	private int[] scalingFrameNo = null;				// ページに対応するフレーム番号を保持するリスト
	public int[][] scalingOffset = null;				// ページに対するオフセット位置
	private int[] arrayPageNumber = null;				// 拡大画像の割り当て先ページ番号テーブル
	private int[] arrayPageScale = null;				// 拡大倍率格納テーブル
	private int zoomPageCount = 0;						// 拡大縮小画像の枚数
	private int zoomPageIndex = 0;						// 拡大縮小レイヤーの拡大レベル
	private int expandPageCount = 0;					// 展開ページ数
	private int expandPageIndex = 0;					// 展開のレベル
	private int[] arrayExpandPageNo = null;				// 展開画像の割り当て先ページ番号テーブル

	/**
	 * Both init paths size this at 108 bytes per expand page; clickEventgBackUp gets one int per
	 * expand page.
	 */
	public byte[] insideFlagBackUp = null;				// 中間フラグやフレームの表示位置などを保持するテーブルの予備
	public int[] clickEventgBackUp = null;				// イベントバックアップテーブル

	/**
	 * r50.追加用ページを初期化
	 *
	 * @param table r50.追加用ページ設定用定義テーブル
	 * @return r50.追加ページ情報
	 */
	public static ExtentionPage initExtentionPage( BSFace face, byte[] table, int resHead, int offsetTableStart ) {
		// Stays null when no extension pages are found: a page count below 1 on the first path, or
		// a zero count on the second.
		ExtentionPage localExtentionPage = null;								// r50追加用展開・拡大ページ情報

		if( face.checkFileVersionEqual( 5, 0 ) ) {
			Object[] pair = BSObfuscate.getR50fileInfo( table );
			int[] size = (int[])pair[0];	// サイズテーブルを取得
			int[] offset = (int[])pair[1];	// データ中のオフセットテーブルを取得
			// The size table has one entry more than there are pages; size[0] and offset[0]
			// describe the block copied next.
			int pageCount = size.length - 1;
			if( pageCount >= 1 ) {
				localExtentionPage = ExtentionPage.setExtentionPage( pageCount );

				byte[] scrambleData = new byte[ size[0] ];
				System.arraycopy( table, offset[0], scrambleData, 0, size[0] );

				int index = 0;
				// An int at offsetTableStart + 32 is an offset, relative to offsetTableStart, to a
				// short count of zoom pages, and the remaining pages are expand pages. Example: 5
				// pages with a count of 2 give 3 expand pages and a 324-byte backup; a zero offset
				// makes all 5 pages expand pages.
				int expandPages = BSLib.getInt( table, offsetTableStart + 32 );
				if( expandPages > 0 ) {
					index = expandPages + offsetTableStart;
					expandPages = BSLib.getShort( table, index );
				}
				expandPages = pageCount - expandPages;
				// This path leaves zoomPageCount at 0 and allocates neither arrayPageNumber nor
				// arrayPageScale.
				if( expandPages > 0 ) {
					localExtentionPage.setExpandPageCount( expandPages );
					localExtentionPage.arrayExpandPageNo = new int[ expandPages ];

					localExtentionPage.insideFlagBackUp = new byte[ expandPages * 108 ];
					localExtentionPage.clickEventgBackUp = new int[ expandPages ];
				}
			}
		} else {
			localExtentionPage = initExtentionPage51( table, resHead, offsetTableStart );
		}

		return localExtentionPage;
	}

	/**
	 * 追加用ページを初期化（5.0以外）
	 *
	 * @param table 追加用ページ設定用定義テーブル
	 * @return 追加ページ情報
	 */
	private static ExtentionPage initExtentionPage51( byte[] table, int resHead, int offsetTableStart ) {
		ExtentionPage localExtentionPage = null;							// 追加用展開・拡大ページ情報

		int index = resHead;
		// The total extension page count and, at resHead + 34, the page-number offset are both
		// shorts read from the resource header.
		int pageCount = BSLib.getShort( table, index + 32 );				// 拡大・縮小ページ情報のセット
		if( pageCount != 0 ) {
			localExtentionPage = ExtentionPage.setExtentionPage( pageCount );

			localExtentionPage.setOffsetCount( BSLib.getShort( table, index + 34 ) );
			index = BSLib.getInt( table, offsetTableStart + 32 );			// 拡大情報へのオフセット

			int zoomCount = 0;
			// A non-positive offset means there is no zoom block; otherwise the block is a short
			// count, then count short page numbers, then count short scales. Example: a count of 2
			// at position p puts page numbers at p+2 and p+4 and scales at p+6 and p+8.
			if( index > 0 ) {
				index += offsetTableStart;
				zoomCount = BSLib.getShort( table, index );
				index += 2;

				if( zoomCount > 0 ) {
					localExtentionPage.setZoomPageCount( zoomCount );
					localExtentionPage.arrayPageNumber = new int[ zoomCount ];
					for( int i = 0; i < zoomCount; i++ ) {
						localExtentionPage.setZoomPageNumber( i, BSLib.getShort( table, index ) );
						index += 2;
					}
					localExtentionPage.arrayPageScale = new int[ zoomCount ];
					for( int i = 0; i < zoomCount; i++ ) {
						localExtentionPage.setZoomPageScale( i, BSLib.getShort( table, index ) );
						index += 2;
					}
				}
			}
			// Pages not taken by zoom are expand pages; for example 6 pages with 2 zoom pages give
			// 4 expand pages and 432 backup bytes.
			int expandPages = pageCount - zoomCount;
			if( expandPages > 0 ) {
				localExtentionPage.setExpandPageCount( expandPages );
				localExtentionPage.arrayExpandPageNo = new int[ expandPages ];

				localExtentionPage.insideFlagBackUp = new byte[ expandPages * 108 ];
				localExtentionPage.clickEventgBackUp = new int[ expandPages ];
			}
		}

		return localExtentionPage;
	}

	/**
	 * 動的拡張領域を作成
	 *
	 * @param pageCount
	 */
	private static ExtentionPage setExtentionPage( int pageCount ) {
		// Allocates the per-page frame and XY offset tables for every extension page; the caller
		// sizes the expand and zoom tables afterwards, once their counts are known.
		ExtentionPage extentionPage = new ExtentionPage();
		extentionPage.setExtentionPageCount( pageCount );

		// 追加ページに対応するそれぞれのフレーム番号を取得
		extentionPage.scalingFrameNo = new int[ pageCount ];

		// 追加ページに対応するそれぞれのXYオフセット値
		extentionPage.scalingOffset = new int[ pageCount ][2];

		return extentionPage;
	}

	/**
	 *
	 * @return r50.表示拡張画像ページ数
	 */
	public int getExtentionPageCount() {
		return extentionPageCount;
	}

	/**
	 * r50.表示拡張画像ページ数をセット
	 *
	 * @param extentionPageCount 表示拡張画像ページ数
	 */
	private void setExtentionPageCount( int extentionPageCount ) {
		this.extentionPageCount = extentionPageCount;
	}

	/**
	 * ダイアログ用表示ページindex
	 * @return 表示ページindex
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * r50.展開拡大中の表示ページindex取得
	 * @return 展開中の表示ページindex
	 */
	public int getExpandPageIndex() {
		return expandPageIndex;
	}

	/**
	 * r50.ページ展開一段階層を進める
	 *
	 */
	public void incrementExpandPageIndex() {
		// No bounds check here; expandPageIndex must stay within 0..expandPageCount so that
		// getExpandPageNo reads inside arrayExpandPageNo.
		expandPageIndex += 1;
		index += 1;
	}

	/**
	 * r50.ページ展開一段階層戻す
	 *
	 */
	public void decrementExpandPageIndex() {
		expandPageIndex -= 1;
		index -= 1;
	}

	/**
	 * r50.ページ拡大中の表示ページindex
	 * @return 拡大中の表示ページindex
	 */
	public int getZoomPageIndex() {
		return zoomPageIndex;
	}

	/**
	 * r50.ページ拡大一段階層を進める
	 *
	 */
	public void incrementZoomPageIndex() {
		// Also unchecked; isCanZoomingDown and isCanZoomingUp give the conditions under which
		// zoomPageIndex stays within 0..zoomPageCount.
		zoomPageIndex += 1;
		index += 1;
	}

	/**
	 * r50.ページ拡大一段階層戻す
	 *
	 */
	public void decrementZoomPageIndex() {
		zoomPageIndex -= 1;
		index -= 1;
	}

	/**
	 * r50.展開対応ページ番号Set
	 *
	 * @param pageIndex index番号
	 * @param pageNumber 該当index展開追加ページ番号
	 */
	public void setExpandPageNumber( int pageIndex, int pageNumber ) {
		arrayExpandPageNo[ pageIndex ] = pageNumber;
	}

	/**
	 * r50.展開対応ページ番号Get
	 * @param i 取得インデックス
	 * @return ページバッファ
	 */
	public int getExpandPageNumber( int i ) {
		return arrayExpandPageNo[ i ] ;
	}

	/**
	 * r50.フレーム番号Set
	 * @param i 取得インデックス
	 * @param frameNo フレーム番号
	 */
	public void setScalingFrameNo( int i, int frameNo ) {
		this.scalingFrameNo[ i ] = frameNo;
	}

	/**
	 * r50.フレーム番号取得
	 * @param i 取得インデックス
	 * @return フレーム番号
	 */
	public int getScalingFrameNo( int i ) {
		return this.scalingFrameNo[ i ] ;
	}

	/**
	 * 拡大下向き可能ディレクション
	 * @return true:可能
	 */
	public boolean isCanZoomingDown() {
		// Allowed only while no expand level is open and a further zoom page remains: with
		// zoomPageCount 2, levels 0 and 1 return true and level 2 returns false.
		if( ( expandPageIndex <= 0 ) && ( zoomPageIndex < zoomPageCount ) ) {
			return true;
		}
		return false;
	}

	/**
	 * 拡大上向き可能ディレクション
	 * @return true:可能
	 */
	public boolean isCanZoomingUp() {
		// Likewise needs no open expand level, plus at least one zoom level to step back from.
		if( ( expandPageIndex <= 0 ) && ( zoomPageIndex > 0 )  ) {
			return true;
		}
		return false;
	}

	/**
	 * 拡大対応ページ番号Get
	 * @param i index
	 * @return 拡大対応ページ番号
	 */
	public int getZoomPageNumber( int i ) {
		// Stored numbers are one-based, so a stored 4 returns 3.
		return arrayPageNumber[ i ] - 1;				// ページ番号は表示Indexに合わせて-1
	}

	/**
	 * 拡大対応ページ番号Set
	 * @param i index
	 * @param pageNumber 該当index拡大追加ページ番号
	 */
	private void setZoomPageNumber( int i, int pageNumber ) {
		arrayPageNumber[ i ] = pageNumber;
	}

	/**
	 * 拡大倍率取得
	 * @param i index
	 * @return 該当index拡大倍率
	 */
	public int getZoomPageScale( int i ) {
		return arrayPageScale[ i ];
	}

	/**
	 * 拡大倍率取得
	 * @param setscale 拡大倍率Get用引数テーブル
	 */
	public void  getZoomPageScale( int[] setscale ) {
		// Copies every scale into setscale, which must be at least zoomPageCount long; the scale
		// table exists only after the initExtentionPage51 path.
		for( int i = 0; i < arrayPageScale.length; i++ ) {
			setscale[ i ] = arrayPageScale[ i ];
		}
	}

	/**
	 * 拡大倍率Set
	 * @param i index
	 * @param scale 該当index拡大倍率
	 */
	private void setZoomPageScale( int i, int scale ) {
		arrayPageScale[ i ] = scale;
	}

	/**
	 * 展開ページ数Get
	 * @return the pageExpandCount
	 */
	public int getExpandPageCount() {
		return expandPageCount;
	}

	/**
	 * 展開ページ数Set
	 * @param pageExpandCount the pageExpandCount to set
	 */
	private void setExpandPageCount( int pageExpandCount ) {
		this.expandPageCount = pageExpandCount;
	}

	/**
	 * 拡大縮小ページ数Get
	 * @return 拡大縮小ページ数
	 */
	public int getZoomPageCount() {
		return zoomPageCount;
	}

	/**
	 * 拡大縮小ページ数Set
	 * @param pageExpandCount 拡大縮小ページ数
	 */
	private void setZoomPageCount( int pageExpandCount ) {
		this.zoomPageCount = pageExpandCount;
	}

	/**
	 * ページカウンターオフセットGet
	 * @return ページカウンターオフセット値
	 */
	public int getOffsetCount() {
		return offsetCount;
	}

	/**
	 * ページカウンターオフセットSet
	 * @param offsetCount ページカウンターオフセット値
	 */
	private void setOffsetCount( int offsetCount ) {
		this.offsetCount = offsetCount;
	}

	/**
	 * rscrl.基本Viewerでの展開表示状態？
	 * @param localExtentionPage 展開ページ情報
	 * @return true:展開表示状態
	 */
	public static boolean rscrlIsExpandingPage( ExtentionPage localExtentionPage ){
		// Accepts a null page object and returns true only while at least one expand level is
		// open.
		if( ( localExtentionPage != null ) && ( localExtentionPage.getExpandPageIndex() > 0 ) ) {
			return true;
		}
		return false;
	}

	/**
	 * am.展開追加ページ判定
	 * @param pageNo インデックスNo
	 * @return ページ番号
	 */
	public int getExpandPageNo( int pageNo ) {
		int expandPageIndex = getExpandPageIndex();
		// At level 0 the given page number passes through; at level n, entry n - 1 is used, plus
		// offsetCount and 10000. Example: level 1 with arrayExpandPageNo[0] = 3 and offsetCount 20
		// gives 10023.
		if( expandPageIndex ==  0 ) {
			pageNo = pageNo;
		} else {
			expandPageIndex--;
			pageNo = getExpandPageNumber( expandPageIndex ) + getOffsetCount();
			pageNo = pageNo + 10000;
		}
		return pageNo;
	}

	/**
	 * 展開追加ページ判定
	 *
	 * @param pageNo インデックスNo
	 * @return ページ番号
	 */
	public int getZoomPageNo( int pageNo ) {
		int zoomPageIndex = getZoomPageIndex();
		// Same mapping for zoom pages, except getZoomPageNumber already subtracts 1: a stored 4
		// with offsetCount 20 at level 1 gives 10023.
		if( zoomPageIndex == 0 ) {
			pageNo = pageNo;
		} else {
			zoomPageIndex--;
			pageNo = getZoomPageNumber( zoomPageIndex ) + getOffsetCount();
			pageNo = pageNo + 10000;
		}
		return pageNo;
	}

	/**
	 * 展開追加ページ判定
	 *
	 * @param pageNo インデックスNo
	 * @return ページ番号
	 */
	public int getZoomPageNo( int pageNo, int zoomPageIndex ) {
		// Takes the level as an argument instead of the current zoomPageIndex, so a caller can map
		// any level without changing state.
		if( zoomPageIndex == 0 ) {
			pageNo = pageNo;
		} else {
			zoomPageIndex--;
			pageNo = getZoomPageNumber( zoomPageIndex ) + getOffsetCount();
			pageNo = pageNo + 10000;
		}
		return pageNo;
	}
}
