package jp.co.telteno.android.bsreader.common;

import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

/**************************************************************************
 **
 **		BSObfuscate
 **		  ＢｉｂｌｉｏＳｔａｇｅデータ難読化関連
 **
 **************************************************************************/
public class BSObfuscate implements BSDef
{
	/**************************************************************************
	**
	**		BSObfuscate
	**		  ＢｉｂｌｉｏＳｔａｇｅデータ難読化関連
	**
	**************************************************************************/
	
	// メンバー変数
	private static boolean m_fObfuscate = false;					// 難読化対象ファイルの場合はtrue
	private static int m_nObfuscateTblIndex = 0;					// 難読化テーブル番号
	
	/**************************************************************************
	 * public chkObfuscate() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化対象ファイルか判定
	 * @param:		byte[] vs_buf			ＢｉｂｌｉｏＳｔａｇｅバイナリデータ
	 * @return:		boolean					false-未登録の難読化ＩＤの場合
	 * @comment:	
	 **************************************************************************/
	static public boolean chkObfuscate( byte[] vs_buf )
	{
		// The flag is cleared first, so every early return and any exception leave later calls to
		// fileDecryption as no-ops.
		m_fObfuscate = false;

		try
		{
			int n_flag = BSLib.getByte(vs_buf, 6);
			// If byte 6 is anything other than 0xff, the data is accepted as-is and nothing is
			// marked for decoding.
			if ( n_flag != 0xff ) return true;
			
			// 難読化の場合の処理
			n_flag = BSLib.getByte(vs_buf, 7);
			// A zero at byte 7 also leaves the flag false but still returns true.
			if ( n_flag != 0x00 )
			{
				int i = 0;
				int n_count = BSTerminalInfo.getTerminalCount();
				for ( i=0; i < n_count; i++ )
				{
					if ( BSTerminalInfo.getObfusvateID(i) == n_flag )
					{
						break;
					}
				}
				// The loop only stops early on a match, so i equal to n_count means no terminal ID
				// matched; that is the only path that returns false.
				if ( i >= n_count ) return false;
				m_fObfuscate = true;				// 情報開示済のＩＤの場合有効化
				m_nObfuscateTblIndex = i;
			}
		}
		catch( Exception e)
		{
		}
		
		return true;
	}
	
	/**************************************************************************
	 * public fileDecryption() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * 								（バージョン別にバイトデータの難読化判断）
	 * @param:	face			BSFaceクラス
	 * @param:	vs_buf			ＢｉｂｌｉｏＳｔａｇｅﾃﾞｰﾀﾊﾞﾎﾞﾘ・ﾏﾝｶﾞ・情報ﾛｯｸﾌｧｲﾙバイナリデータ
	 * @param:	n_index			処理開始位置
	 * @param:	n_loop			処理回数、０指定はファイルの終りまで走査
	 * @param:	n_type			処理ファイル種類
	 * @return:		
	 * @comment:	テーブルを使い難読化済のバイナリデータを解析する
	 **************************************************************************/
	static public void fileDecryption( BSFace face, byte[] vs_buf, int n_index, int n_loop, int n_type )
	{
		if ( m_fObfuscate == false ) return;		// 解析不要のファイルの場合抜ける
		if ( vs_buf == null ) return;
		
		// A zero count means the whole array; for example, a 300-byte buffer gives n_loop 300.
		if ( n_loop == 0 ) n_loop = vs_buf.length;
		switch ( n_type )
		{
		case 1:
			// Type 1 starts the scan at relative position 8, so the first eight positions after
			// n_index stay untouched; type 2 starts at 0.
			_fileDecryption42(vs_buf, 8, n_index, n_loop );
			break;
		case 2:
			_fileDecryption42(vs_buf, 0, n_index, n_loop );
			break;
		case 3:
			// With the larger version, viewer mode picks the walker: 2 for size-prefixed blocks, 3
			// for image containers, and 4 for a flat run. Any other mode leaves the data
			// unchanged.
			if ( face.checkFileVersionLarge(4, 2) == true )
			{
				int n_file_ver = face.getViewerMode();
				switch ( n_file_ver )
				{
				case 2 :
					_fileDecryptionJ43(vs_buf, n_index, n_loop );
					break;
				case 3 :
					// Version 5.0 files hold several images back to back, so each one is split out
					// before it is decoded.
					if ( face.checkFileVersionEqual(5, 0) == true )
					{
						_fileDecryptionR50(vs_buf, n_index, n_loop );
					}
					else
					{
						_fileDecryptionR43(vs_buf, n_index, n_loop );
					}
					break;
				case 4 :
					_fileDecryption42(vs_buf, 0, n_index, n_loop );
					break;
				default:
					break;
				}
			}
			else if ( face.checkFileVersionEqual(4, 2) == true )
			{
				int n_file_ver = face.getViewerMode();
				switch ( n_file_ver )
				{
				case 3 :
					_fileDecryption42(vs_buf, 0, n_index, n_loop );
					break;
				default:
					break;
				}
			}
			break;
		case 4:
			// Type 4 is decoded only for the larger version; otherwise the buffer is left as read.
			if ( face.checkFileVersionLarge(4, 2) == true )
			{
				_fileDecryption42(vs_buf, 0, n_index, n_loop );
			}
			break;
		default :
			break;
		}
	}

