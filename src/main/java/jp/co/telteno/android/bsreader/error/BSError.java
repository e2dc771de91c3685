/*
 * Shows error and retry dialogs through the canvas and blocks the calling thread until the user
 * answers. Each public entry point fills the dialog index, title, body and option fields, then
 * calls procMesbox. procMesbox pushes process 2 and waits for the canvas to finish a repaint; for
 * index 6 it also polls the canvas process loop every 40 ms. The answer is BSDialog's selected
 * index, and paintScrlbox hands the stored fields to the canvas. The fields persist between calls,
 * so any field an entry point does not set keeps its earlier value.
 */
package jp.co.telteno.android.bsreader.error;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;

public class BSError implements BSDef {

	private AbstractBSCanvas	m_canvas = null;			//AbstractBSCanvas
	private	int					m_nErrorDialogIndex = 0;                // ダイアログの番号
	private	String				m_strErrorTitle		= null;			// エラーのタイトル
	private	String				m_strErrorBody		= null;				// エラーのボディー
	private	String[]			m_strErrorOption	= null;		// エラーのボタン文字列
	/*
	 * コンストラクタ
	 * @param canvas
	 */
	public BSError(AbstractBSCanvas canvas) {
		m_canvas		= canvas;			//受け取り

	}
	/*
	 * エラー処理
	 */
	public void procError(BSException err) {


		// Index 6 is the case that procMesbox keeps looping on until the canvas ends its process
		// loop. The title is the generic error title with the numeric code appended.
		m_nErrorDialogIndex = 6;
		m_strErrorTitle = ErrorString.getErrorString(ErrorCode.ERROR_TITLE) + err.getErrorCode();
		m_strErrorBody = err.getMessage();
		procMesbox();


	}
	/**
	 * 通信エラー時に終了するかどうかをユーザーに問い合わせる
	 * 
	 * @return true:続行、false:終了
	 */
	public boolean dlErrRetryEnd() {
		boolean result = true;
		m_nErrorDialogIndex = 5;
		m_strErrorTitle = ErrorString.getErrorString(ErrorCode.RETRYEND_TITLESTR);
		m_strErrorOption = ErrorString.getErrorStringList(ErrorCode.RETRYEND_OPTSTR);
		// Choice 0 stops downloading through the async downloader before the canvas exits, and the
		// false result tells the caller to stop.
		if (procMesbox() == 0) {// おわる
			m_canvas.m_async.dlBreak();						//ＤＬ中断指示
			m_canvas.exit();
			result = false;
		}
		return result;
	}

	/**
	 * 再接続するかどうかをユーザーに問い合わせる
	 * 
	 * @return true:再接続、false:あとで接続
	 */
	public boolean dlErrRetryCancel() {
		boolean result = true;
		m_nErrorDialogIndex = 5;
		m_strErrorTitle = ErrorString.getErrorString(ErrorCode.RETRYCANCEL_TITLESTR);
		m_strErrorOption = ErrorString.getErrorStringList(ErrorCode.RETRYCANCEL_OPTSTR);
		// Option 1 is the second label of RETRYCANCEL_OPTSTR; any other choice means reconnect.
		if (procMesbox() == 1) {// あとでダウンロード
			result = false;
		}
		return result;
	}
	
	/*
	 *　メッセージボックス処理
	 */
	public int procMesbox() {

		int ret = 0;
		// メッセージボックス処理を積む
		pushProc(2);
		// Blocks until the canvas clears its update flag after the repaint requested here.
		paintWait();
			// MesBoxの表示
			if (  m_nErrorDialogIndex ==  6 ) {
				try 
				{
					//メッセージスクロールボックスのループ
					m_canvas.setProcLoop(m_canvas.getProcSP()-1, true);
					while(m_canvas.isProcLoop(m_canvas.getProcSP()-1))
					{
						if (!m_canvas.isUpdate())
						{
							if (!m_canvas.isProcLoop(m_canvas.getProcSP()-1))
							{
								m_canvas.setUpdate(false);
								break;
							}
	
							// 再描画
							if (m_canvas.isUpdate())
							{
								repaint();
							}
						}
			
						//スレッド排他（ＵＩスレッドが優先）
						// スレッドをとめる
						Thread.sleep( 40 );
					}
				}
				catch (InterruptedException e) {}
			}
			// For index 5 there is no loop, so the selection is read as soon as the repaint has
			// finished.
			ret = BSDialog.getSelectedIndex();
			popProc();
		return ret;
	}

	// スクロールボックス
	public void paintScrlbox()
	{
		m_canvas.setDialogMessageBox(true);
		m_canvas.setDialgMessage(m_nErrorDialogIndex, m_strErrorTitle, m_strErrorBody, m_strErrorOption);
	}
	// 再描画処理
	private void repaint() {
		m_canvas.repaint();
	}
	// プロセス
	public void pushProc( int proc )
	{
		// 処理の保存
		m_canvas.pushProc(proc);

	}
	// プロセス
	public void popProc()
	{
		// 処理の復帰
		m_canvas.popProc();


	}
	// 画面更新待ち
	public void paintWait()
	{
		// 再表示の要求
		m_canvas.setUpdate(true);
		repaint();

		// 更新完了待ち
		try 
		{
			// Polls every 40 ms until the canvas clears the flag; an interrupt ends the wait
			// early.
			while ( m_canvas.isUpdate() )
			{
				//スレッド排他（ＵＩスレッドが優先）
				// とめる
				Thread.sleep( 40 );
				Thread.yield();
			}
		}
		catch (InterruptedException e) {}
	}

}
