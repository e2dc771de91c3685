/*
 * Declares, with no state or code, the operations a download worker supplies: queueing page
 * requests, controlling its thread, and a page store read and written by page number. Callers hold
 * this type so they depend only on these signatures.
 */
package jp.co.telteno.android.bsreader.dl;

import jp.co.telteno.android.bsreader.common.BSFace;

/**
 * Download thread contract used by the canvas and the viewer modes (implemented by BSDL).
 */
public abstract class AbstractBSDL {

	//抽象メソッド
	public abstract void		setFace(BSFace face);
	public abstract boolean		reqDL(int nPage, String strUrl, boolean dlDirect);
	public abstract void		resetDL();
	public abstract void		stopDL();
	public abstract void		restartDL();
	public abstract void		cleanDB();
	public abstract void		setDLThreadWaitFlag(boolean wait);
	public abstract void		pushDB(BSFace face, boolean mode, int pageIndex, byte[] pageData, int pageSize);
	public abstract void		setCurrentPage(int currentPage);
	public abstract boolean		isFileExistDB(int pageNumber);
	public abstract byte[]		getFileDB(int pageNumber);
	public abstract int			getSecSize();
	public abstract byte[]		getDLBuf();
	public abstract void		exitDL();
	public abstract boolean		isDLFlag();
	/**
	 * run is declared here rather than through Runnable, so this class is not itself a Runnable
	 * and callers invoke it directly.
	 */
	public abstract void		run();

}
