/*
 * Holds the decoded header of a book file as a mutable bean that a reader fills through the
 * setters and the viewer reads back through the getters. No setter validates or converts a value,
 * and the array setters keep the caller's array rather than a copy. The offset and size pairs
 * (info, term, text, id) describe where blocks sit, while text, id and terminal carry block
 * contents. Nothing here ties a pair to its contents, so keeping them consistent is up to the
 * caller.
 */
package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>ヘッダ情報</b>.
 * The header fields shared by face.bin and pageNNN.bin (FaceData and PageData).
 */
public class HeaderData {

    /** ヘッダサイズ */
    private int headerSize;

    /** メジャーバージョン */
    private byte majorVersion;

    /** マイナーバージョン */
    private byte minorVersion;

    /** シグネチャー1 */
    private byte sigunature1;

    /** シグネチャー2 */
    private byte sigunature2;

    /** フラグ */
    private int flag;

    /** ページ数 */
    private int pageMax;

    /** 背景色R */
    private short bgR;

    /** 背景色G */
    private short bgG;

    /** 背景色B */
    private short bgB;

    /** 幅 */
    private short width;

    /** 高さ */
    private short height;

    /** 管理情報へのオフセット */
    private short infoOff;

    /** 管理情報サイズ */
    private short infoLen;

    /** アプリ端末識別情報へのオフセット */
    private short termOff;

    /** アプリ端末識別情報サイズ */
    private short termLen;

    /** 文字列へのオフセット */
    private short textOff;

    /** 文字列サイズ */
    private int textLen;

    /** 加工ファイル識別情報へのオフセット */
    private short idOff;

    /** 加工ファイル識別情報サイズ */
    private short idLen;

    /** 文字列 */
    private String text;

    /** 加工ファイル識別情報 */
    private byte[] id;

    /** アプリ端末識別情報 */
    private byte[] terminal;

    public int getHeaderSize() {
        return headerSize;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }

    /**
     * Versions and signatures are Java bytes, so raw values of 128 and above read back as
     * negative; mask with 0xFF to compare them as unsigned.
     */
    public byte getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(byte majorVersion) {
        this.majorVersion = majorVersion;
    }

    public byte getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(byte minorVersion) {
        this.minorVersion = minorVersion;
    }

    public byte getSigunature1() {
        return sigunature1;
    }

    public void setSigunature1(byte sigunature1) {
        this.sigunature1 = sigunature1;
    }

    public byte getSigunature2() {
        return sigunature2;
    }

    public void setSigunature2(byte sigunature2) {
        this.sigunature2 = sigunature2;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getPageMax() {
        return pageMax;
    }

    public void setPageMax(int pageMax) {
        this.pageMax = pageMax;
    }

    /**
     * Colour channels are shorts, so a channel value up to 255 stays positive here, which it would
     * not in a byte.
     */
    public short getBgR() {
        return bgR;
    }

    public void setBgR(short bgR) {
        this.bgR = bgR;
    }

    public short getBgG() {
        return bgG;
    }

    public void setBgG(short bgG) {
        this.bgG = bgG;
    }

    public short getBgB() {
        return bgB;
    }

    public void setBgB(short bgB) {
        this.bgB = bgB;
    }

    /**
     * Width and height are shorts, so a value above 32767 cast into them wraps to a negative
     * number.
     */
    public short getWidth() {
        return width;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public short getInfoOff() {
        return infoOff;
    }

    public void setInfoOff(short infoOff) {
        this.infoOff = infoOff;
    }

    public short getInfoLen() {
        return infoLen;
    }

    public void setInfoLen(short infoLen) {
        this.infoLen = infoLen;
    }

    public short getTermOff() {
        return termOff;
    }

    public void setTermOff(short termOff) {
        this.termOff = termOff;
    }

    public short getTermLen() {
        return termLen;
    }

    public void setTermLen(short termLen) {
        this.termLen = termLen;
    }

    public short getTextOff() {
        return textOff;
    }

    public void setTextOff(short textOff) {
        this.textOff = textOff;
    }

    /**
     * The text size is an int, unlike the other sizes here, so it is not capped at 32767 as the
     * short ones are.
     */
    public int getTextLen() {
        return textLen;
    }

    public void setTextLen(int textLen) {
        this.textLen = textLen;
    }

    public short getIdOff() {
        return idOff;
    }

    public void setIdOff(short idOff) {
        this.idOff = idOff;
    }

    public short getIdLen() {
        return idLen;
    }

    public void setIdLen(short idLen) {
        this.idLen = idLen;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored array itself, so writes into the result change this header's id.
     */
    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public byte[] getTerminal() {
        return terminal;
    }

    /**
     * Keeps the given array by reference, and a null is stored as is.
     */
    public void setTerminal(byte[] terminal) {
        this.terminal = terminal;
    }
}
