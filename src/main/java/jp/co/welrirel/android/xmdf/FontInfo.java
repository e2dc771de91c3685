/*
 * Collects character display settings and records in the long flag which of them have been given.
 * Each setter stores its value and ORs the matching CHAR_FLAG_ bit into flag, and no method clears
 * a bit. The setters for size, line pitch, character pitch, margin, magnify rate and text ruby
 * type first call ArgumentCheck with the MIN/MAX or allowed-value constants, and they assign
 * nothing if that call throws. The four Ltx*DataInfo references are stored and returned without
 * touching flag. The foreground and background color getters do not read the stored color fields.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Color;

import jp.co.welrirel.android.xmdfBook.data.ViewerData;

/**
 * フォント情報を設定するクラス
 */
public class FontInfo {

    /**
     * Each CHAR_FLAG_ constant is one bit of flag, OR-ed in by its setter. For example, calling
     * setCharSizeIndex then setBoldFlag leaves flag at 0x21 (0x01 | 0x20). No constant uses bit
     * 0x00000800.
     */
    public static final int CHAR_FLAG_SIZE = 0x00000001;

    public static final int CHAR_FLAG_DIR = 0x00000002;

    public static final int CHAR_FLAG_LINE_PITCH = 0x00000004;

    public static final int CHAR_FLAG_RUBY = 0x00000008;

    public static final int CHAR_FLAG_TEXT_RUBY_TYPE = 0x00000010;

    public static final int CHAR_FLAG_BOLD = 0x00000020;

    public static final int CHAR_FLAG_FIT = 0x00000040;

    public static final int CHAR_FLAG_MOTITYPE = 0x00000080;

    public static final int CHAR_FLAG_CHAR_PITCH = 0x00000100;

    public static final int CHAR_FLAG_MARGIN = 0x00000200;

    public static final int CHAR_FLAG_LINK_UNDERLINE = 0x00000400;

    /**
     * This bit is the one isSetMagnifyRate tests.
     */
    public static final int CHAR_FLAG_MAGNIFY = 0x00001000;

    public static final int CHAR_FLAG_FONTNAME = 0x00002000;

    public static final int CHAR_FLAG_HARDWARE_VIBRATION = 0x00004000;

    public static final int CHAR_FLAG_FG_COLOR = 0x00008000;

    public static final int CHAR_FLAG_BG_COLOR = 0x00010000;

    public static final int CHAR_FLAG_LK_COLOR = 0x00020000;

    public static final int CHAR_FLAG_BACKLIGHT = 0x00040000;

    public static final int CHAR_FLAG_TELOP_RATE = 0x00080000;

    /**
     * Bitmask of CHAR_FLAG_ values for the settings given so far. It starts at 0 and only grows,
     * because every setter uses |=. The int constants widen to long when OR-ed in.
     */
    private long flag;

    /**
     * Written only by setCharSizeIndex, after the range check against FONT_SIZE_MIN..FONT_SIZE_MAX
     * has returned.
     */
    private byte size;

    private boolean dir_flag;

    private int line_pitch;

    private boolean ruby_flag;

    private byte text_ruby_type;

    private boolean bold_flag;

    private boolean fit_flag;

    private boolean motitype_flag;

    private int char_pitch;

    private int margin;

    private boolean link_underline_flag;

    /**
     * Written by setForegroundColor, but getForegroundColor does not return it.
     */
    private int fgcolor;

    /**
     * Written by setBackgroundColor, but getBackgroundColor does not read it.
     */
    private int bgcolor;

    private int link_fgcolor;

    /**
     * Stays 0 until setMagnifyRate stores a value that passed the check with bounds 100 and 300;
     * isSetMagnifyRate tells the two states apart.
     */
    private long magnify_rate;

    private boolean hardware_vibration_flag;

    private String fontName;

    private boolean backlight_blink_flag;

    private long telop_rate;
	
	/**
	 * The four Ltx*DataInfo references are stored as given, null included, and have no CHAR_FLAG_
	 * bit.
	 */
	private LtxCharPitchDataInfo charPitchData;
    
	private LtxFontSizeDataInfo fontSizeData;
    
	private LtxMarginDataInfo marginData;
    
	private LtxLinePitchDataInfo linePitchData;
	
