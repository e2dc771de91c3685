/*
 * Holds the parameters of one content item (CGI path, name, CP id, ids and device fields) taken
 * from a HashMap, and rebuilds that map through getParamater. It talks to the content provider's
 * server scripts through the canvas's direct download. The constructor derives a plain and an
 * HTTPS base URL from the CGI path, and every request appends a script name to one of them.
 * svBuildCPInfoList turns cpinfo.php replies into url/label pairs, and svGetKey fetches VU and KEY
 * from keygen.php. The next-content flow runs nsIsPossibleCP, which sets m_fNextSearchCP, then
 * nsSearchContents, which fills m_next and picks the dialog, then nsInitializeNext.
 */
package jp.co.telteno.android.bsreader.common;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSSearchContents
{
/*
* 定数の定義
*/
	public static final String	SVCGI_KEY	= "keygen.php";
	/**
	 * Script names are appended to m_strBaseUrl or m_strHttpsBaseUrl, so they are relative to the
	 * directory derived in the constructor.
	 */
	public static final String	SVCGI_CP	= "cpinfo.php";
	public static final String	SVCGI_NEXT	= "r0004/nextsearch.php";
	/**
	 * Caps the number of stored strings, not pairs: 16 means at most 8 url/label pairs, because
	 * each pair adds 2.
	 */
	private static final int	CPINFO_MAX	= 16;		// CPＩｎｆｏの最大数

/*
* public定数 定義
*/	
	public static final int NS_DIALOG_CSNCEL = 0;
	public static final int NS_DIALOG_URL    = 1;
	public static final int NS_DIALOG_READ   = 2;

	/**
	 * Map keys shared by the constructor and getParamater, so a map returned by getParamater can
	 * be passed back to the constructor.
	 */
	public static final String	PTAG_CGI			= "cgi";
	public static final String	PTAG_NAME			= "name";
	public static final String	PTAG_CPID			= "cpid";
	public static final String	PTAG_AID			= "aid";
	public static final String	PTAG_XID			= "xid";
	public static final String	PTAG_YID			= "yid";
	public static final String	PTAG_MIXED			= "mixed";
	public static final String	PTAG_SCALE			= "scale";
	public static final String	PTAG_VU				= "vu";
	public static final String	PTAG_KEY			= "key";
	public static final String	PTAG_IMEI			= "imei";
	public static final String	PTAG_IMSI			= "imsi";
	public static final String	PTAG_SSOID			= "ssoid";
	public static final String	PTAG_ANDROIDID		= "androidid";
	public static final String	PTAG_TELNO			= "telno";
	public static final String	PTAG_SIMS			= "sims";
	public static final String	PTAG_RENC			= "renc";
	public static final String	PTAG_EF				= "ef";
	
	// resource
    public String m_strCGI;
    public String m_strNAME;
    public String m_strCPID;
	public String m_strAID;
	public String m_strXID;
	public String m_strYID;
	public String m_strMIXED;
	public String m_strSCALE;
	public String m_strVU;
	public String m_strKEY;
	public String m_strIMEI;
	public String m_strIMSI;
	public String m_strSSOID;
	public String m_strANDROIDID;
	public String m_strTELNO;
	public String m_strSIMS;
	public String m_strRENC;
	public String m_strEF;
	public String m_strDLUrl;
	public String m_strBaseUrl;
	public String m_strHttpsBaseUrl;

    /**
     * Indexed by the parser's pmode: 0 expects the url line and 1 expects the label line that must
     * follow it.
     */
    private static final String[] CPINFO_LABEL = {
    	"default-url:",
    	"default-label:"
    };
    /**
     * In svGetKey, a header line longer than this many characters stops the parse.
     */
    private static final int DL_SESSION_MAX	= 256;		// ダウンロードセッションの最大
    
    /**
     * Set only by nsSearchContents; nsSearchFailed does not update it.
     */
    private int	m_nNSDialogType;
    /**
     * Built per instance at construction; "#n" messages from the server select index n, and any
     * bad or out-of-range n falls back to index 0.
     */
    private String[] NSMSGBOX_BODY = {
    	ResourceString.getResString(ResString.NS_FAILED_MESSAGE),				// 0
    	ResourceString.getResString(ResString.NS_NOEXIST_MESSAGE),				// 1
    	ResourceString.getResString(ResString.NS_EXIST_MESSAGE)					// 2
    };
    private AbstractBSCanvas m_canvas = null;
    
	/************ NextPram Data ************/
    public NextParam m_next = null;
    /**
     * Gates nsSearchContents: with false it returns at once without any request.
     */
    private boolean m_fNextSearchCP = false;// 次のコンテンツを取得するＣＰなのか
    private String m_strMesDialogBody = null;		// メッセージダイアログ表示文字列
    // CPINFO 
    private int		m_nCPInfoCount = 0;
    /**
     * Number of comma-separated fields in a nextsearch reply and the only array length NextParam
     * accepts.
     */
    private static final int NEXTSEARCH_PARAMITER = 5;
    /**
     * Laid out as url at an even index followed by its label; m_nCPInfoCount counts the strings
     * filled.
     */
    private String[] m_astrCPInfo = new String[CPINFO_MAX * 2];

	// コンテンツ一覧モード用
	private boolean	m_fContentsListMode1st = true;	// TRUE : リスト表示後、一回目の自動DL
	private boolean	m_fContentsListMode = false;	// TRUE : コンテンツリスト表示
	private String	m_strContentsListName = null;
	
	// 次はリストCall
	private boolean	m_fCallNextSearch_EndDialog = false;    
    
	/*
	 * コンストラクタ
	 */	
	public BSSearchContents(AbstractBSCanvas canvas, HashMap map)
	{
		String s;
		this.m_canvas = canvas;	
		
		// Missing keys become "" rather than null, so later equals and append calls work on every
		// field read here.
		s = (String)map.get(PTAG_CGI);
        m_strCGI = s==null?"":s; 
        s = (String)map.get(PTAG_NAME);
        m_strNAME = s==null?"":s;
        s = (String)map.get(PTAG_CPID);
        m_strCPID = s==null?"":s;
        s = (String)map.get(PTAG_AID);
        m_strAID = s==null?"":s;
        s = (String)map.get(PTAG_XID);
        m_strXID = s==null?"":s;    
        s = (String)map.get(PTAG_YID);
        m_strYID = s==null?"":s;        
        s = (String)map.get(PTAG_MIXED);
        m_strMIXED = s==null?"":s;        
        s = (String)map.get(PTAG_SCALE);
        m_strSCALE = s==null?"":s;
        s = (String)map.get(PTAG_VU);
        m_strVU = s==null?"":s;        
        s = (String)map.get(PTAG_KEY);
        m_strKEY = s==null?"":s;      
        s = (String)map.get(PTAG_IMEI);
        m_strIMEI = s==null?"":s;
        s = (String)map.get(PTAG_IMSI);
        m_strIMSI = s==null?"":s;
        s = (String)map.get(PTAG_SSOID);
        m_strSSOID = s==null?"":s;
        s = (String)map.get(PTAG_ANDROIDID);
        m_strANDROIDID = s==null?"":s;
        s = (String)map.get(PTAG_TELNO);
        m_strTELNO = s==null?"":s;
        s = (String)map.get(PTAG_SIMS);
        m_strSIMS = s==null?"":s;
        s = (String)map.get(PTAG_RENC);
        m_strRENC = s==null?"":s;
        s = (String)map.get(PTAG_EF);
        m_strEF = s==null?"":s;

        // ベースＵＲＬの作成
    	String strURL = m_strCGI;
    	int n = strURL.lastIndexOf("/");
    	try {  
    		m_strBaseUrl = strURL.substring(0,n+1);
    		int index;
    		// With an empty CPID, lastIndexOf("") returns the length, so the directory is kept
    		// whole.
    		if ((index = m_strBaseUrl.lastIndexOf(m_strCPID)) != -1) m_strBaseUrl = m_strBaseUrl.substring(0, index);
    		m_strHttpsBaseUrl = "https://" + m_strBaseUrl;
    		m_strBaseUrl = "http://" + m_strBaseUrl;
    	} catch(Exception e) {
    		m_strBaseUrl = "http://";
    		m_strHttpsBaseUrl = "https://";
    	}			
	}

	/*
	 * ＣＰのInfoファイルをCacheファイルに出力
	 */
	public byte[] svBuildCPInfoFile()
	{
		byte []fileData	= null;
		// Skips the fetch once CP info has been parsed into this instance, or when there is no
		// CPID to ask about; both cases return null.
		if((m_nCPInfoCount > 0) ||(m_strCPID.equals("")))
		{
			return fileData;
		}
		// URL作成
		final StringBuffer sb = new StringBuffer(512);
		sb.append(m_strBaseUrl);
		sb.append(SVCGI_CP);
		sb.append("?cpid=").append(m_strCPID);
		
		fileData = m_canvas.getFileDirect(sb.toString(), 257);
		return fileData;
	}
	
	/**
	 * Static parser for cpinfo.php bytes; it returns urls and labels alternating in one list.
	 * fileData must be non-null, since its length is read first. It returns null if no line
	 * carries a label, and may return an empty list if only rejected url lines were seen.
	 */
	public static final ArrayList svBuildCPInfoList(byte []fileData) {
		// ＣＰ情報のパース
		int	nLength = fileData.length;
		int iPos = 0;
		ArrayList urlList = null;
		
		// Each step moves past the line and its 2-byte CRLF; a line with no CRLF runs to the end
		// of the data.
		for (int	nPos, pmode = 0, nCount = 0; iPos < nLength; iPos += nPos+2) {
			// 次行頭
			nPos = BSLib.distanceOfCRLF(fileData, iPos);
			if ( nPos == -1 )
				nPos = nLength - iPos;
			
			String strToken = BSLib.newString(fileData, iPos, nPos, false);
			// Only the label expected by pmode counts; a label line arriving out of turn is
			// ignored and the mode does not change.
			if ( strToken.startsWith(CPINFO_LABEL[pmode]) == true ) {
				if (urlList == null) {
					urlList = new ArrayList();
				}
				if ( pmode == 0 ) {
					//	２行目解析
					strToken = strToken.substring(CPINFO_LABEL[pmode].length());
					// default-urlが正しく記述されていなければ無視する
					if (!TextUtils.isEmpty(strToken) &&
						strToken.matches("https?:\\/\\/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+")) {
						urlList.add(strToken);
					} else {
						// A url that fails the pattern is dropped and pmode stays 0, so the label
						// after it is also skipped; continue still advances iPos through the loop
						// update.
						continue;
					}
					// モード変更
					++pmode;
				} else {
					//	３行目解析
					urlList.add(strToken.substring(CPINFO_LABEL[pmode].length()));
					// Counts strings, 2 per pair, so the loop stops after 8 pairs.
					nCount += 2;
					// モード変更
					pmode = 0;
				}
			}
			// 終了判定
			if ( nCount >= CPINFO_MAX ) {
				break;
			}
		}
		return urlList;
	}
	
	/**
	 * Parses cpinfo.php into m_astrCPInfo and returns the number of strings stored. It returns the
	 * cached count on later calls and 0 when there is no CPID or no data. Unlike the static
	 * parser, it does not check url lines against a pattern.
	 */
	public int svBuildCPInfoList() {
		// CPのInfoファイルをCPIDより作成
		int				nRet		= 0;
		
		if((m_nCPInfoCount > 0) ||(m_strCPID.equals("")))
			return m_nCPInfoCount > 0 ? m_nCPInfoCount : nRet;

		// URL作成
		final StringBuffer sb = new StringBuffer(512);
		sb.append(m_strBaseUrl);
		sb.append(SVCGI_CP);
		sb.append("?cpid=").append(m_strCPID);
		
		final byte []fileData = m_canvas.getFileDirect(sb.toString(), 1);
		if ( fileData != null )
		{
			m_canvas.m_dl.resetDL();
			m_nCPInfoCount		= 0;
			
			// ＣＰ情報のパース
			final int	nLength = m_canvas.m_dl.getSecSize();
			int		nPos, nPos2, pmode = 0, nCount = 0;
			int iPos = 0;
			String		strToken	= null;
			while(iPos < nLength)
			{		
				// 次行頭
				nPos	= BSLib.distanceOfCRLF(fileData, iPos);
				if ( nPos == -1 )
					nPos	= nLength - iPos;
				nPos2	= nPos;
				
				//	行解析
				strToken = BSLib.newString(fileData, iPos, nPos, true ); 
				if ( strToken.startsWith(CPINFO_LABEL[pmode]) == true ) {
					if( pmode == 0 )
					{
						//	２行目解析
						m_astrCPInfo[m_nCPInfoCount] = strToken.substring(CPINFO_LABEL[pmode].length());				
						// モード変更
						++pmode;
						// The url is written at once, but m_nCPInfoCount only moves once its label
						// arrives, so a url without a label is overwritten by the next url.
						nCount = m_nCPInfoCount + 1;	// ３行目のindex
					}
					else
					{
						//	３行目解析
						m_astrCPInfo[nCount]		= strToken.substring(CPINFO_LABEL[pmode].length());
						// Example: after 3 complete pairs, m_nCPInfoCount and the return value are
						// 6.
						m_nCPInfoCount				= nCount + 1;
						nRet						= m_nCPInfoCount;
						
						// モード変更
						pmode						= 0;
					}
				}
				
				// 終了判定
				if ( m_nCPInfoCount >= CPINFO_MAX )
					break;

				iPos			+= nPos2+2;
			}
		}else
		{
			DebugLog.error("BS", "not data");
			m_canvas.m_dl.resetDL();
		}
		return nRet;
	}

	/**
	 *
	 * VU/KEYの取得
	 */
	protected boolean svGetKey(String strName) {
		boolean ret;
		String	strVU		= null;
		String	strKEY		= null;			

		// Calls dlBreak on the async loader before the direct fetch, as nsIsPossibleCP and
		// nsGetNextInfo also do.
		m_canvas.m_async.dlBreak();		
		// URL作成
		final StringBuilder sb = new StringBuilder(512);
		sb.append(m_strHttpsBaseUrl);
		sb.append(SVCGI_KEY);
		sb.append("?name=").append(encodeQueryValue(strName));
		// After construction m_strCPID is "" rather than null, so "&cpid=" is normally appended
		// even when it is empty.
		if ( m_strCPID != null ) {
			sb.append("&cpid=").append(m_strCPID);
		}
		final byte []fileData = m_canvas.getFileDirect(sb.toString(), 17);
		
		// セッション ID 解析
		String sTmp = null;
		// A null download makes this String constructor throw, which ends up as a false return
		// after resetting the download.
		try {
			sTmp = new String(fileData);
		} catch ( Exception e ) {
			m_canvas.m_dl.resetDL();
			return false;
		}
		final int nLength = m_canvas.m_dl.getSecSize();
		int	nPos	= 0;
		int	nPos2	= 0;

		// The String overload of distanceOfCRLF is used as the absolute index of the next CRLF.
		// Setting nPos to that index makes the next pass see a zero-length line, which either ends
		// at the session header end or steps over the 2-byte CRLF.
		for ( ;nPos<nLength; ) {
			// CRLF
			nPos2 = BSLib.distanceOfCRLF(sTmp, nPos);
			if ( nPos2 == -1 ) {
				break;
			} else if ( (nPos2-nPos) > DL_SESSION_MAX ) {
				break;
			} else if ( (nPos2-nPos) <= 0 ) {
				if ( BSLib.isEndOfSessionHeader(sTmp, nPos) ) {
					break;
				}
				nPos += 2;
				continue;
			}
			if ( sTmp.indexOf("VU:", nPos) == nPos ) {
				strVU	= sTmp.substring(nPos+3, nPos2);
			} else if ( sTmp.indexOf("KEY:", nPos) == nPos ) {
				strKEY	= sTmp.substring(nPos+4, nPos2);
			}
			// 行末のCRLFの位置から次の判定を行う
			nPos = nPos2;
		}
		
		// 成功?
		if ( strVU != null && strKEY != null ) {
			ret = true;
			m_strVU				= strVU;
			m_strKEY			= strKEY;
		}else {
			ret	= false;
		}
		
		m_canvas.m_dl.resetDL();
		return ret;
	}
	
	/**
	 * 
	 * 次のコンテンツがあるＣＰなのか?
	 * 
	 * @param iOSVersion バージョン番号
	 * @return true : 次のコンテンツをさがす false : さがさない
	 * 
	 */
	public boolean nsIsPossibleCP(int iOSVersion) {
		boolean ret = false;
		
		// m_strBaseUrl is always set by the constructor, so this check passes unless the public
		// field was changed afterwards.
		if ( m_strBaseUrl != null ) {
			// A buffered value other than -1 answers without a network request.
			if ( m_canvas.m_fb.getNextSearchBuf() != -1 ) {
				// バッファの確認
				ret = BSLib.int2bool(m_canvas.m_fb.getNextSearchBuf());
			} else {
				// バッファより取得出来なかったらnextsearch.phpに問い合わせる
				m_canvas.m_async.dlBreak();
				
				// "5" + "3" + バージョン番号/10
				final String ver			= String.valueOf(5) + String.valueOf(3) + String.valueOf(iOSVersion/10);
				final StringBuilder sb1 = new StringBuilder(256);
				sb1.append(m_strBaseUrl);
				sb1.append(SVCGI_NEXT);
				sb1.append("?mode=1");
				if(m_strCPID!=null)
				{
					sb1.append("&cp=").append(m_strCPID);
				}
				sb1.append("&xid=").append(m_strXID);
				sb1.append("&ver=").append(ver);
				final byte[] fileData	= m_canvas.getFileDirect(sb1.toString(), 1);
				
				if ( fileData == null ) {
					m_canvas.m_dl.resetDL();
					// This early return leaves m_fNextSearchCP unchanged, unlike the other paths,
					// which store the result.
					return false;
				} else {
					try {
						// Only a reply that parses as the integer 1 means true; any other number
						// or text that does not parse means false.
						if( Integer.parseInt(new String(fileData)) == 1 ) {
							ret = true;
						} else {
							ret = false;
						}
					} catch( Exception e ) {
						ret = false;
					}
					m_canvas.m_dl.resetDL();
				}
			}
			m_fNextSearchCP = ret;
		}
		return ret;
	}

	/**
	 * 
	 * 次のコンテンツの情報を取得する
	 * 
	 * @param iOSVersion バージョン番号
	 * @return カンマ区切りの次のコンテンツ情報、取得できなかった場合は null
	 */
	public String nsGetNextInfo(int iOSVersion) {
		String ret = null;
		
		if ( m_strBaseUrl == null )
			return ret;
		
		// "5" + "3" + バージョン番号/10
		final String ver = String.valueOf(5) + String.valueOf(3) + String.valueOf(iOSVersion/10);
	
		m_canvas.m_async.dlBreak();
		
		final StringBuilder sb = new StringBuilder(256);
		sb.append(m_strBaseUrl);
		sb.append(SVCGI_NEXT);
		sb.append("?mode=2");
		if ( m_strCPID != null )
		{
			sb.append("&cp=").append(m_strCPID);
		}
		sb.append("&name=");
		// In contents-list mode the list's name is searched instead of the current content's name.
		sb.append(encodeQueryValue(m_fContentsListMode == true ? m_strContentsListName : m_strNAME));
		sb.append("&xid=").append(m_strXID);
		sb.append("&aid=").append(m_strAID);
		sb.append("&ver=").append(ver);
		
		final byte[] fileData = m_canvas.getFileDirect(sb.toString(), 1);
		
		if ( fileData == null ) { // 次のコンテンツがありません。
			m_canvas.m_dl.resetDL();
			return ret;
		}
		
	// パラメータ解析
		try {
			// MS932でデコード
			ret = BSLib.newString(fileData, 0, fileData.length, "MS932");
		} catch ( Exception e ) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * クエリ値をMS932でURLエンコードする
	 */
	private static String encodeQueryValue(String value) {
		// String.valueOf turns a null value into the text "null" before encoding.
		final String s = String.valueOf(value);
		try {
			// URLEncoder writes spaces as '+' and other non-safe characters as percent-escaped
			// MS932 bytes; if the charset is unsupported the raw text is returned.
			return URLEncoder.encode(s, "MS932");
		} catch ( UnsupportedEncodingException e ) {
			return s;
		}
	}

	/**
	 * 
	 * 次のコンテンツの情報を検索する
	 * 
	 * @param iOSVersion バージョン番号
	 * @return true : 次のコンテンツがある false : 次のコンテンツがない
	 * 
	 */
	public boolean nsSearchContents(int iOSVersion) {
		boolean ret = false;
		
		if ( !m_fNextSearchCP ) {
			// 次のコンテンツがある可能性のあるＣＰなのか?
			return ret;
		} else {
			// 次のコンテンツの情報を取得する
			String strtmp = nsGetNextInfo(iOSVersion);
			
			if ( strtmp == null ) {
				nsSearchFailed("#0"); // 通信に失敗しました
				return ret;
			} else if ( strtmp.endsWith("none") ) {
				nsSearchFailed("#1"); // コンテンツがありません
				return ret;
			} else {
				// カンマ区切りで解析
				final String param[] = new String[NEXTSEARCH_PARAMITER];
				int i = 0;
				// Splits on commas into at most 5 fields; extra fields are ignored. The loop
				// breaks without incrementing i on the last field, so i ends as the field count
				// minus one. Example: "a" gives i 0, "a,b" gives i 1, and "a,b,c,d,e,f" exits at i
				// 5 with param[4] "e".
				for ( int nPos=0; i<NEXTSEARCH_PARAMITER; i++ ) {
					param[i]	= null;
					final int nPos2	= strtmp.indexOf(",", nPos);
					if ( nPos2 == -1 ) {
						try {
							param[i] = strtmp.substring(nPos);
						} catch ( Exception e ) {
						}
						strtmp = null;
					} else {
						try {
							param[i] = strtmp.substring(nPos, nPos2);
						} catch ( Exception e ) {
						}
						nPos = nPos2 + 1;
					}
					// Empty fields such as the middle of "a,,b" become null, so NextParam sees
					// them as absent.
					if ( param[i] != null && param[i].length() == 0 ) {
						param[i] = null;
					}
					if ( strtmp == null || strtmp.length() < nPos ) {
						break;
					}
				}
				// A reply with no comma leaves i at 0 and is reported as a communication failure.
				if ( i < 1 ) { // コンテンツが取得出来なかった場合？
					nsSearchFailed("#0");
					return false;
				}
				// With no message field, the dialog falls back to resource message 1.
				if ( param[0] == null ) {
					param[0] = "#1";
				}
				m_next	= new NextParam(param);

				m_nNSDialogType = nsMessageBox(m_next);
				ret = m_nNSDialogType != NS_DIALOG_CSNCEL;
			}
		}
		return ret;
	}
	
	/**
	 * 
	 * Nextコンテンツの入力パラメータを設定
	 * 
	 */
	public void nsInitializeNext() {
		if ( m_next != null ) {
			// The name is copied even when null, while the other fields keep their values when the
			// reply left them out.
			m_strNAME		= m_next.m_strName; 
			if (m_next.m_strAID !=null) m_strAID		= m_next.m_strAID;
			if (m_next.m_strXID !=null) m_strXID		= m_next.m_strXID;
			if (m_next.m_strMIXED!=null) m_strMIXED		= m_next.m_strMIXED;

			// The key must be fetched for the new name before contents-list mode is cleared below.
			if ( svGetKey(m_strNAME) == false ) {
				m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_VUKEY));
			}
			clistRelease();
		}
	}

	/**
	 * 
	 * 次のコンテンツの情報からダイアログの内容を決める
	 * 
	 * m_strMesDialogBody に Mesが格納される
	 * @param pParam
	 * @return NS_DIALOG_CSNCEL : ダイアログ無し
	 * 			NS_DIALOG_URL   : 次のコンテンツがURL
	 * 			NS_DIALOG_READ  : 次のコンテンツを読む
	 * 
	 */
	protected int nsMessageBox(NextParam pParam) {
		int ret;
		
		m_strMesDialogBody = null;
		// Mesが存在し、#で始まる場合はリソースからメッセージを作成する
		if ( pParam.m_strMes != null) {
			// "#n" selects NSMSGBOX_BODY[n]. A negative n throws on the array index and, like
			// non-numeric text, falls to index 0; n of 3 or more also becomes 0.
			if ( pParam.m_strMes.startsWith("#") ) {
				try
				{
					// 数値を読み込む
					int iID = Integer.parseInt(pParam.m_strMes.substring(1));
					if ( iID >= NSMSGBOX_BODY.length ) {
						iID = 0;
					}
					m_strMesDialogBody	= NSMSGBOX_BODY[iID];
				} catch ( Exception e ) {
					m_strMesDialogBody	= NSMSGBOX_BODY[0];
				}
			} else {
				// Other text is shown as sent, after BSLib.replaceCRLFString.
				m_strMesDialogBody = BSLib.replaceCRLFString(pParam.m_strMes);
			}
		}
		
		// ダイアログタイプ
		if ( pParam.m_strName == null ) {
			ret = NS_DIALOG_CSNCEL;
		} else if ( pParam.m_strName.startsWith("http://") || pParam.m_strName.startsWith("https://") ) {
			ret = NS_DIALOG_URL;
		} else if ( pParam.m_strName.equals("none") ) {
			// 次のコンテンツの情報を検索 none はダイアログ無しとする
			ret = NS_DIALOG_CSNCEL;
		} else {
			ret = NS_DIALOG_READ;
		}
		
		// Only a readable next item triggers vibration, and only when next-book notification is
		// not disabled on the canvas.
		if ( ret == NS_DIALOG_READ && ! m_canvas.isDisenableNextbookNotifi() )
		{
			// 通知設定されていて、NSタイプがREADの場合
			m_canvas.m_media.startVibration(500);
		}
		return ret;
	}

	/**
	 * 
	 * 次のコンテンツの検索失敗時のメッセージを設定する
	 * 
	 */
	@SuppressWarnings("hiding")
	private void nsSearchFailed(String mes) {
		// Array of length 5 so NextParam accepts it; the name stays null, so nsMessageBox returns
		// NS_DIALOG_CSNCEL and only the message body is set.
		String param[] = new String[5];
		param[0]	= mes;	// コンテンツ無しかエラーの表示
		param[1]	= null;	// コンテンツなしの設定
		param[4]	= null;	// nextsearchの次モードの設定
		m_next		= new NextParam(param);
		nsMessageBox(m_next);
	}
	
	/**
	 * 
	 * フォルダモード解除
	 * 
	 */
	private void clistRelease() {
		// Returns to normal mode, and re-arms the first automatic download flag for the next list
		// display.
		m_strContentsListName	= null;
		m_fContentsListMode		= false;
		System.gc();
		m_fContentsListMode1st	= true;
	}
	
	
	public boolean isContentsListMode() {
		return m_fContentsListMode;
	}
	
	public boolean isContentsListMode1st() {
		return m_fContentsListMode1st;
	}
	
	public void setContentsListMode1st(boolean onoff) {
		m_fContentsListMode1st = onoff;
	}
	
	public String getMesDialogBody() {
		return m_strMesDialogBody;
	}

	public int getNSDialogType() {
		return m_nNSDialogType;
	}
	
	public boolean isNextSearchCP() {
		return m_fNextSearchCP;
	}
	
	public void setNextSearchCP(boolean onoff) {
		m_fNextSearchCP = onoff;
	}
	
	public boolean isCallNextSearch_EndDialog() {
		return m_fCallNextSearch_EndDialog;
	}
	
	public void setCallNextSearch_EndDialog(boolean onoff) {
		m_fCallNextSearch_EndDialog = onoff;
	}

	/**
	 * Reflects current values, including VU, KEY and the next-content fields stored by
	 * nsInitializeNext.
	 */
	public HashMap getParamater() {
		HashMap map = new HashMap();
		map.put(PTAG_CGI, m_strCGI);
		map.put(PTAG_NAME, m_strNAME);
		map.put(PTAG_CPID, m_strCPID);
		map.put(PTAG_AID, m_strAID);
		map.put(PTAG_XID, m_strXID);
		map.put(PTAG_YID, m_strYID);
		map.put(PTAG_MIXED, m_strMIXED);
		map.put(PTAG_SCALE, m_strSCALE);
		map.put(PTAG_VU, m_strVU);
		map.put(PTAG_KEY, m_strKEY);
		map.put(PTAG_IMEI, m_strIMEI);
		map.put(PTAG_IMSI, m_strIMSI);
		map.put(PTAG_SSOID, m_strSSOID);
		map.put(PTAG_ANDROIDID, m_strANDROIDID);
		map.put(PTAG_TELNO, m_strTELNO);
		map.put(PTAG_SIMS, m_strSIMS);
		map.put(PTAG_RENC, m_strRENC);
		map.put(PTAG_EF, m_strEF);
		return map;
	}

	/**
	 * Returns the field itself, so callers see later writes by svBuildCPInfoList.
	 */
	public String[] getCPInfo() {
		return m_astrCPInfo;
	}

	/**
	 * Inner class holding one nextsearch reply: message, name, AID, XID and MIXED, in that field
	 * order.
	 */
	public class NextParam
	{
	/*
	* 定数の定義
	*/		
		public String	m_strMes;
	    public String	m_strName;
	    public String	m_strAID;
	    public String	m_strXID;
	    public String	m_strMIXED;
		
	    /*
	     * コンストラクター
	     */
	    public NextParam(String []params)
		{
			m_strMes	= null;
			m_strName	= null;
			m_strAID	= null;
			m_strXID	= null;
			m_strMIXED	= null;
			// Any other array length leaves every field null, which nsMessageBox treats as no
			// dialog.
			if( params.length == NEXTSEARCH_PARAMITER )
			{
				m_strMes	= params[0];
				m_strName	= params[1];
				m_strAID	= params[2];
				m_strXID	= params[3];
				m_strMIXED	= params[4];
			}
		}
	}
}
