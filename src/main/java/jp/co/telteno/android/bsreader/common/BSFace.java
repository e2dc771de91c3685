/*
 * Parses the binary header of a book into viewer settings: format version, file count, attribute
 * flags, allowed terminals, viewer mode, and clip and safety frame sizes. It throws BSException
 * with an error code when the header is rejected. Some fields are read at their constant plus 4,
 * while the offset/length pairs are read at absolute positions. The synopsis text, GUID and book
 * index are static, so all instances share them; getStoryData fills them, and initFaceBin calls it
 * only when no separate master is given. initFaceBin must run first, because the version checks
 * and getters read the fields it sets.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.List;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.jpeg.KomaExtentionData;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.rscrl.RscrlExtentionData;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

/**
 * 総合ルートクラス
 */
public class BSFace implements BSDef{

	/**
	 * ATR, GPPID and the version/page-count constants below are read at their value plus 4 by
	 * initFaceBin and checkTerm.
	 */
	public static final int STORYHEAD_ATR	            = 0x04;

	public static final int STORYHEAD_GPPID	            = 0x19;

	public static final int STORYHEAD_MASTERBIN         = 0x22;

	public static final int STORYHEAD_MAJOR           = 0;
	public static final int STORYHEAD_MINOR           = 1;
	public static final int STORYHEAD_OBFUSCATE_SIG   = 2;
	public static final int STORYHEAD_OBFUSCATE_ID    = 3;
	/**
	 * Tested against the same attribute word as the FACEATR bits, but only for format 5.0 and
	 * later.
	 */
	public static final int PAGEATR_NOFREESCRL		  = 0x20000000;

	/**
	 * Either wide bit makes isWideMode true.
	 */
	public static final int FACEATR_WIDERIGHT		= 0x00200000;

	public static final int FACEATR_WIDELEFT		= 0x00100000;
	public static final int FACEATR_CONDITION		= 0x10000000;

	public static final int FACEATR_BUNKO			= 0x00002000;
	public static final int FACEATR_FLIST			= 0x00004000;


	/**
	 * Exactly one of the JPEG, RSCRL and BUNKO bits must be set; any other combination leaves the
	 * viewer mode 0 and is rejected.
	 */
	public static final int FACEATR_JPEG			= 0x00000020;
	public static final int FACEATR_RSCRL			= 0x00000100;
	public static final int FACEATR_RSCRL_FREESCRL	= 0x00040000;
	private static final int FACEATR_DISMOVMENU	 	= 0x00008000;
	private static final int FACEATR_FIXSCR		 	= 0x00000200;
	private static final int FACEATR_FULLSCR		= 0x00000400;
	private static final int FACEATR_LEFTOPEN		= 0x00000001;

	/**
	 * File count is a short read at 8 + 4.
	 */
	public static final int STORYHEAD_PAGEMAX	= 0x8;
	public static final int STORYHEAD_EXTENTIONPAGE_COUNT = 0x20;
	public static final int STORYHEAD_EXTENTIONPAGE_OFFSET_COUNT = 0x22;

	/**
	 * Each pair below is a short offset and a short length, read at absolute positions with no +4.
	 */
	private static final int STORYHEAD_DATAINFOOFF	 	= 40;
	private static final int STORYHEAD_DATAINFOLEN	 	= 42;

	private static final int STORYHEAD_TERMOFF		 	= 44;
	private static final int STORYHEAD_TERMLEN		 	= 46;

	private static final int STORYHEAD_TXTOFF		 	= 48;
	private static final int STORYHEAD_TXTLEN		 	= 50;

	private static final int STORYHEAD_IDOFF		 	= 52;
	private static final int STORYHEAD_IDLEN		 	= 54;

	public static final int STORYHEAD_BAK_R		 =     20;
	public static final int STORYHEAD_BAK_G		 =     21;
	public static final int STORYHEAD_BAK_B		 =     22;

	/**
	 * Stored only by setFaceBin; initFaceBin does not keep the array it parses.
	 */
	private byte m_pbFaceBin[] = null;

	private int m_nMajorVer = 0;
	private int m_nMinorVer = 0;
	private int m_nViewerMode = 0;

	private int m_nFileMax = 0;

