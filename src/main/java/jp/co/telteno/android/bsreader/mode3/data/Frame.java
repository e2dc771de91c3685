/*
 * Holds one frame's rectangle, scroll and wait times, flag, extra size, scroll codes and clipping,
 * as set by whatever parses the frame data. The IFrame side exposes the rectangle as floats,
 * returns the clipping as IClipping, and converts between the stored scroll code and
 * Const.ScrollDirection. Direction lookup also takes the book's binding direction, so one code can
 * mean different directions.
 */
package jp.co.telteno.android.bsreader.mode3.data;

public class Frame implements IFrame {
    private Clipping clipping;
    /**
     * This is public and also reachable through its accessors and setScrollDirection; all of them
     * read and write this same field.
     */
    public byte frameExtraScrollCode;
    /**
     * This is only changed by its own setter. setScrollDirection leaves it untouched, so it keeps
     * the earlier value after the current code changes.
     */
    public byte frameExtraScrollCodeDefault;
    private short frameRectX = 0;
    private short frameRectY = 0;
    private short frameRectWidth = 0;
    private short frameRectHeight = 0;
    private byte frameScrollTime = 0;
    private byte frameWaitTime = 0;
    private byte frameFlag = 0;
    /**
     * This is stored and returned as given; nothing in this class reads it.
     */
    private short frameExtraSize = 0;

    public short getFrameRectX() {
        return this.frameRectX;
    }

    public void setFrameRectX(short frameRectX) {
        this.frameRectX = frameRectX;
    }

    public short getFrameRectY() {
        return this.frameRectY;
    }

    public void setFrameRectY(short frameRectY) {
        this.frameRectY = frameRectY;
    }

    public short getFrameRectWidth() {
        return this.frameRectWidth;
    }

    public void setFrameRectWidth(short frameRectWidth) {
        this.frameRectWidth = frameRectWidth;
    }

    public short getFrameRectHeight() {
        return this.frameRectHeight;
    }

    public void setFrameRectHeight(short frameRectHeight) {
        this.frameRectHeight = frameRectHeight;
    }

    public byte getFrameScrollTime() {
        return this.frameScrollTime;
    }

    public void setFrameScrollTime(byte frameScrollTime) {
        this.frameScrollTime = frameScrollTime;
    }

    public byte getFrameWaitTime() {
        return this.frameWaitTime;
    }

    public void setFrameWaitTime(byte frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public byte getFrameFlag() {
        return this.frameFlag;
    }

    public void setFrameFlag(byte frameFlag) {
        this.frameFlag = frameFlag;
    }

    public short getFrameExtraSize() {
        return this.frameExtraSize;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public byte getFrameExtraScrollCode() {
        return this.frameExtraScrollCode;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public void setFrameExtraSize(short frameExtraSize) {
        this.frameExtraSize = frameExtraSize;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public void setFrameExtraScrollCode(byte frameExtraScrollCode) {
        this.frameExtraScrollCode = frameExtraScrollCode;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public byte getFrameExtraScrollCodeDefault() {
        return this.frameExtraScrollCodeDefault;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public void setFrameExtraScrollCodeDefault(byte frameExtraScrollCodeDefault) {
        this.frameExtraScrollCodeDefault = frameExtraScrollCodeDefault;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public void setCliping(Clipping clipping) {
        this.clipping = clipping;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public float getHeight() {
        return this.frameRectHeight;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public Const.ScrollDirection getScrollDirection(Const.BoundDirection boundDirection) {
        // The binding direction is passed with the code, so the same stored code can map to
        // different directions for left- and right-bound content.
        return Const.ScrollDirection.get(this.frameExtraScrollCode, boundDirection);
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public float getWidth() {
        return this.frameRectWidth;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public float getX() {
        return this.frameRectX;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public float getY() {
        return this.frameRectY;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public IClipping getClipping() {
        return this.clipping;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFrame
    public void setScrollDirection(Const.ScrollDirection scrollDirection) {
        this.frameExtraScrollCode = Const.ScrollDirection.getScrollCode(scrollDirection);
    }
}
