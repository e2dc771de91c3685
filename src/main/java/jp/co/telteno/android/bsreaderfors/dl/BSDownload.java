/*
 * Wraps a BSDL downloader. fileDL starts a request without waiting. procDL, reached through
 * fileDLRetry, blocks in a polling loop until the downloader's m_fDL flag drops, then reads
 * m_nDLResult. In that result, 1 means success and a negative value is a negated ErrorCode id.
 * procDL pushes a canvas process entry, starts the transfer through setupDL, repaints progress
 * every 40 ms and offers retry dialogs on connection errors. dlBreak stops a running transfer and
 * resets the downloader and the BSAsync counters. makeUrlArguments builds request URLs from the
 * canvas's next book.
 */
package jp.co.telteno.android.bsreaderfors.dl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSSearchContents;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.error.ErrorString;

/*!
 @class	BSDownload
 @brief	ダウンロードAPI
 */
public class BSDownload implements BSDef
{
	private AbstractBSCanvas m_canvas = null;
	private BSDL			m_dl = null;
	/**
	 * Outcome of the last procDL run. setupDL clears it, and only the success path or the
	 * tolerated missing-file path sets it true.
	 */
	private boolean			m_fDLResult;								// ダウンロード結果
	/*!
	 @fn		構築
	 */
	public BSDownload(AbstractBSCanvas canvas, BSDL dl)
    {
		m_canvas = canvas;
		m_dl = dl;
    }
	/*!
	 @fn		ダウンロード
	 @brief		復帰は待たないので、同期はDLクラスのm_fDLを参照してください
	 @retval	false:ダウンロード失敗
	 */
	public boolean fileDL(int filetype, String filename)
	{
		return fileDL(filetype, filename, false);
	}
	/*!
	 @fn		ダウンロード
	 @brief		復帰は待たないので、同期はDLクラスのm_fDLを参照してください
	 @param	force		= true:再ダウンロード
	 @retval	false:ダウンロード失敗
	 */
	public boolean fileDL(int filetype, String filename, boolean force)
	{
		boolean bRes = true;
		// A null name fails without touching the downloader. An existing DB file with force false
		// is reported as result 1, so pollers see success with no request sent. Otherwise the
		// result is whether reqDL accepted the request.
		if(filename == null)
		{
			bRes = false;
		}
		else if(force == false && m_dl.isFileExistDB(filetype) == true)
		{
			// 既存の場合は、正常で返すだけ
			m_dl.m_nDLResult = 1;
			bRes = true;
		}
		else if(m_dl.reqDL(filetype, filename, force) == false)
		{
			bRes = false;
		} 
		return bRes;	
	}
	/*!
	 @fn		ダウンロード
	 @brief		結果を受け取るまで待ちます、異常が発生したときには確認ダイアログを起動する
	 @param dltype ダウンロード種別フラグ
	 @retval	true 成功
	 @retval	false 失敗
	 */
	public boolean fileDLRetry(int filetype, String filename, int dltype)
	{
		return procDL(filetype, filename, dltype);
	}
	/*!
	 @fn		ダウンロードブレイク
	 @brief		無条件でダウンロード中止
	 @retval	なし
	 */
	public void dlBreak()
	{
		// ダウンロード処理が残っている場合はキャンセル
		if(m_dl != null)
		{
			// ダウンロード待状態であれば、それをキャンセルも実行
			if(m_dl.m_fDL == true)
			{
				// stopDL only asks for the stop. waitDL then polls until m_fDL clears, so the
				// resets below run after the transfer has ended.
				m_dl.stopDL();
				waitDL();// 復帰してくるのを待つ
			}
			BSAsync.resetAsyncStep();
			BSAsync.resetAsyncFileNo();
			m_dl.resetDL();
		}
	}
	/*!
	 @fn		待機
	 @brief		ダウンロード結果を待機する
	 @retval	ダウンロード結果
	 */
	private int waitDL()
	{
		int nRes = 0;
		try
		{
			// The first sleep happens even when m_fDL is already false, so each call lasts at
			// least 40 ms.
			do{
				Thread.sleep(40L);
			} while(m_dl.m_fDL == true);	// ダウンロードが終了すれば抜け出す

			nRes = m_dl.m_nDLResult;			// ダウンロード結果
		}
		catch(InterruptedException e)
		{
		
			// An interrupt ends the wait early and reports a connection failure, in the same
			// negated form as m_nDLResult.
			nRes = -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();// デフォルトは接続失敗からの復帰
		}
		
		return nRes;
	}
	/*!
	 @fn		ダウンロード
	 @brief		ダウンロード実行
	 @param dltype ダウンロード種別フラグ
	 @retval	true 成功
	 @retval	false 失敗
	 */
	boolean procDL(int filetype, String filename, int dltype)
	{
		// The pushed entry is popped again on both the started and the failed-setup paths. The
		// loop runs while the top slot (getProcSP()-1) is flagged, so clearing that flag elsewhere
		// ends the wait with m_fDLResult still false.
		m_canvas.pushProc(13);	// ダウンロードループ
		if(setupDL(filetype, filename, dltype) == true)
		{
			m_canvas.setUpdate(true);
			m_canvas.repaint();
	
			// ロジックループ 
			try
			{
				m_canvas.setProcLoop(m_canvas.getProcSP()-1, true);
				while(m_canvas.isProcLoop(m_canvas.getProcSP()-1) == true) {
					if(m_dl.m_fDL == false)
					{
						// 待機ループ終了
						if(m_dl.m_nDLResult == 1)
						{
							m_canvas.paintWait();		// すぐに終了する画面を表示が目的です。
							m_fDLResult = true;
							break;
						}
						else
						{
							// Example: an m_nDLResult of -N becomes error code N for the
							// comparisons below.
							int errcode = -m_dl.m_nDLResult;// 取得したデータをエラーコードとして扱います
							// On a connection error, bit 8 lets dlErrRetryCancel decide and bit
							// 0x10 lets dlErrRetryEnd decide. A true answer restarts the download
							// and loops again. Anything else leaves the loop with no procError and
							// with m_fDLResult false.
							if(errcode == ErrorCode.ERRCODE_LOADCONNECT.getErrorID())
							{
								// 接続エラー復帰処理
								if ((dltype & 8) != 0)
								{
									// リトライ
									if(m_canvas.m_error.dlErrRetryCancel() == true)
									{
										m_canvas.setUpdate(true);
										m_dl.restartDL();
										BSAsync.resetAsyncStep();
										continue;
									}
								}
								else if ((dltype & 0x10) != 0)
								{
									// 終了
									if(m_canvas.m_error.dlErrRetryEnd() == true)
									{
										m_canvas.setUpdate(true);
										m_dl.restartDL();
										BSAsync.resetAsyncStep();
										continue;
									}
								}
								break;
							}
							else if(errcode == ErrorCode.ERRCODE_FILENOTHING.getErrorID())
							{
								// With bit 0x100, a missing file counts as success and no error is
								// shown. Without it, the case falls through to the generic error
								// report.
								if ((dltype & 0x100) != 0)
								{
									// ファイルなし
									// エラーとして通知しない
									m_fDLResult = true;		// 本をダウンロードできたということ
									break;
								}
							}
							// その他のエラー(エラーメッセージは返す)
							m_canvas.m_error.procError(new BSException(errcode, getErrorString(errcode)));
							break;
						}
					}
					else
					{
						// ダウンロード中は、プログレス表示を更新する
						// その間は画面更新も必要
						if (m_canvas.isUpdate() == true) {
							// Repaint only when the canvas has flagged an update, rather than on
							// every 40 ms pass.
							m_canvas.repaint();
						}
					}
					Thread.sleep(40L);
				}
			}
			catch(InterruptedException e)
			{
			}

			exitDL();
			m_canvas.popProc();				// ループ復帰
		}
		else
		{
			m_canvas.popProc();				// ループ復帰(スタックを戻す)
		}
		return m_fDLResult;
	}
	/*
	 * ダウンロード設定
	 */
	private boolean setupDL(int filetype, String filename, int dltype)
	{
		// A null filename returns false without reporting an error, and procDL then only pops its
		// entry.
		boolean fRes = false;
		// 有効なファイル名が設定されている場合のみ動作します
		if(filename != null)
		{
			// 必ず再取得が必要な場合はall_dlにチェックを入れて、ダウンロード
			if((dltype & 1) != 0)
			{
				// Bit 1 forces a fresh download. Any running transfer is stopped and awaited
				// first, and the forced fileDL skips the existing-file shortcut.
				dlBreak();	// ダウンロード中断確認後、実行
				fRes = fileDL(filetype, filename, true);
			}
			else
			{
				fRes = fileDL(filetype, filename);
			}
			
			// ダウンロード開始に失敗した
			if(fRes == false)
			{
				// Only a failed start is reported here; failures after the start are handled in
				// procDL's loop.
				m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			}
		}
		// Cleared after the start attempt, so each procDL run counts as failed until its loop
		// proves success.
		m_fDLResult = false;				// ダウンロード結果初期化
		return fRes;	
	}
	/*
	 * ダウンロード終了処理(処理なし)
	 */
	private void exitDL()
	{
	}
	/*
	 * ダウンロード失敗要因から、失敗メッセージを作成して返す 
	 */
	private String getErrorString(int code)
	{
		String msg = ErrorString.getErrorString(code);
		// For ERRCODE_SERVERERRMSG, the downloader's stored server text replaces the standard
		// string when it is present.
		if(code == ErrorCode.ERRCODE_SERVERERRMSG.getErrorID() && m_dl.m_strErrDL != null)
		{
			msg = m_dl.m_strErrDL;
		}
		return msg;
	}
	/*
	* URL作成
	*/
   public String makeUrlArguments(String file, String rev_file, boolean fRev)
   {
       int renc;           // 文字列符号化フラグ
       renc = 0;
       String domain = "http://";
       String protocol = domain;
       // A name containing keygen.php is returned unchanged, with no book parameters added.
       String kygen = "keygen.php";
       
       // keygen.script以外はキーを付与する
       if(-1 != file.indexOf(kygen) ){
           // keygenはそのファイル名のまま
           renc = 0;
       }
       else {
           String strCGI;
           BSSearchContents book;
          
           // All query values come from the canvas's next book, so m_nextbook must be set before
           // this call.
           book = m_canvas.m_nextbook;
           strCGI	= book.m_strCGI;
           StringBuilder posBuf = new StringBuilder(512);
           posBuf.append("file=").append(file);
           if(rev_file != null) {
               posBuf.append("&pack=").append(rev_file);
           }
           posBuf.append("&rev=").append(BSLib.bool2int(fRev));
           
           // 顔・亜流データについては https に切り替える

           if ((-1 != file.indexOf("FASTBOOT")) ||//FASTBOOTはhttps
           		(-1 != file.indexOf("face")) ||
                   (-1 != file.indexOf("prog"))    ) {
               // Names containing FASTBOOT, face or prog use https with renc 0. Other names use
               // http, with renc 1 only when m_face.checkFileVersionOver(4, 3) is false.
               renc = 0;
               protocol = "https://";      // ssl開始
           }
           else if (!m_canvas.m_face.checkFileVersionOver(4, 3)) {
               renc = 1;
           }
           else {
               renc = 0;
           }
           
           // Non-null VU and KEY values from the downloader are written back into the book, so
           // later URLs reuse them.
           String strVU = m_dl.getStrVU();
           if(strVU != null) {
               book.m_strVU = strVU;
           }
           String strKEY = m_dl.getStrKEY();
           if(strKEY != null) {
               book.m_strKEY = strKEY;
           }
           
           file = protocol + strCGI +
                   "?name=" + book.m_strNAME +
                   "&cpid=" + book.m_strCPID +
                   "&vu=" + book.m_strVU +
                   "&key=" + book.m_strKEY +
                   "&aid=" + book.m_strAID +
                   "&xid=" + book.m_strXID +
                   "&renc=" +renc +
                   "&" + posBuf.toString() +
                   "&pos=";
       }
       return file;
   }
}