	private int m_nSafetyFrameW = 0;
	private int m_nSafetyFrameH = 0;
	private int m_nClipFrameW = 0;
	private int m_nClipFrameH = 0;


	private boolean m_fDisenableMoveMenu = false;
	
	private boolean m_fNoFreeScroll = false;

	private boolean m_fWideMode = false;
	private boolean m_fSmartphone = false;

	private boolean m_fConstRotation = false;

	// あらすじ
	private static String m_strStoryinfo = null;

	// GUID
	private static byte[] m_pbGUID = null;

	// しおり情報
	private static BSBookIndex bookIndex = null;

	//左閉じ
	private boolean isLeftBinding;

	private static final String CR_STR = "\r\n";
	/**
	 * checkContentsSize rejects headers whose file count is above this limit.
	 */
	private static final int DBTOTALFILE_MAX = 10000;

	public void initFaceBin(byte[] pbFaceBin,BSMaster b_master) throws BSException{


		// The version is read first because checkTerm and the later checkFileVersion calls compare
		// against m_nMajorVer and m_nMinorVer.
		m_nMajorVer = BSLib.getByte(pbFaceBin, STORYHEAD_MAJOR+4);
		m_nMinorVer = BSLib.getByte(pbFaceBin, STORYHEAD_MINOR+4);

		//データバージョンチェック
		if( !checkViewerVersion(m_nMajorVer, m_nMinorVer)){
			// For example 5.4 and 6.0 are rejected, while 4.9 and 5.3 pass.
			throw new BSException(ErrorCode.ERRCODE_FILEVERSION);
		}

		//総ファイル数
		m_nFileMax = BSLib.getShort(pbFaceBin, STORYHEAD_PAGEMAX+4);

		//表示モードチェック
		int atr = BSLib.getInt(pbFaceBin, STORYHEAD_ATR+4);
		m_fDisenableMoveMenu = false;
		if((atr & this.FACEATR_DISMOVMENU) != 0){
			m_fDisenableMoveMenu = true;
		}
		
		this.isLeftBinding = false;
		if((atr & this.FACEATR_LEFTOPEN) != 0){
			this.isLeftBinding = true;
		}
		
		//ターミナルチェック
		checkTerm(pbFaceBin);

		//ビューワーモードの決定(JPEG,RSCRL,BUNKO)
		m_nViewerMode = 0;

		// The attribute word is masked to the three mode bits, so 0x20 maps to mode 2; 0x120
		// matches no case, stays 0 and throws below.
		switch(atr & (FACEATR_JPEG|FACEATR_RSCRL|FACEATR_BUNKO)){
			case FACEATR_JPEG:
				m_nViewerMode = 2;
				break;

			case FACEATR_RSCRL:
				m_nViewerMode = 3;
				break;

			case FACEATR_BUNKO:
				m_nViewerMode = 4;
				break;
		}

		//データモードチェック
		if(m_nViewerMode==0) {
			throw new BSException(ErrorCode.ERRCODE_VIEWERMODE);
		}

		//マスターデータが分離されていない場合
		if(b_master==null){
			//あらすじと章情報と合わせデータを取得
			getStoryData(this,pbFaceBin,m_nMajorVer,m_nMinorVer,null);
		}

		// These stay 0 when the matrix length is 0, which makes checkContentsSize throw
		// ERRCODE_ILLEGALCONTENTSSIZE.
		int nOffset = 0;
		int nLen = 0;

		//素材情報チェック取得
		int nMatrixOffset = (int) BSLib.getShort(pbFaceBin, STORYHEAD_TERMOFF);
		// The matrix entry holds a 4-byte offset and a 4-byte length, optionally followed by four
		// shorts: clip width, clip height, safety width and safety height.
		int nMatrixLen = (int) BSLib.getShort(pbFaceBin, STORYHEAD_TERMLEN);

		if( nMatrixLen != 0){
			if(!isInRange(pbFaceBin, nMatrixOffset, 8)){
				throw new BSException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
			}
			// The frame sizes are read only when the entry is longer than 8 bytes and 16 bytes fit
			// in the array. The format must be at least 4.0, or at least 5.2 in mode 4.
			if(nMatrixLen > 8 && isInRange(pbFaceBin, nMatrixOffset, 16)){
				if((m_nViewerMode != 4 && checkFileVersionOver(4, 0) ) ||
						(m_nViewerMode == 4 && checkFileVersionOver(5, 2) ) ){
					//クリップ幅
					m_nClipFrameW = BSLib.getShort(pbFaceBin,nMatrixOffset + 8);
					//クリップ高
					m_nClipFrameH = BSLib.getShort(pbFaceBin,nMatrixOffset + 10);
					//セーフティ幅
					m_nSafetyFrameW = BSLib.getShort(pbFaceBin,nMatrixOffset + 12);
					//セーフティ高
					m_nSafetyFrameH = BSLib.getShort(pbFaceBin,nMatrixOffset + 14);
				}
			}

			//出力する領域のオフセットと長さを取得
			nOffset = (int) BSLib.getInt(pbFaceBin, nMatrixOffset);
			nLen	= (int) BSLib.getInt(pbFaceBin, nMatrixOffset+4);
		}

		// サイズチェック
		checkContentsSize(nOffset,nLen);

		boolean fFullScr = ((atr & FACEATR_FULLSCR)!=0);
		boolean fFixScr = ((atr & FACEATR_FIXSCR)!=0);

		boolean fInvalid = false;

		// Frames are valid only when all four sizes are nonzero, each is at most 3000, and the
		// safety frame fits inside the clip frame.
		if(m_nClipFrameW != 0 && m_nClipFrameH != 0 && m_nSafetyFrameW != 0 && m_nSafetyFrameH!=0){
			if(m_nClipFrameW > 3000||m_nClipFrameH > 3000||m_nSafetyFrameW > 3000||m_nSafetyFrameH > 3000){
				fInvalid=true;
			} else if(m_nSafetyFrameW > m_nClipFrameW || m_nSafetyFrameH > m_nClipFrameH){
				fInvalid=true;
			}
		} else {
			fInvalid=true;
		}

		// Worked case: full-screen flag with clip 480x800 and safety 480x800 gives clip 240x400;
		// safety 480 > 240, so safety becomes 240x400 as well.
		if( fFullScr || fFixScr || fInvalid){

				// ちゃんとしたクリッピングが入っていない場合または強制設定の場合
				if(fFullScr) {
					m_nClipFrameW  = 240;	//フルスクリーンモード時の幅の設定
					m_nClipFrameH  = 400;	//フルスクリーンモード時の高さの設定
				}else if(fFixScr){
					m_nClipFrameW = 240;	//アプリ全画面固定モード時の幅設定
					m_nClipFrameH = 268;	//アプリ全画面固定モード時の高さ設定
				} else {
					m_nClipFrameW = 240;	//クリッピング不正時の幅設定
					m_nClipFrameH = 240;	//クリッピング不正時の高さ設定
				}

			if(fInvalid ||
					m_nSafetyFrameW > m_nClipFrameW ||m_nSafetyFrameH > m_nClipFrameH){
				m_nSafetyFrameW = m_nClipFrameW; //セーフティフレーム・クリッピングを共用
				m_nSafetyFrameH = m_nClipFrameH;
			}
		}

		// Bookデータ解析に使う拡張クラスの情報取得済みCheck
		if(checkFileVersionOver(5, 0)){
			m_fExtention50=false;
			if(KomaExtentionData.isConditionContens(m_nMajorVer,atr)){
				m_fExtention50=true;
			}
			if(RscrlExtentionData.isConditionContens(m_nMajorVer,atr)){
				m_fExtention50=true;
			}
			if((atr&PAGEATR_NOFREESCRL)!=0){
				m_fNoFreeScroll = true;
			}
		}
		// Must run after checkTerm and the block above, because chkRotation reads m_fSmartphone
		// and m_fNoFreeScroll.
		m_fConstRotation = chkRotation();
		m_fWideMode = chkWideMode(atr);

	}

