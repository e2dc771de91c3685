package jp.co.telteno.android.bsreader.mode3.data;

public class Clipping$Point implements IClipping$IPoint {
    private short clippingPointX;
    private short clippingPointY;

    @Override
    public float getX() {
        // The stored coordinate plus the owner's current offset; for example, x 100 with moveX
        // 12.5 gives 112.5.
        return clippingPointX + clipping.moveX;
    }

    @Override
    public float getY() {
        return clippingPointY + clipping.moveY;
    }

    public void setClippingPointX(short clippingPointX) {
        this.clippingPointX = clippingPointX;
    }

    public void setClippingPointY(short clippingPointY) {
        this.clippingPointY = clippingPointY;
    }

    final Clipping clipping;

    public Clipping$Point(Clipping clipping) {
        this.clipping = clipping;
    }
}
