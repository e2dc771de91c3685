/*
 * Animates the scroll from the current frame position of a bunko page to the next or previous
 * frame, reading frame coordinates from the book binary. setupBunkoRSScrl must run first: it fixes
 * the start and end points, a duration and the target frame, and switches the canvas scroll flag
 * on. bunkoRScrlScrl is then called repeatedly, interpolating m_bk_fcimgoff from the elapsed time
 * and redrawing until the duration passes. The call after that clears the flag and records the
 * target frame as current.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSLib;

public class BSbunkoRScrl
{
	private AbstractBSCanvas	m_canvas = null;
	private BSBunko	m_bunko = null;

	/**
	 * Display rectangle and scale are fetched once in the constructor and used to center frame
	 * positions on screen.
	 */
	private int[]	m_rcDisp = new int[4];
	protected int[]	m_ptScrlBegin = new int[2];
	protected int[]	m_ptScrlEnd = new int[2];
	/**
	 * Current scroll offset, written by the one-argument bunkoRScrlFramePos and by each animation
	 * step, and read through getFcimgoff.
	 */
	private int[]	m_bk_fcimgoff = new int[2];
	private int m_nScale = 100;

	private int m_nBunkoRSScrlAfterFrame;
	private int m_nScrlCount;
	private long m_nScrollMillis;
	private int m_nScrlTime;
	
	public BSbunkoRScrl( AbstractBSCanvas canvas, BSBunko bunko )
	{
		m_canvas = canvas;
		m_bunko = bunko;
		
		m_rcDisp = m_canvas.m_BSImage.getDisp(); 		// 表示状態取得
		m_nScale = m_canvas.m_BSImage.getScale();
	}

	protected boolean bunkoRScrlFramePos( int nFrameMax, int nFrameNo )
	{
		return bunkoRScrlFramePos( nFrameMax, nFrameNo, this.m_bk_fcimgoff );
	}
	
	// コマ位置からスクロール位置を取得
	private boolean bunkoRScrlFramePos( int nFrameMax, int nFrameNo, int[] ptFramePos )
	{
		// Frame positions are only looked up when getSwapXY() returns 2 and the frame number lies
		// in 0..nFrameMax-1; otherwise the output point is left untouched.
		if ( m_bunko.getSwapXY() != 2 || nFrameNo < 0 || nFrameNo  >= nFrameMax )
		{
			return false;
		}

		byte[] bunkobin = m_bunko.getBunkobin();
		// Each frame entry is 4 bytes, an x short then a y short, so frame 3 starts 12 bytes past
		// the frame list offset; the check keeps all four bytes inside the array.
		int nBunkoOff = m_bunko.getFrameListOff() + (nFrameNo * 4);
		if ( bunkobin == null || nBunkoOff < 0 || nBunkoOff > bunkobin.length - 4 )
		{
			return false;
		}
		
		int nX;
		int nY;
		// The two coordinates are read with getShort or getShortR depending on isVT.
		if ( m_bunko.isVT() )
		{
			nX = BSLib.getShort( bunkobin, nBunkoOff );
			nBunkoOff += 2;
			nY = BSLib.getShort( bunkobin, nBunkoOff );
		}
		else
		{
			nX = BSLib.getShortR( bunkobin, nBunkoOff );
			nBunkoOff += 2;
			nY = BSLib.getShortR( bunkobin, nBunkoOff );
		}

		// scale対策
		int[] rcTmp = new int[4];
		BSLib.zoomScrtoDisp( rcTmp, m_rcDisp, m_nScale, 3 );

		// Subtracting half the zoomed display size turns the frame point into a scroll offset that
		// puts the frame at the screen center; e.g. x 500 with a zoomed width of 320 gives 340.
		ptFramePos[0] = nX - (rcTmp[2]/2);	// ScrollPos.x
		ptFramePos[1] = nY - (rcTmp[3]/2);	// ScrollPos.y

		return true;
	}

	protected boolean setupBunkoRSScrl( int nFrameMax, boolean bExtScroll )
	{
		boolean result = false;
		
	// The scroll flag is cleared first, so when no neighbouring frame exists the method returns
	// false with scrolling off.
	m_canvas.setScroll( false );		
		
		int nFrameNo;
		if ( !bExtScroll )
		{
			nFrameNo = m_bunko.getBunkoRScrlFrameNo()+1;	// 次のコマ
			if ( nFrameNo < nFrameMax )	// 次のコマ有り？
			{
				result = true;
			}
		}
		else
		{
			nFrameNo = m_bunko.getBunkoRScrlFrameNo()-1;	// 前のコマ
			if ( nFrameNo >= 0 )	// 前のコマあり？
			{
				result = true;
			}
		}
		
		if ( result )
		{
			BSLib.copyPOINT( m_ptScrlBegin, m_bk_fcimgoff );
			bunkoRScrlFramePos( nFrameMax, nFrameNo, m_ptScrlEnd);			// コマ位置 取得
			
			// 移動範囲取得
			int nScrlLen = BSLib.pointLength( m_ptScrlBegin, m_ptScrlEnd );
			
			// スクロール時間(ms)取得
		m_nScrollMillis = System.currentTimeMillis();
		// The duration is a quarter of the distance, doubled, then halved by *100/200: a 400-pixel
		// move gives 100*2=200, 20000/200=100 ms, any distance from 2400 on reaches the 600 ms
		// cap, and a distance under 4 gives 0 ms.
		m_nScrlTime = ( nScrlLen >> 2 ) * 2;
			m_nScrlTime *= 100;
			m_nScrlTime /= 200;
			// 時間制限
			if ( m_nScrlTime > 600 )
			{
				m_nScrlTime = 600;
			}
			
			m_nScrlCount = 0;

			m_nBunkoRSScrlAfterFrame = nFrameNo;
			m_canvas.setScroll( true );
		}
		
		return result;
	}

	protected boolean bunkoRScrlScrl()
	{
		boolean bScroll = false;
		
		// bunkoRScrlモード?
		if( m_canvas.isScroll() )
		{
			// With a zero duration this test fails at once, so the else branch ends the scroll
			// without ever dividing by m_nScrlTime.
			if ( m_nScrlCount < m_nScrlTime )
			{
				m_nScrlCount = (int)(System.currentTimeMillis() - m_nScrollMillis );
				
				// 時間切れ、またはキー入力でスクロールを即終了
				int keycodeCurrent = m_canvas.getKeyCode();
				// Elapsed time past the duration, or a pending key code from 101 to 105, jumps
				// straight to the end point.
				if ( m_nScrlCount>m_nScrlTime || keycodeCurrent == 102 || keycodeCurrent == 101 || keycodeCurrent == 103 || keycodeCurrent == 104 || keycodeCurrent == 105)	
				{
					m_nScrlCount = m_nScrlTime;
				}

				// スクロール位置を更新
				m_nScrlCount = (m_nScrlCount > m_nScrlTime) ? m_nScrlTime : m_nScrlCount;
				// Linear interpolation: halfway through a 200 ms scroll from x 0 to x 300, a count
				// of 100 gives 100*300/200 = 150.
				m_bk_fcimgoff[0] = ( m_nScrlCount * (m_ptScrlEnd[0]-m_ptScrlBegin[0]) )/m_nScrlTime + m_ptScrlBegin[0];
				m_bk_fcimgoff[1] = ( m_nScrlCount * (m_ptScrlEnd[1]-m_ptScrlBegin[1]) )/m_nScrlTime + m_ptScrlBegin[1];

				m_bunko.drawBunko();
			}
			else
			{
		// Reached only on the call after the final position was drawn; the target frame becomes
		// the current one here.
		m_canvas.setScroll( false );
				m_bunko.setBunkoRScrlFrameNo( m_nBunkoRSScrlAfterFrame );			// 最後のコマナンバを指定
			}
			
			m_canvas.resetKeyCode();
			m_canvas.setUpdate( true );
			
			bScroll = true;
		}
		
		return bScroll;
	}
	
	protected void getFcimgoff( int[] fcimgoff )
	{
		BSLib.copyPOINT( fcimgoff, m_bk_fcimgoff );
	}

	protected void resetFcimgoff()
	{
		BSLib.setPOINT( m_bk_fcimgoff, 0, 0 );
	}

	/**
	 * Moves the start time forward by millis, so the elapsed time computed in bunkoRScrlScrl
	 * shrinks by that amount and the rest of the animation shifts later.
	 */
	public void setRScrlScrollMillis( long millis )
	{
		m_nScrollMillis += millis;
	}
}