	/*
	 文字サイズの最小値
	 */
    public static final int FONT_SIZE_MIN = 0;
    
    /*
	 文字サイズの最大値
	 */
    public static final int FONT_SIZE_MAX = 127;
    
    /*
	 行間隔の最小値
	 */
    public static final int LINE_PITCH_MIN = 0;
    
    /*
	 行間隔の最大値
	 */
    public static final int LINE_PITCH_MAX = 5;
    
    /*
	 文字間隔の最小値
	 */
    public static final int CHAR_PITCH_MIN = 0;
    
    /*
	 文字間隔の最大値
	 */
    public static final int CHAR_PITCH_MAX = 5;
    
    /*
	 文字マージンの最小値
	 */
    public static final int MARGIN_MIN = 0;
    
    /*
	 文字マージンの最大値
	 */
    public static final int MARGIN_MAX = 4;
    
    /*
	 テキストルビなし
	 */
    public static final int TEXT_RUBY_TYPE_NONE = 0;
    
    /*
	 ルビカッコタイプ
	 */
    public static final int TEXT_RUBY_TYPE_KAKKO = 1;
    
    /*
	 ルビ青空タイプ
	 */
    public static final int TEXT_RUBY_TYPE_AOZORA = 2;
    
    
    /*
	 拡大率の最小値
	 */
    public static final int MAGNIFY_RATE_MIN = 100;
    
    /*
	 拡大率の最大値
	 */
    public static final int MAGNIFY_RATE_MAX = 300;
    
    /**
     * フォントフラグを取得する
     * 
     * @return フォントフラグを表す値
     */
    public long getFlag() {
        return flag;
    }

