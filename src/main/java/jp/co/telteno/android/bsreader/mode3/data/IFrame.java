package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>コマ情報インタフェース</b>.
 * One frame (koma) of a page: its rectangle, scroll direction and clipping mask.
 */
public interface IFrame {

    IClipping getClipping();

    float getX();

    float getY();

    float getWidth();

    float getHeight();

    Const.ScrollDirection getScrollDirection(Const.BoundDirection boundDirection);

    void setScrollDirection(Const.ScrollDirection scrollDirection);

    byte getFrameExtraScrollCode();

    void setFrameExtraScrollCode(byte frameExtraScrollCode);

    byte getFrameExtraScrollCodeDefault();

    void setFrameExtraScrollCodeDefault(byte frameExtraScrollCodeDefault);

    void setFrameExtraSize(short frameExtraSize);

    void setCliping(Clipping clipping);
}
