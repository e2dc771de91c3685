/*
 * Reads the jump table of a book binary and turns it into menu data. createInstance runs
 * makeJumpTable, which locates the table through a header offset, copies it into a 0x1000-byte
 * buffer and hands it to mkJumptblString. That method fills parallel page, koma and view-mode
 * arrays and decodes each entry title, then createIndexData builds one title/summary map per
 * entry. An instance is returned only when the table was found and copied; the menu list stays
 * null when the table has no entries.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSBookIndex
{
	/**
	 * Table layout: a 16-bit entry count at offset 0, 4-byte entry offsets from offset 4, then a
	 * 4-byte table size after the last offset. Each entry, at an offset relative to the table
	 * start, holds page, koma, string length and view mode as 16-bit values, followed by the title
	 * bytes at +8.
	 */
	private static final int JUMPTBL_SIZE						= 0x1000;
	private static final int JUMPTBL_TBLCOUNT					= 0;

	private static final int JUMPTBL_LISTTBL					= JUMPTBL_TBLCOUNT+4;

	private static final int JUMPTBLDT_PAGE					= 0;
	private static final int JUMPTBLDT_KOMA					= JUMPTBLDT_PAGE+2;
	private static final int JUMPTBLDT_STRLEN					= JUMPTBLDT_KOMA+2;
	private static final int JUMPTBLDT_VIEWMODE 				= JUMPTBLDT_STRLEN+2;
	private static final int JUMPTBLDT_STROFF					= JUMPTBLDT_VIEWMODE+2;

	private short jumpTablePage[]     = null;
	private short jumpTableKoma[]     = null;		//コマ番号
	private short jumpTablViewMode[]  = null;		//ビューモード
	private List menuIndexData = null;

	public static final String TITLE_KEY = "title";
	public static final String SUMMARY_KEY = "summary";
	private final String[] m_strJumpMenuOption = ResourceString.getResStringList( ResString.INDEX_JUMPMENU_OPTSTR );
	
	private BSBookIndex()
	{
	}
	
	/**
	 * Returns null when makeJumpTable fails, so callers must check before use.
	 */
	public static BSBookIndex createInstance( byte[] bunkobin, BSFace bsface, BSMaster master )
	{
		BSBookIndex me = new BSBookIndex();
		
		if ( me.makeJumpTable( bunkobin, bsface, master ) ) return me;
		else												return null;
	}
	
	/* **************************************************************
	*   .NXJ ﾌｧｲﾙのｻｲｽﾞﾄﾃｰﾌﾞﾙとJumpﾒﾆｭｰﾃｰﾌﾞﾙを読み込む
	* @param	bunkobin		ﾌｧｲﾙﾃﾞｰﾀ
	*           bsface			BSFaceｵﾌﾞｼﾞｪｸﾄ
	*			master			BSMasterﾊﾝﾄﾞﾙ
	* @return   読み込めた場合 true
	****************************************************************/
	private boolean makeJumpTable( byte[] bunkobin, BSFace bsface, BSMaster master )
	{
		byte[] jumpTable;
		int 	tblcnt;			/* jumpTable[][]	枠数			*/
		int 	tblsize;
		
		jumpTable = new byte[ JUMPTBL_SIZE ];
		
		// Needs either a master or a file that passes the checkFileVersionOver(2, 0) test, plus
		// four readable bytes at the start.
		if( ( master != null || bsface.checkFileVersionOver( 2, 0 ) ) && inRange( bunkobin, 0, 4 ) )	// ファイルバージョン2.0以降に対応
		{
			// The jump-table offset sits after a header whose length is the int at offset 0; e.g.
			// with 100 there, the offset is read at 108 with a master and at 116 without.
			int nSizeTableOff = BSLib.getInt( bunkobin, 0 ) + 4;
			if ( master != null )
			{
				nSizeTableOff += 4;
			}
			else
			{
				nSizeTableOff += (2*4)+4;
			}
			if ( !inRange( bunkobin, nSizeTableOff, 4 ) )
			{
				return false;
			}
			int indextbloff = BSLib.getInt( bunkobin, nSizeTableOff );				/* ＪＵＭＰテーブルＯＦＦ */
			
			if( indextbloff != 0 && inRange( bunkobin, indextbloff, JUMPTBL_LISTTBL ) )
			{
				/* ＪＵＭＰテーブル枠数 */
				tblcnt = BSLib.getShort( bunkobin, indextbloff + JUMPTBL_TBLCOUNT );
				// The size field follows the offset list: with 3 entries it lies at table start +
				// 4 + 12.
				int nSizeOff = indextbloff + JUMPTBL_LISTTBL + tblcnt * 4;
				if (tblcnt > 0 && inRange( bunkobin, nSizeOff, 4 ))
				{
					/* テーブルサイズ取得 */
					tblsize = BSLib.getInt( bunkobin, nSizeOff );
					// The size must fit the fixed buffer (under 0x1000), and the bytes must exist
					// in the source before copying.
					if ( tblsize >= 0 && tblsize < JUMPTBL_SIZE && inRange( bunkobin, indextbloff, tblsize ) )
					{
						System.arraycopy( bunkobin, indextbloff, jumpTable, 0, tblsize );
						mkJumptblString( bsface, tblsize, jumpTable, master );
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean inRange( byte[] data, int off, int len )
	{
		// Written as off <= length - len, which cannot overflow int for a non-negative len, unlike
		// off + len.
		return data != null && off >= 0 && len >= 0 && off <= data.length - len;
	}
	
	/* **************************************************************
	*  不足文字列を読み込む
	* @param	tblsize			ﾃｰﾌﾞﾙｻｲｽﾞ
	*           p				ﾃｰﾌﾞﾙのﾎﾟｲﾝﾀ
	*			master			BSMasterﾊﾝﾄﾞﾙ
	* @return   なし
	****************************************************************/
	private void mkJumptblString(BSFace bsface, int tblsize, byte[] p, BSMaster master)
	{
	  int    nIndexCount;				//jumpTableIndex数
	  int    i;
	  String[] strJumpTableIndex;
	  int     str_len;

	  // An empty table leaves all arrays and the menu list null.
	  if (tblsize == 0) return;

	  // The count is read again from the copied buffer rather than reusing tblcnt.
	  int nWORK = BSLib.getShort(p, 0);	/* テーブル枠数 */
	  nIndexCount = nWORK;
	  strJumpTableIndex = new String[ nIndexCount ];

	  jumpTablePage   = new short[ nIndexCount ];
	  jumpTableKoma   = new short[ nIndexCount ];
	  jumpTablViewMode= new short[ nIndexCount ];

	  // Entries whose offset slot or header falls outside the buffer keep page, koma and view mode
	  // at 0 and get an empty title, so indexes stay aligned across the arrays.
	  for (i = 0; i < nIndexCount; ++i )								/*　枠数分　*/
	  {
		  /*   ＪＵＭＰテーブル　src      */
		  /* ｵﾌｾｯﾄﾃｰﾌﾞﾙのｲﾝﾃﾞｯｸｽﾄ        */
		  /* 文字列のｵﾌｾｯﾄが取得されます */
		  if ( !inRange( p, JUMPTBL_LISTTBL + (i * 4), 4 ) )
		  {
			  strJumpTableIndex[i] = "";
			  continue;
		  }
		  // Entry offsets are relative to the table start, since the buffer begins at indextbloff.
		  nWORK = BSLib.getInt( p, JUMPTBL_LISTTBL + (i * 4) );
		  if ( !inRange( p, nWORK, JUMPTBLDT_STROFF ) )
		  {
			  strJumpTableIndex[i] = "";
			  continue;
		  }
								
		  /* ＪＵＭＰテーブル　dst */
		  jumpTablePage[i] = (short)BSLib.getShort( p, (nWORK + JUMPTBLDT_PAGE) );
		  jumpTableKoma[i] = (short)BSLib.getShort( p, (nWORK + JUMPTBLDT_KOMA) );
		  jumpTablViewMode[i] = (short)BSLib.getShort( p, (nWORK + JUMPTBLDT_VIEWMODE) );

		  str_len = BSLib.getShort( p, nWORK + JUMPTBLDT_STRLEN );
		  // Any exception while decoding the title yields an empty title instead of aborting the
		  // whole table.
		  try{
			  if (str_len > 0)
			  {
				  nWORK += JUMPTBLDT_STROFF;
				  strJumpTableIndex[i] = BSLib.newString( p, nWORK, str_len, true );
			  }
			  else
			  { /* 0文字 */
				  strJumpTableIndex[i] = "";
			  }
		  }catch(Exception e){
				strJumpTableIndex[i] = "";
		  }
	  }
	  createIndexData(bsface, nIndexCount, strJumpTableIndex, master);
	}
	
	/* **************************************************************
	*  Indexﾃﾞｰﾀを作成する
	* @param	jumpTableIndexCount	ﾃｰﾌﾞﾙ枠数
	*           jumpTableIndex	タイトルｼﾝｸﾞﾗｽﾞ
	*			master				BSMasterﾊﾝﾄﾞﾙ
	* @return   なし
	****************************************************************/
	private void createIndexData( BSFace bsface, int jumpTableIndexCount, String[] jumpTableIndex, BSMaster master )
	{
	  if (jumpTableIndexCount == 0) return;

	  menuIndexData = new ArrayList();

	  String title, summary = null;
	  int page;
	  short koma;
	  Map item;
	  for ( int i = 0; i < jumpTableIndexCount; i++ )
	  {
		// Capacity 2 with load factor 1 holds exactly the two keys without a resize.
		item = new HashMap(2, 1.f);
		title = jumpTableIndex[i];

		page = jumpTablePage[i];
		koma = jumpTableKoma[i];
		// With a master the summary comes from getStringJumpMenu; otherwise viewer mode 2 shows
		// the page plus one followed by option string 1, and mode 3 the stored page followed by
		// option string 0, e.g. page 4 becomes "5" + option[1] in mode 2.
		if ( master != null )
		{
		  summary = master.getStringJumpMenu(page, koma, jumpTablViewMode[i]);
		}
		else
		{
			switch ( bsface.getViewerMode() )
			{
			case 2:
				page++;
				summary = page + m_strJumpMenuOption[1];
				break;
			case 3:
				summary = page + m_strJumpMenuOption[0];
				break;
			default:
				break;
			}
		}
		
		item.put(TITLE_KEY, title);
		item.put(SUMMARY_KEY, summary);

		menuIndexData.add(item);
	  }
	}

	/**
	 * The getters return the internal arrays and list themselves, so changes made by callers
	 * affect this index.
	 */
	public short[] getJumpTablePage()
	{
		return jumpTablePage;
	}

	public short[] getJumpTableKoma()
	{
		return jumpTableKoma;
	}

	public short[] getJumpTableViewMode()
	{
		return jumpTablViewMode;
	}

	public List getMenuIndexData()
	{
		return menuIndexData;
	}
}
