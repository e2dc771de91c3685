/*
 * Downloads one requested resource per worker thread from an HTTP or HTTPS server, in repeated
 * rounds, and stores page data in a memory page cache. reqDL or restartDL start a thread whose run
 * waits while the wait flag is set, then hands off through loader and fileDL to streamDownLoad.
 * Each round sends the current read offset, reads the reply into a receive buffer through
 * loadStream, checks it with checkCgiError, parses the session header with checkHeader and
 * readSessionHeader, and appends the payload. The result code is written to m_nDLResult before
 * m_fDL is cleared, and reqDL refuses new work until resetDL zeroes both. stopDL and the worker
 * share a one-shot stop flag that the worker polls between steps.
 */
package jp.co.telteno.android.bsreaderfors.dl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.dl.PageCacheMem;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSDL extends AbstractBSDL implements Runnable, BSDef {
	
	// ページキャッシュ
	private PageCacheMem	m_pageCache = null;
	
	// ダウンロード用
	//----- 受信スレッド
	private	Thread			m_runner = null;
	//----- リクエスト
	public volatile boolean	m_fDL = false;			// ダウンロード有効（リクエスト入っている）
	/**
	 * Set once stopDL has finished a stop, which makes later stopDL calls return at once until
	 * fileDL or resetDL clears it.
	 */
	private volatile boolean	m_fStopDownload;	// DL停止済み
	private String			m_strUrl = null;		// 要求されたURL
	/**
	 * Total payload size taken from the APDATA: header value, or -1 while unknown; -1 also tells
	 * checkHeader that the next reply is a first round and must allocate m_pbDLBuf.
	 */
	public	int				m_nSecSize;		// 得られたデータサイズ
	private int				m_nPage;		// 要求されたページID
	private	boolean			m_fDLDirect;
	//----- 結果
	public	byte[]			m_pbDLBuf = null;	// DL済みデータ
	public	int				m_nDLResult = 0;	// DL結果 1:正常 3:キャッシュ追加失敗 負値:エラーコード
	/**
	 * Count of payload bytes copied into m_pbDLBuf so far; it is also appended to the POST body,
	 * so each round asks the server to continue from there.
	 */
	public int				m_nReadPos;

	/**
	 * Receive buffer of 1048576 bytes, overwritten by every round; loadStream fills it, and the
	 * error check, header parser and copy step read from it.
	 */
	private	byte[]			m_pbDLCash = new byte[1024*1024];
	public String			m_strErrDL = null;
	
	/**
	 * Last assembled buffer, its URL and its result, kept so that a repeated non-direct request
	 * for the same URL can be answered without a network round.
	 */
	private byte[]			m_pbRecentBuf = null;
	private String			m_strRecentURL = null;
	private int				m_nRecentResult = 0;
	
	/**
	 * One-shot stop request, set by stopDL and cleared by the first stopDownLoad check that sees
	 * it.
	 */
	private	volatile boolean		isDownLoadStop = false;
	private boolean			isDownLoad = false;
	private	HttpURLConnection connection = null;
	private	InputStream		inputStream = null;
	/**
	 * While true, run() keeps the worker thread waiting before it starts the download.
	 */
	private	volatile boolean	m_fDLThreadWait = false;
	private BSFace				m_face = null;
	private boolean				isDecode = false;
	private	boolean					isHttps = false;
	
	private	boolean			isNextS = false;
	/**
	 * Latest VU: and KEY: header values; they change only when a reply carries them, and resetDL
	 * does not clear them.
	 */
	private	String			m_strVU = null;
	private	String			m_strKEY = null;

	private	final static String	DLHEAD_ERRSTR = "error:";
	/**
	 * The keyword order fixes the slot in the session value array: 0 for the payload size, 1 for
	 * VU and 2 for KEY.
	 */
	private final static String[] DLSES_KEYWORD = {
		"APDATA:",
		"VU:",
		"KEY:",
	};

	//----- 結果処理ステータス
	public static final int		DOWNLOAD_ERROR = 0;
	public static final int		DOWNLOAD_SUCCESS = 1;
	/**
	 * Internal code for a stopped download; streamDownLoad skips the page cache step for it and
	 * then returns it as DOWNLOAD_SUCCESS.
	 */
	private final static int	DOWNLOAD_STOP = 2;
	public static final int		DOWNLOAD_EMPTY_CACHE = 3;
	
	/**
	 * Longest header line, in bytes, that readSessionHeader accepts before deciding the reply has
	 * no session header.
	 */
	private final static int SHEADER_SIZE_MAX = 256;
	private boolean isCpinfo = false;

	private static final String CPINFO_FILE_NOT_EXIST = "cpinfo file not exist";
	private static final String CONTENS_FILE_NOT_EXIST = "contents file not exist";
	
	// デコード開始位置の区切り（CRLF×3）
	private final static byte arySrc[] = {
		 0x0d, 0x0a,
		 0x0d, 0x0a,
		 0x0d, 0x0a,
	};
	// 対応HTTPS
	public static final String PROTOCOL_HTTPS	= "https";
	
	public BSDL() {
		m_pageCache = new PageCacheMem(1662976);
	}

	@Override
	public void setFace(BSFace face) {
		m_face = face;
	}

	@Override
	public void run()
	{
        // 待ちフラグが立っている間は40ms単位で待機し、解除後にloader()を一度実行する
		try {
			// m_runner is set by reqDL and restartDL and is not cleared here, so the loop ends
			// through the break after one loader call or through an interrupt.
			while(m_runner != null)
			{
				if(m_fDLThreadWait == false)
				{
					loader();
					break;
				}
				Thread.sleep(40);
			}
		} catch(InterruptedException iex) {
            // 割り込み時はそのまま終了
            }
	}
	
	/**
	 * Refuses a request while one is running or while its result has not been taken, so the caller
	 * must call resetDL, which zeroes m_nDLResult, before the next request. Otherwise it clears
	 * the offset, size and buffer so that checkHeader treats the first reply as a new payload,
	 * then starts a fresh worker thread.
	 */
	@Override
	public synchronized boolean reqDL(int nPage, String strUrl, boolean dlDirect)
    {
        // 取得要求をセット
        // 多重チェック
        if(m_fDL || (m_nDLResult != 0))
        {
            return false;
        }

        // 読み込み情報をクリア
        m_nReadPos = 0;
        m_nSecSize = -1;
        m_pbDLBuf = null;
        
        m_nPage = nPage;
        m_fDL = true;
        m_strUrl = strUrl;
        m_fDLDirect = dlDirect;
        m_runner = new Thread(this);
        m_runner.start();

        return true;
    }
	
	/**
	 * DL関連変数の初期化
	 */
	@Override
	public void resetDL()
	{
        	m_fDL			= false;
        	m_nDLResult		= 0;
    		m_nPage			= 0;
    		m_strUrl		= null;
    		m_fDLDirect		= false;
    		m_pbDLBuf		= null;
    		
        	m_fStopDownload = false;
        	isDecode		= false;
    		isHttps			= false;
	}
	
	/**
	 * m_nDLResult is written before m_fDL is cleared, so a caller polling isDLFlag can read the
	 * result as soon as the flag drops.
	 */
	private boolean loader()
    {
	    	// DL処理
        	if(true == m_fDL)
        	{
        		m_nDLResult = fileDL();
        		m_fDL = false;
        		return true;
        	}
		
		return false;
    }

	/**
	 * DLを行う場合のI/F
	 * 					POSTパラメータ及び応答サイズの判定/各種キー設定を行う
	 * @return			1:正常終了（停止含む） 3:キャッシュ追加失敗 負値:エラーコード
	 */
	private int fileDL()
	{
		// Clearing the stop marker lets stopDL act again for this download.
		m_fStopDownload = false;
		int nResult = streamDownLoad();
		isDownLoad = false;
		return nResult;
	}

	/**
	 * サーバーからのレスポンスを解析し応答データを格納する
	 * 					サーバーレスポンス(サイズ/シーケンス)情報の解析・格納する
	 * @return			1:正常終了（停止含む） 3:キャッシュ追加失敗 負値:エラーコード
	 */
	private int streamDownLoad()
	{
		// nResult carries DOWNLOAD_STOP internally; the handling at the end adds page data only
		// for DOWNLOAD_SUCCESS and maps STOP to SUCCESS only after that check.
		int nResult = DOWNLOAD_ERROR;
		int nLength = 0;
		String[] sessionValues = new String[DLSES_KEYWORD.length];
		
		//----- 接続中の場合はエラー
		if((null != connection) || (null != inputStream))
		{
			// A connection or stream that is still open makes the request fail without touching
			// the network.
			return -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
		}

		//----- 前キャッシュチェック（not ダイレクト指定時）
		if((false == m_fDLDirect) && (null != m_strRecentURL)
		&& (null != m_pbRecentBuf) && (DOWNLOAD_SUCCESS == m_nRecentResult)
		&& (true == m_strRecentURL.equals(m_strUrl)))
		{
			// 前キャッシュより出力
			m_pbDLBuf = new byte[m_pbRecentBuf.length];
			// Reuse happens only when the last run for this exact URL ended as DOWNLOAD_SUCCESS
			// and its copy was kept, which is the case when addPageCache returned false.
			// m_nReadPos is set to the full length, as if the data had been downloaded.
			System.arraycopy(m_pbRecentBuf, 0, m_pbDLBuf, 0, m_pbRecentBuf.length);
			m_nReadPos = m_pbRecentBuf.length;
			nResult = m_nRecentResult;
		}
		else
		{
			try {
				isNextS			= false;
				isDecode		= false;
				isHttps			= false;

				// 対応CGIコマンド  nextsearch.php keygen.php cpinfo.php
				boolean	fNextS = ((-1 != m_strUrl.indexOf("r0004/nextsearch.php")) || (-1 != m_strUrl.indexOf("keygen.php")) || (-1 != m_strUrl.indexOf("cpinfo.php")));
				// Command URLs are sent as GET with the full URL and may reply without a session
				// header; cpinfo.php replies are never header-parsed and may be empty.
				isCpinfo		=  (-1 != m_strUrl.indexOf("cpinfo.php"));

	        	if(fNextS)
	        	{
	        		isNextS			= true;
	        		isDecode		= false;
	    			isHttps			= false;
	        	}
	        	else if(-1 != m_strUrl.indexOf("&renc=1") || -1 != m_strUrl.indexOf("?renc=1"))
	        	{
	        		isDecode = true;
	        	}
	        	
				while(true)
				{
					isDownLoad = true;
					
					// DL抑止チェック
					if(stopDownLoad())
					{
						nResult = DOWNLOAD_STOP;
						break;
					}				
					
					// HTTP接続オブジェクト生成
					String strUrl = m_strUrl.substring(0, m_strUrl.indexOf('?'));	// アクセスURL
					String strPos = m_strUrl.substring(m_strUrl.indexOf('?') + 1);	// POST用パラメータ（末尾に読み込み位置を付加）
					
					URL url = null;
					
		        	if(isNextS)
		        	{
		        		url = new URL(m_strUrl);
		        	}
		        	else
		        	{
		        		url = new URL(strUrl);
		        	}
					
		        	// 対応HTTPS
					if(true == PROTOCOL_HTTPS.equalsIgnoreCase(url.getProtocol())) 
					{
						isHttps = true;
					}
					else 
					{
						isHttps = false;
					}
		
					if(true == isHttps)
					{
						// The HTTPS cast only checks the type; both branches then use the same
						// HttpURLConnection calls.
						connection = (HttpsURLConnection) url.openConnection();
					}
					else 
					{
						connection = (HttpURLConnection) url.openConnection();
					}

					// リクエストメソッド指定
		        	if(isNextS)
		        	{
		        		connection.setRequestMethod("GET");
		        	}
		        	else
		        	{
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						
						// パラメータ送信（POSTパラメータ＋読み込み位置）
						PrintWriter CGIPrint = new PrintWriter(connection.getOutputStream());
						// The offset is appended as decimal text with no separator, so it becomes
						// the value of whatever parameter the query ends with.
						CGIPrint.print(strPos + m_nReadPos);
						
						CGIPrint.close();
					}
					
					// レスポンスコード取得
					int nResCode = connection.getResponseCode();
					// Any status other than 200 is thrown as a plain Exception and reported as the
					// connection error code; for non-direct requests the recent copy is also
					// dropped.
					if(nResCode != HttpURLConnection.HTTP_OK)
					{
						if(true == isHttps)
						{
							throw( new Exception( "HTTPS response code: " + nResCode ) );
						}
						else 
						{
							throw( new Exception( "HTTP response code: " + nResCode ) );
						}
					}
					
					// DL処理
					int nDLLen = loadStream();
					
					// Stream and connection are released after every round, before the next round
					// opens a new connection; the finally block releases them on the error paths.
					if(inputStream != null)
					{
						inputStream.close();
						inputStream = null;
					}
					
					if(connection != null)
					{
						connection.disconnect();
					}
					connection = null;
					isDownLoad = false;

					// cpinfo.phpの空応答は成功として終了
					if(isCpinfo && 0 == nDLLen)
					{
						// This return skips the result handling at the end, so nothing is added to
						// the page cache.
						return DOWNLOAD_SUCCESS;
					}

					// 応答チェック
					if(true != checkCgiError(nDLLen))
					{
						// DLエラーコードセット、強制終了
						nResult = -ErrorCode.ERRCODE_SERVERERRMSG.getErrorID();
						break;
					}
					
					// cpinfo.php の場合はヘッダ解析なし
					int nPos = isCpinfo ? 0 : checkHeader(m_pbDLCash, nDLLen, sessionValues);
					
					// 取得したセッション情報をセット
					if(null != sessionValues[1])
					{
						// Slots 1 and 2 come from VU: and KEY: lines; a round without them keeps
						// the earlier values.
						m_strVU  = sessionValues[1];
					}
					if(null != sessionValues[2])
					{
						m_strKEY = sessionValues[2];
					}
					// nPos 0 means no header was found, and only command URLs accept that, taking
					// the whole reply as the payload. A negative nPos from a bad size, or a
					// missing header on any other URL, fails.
					if(nPos <= 0) {
						if(!fNextS || (nPos != 0)) {
							// セッションヘッダの解析に失敗
							nResult = -ErrorCode.ERRCODE_SESSIONHEADER.getErrorID();
							break;
						}
						m_nSecSize = nDLLen;
						m_pbDLBuf = new byte[m_nSecSize];
					}
					
					// DL抑止チェック
					if(stopDownLoad())
					{
						nResult = DOWNLOAD_STOP;
						break;
					}

					// セッションヘッダの要求サイズを越えた分のデータのコピー
					nLength = nDLLen - nPos;
					// The chunk must fit in the space left: with m_nSecSize 10000 and 8000 bytes
					// held, a chunk over 2000 bytes fails as a session header error.
					if( (null == m_pbDLBuf) || (nLength > m_pbDLBuf.length - m_nReadPos) )
					{
						// 要求サイズを越えるデータ
						nResult = -ErrorCode.ERRCODE_SESSIONHEADER.getErrorID();
						break;
					}
					if( 0 < nLength )
					{
						// An empty chunk also fails, so a round that adds no bytes ends the loop
						// instead of repeating it.
						System.arraycopy( m_pbDLCash, nPos, m_pbDLBuf, m_nReadPos, nLength );
						m_nReadPos += nLength;
					}
					else
					{
						// データが少なく
						nResult = -ErrorCode.ERRCODE_SESSIONHEADER.getErrorID();
						break;
					}

					// 全レスポンス受信チェック
					if(m_nReadPos >= m_nSecSize )
					{
						// The loop ends only when the held bytes reach the size from the header;
						// otherwise the worker checks for a stop, sleeps 40 ms and requests again
						// from the new offset.
						nResult = DOWNLOAD_SUCCESS;
						break;
					}
					
					// DL抑止チェック
					if(stopDownLoad())
					{
						nResult = DOWNLOAD_STOP;
						break;
					}
					
					//----- 待ち時間
					runnerWait(40);
				}
				
				//----- 結果判定（ダイレクト指定時キャッシュせず）
				if((false == m_fDLDirect) && (null != m_pbDLBuf))
				{
					//----- 出力キャッシュ保存（全容量）
					m_strRecentURL = new String(m_strUrl);
					// The assembled buffer is kept even for a stopped download, but
					// m_nRecentResult then records DOWNLOAD_STOP, so the copy is not reused.
					m_pbRecentBuf = new byte[m_nReadPos];
					System.arraycopy( m_pbDLBuf, 0, m_pbRecentBuf, 0, m_nReadPos );
				}
			}
			catch(BSException bsex)
			{
				// BSException codes from loadStream and checkCgiError are returned negated, like
				// the ErrorCode values elsewhere.
				nResult = -bsex.getErrorCode();

				//----- 結果判定（ダイレクト指定時キャッシュせず）
				if(false == m_fDLDirect)
				{
					//----- 出力初期化
					m_pbRecentBuf = null;
					m_strRecentURL = null;
				}
			}
			catch(Exception ex) {
				
				//----- 結果判定（ダイレクト指定時キャッシュせず）
				if(false == m_fDLDirect)
				{
					//----- 出力初期化
					m_pbRecentBuf = null;
					m_strRecentURL = null;
				}

				nResult = -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
			}
			finally {
				
				//----- 結果判定（ダイレクト指定時キャッシュせず）
				if(false == m_fDLDirect)
				{
					//----- 結果保存
					m_nRecentResult = nResult;
				}

				// ストリーム解放
				if(null != inputStream)
				{
					// A close failure is only logged, because the result code is already decided.
					try {
						inputStream.close();
					} catch (IOException e) {
						DebugLog.debug("stopDL", e.getMessage());
					}
				}
				
				// コネクション解放
				if(null != connection)
				{
					connection.disconnect();
				}
				connection = null;
				inputStream = null;
				isDownLoad = false;
			}
		}
		
		// ===================================================
		// 全受信後の応答判定
		// ===================================================
		if(nResult == DOWNLOAD_SUCCESS)
		{
			if(!m_fDLDirect)
			{
				// A failed cache add turns success into DOWNLOAD_EMPTY_CACHE while m_nRecentResult
				// stays DOWNLOAD_SUCCESS, so a retry of the same URL is served from the recent
				// copy; a successful add clears that copy.
				if(!addPageCache()) {
					nResult = DOWNLOAD_EMPTY_CACHE;
				}
				else {
					m_pbRecentBuf = null;
					m_strRecentURL = null;
					m_nRecentResult = DOWNLOAD_ERROR;
				}
			}
		}
		// 停止コード-->応答整合として成功
		if(nResult == DOWNLOAD_STOP)
		{
			nResult = DOWNLOAD_SUCCESS;
		}
		// ===================================================

		return nResult;
	}

	// ページキャッシュ追加
	private boolean addPageCache()
	{
		// Only URLs with a file=page or file=k parameter are cached, with file=page selecting page
		// mode and renc=1 passed on as the decode flag. Any other URL returns false, which the
		// caller reports as DOWNLOAD_EMPTY_CACHE.
		boolean nResult = false;
		// 入力値判定
		if(null == m_strUrl)
		{
			return nResult;
		}
		// URL判定
		if(-1 == m_strUrl.indexOf("&file=page") && -1 == m_strUrl.indexOf("&file=k")
		&& -1 == m_strUrl.indexOf("?file=page") && -1 == m_strUrl.indexOf("?file=k"))
		{
			return nResult;
		}

		// BSFaceスレッド向けに保存
		boolean isPageMode= (m_strUrl.indexOf("&file=page") != -1 || m_strUrl.indexOf("?file=page") != -1);
		boolean isDecodeLocal = (-1 != m_strUrl.indexOf("&renc=1") || -1 != m_strUrl.indexOf("?renc=1"));
		nResult = m_pageCache.addCache(m_face, isPageMode, m_nPage, m_pbDLBuf, m_nSecSize, isDecodeLocal);

		return nResult;
	}
	
	/**
	 * サーバーからのデータをバッファに書き込む
	 * 					 サーバーからのデータをバッファに書き込む
	 * @return			ダウンロードデータサイズ
	 * @throws BSException 
	 */
	private int loadStream() throws IOException, BSException
	{
		// Returns the byte count held in m_pbDLCash for this round; for renc=1 replies it returns
		// the full length only if a separator is found.
		int nResult	= 0;
		int nLength	= 0;
		
		//----- HttpURLConnectionよりストリームを開く
		inputStream = connection.getInputStream();
				
		//----- レスポンスヘッダのcontentLength値をチェック 
		int	contentLength = connection.getContentLength();
		//----- 個別読み込み処理開始
		int	rc = 0;
		// Without a positive Content-Length, the body is read one byte at a time until end of
		// stream, bounded by the receive buffer. A declared length is capped at 204800 bytes and
		// read in blocks.
		if(0 >= contentLength)
		{
			//----- 受信サイズが指定されていない場合は終端まで1バイトずつ読み込み
			while(true)
			{
				rc = inputStream.read();
				if(rc == -1)
				{
					break;
				}
				if(nLength >= m_pbDLCash.length)
				{
					//----- 受信バッファを超える場合エラーとして中断
					throw new BSException(ErrorCode.ERRCODE_SESSIONSIZE.getErrorID(), ErrorCode.ERRCODE_SESSIONSIZE.getString());
				}
				m_pbDLCash[nLength++] = (byte)rc;
			}
		}
		else
		{
			if(contentLength > (200 * 1024) )
			{
				//----- 必要サイズ200kB超える場合エラーとして中断
				throw new BSException(ErrorCode.ERRCODE_SESSIONSIZE.getErrorID(), ErrorCode.ERRCODE_SESSIONSIZE.getString());
			}
			do
			{
				//----- 読み込み済み位置から続けて読み込む
				rc = inputStream.read(m_pbDLCash, nLength, contentLength - nLength);
				if(-1 != rc)
				{
					// A read with a positive length returns at least one byte or -1, so 0 is
					// treated as a broken connection.
					if(0 >= rc)
					{
						//----- 0バイト読み込みは異常終了
						throw new BSException(ErrorCode.ERRCODE_LOADCONNECT.getErrorID());
					}
					// A stream that ends early stops the loop with fewer bytes than declared and
					// raises no error; the short length is used as is.
					nLength += rc;		//----- 次のオフセットを決定する
				}
			}
			//----- 指定サイズに達するか終端まで繰り返して読み込み
			while(nLength < contentLength && -1 != rc);
		}
		
		// レスポンス情報のデコード(renc=1の場合)
		if(true == isDecode)
		{
			// The first CRLF CRLF CRLF is located, and from the byte after it every 16th byte is
			// passed through decData in place. For example, a separator at index 10 puts the start
			// at 16, so bytes 16, 32, 48 and so on are decoded. Without a separator nResult stays
			// 0, which raises ERRCODE_FILENOTHING below.
			int n;
			int nRemain = nLength;
			int nSep = 6;
			byte[] aryCmp = {0, 0, 0, 0, 0, 0};
			// 解読ポイントを算出
			int i = 0;
			for (i=0; i<nRemain; i++ )
			{
				System.arraycopy(m_pbDLCash, i, aryCmp, 0, aryCmp.length);
				if(true == Arrays.equals(arySrc, aryCmp))
				{
					i += nSep;
					break;
				}
			}
			// 区切りが見つからない場合はサイズ0とする
			if(i != nRemain)
			{
				nResult = nRemain;
				n = i;
				// 区切り以降、16バイトごとに1バイトをデコード
				while ( n < nRemain ) {
					try {
						m_pbDLCash[n] = decData(m_pbDLCash[n]);
						n += 16;
					}
					catch(Exception ex) {
						DebugLog.debug("Realtime Decode ERROR", "");
						nResult = 0;
						break;
					}
				}
			}
		}
		else
		{
			nResult = nLength;
		}
		
		//----- サイズチェック（ =0:エラーとしておく）
		if(0 >= nResult && false == isCpinfo)
		{
			// A zero count fails for every URL except cpinfo.php, whose empty reply goes on to
			// streamDownLoad.
			throw new BSException(ErrorCode.ERRCODE_FILENOTHING.getErrorID());
		}
		
		return	nResult;
	}

	/**
	 * Builds the output one bit at a time: step k takes nibble k of cd as the source bit index in
	 * dat and nibble k of cd2 as the target bit index in rtn.
	 */
	byte decData( byte dat )
	{
		byte	rtn = 0;
		int		cd	= 0x07143526;
		int		cd2	= 0x76543210;
		int		c;

		int bit_pos = 0;
		for ( int i=0; i<8; i++, bit_pos += 4 )
		{	//	ﾋﾞｯﾄ位置補正
			c =  ( ( dat >> ( ( cd >> bit_pos ) & 0x000f ) ) & 0x01 );
			rtn |= ( c << ( ( cd2 >> bit_pos ) & 0x000f ) );
		}

		return rtn;
	}
	
	/**
	 * ダウンロード受信バッファ(m_pbDLCash)からエラーの有無をチェックする
	 * 					 ダウンロード受信バッファ(m_pbDLCash)からエラーの有無をチェックする
	 * @param nRead	受信バッファのデータサイズ
	 * @return			true:エラー検出なし false:エラー検出あり
	 */
	private boolean checkCgiError(int nRead) throws BSException
	{
		//----- サーバーエラーが含まれていないかを検出=DLHEAD_ERRSTR
		try
		{
			//----- 先頭DLHEAD_ERRSTR.length()文字分の文字列を生成
			int		nHeadLen = DLHEAD_ERRSTR.length();
			String	strErr = null;
			try
			{
				// Only the first six bytes are compared with the error prefix. The rest of the
				// reply, up to nRead, becomes m_strErrDL, which stays set for the caller when
				// false is returned.
				strErr = new String(m_pbDLCash, 0, nHeadLen);
			}
			catch(Exception ex)
			{
				// ホワイト無し
			}
			if(null != strErr && strErr.equals(DLHEAD_ERRSTR))
			{
				// "error:"が検出された場合
				m_strErrDL = new String(m_pbDLCash, nHeadLen, nRead - nHeadLen);
				// contents file not exist is a hard failure thrown as ERRCODE_FILENOTHING, while
				// cpinfo file not exist counts as no error, so the cpinfo flow continues.
				if(-1 != m_strErrDL.indexOf(CONTENS_FILE_NOT_EXIST))
				{
					//----- "contents file not exist"指定文字列が存在する場合
					m_strErrDL = null;
					throw new BSException(ErrorCode.ERRCODE_FILENOTHING.getErrorID());
				}
				if(-1 != m_strErrDL.indexOf(CPINFO_FILE_NOT_EXIST))
				{
					//----- "cpinfo file not exist"指定文字列が存在する場合
					m_strErrDL = null;
					return true;
				}
				return false;		// エラー文字列検出
			}
		}
		catch(BSException bsex )
		{
			throw bsex;
		}
		catch(Exception ex)
		{
			// Any other failure, such as nRead below six making the message length negative, is
			// reported as a server error with no message.
			m_strErrDL = null;
			return false;
		}
		
		return true;
	}

	private int checkHeader(byte[] pbBuf, int nHttpRes, String[] strSesData)
	{
		// On a first round, when m_nSecSize is negative, the APDATA: value sets m_nSecSize and
		// allocates m_pbDLBuf; later rounds only locate the payload start. A header without a
		// numeric APDATA: value makes parseInt throw, which ends the download with the connection
		// error code, and a negative size returns -1.
		int readPos = -1;
		//----- セッションヘッダーチェック -----
		//----- サイズが空の場合はヘッダーからサイズを抽出
		if(0 > m_nSecSize)
		{
			//----- ヘッダーから比較文字列を抽出
			readPos = readSessionHeader(pbBuf, nHttpRes, strSesData);
			if( 0 != readPos )
			{
				int nSecSize = Integer.parseInt( strSesData[0] );
				if(0 > nSecSize)
				{
					// サイズ不正
					return -1;
				}
				m_nSecSize = nSecSize;
				m_pbDLBuf = new byte[m_nSecSize];
			}
		}
		else
		{
			//----- ヘッダーから比較文字列を抽出
			readPos = readSessionHeader(pbBuf, nHttpRes, strSesData);
		}
		return readPos;
	}
	// ダウンロード中断
	private	boolean stopDownLoad()
	{
		// Returns true once per stop request and clears the flag, which is the signal stopDL waits
		// for.
		boolean	fDownLoadStop = true;
		
		//----- 停止要求チェック（要求は一度で解除）
		if(false == isDownLoadStop)
		{
			fDownLoadStop = false;
		}
		else
		{
			isDownLoadStop = false;
		}
		return fDownLoadStop;
	}
	
	/**
	 * ダウンロードを中断する
	 * 					 ビューア外部から終了を通知する
	 */
	@Override
	public synchronized void stopDL()
	{
		// ----- DL要求発行・DL未完了・DL停止未状態（ストップ要求可能）の場合
		if( m_fDL == false || m_fStopDownload == true || isDownLoad == false)
		{
			// The call is ignored unless a download is marked active, has a round in progress and
			// has not already been stopped.
			return;
		}
		
		// ストップ判定
		{
			// 停止要求発行
			isDownLoadStop = true;
	
			//----- 停止要求に対し、DL完了を待機
			while(isDownLoadStop == true && m_fDL == true)
			{
				// The caller holds this object's lock while it waits, so reqDL, also synchronized,
				// cannot start a request until the worker takes the flag or the download ends.
				try {
					Thread.sleep(40);		// 他スレッド動作待ちは40ms単位
				} catch (InterruptedException e) {
					DebugLog.debug("stopDL", e.getMessage());
				}
			}
			// DL抑制
			m_fStopDownload = true;
			isDownLoadStop = false;
		}
	}

	//----- リスタート設定
	@Override
	public void restartDL()
	{
		// Unlike reqDL, it checks neither m_fDL nor m_nDLResult, and it keeps the URL, page and
		// direct flag of the last request, so the same request is downloaded again from offset 0.
		m_fDL = true;
		m_nDLResult = DOWNLOAD_ERROR;
		m_nReadPos = 0;
		m_nSecSize = -1;
		m_pbDLBuf = null;
		// The loader thread ends after one download, so a new one runs the retry.
		m_runner = new Thread(this);
		m_runner.start();
	}

	//----- 全クリア
	@Override
	public void cleanDB()
	{
    	// キャッシュ等クリア
		// ストップを呼ぶ
		this.stopDL();
        // stopDL runs first, so an active download is stopped before the asynchronous counters are
        // reset and the page cache is cleared.
        BSAsync.resetAsyncStep();
        BSAsync.resetAsyncFileNo();
        m_pageCache.clear();
        System.gc();
	}

	
	/**
	 * 送信スレッドの待ちフラグをセット
	 *
	 * @param  wait	待ちフラグ
	 */
	@Override
	public void setDLThreadWaitFlag(boolean wait)
	{
		// Only affects a worker that has not yet entered loader; once the download starts, the
		// flag is no longer checked.
		m_fDLThreadWait = wait;
	}

	@Override
	public void pushDB(BSFace face, boolean mode, int pageIndex, byte[] pageData, int pageSize) {
		// Pages added here are stored with the decode flag off, unlike addPageCache, which passes
		// the renc=1 setting.
		m_pageCache.addCache(face, mode, pageIndex, pageData, pageSize, false);
	}
	
	@Override
	public void setCurrentPage(int currentPage) {
		m_pageCache.setCurrentPage(currentPage);
	}

	@Override
	public boolean isFileExistDB(int pageNumber) {
		return m_pageCache.isPageExistDB(pageNumber);
	}

	@Override
	public byte[] getFileDB(int pageNumber) {
		return m_pageCache.getPageData(pageNumber);
	}

	
	/**
	 * ダウンロードデータサイズを取得する
	 *
	 * @return		ダウンロードデータサイズ
	 */
	@Override
	public int getSecSize()
	{
		// -1 until a header size has been read for the current request.
		return m_nSecSize;
	}

	/**
	 * ダウンロードバッファを取得する
	 *
	 * @return		ダウンロードバッファのバイト配列
	 */
	@Override
	public byte[] getDLBuf()
	{
		return m_pbDLBuf;
	}

	/**
	 * resetDL runs first and clears m_fDL, so the stopDL inside cleanDB returns without waiting.
	 */
	@Override
	public void exitDL()
	{
		// ダウンロード初期化
		resetDL();
        // ダウンロードデータ消去
        cleanDB();
	}
	
	/**
	 * ダウンロードフラグ(false:ダウンロード停止 true:ダウンロード有効）を取得する
	 * 					 ダウンロードフラグ(false:ダウンロード停止 true:ダウンロード有効）を取得する
	 *
	 * @return		false:ダウンロード停止 true:ダウンロード有効
	 */
	@Override
	public boolean isDLFlag()
	{
		return m_fDL;
	}

	/**
	 * 受信スレッドの待機
	 * @param millis
	 */
	private void runnerWait(long millis)
	{
		// An interrupt only cuts the pause short; the download loop carries on.
		try {
			Thread.sleep(millis);		// 他スレッド動作待ちは40ms単位
		}
		catch(InterruptedException iex)
		{
            // 割り込み時は待機終了
		}
	}

	//----- プレフィックスの終端を検出
	private int skipCR(byte[] aryData, int nStart, int nEnd)
	{
		//----- 共通初期化
		int		nResult = -1;
		//----- 検索キーとセパレータの検出
		for(int i=nStart; i<nEnd; i++)
		{
			// Returns the index of the CR of the first CRLF pair at or after nStart, or -1; a lone
			// CR in the last position is not matched.
			if(((i < nEnd - 1) && (aryData[i] == (byte)'\r' && aryData[i+1] == (byte)'\n')))
			{
				nResult = i;
				break;
			}
		}
		return	nResult;
	}
	
	//----- 0x0D,0x0A,0x0D,0x0A,0x0D,0x0Aを検出する
	private boolean chkSesHeadEnd(byte[] aryData, int nStart, int nEnd)
	{
		//----- 共通初期化
		boolean	fResult = false;
		//----- 検索キーとセパレータの検出
		if(nEnd >= 6 && 
			(aryData[nStart     ] == (byte)'\r' && aryData[nStart + 1] == (byte)'\n') &&
			(aryData[nStart + 2] == (byte)'\r' && aryData[nStart + 3] == (byte)'\n') &&
			(aryData[nStart + 4] == (byte)'\r' && aryData[nStart + 5] == (byte)'\n'))
		{
			fResult = true;
		}
		return	fResult;
	}
	
	//----- セッションヘッダー文字列からkeywordの値を抽出し、データ開始位置を返す
	private int	readSessionHeader(byte[] aryData, int nEnd, String[] strRes)
	{
		//----- 共通初期化
		int		nResult		= 0;
		int		nStart		= 0;
		String	strValue	= null;
		for(int k=0; k<strRes.length; k++)
		{
			strRes[k] = null;
		}
		//----- 検索キーとセパレータの検出
		for(int i=nStart; i<nEnd;)
		{
			// Each pass takes the text from nStart to the next CRLF as one line. For APDATA:5000
			// CRLF VU:a CRLF CRLF CRLF followed by data, the first line sets slot 0 to 5000 and
			// leaves nStart at the CRLF at 11. The next pass finds no triple CRLF there and steps
			// to 13, and VU:a sets slot 1 and leaves nStart at 17. At 17 the triple CRLF is found,
			// so the payload starts at 23.
			i = skipCR(aryData, nStart, nEnd);
			// A missing CRLF, or a line longer than 256 bytes, returns 0, the value for no header.
			if(i == -1)
			{
				// 終端が検出できなかった or セパレータがない
				return nResult;
			}
			//----- 保存開始
			if(i - nStart > SHEADER_SIZE_MAX)
			{
				// ヘッダーと異なる文字列
				return nResult;
			}
			if(i - nStart > 0)
			{
				strValue = null;
				try
				{
					//----- セパレータまでの文字列を取得
					strValue = new String(aryData, nStart, i - nStart);
				}
				catch(Exception ex)
				{
					// ホワイト無し
				}
				if(null != strValue)
				{
					// 文字列をチェック
					int nLength = DLSES_KEYWORD.length;
					for(int j=0; j<nLength; j++)
					{
						// A line is stored under the first keyword it starts with; lines that
						// match no keyword are skipped.
						if( ! strValue.startsWith(DLSES_KEYWORD[j])) continue;
						// 値を引き渡す
						strRes[j] = strValue.substring(DLSES_KEYWORD[j].length());
						break;
					}
					nStart = i;
					continue;
				}
				else
				{
					return nResult;
				}
			}
			//----- 最後まで行ってない
			if(!chkSesHeadEnd(aryData, nStart, nEnd))
			{
				nStart += 2;
				continue;
			}
			// 0x0D/0x0A/0x0D/0x0A/0x0D/0x0A ＋文字数を足す
			nStart += 6;
			break;
		}
		// Nothing after the header also returns 0, so the caller cannot tell a header with no
		// payload from a reply without a header.
		if(nStart < nEnd)
		{
			//----- 戻り値にヘッダー終端直後のインデックス
			nResult = nStart;
		}
		return nResult;
	}

	public String getStrKEY() {
		return m_strKEY;
	}

	public String getStrVU() {
		return m_strVU;
	}

}
