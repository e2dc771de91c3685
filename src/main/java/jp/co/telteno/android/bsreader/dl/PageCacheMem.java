/*
 * Keeps decoded page images in memory under a byte budget, keyed by page number. addCache is the
 * entry point. It either splits a bundled blob into per-page records or takes a single page,
 * decodes each one through fileDecryption, and makes room by evicting the page whose priority
 * value is worst compared with the incoming page. Priority is distance from currentPage, with
 * pages behind it penalised by 0x10000, so setCurrentPage should follow the reader. map, pageList
 * and totalCackeSize change together, only in addRow, deleteRow and clear.
 */
package jp.co.telteno.android.bsreader.dl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;

public class PageCacheMem implements BSDef{
	/**
	 * Maps a boxed page number to its stored byte array; lookups and existence checks read only
	 * this table.
	 */
	private Hashtable	map			= null;
	/**
	 * Sum of the lengths of all arrays in map. addRow adds to it and deleteRow subtracts, so it
	 * must only change alongside map.
	 */
	private long		totalCackeSize = 0;
	private long		maxCacheSize = 0;
	/**
	 * Holds the same page numbers as map's keys, kept ascending by ListSort, so eviction scans it
	 * and removes entries by list position.
	 */
	private ArrayList	pageList = new ArrayList();
	/**
	 * Reference point for getFilePriority; clear resets it to 0.
	 */
	private int			currentPage = 0;
	private	static final int ZIP_SIGNATURE		= 0x04034B50;
	// 複数ページをまとめたデータの先頭シグネチャ
	private	static final int BUNDLE_SIGNATURE	= 0x324B4150;
	
	public PageCacheMem(int size){
		map = new Hashtable();
		maxCacheSize = size;
	}
	
	public boolean addRow(int pageNo, byte[] data){

		//	ロケーティング参照
		try {
			// A page that is already present is left untouched and still reports true, so its size
			// is never counted twice.
			if (!map.containsKey(pageNo)) {
				
				map.put(pageNo, data);
				
				pageList.add(pageNo);
				
				totalCackeSize = totalCackeSize + data.length;
			}
			// Sorting on every call keeps pageList ascending, which is the order
			// getLowerPriorityFile indexes into.
			ListSort(pageList);
			return true;

		}
		catch(Exception e) {
			// Any runtime failure lands here and reports false, for example a null data array
			// rejected by the Hashtable.
			return false;
		}
	}
	
	/**
	 * 指定ページに対する優先度を計算して返す
	 * @param page	ページ番号
	 * @return	優先度
	 */
	private int getFilePriority(int page){
		// A smaller value means the page is kept longer. With currentPage 10, page 12 gives 2
		// while page 8 gives 2 + 0x10000 = 65538, so a page behind the reader loses to any page up
		// to 65535 ahead.
		return page >= currentPage ? page - currentPage: currentPage - page + 0x10000;
	}
	/**
	 * 削除すべきファイルを取得する
	 * @param pageNo	追加しようとしているページ番号
	 * @return	削除すべきファイルがある場合、当該ファイルのリスト上の位置。無い場合-1
	 */
	protected int getLowerPriorityFile(int pageNo) {
		// Returns the list index whose priority value exceeds the incoming page's by the most, or
		// -1 when no cached page ranks worse. Example: with currentPage 10 and pageNo 11 (value
		// 1), the list [5, 12, 30] has values 65541, 2 and 20, giving differences 65540, 1 and 19,
		// so index 0 (page 5) is chosen. Ties keep the earlier index because the test is strict.
		int file = -1;
		int page = 0;
		int terget_priority = getFilePriority(pageNo);
		int priority = 0;
		int max_priority = 0;
		
		for (int i = 0; i < pageList.size(); i++){
			page = ((Integer)pageList.get(i)).intValue();
			priority = getFilePriority(page);
			if (priority > terget_priority){
				int max_p = priority - terget_priority;
				if (max_p > max_priority) {
					file = i;
					max_priority = max_p;
				}
			}			
		}

		return file;
	}
	//優先度の低いページを1件削除
	public boolean deleteRow(int pageNo, int size){
		int page;

		//	ロケーティング参照
		try {
			int file = getLowerPriorityFile(pageNo);
			// Nothing ranks below the incoming page, so callers stop evicting and give up on
			// storing it.
			if (file == -1) {
				return false;
			}
			page = ((Integer)pageList.get(file)).intValue();
			byte[] data = (byte[])map.get(page);
			// The length is read before removal so totalCackeSize drops by exactly what addRow
			// added for this page.
			int data_size = data.length;
			map.remove(page);
			pageList.remove(file);

			totalCackeSize = totalCackeSize - data_size;
			return true;

		}
		catch(Exception e) {
			return false;
		}
	}
	
