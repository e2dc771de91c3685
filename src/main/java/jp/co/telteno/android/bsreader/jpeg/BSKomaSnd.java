package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSMedia;

/**
 * BSKomaSndクラス.
 * KomaSoundを制御する
 *
 */
public class BSKomaSnd {

	/** サウンド開始フラグ.<br> */
	private boolean m_fStartSnd;

	/** Koma管理クラス.<br> */
	private BSKoma m_koma = null;

	/** メディア管理クラス.<br> */
	private BSMedia m_media = null;


	/*############################
	// コンストラクタ
	############################*/
	/**
	 * コンストラクタ
	 */
	public BSKomaSnd( BSKoma koma ){

		// 自クラス、メディア
		m_koma = koma;
		m_media = m_koma.m_media;
	}


	/*############################
	// サウンド
	############################*/
	/**
	 * サウンドリソースのセットアップ(次ページ)
	 * @param Sound
	 * @return boolean - true:サウンドセットアップ済み, false:無し
	 */
	protected boolean setupKomaSound( int Sound ){

		// Setup only arms the flag; komaSound plays once and disarms it, so a second call on the
		// same page plays nothing.
		m_fStartSnd = false;

		if( Sound != 0x00 ) {
			// 音声をセットアップ済み
			m_fStartSnd = true;
		}
		return m_fStartSnd;
	}


	/**
	 * 音声再生を開始(次ページ)
	 * @param sound
	 * @param soundMode
	 * @return boolean - true:サウンド再生開始, false:再生せず
	 */
	protected boolean komaSound( int sound, int soundMode ){

		boolean fRet = true;

		// 音声再生処理：セットアップでtrueに設定
		if( m_fStartSnd ){
			startKomaSound( sound, soundMode );
			m_fStartSnd = false;
		}
		else {
			fRet = false;
		}

		return fRet;
	}


	/**
	 * 音声再生を開始(/コマ/)
	 * @param soundIndex
	 * @param soundMode
	 * @return boolean - true:サウンド再生開始, false:再生せず
	 */
	protected boolean startKomaSound( int soundIndex, int soundMode )
	{

		boolean fRet = false;

		// 再生
		if(soundIndex != 0) //サウンドデータが有り.
		{
			// Sound sections follow the sheet and getKomaBlnCnt sections, and soundIndex starts at
			// 1, e.g. counts 4 and 2 with index 1 give section 6.
			int secIndex = m_koma.getKomaSheetCount() + m_koma.getKomaBlnCnt();
			secIndex += soundIndex;
			secIndex -= 1;
			fRet = m_koma.getSectionKomabin( secIndex );
			if( fRet )
			{
				// bit4:ループ再生(255回), それ以外は下位4bit+1回
				int loopCount = 0;
				if( (soundMode&0x0010) != 0 ) { loopCount = 255; }
				else {
					// e.g. mode 0x02 plays 3 times, while any mode with bit 4 set plays 255 times.
					loopCount = (soundMode & 0x0f) + 1;
				}
				fRet = m_media.setupSound( m_koma.getKomasec(), loopCount, false );

				// 再生
				if( fRet ){
					if( m_media.isSoundEnable() ) {
						m_media.startSound();
						fRet = true;
					}
					else {
						fRet = false;
					}
				}
				// The section data is released whether or not sound setup and playback succeeded.
				m_koma.setKomasecNull();
			}
		} 
		else if( (soundMode & 0x80) != 0 )	/* 再生中なら停止 */
		{
			// With index 0, playback only stops if mode bit 7 is set, and the result is still
			// false.
			m_media.stopSound();
		}
		return fRet;
	}
}
