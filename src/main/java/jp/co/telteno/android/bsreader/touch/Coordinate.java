package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.common.BSLib;

/**
 * @note  X, Y 座標及び長方形操作
 */
public class Coordinate {
    /**
     * Direction codes returned by getOffset and getMoveDirection. SwipeTouchAction mirrors them
     * pairwise: RIGHT and LEFT swap, UP and DOWN swap.
     */
    public static final int MOVE_RIGHT = 0;
    public static final int MOVE_UP = 1;
    public static final int MOVE_LEFT = 2;
    public static final int MOVE_DOWN = 3;

	/**
	 * Indices into an int[4] rectangle laid out as x, y, width, height.
	 */
	private static final int RECT_X 					= 0;
	private static final int RECT_Y 					= 1;
	private static final int RECT_W 					= 2;
	private static final int RECT_H 					= 3;

    /** 座標 */
    private int     m_nX;
	private int     m_nY;
    /**
     * A plain coordinate keeps direction MOVE_RIGHT and distance 0. Only the offset built by
     * getOffset carries real values.
     */
    private int     m_nMoveDirection = MOVE_RIGHT;
    private int     m_nMoveDistance = 0;
	
	/**
	 * コンストラクタ
	 */
	public Coordinate() {
		this.m_nX			= 0;
		this.m_nY			= 0;
	}
	
	/**
	 * コンストラクタ
	 * @param[in] x X座標
	 * @param[in] y Y座標
	 */
	public Coordinate(int x, int y) {
		this.m_nX			= x;
		this.m_nY			= y;
	}
	
	/**
	 * コンストラクタ /(偏差付き)
	 * @param[in] x X座標
	 * @param[in] y Y座標
	 */
	public Coordinate(int x, int y, int dir, int dis) {
		this.m_nX			= x;
		this.m_nY			= y;
        this.m_nMoveDirection = dir;
        this.m_nMoveDistance = dis;
	}
	
	/**
	 * コンストラクタ /(Event型から)
	 * @param[in] e イベント
	 */
	public Coordinate(MotionEvent e) {
		// 座標は int に切り捨てる
		this.m_nX			= (int) e.getX();
		this.m_nY			= (int) e.getY();
	}
	
	/**
	 * @brief 偏差取得
	 * @param[in]  com: タッチ後座標
	 * @return 偏差
	 */
	public Coordinate getOffset( MotionEvent com ) {
		Coordinate coor =
			this.getOffset( (int)com.getX(), (int)com.getY() );
		return coor;
	}
	
	/**
	 * @brief 偏差取得(private)
	 * @param[in]   ax: タッチ後X座標
	 * @param[in]   ay: タッチ後Y座標
	 * @return 偏差
	 */
	private Coordinate getOffset( int ax, int ay ) {
		// The offset is start minus current, so dragging right or down gives negative values.
		// Example: start (100,50), current (130,60) gives offx -30, offy -10, dis 30, dir
		// MOVE_RIGHT.
		int offx = (m_nX - ax);
		int offy = (m_nY - ay);
        int ax_offx = Math.abs(offx);
        int ax_offy = Math.abs(offy);
        int dis = (ax_offx > ax_offy ? ax_offx : ax_offy); // 工夫のない表現？
        // Horizontal wins only when strictly larger. Equal sizes, including no movement at all,
        // fall to the vertical branch, and zero movement gives MOVE_UP.
        int dir = (ax_offx > ax_offy
            ? (offx >= 0 ? MOVE_LEFT : MOVE_RIGHT)
            : (offy >= 0 ? MOVE_UP : MOVE_DOWN));
		return new Coordinate(offx, offy, dir, dis);
	}

    /**
     * @brief X座標取得
     * @return X座標
     */
    public int getX() {
        return m_nX;
    }

    /**
     * @brief Y座標取得
     * @return Y座標
     */
    public int getY() {
        return m_nY;
    }

    public int getMoveDistance() {
        return m_nMoveDistance;
    }
    public int getMoveDirection() {
        return m_nMoveDirection;
    }
    /**
     * Same direction rule as getOffset, except the float difference is truncated after subtracting
     * rather than each coordinate before.
     */
    public static int getMoveDirection(MotionEvent down, MotionEvent up) {
        int offx = (int) (down.getX() - up.getX());
        int offy = (int) (down.getY() - up.getY());
        int ax_offx = Math.abs(offx);
        int ax_offy = Math.abs(offy);
        int dir = (ax_offx > ax_offy
            ? (offx >= 0 ? MOVE_LEFT : MOVE_RIGHT)
            : (offy >= 0 ? MOVE_UP : MOVE_DOWN));
        return dir;
    }

	/**
	 * @brief 座標初期化
	 * @param[in] origin 原点
	 */
	public void reset( Coordinate origin ) {
		this.m_nX = origin.getX();
		this.m_nY = origin.getY();
        this.m_nMoveDistance = 0;
        this.m_nMoveDirection = MOVE_RIGHT;
	}
	
	/**
	 * @brief RECTがタッチ座標を含んでいるかどうか
	 * @param[in]	prect 	矩形
	 * @param[in]	porg	原点
	 * @return 含んでいるか
	 */
	public boolean isInsideRect(int[] prect, int[] porg ) {
		// porg shifts the rectangle, and both edges are inclusive. Example: origin (10,0) with
		// rect {5,5,20,20} accepts x from 15 to 35.
		int x1 = porg[0] + prect[RECT_X];
		int y1 = porg[1] + prect[RECT_Y];
		int x2 = x1 + prect[RECT_W];
		int y2 = y1 + prect[RECT_H];
		return x1 <= this.m_nX && x2 >= m_nX
			&& y1 <= this.m_nY && y2 >= this.m_nY;
	}
	
	/**
	 ＊@brief RECTがタッチ座標を含んでいるかどうか(アンカー付
	 * @param[in] 	prect	矩形
	 * @param[in]	porg	原点
	 * @param[in]	anchor	アンカー
	 * @return 	含んでいるか
	 */
	public boolean isInsideRect(int[] prect, int[] porg, int anchor ) {
		// Anchor bit 1 centres the rect horizontally, bit 2 right-aligns it, 0x10 centres it
		// vertically and 0x20 bottom-aligns it. When both bits of an axis are set, the later line
		// wins. prect itself is never written.
		int[] prcNew = new int[4];
		BSLib.copyRECT( prcNew, prect );
		if( (anchor & 1 ) != 0 ) prcNew[0] = prect[0] - prect[2]/2;
		if( (anchor & 2 ) != 0 ) prcNew[0] = prect[0] - prect[2];
		if( (anchor & 0x10) != 0 ) prcNew[1] = prect[1] - prect[3]/2;
		if( (anchor & 0x20) != 0 ) prcNew[1] = prect[1] - prect[3];
		return isInsideRect(prcNew, porg );
	}
}
