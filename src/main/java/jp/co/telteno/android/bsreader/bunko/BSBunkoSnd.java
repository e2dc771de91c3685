/*
 * Plays Bunko page sounds through the shared BSMedia player. BGM tracks come from a blob supplied
 * by setBunkoBgm, and sound effects come from the book binary returned by getBunkobin. Both are
 * walked as runs of records, each a 4-byte length followed by its data, up to the requested index.
 * The current BGM number is kept so a repeated request is ignored; playing an SE moves it to a
 * resume slot, which resumeBunkoBgm plays again once the player reports no loop left or has been
 * released.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;

public class BSBunkoSnd {
	/**
	 * 0 means no BGM is playing.
	 */
	private int				m_nBunkoPlayBgmNo;					// Bunko再生中のBGM番号
	private int				m_nBunkoPlayBgmResumeNo;			// SE再生後に再開するBGM番号
	private int				m_nBunkoBgmDataOff;					// Bunko音声データのオフセット位置
	private int				m_nBunkoBgmDataSize;				// Bunko音声データのサイズ
	private int				m_nBunkoSEDataOff;					// Bunkoサウンドエフェクトのオフセット位置
	private int				m_nBunkoSEDataSize;					// Bunkoサウンドエフェクトのサイズ
	private BSMedia    		m_media 		= null;
	private BSBunko    		m_bunko			= null;
	private byte[]			m_pbBunkoBgm	= null;				// Bunko BGMデータ


	public BSBunkoSnd(BSBunko bunko) {
		m_bunko		= bunko;
		m_media    	= bunko.m_media;
	}

	// BSBunkoSnd.setupBunkoPageBgm: Bunkoコンテンツ表示時にページ毎の音声を配置する
	// 引数     ：	nBunkoPage	BGM番号 (0:指定なし, 0xff:停止)
	//					nBunkoPageSize	BGMデータ数
	protected boolean setupBunkoPageBgm(int nBunkoPage, int nBunkoPageSize){

		if (nBunkoPage==0x00) {
			// BGMが指定されていない。
			return false;
		}
		if (nBunkoPage==0xff) {
			// Bunkoビューに設定された音声を停止する。
			m_media.stopSound();
			m_nBunkoPlayBgmNo  = 0;
			return false;
		}
		if (nBunkoPage == m_nBunkoPlayBgmNo){
			// 設定しようとしているページＢＧＭは現在、再生中のＢＧＭと同じ場合は無視する。
			return false;
		}

		// Page BGM numbers start at 1, so BGM 3 is record index 2.
		int nNo = nBunkoPage - 1;									// BGM番号は1から始まる
		if (getBunkoBgmDataOff(nNo, nBunkoPageSize)==false || m_pbBunkoBgm==null){
			return false;
		}

		byte[] pbWaveData	= new byte[m_nBunkoBgmDataSize];		// Bunko音声番号のデータ域に移動
		System.arraycopy(m_pbBunkoBgm, m_nBunkoBgmDataOff, pbWaveData, 0, m_nBunkoBgmDataSize);
		// ＢＧＭの設定を行う。
		if (m_media.setupSound(pbWaveData, 255, false) == false) {
			return false;
		}
		// ＢＧＭの再生を行う。
		if (m_media.isSoundEnable()){
			// The number is recorded even when sound is disabled, so a later request for the same
			// BGM is ignored.
			m_media.startSound();
		}
		m_nBunkoPlayBgmNo  = nBunkoPage;
		return true;
	}

	// *********************************************************************
	// BSBunkoSnd.getBunkoBgmDataOff: ＢＧＭのＩＮＤＥＸ指定からデータを取得する。//
	// *********************************************************************
	// 引数    	: nIndex		ＢＧＭのＩＮＤＥＸ番号
	//			  nMaxBgmCount		音声データ内のBGM数
	// 戻り値	:	true		設定成功
	//				false		設定失敗(音声番号がデータ内に存在しない)
	// *********************************************************************
	private boolean getBunkoBgmDataOff(int nIndex, int nMaxBgmCount) {

		try {
			if (m_pbBunkoBgm != null) {
				int		nUnitCnt	= 0;
				int		nOffset	= 0;
				int		nBgmSize;
				while (nUnitCnt < nMaxBgmCount) {
					// BGM record lengths are always read with getInt, with no isVT switch.
					nBgmSize = BSLib.getInt(m_pbBunkoBgm, nOffset);
					nOffset += 4;
					// A length that is negative or runs past the buffer stops the walk. For
					// example, with record sizes 100 and 50, index 1 reads 100, skips to offset
					// 104, reads 50 and returns offset 108 with size 50.
					if (nBgmSize < 0 || nBgmSize > m_pbBunkoBgm.length - nOffset) {
						return false;
					}
					if (nUnitCnt == nIndex) {
						m_nBunkoBgmDataOff	= nOffset;
						m_nBunkoBgmDataSize	= nBgmSize;
						return true;
					}
					else {
						nOffset += nBgmSize;
					}
					nUnitCnt++;
				}
			}
		}
		catch (Exception e) {
			// エラー時はWaveDataが無いとして処理する
			return false;
		}
		// 指定されたＢＧＭ番号のデータは見つからなかった。
		return false;
	}

	// *****************************************************************
	// BSBunkoSnd.resumeBunkoBgm: 呼び出し元のBgm再生を再開する
	// 引数     ：	    nBunkoPageCnt : BGMデータ数
	// *****************************************************************
	protected void resumeBunkoBgm(int nBunkoPageCnt) {
		// 0 and 0xff in the resume slot mean there is nothing to resume.
		if (m_nBunkoPlayBgmResumeNo==0x00 || m_nBunkoPlayBgmResumeNo==0xff) {
			return;
		}
		if (m_media.getPlayloop()<=0 || m_media.isReleasePlayer()) {
			// 保存しておいた再生番号でＢＧＭを再開する
			setupBunkoPageBgm(m_nBunkoPlayBgmResumeNo, nBunkoPageCnt);
			// The slot is cleared after the attempt whether the setup succeeded or not, so a BGM
			// is resumed only once.
			m_nBunkoPlayBgmResumeNo = 0x00;			// 二重の再生は無視
		}
	}

	public void setBunkoBgm(byte[] pbBgm) {
		m_pbBunkoBgm	= pbBgm;
	}

	public int getBunkoPlayBgmNo() {
		return m_nBunkoPlayBgmNo;
	}

	// *************************************************************
	// BSBunkoSnd.setupBunkoPageSE: ＳＥ指定のためのＳＥ設定処理
	// *************************************************************
	// 引数	: 	nBunkoSndOff		ＳＥデータのバイトオフセット
	//          nBunkoElemCnt		ＳＥ数
	//			p1					未使用
	//			nSoundBuffer		SE指定
	// *************************************************************
	protected boolean setupBunkoPageSE(int nBunkoSndOff, int nBunkoElemCnt, byte[] p1, int nSoundBuffer) {
		if (nSoundBuffer == 0){
			return false;
		}
		boolean bRet = false;
		// Byte layout: bit 7 sets looping, bits 4-6 give the SE number and bits 0-3 give the type
		// minus 1; 0x93 means looping, SE 1, type 4. An SE number of 0 becomes index -1, which no
		// record matches.
		int SndNo	= (nSoundBuffer & 0x70) >> 4;				// ＳＥ番号
		int SndType	= (nSoundBuffer & 0x0f) + 1;				// 音声種別 +1
		boolean bRepeat	= (nSoundBuffer & 0x80)!=0x00? true : false;// BIT7 : ループ指定の有無
		bRet = setupBunkoSE(nBunkoSndOff, nBunkoElemCnt, SndNo, SndType, bRepeat);
		return bRet;
	}

	// ********************************************************
	// BSBunkoSnd.getBunkoSEDataOff: ＳＥがファイルに含まれるか？
	// 引数		: nBunkoSndOff		バイトオフセット
	//			  nBunkoElemCnt		音声数
	//			  nSndNo		ＳＥ番号
	// 戻り値	:	true		ＳＥが含まれる
	//				false		ＳＥが含まれない
	// ********************************************************
	private boolean getBunkoSEDataOff(int nBunkoSndOff, int nBunkoElemCnt, int nSndNo) {

		// An offset of 0 means the book has no SE table.
		if (nBunkoSndOff == 0) {
			return false;
		}
		int	nUnitCnt	= 0;
		int	nSndSize;
		try {
			while (nUnitCnt < nBunkoElemCnt) {
				byte[] pbBin = m_bunko.getBunkobin();
				// isVT picks which byte-order reader the SE lengths are read with.
				if (m_bunko.isVT()) {
					nSndSize = BSLib.getInt(pbBin, nBunkoSndOff);
				}
				else {
					nSndSize = BSLib.getIntR(pbBin, nBunkoSndOff);
				}
				nBunkoSndOff += 4;
				if (nSndSize < 0 || nSndSize > pbBin.length - nBunkoSndOff) {
					return false;
				}
				if (nUnitCnt == nSndNo) {
					m_nBunkoSEDataOff	= nBunkoSndOff;
					m_nBunkoSEDataSize	= nSndSize;
					return true;
				}
				else {
					nBunkoSndOff += nSndSize;
				}
				nUnitCnt++;
			}
		}
		catch (Exception e) {
			return false;
		}
		return false;
	}

	// ********************************************************
	// BSBunkoSnd.setupBunkoSE: ＳＥの配置処理
	// 引数	: 	        nBunkoSndOff		先頭位置からのバイトオフセット
	//			    nBunkoSEElemCnt		SE数
	//				nSndNo			ＳＥ番号 1,2,...
	//				nSndSourceType	音声種別
	//				bRepeat			ループ再生するか
	// 戻り値: 	true		配置成功
	//			false		配置失敗
	// ********************************************************
	protected boolean setupBunkoSE(int nBunkoSndOff, int nBunkoSEElemCnt, int nSndNo, int nSndSourceType, boolean bRepeat){

		// ページに指定されたＳＥのデータの位置を取得する。
		boolean bEnableSet = getBunkoSEDataOff(nBunkoSndOff, nBunkoSEElemCnt, nSndNo - 1);
		if (bEnableSet == false){
			return false;		// ＳＥデータの設定エラーなので、音声機能設定をおこなわない
		}
		byte[] pbSeDataMem = new byte[m_nBunkoSEDataSize];
		System.arraycopy(m_bunko.getBunkobin(), m_nBunkoSEDataOff, pbSeDataMem, 0, m_nBunkoSEDataSize);	// ＳＥデータを操作しやすい変数に格納

		// ＳＥ終了後にＢＧＭを再開するため、再生番号をm_nBunkoPlayBgmResumeNoに設定する。
		if (m_nBunkoPlayBgmNo!=0x00){
			// 再生中の再生番号から保存しておき、ＳＥの再生終了によって再開する
			m_nBunkoPlayBgmResumeNo = m_nBunkoPlayBgmNo;
			m_nBunkoPlayBgmNo  = 0;
		}
		// ＳＥの再生を行う。
		if (m_media.isSoundEnable()) {
			boolean bSet = m_media.setupSound(pbSeDataMem, nSndSourceType, bRepeat);
			if (bSet){
				m_media.startSound();
				return true;
			}
		}
		return false;	// どこか失敗した場合は配置エラーとする。
	}
}
