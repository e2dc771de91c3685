/*
 * Fetches the combined FASTBOOT package through BSDownload and splits it into face, prog, master
 * and contents buffers, which the getters and getFileDirect hand out. FastBoot must run first. It
 * clears every buffer, downloads the URL from makeUrlArguments, reads a size header and copies
 * each positive-sized section in order. The IsExist checks test the stored sizes, and a failed
 * length check resets those sizes so no partial section is reported.
 */
package jp.co.telteno.android.bsreaderfors.dl;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.dl.AbstractBSFastBoot;

/*!
 FASTBOOTデータの取得・展開クラス
 */
public class BSFastBoot extends AbstractBSFastBoot implements BSDef
{
	private String			FASTBOOK_PACK = "1";
	private String			FASTBOOT_KEY = "FASTBOOT";
	
	private byte[]			m_FB_face = null;
	private int				m_FB_faceSize = 0;
	private byte[]			m_FB_prog = null;
	private int				m_FB_progSize = 0;
	private byte[]			m_FB_master = null;
	/**
	 * Both -1 and 0 mean absent, since IsExistMasterBuf tests for a positive size.
	 */
	private int				m_FB_masterSize = -1;
	private byte[]			m_FB_data = null;
	private int				m_FB_dataSize = 0;
	/**
	 * File number read from the header; it is -1 until a package has been parsed.
	 */
	private int				m_FB_next = -1;
	
	private BSDownload		m_download = null;
	private AbstractBSDL			m_dl = null;
	public BSFastBoot(BSDownload download, AbstractBSDL dl)
	{
		m_download = download;
		m_dl = dl;
	}
	/*
	 * 顔バッファの取得
	 */
	@Override
	public byte[] getFaceBuf()
	{
		return m_FB_face;
	}
	/*
	 * 顔バッファ有判定
	 */
	@Override
	public boolean IsExistFaceBuf()
	{
		return (m_FB_faceSize > 0);
	}
	/*
	 * プログラムバッファの取得
	 */
	@Override
	public byte[] getProgBuf()
	{
		return m_FB_prog;
	}
	/*
	 * プログラムバッファ有判定
	 */
	@Override
	public boolean IsExistProgBuf()
	{
		return (m_FB_progSize > 0);
	}
	/*
	 * マスターバッファの取得
	 */
	@Override
	public byte[] getMasterBuf()
	{
		return m_FB_master;
	}
	/*
	 * マスターバッファ有り判定
	 */
	@Override
	public boolean IsExistMasterBuf()
	{
		return (m_FB_masterSize > 0);
	}
	/*
	 * バッファの取得
	 */
	@Override
	public byte[] getContentsBuf()
	{
		return m_FB_data;
	}
	/*
	 * バッファ有り判定
	 */
	@Override
	public boolean IsExistContentsBuf()
	{
		return (m_FB_dataSize > 0);
	}
	/*
	 * 次のファイル番号を返す
	 */
	@Override
	public int getNextSearchBuf()
	{
		return m_FB_next;
	}
	
	/*
	 * FASTBOOTファイルを取得し、各ファイルのバッファに展開する
	 */
	@Override
	public boolean FastBoot(int retryType)
	{
		
		m_FB_face = null;
		m_FB_faceSize = 0;
		m_FB_prog = null;
		m_FB_progSize = 0;
		m_FB_master = null;
		m_FB_masterSize = -1;
		m_FB_data = null;
		m_FB_dataSize = 0;
		m_FB_next = -1;
		// -1 selects 21, which includes dltype bits 1 and 0x10. procDL therefore forces a fresh
		// download and uses the dlErrRetryEnd prompt on connection errors.
		if(retryType == -1)
		{
			retryType = 21;
		}
		// FASTBOOTの取得
		String str = m_download.makeUrlArguments(FASTBOOT_KEY, FASTBOOK_PACK, false);
		boolean ret = m_download.fileDLRetry(0, str, retryType);
		if(ret == true)
		{
			// ダウンロード結果から情報を展開する
			byte[] data = m_dl.getDLBuf();
			int pos = 0;

			try
			{
				//
				// ヘッダ情報の展開
				// ヘッダパート
				m_FB_faceSize = BSLib.getInt(data, pos);
				pos += 4;
				m_FB_progSize = BSLib.getInt(data, pos);
				pos += 4;
				m_FB_masterSize = BSLib.getInt(data, pos);
				pos += 4;
				m_FB_dataSize = BSLib.getInt(data, pos);
				pos += 4;
				m_FB_next = BSLib.getInt(data, pos);
				pos += 4;
			}
			catch(Exception e)
			{
				return false;
			}
				
			// データ部の展開
			long total = 24L + Math.max(m_FB_faceSize, 0) + Math.max(m_FB_progSize, 0)
					+ Math.max(m_FB_masterSize, 0) + Math.max(m_FB_dataSize, 0);
			if(total > data.length)
			{
				m_FB_faceSize = 0;
				m_FB_progSize = 0;
				m_FB_masterSize = -1;
				m_FB_dataSize = 0;
				m_FB_next = -1;
				return false;
			}
			// Sections start at offset 24 in face, prog, master, contents order. With the sizes
			// above, face is bytes 24..123, master 124..173 and contents 174..373.
			pos = 24;	// ヘッダ分(6*4=24byte)
			if(m_FB_faceSize > 0)
			{
				// 顔データをデータを分離
				m_FB_face = new byte[m_FB_faceSize];
				System.arraycopy(data, pos, m_FB_face, 0, m_FB_faceSize);
				pos += m_FB_faceSize;
			}
			if(m_FB_progSize > 0)
			{
				m_FB_prog = new byte[m_FB_progSize];
				System.arraycopy(data, pos, m_FB_prog, 0, m_FB_progSize);
				pos += m_FB_progSize;
			}
			if(m_FB_masterSize > 0)
			{
				m_FB_master = new byte[m_FB_masterSize];
				System.arraycopy(data, pos, m_FB_master, 0, m_FB_masterSize);
				pos += m_FB_masterSize;
			}
			if(m_FB_dataSize > 0)
			{
				m_FB_data = new byte[m_FB_dataSize];
				System.arraycopy(data, pos, m_FB_data, 0, m_FB_dataSize);
				pos += m_FB_dataSize;
			}
		}
		// Runs after copying and also after a failed download, so the download buffer is no longer
		// needed by this class.
		m_dl.resetDL();
		return ret;
	}
	// 各ファイルのバッファを取得する
	@Override
	public byte[] getFileDirect(String name)
	{
		byte[] buf = null;
		if(name.equals("master.bin") == true)
		{
			// A missing master yields an empty array, while a missing face or prog yields null.
			// Any other name also returns null.
			buf = m_FB_masterSize > 0 && m_FB_master != null? m_FB_master : new byte[0];
		}
		else if(name.equals("face.bin") == true)
		{
			buf = m_FB_faceSize > 0 && m_FB_face != null? m_FB_face : null;					
		}
		else if(name.equals("prog.bin") == true)
		{
			buf = m_FB_progSize > 0 && m_FB_prog != null? m_FB_prog : null;					
		}
		return buf;
	}
}