	/**************************************************************************
	 * private _fileDecryption42() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	vs_buf			バイナリデータ
	 * @param:	n_off			走査開始カウント
	 * @param:	n_index			処理開始位置
	 * @param:	n_loop			バイナリデータ解析回数
	 * @return:	
	 * @comment:	テーブルを使い難読化済のバイナリデータを解析する（最大5120バイト）
	 **************************************************************************/
	static private void _fileDecryption42( byte[] vs_buf, int n_off, int n_index, int n_loop )
	{
		try
		{
			int i=0;
			// Positions run from n_off up to n_loop and are shifted by n_index. For example, n_off
			// 8, n_index 100 and n_loop 20 rewrite bytes 108 to 119.
			for ( i=n_off; i < n_loop; i++ )
			{
				BSLib.setByte(vs_buf, n_index+i, (byte)byteDecryption(BSLib.getByte(vs_buf, n_index+i)));
				// The scan stops once i reaches 5119, so no position at or past 5120 is touched,
				// whatever n_loop is.
				if ( i+1 == 5120 ) break;
			}
		}
		catch( Exception e )
		{
		}
	}
	
	/**************************************************************************
	 * private byteDecryption() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	n_data		データ
	 * @return:	int			難読化データ
	 * @comment:	テーブルを使い難読化済のバイナリデータを解析する
	 **************************************************************************/
	static private int byteDecryption( int n_data )
	{
		int n_data2 = 0;
		boolean f_on = false;
		int i = 0;

		int[] na_table = BSTerminalInfo.getObfusvateTable(m_nObfuscateTblIndex);
		
		for ( i=0; i < 8; i++ )
		{
			// Output bit i takes the value of input bit na_table[i]. For example, if na_table[0]
			// is 3 and the input has bit 3 set, the result gets bit 0 set.
			f_on = ( ( n_data & (1<<na_table[i]) ) == 0 ) ? false : true;
			if ( f_on ) n_data2 |= ( 1 << i );
		}
		return n_data2;
	}
	
	/**************************************************************************
	 * private _fileDecryptionJ43() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	vs_buf		バイナリデータ
	 * @param:	n_offset	処理開始位置
	 * @param:	n_loop		処理終了位置
	 * @return:	
	 * @comment:	サイズ付きブロックごとに難読化済のバイナリデータを解析する
	 **************************************************************************/
	static private void _fileDecryptionJ43( byte[] vs_buf, int n_offset, int n_loop )
	{
		try
		{
			int n_lead = n_offset;				// 先頭
			// Here n_loop is an absolute end position, not a count. Blocks are walked until the
			// next lead offset reaches it.
			while ( n_lead < n_loop )
			{
				n_offset = n_lead;
				int n_block = BSLib.getInt(vs_buf, n_offset);	// ブロックサイズ
				// A size of zero or less ends the walk, so a trailing zero length field stops
				// decoding.
				if ( n_block <= 0 ) break;
				n_offset += 4;
				int i = 0;
				for ( i=0; i < n_block; i++ )
				{
					BSLib.setByte(vs_buf, n_offset+i, (byte)byteDecryption(BSLib.getByte(vs_buf, n_offset+i)));
					// At most 5120 bytes of each block are decoded, but the walk still skips the
					// whole block.
					if ( i+1 == 5120 ) break;
				}
				// For example, a block of size 10 at lead 0 decodes bytes 4 to 13, and the next
				// lead is 14.
				n_lead = n_offset + n_block;
			}
		}
		catch( Exception e )
		{
		}
	}
	