	public boolean isaddRow(int pageNo, int data){

		//	ロケーティング参照
		try {
			// Room exists when the new total would not exceed maxCacheSize, and an exact fit
			// counts. For example, 900 used plus 100 fits under a limit of 1000.
			if ((totalCackeSize+data) > maxCacheSize) {
				return false;
			}
			
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	// ページ存在
	public boolean isPageExistDB( int pageNo )
	{
	    // DBの存在確認
	    return map.containsKey(pageNo);
	}

	// ページデータ取得
	public byte[] getPageData( int pageNo )
	{
		byte[] retVal = (byte[])map.get(pageNo);

	    return retVal;
	}
	public void setCurrentPage(int page){
		currentPage = page;
	}
	public void clear(){
		// map is always set by the constructor, so all four fields reset together here.
		if (null != map) {
			map.clear();
			totalCackeSize = 0;
			pageList.clear();
			currentPage = 0; 
		}
	}
	
	public boolean addCache(BSFace face,boolean compress, int pageNo, byte[]data, int oldSize, boolean isBookDL) {
	   	 // Bundle layout: a signature int, a record count at offset 4, and from offset 8 a series
	   	 // of records, each a size int, a page-number int and that many payload bytes.
	   	 if(BUNDLE_SIGNATURE == (BSLib.getInt(data, 0))){
	   		int pos = 8;
	   		int count = BSLib.getInt(data, 4);

		    //まとめデータから各ページを取り出して登録
	   		nextPage:
	   		for (int n = 0; n < count; n++) {
	   			// When too few bytes remain for another size field, the bundle ends quietly and
	   			// the pages already stored stay cached.
	   			if (pos > data.length - 4) {
	   				break;
	   			}
	   			int size_bundle = BSLib.getInt(data, pos);
	   			// A zero size is treated as the end marker.
	   			if (size_bundle == 0) {
	   				break;
	   			}
	   			// Rejects a negative size or a payload that would run past the array. For example,
	   			// with 100 bytes at pos 8, any size above 84 fails. Pages stored earlier from this
	   			// bundle stay cached.
	   			if (size_bundle < 0 || pos > data.length - 8 || size_bundle > data.length - (pos + 8)) {
	   				return false;
	   			}
	   			pos = pos + 4;
	   			int pageNo_bundle = BSLib.getInt(data, pos);
	   			int dataPos = pos + 4;
	   			// Pages already cached are not decoded again; their payload is stepped over at the
	   			// end of the loop body.
	   			if ( !isPageExistDB(pageNo_bundle) ) {
		  			byte[] datain = new byte[size_bundle];
		  			System.arraycopy( (Object)data, dataPos, (Object)datain, 0, size_bundle);
		     		// pos is advanced before decoding because continue nextPage below skips the
		     		// advance at the end of the loop body.
		     		pos = dataPos + size_bundle;
					//ファイル復号
		 			byte[] dataTemp = fileDecryption(face, compress, datain );
		 			if (dataTemp == null) {
		 				return false;
		 			}
		 			//空きができるまで優先度の低いページを破棄
		 			do {
		 				// Room is checked against the decoded length, not the record's stored
		 				// size.
		 				if (isaddRow(pageNo_bundle, dataTemp.length)) {
							//	データ更新する
		 					addRow(pageNo_bundle, dataTemp);
		 					continue nextPage;
		 				}
		 			} while (deleteRow(pageNo_bundle, dataTemp.length));
		 			// Reached when eviction finds nothing lower in priority than this page, so the
		 			// decoded page is dropped and the whole call fails.
		 			return false;
		  		}
	   			pos = dataPos + size_bundle;
	   		}
	   	 }
	   	 else{
	   		// Single-page path: room is first made for the raw size oldSize, evicting
	   		// lower-priority pages one at a time.
	   		while (!isaddRow( pageNo ,oldSize))
			{
				if(!deleteRow(pageNo, oldSize))
				{
					return false;
				}
			}

			// Only the first oldSize bytes are decoded. Uncompressed data is stored as the whole
			// array that was passed in.
			if(compress){
				byte[] datain = new byte[oldSize];
				System.arraycopy( (Object)data, 0, (Object)datain, 0, oldSize);
				data = fileDecryption( face, compress, datain);
				if (data == null) {
					return false;
				}
				int dataTempSize = data.length;
				// Decoding can grow the page, so more room is made for the larger size; a page
				// that shrinks needs no extra step.
				if(dataTempSize > oldSize){
					while (!isaddRow( pageNo, dataTempSize))
					{
						if(!deleteRow(pageNo, dataTempSize))
						{
							return false;
						}
					}
				}
			}
			//データ更新する
			addRow( pageNo, data);
	   	 }
	   	 return true;
	    
	}
	
	/**
	 * 指定したIntegerリストをソートする
	 */
	private void ListSort(ArrayList list){
		// The comparator orders pages by ascending page number.
		IntegerComparator comparator = new IntegerComparator(this);
		Collections.sort(list, comparator); // 昇順ソート
	}

	/**
	 * zip圧縮されたコンテンツからの取り出し
	 * @param zip	zip圧縮されたファイルイメージ
	 * @return	zipが指定されたらzipの中身を返す。指定されていなかったら、引数のzipを返す。
	 */
	private byte[] unzip(byte[] zip)	{
		// Stays null when the archive has no entry or reading throws IOException, and addCache
		// treats null as a failed decode.
		byte[] file = null;
		
		// Anything without the ZIP local-header signature at offset 0 is returned unchanged.
		if(BSLib.getInt(zip, 0) == ZIP_SIGNATURE) {
			try {
				ByteArrayInputStream acis = new ByteArrayInputStream(zip);
				ZipInputStream in = new ZipInputStream(acis);
				boolean end = false;
				// Only the first entry of the archive is read.
				ZipEntry entry = in.getNextEntry();
				if (entry != null) {
					int remain = 0;
					// The entry size is -1 when the header does not record it, and then reading
					// runs to the end of the stream. Otherwise reading stops once that many bytes
					// have been collected.
					int addsizelimit = (int) entry.getSize();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[]	buffer = new byte[10240];
					
					while (!end && (addsizelimit == -1 || addsizelimit > remain)) {
						int r = in.read(buffer);
	
						if (r > 0) {
							baos.write(buffer, 0, r);
							remain = remain + r;
						}
	
						// A negative read means end of stream; when the size is unknown, a
						// zero-byte read also stops the loop.
						if (r < 0 || (addsizelimit == -1 && r == 0))
							end = true;
	
					}
	
					file = baos.toByteArray();
				}
			} catch (IOException e) {
			}
		}
		else {
			file = zip;
		}
		
		return file;
	}
	/**
	 * ファイル復号処理	
	 */
	public byte[] fileDecryption(BSFace _face, boolean compress, byte[] lz4baseData) {
		
		if (compress) {
			// Obfuscate
			if ( _face.checkFileVersionEqual(4, 2) ) {
				BSObfuscate.fileDecryption( _face, lz4baseData, 0, 0, 3 );
			}
			// 解凍処理
			lz4baseData = unzip(lz4baseData);
            if ( _face.checkFileVersionLarge(4, 2) ) {
            	BSObfuscate.fileDecryption( _face, lz4baseData, 0, 0, 3 );
            }
		}
		
		return lz4baseData;
    }

	}