	/**
	 * True only for format 5.3 or later on a smartphone terminal in mode 3, when free scroll is
	 * not prohibited.
	 */
	public boolean chkRotation(){
		if(checkFileVersionOver(5,3)){
			if(isSmartphone() && m_nViewerMode==3){
				if((m_fNoFreeScroll)){
					return false;
				}
				return true;
			}
		}
		return false;
	}

	private boolean chkWideMode(int atr){
		boolean result = false;
		if((atr & (this.FACEATR_WIDELEFT|this.FACEATR_WIDERIGHT))!=0){
			result = true;
		}
		return result;
	}

	/**
	 * Checks run in order: length above 1 MiB, then file count above the limit, then a
	 * non-positive length or offset.
	 */
	private void checkContentsSize(final int nOffset,final int nLen) throws BSException{

		if(nLen>1048576){
			throw new BSException(ErrorCode.ERRCODE_DATASIZE);
		}

		if(m_nFileMax > DBTOTALFILE_MAX){
			throw new BSException(ErrorCode.ERRCODE_CONTENTSSIZEOVER);
		}

		if( nLen <= 0 ||nOffset<=0 ){
			throw new BSException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
		}

	}

	/**
	 * ブックに関連したデータの取得。
	 * @param pbFaceBin
	 * @param nMajorVer
	 * @param nMinorVer
	 */
	public static void getStoryData(BSFace bsFace,byte[] pbFaceBin,int nMajorVer,int nMinorVer,BSMaster b_master){
		getStoryInfo(pbFaceBin,nMajorVer,nMinorVer);
		getGUID(pbFaceBin);

		bookIndex = BSBookIndex.createInstance(pbFaceBin,bsFace,b_master);
	}


