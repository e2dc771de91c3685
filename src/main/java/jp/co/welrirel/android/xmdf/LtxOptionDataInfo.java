package jp.co.welrirel.android.xmdf;

/**
 * Every setter here discards its argument and every getter returns a constant. Values set on this
 * object cannot be read back.
 */
public class LtxOptionDataInfo
{
    /******************************************************/
    /** LTXマージンインデックス  */
    short marginIndex;
    /*----------------------------------------------------*/
    /**
     * LTXマージンインデックス(値は保持されない)
     * @param	index   LTXマージンインデックス 
     */
    public void setMarginIndex(short index)
    {
    }
    /**
     * LTXマージンインデックス
     * @return	常に-1
     */
    public short getMarginIndex()
    {
        // Always -1, whatever was passed to setMarginIndex.
        return -1;
    }
    
    
    /******************************************************/
    /** LTX行間隔変換インデックス */
    short linePitchIndex;
    /*----------------------------------------------------*/
    /**
     * LTX行間隔変換インデックス(値は保持されない)
     * @param	index  LTX行間隔変換インデックス
     */
    public void setLinePitchIndex(short index)
    {
    }
    /**
     * LTX行間隔変換インデックス
     * @return	常に-1
     */
    public short getLinePitchIndex()
    {
        // Always -1, whatever was passed to setLinePitchIndex.
        return -1;
    }
    
    /******************************************************/
    /** LTX文字間隔変換インデックス */
    short charPitchIndex;
    /*----------------------------------------------------*/
    /**
     * LTX文字間隔変換インデックス(値は保持されない)
     * @param	index  LTX文字間隔変換インデックス
     */
    public void setCharPitchIndex(short index)
    {
    }
    /**
     * LTX文字間隔変換インデックス
     * @return	常に-1
     */
    public short getCharPitchIndex()
    {
        // Always -1, whatever was passed to setCharPitchIndex.
        return -1;
    }
    
    /******************************************************/
    /** LTXフォントインデックス */
    short fontIndex;
    /*----------------------------------------------------*/
    /**
     * LTXフォントインデックス(値は保持されない)
     * @param	index  LTXフォントインデックス
     */
    public void setFontIndex(short index)
    {
    }
    /**
     * LTXフォントインデックス
     * @return	常に-1
     */
    public short getFontIndex()
    {
        // Always -1, whatever was passed to setFontIndex.
        return -1;
    }
    
    /******************************************************/
    /** LTX改行コードの無効化 */
    boolean izHorizontal;
    /*----------------------------------------------------*/
    /**
     * LTX改行コードの無効化(値は保持されない)
     * @param	enable  true：無効化する false：無効化しない
     */
    public void setHorizontal(boolean enable)
    {
    }
    /**
     * LTX改行コードの無効化判定
     * @return	常にfalse
     */
    public boolean isHorizontal()
    {
        // Always false, whatever was passed to setHorizontal.
        return false;
    }
    
    /******************************************************/
    /** LTXルビ付加処理 */
    boolean hasRuby;
    /*----------------------------------------------------*/
    /**
     * LTXルビ付加処理(値は保持されない)
     * @param	hasRuby  true：付加する false：付加しない
     */
    public void setRuby(boolean hasRuby)
    {
    }
    /**
     * LTXルビ付加処理判定
     * @return	常にfalse
     */
    public boolean hasRuby()
    {
        // Always false, whatever was passed to setRuby.
        return false;
    }
}