    /**
     * フォントサイズ情報を設定する
     * 
     * @param size
     *            フォントサイズ情報
     * @throws IllegalArgumentException
     *             引数が不正な場合に発生。            
     */
    public void setCharSizeIndex(byte size) {
        try {

            // If anything in this try throws, the assignment and the flag bit below are skipped,
            // so a rejected size leaves both the field and flag as they were.
            ArgumentCheck ack = ArgumentCheck.getInstance();

            // A byte never exceeds 127, the value of FONT_SIZE_MAX, so only negative bytes lie
            // outside 0..127.
            ack.check(FONT_SIZE_MIN, FONT_SIZE_MAX, size);

            this.size = size;

            // The bit is set after the assignment, so it appears only once a checked value is
            // actually stored.
            flag |= CHAR_FLAG_SIZE;

        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * フォントサイズ情報を取得する
     * 
     * @return フォントサイズ情報を表す値
     */
    public byte getCharSizeIndex() {
        return this.size;
    }

    /**
     * 縦/横組情報を設定する
     * 
     * @param dir_flag
     *            フラグ
     */
    public void setDirection(boolean dir_flag) {
        this.dir_flag = dir_flag;
        // CHAR_FLAG_DIR is set even when dir_flag is false, so the bit records that a direction
        // was given, not which one. The other boolean setters work the same way.
        flag |= CHAR_FLAG_DIR;
    }

    /**
     * 縦/横組情報を取得する
     * 
     * @return フラグ
     */
    public boolean getDirection() {

        return this.dir_flag;
    }

    /**
     * 文字フォント情報のボールド文字フラグを設定する
     * 
     * @param bold_flag
     *            ボールド文字フラグ
     */
    public void setBoldFlag(boolean bold_flag) {
        this.bold_flag = bold_flag;
        // As with direction, the bit records the call, not whether bold is on.
        flag |= CHAR_FLAG_BOLD;
    }

    /**
     * 文字フォント情報のボールド文字フラグを取得する
     * 
     * @return ボールド文字フラグ
     */
    public boolean getBoldFlag() {
        return this.bold_flag;
    }

    /**
     * 文字フォント情報のフィット文字フラグを設定する
     * 
     * @param fit_flag
     *            フィット文字フラグ
     */
    public void setFitFlag(boolean fit_flag) {
        this.fit_flag = fit_flag;
        flag |= CHAR_FLAG_FIT;
    }

    /**
     * 文字フォント情報のフィット文字フラグを取得する
     * 
     * @return フィット文字フラグ
     */
    public boolean getFitFlag() {
        return this.fit_flag;
    }

    /**
     * 文字フォント情報の文字モーション有効フラグを設定する
     * 
     * @param motitype_flag
     *            文字モーション有効フラグ
     */
    public void setMotiTypeFlag(boolean motitype_flag) {
        this.motitype_flag = motitype_flag;
        flag |= CHAR_FLAG_MOTITYPE;
    }

    /**
     * 文字フォント情報の文字モーション有効フラグを取得する
     * 
     * @return 文字モーション有効フラグ
     */
    public boolean getMotiTypeFlag() {
        return this.motitype_flag;
    }

    /**
     * 文字フォント情報の行間情報を設定する
     * 
     * @param line_pitch
     *            行間情報
     * @throws IllegalArgumentException
     *             引数が不正な場合に発生。            
     */
    public void setLinePitch(int line_pitch) {
        try {
            ArgumentCheck ack = ArgumentCheck.getInstance();

            // LINE_PITCH_MIN and LINE_PITCH_MAX (0 and 5) are the bounds passed. If check throws,
            // neither line_pitch nor CHAR_FLAG_LINE_PITCH changes.
            ack.check(LINE_PITCH_MIN, LINE_PITCH_MAX, line_pitch);

            this.line_pitch = line_pitch;

            flag |= CHAR_FLAG_LINE_PITCH;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字フォント情報の行間情報を取得する
     * 
     * @return 行間情報
     */
    public int getLinePitch() {
        return this.line_pitch;
    }

    /**
     * 文字フォント情報の文字間情報を設定する
     * 
     * @param char_pitch
     *            文字間情報
     * @throws IllegalArgumentException
     *             引数が不正な場合に発生。            
     */
    public void setCharPitch(int char_pitch) {
        try {

            ArgumentCheck ack = ArgumentCheck.getInstance();

            // Same bounds as line pitch, 0 to 5. A value the check rejects leaves char_pitch and
            // its bit untouched.
            ack.check(CHAR_PITCH_MIN, CHAR_PITCH_MAX, char_pitch);

            this.char_pitch = char_pitch;

            flag |= CHAR_FLAG_CHAR_PITCH;

        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字フォント情報の文字間情報を取得する
     * 
     * @return 文字間情報
     */
    public int getCharPitch() {
        return this.char_pitch;
    }

    /**
     * 文字フォント情報のマージン情報を設定する
     * 
     * @param margin
     *            マージン情報
     * @throws IllegalArgumentException
     *             引数が不正な場合に発生。            
     */
    public void setMargin(int margin) {
        try {

            ArgumentCheck ack = ArgumentCheck.getInstance();

            // The margin uses a narrower range, 0 to 4, so a value of 5 that setLinePitch would
            // pass to its check with bound 5 is checked here against bound 4.
            ack.check(MARGIN_MIN, MARGIN_MAX, margin);

            this.margin = margin;

            flag |= CHAR_FLAG_MARGIN;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字フォント情報のマージン情報を取得する
     * 
     * @return マージン情報
     */
    public int getMargin() {
        return this.margin;
    }

    /**
     * 文字フォント情報のアンダーラインフラグを設定する
     * 
     * @param link_underline_flag
     *            アンダーラインフラグ
     */
    public void setLinkUnderLineFlag(boolean link_underline_flag) {
        this.link_underline_flag = link_underline_flag;

        // The bit is set whether the underline is being turned on or off.
        flag |= CHAR_FLAG_LINK_UNDERLINE;

    }

    /**
     * 文字フォント情報のアンダーラインフラグを取得する
     * 
     * @return アンダーラインフラグ
     */
    public boolean getLinkUnderLineFlag() {
        return this.link_underline_flag;
    }

    /**
     * フォントカラー情報を設定する
     * 
     * @param fgcolor
     *            カラー値
     */
    public void setForegroundColor(int fgcolor) {
        this.fgcolor = fgcolor;

        // flag records that a foreground color was given, even though getForegroundColor hands
        // back a fixed value.
        flag |= CHAR_FLAG_FG_COLOR;
    }

    /**
     * フォントカラー情報を取得する(常に黒を返す)
     * 
     * @return カラー値
     */
    public int getForegroundColor() {
        // The value stored by setForegroundColor does not reach callers through this getter; every
        // call returns the same Color.BLACK int.
        return Color.BLACK;
    }

    /**
     * 背景カラー情報を設定する
     * 
     * @param bgcolor
     *            カラー値
     */
    public void setBackgroundColor(int bgcolor) {
        this.bgcolor = bgcolor;

        flag |= CHAR_FLAG_BG_COLOR;
    }

    /**
     * 背景カラー情報を取得する
     * 
     * @return カラー値
     */
    public int getBackgroundColor() {
        // The result comes from ViewerData.getBgColor called with Color.BLACK; the stored bgcolor
        // field plays no part in it.
        return ViewerData.getBgColor(Color.BLACK);
    }

    /**
     * リンク文字カラーを設定する
     * 
     * @param link_fgcolor
     *            カラー値
     */
    public void setLinkColor(int link_fgcolor) {
        this.link_fgcolor = link_fgcolor;

        flag |= CHAR_FLAG_LK_COLOR;
    }

    /**
     * リンク文字カラー情報を取得する
     * 
     * @return カラー値
     */
    public int getLinkColor() {
        // Unlike the two other colors, the link color is returned as stored, or 0 if never set.
        return this.link_fgcolor;
    }

    /**
     * 拡大率を設定する
     * 
     * @param magnify_rate
     *            拡大率
     * @throws IllegalArgumentException
     *             引数が不正な場合に発生。            
     */
    public void setMagnifyRate(long magnify_rate) {
        try {

            ArgumentCheck ack = ArgumentCheck.getInstance();

            // The int bounds 100 and 300 are passed with a long value. For example, 150 lies
            // inside and is stored, while 50 or 301 lies outside; if check throws for it, the rate
            // and CHAR_FLAG_MAGNIFY stay unchanged.
            ack.check(MAGNIFY_RATE_MIN, MAGNIFY_RATE_MAX, magnify_rate);

            this.magnify_rate = magnify_rate;

            flag |= CHAR_FLAG_MAGNIFY;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 拡大率を取得する
     * 
     * @return 拡大率
     */
    public long getMagnifyRate() {
        return this.magnify_rate;
    }

    /**
     * 拡大率が設定されているか否か判断する
     * 
     * @return 拡大率が設定されている場合はtrue、そうでない場合はfalse
     */
    public boolean isSetMagnifyRate() {

        // Masks out every other bit and compares with CHAR_FLAG_MAGNIFY (0x1000). A flag of 0x1021
        // gives true, and 0x0021 gives false.
        return ((flag & CHAR_FLAG_MAGNIFY) == CHAR_FLAG_MAGNIFY);

    }

    /**
     * フォント名を設定する
     * 
     * @param fontName
     *            フォント名
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        // The name is stored as given, including null, and the bit is set either way.
        flag |= CHAR_FLAG_FONTNAME;
    }

    /**
     * フォント名を取得する
     * 
     * @return フォント名
     */
    public String getFontName() {
        return this.fontName;
    }

    /**
     * ハードウェア振動を設定する
     * 
     * @param hardware_vibration_flag
     *            ハードウェア振動フラグ
     */
    public void setHardwareVibrationFlag(boolean hardware_vibration_flag) {
        this.hardware_vibration_flag = hardware_vibration_flag;
        // There is no value check; the bit marks only that the setting was supplied.
        flag |= CHAR_FLAG_HARDWARE_VIBRATION;
    }

    /**
     * ハードウェア振動フラグを取得する
     * 
     * @return ハードウェア振動フラグ
     */
    public boolean getHardwareVibrationFlag() {

        return this.hardware_vibration_flag;
    }

    /**
     * ブラックライト点滅フラグを設定する
     * 
     * @param backlight_blink_flag
     *            ブラックライト点滅フラグ
     */
    public void setBacklightBlinkFlag(boolean backlight_blink_flag) {
        this.backlight_blink_flag = backlight_blink_flag;
        // The bit is set for both true and false.
        flag |= CHAR_FLAG_BACKLIGHT;
    }

    /**
     * ブラックライト点滅フラグを取得する
     * 
     * @return ブラックライト点滅フラグ
     */
    public boolean getBacklightBlinkFlag() {

        return this.backlight_blink_flag;
    }

    /**
     * テロップ拡張設定を設定する
     * 
     * @param telop_rate
     *            テロップ拡張設定
     */
    public void setTelopRate(long telop_rate) {
        this.telop_rate = telop_rate;
        // telop_rate is stored with no range check, unlike magnify_rate, so any long is kept.
        flag |= CHAR_FLAG_TELOP_RATE;
    }

    /**
     * テロップ拡張設定を取得する
     * 
     * @return テロップ拡張設定
     */
    public long getTelopRate() {

        return this.telop_rate;
    }

    /**
     * ルビを設定する
     * 
     * @param ruby_flag
     *            trueのときにはルビを振る
     */
    public void setRubyFlag(boolean ruby_flag) {
        this.ruby_flag = ruby_flag;

        // CHAR_FLAG_RUBY is set for both values. Whether ruby is on comes from getRubyFlag, not
        // from flag.
        flag |= CHAR_FLAG_RUBY;
    }

    /**
     * ルビ取得する
     * 
     * @return ルビフラグ
     */
    public boolean getRubyFlag() {
        return this.ruby_flag;
    }

    /**
     * Checks text_ruby_type, widened to int, through checkdefineFlag against the three
     * TEXT_RUBY_TYPE_ values 0, 1 and 2. Only after that call returns does it store the type and
     * set CHAR_FLAG_TEXT_RUBY_TYPE.
     */
    public void setTextRubyFlag(byte text_ruby_type) {
        try {

            ArgumentCheck ack = ArgumentCheck.getInstance();

            ack.checkdefineFlag(text_ruby_type, new int[] {
                    TEXT_RUBY_TYPE_NONE, TEXT_RUBY_TYPE_KAKKO,
                    TEXT_RUBY_TYPE_AOZORA });

            this.text_ruby_type = text_ruby_type;

            flag |= CHAR_FLAG_TEXT_RUBY_TYPE;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Returns 0 (TEXT_RUBY_TYPE_NONE) until a value is stored. The CHAR_FLAG_TEXT_RUBY_TYPE bit
     * tells whether a 0 was set explicitly.
     */
    public byte getTextRubyFlag() {
        return this.text_ruby_type;
    }

    /*
	 文字マージン情報を設定する
	*/
    public void setLtxMarginDataInfo(LtxMarginDataInfo marginData){
    	// Does not touch flag, so getFlag gives no sign that margin data was supplied. The other
    	// three Ltx setters behave the same way.
    	this.marginData = marginData;
    }
    
    /*
	 文字マージン情報を取得する
	*/
    public LtxMarginDataInfo getLtxMarginDataInfo() {
    	// Returns null until setLtxMarginDataInfo has been called.
    	return marginData;
    }
    
    /*
	 行間隔情報を設定する
	*/
    public void setLtxLinePitchDataInfo(LtxLinePitchDataInfo linePitchData){
    	// Stored as given, with no null check and no flag bit.
    	this.linePitchData = linePitchData;
    }
    
    /*
	 行間隔情報を取得する
	*/
	public LtxLinePitchDataInfo getLtxLinePitchDataInfo(){
		// Returns null until a line pitch data object is set.
		return linePitchData;
	}
	
	
	/*
	 文字間隔情報を設定する
	*/
	 public void setLtxCharPitchDataInfo(LtxCharPitchDataInfo charPitchData){
		 // Replaces any earlier reference; flag is unchanged.
		 this.charPitchData = charPitchData;
	 }
	 
	 
   /*
	 文字間隔情報を取得する
	*/
	public LtxCharPitchDataInfo getLtxCharPitchDataInfo(){
		// Returns null until setLtxCharPitchDataInfo has been called.
		return charPitchData;
	}
    
	/*
	 文字サイズ情報を設定する
	*/
	public void setLtxFontSizeDataInfo(LtxFontSizeDataInfo fontSizeData){
		// Stored as given; unlike setCharSizeIndex, there is no range check and no CHAR_FLAG_SIZE
		// bit.
		this.fontSizeData = fontSizeData;
	}
	
	
	/*
	 文字サイズ情報を取得する
	*/
	public LtxFontSizeDataInfo getLtxFontSizeDataInfo(){
		// Returns null until a font size data object is set.
		return fontSizeData;
	}
}
