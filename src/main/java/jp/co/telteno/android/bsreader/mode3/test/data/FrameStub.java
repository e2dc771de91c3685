/*
 * Test frame implementing IFrame as a plain axis-aligned rectangle with a scroll direction.
 * Position and size come from the setters, and getClipping turns them into a four-corner
 * ClippingStub the first time it is asked, caching it afterward, so the rectangle must be set
 * before the first getClipping call. The extra-scroll, extra-size and setCliping methods keep
 * nothing, and the extra-scroll getters return 0.
 */
package jp.co.telteno.android.bsreader.mode3.test.data;

import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.mode3.data.Clipping;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.telteno.android.bsreader.mode3.data.Const.ScrollDirection;
import jp.co.telteno.android.bsreader.mode3.data.IClipping;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;

/**
 * テスト用の枠クラス。
 *
 */
public class FrameStub implements IFrame{
    /**
     * Either built once from the rectangle or supplied through setClipping; it is not rebuilt when
     * the rectangle changes later.
     */
    private IClipping clipping;
    private float x;
    private float y;
    private float width;
    private float height;
    private ScrollDirection scrollDirection;

    @Override
    public IClipping getClipping() {
        // Builds only when nothing is cached, so a value given to setClipping is returned
        // unchanged.
        if(clipping == null) {
            ClippingStub clippingStub = new ClippingStub();
            List pointList = new ArrayList();
            
            // PointStub is an inner class, so each corner is created through the owning
            // ClippingStub instance.
            ClippingStub.PointStub leftTop = clippingStub.new PointStub();
            leftTop.setX(getX());
            leftTop.setY(getY());
            // Corners are added left-top, right-top, right-bottom, left-bottom, clockwise with y
            // growing downward; a frame at (10,20) sized 100x50 gives (10,20), (110,20), (110,70),
            // (10,70).
            pointList.add(leftTop);
            
            ClippingStub.PointStub rightTop = clippingStub.new PointStub();
            rightTop.setX(getX() + getWidth());
            rightTop.setY(getY());
            pointList.add(rightTop);

            ClippingStub.PointStub rightBottom = clippingStub.new PointStub();
            rightBottom.setX(getX() + getWidth());
            rightBottom.setY(getY() + getHeight());
            pointList.add(rightBottom);

            ClippingStub.PointStub leftBottom = clippingStub.new PointStub();
            leftBottom.setX(getX());
            leftBottom.setY(getY() + getHeight());
            pointList.add(leftBottom);
            clippingStub.setPointList(pointList);
            clipping = clippingStub;
        }
        return this.clipping;
    }

    public void setClipping(IClipping clipping) {
        this.clipping = clipping;
    }

    @Override
    public float getX() {
        return this.x;
    }

    public void setX(float x) {
        this.x = x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public ScrollDirection getScrollDirection(BoundDirection boundDirection) {
        // The bound direction argument is ignored; the direction stored by setScrollDirection is
        // returned.
        return this.scrollDirection;
    }

    @Override
    public void setScrollDirection(ScrollDirection scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    @Override
    public void setFrameExtraScrollCodeDefault(byte scrollCode) {
    }

    @Override
    public byte getFrameExtraScrollCodeDefault() {
        // Returns 0 because the matching setter stores nothing.
        return 0;
    }

    @Override
    public void setFrameExtraScrollCode(byte scrollCode) {
    }

    @Override
    public byte getFrameExtraScrollCode() {
        return 0;
    }

    @Override
    public void setFrameExtraSize(short extraSize) {
    }

    @Override
    public void setCliping(Clipping clipping) {
    }
}