	/**
	 * あらすじと作品のVersionを取得。
	 * @param pbFaceBin
	 */
	private static void getStoryInfo(byte[] pbFaceBin,int nMajorVer,int nMinorVer){
		// The synopsis text, if present and in range, is followed by two CRLFs; a version line and
		// a warning line are then always appended.
		int nStorinfoOffset = (int)BSLib.getShort(pbFaceBin, STORYHEAD_IDOFF);
		int nStoryinfoLen = (int)BSLib.getShort(pbFaceBin, STORYHEAD_IDLEN);

		//あらすじと作品情報をメンバに取得
		if(nStoryinfoLen != 0 && isInRange(pbFaceBin, nStorinfoOffset, nStoryinfoLen)){
			m_strStoryinfo = BSLib.newString(pbFaceBin,nStorinfoOffset,nStoryinfoLen,true);

			if(m_strStoryinfo!=null){
				m_strStoryinfo += CR_STR + CR_STR;
			}else{
				m_strStoryinfo = "";
			}
		}else{
			m_strStoryinfo = "";
		}

		String strVer = ResourceString.getResString(ResString.ABOUNT_CONTENTS_VERSION);
		String strWaring = ResourceString.getResString(ResString.ABOUNT_CONTENTS_WARNING);

		// For format 5.3 this appends CRLF, the version label, "5.3", two CRLFs, the warning text
		// and a final CRLF.
		m_strStoryinfo += CR_STR
			+ strVer + nMajorVer + "." + nMinorVer + CR_STR + CR_STR + strWaring + CR_STR;


	}

	/**
	 * Guid 取得
	 * @param pbFaceBin
	 */
	private static void getGUID(byte[] pbFaceBin){
		// The GUID offset and length are shorts at 56 and 58; the bytes are copied into a new
		// array, or the GUID is null when empty or out of range.
		int nGuidOffset = (int)BSLib.getShort(pbFaceBin, 56);
		int nGuidLen = (int)BSLib.getShort(pbFaceBin, 58);

		if(nGuidLen!=0 && isInRange(pbFaceBin, nGuidOffset, nGuidLen)){
			m_pbGUID = new byte[nGuidLen];
			System.arraycopy(pbFaceBin, nGuidOffset, m_pbGUID, 0, nGuidLen);
		}else{
			m_pbGUID = null;
		}

	}

	/**
	 * Comparing against pb.length - nLen avoids overflow in nOffset + nLen; for length 10 and
	 * offset 6, a length of 4 passes and 5 fails.
	 */
	private static boolean isInRange(byte[] pb, int nOffset, int nLen){
		return pb != null && nOffset >= 0 && nLen >= 0 && nOffset <= pb.length - nLen;
	}