	/**************************************************************************
	 * private _fileDecryptionR50() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	vs_buf			拡大画像ファイルバイナリデータ
	 * @param:	n_index			処理開始位置
	 * @param:	n_loop			処理回数
	 * @return:		
	 * @comment:	画像ごとにテーブルを使い難読化済のバイナリデータを解析する
	 **************************************************************************/
	static private void _fileDecryptionR50( byte[] vs_buf, int n_index, int n_loop )
	{
		byte[] na_img = null;
		int n_count = 0;			// 画像枚数
		n_count = getScalingPageCount(vs_buf);
		int[] na_size = new int[n_count];
		int[] na_offset = new int[n_count];
		int n_offset = 0;			// ＪＰＥＧﾃﾞｰﾀｵﾌｾｯﾄ
		int i = 0;
		for ( i=0; i < n_count; i++ )
		{
			na_size[i] = BSLib.getInt(vs_buf, n_offset);
			n_offset += 4;
			na_offset[i] = n_offset;
			
			// 画像を配列化する
			na_img = new byte[na_size[i]];
			// Each image is copied into its own array so that the offsets read inside
			// _fileDecryptionR43 count from the start of that image. The decoded bytes are then
			// copied back to the same place.
			System.arraycopy(vs_buf, n_offset, na_img, 0, na_size[i]);
			_fileDecryptionR43(na_img, na_offset[i], na_size[i] );
			System.arraycopy(na_img, 0, vs_buf, n_offset, na_size[i]);
			n_offset += na_size[i];
		}
	}

	/**************************************************************************
	 * private getScalingPageCount() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	b[]					拡大画像ファイルデータ
	 * @return:	int					枚数
	 * @comment:	拡大画像ファイルの画像枚数を取得する
	 **************************************************************************/
	static private int getScalingPageCount( byte[] b )
	{
		int count = 0;			// 枚数
		int off   = 0;
		if ( b == null || b.length < 4 ) return 0;
		int n_size = BSLib.getInt(b, 0);
		// Entries are counted while each size is positive and fits in the bytes after its 4-byte
		// prefix. For example, with a 20-byte array holding sizes 6 and 6, off goes to 10 and then
		// 20, and the count is 2.
		while ( n_size > 0 && n_size <= b.length - off - 4 )
		{
			off += n_size + 4;
			count++;
			// This stops before reading a size prefix that would run past the end of the array.
			if ( off > b.length - 4 ) break;
			n_size = BSLib.getInt(b, off);
		}
		return count;
	}

	/**************************************************************************
	 * public getR50fileInfo() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	b[]					拡大画像ファイルデータ
	 * @return:	Object[]			[0]-画像サイズ配列 [1]-オフセット配列
	 * @comment:	拡大画像ファイルの情報を取得する
	 **************************************************************************/
	static public Object[] getR50fileInfo( byte[] b )
	{
		int count = getScalingPageCount(b);			// 枚数
		int[] na_size = new int[count];
		int[] na_offset = new int[count];
		int off = 0;
		// This walks the same layout as getScalingPageCount without changing any bytes. Sizes 6
		// and 6 give data offsets 4 and 14.
		for ( int i=0; i < count; i++ )
		{
			na_size[i] = BSLib.getInt(b, off);
			off += 4;
			na_offset[i] = off;
			off += na_size[i];
		}
		Object[] retobj = { na_size, na_offset };
		return retobj;
	}
	
