/*
 * Vector3 whose z component can be overwritten in place; setZ returns this for chaining.
 */
package jp.co.sydatra.animation.a;

public class MutableVector3 extends Vector3 {
    public MutableVector3() {
        super(new float[] {0, 0, 0}, 0);
    }

    public MutableVector3(Vector3 v) {
        super(v);
    }

    public MutableVector3 setZ(float value) {
        this.components[2] = value;
        return this;
    }
}
