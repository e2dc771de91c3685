/*
 * Abstract downloader contract: subclasses implement async waits, face setup, multi-file fetching,
 * retry, load and break. BSError calls dlBreak when the user chooses to end after a network error.
 */
package jp.co.telteno.android.bsreader.dl;

public abstract class AbstractBSAsync {
	
	//インターフェース宣言
	public AbstractBSFastBoot	m_fb		= null;		//AbstractBSCanvasとの連携用

	//抽象メソッド
	public abstract boolean 	asyncWait(int Param1,boolean Param2);		//非同期メソッドと同期をとる
	public abstract boolean		asyncWait(int Param1,boolean Param2,boolean Param3);
	public abstract void 		setFaceInfo(int Param1, int Param2);		//フェイス情報をダウンローダへ設定
	public abstract int			asyncGetFile(int Param1,boolean Param2);	//複数ファイルを非同期で取得してくるメソッド
	public abstract boolean		fileDLRetry(int Param1,String Param2,int Param3);
	public abstract void		fileLD(int Param1);
	public abstract void		dlBreak();

}