	/**************************************************************************
	 * private _fileDecryptionR43() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	vs_buf			画像バイナリデータ
	 * @param:	n_index			処理開始位置（未使用）
	 * @param:	n_loop			処理回数（未使用）
	 * @return:		
	 * @comment:	テーブルを使い難読化済のバイナリデータを解析する
	 **************************************************************************/
	static private void _fileDecryptionR43( byte[] vs_buf, int n_index, int n_loop )
	{
		int i = 0, j = 0;
		try
		{
			int n_offset = 0;			// 解析ファイル読み込みオフセット
			int n_count = 0;			// 解析回数
	
			// The int at 0 plus 8 points to a field that holds the start of the block table. That
			// table is a count followed by one block offset per entry.
			n_offset = BSLib.getInt(vs_buf, 0) + 8;					// 終端サイズ
			n_offset = BSLib.getInt(vs_buf, n_offset);				// 解析開始ブロック
			
			n_count = BSLib.getInt(vs_buf, n_offset);	// ブロック数
			// Checks that the table start and count are not negative and that count entries of 4
			// bytes fit after the start.
			if ( n_offset < 0 || n_count < 0 || n_count > ( vs_buf.length - n_offset ) / 4 ) return;
			int[] na_blkoffs = new int[n_count];
			
			int n_off2 = 0;					// 解析開始ブロック
			int n_idx = 0;					// ブロックインデックス
	
			for ( i=0; i < n_count; i++ )
			{
				n_offset += 4;			// オフセット位置移動
				na_blkoffs[i] = BSLib.getInt(vs_buf, n_offset);
	
				// 難読化処理
				n_off2 = na_blkoffs[i]+8;
				// The four shorts at block offset +8 to +15 give the display size and the tile
				// size.
				int n_wd = BSLib.getShort(vs_buf, n_off2);				// 表示幅
				n_off2 += 2;
				int n_ht = BSLib.getShort(vs_buf, n_off2);				// 表示高さ
				n_off2 += 2;
				int n_blk_wd = BSLib.getShort(vs_buf, n_off2);				// ブロック幅
				n_off2 += 2;
				int n_blk_ht = BSLib.getShort(vs_buf, n_off2);				// ブロック高さ
				
				int n_blk_count_w = n_wd/n_blk_wd;
				// Rounds up; for example, a width of 100 with tiles of 32 gives 3 plus 1, so 4
				// columns.
				if ( (n_wd%n_blk_wd) != 0 ) n_blk_count_w++;
				int n_blk_count_h = n_ht/n_blk_ht;
				if ( (n_ht%n_blk_ht) != 0 ) n_blk_count_h++;
	
				int n_off3 = getRScrlPlaneBlkimgOffDec( i, 0, na_blkoffs, vs_buf );
				int n_blk_len = 0;
				// Plane 0's offset marks the first region, and plane 1's offset marks its end. A
				// zero offset means there is no region to decode.
				if ( n_off3 != 0 )
				{
					n_blk_len = getRScrlPlaneBlkimgOffDec( i, 1, na_blkoffs, vs_buf );
					n_blk_len = n_blk_len - n_off3;
				}
				else
				{
					n_blk_len = 0;
				}
				
				if ( n_blk_len > 0 )
				{
					int k=0;
					for ( k=0; k < n_blk_len; k++ )
					{
						BSLib.setByte(vs_buf, n_off3+k, (byte)byteDecryption(BSLib.getByte(vs_buf, n_off3+k)));
						if ( k+1 == 5120 ) break;
					}
				}


				// Tile n_idx spans from plane entry n_idx+1 to entry n_idx+2, so tiles are read in
				// row-major order.
				n_idx = 0;
				for ( j=0; j < n_blk_count_h; j++ )
				{
					for ( int k=0; k < n_blk_count_w; k++ )
					{
						n_off3 = getRScrlPlaneBlkimgOffDec( i, (n_idx+1), na_blkoffs, vs_buf );
						n_blk_len = getRScrlPlaneBlkimgOffDec( i, (n_idx+2), na_blkoffs, vs_buf ) - n_off3;
						for ( int x=0; x < n_blk_len; x++ )
						{
							int n_data2 = 0;
							int n_data = vs_buf[n_off3+x]&0xff;
							boolean f_on = false;
							int l = 0;
			
							int[] na_table = BSTerminalInfo.getObfusvateTable(m_nObfuscateTblIndex);
							
							for ( l=0; l < 8; l++ )
							{
								f_on = ( ( n_data & (1<<na_table[l]) ) == 0 ) ? false : true;
								if ( f_on ) n_data2 |= ( 1 << l );
							}
							vs_buf[n_off3+x] = (byte)n_data2;
							if ( x+1 == 5120 ) break;
						}
						n_idx++;
					}
					// Pauses 40 milliseconds after each row of tiles; the InterruptedException
					// this can throw is caught by the same handler.
					Thread.sleep(40);
				}
			}
		}
		catch( Exception e )
		{
		}
	}
	
	/********************************************************************
	 **	getRScrlPlaneBlkimgOffDec()
	 **		Viewerスクロールプレーンブロックインデックス情報取得
	 **	<引数>
	 **	<返値>
	 **		ブロックインデックスオフセット
	 **	<説明>
	 ********************************************************************/
	static private int getRScrlPlaneBlkimgOffDec(
						int n_img,		// 枚数
						int n_plane,	// プレーン種類
						int[] na_off,	// オフセット
						byte[] na )		// バイナリデータ
	{
		int n_offset = 0;			// 解析ファイル読み込みオフセット
		
		// Plane entries are 4-byte ints starting 18 bytes into the image block. For example, plane
		// 2 is read at +26.
		n_offset = na_off[n_img] + ( 18 + (n_plane*4) );		// プレーン情報ブロックオフセット
		return BSLib.getInt(na, n_offset);
	}

	/**************************************************************************
	 * public getObfuscateTblIndex() - ＢｉｂｌｉｏＳｔａｇｅデータ難読化
	 * @param:	
	 * @return:	int			難読化テーブル番号
	 * @comment:	難読化テーブル番号を取得する
	 **************************************************************************/
	static public int getObfuscateTblIndex()
	{
		return m_nObfuscateTblIndex;
	}

}