	/**
	 * ターミナル判定
	 */
	private void checkTerm(byte[] pbFaceBin) throws BSException{

		// The terminal bitmap location comes from the TXT pair; a zero length skips the terminal
		// check entirely.
		int nOffset = (int) BSLib.getShort(pbFaceBin, STORYHEAD_TXTOFF);
		int nLen = (int) BSLib.getShort(pbFaceBin, STORYHEAD_TXTLEN);

		boolean fTerm = false;
		byte pbTerm[] = null;
		if(nLen!=0){
			if(!isInRange(pbFaceBin, nOffset, nLen)){
				throw new BSException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
			}
			pbTerm = new byte[nLen];
			System.arraycopy(pbFaceBin, nOffset, pbTerm, 0, nLen);
		}
		if(pbTerm != null){
			//gppid取得
			int nGppid = BSLib.getByte(pbFaceBin, STORYHEAD_GPPID+4);

			int nTermMax = BSTerminalInfo.getTerminalCount();
			int nTermStartIndex = 0;
			// Outside SP_STREAMING with format above 4.3, the start is nTermMax + 1, so the loop
			// runs zero times and the check fails. The exception is when more than one terminal
			// exists and terminal 0's bit is set; then the start is 1, skipping terminal 0.
			if(AbstractBSCanvas.getSulutionOption() != SolutionOptions.SP_STREAMING && checkFileVersionLarge(4,3)){
				nTermStartIndex = nTermMax+1;
				if(nTermMax>1 && (BSTerminalInfo.getTerminalID(0)>>3) < nLen && BSLib.getBit(pbTerm,0, BSTerminalInfo.getTerminalID(0))){
					nTermStartIndex = 1;
				}
			}
			//ターミナル群との比較
			for(int i=nTermStartIndex; i<nTermMax; i++){
				//現在のターミナル番号チェック
				int nTerm = BSTerminalInfo.getTerminalID(i);
				// nTerm >> 3 is the byte holding the bit, so terminal 17 needs a bitmap of at
				// least 3 bytes.
				if( (nTerm>>3) < nLen  && BSLib.getBit(pbTerm,0,nTerm)){
					int nGppidMTerm = BSTerminalInfo.getGPPID(i);
					// A terminal whose GPPID is 0 matches any header GPPID; otherwise the two must
					// be equal.
					if(nGppidMTerm==0){
						fTerm = true;
						m_fSmartphone = BSTerminalInfo.isSmartphone(i);
						break;
					}
					if(nGppid==nGppidMTerm){
						fTerm = true;
						m_fSmartphone = BSTerminalInfo.isSmartphone(i);
						break;
					}
				}
			}

			if(fTerm == false){
				throw new BSException(ErrorCode.ERRCODE_TERMINAL);
			}
		}
	}

	/**
	 * データファイルバージョン(最大)チェック
	 * @return 取得可能な場合はtrue
	 *
	 */
	public static boolean checkViewerVersion(int nMajor,int nMinor){
		// Accepts any major below 5, or major 5 with minor 0 to 3.
		boolean fResult = 5 >=  nMajor;
		if(5==nMajor){
			fResult = 3 >=  nMinor;
		}
		return fResult;
	}


	/**
	 * コンテンツバージョンチェック(ラージ)
	 * @param nMajor
	 * @param nMinor
	 * @return
	 */
	public boolean checkFileVersionLarge(int nMajor,int nMinor){
		// Strictly newer: with (4,3), content 4.3 gives false, while 4.4 and 5.0 give true.
		boolean fResult = m_nMajorVer >  nMajor;
		if(m_nMajorVer==nMajor){
			fResult = m_nMinorVer >  nMinor;
		}
		return fResult;
	}

	/**
	 * コンテンツバージョンチェック
	 * @param nMajor
	 * @param nMinor
	 * @return
	 */
	public boolean checkFileVersionOver(int nMajor,int nMinor){
		// Same as checkFileVersionLarge but inclusive, so content 5.0 passes (5,0).
		boolean fResult = m_nMajorVer >  nMajor;
		if(m_nMajorVer==nMajor){
			fResult = m_nMinorVer >=  nMinor;
		}
		return fResult;
	}

	/**
	 * コンテンツバージョンチェック
	 * @param nMajor
	 * @param nMinor
	 * @return
	 */
	public boolean checkFileVersionEqual(int nMajor,int nMinor){
		// True only when both major and minor match exactly.
		boolean fResult = m_nMajorVer ==  nMajor;
		if(m_nMajorVer==nMajor){
			fResult = m_nMinorVer ==  nMinor;
		}
		return fResult;
	}

	/**
	 * ビューワーモード未設定にする
	 */
	public void clearViewMode() {
		this.m_nViewerMode = 0;
	}

	/**
	 * モード取得
	 * @return
	 */
	public int getViewerMode(){
		return m_nViewerMode;
	}


	/**
	 * 総ファイル数の取得
	 * @return
	 */
	public int getFileMax(){
		return m_nFileMax;
	}

	/**
	 * 移動メニュー表示可能かどうなのか
	 * @return
	 */
	public boolean isDisenableMoveMenu(){
		return m_fDisenableMoveMenu;
	}

	/**
	 * フリースクロール禁止
	 * @return
	 */
	public boolean isNoFreeScroll(){
		return m_fNoFreeScroll;
	}

	/**
	 * 左閉じ判定
	 * @return
	 */
	public boolean isLeftBinding(){
		return isLeftBinding;
	}

	/**
	 * あらすじ等取得
	 * @return
	 */
	public String getStoryinfo() {
		return m_strStoryinfo;
	}

	/**
	 * あらすじ等設定
	 * @param i
	 */
	public void setStoryinfo(String i) {
		m_strStoryinfo= i;
	}

	/**
	 * GUID取得
	 * @return
	 */
	public static  byte[] getGuid(){
		return m_pbGUID;
	}


	/**
	 * クリップ情報取得
	 * @return
	 */
	public int getClipFrameW() {
		return m_nClipFrameW;
	}

	public void setClipFrameW(int clipFrameW) {
		m_nClipFrameW = clipFrameW;
	}

	public int getClipFrameH() {
		return m_nClipFrameH;
	}

	public void setClipFrameH(int clipFrameH) {
		m_nClipFrameH = clipFrameH;
	}

	public int getSafetyFrameW() {
		return m_nSafetyFrameW;
	}

	public void setSafetyFrameW(int safetyFrameW) {
		m_nSafetyFrameW = safetyFrameW;
	}

	public int getSafetyFrameH() {
		return m_nSafetyFrameH;
	}

	public void setSafetyFrameH(int safetyFrameH) {
		m_nSafetyFrameH = safetyFrameH;
	}


	public List getMenuIndexData(){
		List list = null;
		try{
			// Returns null when the book index has not been created.
			list = bookIndex.getMenuIndexData();
		} catch(NullPointerException e) {}
		return list;
	}

	public short getJumpTablViewMode(int nPosition){
		// Unlike the page and koma lookups, a missing index here is not caught.
		return bookIndex.getJumpTableViewMode()[nPosition];
	}

	public short getJumpTablePage(int nPosition){
		// Returns 0 when the book index is null; an out-of-range position still throws.
		short result = 0;
		try{
			result = bookIndex.getJumpTablePage()[nPosition];
		} catch(NullPointerException e) {}
		return result;
	}

	public short getJumpTableKoma(int nPosition){
		short result = 0;
		try{
			result = bookIndex.getJumpTableKoma()[nPosition];
		} catch(NullPointerException e) {}
		return result;
	}

	
	public void setFaceBin(byte[] pbFaceBin){
		this.m_pbFaceBin = pbFaceBin;
	}
	
	public byte[] getFaceBin(){
		return this.m_pbFaceBin;
	}

	public boolean isWideMode(){
		return m_fWideMode;
	}

	/**
	 * 50の拡張タグが存在するか否か。
	 * @return
	 */
	public boolean isExtention50(){
		return m_fExtention50;
	}

	public boolean isSmartphone(){
		return m_fSmartphone;
	}
	
	public boolean isRotation(){
		return m_fConstRotation;
	}
	
	public Flist getFlist(){
		return m_flist;
	}
	private Flist m_flist = null;
	/**
	 * Pack-file status depends only on whether m_flist holds a value.
	 */
	public boolean isPackFile(){
		if(m_flist!=null){
			return true;
		}
		return false;
	}

	private boolean m_fExtention50 = false;		//50の拡張タグが存在するか
}
